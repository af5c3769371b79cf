package com.jalnerix.dao;

import com.jalnerix.dao.pojo.DBTypes;

public interface Sqlable {

	/**
	 * @return 获得打印出来的Sql语句
	 */
	public String getPrintSql();

	/**
	 * 返回正在执行的sql
	 * 
	 * @return String
	 */
	public String getSql();

	/**
	 * 设置该次执行sql
	 * 
	 * @param sql
	 */
	public void setSql(String sql);

	public void add(Object obj);

	public void clearParam();

	/**
	 * 设置sql适应 指定数据库
	 * 
	 * @param dbType
	 *            设置sql适应 指定数据库
	 */

	public void setDBType(DBTypes dbType);

	/**
	 * 是否打印该信息
	 * 
	 * @return boolean 是否打印该信息
	 */
	public boolean isLog();

	/**
	 * 是否打印日志 
	 * 
	 * @param log
	 */
	public void setLog(boolean log);
}
