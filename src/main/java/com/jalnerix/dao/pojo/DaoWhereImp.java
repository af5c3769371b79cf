/*
 * Holds one condition (a field, a flag, and up to two values or fields) and renders it as a SQL
 * fragment with ? placeholders. Each bound value is added to the given Sqlable in the same order
 * as its placeholder. joinSql picks a branch from the trimmed, upper-cased flag and hands the
 * IN/NOT IN and LIKE variants to helper methods. An unknown flag throws.
 */
package com.jalnerix.dao.pojo;

import com.jalnerix.dao.Sqlable;
import com.jalnerix.util.string.StrUtil;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

/**
 * DaoWhere的实现：把一个条件拼成SQL(值以?占位并加入Sqlable)
 */
public class DaoWhereImp extends DaoWhere {

	/**
	 * 字段1
	 */
	private String field1 = "";

	/**
	 * 字段2(仅 值 BETWEEN 字段1 AND 字段2 时使用)
	 */
	private String field2 = "";

	/**
	 * 条件标志：=、!=、&lt;、&gt;、&lt;=、&gt;=、IN、NOTIN、%Like%、%Like、Like%、%NOTLIKE%、NOTLIKE%、%NOTLIKE、BETWEEN
	 */
	private String conFlag = "";

	/**
	 * 值
	 */
	private Object value = null;

	/**
	 * 值2(仅 字段1 BETWEEN 值 AND 值2 时使用)
	 */
	private Object value2 = null;

	@Override
	public String getField1() {
		return field1;
	}

	@Override
	public void setField1(String field1) {
		this.field1 = field1;
	}

	@Override
	public String getField2() {
		return field2;
	}

	@Override
	public void setField2(String field2) {
		this.field2 = field2;
	}

	@Override
	public String getConFlag() {
		return conFlag;
	}

	@Override
	public void setConFlag(String conFlag) {
		this.conFlag = conFlag;
	}

	@Override
	public Object getValue() {
		return value;
	}

	@Override
	public void setValue(Object value) {
		this.value = value;
	}

	@Override
	public Object getValue2() {
		return value2;
	}

	@Override
	public void setValue2(Object value2) {
		this.value2 = value2;
	}

	/**
	 * 拼接条件(不含前导的WHERE/AND)，并按?的顺序把值加入sqlable
	 * @return 条件语句，如 "name = ?"
	 */
	@Override
	public String joinSql(Sqlable sqlable) {
		// Upper-casing makes the flags case-insensitive, so 'like%' matches 'LIKE%'; the error
		// message still shows conFlag as given.
		String flag = StrUtil.trimStr(conFlag).toUpperCase();
		switch (flag) {
		case "=":
		case "!=":
		case "<":
		case ">":
		case "<=":
		case ">=":
			sqlable.add(value);
			return field1 + " " + flag + " ?";
		case "IN":
			return joinIn(sqlable, " IN (", "1 = 0");
		case "NOTIN":
			return joinIn(sqlable, " NOT IN (", "1 = 1");
		case "%LIKE%":
		case "%LIKE":
		case "LIKE%":
			return joinLike(sqlable, flag, " LIKE ?");
		case "%NOTLIKE%":
		case "%NOTLIKE":
		case "NOTLIKE%":
			return joinLike(sqlable, flag, " NOT LIKE ?");
		case "BETWEEN":
			sqlable.add(value);
			// With no field2 this renders field1 BETWEEN ? AND ? and binds value then value2.
			// Otherwise it renders ? BETWEEN field1 AND field2 and binds only value.
			if (StrUtil.isNull(field2)) {
				sqlable.add(value2);
				return field1 + " BETWEEN ? AND ?";
			}
			return "? BETWEEN " + field1 + " AND " + field2;
		default:
			throw new RuntimeException("不支持的查询条件[" + conFlag + "]，字段[" + field1 + "]");
		}
	}

	/**
	 * 拼接IN/NOT IN
	 * @param sqlable 加入值的对象
	 * @param operator 运算符
	 * @param emptySql 值列表为空时的条件
	 * @return 条件语句
	 */
	private String joinIn(Sqlable sqlable, String operator, String emptySql) {
		Collection<?> list;
		// A Collection or Object[] is expanded element by element. Any other value, including null
		// or an int[], becomes a one-element list, so a single value yields 'f IN (?)'.
		if (value instanceof Collection) {
			list = (Collection<?>) value;
		} else if (value instanceof Object[]) {
			list = Arrays.asList((Object[]) value);
		} else {
			list = Collections.singletonList(value);
		}
		// An empty list returns a constant condition instead of 'IN ()'. For IN, 1 = 0 matches no
		// row; for NOT IN, 1 = 1 matches every row.
		if (list.isEmpty()) {
			return emptySql;
		}
		StringBuilder sql = new StringBuilder(field1).append(operator);
		for (Object aValue : list) {
			sql.append("?, ");
			sqlable.add(aValue);
		}
		// This drops the trailing ', '. For values a and b the builder holds 'f IN (?, ?, ' and
		// the result is 'f IN (?, ?)'.
		return sql.substring(0, sql.length() - 2) + ")";
	}

	/**
	 * 拼接LIKE/NOT LIKE，通配符%加在标志中%所在的一侧
	 * @param sqlable 加入值的对象
	 * @param flag 大写的条件标志
	 * @param operator 运算符
	 * @return 条件语句
	 */
	private String joinLike(Sqlable sqlable, String flag, String operator) {
		// The % goes into the bound value, not the SQL. Flag '%LIKE' with value abc binds '%abc';
		// a null value is concatenated as the text null.
		String left = flag.startsWith("%") ? "%" : "";
		String right = flag.endsWith("%") ? "%" : "";
		sqlable.add(left + value + right);
		return field1 + operator;
	}
}
