/*
 * Builds and runs single-table SQL (INSERT, UPDATE, DELETE and SELECT) from column maps, while
 * subclasses supply the table name, the column lists and the audit column names. Callers stage
 * conditions with the add* methods, which fill instance state: whereMap, betweenList, as,
 * distinct, group/by/having and the callbacks. The next statement-building call reads that state
 * through joinWhere and joinField, then calls clearParam, so staged conditions last for one
 * statement unless clsParam is false. Values travel as positional ? placeholders collected on an
 * UpdateSqlable or QuerySqlable. The statement runs on the handle from dbHandle, which prefers one
 * bound to the current thread. None of this state is synchronized, so interleaved calls on one
 * instance would mix their conditions.
 */
package com.jalnerix.dao;

import com.jalnerix.context.ThreadLocalContext;
import com.jalnerix.dao.callback.FieldCallback;
import com.jalnerix.dao.callback.RowCallback;
import com.jalnerix.dao.pojo.DaoWhere;
import com.jalnerix.dao.util.callback.Field2RowCallback;
import com.jalnerix.log.Ulog;
import com.jalnerix.sys.util.PublicConst;
import com.jalnerix.util.date.DateUtil;
import com.jalnerix.util.string.StrUtil;
import com.jalnerix.util.uuid.UniqueSeq;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Objects;
import java.util.Set;

/**
 * DAO操作抽象类
 */
public abstract class AbsDao implements IDao{

	/**
	 * 自身数据源
	 */
	private String dataSource = ""; 
	
	/**
	 * 缓存数据成员
	 */
	private Map<String, Object> data = new HashMap<String, Object>();
	
	/**
	 * where map
	 */
	private Map<String, DaoWhere> whereMap = new HashMap<String, DaoWhere>();
	
	/**
	 * as 字段集
	 */
	private Map<String, String> as = new HashMap<String, String>();
	
	/**
	 * between列表
	 */
	private List<DaoWhere> betweenList = new ArrayList<DaoWhere>();
	
	/**
	 * 排重字段列表
	 */
	private Set<String> distinct = new HashSet<String>();
	
	/**
	 * 是否检查默认基本字段标志
	 */
	private boolean checkBaseClm = true;
	
	/**
	 * 是否自动清理查询条件参数标志(直接接取执行清理)
	 */
	private boolean clsParam = true;
	
	/**
	 * 临时查询排序字段 (每次查询完成与查询条件一起清空)
	 */
	private String order = "";
	
	/**
	 * 记录行回调列表 (每次查询完成与查询条件一起清空)
	 */
	private List<RowCallback<Map<String, Object>>> rowCallback = new ArrayList<RowCallback<Map<String, Object>>>();
	
	/**
	 * 字段回调map (每次查询完成与查询条件一起清空)
	 */
	private Map<String, List<FieldCallback<Map<String, Object>>>> fieldCbMap = new HashMap<String, List<FieldCallback<Map<String, Object>>>>();

	/**
	 * 分组集合
	 */
	private String group = "";
	
	/**
	 * 分组依据
	 */
	private String by = "";
	
	/**
	 * 分组条件(HAVING)
	 */
	private String having = "";
	
	/**
	 * 是否自动查询获取结果集的COUNT值标志(默认设置)
	 */
	private boolean isSetPageCount = true;
	
	/**
	 * 查询内容字符串
	 */
	private static final String FIELD = "*";
	
	/**
	 * 获取数据表字段列表
	 * @return
	 */
	public abstract List<String> getClmList();
	
	/**
	 * 获取数据表基本信息字段列表
	 * @return
	 */
	public abstract List<String> getBaseClm();
	
	/**
	 * 获取数据表名称
	 * @return
	 */
	public abstract String getTableName();
	
	/**
	 * 业务流水字段名称
	 * @return
	 */
	public abstract String serno();
	
	/**
	 * 初始化数据创建时间字段名称
	 * @return
	 */
	public abstract String crt_date();
	
	/**
	 * 初始化数据创建人字段名称
	 * @return
	 */
	public abstract String crt_user();
	
	/**
	 * 数据修改时间字段名称
	 * @return
	 */
	public abstract String mdf_date();
	
	/**
	 * 数据修改人字段名称
	 * @return
	 */
	public abstract String mdf_user();
	
	/**
	 * 数据有效标识字段名称
	 * @return
	 */
	public abstract String data_flag();
	
	/**
	 * 获取基本字段字符串用于INSERT
	 * @return
	 */
	public abstract String getBaseClm4Str();
	
	@Override
	public String insert(Map<String, Object> param) {
		// Passes autoQuery false, so the only result is the serial and the cached data is left
		// alone.
		return insert(param, false);
	}
	
	@Override
	public String insert(Map<String, Object> param, boolean autoQuery) {
		UpdateSqlable update = DBHandleCreator.getInstance().getUpdateSql();
		Map<String, String> map = new HashMap<String, String>();
		StringBuilder clm = new StringBuilder();
		StringBuilder value = new StringBuilder();
		// Builds the column list and the placeholder list side by side, adding each value to
		// update in the same order so the positional binding lines up.
		for (Entry<String, Object> entry : param.entrySet()) {
			// Keeps the caller's serial before filtering; when checkBaseClm is true,
			// joinInstBaseClm overwrites it with a generated one, so that generated value is what
			// the method returns.
			if (serno().equals(entry.getKey())) {
				map.put(serno(), StrUtil.trimStr(entry.getValue()));
			}
			// Names outside the table and base lists, and null or empty values, are left out of
			// the INSERT rather than bound as NULL.
			if (!isInstContinue(entry.getKey()) || StrUtil.isNull(entry.getValue())) {
				continue;
			}
			clm.append(entry.getKey()).append(", ");
			value.append("?, ");
			update.add(entry.getValue());
		}
		// Appends the audit columns and their values, then returns the finished strings under the
		// keys "clm" and "value".
		Map<String, String> instMap = joinInstBaseClm(clm, value, update, map);
		// callMethod puts the caller's source location into the SQL as a comment, so executed
		// statements can be traced back to the calling code.
		String sql = StrUtil.append("INSERT /*", callMethod(), "*/ INTO ", getTableName(), " (", instMap.get("clm"), ") VALUES(", instMap.get("value"), ")").toString();
		update.setSql(sql);
		dbHandle().update(update);
		// Reloads the new row by its serial into the data cache; query clears the staged
		// conditions itself, and clearParam below also resets checkBaseClm to true for the next
		// statement.
		if (autoQuery) {
			addEq(serno(), StrUtil.trimStr(map.get(serno())));
			query();
		}
		clearParam();
		return map.get(serno());
	}
	
	@Override
	public void insert(List<Map<String, Object>> paramList) {
		// A null or empty list does nothing, and no statement is sent.
		if (paramList == null || paramList.isEmpty()) {
			return;
		}
		List<String> keyList = new ArrayList<String>();
		// Only the first map decides the column set. Keys missing from a later map bind as null,
		// and extra keys in it are ignored. Only getClmList names count here, not base columns.
		Map<String, Object> param = paramList.get(0);
		StringBuilder clm = new StringBuilder();
		StringBuilder value = new StringBuilder();
		for (Entry<String, Object> entry : param.entrySet()) {
			if (!getClmList().contains(entry.getKey())) {
				continue;
			}
			clm.append(entry.getKey()).append(", ");
			value.append("?, ");
			keyList.add(entry.getKey());
		}
		clm.append(getBaseClm4Str());
		// These six placeholders follow getBaseClm4Str. The binding order below is serial, create
		// date, modify date, create user, modify user, data flag. Example: a first map with two
		// known columns gives 2 + 6 = 8 values per row.
		value.append("?, ?, ?, ?, ?, ?");
		String sql = StrUtil.append("INSERT /*", callMethod(), "*/ INTO ", getTableName(), " (", clm.toString(), ") VALUES(", value.toString(), ")").toString();
		List<Object[]> paramArray = new ArrayList<Object[]>();
		for (Map<String, Object> map : paramList) {
			Object[] paraObject = new Object[keyList.size() + 6];
			paramArray.add(paraObject);
			int i = 0;
			for (String arrayKey : keyList) {
				paraObject[i] = map.get(arrayKey);
				i++;
			}
			// With checkBaseClm true, each row gets a fresh serial and timestamps. Otherwise the
			// six audit values are read from each row's own map, so missing ones bind as null.
			if (checkBaseClm) {
				paraObject[i + 0] = UniqueSeq.shortUUID();
				paraObject[i + 1] = DateUtil.sysTimestamp();
				paraObject[i + 2] = DateUtil.sysTimestamp();
				paraObject[i + 3] = ThreadLocalContext.get().getUser().getId();
				paraObject[i + 4] = ThreadLocalContext.get().getUser().getId();
				paraObject[i + 5] = PublicConst.E_DATA_FLAG_1;
			} else {
				paraObject[i + 0] = map.get(serno());
				paraObject[i + 1] = map.get(crt_date());
				paraObject[i + 2] = map.get(mdf_date());
				paraObject[i + 3] = map.get(crt_user());
				paraObject[i + 4] = map.get(mdf_user());
				paraObject[i + 5] = map.get(data_flag());
			}
		}
		UpdateSqlable update = DBHandleCreator.getInstance().getUpdateSql();
		update.setSql(sql);
		dbHandle().updateBatch(update, paramArray);
		clearParam();
	}
	
	@Override
	public int update(String serno, Map<String, Object> set) {
		// Replaces any equality condition already staged on the serial column, because whereMap
		// keys conditions by field.
		addEq(serno(), serno);
		return update(set);
	}
	
	@Override
	public int update(Map<String, Object> set) {
		// Refuses to build an UPDATE with no condition at all, so one call can never rewrite every
		// row.
		if (whereMap.isEmpty() && betweenList.isEmpty()) {
			throw new RuntimeException("update语句未设置where条件!");
		}
		UpdateSqlable update = DBHandleCreator.getInstance().getUpdateSql();
		// The modify date and modify user always take placeholders 1 and 2. The set-column values
		// follow, and the WHERE values come last, because binding is positional.
		StringBuilder setClm = new StringBuilder(mdf_date()).append(" = ?, ").append(mdf_user()).append(" = ? ");
		update.add(DateUtil.sysTimestamp());
		update.add(ThreadLocalContext.get().getUser().getId());
		// Forces checkBaseClm true while filtering. That way, audit columns other than serial and
		// data flag cannot be overwritten through set. The serial is skipped explicitly, and the
		// data flag stays writable. The caller's flag is restored afterwards.
		boolean cache = checkBaseClm;
		setCheckBaseClm(true);
		for (Entry<String, Object> entry : set.entrySet()) {
			if(!isInstContinue(entry.getKey()) || entry.getKey().equals(serno())) {
				continue;
			}
			setClm.append(", ").append(entry.getKey()).append(" = ?");
			// Unlike insert, an empty value here writes NULL instead of leaving the column out.
			if (StrUtil.isNull(entry.getValue())) {
				update.add(null);
				continue;
			}
			update.add(entry.getValue());
		}
		setCheckBaseClm(cache);
		// Called after the set values so that the WHERE values are added after them.
		String whereClm = joinWhere(update);
		String sql = StrUtil.append("UPDATE /*", callMethod(), "*/ ", getTableName(), " SET ", setClm.toString(), " ", whereClm).toString();
		update.setSql(sql);
		// Clears the staged conditions before executing; the SQL text and values are already held
		// by update.
		clearParam();
		return dbHandle().update(update);
	}
	
	@Override
	public int delete(String serno) {
		addEq(serno(), serno);
		return delete();
	}
	
	@Override
	public int delete() {
		// Same guard as update: a DELETE without any condition is rejected.
		if (whereMap.isEmpty() && betweenList.isEmpty()) {
			throw new RuntimeException("delete语句未设置where条件!");
		}
		UpdateSqlable update = DBHandleCreator.getInstance().getUpdateSql();
		String whereClm = joinWhere(update);
		String sql = StrUtil.append("DELETE /*", callMethod(), "*/ FROM ", getTableName(), " ", whereClm).toString();
		update.setSql(sql);
		clearParam();
		return dbHandle().update(update);
	}
	
	@Override
	public int deleteFlag(String serno) {
		addEq(serno(), serno);
		return deleteFlag();
	}

	@Override
	public int deleteFlag() {
		// Soft delete: sets the data flag to E_DATA_FLAG_0 through update. It passes the
		// isInstContinue filter because the data flag column is exempt there.
		Map<String, Object> set = new HashMap<String, Object>();
		set.put(data_flag(), PublicConst.E_DATA_FLAG_0);
		return update(set);
	}
	
	@Override
	public Map<String, Object> query() {
		// Runs a paginated SELECT and replaces the cached data with the returned row; getData
		// hands out copies of that cache.
		Map<String, Object> map = dbHandle().query(joinQuerySql(true));
		data.clear();
		data.putAll(map);
		return map;
	}
	
	@Override
	public List<Map<String, Object>> queryList() {
		return queryList(true);
	}
	

	@Override
	public List<Map<String, Object>> queryList(boolean isPaginate) {
		// Unlike query, the result list is not copied into the data cache.
		return dbHandle().queryList(joinQuerySql(isPaginate));
	}
	
	@Override
	public boolean equalsData(String serno, Map<String, Object> data) {
		addEq(serno(), serno);
		return equalsData(data);
	}
	
	@Override
	public boolean equalsData(Map<String, Object> data) {
		// Loads the stored row using the staged conditions. If nothing is found, the method
		// returns false.
		Map<String, Object> map = query();
		if (map.isEmpty()) {
			return false;
		}
		boolean isSame = true;
		// Compares only getClmList columns, not audit columns, and stops at the first mismatch.
		// Objects.equals treats two nulls as equal but Integer 1 and Long 1 as different.
		for (String key : getClmList()) {
			if (!isSame) {
				break;
			}
			if (Objects.equals(map.get(key), data.get(key))) {// 库中为null的值也可比较
				continue;
			}
			isSame = false;
		}
		return isSame;
	}
	
	@Override
	public Map<String, Object> getData() {
		// Returns a copy, so caller edits do not change the cached row.
		Map<String, Object> map = new HashMap<String, Object>();
		map.putAll(data);
		return map;
	}
	
	@Override
	public String getOrder() {
		return order;
	}

	@Override
	public void setOrder(String order) {
		this.order = order;
	}
	
	/**
	 * 字段是否可继续执行标志
	 * @param clmName 字段名
	 * @return true 可以继续
	 */
	private boolean isInstContinue(String clmName) {
		// Table columns always pass. Of the base columns, the serial and the data flag always
		// pass, and the other audit columns pass only when checkBaseClm is false. Example: with
		// the default true, a caller's create date is dropped and a generated one is used.
		if (getClmList().contains(clmName)) {
			return true;
		}
		if (getBaseClm().contains(clmName)) {
			if (!clmName.equals(serno()) && !clmName.equals(data_flag())) {
				if (!checkBaseClm) {
					return true;
				} 
				return false;
			} else {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 字段是否可继续执行标志
	 * @param clmName 字段名
	 * @return true 可以继续
	 */
	private boolean isContinue(String clmName) {
		// Filters condition and select field names against both lists; unknown names are dropped
		// without error.
		if (getClmList().contains(clmName)) {
			return true;
		}
		if (getBaseClm().contains(clmName)) {
			return true;
		}
		return false;
	}
	
	/**
	 * 拼接SELECT SQL
	 * @return
	 */
	private QuerySqlable joinQuerySql(boolean isPaginate) {
		// Reads the select list before clearParam wipes the alias, distinct and group state.
		String field = joinField();
		String sql = StrUtil.append("SELECT /*", callMethod(), "*/ ", field, " FROM ", getTableName()).toString();
		QuerySqlable query = DBHandleCreator.getInstance().getQuerySql();
		query.setIsPageCount(isSetPageCount);
		// Copies the callbacks onto the query object before clearParam empties this instance's
		// lists.
		for (Entry<String, List<FieldCallback<Map<String, Object>>>> entry : fieldCbMap.entrySet()) {
			for (FieldCallback<Map<String, Object>> callback : entry.getValue()) {
				query.addFieldCallback(entry.getKey(), callback);
			}
		}
		for (RowCallback<Map<String, Object>> callback : rowCallback) {
			query.addRowCallback(callback);
		}
		query.setPaginate(isPaginate);
		query.setLocalOrder(true);
		// The clause order is WHERE, then GROUP BY, then HAVING. ORDER BY is not concatenated
		// here; it is handed to the query object through setOrderBy.
		StringBuilder where = new StringBuilder(joinWhere(query));
		if (!StrUtil.isNull(by)) {
			StrUtil.append(where, " GROUP BY ", by);
		}
		if (!StrUtil.isNull(having)) {
			StrUtil.append(where, " HAVING ", having);
		}
		try {
			query.setSql(sql + where);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (!StrUtil.isNull(order)) {
			query.setLocalOrder(true);
			query.setOrderBy(order);
		}
		// Clearing here means the returned query carries everything needed, and the instance is
		// ready for new conditions.
		clearParam();
		return query;
	}
	
	/**
	 * 拼接SELECT的字段
	 * @return
	 */
	private String joinField () {
		// With no alias, distinct or group staged, this selects "*".
		if (as.isEmpty() && distinct.isEmpty() && StrUtil.isNull(group)) {
			return FIELD;
		}
		StringBuilder field = new StringBuilder();
		// Aliases without distinct list every base and table column, aliased ones first. Example:
		// as {name to N}, base [id] and columns [name, age] give "name as 'N', id, age". Group
		// settings are ignored on this path.
		if (!as.isEmpty() && distinct.isEmpty()) {
			List<String> allField = new ArrayList<String>();
			allField.addAll(getBaseClm());
			allField.addAll(getClmList());
			for (String key : as.keySet()) {
				allField.remove(key);
				StrUtil.append(field, key, " as '", as.get(key), "', ");
			}
			for(String key : allField) {
				StrUtil.append(field, key, ", ");
			}
			// Drops the trailing ", ".
			return field.substring(0, field.length() - 2);
		} else if (!StrUtil.isNull(group)) {
			// The grouping columns come first, then the aggregate. Example: by "dept" and group
			// "count(id) AS count_id" give "dept, count(id) AS count_id".
			if (!StrUtil.isNull(by)) {
				StrUtil.append(field, by, ", ", group);
			} else {
				field.append(group);
			}
			return field.toString();
		} else if (!distinct.isEmpty()) {
			// Distinct fields come from a HashSet, so their order in the select list is not fixed;
			// aliases are applied where one is staged.
			field = new StringBuilder("DISTINCT ");
			for (String aField : distinct) {
				String as = "";
				if (!StrUtil.isNull(this.as.get(aField))) {
					as = " as '" + this.as.get(aField) + "'";
				}
				StrUtil.append(field, aField, as, ", ");
			}
			return field.substring(0, field.length() - 2);
		} else {
			return field.toString();
		}
	}
	
	/**
	 * 拼接where字符串
	 * @param query
	 * @return
	 */
	private String joinWhere(Sqlable query) {
		String subSql = "";				
		StringBuilder whereClm = new StringBuilder();
		// Passes query to each condition's joinSql. whereMap entries are rendered in hash order,
		// then between entries in the order they were added.
		for (String key : whereMap.keySet()) {
			if(!isContinue(key)) {
				continue;
			}
			subSql = whereMap.get(key).joinSql(query);
			appendSql(whereClm, subSql);
		}
		for (DaoWhere dWhere : betweenList) {
			subSql = dWhere.joinSql(query);
			appendSql(whereClm, subSql);
		}
		return whereClm.toString();
	}
	
	/**
	 * 拼接WHERE条件语计
	 * @param where
	 * @param subSql
	 */
	private void appendSql(StringBuilder where, String subSql) {
		// Empty fragments are skipped. The first fragment is prefixed with " WHERE " and the rest
		// with " AND ", so "a = ?" and "b > ?" become " WHERE a = ? AND b > ?".
		if (StrUtil.isNull(subSql)) {
			return;
		}
		if (StrUtil.isNull(where)) {
			StrUtil.append(where, " WHERE ", subSql);
		} else {
			StrUtil.append(where, " AND ", subSql);
		}
	}
	
	@Override
	public void addEq(String field, Object value) {
		// Unknown field names are ignored. Unlike the range and like methods, a null value is
		// still staged.
		if(!isContinue(field)) {
			return;
		}
		DaoWhere where = DaoWhere.getInstance();
		where.setConFlag("=");
		where.setField1(field);
		where.setValue(value);
		// Keyed by field, so a later condition on the same field replaces the earlier one.
		// Example: addGT("age", 1) then addLT("age", 9) leaves only the less-than condition;
		// addBetween is needed for both bounds.
		whereMap.put(field, where);
	}
	
	@Override
	public void addEq(Map<String, Object> map ) {
		// Each entry goes through addEq, so unknown keys are dropped one by one.
		for (String key : map.keySet()) {
			addEq(key, map.get(key));
		}
	}
	
	@Override
	public void addNotEq(String field, Object value) {
		if (!isContinue(field)) {
			return;
		}
		DaoWhere where = DaoWhere.getInstance();
		where.setConFlag("!=");
		where.setField1(field);
		where.setValue(value);
		whereMap.put(field, where);
	}
	
	@Override
	public void addIn(String field, List<Object> value) {
		if (!isContinue(field)) {
			return;
		}
		DaoWhere where = DaoWhere.getInstance();
		where.setConFlag("IN");
		where.setField1(field);
		where.setValue(value);
		// Replaces any condition on the field, including values gathered earlier by addIn(field,
		// Object).
		whereMap.put(field, where);
	}
	
	@Override
	public void addIn(String field, Object value) {
		if (!isContinue(field)) {
			return;
		}
		// Accumulates into the field's existing entry, creating an IN entry with an empty
		// ArrayList first. A List argument is flattened: addIn("type", "A") then addIn("type", [B,
		// C]) gives [A, B, C].
		DaoWhere where = whereMap.get(field);
		if (where == null) {
			where = DaoWhere.getInstance();
			where.setConFlag("IN");
			where.setField1(field);
			where.setValue(new ArrayList());
			whereMap.put(field, where);
		}
		List list = (List) where.getValue();
		if (value instanceof List) {
			list.addAll((List) value);
		} else {
			list.add(value);
		}
	}
	
	@Override
	public void addNotIn(String field, List<Object> value) {
		if (!isContinue(field)) {
			return;
		}
		DaoWhere where = DaoWhere.getInstance();
		where.setConFlag("NOTIN");
		where.setField1(field);
		where.setValue(value);
		// Replaces any condition already staged on the field.
		whereMap.put(field, where);
	}
	
	@Override
	public void addNotIn(String field, Object value) {
		if (!isContinue(field)) {
			return;
		}
		// Accumulates like addIn, but a List argument is added as one element rather than
		// flattened.
		DaoWhere where = whereMap.get(field);
		if (where == null) {
			where = DaoWhere.getInstance();
			where.setConFlag("NOTIN");
			where.setField1(field);
			where.setValue(new ArrayList());
			whereMap.put(field, where);
		}
		List list = (List) where.getValue();
		list.add(value);
	}
	
	@Override
	public void addLike(String field, Object value) {
		if(!isContinue(field)) {
			return;
		}
		// An empty search value stages nothing, so a blank filter does not narrow the result.
		if (StrUtil.isNull(value)) {
			return;
		}
		DaoWhere where = DaoWhere.getInstance();
		where.setConFlag("%Like%");
		where.setField1(field);
		where.setValue(value);
		whereMap.put(field, where);
	}
	
	@Override
	public void addLikeR(String field, Object value) {
		if(!isContinue(field)) {
			return;
		}
		// Same empty-value rule as addLike; only the pattern variant passed to DaoWhere differs.
		if (StrUtil.isNull(value)) {
			return;
		}
		DaoWhere where = DaoWhere.getInstance();
		where.setConFlag("%Like");
		where.setField1(field);
		where.setValue(value);
		whereMap.put(field, where);
	}
	@Override
	public void addLikeL(String field, Object value) {
		if(!isContinue(field)) {
			return;
		}
		// Same empty-value rule as addLike, with the "Like%" pattern variant.
		if (StrUtil.isNull(value)) {
			return;
		}
		DaoWhere where = DaoWhere.getInstance();
		where.setConFlag("Like%");
		where.setField1(field);
		where.setValue(value);
		whereMap.put(field, where);
	}
	@Override
	public void addNotLike(String field, Object value) {
		if(!isContinue(field)) {
			return;
		}
		// An empty value stages no negative match.
		if (StrUtil.isNull(value)) {
			return;
		}
		DaoWhere where = DaoWhere.getInstance();
		where.setConFlag("%NOTLIKE%");
		where.setField1(field);
		where.setValue(value);
		whereMap.put(field, where);
	}
	
	@Override
	public void addNotLikeR(String field, Object value) {
		if(!isContinue(field)) {
			return;
		}
		// Same empty-value rule as addNotLike, with the "NOTLIKE%" variant.
		if (StrUtil.isNull(value)) {
			return;
		}
		DaoWhere where = DaoWhere.getInstance();
		where.setConFlag("NOTLIKE%");
		where.setField1(field);
		where.setValue(value);
		whereMap.put(field, where);
	}
	
	@Override
	public void addNotLikeL(String field, Object value) {
		if(!isContinue(field)) {
			return;
		}
		// Same empty-value rule as addNotLike, with the "%NOTLIKE" variant.
		if (StrUtil.isNull(value)) {
			return;
		}
		DaoWhere where = DaoWhere.getInstance();
		where.setConFlag("%NOTLIKE");
		where.setField1(field);
		where.setValue(value);
		whereMap.put(field, where);
	}
	
	@Override
	public void addBetween(Object value, String field1, String field2) {
		// Compares one value against two columns; both column names must be known.
		if(!isContinue(field1) || !isContinue(field2)) {
			return;
		}
		if (StrUtil.isNull(value)) {
			return;
		}
		DaoWhere where = DaoWhere.getInstance();
		where.setConFlag("BETWEEN");
		where.setField1(field1);
		where.setField2(field2);
		where.setValue(value);
		// Between conditions go to a list, so several can coexist and none replaces another.
		betweenList.add(where);
	}
	
	@Override
	public void addBetween(String field, Object value1, Object value2) {
		if(!isContinue(field)) {
			return;
		}
		// Both bounds are required; if either one is empty, nothing is staged.
		if (StrUtil.isNull(value1) || StrUtil.isNull(value2)) {
			return;
		}
		DaoWhere where = DaoWhere.getInstance();
		where.setConFlag("BETWEEN");
		where.setField1(field);
		where.setValue(value1);
		where.setValue2(value2);
		betweenList.add(where);
	}
	
	@Override
	public void addLT(String field, Object value) {
		if(!isContinue(field)) {
			return;
		}
		// An empty bound stages nothing; a condition on the same field is replaced.
		if (StrUtil.isNull(value)) {
			return;
		}
		DaoWhere where = DaoWhere.getInstance();
		where.setConFlag("<");
		where.setField1(field);
		where.setValue(value);
		whereMap.put(field, where);
	}
	
	@Override
	public void addGT(String field, Object value) {
		if(!isContinue(field)) {
			return;
		}
		// Same empty-value and replacement rules as addLT.
		if (StrUtil.isNull(value)) {
			return;
		}
		DaoWhere where = DaoWhere.getInstance();
		where.setConFlag(">");
		where.setField1(field);
		where.setValue(value);
		whereMap.put(field, where);
	}
	
	@Override
	public void addLTEq(String field, Object value) {
		if(!isContinue(field)) {
			return;
		}
		// Same empty-value and replacement rules as addLT.
		if (StrUtil.isNull(value)) {
			return;
		}
		DaoWhere where = DaoWhere.getInstance();
		where.setConFlag("<=");
		where.setField1(field);
		where.setValue(value);
		whereMap.put(field, where);
	}
	
	@Override
	public void addGTEq(String field, Object value) {
		if(!isContinue(field)) {
			return;
		}
		// Same empty-value and replacement rules as addLT.
		if (StrUtil.isNull(value)) {
			return;
		}
		DaoWhere where = DaoWhere.getInstance();
		where.setConFlag(">=");
		where.setField1(field);
		where.setValue(value);
		whereMap.put(field, where);
	}
	
	@Override
	public void addAs(String field, String as) {
		if(!isContinue(field)) {
			return;
		}
		if (StrUtil.isNull(as)) {
			return;
		}
		// joinField later renders the alias in single quotes, as in "name as 'N'".
		this.as.put(field, as);
	}

	@Override
	public void addGroupBy(String group) {
		addGroupBy(group, "", "");
	}
	
	@Override
	public void addGroupBy(String group, String by) {
		addGroupBy(group, by, "");
	}
	
	@Override
	public void addGroupBy(String group, String by, String having) {
		// group must contain "(" and ")"; the text between them is the aggregated column. Example:
		// "sum(amt)" gives "amt", and the group becomes "sum(amt) AS sum_amt".
		String field = group.substring(group.indexOf("(") + 1, group.indexOf(")"));
		// For "count(*)" the aggregate is kept without an alias.
		if ("*".equals(field)) {
			this.group = group;
		}
		if(isContinue(StrUtil.trimStr(field))) {		
			this.group = group + " AS " + (group.substring(0, group.indexOf("(")) + "_" + field);
		}
		// Each comma-separated name is checked after trimming, but the untrimmed text is appended.
		// The text is added to any existing by, so repeated calls accumulate until clearParam.
		// Example: "dept, area" gives "dept, area".
		for (String aField : by.split(",")) {
			if (isContinue(StrUtil.trimStr(aField))) {
				this.by = this.by + aField + ",";
			}
		}
		if (!StrUtil.isNull(this.by)) {
			this.by = this.by.substring(0, this.by.length() - 1); //去除','
		}
		// HAVING is stored as the raw aggregate text plus the given suffix, so " > 100" gives
		// "sum(amt) > 100".
		if (!StrUtil.isNull(this.group) && !StrUtil.isNull(having)) {
			this.having = group + having;
		}
	}
	
	@Override
	public void addRowCallback(RowCallback<Map<String, Object>> callback) {
		rowCallback.add(callback);
	}
	
	@Override
	public void addFieldCallback(String field, FieldCallback<Map<String, Object>> callback) {
		// Lowercases the name before checking, so it only passes if the column lists hold it in
		// lowercase. The callback is then wrapped with Field2RowCallback and kept among the row
		// callbacks.
		field = field.toLowerCase();
		if(!isContinue(field)) {
			return;
		}
		rowCallback.add(new Field2RowCallback(field, callback));
	}

	@Override
	public void addDistinct(String field) {
		// The trimmed name is checked, but the name is stored as given.
		if(isContinue(StrUtil.trimStr(field))) {
			distinct.add(field);
		}
	}

	@Override
	public void clearParam() {
		// With clsParam false, every staged condition survives across statements until clsParam is
		// set back to true and clearParam runs.
		if (!clsParam) {
			return;
		}
		whereMap.clear();
		betweenList.clear();
		as.clear();
		distinct.clear();
		order = "";
		group = "";
		by = "";
		having = "";
		// checkBaseClm goes back to true, so turning it off lasts for one statement. dataSource,
		// isSetPageCount, clsParam and the data cache are not reset.
		setCheckBaseClm(true);
		fieldCbMap.clear();
		rowCallback.clear();
	}
	
	@Override
	public boolean hasWhere() {
		// Between conditions are not counted here.
		return !whereMap.isEmpty();
	}
	
	@Override
	public boolean isClsParam() {
		return clsParam;
	}

	@Override
	public void setClsParam(boolean clsParam) {
		this.clsParam = clsParam;
	}

	@Override
	public boolean isCheckBaseClm() {
		return checkBaseClm;
	}

	@Override
	public void setCheckBaseClm(boolean checkBaseClm) {
		this.checkBaseClm = checkBaseClm;
	}
	
	/**
	 * 拼接新增默认基本信息字段
	 * @param clm
	 * @param value
	 * @param update
	 * @param serno
	 * @return
	 */
	private Map<String, String> joinInstBaseClm(StringBuilder clm, StringBuilder value, UpdateSqlable update, Map<String, String> serno) {
		Map<String, String> map = new HashMap<String, String>();
		// The six audit values are added in the same order as the columns from getBaseClm4Str. The
		// generated serial is stored in the serno map so insert can return it.
		if (checkBaseClm) {
			clm.append(getBaseClm4Str());
			value.append("?, ?, ?, ?, ?, ?");
			serno.put(serno(), UniqueSeq.shortUUID());
			update.add(serno.get(serno()));
			update.add(DateUtil.sysTimestamp());
			update.add(DateUtil.sysTimestamp());
			update.add(ThreadLocalContext.get().getUser().getId());
			update.add(ThreadLocalContext.get().getUser().getId());
			update.add(PublicConst.E_DATA_FLAG_1);
			map.put("clm", clm.toString());
			map.put("value", value.toString());
			return map;
		} else {
			// Adds each base column not already present in the column text, with a value from
			// checkBaseClm(aClm). A serial supplied by the caller is kept as the return value.
			for (String aClm : getBaseClm()) {
				if (clm.indexOf(aClm) < 0) {
					clm.append(aClm).append(", ");
					value.append("?, ");
					Object baseValue = checkBaseClm(aClm);
					update.add(baseValue);
					if (aClm.equals(serno())) {// 记下生成的流水号，作为insert的返回值
						serno.put(serno(), StrUtil.trimStr(baseValue));
					}
				} else {
					continue;
				}
			}
			
			String clmString = clm.toString();
			String valueString = value.toString();
			// The caller's columns end with ", ", so the trailing separator is trimmed here to
			// close the lists.
			if (clmString.endsWith(", ")) {
				clmString = clmString.substring(0, clmString.length() - 2);
			}
			if(valueString.endsWith(", ")) {
				valueString = valueString.substring(0, valueString.length() - 2);
			}
			map.put("clm", clmString);
			map.put("value", valueString);
			return map;
		}
	}
	
	/**
	 * 获取数据源
	 * @return
	 */
	private DBHandleable dbHandle() {
		// Prefers a handle bound to the current thread, then the named data source, then the
		// default handle.
		if (ThreadLocalContext.get().getDbHandleable() != null) {
			return ThreadLocalContext.get().getDbHandleable();
		}
		if (!StrUtil.isNull(dataSource)) {
			return DBHandleCreator.getInstance().getDBHandle(dataSource);
		}
		return DBHandleCreator.getInstance().getDBHandle();
	}
	
	/**
	 * 检查并处理默认字段数据
	 * @param aClm
	 * @return
	 */
	private Object checkBaseClm(String aClm) {
		// Generates the value for one audit column. The dates here come from DateUtil.sysDate,
		// while other paths use sysTimestamp. Any unmatched name gets the valid data flag.
		if (aClm.equals(serno())) {
			return UniqueSeq.shortUUID();
		}
		if (aClm.equals(crt_date()) || aClm.equals(mdf_date())) {
			return DateUtil.sysDate();
		}
		if (aClm.equals(crt_user()) || aClm.equals(mdf_user())) {
			return ThreadLocalContext.get().getUser().getId();
		}
		return PublicConst.E_DATA_FLAG_1; //数据有效标识
	}

	@Override
	public String getDataSource() {
		return dataSource;
	}
	
	@Override
	public void setDataSource(String dataSource) {
		this.dataSource = dataSource;
	}
	
	@Override
	public boolean isSetPageCount() {
		return isSetPageCount;
	}

	@Override
	public void setIsPageCount(boolean isSetPageCount) {
		this.isSetPageCount = isSetPageCount;
	}
	
	/**
	 * 获取SQL语句的调用方法
	 * @return
	 */
	private String callMethod() {
		// Walks the stack from the top. StackTraceElement.toString ends in "(File.java:123)", so
		// the text inside the parentheses is taken and split on dots. The first frame whose file
		// base name is not in Ulog.excludeClass is returned, e.g. "OrderService.java:40". If every
		// frame is excluded, the last frame's text is returned.
		StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
		String className = "";
		String[] classAttr = null;
		for (StackTraceElement ste : stackTrace) {
			className = ste.toString();
			className = className.substring(className.indexOf("(") + 1, className.indexOf(")"));
			classAttr = className.split("\\.");
			if (!Ulog.excludeClass.contains(classAttr[0])) {
				return className;
			}
		}
		return className;
	}
}
