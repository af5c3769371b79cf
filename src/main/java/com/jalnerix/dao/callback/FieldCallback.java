package com.jalnerix.dao.callback;

import java.util.List;

/**
 * 字段回调：计算一行中某个字段的新值
 *
 * @param <T> 行类型(Map或模型)
 */
public interface FieldCallback<T> {

	/**
	 * 计算字段新值
	 * @param value 字段当前值
	 * @param row 当前行
	 * @param data 已取得的全部行(含当前行)
	 * @param index 当前行的序号(JdbcTemplate查询从0开始，存储过程分页从1开始)
	 * @return 字段新值
	 */
	public Object callback(Object value, T row, List<? extends T> data, int index);
}
