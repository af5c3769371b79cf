/*
 * Collects query conditions for a model and exposes them through getters. The typed add methods
 * funnel into addDaoWhere, nullUtil, addInUtil and addObjectBetween. Each of these stores a
 * ModelWhere in andCriteria under the key field + "_" + operator, so a repeat call for the same
 * field and operator replaces the earlier condition. IN and NOT IN are the exception: they
 * accumulate into one shared list. Raw SQL fragments go into andList and orList, keyed by their
 * text. getAndCriteria turns changed columns into equality conditions once, and clear resets that.
 */
package com.jalnerix.repository.where;

import com.jalnerix.dao.callback.RowCallback;
import com.jalnerix.dao.pojo.DBTypes;
import com.jalnerix.log.Ulog;
import com.jalnerix.repository.AbsModel;
import com.jalnerix.repository.ModelField;
import com.jalnerix.repository.ModelOperator;
import com.jalnerix.util.string.StrUtil;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.beanutils.PropertyUtils;
import org.springframework.data.domain.Sort;

public class WhereImp<M extends ModelField> extends Where<M> {

	/**
	 * Holds one condition per field-and-operator key. Different operators on the same field
	 * coexist, while the same operator on the same field overwrites.
	 */
	private Map<String, ModelWhere> andCriteria = new HashMap<>();
	/**
	 * Keyed by the SQL text itself, so adding the same fragment twice keeps only the last bound
	 * values.
	 */
	private Map<String, Object[]> orList = new HashMap<>();
	private Map<String, Object[]> andList = new HashMap<>();
	private List<Sort.Order> orderList = new ArrayList<>();
	/**
	 * Guards the one-time expansion of changeColumn in getAndCriteria. Only clear sets it back to
	 * false.
	 */
	private boolean isInitAndCriteria = false;
	private Set<M> changeColumn = new HashSet<>();// 获取修改的字段
	private List<RowCallback<? extends AbsModel>> rowCallback = new ArrayList<>();
	/**
	 * getAndCriteria dereferences this, so with the no-arg constructor setAbsModel must run before
	 * getAndCriteria or a NullPointerException follows.
	 */
	private AbsModel absModel;
	private DBTypes dbType = null;
	/**
	 * Defaults to true and is only stored and returned here.
	 */
	private boolean checkWhere = true;

	public WhereImp() {
	}

	public WhereImp(AbsModel absModel) {
		this.absModel = absModel;
	}

	@Override
	public final Collection<ModelWhere> getAndCriteria() {
		if (absModel.isAppenWhere()) {
			// 只初始化一次：把修改过的字段作为where条件加入
			if (getChangeColumn().isEmpty() == false && isInitAndCriteria == false) {
				// Each changed column's current value is read from the model by using the column's
				// toString as the bean property name. A null value becomes an IS NULL condition
				// through addEq.
				getChangeColumn().forEach(key -> {
					try {
						// 给模型指定字段添加where条件
						addEq(key, PropertyUtils.getProperty(absModel, key.toString()));
					} catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
						// A failing property is logged and skipped while the remaining columns are
						// still added.
						Ulog.error(e);
					}
				});
				// Set even when some properties failed, so later calls never retry. The values
				// read on this first call are the ones that stay.
				isInitAndCriteria = true;
			}
		}
		// Returns a live view of the map's values, so conditions added afterwards show up in it.
		return andCriteria.values();
	}

	@Override
	public final <S extends AbsModel> void addCallback(RowCallback<S> callback) {
		// Callbacks are kept in insertion order and duplicates are allowed. clear does not remove
		// them.
		this.rowCallback.add(callback);
	}

	@Override
	public final List<RowCallback<? extends AbsModel>> getCallback() {
		return this.rowCallback;
	}

	@Override
	public void setChangeColumn(M column) {
		// Being a set, marking the same column twice records it once.
		this.changeColumn.add(column);
	}

	@Override
	public Set<M> getChangeColumn() {
		return changeColumn;
	}

	@Override
	public List<Sort.Order> getOrderList() {
		// The live list is returned, so callers add sort orders to it directly.
		return orderList;
	}

	@Override
	public final Where<M> or(String sql, Object... vars) {
		// Adding the same SQL text again replaces the earlier vars.
		orList.put(sql, vars);
		return this;
	}

	@Override
	public final Where<M> and(String sql, Object... vars) {
		andList.put(sql, vars);
		return this;
	}

	@Override
	public Where addIsNull(M field) {
		nullUtil(field, ModelOperator.ISNULL);
		return this;
	}

	@Override
	public Where addIsNotNull(M field) {
		nullUtil(field, ModelOperator.ISNOTNULL);
		return this;
	}

	private void nullUtil(M field, ModelOperator operator) {
		ModelWhere where = ModelWhere.getInstance();
		where.setConFlag(operator);
		where.setField(field);
		// ISNULL and ISNOTNULL produce different keys, so both can be stored for one field.
		andCriteria.put(field + "_" + operator, where);
	}

	@Override
	public Where addEq(M field, Object value) {
		// A null value is stored under the ISNULL key rather than the EQ key, so an earlier EQ
		// condition on the field remains alongside it.
		if (value == null) {
			this.addIsNull(field);
			return this;
		}
		addDaoWhere(field, value, ModelOperator.EQ);
		return this;
	}

	@Override
	public Where addNotEq(M field, Object value) {
		// A null value becomes IS NOT NULL under its own key, leaving any earlier NOTEQ condition
		// in place.
		if (value == null) {
			this.addIsNotNull(field);
			return this;
		}
		addDaoWhere(field, value, ModelOperator.NOTEQ);
		return this;
	}

	@Override
	public Where addIn(M field, String... values) {
		addInUtil(field, Arrays.asList(values), ModelOperator.IN, List.class);
		return this;
	}

	@Override
	public Where addIn(M field, Date... values) {
		addInUtil(field, Arrays.asList(values), ModelOperator.IN, List.class);
		return this;
	}

	@Override
	public Where addIn(M field, double... values) {
		// Primitive arrays are boxed element by element, because Arrays.asList on an int[] or
		// double[] would give a one-element list holding the array.
		addInUtil(field, Arrays.stream(values).boxed().collect(Collectors.toList()), ModelOperator.IN, List.class);
		return this;
	}

	@Override
	public Where addIn(M field, int... values) {
		addInUtil(field, Arrays.stream(values).boxed().collect(Collectors.toList()), ModelOperator.IN, List.class);
		return this;
	}

	@Override
	public Where addIn(M field, String value) {
		// A single value is added as one element. The requiredType is compared only against
		// List.class to choose between add and addAll.
		addInUtil(field, value, ModelOperator.IN, String.class);
		return this;
	}

	@Override
	public Where addIn(M field, Date value) {
		addInUtil(field, value, ModelOperator.IN, Date.class);
		return this;
	}

	@Override
	public Where addIn(M field, double value) {
		addInUtil(field, value, ModelOperator.IN, double.class);
		return this;
	}

	@Override
	public Where addIn(M field, int value) {
		addInUtil(field, value, ModelOperator.IN, int.class);
		return this;
	}

	private <V> void addInUtil(M field, V value, ModelOperator operator, Class<V> requiredType) {
		// The existing list is reused, so calls accumulate. For example, addIn(id, 1, 2) followed
		// by addIn(id, 3) leaves [1, 2, 3].
		ModelWhere where = andCriteria.get(field + "_" + operator);
		if (where == null) {
			where = ModelWhere.getInstance();
			where.setConFlag(operator);
			where.setField(field);
			where.setValue(new ArrayList());
			andCriteria.put(field + "_" + operator, where);
		}
		List list = (List) where.getValue();
		Object element = requiredType.equals(List.class) && !((List) value).isEmpty() ? ((List) value).get(0) : value;// 多个值时按其元素比较类型
		// If the element's class differs from what the list already holds, the whole call is
		// silently ignored. For example, a list of Integer drops addIn(field, "a"). An empty list
		// passed here is itself the element, so it is dropped when the stored list is non-empty
		// and adds nothing otherwise.
		if (list.isEmpty() == false && list.get(0).getClass().equals(element.getClass()) == false) {
			return;
		}
		if (requiredType.equals(List.class)) {
			list.addAll((List) value);
		} else {
			list.add(value);
		}
	}

	@Override
	public Where addNotIn(M field, String... values) {
		addInUtil(field, Arrays.asList(values), ModelOperator.NOTIN, List.class);
		return this;
	}

	@Override
	public Where addNotIn(M field, Date... values) {
		addInUtil(field, Arrays.asList(values), ModelOperator.NOTIN, List.class);
		return this;
	}

	@Override
	public Where addNotIn(M field, double... values) {
		addInUtil(field, Arrays.stream(values).boxed().collect(Collectors.toList()), ModelOperator.NOTIN, List.class);
		return this;
	}

	@Override
	public Where addNotIn(M field, int... values) {
		addInUtil(field, Arrays.stream(values).boxed().collect(Collectors.toList()), ModelOperator.NOTIN, List.class);
		return this;
	}

	@Override
	public Where addNotIn(M field, String value) {
		addInUtil(field, value, ModelOperator.NOTIN, String.class);
		return this;
	}

	@Override
	public Where addNotIn(M field, Date value) {
		addInUtil(field, value, ModelOperator.NOTIN, Date.class);
		return this;
	}

	@Override
	public Where addNotIn(M field, double value) {
		addInUtil(field, value, ModelOperator.NOTIN, double.class);
		return this;
	}

	@Override
	public Where addNotIn(M field, int value) {
		addInUtil(field, value, ModelOperator.NOTIN, int.class);
		return this;
	}

	@Override
	public Where addLike(M field, Object value) {
		addDaoWhere(field, value, ModelOperator.LIKE);
		return this;
	}

	@Override
	public Where addLikeR(M field, Object value) {
		addDaoWhere(field, value, ModelOperator.LIKER);
		return this;
	}

	@Override
	public Where addLikeL(M field, Object value) {
		addDaoWhere(field, value, ModelOperator.LIKEL);
		return this;
	}

	@Override
	public Where addNotLike(M field, Object value) {
		addDaoWhere(field, value, ModelOperator.NOTLIKE);
		return this;
	}

	@Override
	public Where addNotLikeR(M field, Object value) {
		addDaoWhere(field, value, ModelOperator.NOTLIKER);
		return this;
	}

	@Override
	public Where addNotLikeL(M field, Object value) {
		addDaoWhere(field, value, ModelOperator.NOTLIKEL);
		return this;
	}

	@Override
	public Where addBetween(M field, Date value1, Date value2) {
		addObjectBetween(field, value1, value2);
		return this;
	}

	@Override
	public Where addBetween(M field, String value1, String value2) {
		addObjectBetween(field, value1, value2);
		return this;
	}

	@Override
	public Where addBetween(M field, int value1, int value2) {
		addObjectBetween(field, value1, value2);
		return this;
	}

	@Override
	public Where addBetween(M field, double value1, double value2) {
		addObjectBetween(field, value1, value2);
		return this;
	}

	@Override
	public Where addBetween(Date value, M field1, M field2) {
		// Stores field1 <= value and field2 >= value, which matches rows whose two columns span
		// the value.
		addLTEq(field1, value);
		addGTEq(field2, value);
		return this;
	}

	@Override
	public Where addBetween(String value, M field1, M field2) {
		addLTEq(field1, value);
		addGTEq(field2, value);
		return this;
	}

	@Override
	public Where addBetween(Double value, M field1, M field2) {
		// The Double is unboxed, so a null value throws a NullPointerException here.
		addLTEq(field1, value.doubleValue());
		addGTEq(field2, value.doubleValue());
		return this;
	}

	@Override
	public Where addBetween(int value, M field1, M field2) {
		addLTEq(field1, value);
		addGTEq(field2, value);
		return this;
	}

	@Override
	public Where addLT(M field, Date value) {
		addDaoWhere(field, value, ModelOperator.LT);
		return this;
	}

	@Override
	public Where addLT(M field, String value) {
		addDaoWhere(field, value, ModelOperator.LT);
		return this;
	}

	@Override
	public Where addLT(M field, int value) {
		addDaoWhere(field, value, ModelOperator.LT);
		return this;
	}

	@Override
	public Where addLT(M field, double value) {
		addDaoWhere(field, value, ModelOperator.LT);
		return this;
	}

	@Override
	public Where addGT(M field, Date value) {
		addDaoWhere(field, value, ModelOperator.GT);
		return this;
	}

	@Override
	public Where addGT(M field, String value) {
		addDaoWhere(field, value, ModelOperator.GT);
		return this;
	}

	@Override
	public Where addGT(M field, int value) {
		addDaoWhere(field, value, ModelOperator.GT);
		return this;
	}

	@Override
	public Where addGT(M field, double value) {
		addDaoWhere(field, value, ModelOperator.GT);
		return this;
	}

	@Override
	public Where addLTEq(M field, Date value) {
		addDaoWhere(field, value, ModelOperator.LTEQ);
		return this;
	}

	@Override
	public Where addLTEq(M field, String value) {
		addDaoWhere(field, value, ModelOperator.LTEQ);
		return this;
	}

	@Override
	public Where addLTEq(M field, double value) {
		addDaoWhere(field, value, ModelOperator.LTEQ);
		return this;
	}

	@Override
	public Where addLTEq(M field, int value) {
		addDaoWhere(field, value, ModelOperator.LTEQ);
		return this;
	}

	@Override
	public Where addGTEq(M field, Date value) {
		addDaoWhere(field, value, ModelOperator.GTEQ);
		return this;
	}

	@Override
	public Where addGTEq(M field, String value) {
		addDaoWhere(field, value, ModelOperator.GTEQ);
		return this;
	}

	@Override
	public Where addGTEq(M field, double value) {
		addDaoWhere(field, value, ModelOperator.GTEQ);
		return this;
	}

	@Override
	public Where addGTEq(M field, int value) {
		addDaoWhere(field, value, ModelOperator.GTEQ);
		return this;
	}

	@Override
	public void clear() {
		andCriteria.clear();
		orderList.clear();
		// Resetting the flag lets the next getAndCriteria call expand newly changed columns.
		// Callbacks, dbType, absModel and checkWhere survive clear.
		isInitAndCriteria = false;
		changeColumn.clear();
		orList.clear();
		andList.clear();
	}

	private void addDaoWhere(M field, Object value, ModelOperator operator) {
		// Drops the condition whenever StrUtil.isNull reports the value as null, except for EQ and
		// NOTEQ. For example, addLike(name, null) adds nothing, while EQ keeps the value whatever
		// isNull says.
		if ((StrUtil.isNull(value) && ModelOperator.EQ != operator && ModelOperator.NOTEQ != operator)) {
			return;
		}
		ModelWhere where = ModelWhere.getInstance();
		where.setConFlag(operator);
		where.setField(field);
		where.setValue(value);
		// A second call with the same field and operator replaces the first value. For example,
		// addGT(age, 5) then addGT(age, 9) keeps only 9.
		andCriteria.put(field + "_" + operator, where);
	}

	private void addObjectBetween(M field, Object value1, Object value2) { // between
		// 值为空直接返回
		if (StrUtil.isNull(value1) || StrUtil.isNull(value2)) {
			return;
		}
		ModelWhere where = ModelWhere.getInstance();
		where.setConFlag(ModelOperator.BETWEEN);
		where.setField(field);
		where.setValue(value1);
		where.setValue2(value2);
		// Only one BETWEEN is kept per field, and a later range replaces the earlier one.
		andCriteria.put(field + "_" + ModelOperator.BETWEEN, where);

	}

	@Override
	public DBTypes getDbType() {
		return dbType;
	}

	@Override
	public void setDbType(DBTypes dbType) {
		this.dbType = dbType;
	}

	@Override
	public void setAbsModel(AbsModel absModel) {
		this.absModel = absModel;
	}

	@Override
	public boolean isCheckWhere() {
		return checkWhere;
	}

	@Override
	public void setCheckWhere(boolean checkWhere) {
		this.checkWhere = checkWhere;
	}

	@Override
	public final Map<String, Object[]> getAnd() {
		return andList;
	}

	@Override
	public final Map<String, Object[]> getOr() {
		return orList;
	}

	@Override
	public Where<M> or(AbsModel model) {
		// Reading the other model's criteria may itself trigger that model's one-time expansion of
		// its changed columns.
		Collection<ModelWhere> and = model.where().getAndCriteria();
		StringBuilder sb = new StringBuilder();
		List<Object> list = new ArrayList<Object>();
		// Conditions are joined with " and ", and their values are collected in the same pass and
		// order, so the placeholders line up. For example, conditions a then b give "a and b" with
		// a's values followed by b's.
		StrUtil.append(sb, and.stream().map(c -> {
			list.addAll(c.getSqlMapper().getValue());
			return c.getSqlMapper().getSql();
		}).collect(Collectors.joining(" and ")));
		// The other model's conditions become one OR fragment keyed by the joined text. A repeat
		// with identical text replaces the bound values.
		orList.put(sb.toString(), list.toArray());
		return this;
	}
}
