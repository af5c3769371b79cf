package com.jalnerix.dao.util;

import com.jalnerix.dao.pojo.DBTypes;
import com.jalnerix.repository.util.SqlMapper;
import com.jalnerix.util.date.DateUtil;
import com.jalnerix.util.string.StrUtil;

import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Date;

/**
 * 各数据库的函数差异：日期字面量、分页
 */
public class DBFunction {

	private static final DBFunction INSTANCE = new DBFunction();

	private DBFunction() {
	}

	public static DBFunction getInstance() {
		return INSTANCE;
	}

	/**
	 * 取值的日期(不含时间)SQL字面量<br>
	 * MYSQL: '2024-01-31'；ORACLE: TO_DATE('2024-01-31', 'YYYY-MM-DD')；DB2: DATE('2024-01-31')；JDBC: {d '2024-01-31'}
	 *
	 * @param value 日期，或可识别为日期的字符串
	 * @param dbType 数据库类型，null按MYSQL
	 * @return SQL字面量；值为空时返回""，无法识别为日期的值按字符串加引号返回
	 */
	public String date(Object value, DBTypes dbType) {
		Object date = toDate(value, dbType);
		if (!(date instanceof Date)) {
			return (String) date;
		}
		String text = DateUtil.date2String((Date) date, "yyyy-MM-dd");
		switch (dbType == null ? DBTypes.MYSQL : dbType) {
		case ORACLE:
			return "TO_DATE('" + text + "', 'YYYY-MM-DD')";
		case DB2:
			return "DATE('" + text + "')";
		case JDBC:
			return "{d '" + text + "'}";
		default:
			return "'" + text + "'";
		}
	}

	/**
	 * 取值的时间戳(到毫秒)SQL字面量<br>
	 * MYSQL: '2024-01-31 13:05:09.123'；ORACLE: TO_TIMESTAMP('2024-01-31 13:05:09.123', 'YYYY-MM-DD HH24:MI:SS.FF3')；
	 * DB2: TIMESTAMP('2024-01-31-13.05.09.123')；JDBC: {ts '2024-01-31 13:05:09.123'}
	 *
	 * @param value 日期，或可识别为日期的字符串
	 * @param dbType 数据库类型，null按MYSQL
	 * @return SQL字面量；值为空时返回""，无法识别为日期的值按字符串加引号返回
	 */
	public String timestamp(Object value, DBTypes dbType) {
		Object date = toDate(value, dbType);
		if (!(date instanceof Date)) {
			return (String) date;
		}
		switch (dbType == null ? DBTypes.MYSQL : dbType) {
		case ORACLE:
			return "TO_TIMESTAMP('" + DateUtil.date2String((Date) date, "yyyy-MM-dd HH:mm:ss.SSS") + "', 'YYYY-MM-DD HH24:MI:SS.FF3')";
		case DB2:
			return "TIMESTAMP('" + DateUtil.date2String((Date) date, "yyyy-MM-dd-HH.mm.ss.SSS") + "')";
		case JDBC:
			return "{ts '" + DateUtil.date2String((Date) date, "yyyy-MM-dd HH:mm:ss.SSS") + "'}";
		default:
			return "'" + DateUtil.date2String((Date) date, "yyyy-MM-dd HH:mm:ss.SSS") + "'";
		}
	}

	/**
	 * 把查询改写为取第nowPage页(每页rows4Page行)的查询，SQL、打印SQL和绑定值都在原映射上修改<br>
	 * MYSQL: 原SQL LIMIT ?, ? (起始偏移, 行数)；<br>
	 * JDBC: 原SQL LIMIT ? OFFSET ? (行数, 起始偏移)；<br>
	 * ORACLE: SELECT * FROM (SELECT page_t.*, ROWNUM page_rn FROM (原SQL) page_t WHERE ROWNUM &lt;= ?) WHERE page_rn &gt; ? (截止行, 起始偏移)；<br>
	 * DB2: SELECT * FROM (SELECT page_t.*, ROW_NUMBER() OVER() AS page_rn FROM (原SQL) AS page_t) AS page_p WHERE page_rn &gt; ? AND page_rn &lt;= ? (起始偏移, 截止行)。<br>
	 * ORACLE、DB2的结果多一列page_rn(行号)。
	 *
	 * @param mapper 原查询
	 * @param nowPage 当前页，小于1时按1
	 * @param rows4Page 每页行数，小于1时不分页
	 * @param dbType 数据库类型，null按MYSQL
	 */
	public void paging(SqlMapper mapper, int nowPage, int rows4Page, DBTypes dbType) {
		if (rows4Page < 1) {
			return;
		}
		int start = (Math.max(nowPage, 1) - 1) * rows4Page;
		int end = start + rows4Page;
		DBTypes type = dbType == null ? DBTypes.MYSQL : dbType;
		Object[] values;
		switch (type) {
		case ORACLE:
			values = new Object[] { end, start };
			break;
		case DB2:
			values = new Object[] { start, end };
			break;
		case JDBC:
			values = new Object[] { rows4Page, start };
			break;
		default:
			values = new Object[] { start, rows4Page };
			break;
		}
		mapper.setSql(pageSql(mapper.getSql(), type, "?", "?"));
		if (!StrUtil.isNull(mapper.getPrintSql())) {
			mapper.setPrintSql(pageSql(mapper.getPrintSql(), type, values[0], values[1]));
		}
		for (Object aValue : values) {
			mapper.getValue().add(aValue);
		}
	}

	/**
	 * 拼接分页SQL
	 * @param sql 原SQL
	 * @param type 数据库类型
	 * @param first 第一个分页值(占位符或数值)
	 * @param second 第二个分页值(占位符或数值)
	 * @return 分页SQL
	 */
	private String pageSql(String sql, DBTypes type, Object first, Object second) {
		switch (type) {
		case ORACLE:
			return StrUtil.append("SELECT * FROM (SELECT page_t.*, ROWNUM page_rn FROM (", sql, ") page_t WHERE ROWNUM <= ", first, ") WHERE page_rn > ", second).toString();
		case DB2:
			return StrUtil.append("SELECT * FROM (SELECT page_t.*, ROW_NUMBER() OVER() AS page_rn FROM (", sql, ") AS page_t) AS page_p WHERE page_rn > ", first, " AND page_rn <= ", second).toString();
		case JDBC:
			return StrUtil.append(sql, " LIMIT ", first, " OFFSET ", second).toString();
		default:
			return StrUtil.append(sql, " LIMIT ", first, ", ", second).toString();
		}
	}

	/**
	 * 把值转为日期
	 * @param value 值
	 * @param dbType 数据库类型(无法识别为日期时的引号写法)
	 * @return 日期；值为空时为""；无法识别为日期时为加引号的字符串
	 */
	private Object toDate(Object value, DBTypes dbType) {
		if (StrUtil.isNull(value)) {
			return "";
		}
		if (value instanceof Date) {
			return value;
		}
		if (value instanceof LocalDateTime) {
			return Timestamp.valueOf((LocalDateTime) value);
		}
		if (value instanceof LocalDate) {
			return java.sql.Date.valueOf((LocalDate) value);
		}
		Date date = DateUtil.string2Date(value);
		if (date != null) {
			return date;
		}
		return ReplaceUtil.quote(value.toString(), dbType);
	}
}
