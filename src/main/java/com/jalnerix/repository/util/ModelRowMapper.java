/*
 * Abstract Spring RowMapper configured with a target type, row callbacks and a starting row
 * number. getInstance returns a new ModelRowMapperImp for each call.
 */
package com.jalnerix.repository.util;

import com.jalnerix.dao.callback.RowCallback;

import java.util.List;

import org.springframework.jdbc.core.RowMapper;

public abstract class ModelRowMapper<T> implements RowMapper<T> {
	public abstract void setElementType(Class<?> elementType);

	public abstract Class<?> getElementType();

	public abstract List<RowCallback> getCallback();

	public abstract void setCallback(List callbackList);

	public abstract int getStartNum();

	public abstract void setStartNum(int startNum);

	public static <T> ModelRowMapper<T> getInstance() {
		return new ModelRowMapperImp<T>();
	}
}
