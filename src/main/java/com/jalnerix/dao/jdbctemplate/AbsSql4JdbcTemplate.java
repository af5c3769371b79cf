/*
 * Base holder for a JDBC statement: SQL text with ? placeholders, values bound in the order added,
 * the database type and a logging flag. getPrintSql renders the statement with values filled in
 * for logs, while execution uses getSql and the parameter list.
 */
package com.jalnerix.dao.jdbctemplate;

import com.jalnerix.dao.Sqlable;
import com.jalnerix.dao.pojo.DBTypes;
import com.jalnerix.dao.util.ReplaceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * JdbcTemplate执行的SQL：SQL、绑定值、数据库类型、日志标志
 */
public abstract class AbsSql4JdbcTemplate implements Sqlable {

	/**
	 * SQL(值以?占位)
	 */
	private String sql = "";

	/**
	 * 按?顺序绑定的值
	 */
	private List<Object> param = new ArrayList<Object>();

	/**
	 * 数据库类型
	 */
	private DBTypes dbType = null;

	/**
	 * 是否打印SQL日志
	 */
	private boolean log = true;

	/**
	 * @return 值已代入、空白已合并的SQL，只用于日志
	 */
	@Override
	public String getPrintSql() {
		ReplaceUtil replace = ReplaceUtil.getInstance();
		// Uses getSql(), so a subclass that extends the SQL, for example with ORDER BY, is
		// reflected in the printed text.
		return replace.replaceSql(param, replace.replaceSpace(getSql()), dbType);
	}

	@Override
	public String getSql() {
		return sql;
	}

	@Override
	public void setSql(String sql) {
		// Null becomes an empty string, so getSql never starts from null.
		this.sql = sql == null ? "" : sql;
	}

	@Override
	public void add(Object obj) {
		param.add(obj);
	}

	@Override
	public void clearParam() {
		param.clear();
	}

	@Override
	public void setDBType(DBTypes dbType) {
		this.dbType = dbType;
	}

	@Override
	public boolean isLog() {
		return log;
	}

	@Override
	public void setLog(boolean log) {
		this.log = log;
	}

	/**
	 * @return 绑定值列表(本对象持有的列表)
	 */
	protected List<Object> param() {
		return param;
	}
}
