/*
 * Declares a fluent builder for the WHERE part of a query over one AbsModel. Its typed add methods
 * for null checks, equality, IN and NOT IN, the LIKE variants, BETWEEN and the four comparisons
 * all return Where<M>, so calls can be chained. Alongside them sit raw SQL and/or fragments, row
 * callbacks, changed columns and sort orders. getInstance supplies the WhereImp implementation
 * bound to the given model, and the type parameter M ties every field argument to one ModelField
 * type.
 */
package com.jalnerix.repository.where;

import com.jalnerix.dao.callback.RowCallback;
import com.jalnerix.dao.pojo.DBTypes;
import com.jalnerix.repository.AbsModel;
import com.jalnerix.repository.ModelField;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.data.domain.Sort;

public abstract class Where<M extends ModelField> {

	/**
	 * Returns a new WhereImp over absModel on every call; passing the Class object lets Java infer
	 * T at the call site.
	 */
	public static <T extends ModelField> Where<T> getInstance(Class<T> requiredType, AbsModel absModel) {
		Where<T> where = new WhereImp<>(absModel);

		return where;
	}
	
	/* 获取默认and条件 */
	public abstract Collection<ModelWhere> getAndCriteria();

	/* 添加回调函数 */
	public abstract <S extends AbsModel> void addCallback(RowCallback<S> rowCallback);
	
	
	/* 获取回调函数 */
	public abstract <S extends AbsModel> List<RowCallback<S>> getCallback();
	
	/* 设置修改字段 */
	public abstract void setChangeColumn(M column);
	
	/* 获取修改字段 */
	public abstract Set<M> getChangeColumn();

	/* 获取排序条件 */
	public abstract List<Sort.Order> getOrderList();
	

	public abstract Map<String, Object[]> getAnd();
	
	public abstract Map<String, Object[]> getOr();
	
	/* or条件 */
	public abstract Where<M> or(AbsModel absModel);
	
	/**
	 * The raw SQL forms take the fragment plus varargs params; with no params Java passes an empty
	 * array, not null.
	 */
	public abstract Where<M> or(String sql, Object... params);
	
	/* and原生条件 */
	public abstract Where<M> and(String sql, Object... params);


	/* 判断是否为空 */
	public abstract Where<M> addIsNull(M field);

	/* 判断是否为非空 */
	public abstract Where<M> addIsNotNull(M field);

	/* 取相等 */
	public abstract Where<M> addEq(M field, Object value);

	/* 取不相等 */
	public abstract Where<M> addNotEq(M field, Object value);

	/* 多条件单属性查询 */
	public abstract Where<M> addIn(M field, String... value);

	/**
	 * Each overload fixes the element type, so one IN list cannot mix strings and dates; the int
	 * and double forms take primitive arrays.
	 */
	public abstract Where<M> addIn(M field, Date... value);

	public abstract Where<M> addIn(M field, double... value);

	public abstract Where<M> addIn(M field, int... value);

	/* 单条件单属性查询 */
	public abstract Where<M> addIn(M field, String value);

	/**
	 * The single-value forms take one item of the same four types as the array forms.
	 */
	public abstract Where<M> addIn(M field, Date value);

	public abstract Where<M> addIn(M field, double value);

	public abstract Where<M> addIn(M field, int value);
	
	/* 多条件单属性查询 */
	public abstract Where<M> addNotIn(M field, String... value);

	/**
	 * NOT IN mirrors IN with the same element types, in both array and single-value forms.
	 */
	public abstract Where<M> addNotIn(M field, Date... value);

	public abstract Where<M> addNotIn(M field, double... value);

	public abstract Where<M> addNotIn(M field, int... value);

	/* 单条件单属性查询 */
	public abstract Where<M> addNotIn(M field, String value);

	public abstract Where<M> addNotIn(M field, Date value);

	public abstract Where<M> addNotIn(M field, double value);

	public abstract Where<M> addNotIn(M field, int value);

	/* 模糊查询 */
	public abstract Where<M> addLike(M field, Object value);
	
	/**
	 * All LIKE variants take an Object value, unlike the comparison methods, which are typed.
	 */
	public abstract Where<M> addLikeR(M field, Object value);
	
	public abstract Where<M> addLikeL(M field, Object value);
	
	/* 反向模糊查询 */
	public abstract Where<M> addNotLike(M field, Object value);
	
	public abstract Where<M> addNotLikeR(M field, Object value);
	
	public abstract Where<M> addNotLikeL(M field, Object value);
	

	/* 之间 */
	public abstract Where<M> addBetween(M field, Date begin, Date end);

	/**
	 * Each BETWEEN form takes both bounds of one type, begin before end.
	 */
	public abstract Where<M> addBetween(M field, String begin, String end);

	public abstract Where<M> addBetween(M field, int begin, int end);

	public abstract Where<M> addBetween(M field, double begin, double end);

	/* 之间(扩展) */
	public abstract Where<M> addBetween(Date value, M begin, M end);

	/**
	 * The extended forms swap roles: one value, with two fields of type M as its bounds.
	 */
	public abstract Where<M> addBetween(String value, M begin, M end);

	/**
	 * This form takes a boxed Double, which may be null, unlike the primitive double forms.
	 */
	public abstract Where<M> addBetween(Double value, M begin, M end);

	public abstract Where<M> addBetween(int value, M begin, M end);
	
	/* 小于 */
	public abstract Where<M> addLT(M field, Date value);

	/**
	 * Each comparison has Date, String, int and double forms; the int and double arguments are
	 * primitives and cannot be null.
	 */
	public abstract Where<M> addLT(M field, String value);

	public abstract Where<M> addLT(M field, int value);

	public abstract Where<M> addLT(M field, double value);

	/* 大于 */
	public abstract Where<M> addGT(M field, Date value);

	public abstract Where<M> addGT(M field, String value);

	public abstract Where<M> addGT(M field, int value);

	public abstract Where<M> addGT(M field, double value);

	/* 小于等于 */
	public abstract Where<M> addLTEq(M field, Date value);

	public abstract Where<M> addLTEq(M field, String value);

	public abstract Where<M> addLTEq(M field, double value);

	public abstract Where<M> addLTEq(M field, int value);

	/* 大于等于 */
	public abstract Where<M> addGTEq(M field, Date value);

	public abstract Where<M> addGTEq(M field, String value);

	public abstract Where<M> addGTEq(M field, double value);

	public abstract Where<M> addGTEq(M field, int value);


	
	/* 设置where待操作对象 */
	public abstract void setAbsModel(AbsModel absModel);


	public abstract DBTypes getDbType();

	public abstract void setDbType(DBTypes dbType);

	/* 清除所有的 查询条件 */
	public abstract void clear();
	
	//是否进行strict验证
	public abstract boolean isCheckWhere();
	
	public abstract void setCheckWhere(boolean checkWhere);

}
