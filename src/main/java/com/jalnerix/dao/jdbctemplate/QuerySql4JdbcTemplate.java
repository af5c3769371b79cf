/*
 * Describes a select for JdbcHandle: SQL text with an optional ORDER BY, paging flags, and
 * per-field and per-row callbacks that MapRowMapperImp applies to each row. Callbacks can target
 * maps or a bean class. Typed ones are wrapped so that a map row is converted to the bean through
 * JSON before the callback runs. A row callback's changes are copied back into the map. Typed
 * callbacks receive a converting view over the rows read so far.
 */
package com.jalnerix.dao.jdbctemplate;

import com.jalnerix.dao.QuerySqlable;
import com.jalnerix.dao.callback.FieldCallback;
import com.jalnerix.dao.callback.RowCallback;
import com.jalnerix.util.json.JsonUtil;
import com.jalnerix.util.string.StrUtil;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * JdbcTemplate执行的查询SQL<br>
 * getSql()为设置的SQL加上本查询的排序(setOrderBy)；
 * 非本地排序的分页查询由JdbcHandle.queryList改用页面的排序(PageCount)
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class QuerySql4JdbcTemplate extends AbsSql4JdbcTemplate implements QuerySqlable {

	/**
	 * 查询字段
	 */
	private String field = "*";

	/**
	 * 排序，如 "crt_date DESC, serno"
	 */
	private String orderBy = "";

	/**
	 * 是否分页
	 */
	private boolean paginate = false;

	/**
	 * 是否本地排序(true：只用本查询的排序；false：分页时优先用页面的排序)
	 */
	private boolean localOrder = false;

	/**
	 * 分页时是否查询总行数
	 */
	private boolean isSetPageCount = true;

	/**
	 * 行回调
	 */
	private List<RowCallback> rowCallback = new ArrayList<RowCallback>();

	/**
	 * 字段回调，键为小写字段名
	 */
	private Map<String, List<FieldCallback>> fieldCallback = new LinkedHashMap<String, List<FieldCallback>>();

	/**
	 * @return SQL，设置了排序时加上 ORDER BY
	 */
	@Override
	public String getSql() {
		// Example: SQL "SELECT * FROM t" with orderBy "serno" gives "SELECT * FROM t ORDER BY
		// serno". JdbcHandle's count and page-order wrappers are built around this full text.
		if (StrUtil.isNull(orderBy)) {
			return super.getSql();
		}
		return StrUtil.append(super.getSql(), " ORDER BY ", orderBy).toString();
	}

	@Override
	public void setField(String field) {
		this.field = field;
	}

	@Override
	public String getField() {
		return field;
	}

	@Override
	public void setOrderBy(String order) {
		// Trimmed on set, so a whitespace-only order becomes empty.
		this.orderBy = StrUtil.trimStr(order);
	}

	@Override
	public boolean isPaginate() {
		return paginate;
	}

	@Override
	public void setPaginate(boolean isPaginate) {
		this.paginate = isPaginate;
	}

	@Override
	public boolean isLocalOrder() {
		return localOrder;
	}

	@Override
	public void setLocalOrder(boolean localOrder) {
		this.localOrder = localOrder;
	}

	@Override
	public void addRowCallback(RowCallback<Map<String, Object>> rowCallback) {
		this.rowCallback.add(rowCallback);
	}

	/**
	 * 增加按clazz类型处理的行回调：行为Map时转为clazz对象再调用，回调改动的属性写回该行
	 */
	@Override
	public <T> void addRowCallback(RowCallback<T> rowCallback, Class<T> clazz) {
		this.rowCallback.add(new TypedRowCallback<T>(rowCallback, clazz));
	}

	@Override
	public void addFieldCallback(String field, FieldCallback<Map<String, Object>> callback) {
		// Keys are lower-cased to match MapRowMapperImp's lower-cased column labels, and callbacks
		// for one field run in the order they were added.
		fieldCallback.computeIfAbsent(field.toLowerCase(), key -> new ArrayList<FieldCallback>()).add(callback);
	}

	/**
	 * 增加按clazz类型处理的字段回调：行为Map时转为clazz对象再调用
	 */
	@Override
	public <T> void addFieldCallback(String field, FieldCallback<T> callback, Class<T> clazz) {
		// Stored under the same lower-cased key as untyped callbacks, so both kinds chain on one
		// field in the order added.
		fieldCallback.computeIfAbsent(field.toLowerCase(), key -> new ArrayList<FieldCallback>()).add(new TypedFieldCallback<T>(callback, clazz));
	}

	@Override
	public List<FieldCallback> getFieldCallback(String field) {
		// The name is trimmed and lower-cased, so " CRT_DATE " finds callbacks added for
		// "crt_date". An unknown field gives an immutable empty list.
		List<FieldCallback> list = fieldCallback.get(StrUtil.trimStr(field).toLowerCase());
		return list == null ? Collections.<FieldCallback>emptyList() : list;
	}

	@Override
	public Map<String, List<FieldCallback>> getFieldCallback() {
		// Returns the live map, which MapRowMapperImp iterates for every row.
		return fieldCallback;
	}

	@Override
	public List<RowCallback> getRowCallback() {
		return rowCallback;
	}

	@Override
	public boolean isSetPageCount() {
		return isSetPageCount;
	}

	@Override
	public void setIsPageCount(boolean isPageCount) {
		// Turning this off skips the COUNT(*) query, so PageCount keeps whatever total it already
		// held.
		this.isSetPageCount = isPageCount;
	}

	@Override
	public List<Object> getParam() {
		// Returns the live list that JdbcHandle binds and later clears.
		return param();
	}

	/**
	 * 把一行转为clazz对象：已是clazz对象时原样返回，Map时经JSON转换
	 */
	private static <T> T toBean(Object row, Class<T> clazz) {
		// A null row stays null, and a row already of clazz is used as is without a JSON round
		// trip.
		if (row == null || clazz.isInstance(row)) {
			return (T) row;
		}
		// Any other row is cast to Map and converted through JsonUtil.
		return JsonUtil.map2Class((Map) row, clazz);
	}

	/**
	 * 按clazz类型读取的行列表视图(取元素时转换)
	 */
	private static class TypedList<T> extends AbstractList<T> {
		/**
		 * Backed by the shared row list, so its size grows as more rows are read. Each get
		 * converts the element again.
		 */
		private final List<?> data;
		private final Class<T> clazz;

		TypedList(List<?> data, Class<T> clazz) {
			this.data = data;
			this.clazz = clazz;
		}

		@Override
		public T get(int index) {
			return toBean(data.get(index), clazz);
		}

		@Override
		public int size() {
			return data.size();
		}
	}

	/**
	 * 类型行回调
	 */
	private static class TypedRowCallback<T> implements RowCallback<Object> {
		private final RowCallback<T> callback;
		private final Class<T> clazz;

		TypedRowCallback(RowCallback<T> callback, Class<T> clazz) {
			this.callback = callback;
			this.clazz = clazz;
		}

		@Override
		public void callback(Object row, List<?> data, int index) {
			// Rows already of clazz are passed straight to the callback and edited in place.
			if (clazz.isInstance(row)) {
				callback.callback((T) row, new TypedList<T>(data, clazz), index);
				return;
			}
			Map<String, Object> map = (Map<String, Object>) row;
			T bean = toBean(map, clazz);
			// Snapshot of the bean's JSON properties before the callback, used to find which
			// properties it changed.
			Map<String, Object> before = JsonUtil.json2Map(JsonUtil.toJson(bean));
			callback.callback(bean, new TypedList<T>(data, clazz), index);
			// 只写回回调改动过的属性，其余列保留原值及类型
			JsonUtil.json2Map(JsonUtil.toJson(bean)).forEach((key, value) -> {
				// Example: if the callback changes status from "0" to "1", only status is written
				// back. An unchanged date keeps the column's original value and type instead of
				// its JSON form. Properties missing from the snapshot are added.
				if (!before.containsKey(key) || !Objects.equals(before.get(key), value)) {
					map.put(key, value);
				}
			});
		}
	}

	/**
	 * 类型字段回调
	 */
	private static class TypedFieldCallback<T> implements FieldCallback<Object> {
		private final FieldCallback<T> callback;
		private final Class<T> clazz;

		TypedFieldCallback(FieldCallback<T> callback, Class<T> clazz) {
			this.callback = callback;
			this.clazz = clazz;
		}

		@Override
		public Object callback(Object value, Object row, List<?> data, int index) {
			// The returned value replaces the field. For a map row, edits the callback makes to
			// the converted bean are not written back.
			return callback.callback(value, toBean(row, clazz), new TypedList<T>(data, clazz), index);
		}
	}
}
