package com.jalnerix.db.sharding;

public interface ShardCodeCallback {
	/**
	 * 根据IShardCode能取出唯一的分库分表代码.
	 * <br>注意: 本回调传进来的shardCode已经是知道去分片结果<br>
	 * <br>
     * 用于比如说不同的日志表实现分在不同的库中,则需要根据shardCode新产生相应的日志表名称<br>
	 * <br>
	 * @param shardCode String
     * @return String
	 */
	String callback(String shardCode);
	
}
