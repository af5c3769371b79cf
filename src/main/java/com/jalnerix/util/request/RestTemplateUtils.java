/*
 * Wraps a Spring-injected RestTemplate in static helpers that POST JSON or send GET requests and
 * return the response body as a String. Each call builds default headers, lets caller headers
 * replace same-named defaults, and logs the headers through headersForLog without the auth token.
 * The exchange is also timed and logged. Overloads that take a Map serialise it with JsonUtil
 * before posting.
 */
package com.jalnerix.util.request;

import com.jalnerix.context.ThreadLocalContext;
import com.jalnerix.log.Ulog;
import com.jalnerix.util.json.JsonUtil;
import com.jalnerix.util.string.StrUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Component;
import org.springframework.web.client.RestTemplate;

@Component
public class RestTemplateUtils {
	/**
	 * Static, yet assigned by the constructor, so the static methods work only after Spring has
	 * created this component.
	 */
	private static RestTemplate restTemplate;

	public RestTemplateUtils(final RestTemplate restTemplate) {
		RestTemplateUtils.restTemplate = restTemplate;
	}

	/**
	 * 调用外部接口工具类
	 * 
	 * @param url
	 *            请求地址
	 * @param jsonBody
	 *            请求参数
	 * @return 返回报文
	 */

	public static String postJson(final String url, final String jsonBody) {
		return postJson(url, jsonBody, new HashMap<String, String>(0));
	}

	public static String postJson(final String url, final String jsonBody, final Map<String, String> headers) {
		Ulog.info("开始调用：[" + url + "]");
		Ulog.info("请求参数：" + jsonBody);

		final HttpHeaders httpHeaders = new HttpHeaders();
		
		initDefHeaders(httpHeaders);
		// Removing and then adding makes a caller value replace a default rather than sit beside
		// it. For example, passing Content-Type text/plain leaves only text/plain. headers must
		// not be null.
		for (final Map.Entry<String, String> entry : headers.entrySet()) {
			httpHeaders.remove(entry.getKey());
			httpHeaders.add(entry.getKey(), entry.getValue());
		}
		Ulog.info("请求头信息：" + headersForLog(httpHeaders));
		final HttpEntity<String> entity = new HttpEntity<String>(jsonBody, httpHeaders);
		// 计时
		final long start = System.currentTimeMillis();
		final ResponseEntity<String> response = restTemplate.postForEntity(url, entity, String.class);
		final String resBody = Objects.toString(response.getBody(), "");// 没有报文体时为空
		Ulog.info("返回报文：" + resBody);
		Ulog.info("调用结束：[" + (System.currentTimeMillis() - start) / 1000.0 + "]秒");
		return resBody;

	}

	public static String postJson(final String url, final Map<String, String> body) {
		return postJson(url, JsonUtil.toJson(body));
	}

	public static String postJson(final String url, final Map<String, String> body, final Map<String, String> headers) {
		return postJson(url, JsonUtil.toJson(body), headers);
	}

	public static String get(final String url) {
		return get(url, new HashMap<String, String>(0));
	}

	public static String get(final String url, final Map<String, String> headers) {
		Ulog.info("开始调用：[" + url + "]");

		final HttpHeaders httpHeaders = new HttpHeaders();
		initDefHeaders(httpHeaders);
		for (final Map.Entry<String, String> entry : headers.entrySet()) {
			httpHeaders.remove(entry.getKey());
			httpHeaders.add(entry.getKey(), entry.getValue());
		}
		Ulog.info("请求头信息：" + headersForLog(httpHeaders));
		// Carries headers only, so the default JSON Content-Type is still sent with this GET.
		final HttpEntity<String> entity = new HttpEntity<String>(httpHeaders);
		// 计时
		final long start = System.currentTimeMillis();
		// A null body on the response falls back to an empty string below, as in postJson.
		final ResponseEntity<String> response = restTemplate.exchange(url, HttpMethod.GET, entity, String.class);

		final String resBody = Objects.toString(response.getBody(), "");// 没有报文体时为空
		Ulog.info("返回报文：" + resBody);

		Ulog.info("调用结束：[" + (System.currentTimeMillis() - start) / 1000.0 + "]秒");

		return resBody;
	}

	private static String headersForLog(final HttpHeaders headers) {
		// 日志中不输出登录令牌
		final HttpHeaders logHeaders = new HttpHeaders();
		// Copies into a new map, so removing the token leaves the outgoing headers untouched.
		logHeaders.putAll(headers);
		logHeaders.remove("X-Auth-Token");
		return JsonUtil.toJson(logHeaders);
	}

	private static void initDefHeaders(final HttpHeaders httpHeaders) {
		// 设置报文头
		httpHeaders.add("Content-Type", "application/json;charset=UTF-8");
		// mainThread is added only when the context holds a non-empty value, unlike HttpUtils,
		// which always sets it.
		if (!StrUtil.isNull(ThreadLocalContext.get().getThreadUUID())) {
			httpHeaders.add("mainThread", ThreadLocalContext.get().getThreadUUID());
		}
		// 登录用户的会话标识作为令牌传递
		if (!StrUtil.isNull(ThreadLocalContext.get().getUser().getSessionId())) {
			// The session id is trimmed before sending, and headersForLog strips this header from
			// the logs.
			httpHeaders.add("X-Auth-Token", StrUtil.trimStr(ThreadLocalContext.get().getUser().getSessionId()));
		}
	}

}
