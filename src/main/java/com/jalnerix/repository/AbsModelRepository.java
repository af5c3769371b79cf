/*
 * Declares the persistence operations for AbsModel subclasses: look-up, query, save, delete,
 * truncate and update. Each is keyed by a serno, by a populated model, or by a prebuilt
 * QuerySqlable or UpdateSqlable. Query results come back as typed models or as column maps, with
 * flags for pagination. The database type and the JdbcTemplate are also exposed as settable
 * properties.
 */
package com.jalnerix.repository;

import com.jalnerix.dao.QuerySqlable;
import com.jalnerix.dao.UpdateSqlable;
import com.jalnerix.dao.pojo.DBTypes;

import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.JdbcTemplate;

public interface AbsModelRepository {

	public <T extends AbsModel> T findOne(String serno, Class<T> clazz);

	public <T extends AbsModel> T findOne(T model);

	public <T extends AbsModel> List<T> findAll(T model);

	public <T extends AbsModel> List<T> findAll(T model, boolean isPaginate);

	public <T extends AbsModel> List<T> findAll(T model, boolean isPaginate, boolean packagePaginate);

	/**
	 * Free-form queries can map rows onto a model class; the overloads without a class return each
	 * row as a column-name map.
	 */
	public <T extends AbsModel> List<T> findAll(QuerySqlable querySql, Class<T> clazz);

	public <T extends AbsModel> List<T> findAll(QuerySqlable querySql, Class<T> clazz, boolean packagePaginate);

	public List<Map<String, Object>> findAll(QuerySqlable querySql);

	public List<Map<String, Object>> findAll(QuerySqlable querySql, boolean packagePaginate);

	public <T extends AbsModel> T save(T model);

	public <T extends AbsModel> List<T> save(List<T> models);

	public <T extends AbsModel> int delete(String serno, Class<T> clazz);

	public <T extends AbsModel> int delete(T model);

	public <T extends AbsModel> int truncate(Class<T> clazz);

	public <T extends AbsModel> int update(String serno, T model);

	public <T extends AbsModel> int update(T model);

	public int update(UpdateSqlable updateSql);

	/**
	 * @return the dbType
	 */
	public DBTypes getDbType();

	/**
	 * @param dbType
	 *            the dbType to set
	 */
	public void setDbType(DBTypes dbType);

	/**
	 * @return the jdbcTemplate
	 */
	public JdbcTemplate getJdbcTemplate();

	/**
	 * @param jdbcTemplate
	 *            the jdbcTemplate to set
	 */
	public void setJdbcTemplate(JdbcTemplate jdbcTemplate);
}
