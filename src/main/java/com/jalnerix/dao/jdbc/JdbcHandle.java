/*
 * Runs a select described by a QuerySqlable against the JDBC template and database type set by its
 * creator, and returns rows as maps. When paging, it can first count the unpaged SQL. It may then
 * wrap the SQL in an outer ORDER BY from the thread's PageCount and lets DBFunction rewrite it for
 * the current page. Logging and clearing of bound parameters happen in a finally block, so the
 * query's parameters are emptied after every call, successful or not.
 */
package com.jalnerix.dao.jdbc;

import com.jalnerix.context.ThreadLocalContext;
import com.jalnerix.context.pojo.PageCount;
import com.jalnerix.dao.AbsHandle;
import com.jalnerix.dao.QuerySqlable;
import com.jalnerix.dao.jdbc.util.MapRowMapperImp;
import com.jalnerix.dao.util.DBFunction;
import com.jalnerix.repository.util.SqlMapper;
import com.jalnerix.repository.util.SqlUtil;
import com.jalnerix.util.string.StrUtil;

import java.util.List;
import java.util.Map;
import java.util.function.Supplier;
import java.util.regex.Pattern;

/**
 * 基于JdbcTemplate的数据库操作(JdbcTemplate与数据库类型由创建方设置)
 */
public class JdbcHandle extends AbsHandle {

    /**
     * 页面传入排序的格式：列名[ ASC|DESC][, 列名[ ASC|DESC]]...
     */
    private static final Pattern PAGE_ORDER = Pattern.compile("\\w+(\\s+(?i:ASC|DESC))?(\\s*,\\s*\\w+(\\s+(?i:ASC|DESC))?)*");

    /**
     * 查询多行<br>
     * 分页时(isPaginate)：先按需(isSetPageCount)查询总行数存入线程的PageCount，
     * 非本地排序且PageCount有排序时改按PageCount的排序，再按PageCount的当前页、每页行数只取该页。
     * 不分页或本地排序时按查询自身的排序(setOrderBy)。
     *
     * @param querySQL 查询
     * @return 行列表，每行为Map(键为小写列名)
     */
    @Override
    public List<Map<String, Object>> queryList(QuerySqlable querySQL) {
        long start = System.currentTimeMillis();
        // The type is set before the SQL is read because getPrintSql uses it when substituting
        // values for the log.
        querySQL.setDBType(getDBType());
        // PageCount comes from the thread context, so paging state is per thread. It is read even
        // when not paging so the finally block can use it.
        PageCount pageCount = ThreadLocalContext.get().getPageCount();
        SqlMapper mapper = new SqlMapper();
        mapper.setSql(querySQL.getSql());
        mapper.setPrintSql(querySQL.getPrintSql());
        mapper.setValue(querySQL.getParam());
        List<Map<String, Object>> list = null;
        try {
            if (querySQL.isPaginate()) {
                if (querySQL.isSetPageCount()) {
                    // 先在未分页的SQL上计数，分页改写SQL后就只能数到一页
                    Integer count = getJdbcTemplate().queryForObject("SELECT COUNT(*) FROM (" + mapper.getSql() + ") count_t",
                            Integer.class, mapper.getValue().toArray());
                    pageCount.setAllRows(count == null ? 0 : count);
                }
                // The sort is applied before paging so that page boundaries follow the requested
                // order.
                pageOrder(mapper, querySQL, pageCount);
                DBFunction.getInstance().paging(mapper, pageCount.getNowPage(), pageCount.getRows4Page(), getDBType());
            }
            // A new mapper is created for each call because it accumulates the rows it has mapped.
            list = getJdbcTemplate().query(mapper.getSql(), new MapRowMapperImp(querySQL), mapper.getValue().toArray());
        } finally {
            Supplier<String> printSql = querySQL.isLog() ? mapper::getPrintSql : null;
            // Example: a page of 20 rows from 135 logs "20/135", and a failed query logs "-1".
            SqlUtil.annalLog((list == null ? "-1" : list.size() + "") + (querySQL.isPaginate() ? "/" + pageCount.getAllRows() : ""),
                    start, list, "查询", printSql);
            // After this, the same query object needs its values added again before it is run
            // again.
            querySQL.clearParam();
        }
        return list;
    }

    /**
     * 非本地排序时按页面的排序(PageCount)：外包一层查询后排序，列名按结果集的列名
     */
    private void pageOrder(SqlMapper mapper, QuerySqlable querySQL, PageCount pageCount) {
        String order = StrUtil.trimStr(pageCount.getOrderBy());
        if (querySQL.isLocalOrder() || StrUtil.isNull(order)) {
            return;
        }
        // Only column names with an optional ASC or DESC, separated by commas, pass, e.g.
        // "crt_date DESC, serno". Anything else, such as a function call or a qualified name,
        // throws.
        if (!PAGE_ORDER.matcher(order).matches()) {
            throw new RuntimeException("排序条件不合法：" + order);
        }
        // Because the outer query is order_t, the names must be columns of the result set,
        // including aliases.
        mapper.setSql(StrUtil.append("SELECT * FROM (", mapper.getSql(), ") order_t ORDER BY ", order).toString());
        mapper.setPrintSql(StrUtil.append("SELECT * FROM (", mapper.getPrintSql(), ") order_t ORDER BY ", order).toString());
    }
}
