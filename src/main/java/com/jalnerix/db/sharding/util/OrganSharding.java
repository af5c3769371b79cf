/*
 * Spring bean, active when spring.datasource.sharding is ORGAN, that routes the current thread to
 * a database by organization ID and optional URL. initSharding loads the database map from
 * RoutingDatabase on first use, then tries the key "organId.url" before the key organId. It writes
 * the chosen database number and name into ThreadLocalContext. defaultDataBase points the thread
 * at "dataSource" instead. getSharCodeScope lists where those IDs come from: the user's organID
 * property and the servlet path.
 */
package com.jalnerix.db.sharding.util;

import com.jalnerix.context.ThreadLocalContext;
import com.jalnerix.dao.DBHandleCreator;
import com.jalnerix.db.model.Db_Database;
import com.jalnerix.db.sharding.RoutingDatabase;
import com.jalnerix.db.sharding.ShardCodeCallback;
import com.jalnerix.db.sharding.Shardingable;
import com.jalnerix.db.sharding.pojo.ShardCode;
import com.jalnerix.log.Ulog;
import com.jalnerix.util.string.StrUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Component;

/**
 * 按机构分库
 * 
 */
@Component
@ConditionalOnProperty(name = "spring.datasource.sharding", havingValue = "ORGAN")
public class OrganSharding implements Shardingable {

	@Autowired
	private RoutingDatabase routingDB;
	/**
	 * The map is static, so it is shared by all instances. Its keys are either an organ ID or an
	 * organ ID joined to a URL with a dot.
	 */
	private static final Map<String, Db_Database> dataSourceMap = new ConcurrentHashMap<String, Db_Database>();
	private boolean isInitDataSource = false;

	/**
	 * This sets the DB handle as well as the data source. initSharding sets only the data source
	 * number and name, and the handle is made afterwards by callers such as
	 * ShardingUtil.initShardingDBHandle.
	 */
	@Override
	public void defaultDataBase() {
		// 默认库
		ThreadLocalContext.get().setDbHandleable(
				DBHandleCreator.getInstance().getDBHandle("dataSource"));
		ThreadLocalContext.get().setDataSource("dataSource");
		ThreadLocalContext.get().setDataSourceName("默认库");
		Ulog.info("UserNo--------------------------："+StrUtil.trimStr(ThreadLocalContext.get().getUser().getOrganID())+" OrganSharding.defaultDataBase is " + ThreadLocalContext.get().getDataSourceName());
	}

	@Override
	public void initSharding(String... shardCode) {
		String organId = "";
		String url = "";
		// With fewer than two arguments, both parts stay empty and the lookup uses the key "".
		if (shardCode.length >= 2) {
			organId = StrUtil.trimStr(shardCode[0]);
			url = StrUtil.trimStr(shardCode[1]);
		}
		// Only the first call on an instance copies the routing map; later changes in
		// RoutingDatabase are not picked up by this instance.
		if (!isInitDataSource) {
			dataSourceMap.putAll(routingDB.initShardingMap());
			isInitDataSource = true;
		}
		Db_Database aDataSource = null;
		if (!StrUtil.isNull(url)) {
			// For example, ("A01", "/x") first tries "A01./x" and falls back to "A01" below if
			// that key is missing.
			aDataSource = dataSourceMap.get(organId + "." + url);
		}
		if (aDataSource == null) {
			aDataSource = dataSourceMap.get(organId);
			Ulog.info("UserNo--------------------------："+StrUtil.trimStr(ThreadLocalContext.get().getUser().getOrganID())+" aDataSource is null and then aDataSource is " +
					dataSourceMap.get(organId) +",organId = "+ organId);
		}

		// If neither key matches, the thread keeps whatever data source it already had.
		if (aDataSource != null) {
			ThreadLocalContext.get().setDataSource(
					aDataSource.getDatabaseNo());
			ThreadLocalContext.get().setDataSourceName(
					aDataSource.getDatabaseName());
			Ulog.info("UserNo--------------------------："+StrUtil.trimStr(ThreadLocalContext.get().getUser().getOrganID())+" ThreadLocalContext.get().setDataSource:" +
					aDataSource.getDatabaseNo());
		}
	}

	@Override
	public List<ShardCode> getSharCodeScope() {
		List<ShardCode> shardCodeList = new ArrayList<ShardCode>();
		// The user's organ ID comes first, followed by the servlet path.
		shardCodeList.add(defaultShardDbCode());
		shardCodeList.add(new ShardCode(ShardCode.Scope.Url));
		return shardCodeList;
	}

	@Override
	public ShardCode defaultShardDbCode() {
		// The callback returns its argument unchanged, so the result is just the trimmed organID
		// property.
		return new ShardCode("organID", ShardCode.Scope.UserProperty,
				new ShardCodeCallback() {

					@Override
					public String callback(String arg) {
						return arg;
					}
				});
	}

	@Override
	public ShardCode defaultShardLogCode() {
		return defaultShardDbCode();
	}
}
