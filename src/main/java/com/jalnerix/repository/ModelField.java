package com.jalnerix.repository;

import org.springframework.data.domain.Sort;

/**
 * 模型顶级接口,不需要具体实现,用于获取字段名称
 */
public interface ModelField {
    /**
     * branchNo.desc()=BRANCHNO DESC
     * @return
     */
    Sort.Order desc();

    /**
     * branchNo.asc()=BRANCHNO ASC
     * @return
     */
    Sort.Order asc();

    /**
     * 获取模型属性名称,如serno
     * @return
     */
    String property();

    /**
     * 获取模型对应的数据库的字段名称,如SERNO
     * @return
     */
    String column();
}
