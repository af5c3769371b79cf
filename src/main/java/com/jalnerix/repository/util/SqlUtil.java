package com.jalnerix.repository.util;

import com.jalnerix.context.ThreadLocalContext;
import com.jalnerix.dao.DBHandleCreator;
import com.jalnerix.dao.util.ReplaceUtil;
import com.jalnerix.log.Ulog;
import com.jalnerix.repository.AbsModel;
import com.jalnerix.repository.ModelField;
import com.jalnerix.repository.group.Function;
import com.jalnerix.repository.group.GroupBy;
import com.jalnerix.repository.group.ModelGroupBy;
import com.jalnerix.repository.where.ModelWhere;
import com.jalnerix.sys.util.PublicConst;
import com.jalnerix.util.date.DateUtil;
import com.jalnerix.util.json.JsonUtil;
import com.jalnerix.util.string.StrUtil;
import com.jalnerix.util.uuid.UniqueSeq;

import java.lang.reflect.InvocationTargetException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import org.apache.commons.beanutils.PropertyUtils;
import org.springframework.data.domain.Sort;

public class SqlUtil {
    /**
     * Reuses the mapper from getWhere, so the bind values are exactly the WHERE values in clause
     * order; only the SQL text is replaced with the full DELETE statement.
     */
    public static <T extends AbsModel> SqlMapper getDeleteSql(T model) {
        SqlMapper where = getWhere(model);
        StringBuilder delSql = StrUtil.append("DELETE /*", callMethod(), "*/ FROM ", ModelFieldCache.getInstance().getTable(model.getClass()), where.getSql());
        StringBuilder printDelSql = StrUtil.append("DELETE FROM ", ModelFieldCache.getInstance().getTable(model.getClass()), where.getPrintSql());
        where.setSql(delSql.toString());
        where.setPrintSql(printDelSql.toString());
        return where;
    }

    public static <T extends AbsModel> SqlMapper getDeleteSql4Flag(T model) {
        SqlMapper where = getWhere(model);
        // The SET placeholder comes before every WHERE placeholder, so the flag value is inserted
        // at index 0 of the WHERE value list rather than appended.
        StringBuilder delSql = StrUtil.append("UPDATE /*", callMethod(), "*/", ModelFieldCache.getInstance().getTable(model.getClass()), " SET data_flag = ? ", where.getSql());
        StringBuilder printDelSql = StrUtil.append("UPDATE ", ModelFieldCache.getInstance().getTable(model.getClass()), " SET data_flag = '0' ", where.getPrintSql());
        where.setSql(delSql.toString());
        where.setPrintSql(printDelSql.toString());
        where.getValue().add(0, PublicConst.E_DATA_FLAG_0);
        return where;
    }

    /**
     * Fills audit fields on the model itself, then writes one column and one placeholder for every
     * mapped field, including null values, and binds the values in the same order.
     */
    public static <T extends AbsModel> SqlMapper getInsertSql(T model) {
        SqlMapper ret = new SqlMapper();
        StringBuilder insert = StrUtil.append("INSERT /*", callMethod(), "*/ INTO ", ModelFieldCache.getInstance().getTable(model.getClass()));
        Timestamp t = DateUtil.sysTimestamp();
        // Serial number, creation date and creator are only filled when empty, so values set by
        // the caller are kept; all of them require a user in ThreadLocalContext.
        if (StrUtil.isNull(model.getSerno())) {
            model.setSerno(UniqueSeq.shortUUID());
        }
        if (StrUtil.isNull(model.getCrtDate())) {
            model.setCrtDate(t);
        }
        if (StrUtil.isNull(model.getCrtUser())) {
            model.setCrtUser(ThreadLocalContext.get().getUser().getId());
        }
        // Modification date and user are always overwritten, even when the caller set them.
        model.setMdfDate(t);
        model.setMdfUser(ThreadLocalContext.get().getUser().getId());
        if (StrUtil.isNull(model.getDataFlag())) {
            model.setDataFlag(PublicConst.E_DATA_FLAG_1);
        } else {
            model.setDataFlag(model.getDataFlag());
        }
        StringBuilder field = new StringBuilder();
        StringBuilder values = new StringBuilder();

        // The key and value lists come from the same field loop, so the column at position i binds
        // to the value at position i.
        Map<String, List<Object>> keyAndValues = getProperty(model);
        List<Object> keys = keyAndValues.get("key");
        for (Object key : keys) {
            StrUtil.append(field, StrUtil.trimStr(key), ", ");
            StrUtil.append(values, "?, ");
        }
        // Drops the trailing ", " from both lists, e.g. "serno, crt_date, " becomes "serno,
        // crt_date" and "?, ?, " becomes "?, ?"; with no fields both stay empty.
        if (!StrUtil.isNull(field)) {
            field = new StringBuilder(field.substring(0, field.length() - 2));
            values = new StringBuilder(values.substring(0, values.length() - 2));
        }
        StrUtil.append(insert, "(", field.toString(), ") VALUES(", values.toString(), ")");
        ret.setSql(insert.toString());
        ret.setValue(keyAndValues.get("value"));
        // 给sql语句赋值，并不影响sql的执行，只是在打印sql日志的时候会输出值
        ret.setPrintSql(ReplaceUtil.getInstance().replaceSql(keyAndValues.get("value"), insert.toString(), DBHandleCreator.getInstance().getDbType()));

        return ret;
    }

    /**
     * Sets only the columns recorded as changed plus the audit columns, with the WHERE built from
     * the same model appended.
     */
    public static <T extends AbsModel> SqlMapper getUpdateSql(T model) {
        StringBuilder update = StrUtil.append("UPDATE /*", callMethod(), "*/", ModelFieldCache.getInstance().getTable(model.getClass()), " SET");

        model.setMdfDate(DateUtil.sysTimestamp());
        model.setMdfUser(ThreadLocalContext.get().getUser().getId());
        if (StrUtil.isNull(model.getDataFlag())) {
            model.setDataFlag(PublicConst.E_DATA_FLAG_1);
        }
        // Ordered map of column to value: changed columns first in their recorded order, then
        // data_flag, mdf_date and mdf_user if not already present.
        Map<String, Object> map = getProperty(model, true);
        for (String key : map.keySet()) {
            StrUtil.append(update, " ", key, " = ?", ",");
        }
        // Removes the comma after the last assignment, e.g. " SET name = ?, data_flag = ?,"
        // becomes " SET name = ?, data_flag = ?".
        if (StrUtil.endsWith(update, ",")) {
            update = new StringBuilder(update.substring(0, update.length() - 1));
        }
        SqlMapper where = getWhere(model);

        SqlMapper ret = new SqlMapper();
        String sql = update.toString() + where.getSql();
        String printSql = update.toString() + where.getPrintSql();
        ret.setSql(sql);
        // SET values are added before WHERE values to match placeholder order in the final SQL
        // text.
        ret.getValue().addAll(map.values());
        ret.getValue().addAll(where.getValue());

        // 给sql语句赋值，并不影响sql的执行，只是在打印sql日志的时候会输出值
        ret.setPrintSql(ReplaceUtil.getInstance().replaceSql(new ArrayList<>(map.values()), printSql, DBHandleCreator.getInstance().getDbType()));

        return ret;
    }

    /**
     * Clause order is WHERE, GROUP BY, HAVING, ORDER BY; grouping and ordering are checked before
     * the WHERE is built, so a bad sort column throws first.
     */
    public static <T extends AbsModel> SqlMapper getQuerySql(T model) {
        String groupBy = getGroupBy(model);
        String having = getHaving(model);
        String orderBy = getOrderBy(model);
        SqlMapper mapper = getWhere(model);
        StringBuilder sql = StrUtil.append("SELECT /*", callMethod(), "*/", getSelect(model), " FROM ", ModelFieldCache.getInstance().getTable(model.getClass()));
        // The print copy is taken from the prefix before the executable WHERE is appended, then
        // gets the value-filled WHERE instead.
        StringBuilder printSql = StrUtil.append(sql.toString(), mapper.getPrintSql(), groupBy, having, orderBy);
        StrUtil.append(sql, mapper.getSql(), groupBy, having, orderBy);
        mapper.setSql(sql.toString());
        mapper.setPrintSql(printSql.toString());
        return mapper;
    }

    /**
     * Same assembly as getQuerySql but selects COUNT(*) under the alias countNum.
     */
    public static <T extends AbsModel> SqlMapper getQuerySql4Count(T model) {
        String groupBy = getGroupBy(model);
        String having = getHaving(model);
        String orderBy = getOrderBy(model);
        SqlMapper where = getWhere(model);
        StringBuilder sql = StrUtil.append("SELECT /*", callMethod(), "*/ COUNT(*) countNum FROM ", ModelFieldCache.getInstance().getTable(model.getClass()));
        StringBuilder printSql = StrUtil.append(sql.toString(), where.getPrintSql(), groupBy, having, orderBy);
        StrUtil.append(sql, where.getSql(), groupBy, having, orderBy);
        where.setSql(sql.toString());
        where.setPrintSql(printSql.toString());
        return where;
    }

    /**
     * Joins OR groups, then AND criteria objects, then AND groups into one WHERE clause,
     * collecting bind values in that order; returns a bare SqlMapper when no condition exists.
     */
    private static <T extends AbsModel> SqlMapper getWhere(T model) {
        List<Collection<ModelWhere>> whereList = new ArrayList<>();
        if (!(model.where().getAndCriteria().isEmpty())) {
            whereList.add(model.where().getAndCriteria());
        }
        // When checkWhere is set and all three condition sources are empty, the statement is
        // refused so it cannot run against the whole table.
        if (model.where().isCheckWhere() && whereList.isEmpty() && model.where().getOr().isEmpty() && model.where().getAnd().isEmpty()) {
            Ulog.error("WHERE条件为空！");
            throw new RuntimeException("WHERE条件不能为空！");
        }
        SqlMapper mapper = new SqlMapper();
        StringBuilder printWhere = new StringBuilder();
        StringBuilder aWhere = new StringBuilder();
        List<Object> mapperValue = new ArrayList<>();

        // Each OR entry maps a SQL fragment to its bind values; the fragment is wrapped in
        // parentheses and followed by " OR ".
        model.where().getOr().forEach((sql, values) -> {
            List list = Arrays.asList(values);
            // 给sql语句赋值，并不影响sql的执行，只是在打印sql日志的时候会输出值
            printWhere.append("(" + ReplaceUtil.getInstance().replaceSql(list, sql, model.where().getDbType()) + ") OR ");
            aWhere.append("(" + sql + ") OR ");
            mapperValue.addAll(list);
        });
        // Criteria objects build their own SQL, print SQL and values, which are appended
        // unchanged.
        model.where().getAndCriteria().forEach(and -> {
            SqlMapper sql = and.getSqlMapper();
            printWhere.append(sql.getPrintSql() + " AND ");
            aWhere.append(sql.getSql() + " AND ");
            mapperValue.addAll(sql.getValue());
        });
        model.where().getAnd().forEach((sql, values) -> {
            List list = Arrays.asList(values);
            // 给sql语句赋值，并不影响sql的执行，只是在打印sql日志的时候会输出值
            printWhere.append("(" + ReplaceUtil.getInstance().replaceSql(list, sql, model.where().getDbType()) + ") AND ");
            aWhere.append("(" + sql + ") AND ");
            mapperValue.addAll(list);
        });

        String where = aWhere.toString();
        String printWhereSql = printWhere.toString();
        // Only the last separator is cut: 5 characters for " AND ", otherwise 4 for " OR ", e.g.
        // "(a = ?) OR (b = ?) OR " becomes "(a = ?) OR (b = ?)".
        if (StrUtil.isNull(where)) {
            return mapper;
        } else if (where.endsWith(" AND ")) {
            where = where.substring(0, where.length() - 5);
            printWhereSql = printWhereSql.substring(0, printWhereSql.length() - 5);
        } else {
            where = where.substring(0, where.length() - 4);
            printWhereSql = printWhereSql.substring(0, printWhereSql.length() - 4);
        }
        mapper.setSql(" WHERE " + where);
        mapper.setPrintSql(" WHERE " + printWhereSql);
        mapper.setValue(mapperValue);
        return mapper;
    }

    /**
     * Changed columns are first put with "" as a placeholder value so they fix the map order and
     * mark which mapped fields to read.
     */
    public static <T extends AbsModel> Map<String, Object> getProperty(T model, boolean isUpdate) {
        Map<String, Object> object = new LinkedHashMap<String, Object>();

        for (ModelField field : model.where().getChangeColumn()) {
            object.put(field.column(), "");
        }
        List<ModelFieldCache.Field> fields = ModelFieldCache.getInstance().getFieldMapper(model.getClass());
        for (ModelFieldCache.Field aField : fields) {
            // For inserts (isUpdate false) every mapped field is read; for updates only changed
            // columns and the three audit columns are. A changed column with no mapped field keeps
            // its "" value, and a field whose read fails is logged and left out.
            if (!isUpdate || ("data_flag".equals(aField.getColumn())) || ("mdf_date".equals(aField.getColumn())) || ("mdf_user".equals(aField.getColumn())) || object.keySet().contains(aField.getColumn())) {
                try {
                    object.put(aField.getColumn(), PropertyUtils.getProperty(model, aField.getField()));
                } catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
                    Ulog.error(e);
                }
            }
        }
        return object;
    }

    /**
     * Reads every mapped field into parallel "key" (column names) and "value" lists in field
     * order; a read failure prints the stack trace and adds no value for that column.
     */
    public static <T extends AbsModel> Map<String, List<Object>> getProperty(T model) {
        List<ModelFieldCache.Field> fields = ModelFieldCache.getInstance().getFieldMapper(model.getClass());
        List<Object> valueObj = new ArrayList<>(fields.size());
        List<Object> keyObj = new ArrayList<>(fields.size());
        for (ModelFieldCache.Field aField : fields) {
            keyObj.add(aField.getColumn());
            try {
                valueObj.add(PropertyUtils.getProperty(model, aField.getField()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Map<String, List<Object>> map = new HashMap<>(2);
        map.put("value", valueObj);
        map.put("key", keyObj);
        return map;
    }

    /**
     * Returns "*" with no grouping; otherwise the grouped columns, the aggregate expressions, or
     * both joined with ", ".
     */
    private static <T extends AbsModel> String getSelect(T model) {
        GroupBy<?> groupBy = model.groupBy();
        if (groupBy.by().isEmpty() && groupBy.group().isEmpty()) {
            return "*";
        }
        String by = getBy(model);
        String group = getGroup(model);
        if (StrUtil.isNull(group)) {
            return by;
        }
        if (!StrUtil.isNull(by)) {
            return by + ", " + group;
        }
        return group;
    }

    /**
     * Each sort property must pass isOrderColumn, otherwise the query is rejected with an
     * exception.
     */
    private static <T extends AbsModel> String getOrderBy(T model) {
        Sort.Order[] orders = model.getOrderBy();
        if (orders == null || orders.length == 0) {
            return "";
        }
        String orderBy = "";
        for (Sort.Order order : orders) {
            if (!isOrderColumn(model, order.getProperty())) {
                Ulog.error("排序字段不存在：" + order.getProperty());
                throw new RuntimeException("排序字段不存在：" + order.getProperty());
            }
            // Every entry gets a leading ", " that is cut once at the end, e.g. name ASC and
            // crt_date DESC give " ORDER BY name ASC, crt_date DESC".
            orderBy += ", " + order.getProperty() + " " + order.getDirection().toString();
        }
        if (!StrUtil.isNull(orderBy)) {
            orderBy = orderBy.substring(2);
        }
        return " ORDER BY " + orderBy;
    }

    /**
     * Accepts a property matching, ignoring case, a mapped column, a mapped field name, or an
     * aggregate alias produced by getGroup.
     */
    private static <T extends AbsModel> boolean isOrderColumn(T model, String property) {
        if (property == null || property.isEmpty()) {
            return false;
        }
        for (ModelFieldCache.Field aField : ModelFieldCache.getInstance().getFieldMapper(model.getClass())) {
            if (property.equalsIgnoreCase(aField.getColumn()) || property.equalsIgnoreCase(String.valueOf(aField.getField()))) {
                return true;
            }
        }
        for (ModelGroupBy modelGroupBy : model.groupBy().group()) {
            // Same alias form as getGroup, e.g. a function whose string form is SUM on column
            // amount gives "sum_amount".
            String alias = modelGroupBy.getFunction().toString().toLowerCase() + "_" + modelGroupBy.getField().column();
            if (property.equalsIgnoreCase(alias)) {
                return true;
            }
        }
        return false;
    }

    /**
     * @description   group by
     * @param  model
     */
    private static <T extends AbsModel> String getGroupBy(T model) {
        GroupBy<?> groupBy = model.groupBy();
        if (groupBy.by().isEmpty()) {
            return "";
        }
        // Uses the same column list as getBy, so the GROUP BY columns equal the plain columns in
        // the select list.
        return " GROUP BY " + getBy(model);
    }

    /**
     * @description having
     * @param  model
     */
    private static <T extends AbsModel> String getHaving(T model) {
        GroupBy<?> groupBy = model.groupBy();
        if (groupBy.group().isEmpty()) {
            return "";
        }
        StringBuilder fields = new StringBuilder();
        for (ModelGroupBy modelGroupBy : groupBy.group()) {
            // Entries without a having flag contribute only to the select list, not to HAVING.
            if (modelGroupBy.getHavingFlag() == null) {
                continue;
            }
            StrUtil.append(fields, modelGroupBy.getHavingSql(), " AND ");
        }
        if (StrUtil.isNull(fields)) {
            return "";
        }
        // Cuts the final " AND " (5 characters) from the joined HAVING conditions.
        return " HAVING " + fields.substring(0, fields.length() - 5);
    }

    /**
     * @description by 字段
     * @param  model
     */
    private static <T extends AbsModel> String getBy(T model) {
        GroupBy<?> groupBy = model.groupBy();
        if (groupBy.by().isEmpty()) {
            return "";
        }
        StringBuilder fields = new StringBuilder();
        for (ModelField aField : groupBy.by()) {
            StrUtil.append(fields, aField.column(), ", ");
        }
        // Drops the trailing ", " after the last column.
        if (!StrUtil.isNull(fields)) {
            return fields.substring(0, fields.length() - 2);
        }
        return fields.toString();
    }

    /**
     * @description group 字段
     * @param  model
     */
    private static <T extends AbsModel> String getGroup(T model) {
        GroupBy<?> groupBy = model.groupBy();
        if (groupBy.group().isEmpty()) {
            return "";
        }
        StringBuilder fields = new StringBuilder();
        for (ModelGroupBy modelGroupBy : groupBy.group()) {
            // COUNT_DISTINCT needs the DISTINCT keyword inside the parentheses; other functions
            // use their string form directly as the SQL function name.
            if (modelGroupBy.getFunction() == Function.COUNT_DISTINCT) {
                StrUtil.append(fields, "COUNT(DISTINCT ", modelGroupBy.getField().column(), ") AS ", modelGroupBy.getFunction().toString().toLowerCase(), "_", modelGroupBy.getField().column(), ", ");
            } else {
                StrUtil.append(fields, modelGroupBy.getFunction().toString(), "(", modelGroupBy.getField().column(), ") AS ", modelGroupBy.getFunction().toString().toLowerCase(), "_", modelGroupBy.getField().column(), ", ");
            }
        }
        if (!StrUtil.isNull(fields)) {
            return fields.substring(0, fields.length() - 2);
        }
        return fields.toString();
    }

    /**
     * 记录日志(sql)
     * @param result
     * @param startTime
     * @param data
     * @param type
     */
    public static final void annalLog(String result, long startTime, Object data, String type) {
        // Delegates with no SQL supplier, so only the timing and result line is logged.
        annalLog(result, startTime, data, type, null);
    }

    /**
     * 记录日志(sql)
     * @param result
     * @param startTime
     * @param data
     * @param type
     * @param sql
     */
    public static final void annalLog(String result, long startTime, Object data, String type, Supplier<String> sql) {
        // The supplier is only evaluated when it will be logged, so building the SQL string is
        // skipped otherwise.
        if (sql != null && ThreadLocalContext.get() != null) {
            Ulog.info(sql.get() + " [" + StrUtil.trimStr(ThreadLocalContext.get().getDataSourceName()) + "]");
        }
        String jsonData = "";
        // JSON serialization of the data only happens when a context exists and error logging is
        // enabled; otherwise the data part stays empty.
        if (ThreadLocalContext.get() != null && Ulog.getLogger().isErrorEnabled()) {
            jsonData = JsonUtil.toJson(data);
        }
        // Elapsed milliseconds are divided by 1000d to give seconds, e.g. 1500 ms logs as 1.5.
        Ulog.info("用时[" + (System.currentTimeMillis() - startTime) / 1000d + "]秒," + type + "[" + result + "]条记录=" + jsonData);
    }

    /**
     * Walks the current stack from the top and returns the first frame whose source file base name
     * is not in Ulog.excludeClass; if every frame is excluded, the last frame read is returned.
     */
    private static String callMethod() {
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();

        String className = "";
        String[] classAttr = null;
        for (StackTraceElement ste : stackTrace) {
            className = ste.toString();
            // StackTraceElement text has the form pkg.Cls.method(Cls.java:12); this keeps
            // "Cls.java:12", and splitting on dots gives "Cls" to check against the exclusion set.
            className = className.substring(className.indexOf("(") + 1, className.indexOf(")"));
            classAttr = className.split("\\.");
            if (!Ulog.excludeClass.contains(classAttr[0])) {
                return className;
            }
        }
        return className;
    }
}
