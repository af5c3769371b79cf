/*
 * Adapts a per-field callback to a per-row one. For each row it passes the field's current value,
 * the row, all rows and the row index to the callback, then stores the result under the same key.
 */
package com.jalnerix.dao.util.callback;

import com.jalnerix.dao.callback.FieldCallback;
import com.jalnerix.dao.callback.RowCallback;

import java.util.List;
import java.util.Map;

/**
 * 把字段回调转为行回调：每行用字段回调的返回值替换该字段的值
 */
public class Field2RowCallback implements RowCallback<Map<String, Object>> {

	/**
	 * 字段名
	 */
	private final String field;

	/**
	 * 字段回调
	 */
	private final FieldCallback<Map<String, Object>> callback;

	public Field2RowCallback(String field, FieldCallback<Map<String, Object>> callback) {
		this.field = field;
		this.callback = callback;
	}

	@Override
	public void callback(Map<String, Object> row, List<? extends Map<String, Object>> data, int index) {
		row.put(field, callback.callback(row.get(field), row, data, index));
	}
}
