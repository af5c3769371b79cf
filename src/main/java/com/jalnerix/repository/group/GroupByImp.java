/*
 * Holds the state of one group-by specification: a set of grouping fields and an ordered list of
 * aggregate entries. Every aggregate overload goes through addGroupBy. addGroupBy checks that the
 * having operator and value come as a pair, builds a ModelGroupBy and appends it. by() and group()
 * return the collections themselves, so callers read the live state that later calls keep
 * changing.
 */
package com.jalnerix.repository.group;

import com.jalnerix.repository.ModelField;
import com.jalnerix.repository.ModelOperator;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class GroupByImp<M extends ModelField> extends GroupBy<M> {
    /**
     * A HashSet, so a field passed twice to field() is grouped once, and insertion order is not
     * kept.
     */
    private Set<M> by = new HashSet<>();

    /**
     * Keeps entries in call order and allows duplicates; calling count(f) twice adds two COUNT
     * entries for f.
     */
    private List<ModelGroupBy> group = new ArrayList<>();

    @Override
    public Set<M> by() {
        return by;
    }

    @Override
    public List<ModelGroupBy> group() {
        return group;
    }

    @Override
    public void field(M... fields) {
        // Calling field() with no arguments leaves the set unchanged.
        for (M aField : fields) {
            by.add(aField);
        }
    }

    @Override
    public void count(M field) {
        // The one-argument forms pass null for both operator and value, which passes the pair
        // check and yields an entry with no HAVING condition.
        this.addGroupBy(field, Function.COUNT, null, null);
    }

    @Override
    public void count(M field, ModelOperator having, int value) {
        // The int is boxed to Integer, so value is never null here, and a null having operator is
        // rejected by addGroupBy.
        this.addGroupBy(field, Function.COUNT, having, value);
    }

    @Override
    public void countDistinct(M field) {
        this.addGroupBy(field, Function.COUNT_DISTINCT, null, null);
    }

    @Override
    public void countDistinct(M field, ModelOperator having, int value) {
        this.addGroupBy(field, Function.COUNT_DISTINCT, having, value);
    }

    @Override
    public void min(M field) {
        this.addGroupBy(field, Function.MIN, null, null);
    }

    @Override
    public void min(M field, ModelOperator having, String value) {
        this.addGroupBy(field, Function.MIN, having, value);
    }

    @Override
    public void min(M field, ModelOperator having, Date value) {
        this.addGroupBy(field, Function.MIN, having, value);
    }

    @Override
    public void min(M field, ModelOperator having, Number value) {
        this.addGroupBy(field, Function.MIN, having, value);
    }

    @Override
    public void max(M field) {
        this.addGroupBy(field, Function.MAX, null, null);
    }

    @Override
    public void max(M field, ModelOperator having, String value) {
        this.addGroupBy(field, Function.MAX, having, value);
    }

    @Override
    public void max(M field, ModelOperator having, Date value) {
        this.addGroupBy(field, Function.MAX, having, value);
    }

    @Override
    public void max(M field, ModelOperator having, Number value) {
        this.addGroupBy(field, Function.MAX, having, value);
    }

	@Override
	public void sum(M field) {
		this.addGroupBy(field, Function.SUM, null, null);
	}

	@Override
	public void sum(M field, ModelOperator having, Number value) {
		this.addGroupBy(field, Function.SUM, having, value);
	}

	@Override
	public void avg(M field) {
		this.addGroupBy(field, Function.AVG, null, null);
	}

	@Override
	public void avg(M field, ModelOperator having, Number value) {
		this.addGroupBy(field, Function.AVG, having, value);
	}

	/**
	 * Shared by all aggregate methods. value is kept as Object so that its runtime type later
	 * decides how ModelGroupByImp renders it into SQL.
	 */
	private void addGroupBy(M field, Function function, ModelOperator having, Object value) {
		// Exactly one of the pair being null throws before anything is added: an operator without
		// a value, or a value without an operator.
		if ((having != null && value == null) || (having == null && value != null)) {
			throw new RuntimeException("having和value必须全为空或者全不为空");
		}
		ModelGroupBy model = ModelGroupBy.getInstance();
		model.setField(field);
		model.setFunction(function);
		model.setHavingFlag(having);
		model.setHavingValue(value);
		group.add(model);
	}
}
