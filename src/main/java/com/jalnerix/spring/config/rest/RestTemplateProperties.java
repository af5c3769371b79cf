/*
 * Binds rest-template.connect-timeout and rest-template.read-timeout as ints in milliseconds. Keys
 * that aren't set keep the defaults of 5 and 30 seconds. RestTemplateCreater reads both values
 * when it builds a client.
 */
package com.jalnerix.spring.config.rest;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * RestTemplate配置（rest-template），超时单位为毫秒
 */
@ConfigurationProperties(prefix = "rest-template")
public class RestTemplateProperties {

	/** 连接超时 */
	private int connectTimeout = 5000;

	/** 读取超时 */
	private int readTimeout = 30000;

	/**
	 * Milliseconds; the default 5000 is five seconds.
	 */
	public int getConnectTimeout() {
		return connectTimeout;
	}

	public void setConnectTimeout(int connectTimeout) {
		this.connectTimeout = connectTimeout;
	}

	public int getReadTimeout() {
		return readTimeout;
	}

	public void setReadTimeout(int readTimeout) {
		this.readTimeout = readTimeout;
	}
}
