/*
 * Builds a new RestTemplate on every call, backed by SimpleClientHttpRequestFactory. The timeouts
 * are taken from RestTemplateProperties at the moment of the call.
 */
package com.jalnerix.util.request;

import com.jalnerix.spring.config.rest.RestTemplateProperties;

import org.springframework.http.client.SimpleClientHttpRequestFactory;
import org.springframework.web.client.RestTemplate;

/**
 * 按配置创建RestTemplate
 */
public class RestTemplateCreater {

	private final RestTemplateProperties properties;

	public RestTemplateCreater(RestTemplateProperties properties) {
		this.properties = properties;
	}

	/**
	 * @return 带连接与读取超时的RestTemplate
	 */
	public RestTemplate restTemplate() {
		SimpleClientHttpRequestFactory factory = new SimpleClientHttpRequestFactory();
		// Both values are milliseconds; a value of 0 means the underlying JDK connection waits
		// without limit.
		factory.setConnectTimeout(properties.getConnectTimeout());
		factory.setReadTimeout(properties.getReadTimeout());
		return new RestTemplate(factory);
	}
}
