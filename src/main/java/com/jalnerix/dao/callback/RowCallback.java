package com.jalnerix.dao.callback;

import java.util.List;

/**
 * 行回调：查询每取得一行数据后调用，可修改该行
 *
 * @param <T> 行类型(Map或模型)
 */
public interface RowCallback<T> {

	/**
	 * 处理一行数据
	 * @param row 当前行
	 * @param data 已取得的全部行(含当前行)
	 * @param index 当前行的序号(JdbcTemplate查询从0开始，存储过程分页从1开始)
	 */
	public void callback(T row, List<? extends T> data, int index);
}
