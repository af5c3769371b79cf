package com.jalnerix.dao;

import com.jalnerix.dao.callback.FieldCallback;
import com.jalnerix.dao.callback.RowCallback;

import java.util.List;
import java.util.Map;

public interface QuerySqlable extends Sqlable {

	/**
	 * 设置全字段
	 * 
	 * @param field
	 */
	public void setField(String field);

	/**
	 * 返回查询字段。
	 * 
	 * @return String 为SQL 字段如 "sel_a,sel_b" 或"sel_a as sel_a, sel_b"...
	 */
	public String getField();

	/**
	 * 更改排序
	 * 
	 * @param order
	 */
	public void setOrderBy(String order);

	/**
	 * 是否启用分页。
	 * 
	 * @return boolean 是否分页
	 */
	public boolean isPaginate();

	public void setPaginate(boolean isPaginate);

	/**
	 * 是否本地排序
	 * 
	 * @return 是否本地排序
	 */
	public boolean isLocalOrder();

	public void setLocalOrder(boolean localOrder);

	/**
	 * 增加单行计算方法
	 * 
	 * @param rowCallback
	 *            增加单行计算方法
	 */
	public void addRowCallback(RowCallback<Map<String, Object>> rowCallback);

	public <T> void addRowCallback(RowCallback<T> rowCallback, Class<T> clazz);

	/**
	 * 增加单列计算方法
	 * 
	 * @param field
	 *            字段名
	 * @param callback
	 *            单列计算方法
	 */
	public void addFieldCallback(String field,
	        FieldCallback<Map<String, Object>> callback);

	public <T> void addFieldCallback(String field, FieldCallback<T> callback,
	        Class<T> clazz);

	/**
	 * 获取某单列的计算方法
	 * 
	 * @param field
	 *            字段名
	 * @return 某单列的计算方法
	 */
	public List<FieldCallback> getFieldCallback(String field);

	public Map<String, List<FieldCallback>> getFieldCallback();

	/**
	 * 获取单行计算方法
	 * 
	 * @return 单行计算方法
	 */
	public List<RowCallback> getRowCallback();

	/**
	 * 查询最后是否需要查询结果数量
	 * 
	 * @return boolean 查询最后是否需要查询结果数量
	 */
	public boolean isSetPageCount();

	/**
	 * 查询最后是否需要查询结果数量。
	 * 
	 * @param isPageCount
	 *            查询最后是否需要查询结果数量
	 */
	public void setIsPageCount(boolean isPageCount);

	/**
	 * 获取参数列表
	 * 
	 * @return 参数列表
	 */
	public List<Object> getParam();
}
