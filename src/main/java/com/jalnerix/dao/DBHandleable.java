package com.jalnerix.dao;

import com.jalnerix.dao.pojo.DBTypes;

import java.sql.Connection;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.JdbcTemplate;

public interface DBHandleable {

    /**
     * 开启事务
     */
    void startTransaction();

    /**
     * 提交事务
     */
    void commitTransaction();

    /**
     * 回滚事务
     */
    void rollbackTransaction();

    /**
     * 更新（包含：增删改）
     *
     * @param updateSQL updateSQL
     * @return int(影响记录条数)
     */
    int update(UpdateSqlable updateSQL);

    /**
     * 批量更新（包含：增删改）
     *
     * @param updateSQL 更新sql
     * @param paramList 批量参数集合
     * @return int 影响记录条数
     */
    int updateBatch(UpdateSqlable updateSQL, List<Object[]> paramList);

    List<Map<String, Object>> queryList(QuerySqlable querySQL);

    /**
     * 取单行数据
     *
     * @param querySQL querySQL
     * @return 单行数据
     */
    Map<String, Object> query(QuerySqlable querySQL);

    /**
     * 设置数据库类型
     *
     * @param dbType dbType
     */
    void setDBType(DBTypes dbType);

    /**
     * @return Connection
     */
    Connection getConnection();

    /**
     * 设置JdbcTemplate
     *
     * @param jdbcTemplate JdbcTemplate
     */
    void setJdbcTemplate(JdbcTemplate jdbcTemplate);

    /**
     * 获取JdbcTemplate
     *
     * @return JdbcTemplate
     */
    JdbcTemplate getJdbcTemplate();

    /**
     * 数据库类型
     *
     * @return DBTypes
     */
    DBTypes getDBType();

}
