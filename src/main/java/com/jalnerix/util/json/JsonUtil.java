/*
 * Wraps one shared Jackson ObjectMapper to convert between objects, JSON text, maps and lists of
 * maps. Checked JSON errors are rethrown as RuntimeException. The mapper ignores unknown
 * properties when reading, allows beans without properties when writing, and formats dates as
 * yyyy-MM-dd HH:mm:ss in the default time zone.
 */
package com.jalnerix.util.json;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * JSON工具（Jackson）
 */
public class JsonUtil {

	/**
	 * Built once and shared by every call; a configured ObjectMapper can be used from several
	 * threads, so it must not be reconfigured afterwards.
	 */
	private static final ObjectMapper MAPPER = new ObjectMapper()
			.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
			.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false)
			.setDateFormat(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"))
			.setTimeZone(TimeZone.getDefault());

	private JsonUtil() {
	}

	/**
	 * 对象转json
	 */
	public static String toJson(Object obj) {
		try {
			return MAPPER.writeValueAsString(obj);
		} catch (JsonProcessingException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * json转Map
	 */
	@SuppressWarnings("unchecked")
	public static Map<String, Object> json2Map(String json) {
		// LinkedHashMap keeps the keys in the order they appear in the JSON text.
		return json2Class(json, LinkedHashMap.class);
	}

	/**
	 * json转对象
	 */
	public static <T> T json2Class(String json, Class<T> clazz) {
		try {
			return MAPPER.readValue(json, clazz);
		} catch (JsonProcessingException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Map转对象
	 */
	@SuppressWarnings("rawtypes")
	public static <T> T map2Class(Map map, Class<T> clazz) {
		// Converts in memory through Jackson's tree model rather than text, with the same mapper
		// settings, so unknown map keys are ignored.
		return MAPPER.convertValue(map, clazz);
	}

	/**
	 * List&lt;Map&gt;转List&lt;对象&gt;
	 */
	@SuppressWarnings("rawtypes")
	public static <T> List<T> listMap2ListClass(List<? extends Map> list, Class<T> clazz) {
		List<T> result = new ArrayList<>();
		// A null input gives an empty list rather than null.
		if (list != null) {
			for (Map map : list) {
				result.add(map2Class(map, clazz));
			}
		}
		return result;
	}
}
