package com.jalnerix.db.sharding;

import com.jalnerix.db.sharding.pojo.ShardCode;

import java.util.List;

/**
 * 需要分库分表实现的类需要实现.
 */
public interface Shardingable {
    /**
     * 还原数据源.
     */
    void defaultDataBase();

    /**
     * 初始化分片后的数据源.
     * @param shardCode ShardCode的对象的name值
     */
    void initSharding(String... shardCode);

    /**
     * 该对象所能产生的分表代码范围.
     * @return List
     */
    List<ShardCode> getSharCodeScope();

    /**
     * 系统默认分库代码.
     * @return ShardCode
     */
    ShardCode defaultShardDbCode();

    /**
     * 系统默认分表代码.
     * @return ShardCode
     */
    ShardCode defaultShardLogCode();
}
