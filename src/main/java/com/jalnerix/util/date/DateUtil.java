/*
 * Static date helpers built on Calendar and SimpleDateFormat: formatting to text, parsing text
 * against a fixed list of patterns, adding to one field, and cutting the time off. Each call
 * creates its own SimpleDateFormat or Calendar, so no formatter state is shared between threads.
 * Parsing is strict and must consume the whole string, and the first pattern that manages this
 * decides the result.
 */
package com.jalnerix.util.date;

import java.sql.Timestamp;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具
 */
public class DateUtil {

	/** 日期类型 */
	public enum DateType {
		YEAR(Calendar.YEAR), MONTH(Calendar.MONTH), DAY(Calendar.DAY_OF_MONTH), HOUR(Calendar.HOUR_OF_DAY),
		MINUTE(Calendar.MINUTE), SECOND(Calendar.SECOND);

		private final int field;

		/**
		 * Holds the Calendar field constant that addDate passes to Calendar.add.
		 */
		DateType(int field) {
			this.field = field;
		}
	}

	/** 可识别的日期格式，长的在前 */
	private static final String[] PATTERNS = { "yyyy-MM-dd HH:mm:ss.SSS", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm",
			"yyyy-MM-dd", "yyyy/MM/dd HH:mm:ss", "yyyy/MM/dd", "yyyyMMddHHmmss", "yyyyMMdd",
			"EEE MMM dd HH:mm:ss zzz yyyy" };

	private DateUtil() {
	}

	/**
	 * @return 当前时间戳
	 */
	public static Timestamp sysTimestamp() {
		return new Timestamp(System.currentTimeMillis());
	}

	/**
	 * @return 当前时间
	 */
	public static Date sysDate() {
		return new Date();
	}

	/**
	 * 日期转字符串：yyyy-MM-dd
	 */
	public static String date2String(Date date) {
		return date2String(date, "yyyy-MM-dd");
	}

	/**
	 * 日期按格式转字符串
	 */
	public static String date2String(Date date, String pattern) {
		// A null date gives an empty string rather than an exception.
		return date == null ? "" : new SimpleDateFormat(pattern).format(date);
	}

	/**
	 * 字符串转日期，无法识别时返回null
	 */
	public static Date string2Date(Object value) {
		// A Date, or a subclass such as Timestamp, is returned as is; any other object is parsed
		// from its toString text.
		if (value == null || value instanceof Date) {
			return (Date) value;
		}
		String str = value.toString().trim();
		// Tried in order; text with minutes but no seconds fails both seconds patterns and matches
		// yyyy-MM-dd HH:mm, and date-only text falls through to yyyy-MM-dd.
		for (String pattern : PATTERNS) {
			Date date = parse(str, pattern);
			if (date != null) {
				return date;
			}
		}
		return null;
	}

	/**
	 * 是否为可识别的日期
	 */
	public static boolean isValidDate(String value) {
		return string2Date(value) != null;
	}

	/**
	 * 日期加减
	 */
	public static Date addDate(Date date, DateType type, int amount) {
		// date must be non-null. Calendar carries overflow into larger fields, and adding one
		// MONTH to the 31st gives the last day of a shorter next month.
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.add(type.field, amount);
		return c.getTime();
	}

	/**
	 * 去掉时分秒
	 */
	public static Date trunc(Date date) {
		if (date == null) {
			return null;
		}
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		// Uses the default time zone, so the result is local midnight of that day.
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTime();
	}

	private static Date parse(String str, String pattern) {
		SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
		// Non-lenient, so out-of-range parts such as month 13 fail instead of rolling over.
		format.setLenient(false);
		ParsePosition pos = new ParsePosition(0);
		Date date = format.parse(str, pos);
		// The parse must end exactly at the end of the string, so text followed by a time part is
		// not accepted by a date-only pattern.
		return pos.getIndex() == str.length() ? date : null;
	}
}
