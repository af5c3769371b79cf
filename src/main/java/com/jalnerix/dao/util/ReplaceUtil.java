/*
 * Turns SQL and its bound values into printable text, and converts JDBC results to plain Java
 * values. replaceSql walks the SQL character by character and replaces each ? outside quotes with
 * literal(). literal() sends dates to DBFunction and strings to quote(). quote and replaceSql
 * share the rule in isBackslashEscape: only MYSQL or a null type treats backslash as an escape.
 */
package com.jalnerix.dao.util;

import com.jalnerix.dao.pojo.DBTypes;

import java.sql.Blob;
import java.sql.Clob;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.Date;
import java.util.List;

/**
 * SQL文本与取值的转换工具
 */
public class ReplaceUtil {

	private static final ReplaceUtil INSTANCE = new ReplaceUtil();

	private ReplaceUtil() {
	}

	public static ReplaceUtil getInstance() {
		return INSTANCE;
	}

	/**
	 * 把值依次代入SQL中的?，用于打印(日志)。引号内的?不替换，多余的值忽略，值不足时余下的?保留
	 *
	 * @param values 按?顺序的值
	 * @param sql SQL
	 * @param dbType 数据库类型(决定日期、字符串的写法)
	 * @return 代入值后的SQL
	 */
	public String replaceSql(List<?> values, String sql, DBTypes dbType) {
		if (sql == null) {
			return "";
		}
		if (values == null || values.isEmpty()) {
			return sql;
		}
		// The capacity is the SQL length plus about 8 characters per value, which only limits how
		// often the builder regrows.
		StringBuilder printSql = new StringBuilder(sql.length() + values.size() * 8);
		boolean backslash = isBackslashEscape(dbType);
		boolean inQuote = false;
		int index = 0;
		for (int i = 0; i < sql.length(); i++) {
			char c = sql.charAt(i);
			// Inside a quoted string on MYSQL, a backslash and the character after it are copied
			// together. So \' does not toggle inQuote, and a ? after it stays inside the string.
			if (inQuote && backslash && c == '\\' && i + 1 < sql.length()) {
				printSql.append(c).append(sql.charAt(++i));
				continue;
			}
			// A doubled quote '' toggles twice, which leaves the quote state unchanged.
			if (c == '\'') {
				inQuote = !inQuote;
			}
			// index counts the values already used. Once it reaches values.size(), the remaining ?
			// are copied unchanged.
			if (c == '?' && !inQuote && index < values.size()) {
				printSql.append(literal(values.get(index++), dbType));
			} else {
				printSql.append(c);
			}
		}
		return printSql.toString();
	}

	/**
	 * 把连续的空白字符(空格、换行、制表等)合并为一个空格
	 *
	 * @param str 字符串
	 * @return 合并后的字符串，null时为""
	 */
	public String replaceSpace(String str) {
		if (str == null) {
			return "";
		}
		return str.replaceAll("\\s+", " ");
	}

	/**
	 * 把JDBC取得的值转为普通的Java值：CLOB转String，BLOB转byte[]，java.time日期转java.sql日期
	 *
	 * @param sqlType 列的java.sql.Types类型
	 * @param value ResultSet.getObject取得的值
	 * @return 转换后的值
	 * @throws SQLException 读取CLOB/BLOB出错
	 */
	public Object initData(int sqlType, Object value) throws SQLException {
		if (value == null) {
			return null;
		}
		if (value instanceof Clob) {
			Clob clob = (Clob) value;
			// getSubString and getBytes count positions from 1. An empty CLOB returns "" without
			// calling getSubString.
			return clob.length() == 0 ? "" : clob.getSubString(1, (int) clob.length());
		}
		if (value instanceof Blob) {
			Blob blob = (Blob) value;
			return blob.getBytes(1, (int) blob.length());
		}
		if (value instanceof LocalDateTime) {
			return Timestamp.valueOf((LocalDateTime) value);
		}
		if (value instanceof LocalDate) {
			return java.sql.Date.valueOf((LocalDate) value);
		}
		return value;
	}

	/**
	 * 值的SQL字面量
	 */
	private String literal(Object value, DBTypes dbType) {
		if (value == null) {
			return "NULL";
		}
		// Numbers and booleans are written bare, such as 12.5 or true.
		if (value instanceof Number || value instanceof Boolean) {
			return value.toString();
		}
		if (value instanceof Time || value instanceof LocalTime) {
			return "'" + value + "'";
		}
		// Time and java.sql.Date extend java.util.Date, so they are matched first. Otherwise they
		// would fall into the timestamp branch below.
		if (value instanceof java.sql.Date || value instanceof LocalDate) {
			return DBFunction.getInstance().date(value, dbType);
		}
		// java.util.Date由JdbcTemplate按Timestamp绑定
		if (value instanceof Date || value instanceof LocalDateTime) {
			return DBFunction.getInstance().timestamp(value, dbType);
		}
		return quote(value.toString(), dbType);
	}

	/**
	 * 字符串的SQL字面量：单引号加倍，MYSQL(及未指定类型)时反斜杠也加倍
	 * (存储过程分页会执行打印的SQL，字面量须合法)
	 */
	static String quote(String value, DBTypes dbType) {
		// O'Reilly becomes 'O''Reilly'; on MYSQL, a\b also becomes 'a\\b'.
		String text = value.replace("'", "''");
		if (isBackslashEscape(dbType)) {
			text = text.replace("\\", "\\\\");
		}
		return "'" + text + "'";
	}

	/**
	 * 字符串字面量中反斜杠是否为转义符(MYSQL默认如此)
	 */
	private static boolean isBackslashEscape(DBTypes dbType) {
		return dbType == null || dbType == DBTypes.MYSQL;
	}
}
