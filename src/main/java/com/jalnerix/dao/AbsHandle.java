/*
 * Runs query and update SQL objects through a JdbcTemplate held in a field, after stamping each
 * with this handle's database type. Every operation times itself and logs its result and printable
 * SQL in a finally block, so failed calls are logged as well. On success it then clears the SQL
 * object's parameters. The transaction methods only write a debug message, and getConnection opens
 * a connection straight from the template's data source.
 */
package com.jalnerix.dao;

import com.jalnerix.dao.jdbc.util.MapRowMapper;
import com.jalnerix.dao.jdbc.util.MapRowMapperImp;
import com.jalnerix.dao.pojo.DBTypes;
import com.jalnerix.log.Ulog;
import com.jalnerix.repository.util.SqlUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.JdbcTemplate;

public abstract class AbsHandle implements DBHandleable {

    /**
     * Null until setDBType is called; it is pushed into every SQL object before its SQL is read,
     * so set it before running anything.
     */
    private DBTypes dbType = null;
    protected JdbcTemplate jTemplate;

    @Override
    public Map<String, Object> query(QuerySqlable querySQL) {
        long start = System.currentTimeMillis();
        querySQL.setDBType(dbType);

        List<Map<String, Object>> list = null;
        Map<String, Object> resultSetTable = null;

        MapRowMapper mapRowMapper = new MapRowMapperImp(querySQL);

        try {
            list = this.getJdbcTemplate().query(querySQL.getSql(), querySQL.getParam().toArray(),mapRowMapper);
        } finally {
            // Runs even when the query throws; list is then still null and the logged count is
            // "-1", while three returned rows log "3".
            SqlUtil.annalLog(list == null ? "-1" : list.size() + "", start, list,
                    "查询", querySQL::getPrintSql);
        }
        // Only the first row is returned; an empty result gives a new empty map rather than null.
        if (!list.isEmpty()) {
            resultSetTable = list.get(0);
        } else {
            resultSetTable = new HashMap<>();
        }
        // Reached only after a successful query, so a thrown exception leaves the parameters in
        // place.
        querySQL.clearParam();
        return resultSetTable;

    }

    @Override
    public int update(UpdateSqlable updateSQL) {
        long startTime = System.currentTimeMillis();
        updateSQL.setDBType(dbType);
        // Stays -1 when the update throws, so the finally log then shows "-1".
        int result = -1;
        try {
            result = this.getJdbcTemplate().update(updateSQL.getSql(),updateSQL.getParamList());
        } finally {
            SqlUtil.annalLog(result + "", startTime, null, "更新", () -> updateSQL
                    .getPrintSql());
        }
        updateSQL.clearParam();
        return result;

    }

    @Override
    public int updateBatch(UpdateSqlable updateSQL, List<Object[]> paramList) {
        long startTime = System.currentTimeMillis();
        updateSQL.setDBType(dbType);
        // Starts empty so the log shows "0" if batchUpdate throws; the method returns the number
        // of per-statement results, not their sum of affected rows.
        int[] result = new int[0];
        try {
            result = this.getJdbcTemplate().batchUpdate(updateSQL.getSql(),paramList);
        } finally {
            SqlUtil
                    .annalLog(result.length + "", startTime, null, "更新", () -> updateSQL
                            .getPrintSql());
        }
        updateSQL.clearParam();
        return result.length;
    }

    public Connection getConnection() {
        try {
            // Opens a new JDBC connection on each call, which the caller has to close; a
            // SQLException is logged and rethrown as a RuntimeException carrying only its message.
            Connection conn = getJdbcTemplate().getDataSource().getConnection();
            Ulog.warn("创建连接[" + conn.hashCode() + "]");
            return conn;
        } catch (SQLException e) {
            Ulog.error(e);
            throw new RuntimeException(e.getMessage());
        }
    }

    @Override
    public void startTransaction() {
        // 当前事务管理方式为Spring控制事务
        Ulog.debug("嘛也没执行，咱用Spring控事务。");
    }

    @Override
    public void commitTransaction() {
        // 当前事务管理方式为Spring控制事务
        Ulog.debug("嘛也没执行，咱用Spring控事务。");
    }

    @Override
    public void rollbackTransaction() {
        // 当前事务管理方式为Spring控制事务
        Ulog.debug("嘛也没执行，咱用Spring控事务。");
    }

    @Override
    public void setDBType(DBTypes dbType) {
        this.dbType = dbType;
    }

    @Override
    public DBTypes getDBType() {return dbType;}

    @Override
    public JdbcTemplate getJdbcTemplate() {
        return jTemplate;
    }

    @Override
    public void setJdbcTemplate(JdbcTemplate jdbcTemplate) { this.jTemplate = jdbcTemplate; }
}
