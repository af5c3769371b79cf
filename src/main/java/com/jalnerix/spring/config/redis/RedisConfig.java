/*
 * Builds a Lettuce-backed Redis connection factory for either a cluster or a single node, chosen
 * by spring.redis.mode, then adds a RedisTemplate and a CacheManager on top. Only the values
 * "cluster" and "single" activate a factory method here; with any other value neither of them
 * runs. Numeric settings arrive as strings from RedisProperties and are parsed with
 * Integer.parseInt, so a missing or non-numeric value throws and stops context startup.
 */
package com.jalnerix.spring.config.redis;

import com.jalnerix.cache.Cache;
import com.jalnerix.cache.CacheManager;
import com.jalnerix.cache.redis.RedisCache;
import com.jalnerix.util.string.StrUtil;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.pool2.impl.GenericObjectPoolConfig;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.redis.connection.RedisClusterConfiguration;
import org.springframework.data.redis.connection.RedisConnectionFactory;
import org.springframework.data.redis.connection.RedisNode;
import org.springframework.data.redis.connection.RedisPassword;
import org.springframework.data.redis.connection.RedisStandaloneConfiguration;
import org.springframework.data.redis.connection.lettuce.LettuceConnectionFactory;
import org.springframework.data.redis.connection.lettuce.LettucePoolingClientConfiguration;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.serializer.GenericJackson2JsonRedisSerializer;
import org.springframework.data.redis.serializer.StringRedisSerializer;
import org.springframework.util.StringUtils;

@Configuration
@ConditionalOnClass(RedisCache.class)
public class RedisConfig {

    @Autowired
    private RedisProperties redisProp;

    @Bean
    @ConditionalOnProperty(name = "spring.redis.mode", havingValue = "cluster")
    public RedisConnectionFactory redisConnectionFactory4Cluster() {
        // 1、集群节点配置
        RedisClusterConfiguration config = new RedisClusterConfiguration();
        // Nodes is a comma-separated list of host:port entries; for example
        // "hostA:7000,hostB:7001" yields two RedisNode entries, and the HashSet drops repeated
        // identical entries.
        Set<String> serviceRedisNodes = new HashSet<>(Arrays.asList(redisProp.getCluster().getNodes().split(",")));
        Set<RedisNode> clusterNodes = new HashSet<>(serviceRedisNodes.size());
        for (String node : serviceRedisNodes) {
            // Spring's StringUtils.split cuts at the first ':' only and returns null when there is
            // none, so an entry without a port throws a NullPointerException on the next line.
            // Spaces around an entry are not trimmed, so a trailing space makes parseInt throw.
            String[] ipAndPort = StringUtils.split(node, ":");
            String ip = ipAndPort[0];
            Integer port = Integer.parseInt(ipAndPort[1]);
            clusterNodes.add(new RedisNode(ip, port));
        }
        config.setClusterNodes(clusterNodes);
        if (!StrUtil.isNull(redisProp.getPassword())) {
            config.setPassword(RedisPassword.of(redisProp.getPassword()));
        }

        // 2、连接池配置
        LettucePoolingClientConfiguration.LettucePoolingClientConfigurationBuilder lettucePool = LettucePoolingClientConfiguration.builder();
        // maxActive from the properties becomes the pool's maxTotal, the cap on connections in use
        // and idle together.
        GenericObjectPoolConfig pool = new GenericObjectPoolConfig();
        pool.setMaxIdle(Integer.parseInt(redisProp.getPool().getMaxIdle()));
        pool.setMaxTotal(Integer.parseInt(redisProp.getPool().getMaxActive()));
        pool.setMinIdle(Integer.parseInt(redisProp.getPool().getMinIdle()));
        lettucePool.poolConfig(pool);

        LettuceConnectionFactory factory = new LettuceConnectionFactory(config, lettucePool.build());
        // The database is optional in cluster mode, unlike single mode, where a missing database
        // fails parsing.
        if (!StrUtil.isNull(redisProp.getDatabase())) {
            factory.setDatabase(Integer.parseInt(redisProp.getDatabase()));
        }
        // The factory validates its shared native connection whenever a connection is requested.
        factory.setValidateConnection(true);
        return factory;
    }

    @Bean
    @ConditionalOnProperty(name = "spring.redis.mode", havingValue = "single")
    public RedisConnectionFactory redisConnectionFactory2Single() {
        // 1、单例节点配置
        RedisStandaloneConfiguration config = new RedisStandaloneConfiguration();
        config.setHostName(redisProp.getHost());
        config.setPort(Integer.parseInt(redisProp.getPort()));
        if (!StrUtil.isNull(redisProp.getPassword())) {
            config.setPassword(RedisPassword.of(redisProp.getPassword()));
        }
        // This parse runs unconditionally, so single mode requires a numeric database setting.
        config.setDatabase(Integer.parseInt(redisProp.getDatabase()));

        // 2、连接池配置
        LettucePoolingClientConfiguration.LettucePoolingClientConfigurationBuilder lettucePool = LettucePoolingClientConfiguration.builder();
        GenericObjectPoolConfig pool = new GenericObjectPoolConfig();
        pool.setMaxIdle(Integer.parseInt(redisProp.getPool().getMaxIdle()));
        pool.setMaxTotal(Integer.parseInt(redisProp.getPool().getMaxActive()));
        pool.setMinIdle(Integer.parseInt(redisProp.getPool().getMinIdle()));
        lettucePool.poolConfig(pool);

        return new LettuceConnectionFactory(config, lettucePool.build());
    }

    /**
     * 自定义RedisTemplate
     *
     * @param factory RedisConnectionFactory
     * @return RedisTemplate
     */
    @Bean("jedisTemplate")
    public RedisTemplate redisTemplate(RedisConnectionFactory factory) {
        RedisTemplate<String, String> redis = new RedisTemplate<>();
        redis.setConnectionFactory(factory);

        // Keys and hash keys are stored as plain strings. Values are stored as JSON that carries
        // type information, so GenericJackson2JsonRedisSerializer can restore the original class
        // on read.
        StringRedisSerializer strSerializer = new StringRedisSerializer();
        GenericJackson2JsonRedisSerializer jsonSerializer = new GenericJackson2JsonRedisSerializer();
        redis.setKeySerializer(strSerializer);
        redis.setHashKeySerializer(strSerializer);
        redis.setValueSerializer(jsonSerializer);
        redis.setHashValueSerializer(jsonSerializer);
        return redis;
    }

    /**
     * redis操作类
     *
     * @param cache Cache的实现类
     * @return 缓存管理对象
     */
    @Bean("CacheManager")
    public CacheManager cacheManager(Cache cache) {
        // Spring must be able to resolve a single Cache bean here, or context startup fails.
        return new CacheManager(cache);
    }

}
