/*
 * Stores one aggregate entry and renders its HAVING condition lazily. On the first call,
 * getHavingSql builds the string from the function, the field's column, the having operator and
 * the value, then returns the stored result. The database type and the date-formatting helper are
 * static, so all instances share them.
 */
package com.jalnerix.repository.group;

import com.jalnerix.dao.DBHandleCreator;
import com.jalnerix.dao.pojo.DBTypes;
import com.jalnerix.dao.util.DBFunction;
import com.jalnerix.repository.ModelField;
import com.jalnerix.repository.ModelOperator;
import com.jalnerix.util.string.StrUtil;

import java.sql.Timestamp;
import java.util.Date;

/**分组绑定
 */
public class ModelGroupByImp extends ModelGroupBy {
	/**
	 * Read when the class is initialized, so the database type in force at first use applies to
	 * every later date rendering.
	 */
	private static DBTypes dbType = DBHandleCreator.getInstance().getDbType();

	private static DBFunction dbFunction = DBFunction.getInstance();

	private ModelField field;

	private Function function;

	private ModelOperator havingFlag;

	private Object havingValue;

	/**
	 * Only havingSql() sets this, and the setters leave it untouched, so set all properties before
	 * the first getHavingSql call.
	 */
	private String havingSql;

	@Override
	public String getHavingSql() {
		if (StrUtil.isNull(havingSql))
			this.havingSql();
		return havingSql;
	}

	@Override
	public ModelField getField() {
		return field;
	}

	@Override
	public void setField(ModelField field) {
		this.field = field;
	}

	@Override
	public Function getFunction() {
		return function;
	}

	@Override
	public void setFunction(Function function) {
		this.function = function;
	}

	@Override
	public ModelOperator getHavingFlag() {
		return havingFlag;
	}

	@Override
	public void setHavingFlag(ModelOperator havingFlag) {
		this.havingFlag = havingFlag;
	}

	@Override
	public Object getHavingValue() {
		return havingValue;
	}

	@Override
	public void setHavingValue(Object havingValue) {
		this.havingValue = havingValue;
	}

	private void havingSql() {
		String having = "";
		// COUNT_DISTINCT has no matching SQL keyword, so it is spelled out; other functions use
		// the enum name, e.g. SUM on column amount gives SUM(amount).
		if (this.getFunction() == Function.COUNT_DISTINCT) {
			having = "COUNT(DISTINCT " + field.column() + ")";
		} else {
			having = this.getFunction() + "(" + field.column() + ")";
		}
		// Operators whose name contains NULL take no value; the aggregate fills both format
		// arguments.
		if (this.getHavingFlag().toString().indexOf("NULL") >= 0) {// 为空判断：两处都是聚合
			havingSql = String.format(this.getHavingFlag().sql(), having, having);
			return;
		}
		// Non-LIKE string values are wrapped in single quotes, e.g. value abc becomes 'abc'.
		if (this.getHavingValue() instanceof String && this.getHavingFlag().toString().indexOf("LIKE") < 0) {
			havingSql = String.format(this.getHavingFlag().sql(), having, "'" + this.getHavingValue().toString() + "'");
			return;
		}
		// For LIKE operators the last letter of the operator name places the wildcards: a name
		// ending in L gives 'x%', one ending in R gives '%x', and any other ending gives '%x%'.
		if (this.getHavingValue() instanceof String) {// LIKE：通配符位置同查询条件
			String like = this.getHavingFlag().toString();
			havingSql = String.format(this.getHavingFlag().sql(), having,
					"'" + (like.endsWith("L") ? "" : "%") + this.getHavingValue() + (like.endsWith("R") ? "" : "%") + "'");
			return;
		}
		// Timestamp is tested before Date because Timestamp extends Date; reversing the checks
		// would send timestamps through the date helper.
		if (this.getHavingValue() instanceof Timestamp) {
			havingSql = String.format(this.getHavingFlag().sql(), having,
					StrUtil.trimStr(dbFunction.timestamp(this.getHavingValue(), dbType)));
			return;
		}
		if (this.getHavingValue() instanceof Date) {
			havingSql = String.format(this.getHavingFlag().sql(), having,
					StrUtil.trimStr(dbFunction.date(this.getHavingValue(), dbType)));
			return;
		}
		// Numbers and any other types go in through their string form, without quotes.
		havingSql = String.format(this.getHavingFlag().sql(), having, this.getHavingValue());
	}
}
