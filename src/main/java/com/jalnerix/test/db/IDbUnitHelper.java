/*
 * Contract for DbUnit test-database support: backing up and restoring tables, loading fixture
 * files kept beside the calling class, querying, and comparing data sets with some columns
 * ignored.
 */
package com.jalnerix.test.db;

import java.io.File;

import org.dbunit.dataset.IDataSet;
import org.dbunit.dataset.ITable;

public interface IDbUnitHelper {
	/**
	 * Returns the backup file that rollback later takes.
	 */
	File backup(String ... tableName) throws Exception;

	void backup(Class<?> clazz,String fileName,String ... sqls) throws Exception;

	void xls2xml(Class<?> clazz,String name_xml,boolean initBaseClm) throws Exception;

	IDataSet getDataSet(Class<?> clazz,String name_xml) throws Exception;

	void initDb(Class<?> clazz,String name_xml) throws Exception;

	IDataSet queryData(String ... sqls) throws Exception;

	void rollback(File tempFile) throws Exception;

	void dataSetEquals(IDataSet expectedDataSet, IDataSet actualDataSet,
			String ... excludedCol);

	void tableEquals(ITable expectedDataSet, ITable actualDataSet,
			String ... excludedCol);
	
}
