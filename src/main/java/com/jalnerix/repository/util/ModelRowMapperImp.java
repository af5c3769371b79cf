/*
 * Turns each result-set row into a new instance of the configured element type, which must be a
 * Map or an AbsModel. Each column value is first normalized by ReplaceUtil. In a Map it is stored
 * under its lower-cased label. In a model it is set on the bean property that ModelFieldCache maps
 * to that column, and unmapped columns go to the model's other properties. A row number "rn" is
 * added, the row is appended to an internal list, and the registered callbacks run with that
 * accumulated list.
 */
package com.jalnerix.repository.util;

import com.jalnerix.dao.callback.RowCallback;
import com.jalnerix.dao.util.ReplaceUtil;
import com.jalnerix.log.Ulog;
import com.jalnerix.repository.AbsModel;
import com.jalnerix.util.string.StrUtil;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.BeanUtils;

/**
 * 行映射
 *
 * @param <T>
 */
public class ModelRowMapperImp<T> extends ModelRowMapper<T> {
	/**
	 * Added to Spring's zero-based rowNum to form rn; with the default of 1, the first row gets rn
	 * 1.
	 */
	private int startNum = 1;

	private Class<?> elementType = null;

	private List<RowCallback> callbackList = new ArrayList<RowCallback>();

	/**
	 * Collects every row this instance maps, in order; callbacks receive it, so each sees all rows
	 * up to and including the current one.
	 */
	private List list = new ArrayList();

	@Override
	public T mapRow(ResultSet rs, int rowNum) throws SQLException {
		if (elementType == null)
			throw new RuntimeException("未设置对象类型");
		Object data = null;
		try {
			// The element type needs an accessible no-argument constructor; any failure to
			// instantiate it is rethrown unchecked.
			data = elementType.newInstance();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		// Any type that is not a Map is later cast to AbsModel, so other element types fail with
		// ClassCastException.
		boolean isMap = data instanceof Map;
		ResultSetMetaData rsmd = rs.getMetaData();
		for (int i = 1; i <= rsmd.getColumnCount(); i++) {
			int dataType = rsmd.getColumnType(i);
			// Uses the label rather than the name, so SQL aliases become keys, and lower-casing
			// makes matching independent of the database's casing.
			String column = rsmd.getColumnLabel(i).toLowerCase();
			Object value = null;
			try {
				// A failed conversion is logged, and the column continues with a null value
				// instead of aborting the row.
				value = ReplaceUtil.getInstance().initData(dataType, rs.getObject(i));
			} catch (Exception e) {
				Ulog.error(elementType.getName() + "取值出错字段：dataType[" + dataType + "],column[" + column + "]");
				Ulog.error(e);
			}
			if (isMap)
				this.initMapData(data, column, value, i);
			else
				this.initModelData(data, dataType, column, value, i);
		}
		if (isMap)
			((Map) data).put("rn", startNum + rowNum);
		else
			((AbsModel) data).putOtherProperty("rn", startNum + rowNum);
		list.add(data);
		this.initCallback(data, list, rowNum);
		return (T) data;
	}

	private void initMapData(Object data, String column, Object value, int columnIndex) {
		((Map) data).put(column, value);
	}

	private void initModelData(Object data, int dataType, String column, Object value, int columnIndex) {
		String field = ModelFieldCache.getInstance().getField(elementType, column);
		// A column with no @Column mapping goes to the model's other properties, even when its
		// value is null.
		if (StrUtil.isNull(field)) {
			((AbsModel) data).putOtherProperty(column, value);
			return;
		}
		// Empty values on mapped fields are skipped, so the property keeps whatever the
		// constructor set.
		if (StrUtil.isNull(value)) {
			return;
		}
		try {
			// BeanUtils converts the value to the property's type; a failure is logged and aborts
			// mapping of the whole result.
			BeanUtils.setProperty(data, field, value);
		} catch (Exception e) {
			Ulog.error("设置值出错：dataType[" + dataType + "],column[" + column + "],value[" + value + "],valueType["
					+ value.getClass() + "]");
			throw new RuntimeException(e);
		}
	}

	private void initCallback(Object data, List<?> result, int rowNum) {
		// setCallback accepts whatever list it is given, including null, hence this check.
		if (callbackList == null || callbackList.isEmpty())
			return;
		for (RowCallback aCb : callbackList) {
			aCb.callback(data, result, rowNum);
		}
	}

	@Override
	public void setElementType(Class<?> elementType) {
		this.elementType = elementType;
	}

	@Override
	public Class<?> getElementType() {
		return elementType;
	}

	@Override
	public List<RowCallback> getCallback() {
		return callbackList;
	}

	@Override
	public void setCallback(List callbackList) {
		this.callbackList = callbackList;
	}

	@Override
	public int getStartNum() {
		return startNum;
	}

	@Override
	public void setStartNum(int startNum) {
		this.startNum = startNum;
	}

}
