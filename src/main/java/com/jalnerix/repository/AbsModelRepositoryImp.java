/*
 * Runs the model-based create, read, update and delete operations of AbsModelRepository over a
 * Spring JdbcTemplate. SQL comes either from SqlUtil, built from a model's where() criteria, or
 * from caller-built QuerySqlable and UpdateSqlable objects. Every public method first stamps the
 * database type from getDbType() onto the model or query, so SQL building and paging see it. Paged
 * reads run a COUNT query, store the total in the thread's ThreadLocalContext page count, rewrite
 * the SQL through DBFunction.paging and then map rows with ModelRowMapper. Each operation resets
 * its model or query and logs timing through SqlUtil.annalLog in a finally block, so both happen
 * even when the database call throws.
 */
package com.jalnerix.repository;

import com.jalnerix.context.ThreadLocalContext;
import com.jalnerix.dao.DBHandleCreator;
import com.jalnerix.dao.QuerySqlable;
import com.jalnerix.dao.UpdateSqlable;
import com.jalnerix.dao.callback.RowCallback;
import com.jalnerix.dao.pojo.DBTypes;
import com.jalnerix.dao.procedure.AbsPackageCallback;
import com.jalnerix.dao.procedure.AbsPackageCreator;
import com.jalnerix.dao.procedure.ProcedureFactory;
import com.jalnerix.dao.util.DBFunction;
import com.jalnerix.log.Ulog;
import com.jalnerix.repository.util.ModelFieldCache;
import com.jalnerix.repository.util.ModelRowMapper;
import com.jalnerix.repository.util.SqlMapper;
import com.jalnerix.repository.util.SqlUtil;
import com.jalnerix.sys.util.PublicConst;
import com.jalnerix.util.date.DateUtil;
import com.jalnerix.util.string.StrUtil;
import com.jalnerix.util.uuid.UniqueSeq;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

@Component
public class AbsModelRepositoryImp implements AbsModelRepository {
    /**
     * Filled by Spring only when this class is used as a component; RepositoryCreatorImp creates
     * instances with new and supplies a template through setJdbcTemplate instead.
     */
    @Autowired
    @Qualifier("defaultJdbcTemplate")//多数据源时,注意此处的JdbcTemplate类型的Bean
    private JdbcTemplate jdbcTemplate;

    /**
     * Stays null until getDbType first reads it, which then falls back to the global
     * DBHandleCreator type; setDbType overrides it for this instance only.
     */
    private DBTypes dbType = null;

    /**
     * 重载查找方法
     * @param serno
     * @param requiredType
     * @param <T>
     * @return
     */
    @Override
    public <T extends AbsModel> T findOne(String serno, Class<T> requiredType) {
        long start = System.currentTimeMillis();
        // Reads one row by its serno column from the table that ModelFieldCache maps to
        // requiredType.
        String sql = "SELECT * FROM " + ModelFieldCache.getInstance().getTable(requiredType) + " WHERE serno = ?";
        T model = null;
        try {
            ModelRowMapper<T> rowMapper = ModelRowMapper.getInstance();
            // The mapper is given the target class before the query runs, so each row is built as
            // a requiredType instance.
            rowMapper.setElementType(requiredType);
            // Spring's queryForObject throws when no row or more than one row matches; model then
            // stays null and the log records 0.
            model = jdbcTemplate.queryForObject(sql, rowMapper, serno);
            return model;
        } finally {
            // The logged SQL puts serno inline in quotes for reading, while the executed statement
            // binds it as a parameter.
            SqlUtil.annalLog((model == null ? 0 : 1) + "", start, model, "查询", () -> "SELECT * FROM " + ModelFieldCache.getInstance().getTable(requiredType) + " WHERE serno = '" + serno + "'");
        }
    }

    /**
     * 查找模型
     *
     * @param model 模型实例
     * @return
     */
    @Override
    public <T extends AbsModel> T findOne(T model) {
        // Runs the criteria query without paging, so the thread's page count is neither read nor
        // changed here.
        List<T> result = findAll(model, false);
        if (result.isEmpty()) {
            try {
                // With no match, a fresh empty instance of the model's own class is returned
                // rather than null.
                return (T) model.getClass().newInstance();
            } catch (InstantiationException | IllegalAccessException e) {
                Ulog.error(e);
            }
        }
        // When several rows match, only the first is returned.
        return result.get(0);
    }

    /**
     * 查找所有满足条件的记录
     *
     * @param model 模型实例
     * @return 结果集
     */
    @Override
    public <T extends AbsModel> List<T> findAll(T model) {
        // Whether to page comes from the global DBHandleCreator setting, not from the caller.
        return findAll(model, DBHandleCreator.getInstance().isPaginate());
    }

    /**
     * @param model      模型实例
     * @param isPaginate 是否分页
     * @param <T>
     * @return
     */
    @Override
    public <T extends AbsModel> List<T> findAll(T model, boolean isPaginate) {
        // Defaults to JDBC paging rather than the stored-procedure package route.
        return findAll(model, isPaginate, false);
    }

    /**
     * @param model           模型实例
     * @param isPaginate      是否分页
     * @param packagePaginate 是否使用存储过程实现分页
     * @param <T>
     * @return
     */
    @Override
    public <T extends AbsModel> List<T> findAll(T model, boolean isPaginate, boolean packagePaginate) {
        long start = System.currentTimeMillis();
        // The type is set on the criteria before SqlUtil builds the SQL, so the generated
        // statement is built with it in place.
        model.where().setDbType(getDbType());
        SqlMapper mapper = SqlUtil.getQuerySql(model);
        List<T> retResult = null;
        try {
            if (isPaginate) {
                if (packagePaginate) {
                    // The package route is given getPrintSql() instead of the parameterised SQL
                    // plus its value list.
                    retResult = packageQuery(model, mapper.getPrintSql(), isPaginate);
                } else {
                    retResult = jdbcPagingQuery(model, mapper);
                }
            } else {
                retResult = jdbcQuery(model, mapper);
            }
        } finally {
            // Runs even on failure, so criteria from this call are never carried into the model's
            // next use.
            model.clear();
            // For a paged call the logged count reads like "10/57": rows returned for this page,
            // then the total that the count query stored in ThreadLocalContext.
            SqlUtil.annalLog((null == retResult ? 0 : retResult.size()) + (isPaginate ? "/" + ThreadLocalContext.get().getPageCount().getAllRows() : ""), start, retResult, "查询", () -> mapper.getPrintSql());
        }
        return retResult;
    }

    /**
     * 供拼装sql查询
     *
     * @param query
     * @param type
     * @param <T>
     * @return
     */
    @Override
    public <T extends AbsModel> List<T> findAll(QuerySqlable query, Class<T> type) {
        return findAll(query, type, false);
    }

    /**
     * 供拼装sql查询
     *
     * @param query
     * @param type
     * @param packagePaginate
     * @param <T>
     * @return
     */
    @Override
    public <T extends AbsModel> List<T> findAll(QuerySqlable query, Class<T> type, boolean packagePaginate) {
        // Starts as an empty list so the finally block can always log a size, even when
        // instantiation fails.
        List<T> result = new ArrayList<>();
        query.setDBType(getDbType());
        long start = System.currentTimeMillis();
        try {
            // A blank instance of type only carries the query's row callbacks and its class into
            // the shared helpers; the SQL comes from query, not from this model's criteria.
            T model = type.newInstance();
            if (!query.getRowCallback().isEmpty()) {
                query.getRowCallback().forEach(callback -> model.where().addCallback(callback));
            }
            if (packagePaginate) {
                result = packageQuery(model, query.getPrintSql(), query.isPaginate());
            } else {
                // Copies the caller's SQL, display SQL and bound values into a SqlMapper so the
                // same paging and mapping helpers serve both query styles.
                SqlMapper sqlMapper = new SqlMapper();
                sqlMapper.setSql(query.getSql());
                sqlMapper.setPrintSql(query.getPrintSql());
                sqlMapper.setValue(query.getParam());
                if (query.isPaginate()) {
                    result = jdbcPagingQuery(model, sqlMapper);
                } else {
                    result = jdbcQuery(model, sqlMapper);
                }
            }
        } catch (InstantiationException | IllegalAccessException e) {
            // Reflection failures are rethrown unchecked, so callers see a RuntimeException when
            // type has no accessible no-argument constructor.
            throw new RuntimeException(e);
        } finally {
            SqlUtil.annalLog(result.size() + (query.isPaginate() ? "/" + ThreadLocalContext.get().getPageCount().getAllRows() : ""), start, result, "查询", () -> query.getPrintSql());
            // The query's parameters are cleared after every run, even a failed one, so a reused
            // query object needs its values set again.
            query.clearParam();
        }
        return result;
    }

    /**
     * 供拼装SQl查询,原生sql查询
     *
     * @param query
     * @return
     */
    @Override
    public List<Map<String, Object>> findAll(QuerySqlable query) {
        return findAll(query, false);
    }

    /**
     * 供拼装SQl查询,原生sql查询
     *
     * @param query
     * @param packagePaginate
     * @return
     */
    @Override
    public List<Map<String, Object>> findAll(QuerySqlable query, boolean packagePaginate) {
        // Returns rows as maps instead of models; callbacks from the query are applied to each
        // map.
        List<Map<String, Object>> result = new ArrayList<>();
        query.setDBType(getDbType());
        long start = System.currentTimeMillis();
        try {
            if (packagePaginate) {
                AbsPackageCreator jdbcPackage = ProcedureFactory.getPackageCreator();//创建存储过程类
                jdbcPackage.setSql(query.getPrintSql());
                jdbcPackage.setPaginate(query.isPaginate());
                AbsPackageCallback<List<Map<String, Object>>> jdbcCallback = ProcedureFactory.getPackageCallback();//创建回调类
                // HashMap is passed as the required type so the package callback builds map rows
                // rather than model instances.
                jdbcCallback.setRequiredType(HashMap.class);
                jdbcCallback.setCallback(query.getRowCallback());
                jdbcCallback.setPaginate(query.isPaginate());
                result = getJdbcTemplate().execute(jdbcPackage, jdbcCallback);
            } else {
                SqlMapper mapper = new SqlMapper();
                mapper.setSql(query.getSql());
                mapper.setPrintSql(query.getPrintSql());
                mapper.setValue(query.getParam());
                if (query.isPaginate()) {
                    //查询所有记录数
                    String countSql = "SELECT COUNT(*) countNum FROM (" + mapper.getSql() + ") as count_table";
                    Map<String, Object> count = getJdbcTemplate().queryForMap(countSql, mapper.getValue().toArray());
                    if (!count.isEmpty()) {
                        // The total goes into the thread's page count, where callers and the log
                        // read it after this call.
                        ThreadLocalContext.get().getPageCount().setAllRows(Integer.parseInt(count.get("countNum").toString()));
                    }
                    // paging rewrites mapper in place, so the count above must run first on the
                    // unpaged SQL.
                    DBFunction.getInstance().paging(mapper,
                            ThreadLocalContext.get().getPageCount().getNowPage(),
                            ThreadLocalContext.get().getPageCount().getRows4Page(),
                            getDbType());//转换成分页查询,分页参数在ThreadLocalContext中
                    result = jdbcQuery(mapper, query.getRowCallback());
                } else {
                    result = jdbcQuery(mapper, query.getRowCallback());
                }
            }
        } finally {
            SqlUtil.annalLog(result.size() + (query.isPaginate() ? "/" + ThreadLocalContext.get().getPageCount().getAllRows() : ""), start, result, "查询", () -> query.getPrintSql());
            query.clearParam();
        }
        return result;
    }

    /**
     * Maps each row to a HashMap through ModelRowMapper, applying the given row callbacks.
     */
    private List<Map<String, Object>> jdbcQuery(SqlMapper sqlMapper, List<RowCallback> callback) {
        ModelRowMapper<Map<String, Object>> rowMapper = ModelRowMapper.getInstance();
        rowMapper.setCallback(callback);
        rowMapper.setElementType(HashMap.class);
        return getJdbcTemplate().query(sqlMapper.getSql(), sqlMapper.getValue().toArray(), rowMapper);
    }

    /**
     * Gives the SQL and paging flag to a stored-procedure package creator, and lets the package
     * callback map rows to the model's class with the model's row callbacks; JdbcTemplate.execute
     * runs the two together.
     */
    private <T extends AbsModel> List<T> packageQuery(T model, String sql, boolean isPaginate) {
        AbsPackageCreator jdbcPackage = ProcedureFactory.getPackageCreator();//创建存储过程类
        jdbcPackage.setSql(sql);
        jdbcPackage.setPaginate(isPaginate);
        AbsPackageCallback<List<T>> jdbcCallback = ProcedureFactory.getPackageCallback();//创建回调类
        jdbcCallback.setCallback(model.where().getCallback());
        jdbcCallback.setRequiredType(model.getClass());
        jdbcCallback.setPaginate(isPaginate);
        return getJdbcTemplate().execute(jdbcPackage, jdbcCallback);
    }

    private <T extends AbsModel> List<T> jdbcPagingQuery(T model, SqlMapper sqlMapper) {
        // A copy, so later changes to the model's callback list, such as from model.clear(), do
        // not reach this query.
        List<RowCallback> callbacks = new ArrayList<>(model.where().getCallback());
        return jdbcPagingQuery((Class<T>) model.getClass(), sqlMapper, callbacks);
    }

    /**
     * Counts on the unpaged SQL first, because DBFunction.paging then rewrites sqlMapper in place;
     * swapping the steps would count only one page.
     */
    private <T> List<T> jdbcPagingQuery(Class<T> type, SqlMapper sqlMapper, List<RowCallback> callbacks) {
        SqlMapper countMapper = new SqlMapper();
        countMapper.setSql("SELECT count(*) countNum FROM (" + sqlMapper.getSql() + ") c");
        // Reuses the original value list, since the subquery holds exactly the placeholders of the
        // original statement.
        countMapper.setValue(sqlMapper.getValue());
        Map<String, Object> count = getJdbcTemplate().queryForMap(countMapper.getSql(), countMapper.getValue().toArray());
        if (!count.isEmpty()) {
            // With 57 matching rows, 57 is stored as the total here, and the paged query below
            // returns only the rows for the current page.
            ThreadLocalContext.get().getPageCount().setAllRows(Integer.parseInt(count.get("countNum").toString()));
        }
        DBFunction.getInstance().paging(sqlMapper,
                ThreadLocalContext.get().getPageCount().getNowPage(),
                ThreadLocalContext.get().getPageCount().getRows4Page(),
                getDbType());//转换成分页查询,分页参数在ThreadLocalContext中
        return jdbcQuery(type, sqlMapper, callbacks);
    }

    private <T> List<T> jdbcQuery(Class<T> type, SqlMapper sqlMapper, List<RowCallback> callbacks) {
        ModelRowMapper<T> rowMapper = ModelRowMapper.getInstance();
        rowMapper.setElementType(type);
        // With null callbacks, setCallback is skipped.
        if (callbacks != null) {
            rowMapper.setCallback(callbacks);
        }
        return getJdbcTemplate().query(sqlMapper.getSql(), sqlMapper.getValue().toArray(), rowMapper);
    }

    private <T extends AbsModel> List<T> jdbcQuery(T model, SqlMapper sqlMapper) {
        // A copy, so the mapper does not share the model's own callback list.
        List<RowCallback> callbacks = new ArrayList<>(model.where().getCallback());
        return jdbcQuery((Class<T>) model.getClass(), sqlMapper, callbacks);
    }

    /**
     * 持久化
     *
     * @param model 模型
     * @return
     */
    @Override
    public <T extends AbsModel> T save(T model) {
        long start = System.currentTimeMillis();
        model.where().setDbType(getDbType());
        SqlMapper sqlMapper = SqlUtil.getInsertSql(model);
        // -1 stays in the log when the statement never completes.
        int result = -1;
        try {
            // Spring returns the number of affected rows, which is logged; the method itself
            // returns the model.
            result = getJdbcTemplate().update(sqlMapper.getSql(), sqlMapper.getValue().toArray());
        } finally {
            model.clear();
            SqlUtil.annalLog(result + "", start, model, "新增", sqlMapper::getPrintSql);
        }
        return model;
    }

    /**
     * 批量持久化
     *
     * @param models 模型
     * @return
     */
    @Override
    public <T extends AbsModel> List<T> save(List<T> models) {
        // Empty input returns a new empty list with no database call and no log entry.
        if (models.isEmpty()) {
            return new ArrayList<>();
        }
        long start = System.currentTimeMillis();
        // One INSERT statement is built from the first model and reused for every row, so all
        // models must produce the same columns in the same order.
        SqlMapper sqlMapper = SqlUtil.getInsertSql(models.get(0));
        List<Object[]> batchArgs = new ArrayList<>();
        // One timestamp shared by the whole batch, so every row gets the same creation and
        // modification time.
        Timestamp crtDate = DateUtil.sysTimestamp();
        for (T model : models) {
            model.where().setDbType(getDbType());
            // Audit fields are always overwritten: both dates get the batch time and both user
            // fields get the current thread's user id.
            model.setCrtDate(crtDate);
            model.setMdfDate(crtDate);
            model.setCrtUser(ThreadLocalContext.get().getUser().getId());
            model.setMdfUser(ThreadLocalContext.get().getUser().getId());
            // A blank data flag defaults to "1"; otherwise the existing value is kept.
            if (StrUtil.isNull(model.getDataFlag())) {
                model.setDataFlag(PublicConst.E_DATA_FLAG_1);
            } else {
                model.setDataFlag(model.getDataFlag());
            }
            // A missing serno gets a new short UUID, so each row has a key.
            if (StrUtil.isNull(model.getSerno())) {
                model.setSerno(UniqueSeq.shortUUID());
            }
            // Values are read after the audit fields and serno are set, so those values go into
            // the row.
            batchArgs.add(SqlUtil.getProperty(model).get("value").toArray());
        }
        int result = -1;
        try {
            // result is the number of statements in the batch (the length of the returned array),
            // not a sum of affected rows.
            result = getJdbcTemplate().batchUpdate(sqlMapper.getSql(), batchArgs).length;
        } finally {
            SqlUtil.annalLog(result + "", start, models, "新增", sqlMapper::getPrintSql);
        }
        return models;
    }

    /**
     * 按唯一标志删除
     *
     * @param id 唯一标志
     * @return
     */
    @Override
    public <T extends AbsModel> int delete(String id, Class<T> requiredType) {
        long start = System.currentTimeMillis();
        // Deletes by serno from the table mapped to requiredType; a missing id simply gives 0
        // affected rows.
        String sql = "DELETE FROM " + ModelFieldCache.getInstance().getTable(requiredType) + " WHERE serno = ?";
        int result = -1;
        try {
            result = getJdbcTemplate().update(sql, id);
        } finally {
            SqlUtil.annalLog("" + result, start, id, "删除", () -> "DELETE FROM " + ModelFieldCache.getInstance().getTable(requiredType) + " WHERE serno = '" + id + "'");
        }
        return result;
    }

    /**
     * 删除
     *
     * @param model
     * @return
     */
    @Override
    public <T extends AbsModel> int delete(T model) {
        // Refuses to run when there are no AND criteria, OR groups or AND groups, since a DELETE
        // without a WHERE clause would remove every row.
        if (model.where().getAndCriteria().isEmpty() && model.where().getOr().isEmpty() && model.where().getAnd().isEmpty()) {
            throw new RuntimeException("delete语句未设置where条件!");
        }
        model.where().setDbType(getDbType());
        long start = System.currentTimeMillis();
        SqlMapper mapper = SqlUtil.getDeleteSql(model);
        int result = -1;
        try {
            result = getJdbcTemplate().update(mapper.getSql(), mapper.getValue().toArray());
        } finally {
            model.clear();
            SqlUtil.annalLog(result + "", start, null, "删除", () -> mapper.getPrintSql());

        }
        return result;
    }

    /**
     * 清空表数据
     *
     * @param requiredType
     * @param <T>
     * @return
     */
    @Override
    public <T extends AbsModel> int truncate(Class<T> requiredType) {
        long start = System.currentTimeMillis();
        // Removes every row of the mapped table with a DELETE that has no WHERE clause, and
        // returns the affected row count.
        String sql = "DELETE FROM " + ModelFieldCache.getInstance().getTable(requiredType) + "";
        int result = -1;
        try {
            result = getJdbcTemplate().update(sql);
        } finally {
            SqlUtil.annalLog("" + result, start, null, "删除", () -> sql);
        }
        return result;
    }

    /**
     * 更新
     *
     * @param model
     * @return
     */
    @Override
    public <T extends AbsModel> int update(String serno, T model) {
        model.where().setDbType(getDbType());
        // Turns off the where check so SqlUtil builds only the SET part; the WHERE serno clause is
        // appended here by hand.
        model.where().setCheckWhere(false);
        long start = System.currentTimeMillis();
        SqlMapper sqlMapper = SqlUtil.getUpdateSql(model);
        String sql = sqlMapper.getSql() + " WHERE serno = ?";
        int result = -1;
        try {
            // serno is added last so it binds to the final placeholder, after all SET values.
            sqlMapper.getValue().add(serno);
            result = getJdbcTemplate().update(sql, sqlMapper.getValue().toArray());
        } finally {
            model.clear();
            SqlUtil.annalLog(result+"", start, null, "更新", () -> sqlMapper.getPrintSql() + " WHERE serno = '" + serno+"'");
        }
        return result;
    }

    /**
     * 更新
     *
     * @param model
     * @return
     */
    @Override
    public <T extends AbsModel> int update(T model) {
        // Same guard as delete: without any criteria, the UPDATE would change every row.
        if (model.where().getAndCriteria().isEmpty() && model.where().getOr().isEmpty() && model.where().getAnd().isEmpty()) {
            throw new RuntimeException("update语句未设置where条件!");
        }
        model.where().setDbType(getDbType());
        long start = System.currentTimeMillis();
        SqlMapper sqlMapper = SqlUtil.getUpdateSql(model);
        int result = -1;
        try {
            result = getJdbcTemplate().update(sqlMapper.getSql(), sqlMapper.getValue().toArray());
        } finally {
            model.clear();
            SqlUtil.annalLog(result + "", start, null, "更新", () -> sqlMapper.getPrintSql());
        }
        return result;
    }

    /**
     * 执行拼装的更新语句
     *
     * @param update
     * @return
     */
    @Override
    public int update(UpdateSqlable update) {
        update.setDBType(getDbType());
        long start = System.currentTimeMillis();
        int result = -1;
        try {
            // Runs the caller's SQL with its parameter list; the parameters are cleared
            // afterwards, even on failure.
            result = getJdbcTemplate().update(update.getSql(), update.getParamList());
        } finally {
            SqlUtil.annalLog(result + "", start, null, "更新", () -> update.getPrintSql());
            update.clearParam();
        }
        return result;
    }

    @Override
    public DBTypes getDbType() {
        // Read lazily: the first call takes the global type, and once the field is set, for
        // example by setDbType from RepositoryCreatorImp, that value is used.
        if (dbType == null) {
            dbType = DBHandleCreator.getInstance().getDbType();
        }
        return dbType;
    }

    @Override
    public void setDbType(DBTypes dbType) {
        this.dbType = dbType;
    }

    @Override
    public JdbcTemplate getJdbcTemplate() {
        return jdbcTemplate;
    }

    @Override
    public void setJdbcTemplate(JdbcTemplate jdbcTemplate) {
        this.jdbcTemplate = jdbcTemplate;
    }
}
