/*
 * Spring bean, active when spring.datasource.sharding is NONE, that turns sharding off. It reuses
 * OrganSharding but makes initSharding do nothing and reports no shard code sources. The inherited
 * defaultDataBase still points the thread at "dataSource".
 */
package com.jalnerix.db.sharding.util;

import com.jalnerix.db.sharding.pojo.ShardCode;

import java.util.ArrayList;
import java.util.List;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Component;

/**
 * 不分库
 * 
 */
@Component
@ConditionalOnProperty(name = "spring.datasource.sharding", havingValue = "NONE")
public class NoneSharding extends OrganSharding {

	@Override
	public void initSharding(String... shardCode) {
		// 不分库
	}

	@Override
	public List<ShardCode> getSharCodeScope() {
		return new ArrayList<ShardCode>();
	}

	@Override
	public ShardCode defaultShardDbCode() {
		return new ShardCode("none", ShardCode.Scope.None);
	}
	@Override
	public ShardCode defaultShardLogCode() {
		return defaultShardDbCode();
	}
}
