/*
 * Maps JDBC rows to maps keyed by lower-cased labels for JdbcHandle and runs the query's callbacks
 * on each row as soon as it is read. Rows are collected in an internal list that callbacks receive
 * as the data read so far. An instance therefore holds state and belongs to one query execution.
 */
package com.jalnerix.dao.jdbc.util;

import com.jalnerix.dao.QuerySqlable;
import com.jalnerix.dao.callback.FieldCallback;
import com.jalnerix.dao.callback.RowCallback;
import com.jalnerix.dao.util.ReplaceUtil;
import com.jalnerix.log.Ulog;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 行映射：每行转为Map(键为小写列标签，值经ReplaceUtil.initData转换)，
 * 然后依次执行查询的字段回调、行回调(每取得一行执行一次，与ModelRowMapperImp一致)。
 * 每次查询使用新的实例。
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class MapRowMapperImp implements MapRowMapper {

	/**
	 * 查询(提供字段回调、行回调)
	 */
	private final QuerySqlable query;

	/**
	 * 已取得的行
	 */
	private final List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

	public MapRowMapperImp(QuerySqlable query) {
		this.query = query;
	}

	@Override
	public Map<String, Object> mapRow(ResultSet rs, int rowNum) throws SQLException {
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		ResultSetMetaData rsmd = rs.getMetaData();
		for (int i = 1; i <= rsmd.getColumnCount(); i++) {
			int dataType = rsmd.getColumnType(i);
			// The label is used, so a column alias wins over the underlying name. Two columns with
			// the same lower-cased label leave only the later value.
			String column = rsmd.getColumnLabel(i).toLowerCase();
			Object value = null;
			try {
				value = ReplaceUtil.getInstance().initData(dataType, rs.getObject(i));
			} catch (Exception e) {
				Ulog.error("取值出错字段：dataType[" + dataType + "],column[" + column + "]");
				Ulog.error(e);
			}
			row.put(column, value);
		}
		// The row is added before the callbacks run so that the list passed to them already
		// contains it.
		list.add(row);
		// Field callbacks run before row callbacks, so row callbacks see the replaced field
		// values.
		initFieldCallback(row, rowNum);
		initRowCallback(row, rowNum);
		return row;
	}

	/**
	 * 执行字段回调：用回调的返回值替换字段值
	 */
	private void initFieldCallback(Map<String, Object> row, int rowNum) {
		for (Map.Entry<String, List<FieldCallback>> entry : query.getFieldCallback().entrySet()) {
			for (FieldCallback aCb : entry.getValue()) {
				// Several callbacks on one field chain, each receiving the value returned by the
				// previous one. A field absent from the result still gets an entry, starting from
				// null.
				row.put(entry.getKey(), aCb.callback(row.get(entry.getKey()), row, list, rowNum));
			}
		}
	}

	/**
	 * 执行行回调
	 */
	private void initRowCallback(Map<String, Object> row, int rowNum) {
		for (RowCallback aCb : query.getRowCallback()) {
			aCb.callback(row, list, rowNum);
		}
	}
}
