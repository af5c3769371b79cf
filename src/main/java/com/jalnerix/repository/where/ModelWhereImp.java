/*
 * Turns one condition into three things: a SQL fragment with ? placeholders, a readable copy with
 * literal values for logging, and the ordered list of bound values, all returned together as a
 * SqlMapper. getSqlMapper builds lazily through getSql. getSql fills in the database type from
 * DBHandleCreator when it is unset, then sends IN and NOT IN to sqlIn and every other operator to
 * sql(). Once sql is non-empty it is reused, so later calls do not append the values to allValue
 * again.
 */
package com.jalnerix.repository.where;

import com.jalnerix.dao.DBHandleCreator;
import com.jalnerix.dao.pojo.DBTypes;
import com.jalnerix.dao.util.DBFunction;
import com.jalnerix.repository.ModelField;
import com.jalnerix.repository.ModelOperator;
import com.jalnerix.repository.util.SqlMapper;
import com.jalnerix.util.string.StrUtil;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.Function;

/**
 * 
 * 此类描述的是: 查询条件
 * 
 */
public class ModelWhereImp extends ModelWhere {
	// 数据库类型
	private DBTypes dbType = null;
	// 领域字段
	private ModelField field;
	// 最终运算符
	private ModelOperator conFlag;
	/**
	 * Both values start as an empty string rather than null, so the toString calls and
	 * String.format in sql() still work when value2, or both values, were never set.
	 */
	private Object value = "";
	private Object value2 = "";
	private String sql = "";
	private String printSql = "";
	//最终sql值
	private List<Object> allValue = new ArrayList<>();

	public ModelField getField() {
		return field;
	}

	public void setField(ModelField field) {
		this.field = field;
	}

	public ModelOperator getConFlag() {
		return conFlag;
	}

	public void setConFlag(ModelOperator conFlag) {
		this.conFlag = conFlag;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public Object getValue2() {
		return value2;
	}

	public void setValue2(Object value2) {
		this.value2 = value2;
	}

	public DBTypes getDbType() {
		return dbType;
	}

	public void setDbType(DBTypes dbType) {
		this.dbType = dbType;
	}

	/* 获取sqlMapper */
	public SqlMapper getSqlMapper() {
		if (StrUtil.isNull(this.sql)) {
			getSql();
		}
		// A new SqlMapper is made on each call from the cached sql, printSql and allValue.
		SqlMapper mapper = new SqlMapper();
		mapper.setSql(this.sql);
		mapper.setPrintSql(this.printSql);
		mapper.setValue(this.allValue);
		return mapper;
	}

	/* 获取基础查询SQL语句 */
	private String getSql() {
		// The database type must be settled before building, since sql() and sqlIn format Date and
		// Timestamp values through DBFunction for this.dbType.
		if (this.dbType == null) {
			this.dbType = DBHandleCreator.getInstance().getDbType();
		}

		if (StrUtil.isNull(this.sql)) {
			// For IN and NOT IN the value must be a List; any other type fails this cast with a
			// ClassCastException.
			if (this.conFlag == ModelOperator.IN || this.conFlag == ModelOperator.NOTIN) {
				sqlIn((List<?>) getValue());
			} else {
				sql();
			}

		}

		return this.sql;
	}

	/* sql语句 */
	private void sql() {
		//获取字段sql
		this.sql = String.format(getConFlag().sql(), this.field.column(), "?", "?");
		
		// The format above puts the column into the operator's template with ? for up to two
		// placeholders, and String.format ignores arguments the template does not use; only the
		// null checks below replace that sql.
		switch (this.conFlag) {
		/* 为空判断 */
		case ISNULL:
		case ISNOTNULL:
			// Null checks bind nothing, so allValue stays empty and sql and printSql are
			// identical; the column is passed for up to two %s in the template.
			this.sql = String.format(getConFlag().sql(), this.field.column(), this.field.column());
			this.printSql = String.format(getConFlag().sql(), this.field.column(), this.field.column());
			break;
		/* like操作 */
		case LIKE:
		// The wildcards go into the bound value, not the SQL: a value of ab binds %ab% and prints
		// '%ab%'.
		case NOTLIKE:
			//1 get结果并添加
			this.allValue.add("%" + this.getValue() + "%");
			//2 设置打印sql
			this.printSql = String.format(getConFlag().sql(), this.field.column(), "'%" + this.getValue().toString() + "%'");
			break;
		case LIKER:
		// The % goes only in front, so ab binds %ab and matches text ending in ab.
		case NOTLIKER:
			this.printSql = String.format(getConFlag().sql(), this.field.column(), "'%" + this.getValue().toString() + "'");
			this.allValue.add("%" + this.getValue());
			break;
		case LIKEL:
		// The % goes only after, so ab binds ab% and matches text starting with ab.
		case NOTLIKEL:
			this.printSql = String.format(getConFlag().sql(), this.field.column(), "'" + this.getValue().toString() + "%'");
			this.allValue.add(this.getValue() + "%");
			break;
		// BETWEEN binds value and then value2, matching the order of the two ? in the template.
		case BETWEEN:
			this.allValue.add(this.getValue());
			this.allValue.add(this.getValue2());
			this.printSql = String.format(getConFlag().sql(), this.field.column(), this.getValue(), this.getValue2());
			break;
		// Other operators bind only value; value2 is passed to the format but shows only if the
		// template has a third %s.
		default:
			this.allValue.add(this.getValue());
			this.printSql = String.format(getConFlag().sql(), this.field.column(), this.getValue(), this.getValue2());
			break;
		}
		
		sqlCheck();
		
		// For a String value under an operator that is neither a LIKE nor a NULL check, printSql
		// is rebuilt with both values in single quotes, so EQ with x prints 'x'; value2 defaults
		// to the empty string, so its toString does not fail.
		if (this.getValue() instanceof String && getConFlag().toString().indexOf("LIKE") < 0 && getConFlag().toString().indexOf("NULL") < 0) {
			this.printSql = String.format(getConFlag().sql(), this.field.column(), "'" + this.getValue().toString() + "'", "'" + this.getValue2().toString() + "'");
		} else if (this.getValue() instanceof Timestamp) {
			this.printSql = String.format(
					getConFlag().sql(), this.field.column(),
					StrUtil.trimStr(DBFunction.getInstance().timestamp(this.getValue(), this.dbType)),
					DBFunction.getInstance().timestamp(this.getValue2(), this.dbType));
		} else if (this.getValue() instanceof Date) {
			this.printSql = String.format(
					getConFlag().sql(), this.field.column(), DBFunction.getInstance().date(this.getValue(), this.dbType),
					StrUtil.trimStr(DBFunction.getInstance().date(this.getValue2(), this.dbType)));
		}
	}
	
	private void sqlCheck() {
		
	}

	/* in/notin 具体操作 */
	private void sqlIn(List<?> inList) {
		// An empty list returns without touching sql, printSql or allValue, so sql stays empty and
		// getSqlMapper hands over that empty sql.
		if (inList.isEmpty()) {
			return;
		}

		// Every item is bound in list order, one for each ? written by the overload below.
		this.allValue.addAll(inList);

		Function<Object, String> itemFormatter = Object::toString;
		String prefix = "'";
		String suffix = "', '";

		// Only the first item decides the format for the whole list: strings and numbers are
		// printed in single quotes, while Dates and Timestamps go through DBFunction without
		// quotes.
		Object object = inList.get(0);
		if (object instanceof Timestamp) {
			itemFormatter = (obj) -> StrUtil.trimStr(DBFunction.getInstance().timestamp(obj, this.dbType));
			prefix = "";
			suffix = ", ";
		} else if (object instanceof Date) {// Timestamp也是Date，已按Timestamp处理
			itemFormatter = (obj) -> StrUtil.trimStr(DBFunction.getInstance().date(obj, this.dbType));
			prefix = "";
			suffix = ", ";
		}

		sqlIn(inList, itemFormatter, prefix, suffix);
	}

	private void sqlIn(List<?> inList, Function<Object, String> itemFormatter, String prefix, String suffix) {
		inList.get(0);
		StringBuilder printArgs = new StringBuilder(prefix);
		StringBuilder sqlArgs = new StringBuilder();
		for (Object item : inList) {
			printArgs.append(itemFormatter.apply(item) + suffix);
			sqlArgs.append("?, ");
		}

		String printArgsStr = printArgs.toString();
		// Each item ends with the suffix, so the last suffix is cut and the prefix length added
		// back to keep the closing quote: for a and b, 'a', 'b', ' (11 chars) loses 4 and regains
		// 1, giving 'a', 'b'; for dates only the trailing comma and space go.
		if (printArgsStr.length() > prefix.length()) {
			printArgsStr = printArgsStr.substring(0, printArgsStr.length() - suffix.length() + prefix.length());
		}
		String sqlArgsStr = sqlArgs.toString();
		// Drops the trailing comma and space, so two items give ?, ?.
		if (!StrUtil.isNull(sqlArgsStr)) {
			sqlArgsStr = sqlArgsStr.substring(0, sqlArgsStr.length() - 2);
		}

		//占位符为？
		this.printSql = String.format(getConFlag().sql(), this.field.column(), printArgsStr);
		// The whole list fills the template's second %s as one string, in sql as placeholders and
		// in printSql as literals.
		this.sql = String.format(getConFlag().sql(), this.field.column(), sqlArgsStr);
	}
}
