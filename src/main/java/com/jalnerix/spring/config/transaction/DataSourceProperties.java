/*
 * Binds spring.datasource into fields that are nearly all strings, so pool sizes, wait times and
 * test switches are kept as raw text and nothing here parses or checks them. Only paging is a real
 * boolean, and it defaults to false. otherDatasource reuses this same class, so each extra data
 * source binds the full set of fields, including its own druid map and further nested data
 * sources. The druid map collects whatever keys sit under spring.datasource.druid without
 * interpreting them. Both maps stay null when no such keys are configured.
 */
package com.jalnerix.spring.config.transaction;

import java.util.Map;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * 数据源配置（spring.datasource），数值与开关按字符串读入，由DruidDataSourceConfig解析
 */
@Component
@ConfigurationProperties(prefix = "spring.datasource")
public class DataSourceProperties {

	/** 连接地址 */
	private String url;

	/** 用户名 */
	private String username;

	/** 密码 */
	private String password;

	/** 初始连接数 */
	private String initialSize;

	/** 最小空闲连接数 */
	private String minIdle;

	/** 最大连接数 */
	private String maxActive;

	/** 获取连接最大等待毫秒数 */
	private String maxWait;

	/** 空闲连接检测间隔毫秒数 */
	private String timeBetweenEvictionRunsMillis;

	/** 连接最小空闲毫秒数 */
	private String minEvictableIdleTimeMillis;

	/** 连接检测sql */
	private String validationQuery;

	/** 空闲时检测 */
	private String testWhileIdle;

	/** 借出时检测 */
	private String testOnBorrow;

	/** 归还时检测 */
	private String testOnReturn;

	/** 缓存PreparedStatement */
	private String poolPreparedStatements;

	/** 每连接缓存PreparedStatement数 */
	private String maxPoolPreparedStatementPerConnectionSize;

	/** 连接属性 */
	private String connectionProperties;

	/** 合并多个数据源的监控 */
	private String useGlobalDataSourceStat;

	/** 数据库方言（DBTypes） */
	private String dialect;

	/** Druid其他配置 */
	private Map<String, Object> druid;

	/** 其他数据源，键为数据源的bean名称 */
	private Map<String, DataSourceProperties> otherDatasource;

	/** 是否分页 */
	private boolean paging;

	public String getUrl() {
		return url;
	}

	/**
	 * Stored as given, and null when the property is absent.
	 */
	public void setUrl(String url) {
		this.url = url;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * Text such as "5"; it is null when the key is absent, so a reader must handle null before
	 * parsing.
	 */
	public String getInitialSize() {
		return initialSize;
	}

	public void setInitialSize(String initialSize) {
		this.initialSize = initialSize;
	}

	public String getMinIdle() {
		return minIdle;
	}

	public void setMinIdle(String minIdle) {
		this.minIdle = minIdle;
	}

	public String getMaxActive() {
		return maxActive;
	}

	public void setMaxActive(String maxActive) {
		this.maxActive = maxActive;
	}

	/**
	 * Kept as text; an entry like "60s" is stored unchanged, since nothing here converts or
	 * validates it.
	 */
	public String getMaxWait() {
		return maxWait;
	}

	public void setMaxWait(String maxWait) {
		this.maxWait = maxWait;
	}

	public String getTimeBetweenEvictionRunsMillis() {
		return timeBetweenEvictionRunsMillis;
	}

	public void setTimeBetweenEvictionRunsMillis(String timeBetweenEvictionRunsMillis) {
		this.timeBetweenEvictionRunsMillis = timeBetweenEvictionRunsMillis;
	}

	public String getMinEvictableIdleTimeMillis() {
		return minEvictableIdleTimeMillis;
	}

	public void setMinEvictableIdleTimeMillis(String minEvictableIdleTimeMillis) {
		this.minEvictableIdleTimeMillis = minEvictableIdleTimeMillis;
	}

	public String getValidationQuery() {
		return validationQuery;
	}

	public void setValidationQuery(String validationQuery) {
		this.validationQuery = validationQuery;
	}

	/**
	 * A switch held as text, e.g. "true"; other words are not rejected here.
	 */
	public String getTestWhileIdle() {
		return testWhileIdle;
	}

	public void setTestWhileIdle(String testWhileIdle) {
		this.testWhileIdle = testWhileIdle;
	}

	public String getTestOnBorrow() {
		return testOnBorrow;
	}

	public void setTestOnBorrow(String testOnBorrow) {
		this.testOnBorrow = testOnBorrow;
	}

	public String getTestOnReturn() {
		return testOnReturn;
	}

	public void setTestOnReturn(String testOnReturn) {
		this.testOnReturn = testOnReturn;
	}

	/**
	 * Also a switch stored as text; it is not checked against the per-connection size below.
	 */
	public String getPoolPreparedStatements() {
		return poolPreparedStatements;
	}

	public void setPoolPreparedStatements(String poolPreparedStatements) {
		this.poolPreparedStatements = poolPreparedStatements;
	}

	/**
	 * A count held as a string, null when unset.
	 */
	public String getMaxPoolPreparedStatementPerConnectionSize() {
		return maxPoolPreparedStatementPerConnectionSize;
	}

	public void setMaxPoolPreparedStatementPerConnectionSize(String maxPoolPreparedStatementPerConnectionSize) {
		this.maxPoolPreparedStatementPerConnectionSize = maxPoolPreparedStatementPerConnectionSize;
	}

	/**
	 * Kept as one string and never split into separate properties here.
	 */
	public String getConnectionProperties() {
		return connectionProperties;
	}

	public void setConnectionProperties(String connectionProperties) {
		this.connectionProperties = connectionProperties;
	}

	public String getUseGlobalDataSourceStat() {
		return useGlobalDataSourceStat;
	}

	public void setUseGlobalDataSourceStat(String useGlobalDataSourceStat) {
		this.useGlobalDataSourceStat = useGlobalDataSourceStat;
	}

	/**
	 * Kept as text; nothing here checks it against a set of dialect names.
	 */
	public String getDialect() {
		return dialect;
	}

	public void setDialect(String dialect) {
		this.dialect = dialect;
	}

	/**
	 * Null until some spring.datasource.druid.* key is bound; the bound map itself is returned,
	 * not a copy.
	 */
	public Map<String, Object> getDruid() {
		return druid;
	}

	public void setDruid(Map<String, Object> druid) {
		this.druid = druid;
	}

	/**
	 * Each value is a full DataSourceProperties, keyed by the bean name of the extra data source,
	 * and may itself declare further otherDatasource entries.
	 */
	public Map<String, DataSourceProperties> getOtherDatasource() {
		return otherDatasource;
	}

	public void setOtherDatasource(Map<String, DataSourceProperties> otherDatasource) {
		this.otherDatasource = otherDatasource;
	}

	/**
	 * A primitive, so an unset property reads as false rather than null.
	 */
	public boolean isPaging() {
		return paging;
	}

	public void setPaging(boolean paging) {
		this.paging = paging;
	}
}
