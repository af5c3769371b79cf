/*
 * Applies declarative transactions by advising every method matched by the AspectJ expression in
 * spring.transaction.expression. Methods named query*, check*, get* or request* join an existing
 * transaction if there is one and are marked read-only. All other matched methods require a
 * transaction and roll back on any Throwable. The JdbcTemplate bean uses the autowired
 * RoutingDataSource.
 */
package com.jalnerix.spring.config.transaction;

import com.jalnerix.db.sharding.RoutingDataSource;

import java.util.Properties;

import javax.sql.DataSource;

import org.springframework.aop.aspectj.AspectJExpressionPointcut;
import org.springframework.aop.support.DefaultPointcutAdvisor;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.Lazy;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.interceptor.TransactionInterceptor;

/**
 * 事务配置 <br>
 * 按配置的切入表达式进行事务配置
 */
@Configuration
public class TransactionConfig{
	
	/**
	 * 事务管理对象
	 */
	@Autowired
	@Lazy
	private PlatformTransactionManager txManager;

	/**
	 * 切换源
	 */
	@Autowired
	private RoutingDataSource routingDataSource;

	/**
	 * 事务切入申明需要
	 */
	@Value("${spring.transaction.expression}")
	private String txExpression;

	/**
	 * 事务管理对象
	 * @param dataSource 数据源
	 * @return 事务管理对象
	 */
	@Bean("txManager")
	public DataSourceTransactionManager txManager(@Qualifier("routingDataSource")DataSource dataSource) {
		return new DataSourceTransactionManager(dataSource);
	}
	
	/**
	 * 默认的事务配置
	 */
    @Bean
    public DefaultPointcutAdvisor defaultPointcutAdvisor() {
    	DefaultPointcutAdvisor advisor = new DefaultPointcutAdvisor();
    	// txPointcut and txAdvice are plain private methods, not beans, so each call builds new
    	// objects that only this advisor holds.
    	advisor.setPointcut(txPointcut());
    	advisor.setAdvice(txAdvice());
    	return advisor;
    }


    /**
     * 事务配置
     * @return 事务配置
     */
	private TransactionInterceptor txAdvice() {
		TransactionInterceptor txInterceptor = new TransactionInterceptor();
		txInterceptor.setTransactionManager(txManager);
		Properties  txAttr = new Properties();
		// When several patterns match, the longest one wins. For example, getUser matches both
		// "get*" and "*", and the longer "get*" applies, so it runs with SUPPORTS and read-only.
		txAttr.setProperty("query*", "PROPAGATION_SUPPORTS,readOnly");
		txAttr.setProperty("check*", "PROPAGATION_SUPPORTS,readOnly");
		txAttr.setProperty("get*", "PROPAGATION_SUPPORTS,readOnly");
		txAttr.setProperty("request*", "PROPAGATION_SUPPORTS,readOnly");
		// The "-Throwable" rule makes checked exceptions and errors roll back too, not only
		// runtime exceptions.
		txAttr.setProperty("*", "PROPAGATION_REQUIRED,-Throwable");
		txInterceptor.setTransactionAttributes(txAttr);
		return txInterceptor;
	}

	/**
	 * 事务申明表达式
	 * @return 事务表达式
	 */
	private AspectJExpressionPointcut txPointcut() {
		AspectJExpressionPointcut pointcut = new AspectJExpressionPointcut();
		pointcut.setExpression(txExpression);
		return pointcut;
	}

	/**
	 * SpringJDBC操作对象
	 *
	 * @return SpringJDBC操作对象
	 */
	@Bean("defaultJdbcTemplate")
	public JdbcTemplate jdbcTemplate() {
		JdbcTemplate jdbcTemplate = new JdbcTemplate();
		jdbcTemplate.setDataSource(routingDataSource);
		return jdbcTemplate;
	}

	/**
	 * 指定数据源用的SpringJDBC操作对象：每次获取都新建，由获取方setDataSource(初始为切换源，JdbcTemplate要求数据源非空)
	 *
	 * @return SpringJDBC操作对象
	 */
	@Bean("moreJdbcTemplate")
	@Scope("prototype")
	public JdbcTemplate moreJdbcTemplate() {
		return new JdbcTemplate(routingDataSource);
	}
}
