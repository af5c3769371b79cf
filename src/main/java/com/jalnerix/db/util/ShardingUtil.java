/*
 * Static entry points that fetch the active Shardingable bean from SpringContext and delegate to
 * it. Which routing applies depends on the configured sharding bean.
 */
package com.jalnerix.db.util;

import com.jalnerix.context.ThreadLocalContext;
import com.jalnerix.dao.DBHandleCreator;
import com.jalnerix.db.sharding.Shardingable;
import com.jalnerix.spring.SpringContext;

/**
 * 分库工具
 * 
 */
public class ShardingUtil {

	/**
	 * 默认库。
	 */
	public static void defaultDataBase() {
		SpringContext.getBean(Shardingable.class).defaultDataBase();
	}

	public static void initShardingDBHandle(String orgainID) {
		initSharding(orgainID);
		// This must run after initSharding because it builds the handle from the data source just
		// stored; if nothing matched, the thread's earlier data source is used.
		ThreadLocalContext.get().setDbHandleable(
				DBHandleCreator.getInstance().getDBHandle(ThreadLocalContext.get().getDataSource()));
	}

	/**
	 * 根据机构分库。
	 */
	public static void initSharding(String orgainID) {
		// Under organ sharding, an empty function ID skips the combined key and matches by organ
		// alone.
		initSharding(orgainID, "");
	}

	/**
	 * 指定机构和url进行分库。
	 */
	public static void initSharding(String orgainID, String funcID) {
		SpringContext.getBean(Shardingable.class).initSharding(orgainID, funcID);
	}
}
