/*
 * Abstract factory for database handles and SQL objects. The constructor reads the dialect and
 * paging flag from the DataSourceProperties bean, and subclasses copy them into what they build.
 * getInstance lazily creates one shared DBHandleCreatorImp.
 */
package com.jalnerix.dao;

import com.jalnerix.dao.pojo.DBTypes;
import com.jalnerix.spring.SpringContext;
import com.jalnerix.spring.config.transaction.DataSourceProperties;
import com.jalnerix.util.string.StrUtil;

public abstract class DBHandleCreator {

    private static DBHandleCreator dbCreator = null;

    private DBTypes dbType = null;
    private boolean isPaging = false;

    public DBHandleCreator() {
        DataSourceProperties dbConfig = SpringContext.getBean(DataSourceProperties.class);

        String dbDialect = dbConfig.getDialect();
        // A null or empty dialect falls back to "MYSQL"; valueOf throws IllegalArgumentException
        // unless the text exactly matches a DBTypes constant name.
        if (StrUtil.isNull(dbDialect)) dbDialect = "MYSQL";
        this.dbType = DBTypes.valueOf(dbDialect);
        this.isPaging = dbConfig.isPaging();
    }

    /**
     * 获取默认的DBHandle
     *
     * @return DBHandle
     */
    public abstract DBHandleable getDBHandle();

    public abstract QuerySqlable getQuerySql();

    public abstract QuerySqlable getQuerySql(String sql, Object ...params);

    public abstract UpdateSqlable getUpdateSql();

    public abstract QuerySqlable getQuerySql4Calc();

    public abstract DBHandleable getDBHandle(String dataSource);

    public abstract DBHandleable getDBHandle(String dataSource, DBTypes dbType);

    /**
     * The first call builds the instance, so the Spring context must already hold
     * DataSourceProperties at that point.
     */
    public static DBHandleCreator getInstance() {
        if (dbCreator == null) {
            dbCreator = new DBHandleCreatorImp();
        }

        return dbCreator;
    }

    public DBTypes getDbType() {
        return this.dbType;
    }

    public boolean isPaginate() {
        return this.isPaging;
    }

}
