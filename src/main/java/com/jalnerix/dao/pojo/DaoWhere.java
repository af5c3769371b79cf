package com.jalnerix.dao.pojo;

import com.jalnerix.dao.Sqlable;

/**
 * DaoWhere是查询条件封装成的对象
 * 此操作可以定制SQL条件语句
 */
public abstract class DaoWhere{
	/**
	 * 获得DaoWhere的实例化对象
	 * 避免外部 使用Impl直接操作
	 * @return DaoWhere实例
	 */
    public static DaoWhere getInstance(){
        return new DaoWhereImp();
    }
	/**
	 * 取得选择字段。
	 * @return 选择字段
	 */
	public abstract String getField1();

	/**
	 * 设置选择字段。
	 * @param field1 选择字段
	 */
	public abstract void setField1(String field1);
	/**
	 * 取得选择字段。
	 * @return 选择字段
	 */
	public abstract String getField2();

	/**
	 * 设置选择字段。
	 * @param field2 选择字段
	 */
	public abstract void setField2(String field2);

	/**
	 * 取得AND/OR字段。
	 * @return AND/OR字段
	 */
	public abstract String getConFlag();

	/**
	 * 设置AND/OR字段。
	 * @param conFlag AND/OR字段
	 */
	public abstract void setConFlag(String conFlag);

	/**
	 * 取得值。
	 * @return 值
	 */
	public abstract Object getValue();

	/**
	 * 设置值。
	 * @param value 值
	 */
	public abstract void setValue(Object value);

	/**
	 * 取得值2。
	 * @return 值2
	 */
	public abstract Object getValue2();

	/**
	 * 设置值2。
	 * @param value2 值2
	 */
	public abstract void setValue2(Object value2);
	
	/**
	 * 根据当前的条件构建SQL的条件语句
	 * @return 条件语句
	 */
	public abstract String joinSql(Sqlable sqlable);
}
