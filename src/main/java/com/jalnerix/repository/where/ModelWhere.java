/*
 * Abstract form of one WHERE condition: a field, an operator, one or two values and a database
 * type. getSqlMapper turns these into parameterized SQL, a printable copy and the bound values.
 */
package com.jalnerix.repository.where;

import com.jalnerix.dao.pojo.DBTypes;
import com.jalnerix.repository.ModelField;
import com.jalnerix.repository.ModelOperator;
import com.jalnerix.repository.util.SqlMapper;

public abstract class ModelWhere {
	/**
	 * Each call creates a new ModelWhereImp, so conditions never share state.
	 */
	public static ModelWhere getInstance() {
		return new ModelWhereImp();
	}

	/* 领域字段 */
	public abstract ModelField getField();

	public abstract void setField(ModelField field);

	/* 最终运算符 */
	public abstract ModelOperator getConFlag();

	public abstract void setConFlag(ModelOperator conFlag);

	public abstract Object getValue();

	public abstract void setValue(Object value);

	public abstract Object getValue2();

	public abstract void setValue2(Object value2);

	/* 数据库类型 */
	public abstract DBTypes getDbType();

	public abstract void setDbType(DBTypes dbType);

	public abstract SqlMapper getSqlMapper();
}
