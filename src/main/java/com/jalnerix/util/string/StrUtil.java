package com.jalnerix.util.string;

/**
 * 字符串工具
 */
public class StrUtil {

	private StrUtil() {
	}

	/**
	 * 是否为空：null，或去掉首尾空格后为空串
	 * @param obj 任意对象
	 * @return 是否为空
	 */
	public static boolean isNull(Object obj) {
		return obj == null || obj.toString().trim().isEmpty();
	}

	/**
	 * 转为去掉首尾空格的字符串，null为""
	 * @param obj 任意对象
	 * @return 字符串
	 */
	public static String trimStr(Object obj) {
		return obj == null ? "" : obj.toString().trim();
	}

	/**
	 * 是否为数字
	 * @param obj 任意对象
	 * @return 是否为数字
	 */
	public static boolean isNum(Object obj) {
		if (isNull(obj)) {
			return false;
		}
		try {
			new java.math.BigDecimal(trimStr(obj));
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * 拼接字符串
	 * @param str 起始字符串
	 * @param objs 追加内容
	 * @return 新的StringBuilder
	 */
	public static StringBuilder append(String str, Object... objs) {
		return append(new StringBuilder(str == null ? "" : str), objs);
	}

	/**
	 * 在已有的StringBuilder后追加
	 * @param builder 已有的StringBuilder
	 * @param objs 追加内容
	 * @return 传入的StringBuilder
	 */
	public static StringBuilder append(StringBuilder builder, Object... objs) {
		for (Object obj : objs) {
			builder.append(obj);
		}
		return builder;
	}

	/**
	 * StringBuilder是否以指定字符串结尾
	 * @param builder StringBuilder
	 * @param suffix 结尾字符串
	 * @return 是否以suffix结尾
	 */
	public static boolean endsWith(StringBuilder builder, String suffix) {
		return builder != null && suffix != null && builder.length() >= suffix.length()
				&& builder.substring(builder.length() - suffix.length()).equals(suffix);
	}
}
