/*
 * Abstract builder for a grouped query over model fields of type M. field() collects the grouping
 * columns that by() returns, and each aggregate method adds one entry to the list that group()
 * returns. The overloads that take a having operator and a value also record a HAVING condition
 * for that aggregate. getInstance hands out a GroupByImp.
 */
package com.jalnerix.repository.group;

import com.jalnerix.repository.ModelField;
import com.jalnerix.repository.ModelOperator;

import java.util.Date;
import java.util.List;
import java.util.Set;

public abstract class GroupBy<M extends ModelField> {
	public abstract Set<M> by();

	public abstract List<ModelGroupBy> group();

	public abstract void field(M... fields);

	public abstract void count(M field);

	/**
	 * count and countDistinct compare the having value as an int; min and max also accept String
	 * and Date values, while sum and avg accept only Number.
	 */
	public abstract void count(M field, ModelOperator having, int value);

	public abstract void countDistinct(M field);

	public abstract void countDistinct(M field, ModelOperator having, int value);

	public abstract void min(M field);

	public abstract void min(M field, ModelOperator having, String value);

	public abstract void min(M field, ModelOperator having, Date value);

	public abstract void min(M field, ModelOperator having, Number value);

	public abstract void max(M field);

	public abstract void max(M field, ModelOperator having, String value);

	public abstract void max(M field, ModelOperator having, Date value);

	public abstract void max(M field, ModelOperator having, Number value);

	public abstract void sum(M field);

	public abstract void sum(M field, ModelOperator having, Number value);

	public abstract void avg(M field);

	public abstract void avg(M field, ModelOperator having, Number value);

	/**
	 * Each call returns a new builder with empty collections, so entries never carry over between
	 * queries.
	 */
	public static <T extends ModelField> GroupBy<T> getInstance(Class<T> requiredType) {
		GroupBy<T> groupBy = new GroupByImp<>();
		return groupBy;
	}
}
