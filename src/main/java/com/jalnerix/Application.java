/*
 * Starts the Spring application with scheduled tasks enabled and without Spring Boot's own data
 * source setup, so a data source bean must be declared by the application's own configuration.
 */
package com.jalnerix;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.jdbc.DataSourceAutoConfiguration;
import org.springframework.scheduling.annotation.EnableScheduling;

/**
 * 启动类：数据源由DruidDataSourceConfig创建，不用Spring Boot的数据源自动配置
 */
@SpringBootApplication(exclude = DataSourceAutoConfiguration.class)
@EnableScheduling
public class Application {

	public static void main(String[] args) {
		SpringApplication.run(Application.class, args);
	}
}
