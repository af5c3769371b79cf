/*
 * Turns servlet request data into plain Java values: the request path, and a parameter map into
 * nested maps, lists and strings. getRequestValue works in two passes. First, each parameter name
 * is either stored as is or split by splitName into bracket segments, which putValue places level
 * by level. Then toNested walks each top-level value and turns maps whose keys are all numeric
 * indexes or empty into lists ordered by index. toValue decides the shape of each leaf value.
 */
package com.jalnerix.web.util;

import com.jalnerix.util.string.StrUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;

/**
 * 请求工具类
 */
public class RequestUtil {

	private RequestUtil() {
	}

	/**
	 * 获取请求的路径（不含上下文路径），如：/downloadExcel.do
	 * 
	 * @param request 请求
	 * @return 非http请求时返回空字符串
	 */
	public static String getServletPath(ServletRequest request) {
		// A non-HTTP request has no servlet path, so it gets an empty string.
		if (!(request instanceof HttpServletRequest)) {
			return "";
		}
		HttpServletRequest req = (HttpServletRequest) request;
		String path = StrUtil.trimStr(req.getServletPath()) + StrUtil.trimStr(req.getPathInfo());
		if (!"".equals(path)) {
			return path;
		}
		// 未经过Servlet映射时（如测试中的模拟请求），由请求URI去掉上下文路径得到
		path = StrUtil.trimStr(req.getRequestURI());
		String contextPath = StrUtil.trimStr(req.getContextPath());
		// Strips only when the URI really starts with the context path; a root context is empty
		// and nothing is removed.
		if (!"".equals(contextPath) && path.startsWith(contextPath)) {
			path = path.substring(contextPath.length());
		}
		// Drops path parameters such as ;jsessionid=..., which getRequestURI keeps.
		int semicolon = path.indexOf(';');
		if (semicolon != -1) {
			path = path.substring(0, semicolon);
		}
		return path;
	}

	/**
	 * 将请求参数转为Map：<br>
	 * 1、普通参数名：只有一个值时为String，多个值时为List&lt;String&gt;；<br>
	 * 2、带中括号的参数名还原为嵌套结构：a[b]=1 为 a:{b:"1"}；a[]=1&amp;a[]=2 为 a:["1","2"]；
	 * checkbox[0][startup_no]=1 为 checkbox:[{startup_no:"1"}]，下标按大小排序。
	 * 
	 * @param parameterMap request.getParameterMap()
	 * @return 参数Map
	 */
	public static Map<String, Object> getRequestValue(Map<String, String[]> parameterMap) {
		Map<String, Object> result = new LinkedHashMap<String, Object>();
		if (parameterMap == null) {
			return result;
		}
		for (Map.Entry<String, String[]> entry : parameterMap.entrySet()) {
			List<String> keys = splitName(entry.getKey());
			// Names that don't split keep their raw key. If a plain a and a bracketed a[b] both
			// appear, whichever comes later in the parameter map overwrites the other.
			if (keys == null) {
				result.put(entry.getKey(), toValue(entry.getValue()));
			} else {
				putValue(result, keys, entry.getValue());
			}
		}
		// Runs only after every parameter is placed, because a level can be judged a list only
		// once all of its indexes, such as x[0] and x[1], have arrived.
		for (Map.Entry<String, Object> entry : result.entrySet()) {
			entry.setValue(toNested(entry.getValue()));
		}
		return result;
	}

	/**
	 * 拆分带中括号的参数名：checkbox[0][startup_no] 拆为 [checkbox, 0, startup_no]，a[] 拆为 [a, ""]
	 * 
	 * @param name 参数名
	 * @return 不是 名称[..][..] 格式时返回null
	 */
	private static List<String> splitName(String name) {
		if (name == null) {
			return null;
		}
		int start = name.indexOf('[');
		// start <= 0 rejects names that begin with '[' or contain none; the name must also end
		// with ']'.
		if (start <= 0 || !name.endsWith("]")) {
			return null;
		}
		List<String> keys = new ArrayList<String>();
		keys.add(name.substring(0, start));
		int pos = start;
		// Each segment must start right after the previous ']', so a[b]x[c] returns null at the x;
		// the loop ends because the final ']' is the last character.
		while (pos < name.length()) {
			if (name.charAt(pos) != '[') {
				return null;
			}
			int end = name.indexOf(']', pos);
			String key = name.substring(pos + 1, end);
			// Nested brackets such as a[b[c]] give the segment "b[c", so the whole name is treated
			// as plain.
			if (key.indexOf('[') != -1) {
				return null;
			}
			keys.add(key);
			pos = end + 1;
		}
		return keys;
	}

	/**
	 * 按拆分后的参数名逐层放入Map，空名称（a[]）的值追加到该层的列表中
	 */
	@SuppressWarnings("unchecked")
	private static void putValue(Map<String, Object> root, List<String> keys, String[] values) {
		Map<String, Object> container = root;
		for (int i = 0; i < keys.size() - 1; i++) {
			Object child = container.get(keys.get(i));
			// A String already at this level is replaced by a new map, so an earlier leaf value is
			// lost.
			if (!(child instanceof Map)) {
				child = new LinkedHashMap<String, Object>();
				container.put(keys.get(i), child);
			}
			container = (Map<String, Object>) child;
		}
		String last = keys.get(keys.size() - 1);
		// A named last segment replaces any earlier value at that key.
		if (!"".equals(last)) {
			container.put(last, toValue(values));
			return;
		}
		Object appended = container.get(last);
		List<Object> list = null;
		// Repeated a[] parameters share one list in arrival order; a null values array still
		// leaves an empty list behind.
		if (appended instanceof List) {
			list = (List<Object>) appended;
		} else {
			list = new ArrayList<Object>();
			container.put(last, list);
		}
		if (values != null) {
			list.addAll(Arrays.asList(values));
		}
	}

	/**
	 * 将名称全部为下标（或空名称）的Map转为List，其余Map的值逐层转换
	 */
	@SuppressWarnings("unchecked")
	private static Object toNested(Object value) {
		if (!(value instanceof Map)) {
			return value;
		}
		Map<String, Object> map = (Map<String, Object>) value;
		// Starts true only for a non-empty map, so an empty map stays a map rather than becoming
		// an empty list.
		boolean isList = !map.isEmpty();
		for (Map.Entry<String, Object> entry : map.entrySet()) {
			// Children are converted first, so inner index maps are already lists before their
			// parent is judged.
			entry.setValue(toNested(entry.getValue()));
			// A single key that is neither an index nor empty keeps the whole level a map, e.g.
			// {0:..., name:...}.
			if (!"".equals(entry.getKey()) && !isIndex(entry.getKey())) {
				isList = false;
			}
		}
		if (!isList) {
			return map;
		}
		// TreeMap sorts numerically, so keys "10" and "2" give 2 before 10, and gaps are closed:
		// indexes 0 and 5 yield a two-element list.
		TreeMap<Integer, List<Object>> indexed = new TreeMap<Integer, List<Object>>();
		for (Map.Entry<String, Object> entry : map.entrySet()) {
			if (isIndex(entry.getKey())) {
				Integer index = Integer.valueOf(entry.getKey());
				if (!indexed.containsKey(index)) {
					indexed.put(index, new ArrayList<Object>());
				}
				indexed.get(index).add(entry.getValue());
			}
		}
		List<Object> list = new ArrayList<Object>();
		for (List<Object> items : indexed.values()) {
			list.addAll(items);
		}
		// Values collected under the empty name from a[] follow the indexed ones, e.g. {0:"x",
		// "":["y","z"]} becomes ["x","y","z"].
		Object appended = map.get("");
		if (appended instanceof List) {
			list.addAll((List<Object>) appended);
		} else if (appended != null) {
			list.add(appended);
		}
		return list;
	}

	/**
	 * 是否为列表下标（1到9位数字）
	 */
	private static boolean isIndex(String key) {
		// At most nine digits, so Integer.valueOf can't overflow; a ten-digit key keeps its level
		// a map.
		return key.length() > 0 && key.length() < 10 && key.chars().allMatch(c -> c >= '0' && c <= '9');
	}

	/**
	 * 参数值：没有值时为空字符串，一个值时为String，多个值时为List
	 */
	private static Object toValue(String[] values) {
		if (values == null || values.length == 0) {
			return "";
		}
		if (values.length == 1) {
			return values[0];
		}
		// The values are copied into a new ArrayList, so the list is mutable and separate from the
		// request's array.
		return new ArrayList<String>(Arrays.asList(values));
	}
}
