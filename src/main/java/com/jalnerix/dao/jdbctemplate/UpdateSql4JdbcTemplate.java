/*
 * Returns the values bound to an insert, update or delete statement as an array, in the order of
 * the inherited param() list.
 */
package com.jalnerix.dao.jdbctemplate;

import com.jalnerix.dao.UpdateSqlable;

/**
 * JdbcTemplate执行的增删改SQL
 */
public class UpdateSql4JdbcTemplate extends AbsSql4JdbcTemplate implements UpdateSqlable {

	/**
	 * @return 按?顺序绑定的值
	 */
	@Override
	public Object[] getParamList() {
		return param().toArray();
	}
}
