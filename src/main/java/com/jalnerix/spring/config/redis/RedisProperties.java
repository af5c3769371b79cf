/*
 * Binds the spring.redis properties, including the nested cluster and pool groups, into plain
 * string fields. Nothing here parses or validates a value, so a malformed number or mode only
 * shows up where the string is later converted. Cluster and Pool start as empty objects, so
 * spring.redis.cluster.* and spring.redis.pool.* bind into them, and their getters are non-null
 * unless a caller sets null.
 */
package com.jalnerix.spring.config.redis;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * redis配置参数(spring.redis)
 * <p>
 * 所有值均按字符串读取，由RedisConfig转换为所需类型。
 */
@Component
@ConfigurationProperties(prefix = "spring.redis")
public class RedisProperties {

    /**
     * 单例模式的主机
     */
    private String host;

    /**
     * 单例模式的端口
     */
    private String port;

    /**
     * 密码
     */
    private String password;

    /**
     * 数据库序号
     */
    private String database;

    /**
     * 连接模式：single(单例) 或 cluster(集群)
     */
    private String mode;

    /**
     * 缓存实现：mapCache 或 redisCache
     */
    private String cacheManager;

    /**
     * 集群配置
     */
    private Cluster cluster = new Cluster();

    /**
     * 连接池配置
     */
    private Pool pool = new Pool();

    /**
     * Returned as configured, or null when the property is absent.
     */
    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    /**
     * Text, not a number; a value such as "abc" is stored without error.
     */
    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * The database index is held as text too and is null when unset.
     */
    public String getDatabase() {
        return database;
    }

    public void setDatabase(String database) {
        this.database = database;
    }

    /**
     * Any string is kept, including one that is neither single nor cluster.
     */
    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    /**
     * No check on the value; an unknown cache name is stored as given.
     */
    public String getCacheManager() {
        return cacheManager;
    }

    public void setCacheManager(String cacheManager) {
        this.cacheManager = cacheManager;
    }

    public Cluster getCluster() {
        return cluster;
    }

    /**
     * Passing null makes getCluster return null; the field's initial instance only covers the case
     * where nothing is set.
     */
    public void setCluster(Cluster cluster) {
        this.cluster = cluster;
    }

    /**
     * Non-null by default, so nested pool keys can bind without a pool object being created
     * elsewhere.
     */
    public Pool getPool() {
        return pool;
    }

    public void setPool(Pool pool) {
        this.pool = pool;
    }

    /**
     * 集群配置(spring.redis.cluster)
     */
    public static class Cluster {

        /**
         * 集群节点，逗号分隔的 host:port 列表
         */
        private String nodes;

        /**
         * Raw comma-separated text; nothing here splits it or checks the host:port entries.
         */
        public String getNodes() {
            return nodes;
        }

        public void setNodes(String nodes) {
            this.nodes = nodes;
        }
    }

    /**
     * 连接池配置(spring.redis.pool)
     */
    public static class Pool {

        /**
         * 最大空闲连接数
         */
        private String maxIdle;

        /**
         * 最大连接数
         */
        private String maxActive;

        /**
         * 最小空闲连接数
         */
        private String minIdle;

        /**
         * Pool sizes are strings as well, so non-numeric text is accepted here and can only fail
         * later.
         */
        public String getMaxIdle() {
            return maxIdle;
        }

        public void setMaxIdle(String maxIdle) {
            this.maxIdle = maxIdle;
        }

        public String getMaxActive() {
            return maxActive;
        }

        public void setMaxActive(String maxActive) {
            this.maxActive = maxActive;
        }

        public String getMinIdle() {
            return minIdle;
        }

        public void setMinIdle(String minIdle) {
            this.minIdle = minIdle;
        }
    }
}
