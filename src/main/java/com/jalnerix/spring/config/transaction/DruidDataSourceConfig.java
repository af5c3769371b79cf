/*
 * Builds Druid connection pools from DataSourceProperties after injection and registers each one
 * as a singleton bean. One pool, named "dataSource", uses the top-level settings, and one more is
 * added per entry of the other-datasource map, named by that entry's key. Beans added through
 * registerSingleton count as fully initialized, so the factory runs no initialization callbacks on
 * them.
 */
package com.jalnerix.spring.config.transaction;

import com.alibaba.druid.pool.DruidDataSource;
import com.jalnerix.util.string.StrUtil;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.context.annotation.Configuration;

/**
 * 从文件中读取数据源配置文件
 */
@Configuration
public class DruidDataSourceConfig {

    /**
     * 配置BeanFactory
     */
    @Autowired
    private ConfigurableBeanFactory beanFactory;

    /**
     * 数据库配置
     */
    @Autowired
    private DataSourceProperties dbProps;

    /**
     * 创建数据源
     *
     * @param beanName Druid Bean Names
     * @param db 数据库配置
     */
    private void createDataSource(String beanName, DataSourceProperties db) {
        // Integer.parseInt throws on null or blank input, so every pool needs all of its numeric
        // settings. Boolean.parseBoolean gives false for anything other than "true" in any case,
        // so a missing flag turns that option off.
        DruidDataSource dataSource = new DruidDataSource();
        dataSource.setUrl(db.getUrl());
        dataSource.setUsername(db.getUsername());
        dataSource.setPassword(db.getPassword());
        dataSource.setInitialSize(Integer.parseInt(db.getInitialSize()));
        dataSource.setMinIdle(Integer.parseInt(db.getMinIdle()));
        dataSource.setMaxActive(Integer.parseInt(db.getMaxActive()));
        dataSource.setMaxWait(Integer.parseInt(db.getMaxWait()));
        dataSource.setTimeBetweenEvictionRunsMillis(Integer.parseInt(db.getTimeBetweenEvictionRunsMillis()));
        dataSource.setMinEvictableIdleTimeMillis(Integer.parseInt(db.getMinEvictableIdleTimeMillis()));
        dataSource.setValidationQuery(db.getValidationQuery());
        dataSource.setTestWhileIdle(Boolean.parseBoolean(db.getTestWhileIdle()));
        dataSource.setTestOnBorrow(Boolean.parseBoolean(db.getTestOnBorrow()));
        dataSource.setTestOnReturn(Boolean.parseBoolean(db.getTestOnReturn()));
        dataSource.setPoolPreparedStatements(Boolean.parseBoolean(db.getPoolPreparedStatements()));
        dataSource.setMaxPoolPreparedStatementPerConnectionSize(Integer.parseInt(db.getMaxPoolPreparedStatementPerConnectionSize()));
        dataSource.setConnectionProperties(db.getConnectionProperties());
        dataSource.setUseGlobalDataSourceStat(Boolean.parseBoolean(db.getUseGlobalDataSourceStat()));
        // registerSingleton throws if the name is already bound, so an extra datasource keyed
        // "dataSource", or by any existing bean name, fails startup.
        beanFactory.registerSingleton(beanName, dataSource);
    }

    /**
     * 获取配置参数
     *
     * @param db 数据库配置
     * @param key 配置项
     *
     * @return 值
     */
    private String config(DataSourceProperties db, String key) {
        if (StrUtil.isNull(db.getDruid())) {
            return "";
        } else if (StrUtil.isNull(db.getDruid().get(key))) {
            return (String) dbProps.getDruid().get(key);
        } else {
            return (String) db.getDruid().get(key);
        }
    }

    /**
     * 创建连接池
     */
    @PostConstruct
    public void createPort() {

        //默认数据库连接
        createDataSource("dataSource",dbProps);

        //其他数据库连接
        if (dbProps.getOtherDatasource()!=null) {
            // Each extra pool is built only from its own entry, and settings missing there are not
            // taken from the default pool.
            dbProps.getOtherDatasource().forEach((beanName,db)-> {
                createDataSource(beanName,db);
            });
        }

    }

}
