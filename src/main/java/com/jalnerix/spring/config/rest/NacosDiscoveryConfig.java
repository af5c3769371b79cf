/*
 * Registers the application with service discovery and exposes a RestTemplate built from
 * RestTemplateProperties through RestTemplateCreater. Because of @LoadBalanced, requests through
 * this template can use a registered service name in place of a host, and the discovery client
 * resolves it to an instance.
 */
package com.jalnerix.spring.config.rest;

import com.jalnerix.util.request.RestTemplateCreater;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.AutoConfigureAfter;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.cloud.client.discovery.EnableDiscoveryClient;
import org.springframework.cloud.client.loadbalancer.LoadBalanced;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.client.RestTemplate;

/**
 * Nacos 配置类
 */
@Configuration
@EnableDiscoveryClient
@AutoConfigureAfter(RestTemplateProperties.class)
@EnableConfigurationProperties(RestTemplateProperties.class)
public class NacosDiscoveryConfig {
	@Autowired
	private RestTemplateProperties restTemplateProperties;

	@Bean
	@LoadBalanced
	public RestTemplate restTemplate(){
		RestTemplateCreater restTemplateCreater = new RestTemplateCreater(restTemplateProperties);
		// 根据配置文件参数创建实例模板
		return restTemplateCreater.restTemplate();
	}
}
