/*
 * Process-wide singleton that reads JPA @Table and @Column annotations by reflection. Per class,
 * it caches the table name, a list of field-to-column pairs and a column-to-field map. Cache keys
 * are the class's toString plus a suffix. getFieldMapper builds both field caches together, and
 * getField calls it first so the column map exists before the lookup. Row mapping relies on this
 * to resolve result columns to bean properties.
 */
package com.jalnerix.repository.util;

import com.jalnerix.util.string.StrUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.persistence.Column;
import javax.persistence.Table;

/**
 * 字段属性映射
 */
public class ModelFieldCache {
	/**
	 * volatile so that the unsynchronized first check in getInstance sees a fully constructed
	 * instance.
	 */
	private static volatile ModelFieldCache fieldCache = null;
	private Map<String, List<Field>> fieldMapperCache = new ConcurrentHashMap<String, List<Field>>();
	private Map<String, Map<String, String>> fieldMapCache = new ConcurrentHashMap<String, Map<String, String>>();
	private Map<String, String> tableMapperCache = new ConcurrentHashMap<String, String>();
	private static final String FIELD_KEY = "FIELD";
	private static final String TABLE_KEY = "TABLE";

	public String getTable(Class<?> elementType) {
		// An empty cached name counts as a miss. A class without @Table is never cached and gets
		// "" on every call.
		if (!StrUtil.isNull(this.tableMapperCache.get(elementType + TABLE_KEY))) {
			return this.tableMapperCache.get(elementType + TABLE_KEY);
		}
		Table table = elementType.getDeclaredAnnotation(Table.class);
		if (table == null) {
			return "";
		}
		this.tableMapperCache.put(elementType + TABLE_KEY, table.name());
		return this.tableMapperCache.get(elementType + TABLE_KEY);
	}

	public String getField(Class<?> elementType, String column) {
		this.getFieldMapper(elementType);
		// Returns null when no @Column carries this exact name. ModelRowMapperImp passes
		// lower-cased labels, so only lower-case @Column names match there.
		return this.fieldMapCache.get(elementType + FIELD_KEY).get(column);
	}

	public List<Field> getFieldMapper(Class<?> elementType) {
		if (this.fieldMapCache.get(elementType + FIELD_KEY) != null)// 字段Map最后放入，有它时两者都已放入
			return this.fieldMapperCache.get(elementType + FIELD_KEY);
		List<Field> fieldMapper = new ArrayList<Field>();
		Map<String, String> fieldMap = new HashMap<String, String>();
		List<java.lang.reflect.Field> fields = new ArrayList<java.lang.reflect.Field>();
		// Only the class's own fields and those of its direct superclass are scanned; fields
		// declared two or more levels up are not mapped.
		fields.addAll(Arrays.asList(elementType.getDeclaredFields()));
		fields.addAll(Arrays.asList(elementType.getSuperclass().getDeclaredFields()));
		for (java.lang.reflect.Field field : fields) {
			Column columnAnnotaion = field.getAnnotation(Column.class);
			if (columnAnnotaion == null) {
				continue;
			}
			fieldMapper.add(new Field(field.getName(), columnAnnotaion.name()));
			// If two fields share a column name, the later one in scan order wins in the map,
			// while both stay in the list.
			fieldMap.put(columnAnnotaion.name(), field.getName());
		}
		this.fieldMapperCache.put(elementType + FIELD_KEY, fieldMapper);
		this.fieldMapCache.put(elementType + FIELD_KEY, fieldMap);
		return this.fieldMapperCache.get(elementType + FIELD_KEY);
	}

	/**
	 * Creates the instance lazily; the second null check inside the lock ensures that concurrent
	 * first calls create only one instance.
	 */
	public static ModelFieldCache getInstance() {
		if (fieldCache != null)
			return fieldCache;
		synchronized (FIELD_KEY) {
			if (fieldCache == null)
				fieldCache = new ModelFieldCache();
		}
		return fieldCache;
	}

	private ModelFieldCache() {
		super();
	}

	/**
	 * Non-static inner pair of a Java field name and its column name; each instance keeps a
	 * reference to the enclosing cache.
	 */
	class Field {
		private String field = "";
		private String column = "";

		public Field() {
			super();
		}

		public Field(String field, String column) {
			super();
			this.field = field;
			this.column = column;
		}

		public String getField() {
			return field;
		}

		public void setField(String field) {
			this.field = field;
		}

		public String getColumn() {
			return column;
		}

		public void setColumn(String column) {
			this.column = column;
		}
	}

	public static void main(String[] args) {

	}

}
