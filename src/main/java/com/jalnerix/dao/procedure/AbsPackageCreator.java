/*
 * Holds the query text and paginate flag that the database-specific creators bind as parameter 1
 * and use to choose the paging arguments.
 */
package com.jalnerix.dao.procedure;

import org.springframework.jdbc.core.CallableStatementCreator;

/**
 * 存储过程创建器
 */
public abstract class AbsPackageCreator implements CallableStatementCreator {

    /**
     * 查询的SQL
     */
    private String sql = null;

    /**
     * 查询是否需要分页
     */
    private boolean paginate = false;

    public String getSql() {
        return sql;
    }

    /**
     * Bound unchanged as parameter 1; it is null until set.
     */
    public void setSql(String sql) {
        this.sql = sql;
    }

    public boolean isPaginate() {
        return paginate;
    }

    public void setPaginate(boolean paginate) {
        this.paginate = paginate;
    }
}
