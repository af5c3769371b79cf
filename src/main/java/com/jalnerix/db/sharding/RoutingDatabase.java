/*
 * Builds the map from full shard code to database configuration by reading every Db_Sharding row
 * and resolving its database_no to a Db_Database. Shard codes nest: findUpShard walks the up_shard
 * chain recursively so that each key carries its ancestors' codes.
 */
package com.jalnerix.db.sharding;

import com.jalnerix.context.ThreadLocalContext;
import com.jalnerix.db.model.Db_Database;
import com.jalnerix.db.model.Db_Sharding;
import com.jalnerix.log.Ulog;
import com.jalnerix.repository.AbsModelRepository;
import com.jalnerix.util.string.StrUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class RoutingDatabase {
    @Autowired
    private AbsModelRepository dao;

    /**
     * 加载分片代码与数据库配置的对应关系.
     * @return Map
     */
    public Map<String, Db_Database> initShardingMap() {
        Map<String, Db_Database> shardingMap = new HashMap<String, Db_Database>();

        Db_Sharding shard = new Db_Sharding();
        // Rows are read oldest first by crt_date. When two rows yield the same full code, the
        // later row overwrites the earlier one in the map.
        shard.setOrderBy(Db_Sharding.Field.crt_date.asc());
        shard.where().setCheckWhere(false);

        Db_Database db = new Db_Database();

        List<Db_Sharding> shardList = dao.findAll(shard, false);
        for (Db_Sharding aShard : shardList) {
            String shard_code = aShard.getShardCode();
            //有上级分片时拼接上级分片代码
            if (!StrUtil.isNull(aShard.getUpShard())) {
                // Example: a shard coded "01" whose parent is "A", itself under "ROOT", gets the
                // key "ROOT.A.01".
                shard_code = findUpShard(aShard.getUpShard()) + aShard.getShardCode();
            }
            db.where().addEq(Db_Database.Field.database_no, aShard.getDatabaseNo());
            shardingMap.put(shard_code, dao.findOne(db));
            Ulog.info("UserNo--------------------------：" + StrUtil.trimStr(ThreadLocalContext.get().getUser().getOrganID())
                    + " shardingMap.shard_code："
                    + shard_code
                    + ", shardingMap.value："
                    + shardingMap.get(shard_code).toString());
        }
        return shardingMap;
    }


    /**
     * 递归拼接上级分片代码, 以"."结尾.
     * @param up_shard up_shard
     * @return String
     */
    private String findUpShard(String up_shard) {
        if (StrUtil.isNull(up_shard)) {
            return "";
        }
        Db_Sharding shard = new Db_Sharding();
        shard.where().addEq(Db_Sharding.Field.shard_no, up_shard);
        shard = dao.findOne(shard);

        String shard_code = "";
        if (!StrUtil.isNull(shard.getUpShard())) {
            shard_code = findUpShard(shard.getUpShard());
        }
        // Ancestor codes are prepended before this code, each followed by ".". The result
        // therefore ends in a dot and joins directly to the child's code.
        return shard_code + StrUtil.trimStr(shard.getShardCode()) + ".";
    }


}
