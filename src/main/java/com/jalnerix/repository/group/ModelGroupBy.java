/*
 * Abstract holder for one aggregate entry: the field, the function, an optional having operator
 * and value, and the HAVING SQL derived from them. getInstance returns a new ModelGroupByImp on
 * every call.
 */
package com.jalnerix.repository.group;

import com.jalnerix.repository.ModelField;
import com.jalnerix.repository.ModelOperator;

/**
 * 分组绑定
 *
 */
public abstract class ModelGroupBy {
	public static ModelGroupBy getInstance() {
		return new ModelGroupByImp();
	}

	public abstract String getHavingSql();

	public abstract ModelField getField();

	public abstract void setField(ModelField field);

	public abstract Function getFunction();

	public abstract void setFunction(Function function);

	public abstract ModelOperator getHavingFlag();

	public abstract void setHavingFlag(ModelOperator havingFlag);

	public abstract Object getHavingValue();

	public abstract void setHavingValue(Object havingValue);
}
