/*
 * Spring component that implements IDbUnitHelper on the "dataSource" bean through one DbUnit
 * connection, opened in the constructor and reused by every operation. Fixture files sit under
 * src/test/java in the directory of the calling class's package. Spreadsheets there are converted
 * to flat XML, loaded with column sensing, and written to the database with CLEAN_INSERT. Backups
 * are flat XML files. Comparisons drop the base audit columns from both sides before DbUnit
 * asserts equality.
 */
package com.jalnerix.test.db.imp;

import com.jalnerix.dao.util.ReplaceUtil;
import com.jalnerix.excel.ExcelRead;
import com.jalnerix.excel.pojo.Excel;
import com.jalnerix.excel.pojo.Sheet;
import com.jalnerix.log.Ulog;
import com.jalnerix.spring.config.transaction.DataSourceProperties;
import com.jalnerix.test.db.IDbUnitHelper;
import com.jalnerix.util.date.DateUtil;
import com.jalnerix.util.file.WriterFile;
import com.jalnerix.util.string.StrUtil;
import com.jalnerix.util.uuid.UniqueSeq;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.dbunit.Assertion;
import org.dbunit.DataSourceDatabaseTester;
import org.dbunit.DatabaseUnitException;
import org.dbunit.IDatabaseTester;
import org.dbunit.database.IDatabaseConnection;
import org.dbunit.database.QueryDataSet;
import org.dbunit.dataset.DataSetException;
import org.dbunit.dataset.DefaultDataSet;
import org.dbunit.dataset.IDataSet;
import org.dbunit.dataset.ITable;
import org.dbunit.dataset.ITableIterator;
import org.dbunit.dataset.excel.XlsDataSet;
import org.dbunit.dataset.filter.DefaultColumnFilter;
import org.dbunit.dataset.xml.FlatXmlDataSet;
import org.dbunit.dataset.xml.FlatXmlDataSetBuilder;
import org.dbunit.operation.DatabaseOperation;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;
import org.springframework.web.util.HtmlUtils;

@Component
public class DbUnitHelperImp implements IDbUnitHelper {
	private IDatabaseTester dbTester;
	private IDatabaseConnection con;

	@Autowired
	public DbUnitHelperImp(@Qualifier("dataSource") DataSource dataSource, DataSourceProperties dbProps) throws Exception {
		if (dbTester == null) {
			dbTester = new DataSourceDatabaseTester(dataSource);
		}
		// The connection is taken once here and shared by backups, queries, loads and rollbacks.
		con = dbTester.getConnection();
	}

	/**
	 * 备份测试用表，以便测试方法执行完毕后恢复数据
	 * 
	 * @param tableName
	 *            需要备份的表名
	 */
	@Override
	public File backup(String... tableName) throws Exception {
		// Each table is added by name only, so its full contents are exported.
		QueryDataSet qds = new QueryDataSet(con);
		for (String table : tableName) {
			qds.addTable(table);
		}
		// The random name keeps concurrent backups in the system temp directory from colliding.
		File tempFile = File.createTempFile(UniqueSeq.shortUUID(), "xml");
		try (FileWriter writer = new FileWriter(tempFile)) {
			FlatXmlDataSet.write(qds, writer, "UTF-8");
		}
		return tempFile;
	}

	/**
	 * 备份所指定的sql执行结果数据
	 * 
	 * @param clazz
	 *            调用方法的类的反射实例
	 * @param fileName
	 *            保存的文件名，该文件将保存在初始化数据文件相同目录中
	 * @param sqls
	 *            需备份的数据
	 */
	@Override
	public void backup(Class<?> clazz, String fileName, String... sqls)
			throws Exception {
		IDataSet data = queryData(sqls);
		// For a class in package com.a.b, this gives <working dir>/src/test/java/com/a/b/.
		String path = System.getProperty("user.dir") + "/src/test/java/"
				+ clazz.getPackage().getName().replaceAll("\\.", "/") + "/";
		String name = fileName;
		// The extension is cut only when the dot is not the first character, so "orders.xls" is
		// saved as "orders_bak.xml".
		if (fileName.indexOf(".") > 0) {
			name = fileName.split("\\.")[0];
		}
		File xmlFile = new File(path + name + "_bak.xml");
		try (FileWriter writer = new FileWriter(xmlFile)) {
			FlatXmlDataSet.write(data, writer, "UTF-8");
		}
	}

	/**
	 * 初始化数据测试用数据
	 * 
	 * @param clazz
	 *            调用方法的类的反射实例
	 * @param fileName
	 *            需要初始化的数据所在文件名（xml或excel）
	 * @return 待使用的测试数据
	 */
	@Override
	public IDataSet getDataSet(Class<?> clazz, String fileName)
			throws Exception {
		String path = System.getProperty("user.dir") + "/src/test/java/"
				+ clazz.getPackage().getName().replaceAll("\\.", "/") + "/";
		try (InputStream is = new FileInputStream(new File(path + fileName))) {
			// The extension selects the reader: xls or xlsx goes to XlsDataSet, and anything else
			// is parsed as flat XML.
			if (fileName.endsWith("xls") || fileName.endsWith("xlsx")) {
				return new XlsDataSet(is);
			}
			FlatXmlDataSetBuilder builder = new FlatXmlDataSetBuilder();
			// Column sensing lets later rows add columns that the first row lacks, instead of the
			// first row fixing the column list.
			builder.setColumnSensing(true);
			return builder.build(is);
		}
	}

	@Override
	public void xls2xml(Class<?> clazz, String name, boolean initBaseClm)
			throws Exception {
		String path = System.getProperty("user.dir") + "/src/test/java/"
				+ clazz.getPackage().getName().replaceAll("\\.", "/") + "/";
		String xlsName = path + name;
		String xmlName = path + name.split("\\.")[0] + ".xml";
		File xlsFile = new File(xlsName);
		File xmlFile = new File(xmlName);
		// A missing spreadsheet is not an error; the caller then loads whatever XML file already
		// exists.
		if (!xlsFile.exists()) {
			return;
		}
		// xml比excel新时无需重新生成
		if (xmlFile.exists()) {
			if (xmlFile.lastModified() > xlsFile.lastModified()) {
				return;
			}
		}

		ExcelRead excel = ExcelRead.getInstance();
		excel.initExcel(xlsName);
		Excel excelData = excel.initExcelData();
		List<String> xmlList = new ArrayList<String>();
		xmlList.add("<?xml version='1.0' encoding='UTF-8'?>");
		xmlList.add("<dataset>");
		List<String> head = new ArrayList<String>();
		for (Sheet sheet : excelData.getSheets()) {
			head.clear();
			// Column names come from the keys of the last header row of each sheet.
			for (String key : sheet.getHead().get(sheet.getHead().size() - 1).keySet()) {
				// 自动生成基础字段时，忽略excel中的基础字段
				if (initBaseClm && ("serno".equals(key)
						|| "crt_date".equals(key) || "mdf_date".equals(key)
						|| "crt_user".equals(key) || "mdf_user".equals(key)
						|| "data_flag".equals(key))) {
					continue;
				}
				head.add(key);
			}
			// Each data row becomes one element named after the sheet, with one attribute per
			// column.
			for (Map<String, Object> aRow : sheet.getData()) {
				String oneRow = "  <" + sheet.getSheetName();
				for (Map.Entry<String, Object> entry : aRow.entrySet()) {
					// Values are kept only for header columns that are not null or empty, so other
					// columns get no attribute.
					if (!head.contains(entry.getKey())) {
						continue;
					}
					if(StrUtil.isNull(entry.getValue())){
						continue;
					}
					// Escaping keeps quotes, angle brackets and ampersands in cell values from
					// breaking the XML attribute.
					oneRow += " " + entry.getKey() + "=\"" + HtmlUtils.htmlEscape(String.valueOf(entry.getValue()), "UTF-8")
							+ "\"";// 值按XML转义
				}
				if(initBaseClm){
					// Fresh generated values replace the skipped spreadsheet base columns: a
					// unique serno, current timestamps, a fixed user and data_flag "1".
					oneRow += " serno=\""
							+ UniqueSeq.shortUUID() + "\" crt_date=\""
							+ StrUtil.trimStr(DateUtil.sysTimestamp())
							+ "\" mdf_date=\""
							+ StrUtil.trimStr(DateUtil.sysTimestamp())
							+ "\" crt_user=\"testHelper\" mdf_user=\"testHelper\" data_flag=\"1\"";
				}
				// 没有任何字段的空行不输出
				if (oneRow.endsWith(sheet.getSheetName())) {
					continue;
				}
				oneRow += "/>";
				xmlList.add(oneRow);
			}
		}
		xmlList.add("</dataset>");
		// The XML file gets a newer timestamp than the spreadsheet, so the next call skips the
		// conversion.
		WriterFile.write(xmlName, xmlList);
	}

	/**
	 * 同getDataSet(Class<?> clazz,String name)，但会将数据初始化一遍
	 * 
	 * @param clazz
	 *            调用方法的类的反射实例
	 * @param name
	 *            需要初始化的数据所在xml文件名
	 */
	@Override
	public void initDb(Class<?> clazz, String name) throws Exception {
		// The data set is loaded from the test package directory, the same way getDataSet does it.
		IDataSet ds = getDataSet(clazz, name);
		Ulog.warn("向["+con.getConnection().getMetaData().getURL()+"]数据库中初始化数据");
		// CLEAN_INSERT deletes every row of each table in the data set and then inserts the
		// fixture rows.
		DatabaseOperation.CLEAN_INSERT.execute(con, ds);
	}

	/**
	 * 查询测试数据库中的数据
	 * 
	 * @param sqls
	 *            查询的sql集合
	 * @return 执行sql后获得的结果
	 */
	@Override
	public IDataSet queryData(String... sqls) throws Exception {
		// Each SQL is registered under the table it reads from, so the result can be compared
		// table by table.
		QueryDataSet qds = new QueryDataSet(con);
		String sql_low = "";
		int from = -1;
		int where = -1;
		for (String sql : sqls) {
			// Lowercasing is used only to find keywords; the table name is cut from the original
			// text so its case is kept.
			sql_low = ReplaceUtil.getInstance().replaceSpace(sql.toLowerCase());
			from = sql_low.indexOf(" from ") + 6;
			if (from < 0 || sql_low.indexOf(" from ") < 0) {
				// Text without " from " is taken as a bare table name, and the whole table is
				// queried.
				qds.addTable(sql);
				continue;
			}
			where = sql_low.indexOf(" where ");
			// Without a where clause, the name is taken from the rest of the string, so "select *
			// from t order by id" still gives "t".
			if (where < 0) {
				where = sql_low.length();
			}
			// 表名：from后的第一个词，保持原来的大小写（之后可能还有order by等）
			qds.addTable(ReplaceUtil.getInstance().replaceSpace(sql).substring(from, where).trim().split(" ")[0], sql);
		}
		return qds;
	}

	/**
	 * 通过备份文件回滚数据库中的测试数据
	 * 
	 * @param tempFile
	 *            备份文件
	 */
	@Override
	public void rollback(File tempFile) throws Exception {
		Ulog.warn("回滚数据库");
		// Column sensing matches getDataSet, so tables with null columns in some rows restore
		// fully.
		FlatXmlDataSetBuilder builder = new FlatXmlDataSetBuilder();
		builder.setColumnSensing(true);
		IDataSet ds = null;
		try (InputStream in = new FileInputStream(tempFile)) {
			ds = builder.build(in);
		}
		// The affected tables are emptied and refilled from the backup, and the file is then
		// removed.
		DatabaseOperation.CLEAN_INSERT.execute(con, ds);
		tempFile.delete();
	}

	/**
	 * 比较两个数据集是否相同
	 * 
	 * @param expectedDataSet
	 *            预期结果数据集
	 * @param actualDataSet
	 *            实际执行结果数据集
	 * @param excludedClm
	 *            从比较的数据中需要屏蔽掉的字段名集合
	 */
	@Override
	public void dataSetEquals(IDataSet expectedDataSet, IDataSet actualDataSet,
			String... excludedClm) {
		// Both sides are filtered the same way before comparing. A mismatch fails through DbUnit's
		// assertion, and a DatabaseUnitException is rethrown unchecked.
		IDataSet expected = columnFilter4DataSet(expectedDataSet, excludedClm);
		IDataSet actual = columnFilter4DataSet(actualDataSet, excludedClm);
		try {
			Assertion.assertEquals(expected, actual);
		} catch (DatabaseUnitException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * 比较两个table是否相同
	 * 
	 * @param expectedDataSet
	 *            预期结果数据集
	 * @param actualDataSet
	 *            实际执行结果数据集
	 * @param excludedClm
	 *            从比较的数据中需要屏蔽掉的字段名集合
	 */
	@Override
	public void tableEquals(ITable expectedDataSet, ITable actualDataSet,
			String... excludedClm) {
		ITable expected = columnFilter4Table(expectedDataSet, excludedClm);
		ITable actual = columnFilter4Table(actualDataSet, excludedClm);
		try {
			Assertion.assertEquals(expected, actual);
		} catch (DatabaseUnitException e) {
			throw new RuntimeException(e);
		}
	}

	private IDataSet columnFilter4DataSet(IDataSet ds, String... excludedCol) {
		try {
			// A new data set is built table by table with the excluded columns removed.
			ITableIterator itds = ds.iterator();
			DefaultDataSet newDs = new DefaultDataSet();
			while (itds.next()) {
				newDs.addTable(columnFilter4Table(itds.getTable(), excludedCol));
			}
			return newDs;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	// 默认屏蔽基础字段，再加上调用方指定的字段
	private ITable columnFilter4Table(ITable table, String... excludedCol) {
		// The base audit columns and patch_memo are always excluded, and caller columns are added
		// once each without duplicates.
		List<String> list = new ArrayList<String>();
		list.add("serno");
		list.add("crt_date");
		list.add("mdf_date");
		list.add("crt_user");
		list.add("mdf_user");
		list.add("patch_memo");
		for (String clm : excludedCol) {
			if (!list.contains(clm)) {
				list.add(clm);
			}
		}
		try {
			return DefaultColumnFilter.excludedColumnsTable(table,
					list.toArray(new String[] {}));
		} catch (DataSetException e) {
			throw new RuntimeException(e);
		}
	}

}
