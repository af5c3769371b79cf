package com.jalnerix.dao;

import com.jalnerix.dao.callback.FieldCallback;
import com.jalnerix.dao.callback.RowCallback;

import java.util.List;
import java.util.Map;

/**
 * 
 * 步骤:<br>
 * 1、准备条件;
 * 2、插入、查询或修改
 * 
 */
public interface IDao {

	/**
	 * 
	 * 以键值对方式指定表数据 
	 * 
	 * 备注:插入一条数据前，请检查是否有插入的唯一约束，简单表可无视。
	 * 
	 * @param data
	 * @return 插入行的ID
	 */
	public String insert(Map<String, Object> data);
	public String insert(Map<String, Object> data, boolean autoQuery);

       /**
        * 将<code>list</code>中的数据写入表中
        * @param list 以键值对方式指定列数据
        */
	public void insert(List<Map<String, Object>> list);

	/**
	 * 
	 * 以键值对方式指定表数据
	 * 
	 * @return int 修改记录条数
	 */
	public int update(String id, Map<String, Object> data);

	/**
	 * 
	 * 以键值对方式指定表数据
	 * 
	 * @param data
	 * @return int 修改记录条数
	 */

	public int update(Map<String, Object> data);

        /**
         * 删除该表满足一定条件的记录
         *
         * @param id
         * @return int 修改记录条数
         */
	public int delete(String id);

	public int delete();

	public int deleteFlag(String id);

	/**
	 * 删除该表所有满足一定条件的记录
	 * 
	 * 必须指定有条件
	 * 
	 * @return int 修改记录条数
	 */
	public int deleteFlag();

        /**
         * 取一行数据 无记录返回空行
         *
         * @return 一行数据
         */
	public Map<String, Object> query();

	public List<Map<String, Object>> queryList();

	public List<Map<String, Object>> queryList(boolean isPaginate);

	public boolean equalsData(String field, Map<String, Object> data);

	public boolean equalsData(Map<String, Object> data);

	public Map<String, Object> getData();

	public void setOrder(String order);

	public String getOrder();

	/**
	 * 
	 * 设置等于参数
	 * 
	 * @param field
	 *            字段名
	 * @param value
	 *            参数
	 */
	public void addEq(String field, Object value);

	/**
	 * 
	 * 设置查询条件
	 * 
	 * @param data
	 *            字段名+参数 若有重复字段将替换
	 */
	public void addEq(Map<String, Object> data);

	/**
	 * 
	 * 设置不等于参数
	 * 
	 * @param field
	 *            字段名
	 * @param value
	 *            参数
	 */
	public void addNotEq(String field, Object value);

	/**
	 * 
	 * 设置in后面的参数
	 * 
	 * 
	 * @param field
	 *            字段名
	 * @param value
	 *            可数集(list,set...)
	 */
	public void addIn(String field, List<Object> value);

	public void addIn(String field, Object value);

	/**
	 * 
	 * 设置not in后的参数
	 * 
	 * @param field
	 *            字段名
	 * @param value
	 *            可数集(list,set...,...)
	 */
	public void addNotIn(String field, List<Object> value);

	/**
	 * 
	 * 设置not in后的参数
	 * 
	 * 
	 * @param field
	 *            字段名
	 * @param value
	 *            待查询子集：'1,4..'
	 */
	public void addNotIn(String field, Object value);

	/**
	 * 
	 * 设置like参数
	 * 
	 * 
	 * @param field
	 *            字段
	 * @param s
	 *            待参数
	 */
	public void addLike(String field, Object s);

	/**
	 * 
	 * 设置右模糊参数
	 * 
	 * 
	 * @param field
	 *            字段
	 * @param s
	 *            待参数
	 */
	public void addLikeR(String field, Object s);

	/**
	 * 
	 * 设置左模糊参数
	 * 
	 * 
	 * @param field
	 *            字段
	 * @param s
	 *            待参数
	 */
	public void addLikeL(String field, Object s);

	/**
	 * 
	 * 设置not like参数
	 * 
	 * 
	 * @param field
	 *            字段
	 * @param s
	 *            待参数
	 */
	public void addNotLike(String field, Object s);

	/**
	 * 
	 * 设置not like右模糊参数
	 * 
	 * 
	 * @param field
	 *            字段
	 * @param s
	 *            待参数
	 */
	public void addNotLikeR(String field, Object s);

	/**
	 * 
	 * 设置not like左模糊参数
	 * 
	 * 
	 * @param field
	 *            字段
	 * @param s
	 *            待参数
	 */
	public void addNotLikeL(String field, Object s);

	/**
	 * 
	 * 设置between...and...参数
	 * 
	 * 
	 * @param field
	 *            字段
	 * @param left
	 *            待参数
	 * @param right
	 *            待参数
	 */
	public void addBetween(Object left, String field, String right);

	/**
	 * 
	 * 设置between...and...参数
	 * 
	 * 
	 * @param field
	 *            字段
	 * @param left
	 *            待参数
	 * @param right
	 *            待参数
	 */
	public void addBetween(String field, Object left, Object right);

	/**
	 * 
	 * 小于参数
	 * 
	 * 
	 * @param field
	 *            字段
	 * @param right
	 *            待参数
	 */
	public void addLT(String field, Object right);

	/**
	 * 
	 * 大于参数
	 * 
	 * 
	 * @param field
	 *            字段
	 * @param left
	 *            待参数
	 */
	public void addGT(String field, Object left);

	/**
	 * 
	 * 小于等于参数
	 * 
	 * 
	 * @param field
	 *            字段
	 * @param right
	 *            待参数
	 */
	public void addLTEq(String field, Object right);

	/**
	 * 
	 * 大于等于参数
	 * 
	 * 
	 * @param field
	 *            字段
	 * @param left
	 *            待参数
	 */
	public void addGTEq(String field, Object left);

	public void addAs(String field, String as);

	/**
	 * 增加group by字段
	 * 
	 * @param fields
	 * 
	 */
	public void addGroupBy(String fields);

	/**
	 * 增加group by字段
	 * 
	 * @param field1
	 * 
	 * @param field2
	 * 
	 */
	public void addGroupBy(String field1, String field2);

	/**
	 * 增加group by字段
	 * 
	 * @param field1
	 * 
	 * @param field2
	 * 
	 * @param field3
	 * 
	 */
	public void addGroupBy(String field1, String field2, String field3);

	/**
	 * 
	 * 设置单行计算
	 * 
	 * @param rowCallback
	 *            单行计算方法
	 */
	public void addRowCallback(RowCallback<Map<String, Object>> rowCallback);

	/**
	 * 
	 * 设置单元格计算
	 * 
	 * @param field
	 *            字段
	 * @param callback
	 *            单元格计算方法
	 */
	public void addFieldCallback(String field,
	        FieldCallback<Map<String, Object>> callback);

	/**
	 * 
	 * 单个字段 distinct
	 * 
	 * @param field
	 *            字段
	 */
	public void addDistinct(String field);

	/**
	 * 清空参数列表
	 */
	public void clearParam();

	/**
	 * @return boolean 是否默认调用<code>clearParam</code>
	 */
	public boolean isClsParam();
	
	/**
     * 判断是否设置了一个条件
     *
     * @return boolean 是否设置了一个条件
     */
    boolean hasWhere();

    public void setClsParam(boolean clsParam);

	/**
	 * 是否执行基础字段检查,默认检查。关闭后无法保持数据一致性，数据和结构无法保持完全一致
	 * 
	 * @return boolean 是否执行基础字段检查
	 */
	public boolean isCheckBaseClm();

	/**
	 * 是否执行基础字段检查,默认检查。关闭后无法保持数据一致性，数据和结构无法保持完全一致
	 * 
	 * 
	 * @param checkBaseClm
	 *            检查标记 true为检查,false为不检查 默认true；
	 */
	public void setCheckBaseClm(boolean checkBaseClm);
	
	public String getDataSource();
	public void setDataSource(String dataSource);
	public boolean isSetPageCount();
	public void setIsPageCount(final boolean isPageCount);
}
