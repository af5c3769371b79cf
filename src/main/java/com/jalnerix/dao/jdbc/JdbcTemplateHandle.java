/*
 * Spring-managed default query handle bound to the defaultJdbcTemplate bean.
 */
package com.jalnerix.dao.jdbc;

import com.jalnerix.dao.DBHandleCreator;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.DependsOn;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

/**
 * 默认的数据库操作：使用defaultJdbcTemplate(按线程切换数据源)，
 * 数据库类型与DBHandleCreator一致(spring.datasource.dialect，未设置时为MYSQL)。
 * 依赖springContext：DBHandleCreator经SpringContext读取配置。
 */
@Component("jdbcTemplateHandle")
@DependsOn("springContext")
public class JdbcTemplateHandle extends JdbcHandle {

    @Autowired
    public JdbcTemplateHandle(@Qualifier("defaultJdbcTemplate") JdbcTemplate jdbcTemplate) {
        setJdbcTemplate(jdbcTemplate);
        // The dialect is read once at construction, so a later change to the setting does not
        // affect this bean.
        setDBType(DBHandleCreator.getInstance().getDbType());
    }
}
