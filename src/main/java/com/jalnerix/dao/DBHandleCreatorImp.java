/*
 * Builds SQL objects preset with the configured database type and paging flag. Handles come either
 * from the Spring bean "jdbcTemplateHandle" or from a new JdbcHandle bound to a named data source
 * bean.
 */
package com.jalnerix.dao;

import com.jalnerix.dao.jdbc.JdbcHandle;
import com.jalnerix.dao.jdbctemplate.QuerySql4JdbcTemplate;
import com.jalnerix.dao.jdbctemplate.UpdateSql4JdbcTemplate;
import com.jalnerix.dao.pojo.DBTypes;
import com.jalnerix.spring.SpringContext;

import javax.sql.DataSource;

import org.springframework.jdbc.core.JdbcTemplate;

public class DBHandleCreatorImp extends DBHandleCreator {

    @Override
    public DBHandleable getDBHandle () {
        return SpringContext.getBean("jdbcTemplateHandle", DBHandleable.class);
    }

    @Override
    public QuerySqlable getQuerySql() {
        QuerySqlable query = new QuerySql4JdbcTemplate();
        query.setDBType(this.getDbType());
        query.setPaginate(this.isPaginate());
        return query;
    }

    @Override
    public QuerySqlable getQuerySql(String sql, Object ...params) {
        QuerySqlable query = new QuerySql4JdbcTemplate();
        query.setDBType(this.getDbType());
        query.setPaginate(this.isPaginate());
        query.setSql(sql);
        // Parameters are appended in argument order, so they must follow the order of the
        // positional placeholders in sql.
        for (Object aParam : params) {
            query.add(aParam);
        }
        return query;
    }

    @Override
    public UpdateSqlable getUpdateSql() {
        UpdateSqlable update = new UpdateSql4JdbcTemplate();
        update.setDBType(this.getDbType());
        return update;
    }

    @Override
    public QuerySqlable getQuerySql4Calc() {
        // Starts from the normal query and then overrides it: paging is switched off even when the
        // configuration enables it, and ordering is done locally.
        QuerySqlable query = this.getQuerySql();
        // 计算时使用本地排序
        query.setLocalOrder(true);
        // 计算时不分页
        query.setPaginate(false);
        query.setDBType(this.getDbType());
        return query;
    }

    @Override
    public DBHandleable getDBHandle(String dataSource) {
        // Falls back to the database type read from configuration.
        return this.getDBHandle(dataSource, this.getDbType());
    }

    @Override
    public DBHandleable getDBHandle(String dataSource, DBTypes dbType) {
        // The "moreJdbcTemplate" bean gets the data source bean named by dataSource, and the new
        // handle runs its SQL through that template.
        JdbcTemplate jdbcTemplate = (JdbcTemplate) SpringContext.getBean("moreJdbcTemplate");
        jdbcTemplate.setDataSource(SpringContext.getBean(dataSource, DataSource.class));

        DBHandleable handle = new JdbcHandle();
        handle.setJdbcTemplate(jdbcTemplate);
        handle.setDBType(dbType);

        return handle;
    }

}
