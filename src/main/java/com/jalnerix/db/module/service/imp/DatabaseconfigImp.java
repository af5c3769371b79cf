/*
 * Implements the database configuration service over the shared repository. It queries, creates,
 * loads, updates and deletes Db_Database rows and wraps each result in a ReturnMsg. Create and
 * update both run checkUrl first, which opens a throwaway Druid pool with the submitted URL and
 * credentials. They write to the repository only when that connection succeeds; otherwise
 * checkUrl's failure message is returned unchanged. Rows are addressed by database_no, which
 * saveconfigImformation generates itself.
 */
package com.jalnerix.db.module.service.imp;

import com.alibaba.druid.pool.DruidDataSource;
import com.alibaba.druid.pool.DruidPooledConnection;
import com.jalnerix.db.model.Db_Database;
import com.jalnerix.db.module.service.IDatabaseconfigService;
import com.jalnerix.log.Ulog;
import com.jalnerix.msg.Return;
import com.jalnerix.msg.ReturnMsg;
import com.jalnerix.repository.AbsModelRepository;
import com.jalnerix.repository.util.RepEnum;
import com.jalnerix.util.string.StrUtil;
import com.jalnerix.util.uuid.UniqueSeq;

import java.sql.SQLException;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 数据库Service实现.
 */
@Service
public class DatabaseconfigImp implements IDatabaseconfigService{
    /**
     * dao.
     */
	@Autowired
	private AbsModelRepository dao;

	@Override
	public ReturnMsg querydataConfig(Db_Database database) {
		// The filter is built on a fresh model so the incoming object is only read. Each criterion
		// is added only when its field is non-blank: number and name are matched by LIKE, and the
		// other four by equality.
		Db_Database db = new Db_Database();
		//数据库序号
        if (!StrUtil.isNull(database.getDatabaseNo())) {
            db.where().addLike(Db_Database.Field.database_no, database.getDatabaseNo());

        }
        //数据库名称
        if (!StrUtil.isNull(database.getDatabaseName())) {
            db.where().addLike(Db_Database.Field.database_name, database.getDatabaseName());
        }
        //数据库类型
        if (!StrUtil.isNull(database.getDatabaseType())) {
            db.where().addEq(Db_Database.Field.database_type, database.getDatabaseType());
        }
        //连接类型
        if (!StrUtil.isNull(database.getConnectType())) {
            db.where().addEq(Db_Database.Field.connect_type, database.getConnectType());
        }
        //数据库用户
        if (!StrUtil.isNull(database.getDbUser())) {
            db.where().addEq(Db_Database.Field.db_user, database.getDbUser());
        }
        //驱动类
        if (!StrUtil.isNull(database.getDriverClass())) {
            db.where().addEq(Db_Database.Field.driver_class, database.getDriverClass());
        }
        // RepEnum callbacks for the two type columns are attached to every query, whatever filters
        // were set.
        db.where().addCallback(new RepEnum("database_type", Db_Database.Field.database_type));
        db.where().addCallback(new RepEnum("connect_type", Db_Database.Field.connect_type));
        Return msg = new Return();
        msg.setDataList(dao.findAll(db), Db_Database.class);
        return msg.msg();


    }

    /**
     * 模拟测试，回滚.
     * @param database database
     */
    @Override
    public ReturnMsg testRollback(Db_Database database) {
        //测试事务 确定表中有这条数据，不为空
        dao.save(database);
        // The row is saved before the name is checked. A database name equal to the fixed text
        // "回滚" still reaches dao.save; only the returned message is marked failed.
        Return msg = new Return();
        if ("回滚".equals(database.getDatabaseName())) {
            msg.setFailMsg("测试失败回滚");
        }
        return msg.msg();
    }

	@Override
	public ReturnMsg saveconfigImformation(Db_Database db) {
        Return msg = checkUrl(db);
		if (!msg.isSuccessflag()) {
			return msg.msg();
		}
		// Runs only after the connection test has passed. A new short UUID always replaces any
		// database_no sent by the caller, and the returned message carries the success text set by
		// checkUrl.
		db.setDatabaseNo(UniqueSeq.shortUUID());
		dao.save(db);
        return msg.msg();

	}


	@Override
	public void delInformation(List<Db_Database> datadb) {
		for(Db_Database db : datadb){
			// Rows without a database_no are skipped rather than deleted, and each row deletes
			// only by its own number.
			if(!StrUtil.isNull(db.getDatabaseNo())){
				db.where().addEq(Db_Database.Field.database_no, db.getDatabaseNo());
				dao.delete(db);
			}
		}

	}



	@Override
	public ReturnMsg modifyConfig(Db_Database db) {
		db.where().addEq(Db_Database.Field.database_no, db.getDatabaseNo());
		db = dao.findOne(db);
        Return msg = new Return();
		msg.setDataTable(db, Db_Database.class);

        return msg.msg();
	}

	@Override
	public ReturnMsg modifySaveConfig(Db_Database db) {
        // Uses the same connection gate as saving; the update is then limited to the row whose
        // database_no the caller supplied.
        Return msg = checkUrl(db);
        if (!msg.isSuccessflag()) {
            return msg.msg();
        }
        db.where().addEq(Db_Database.Field.database_no, db.getDatabaseNo());

		dao.update(db);
        return msg.msg();
	}

    /**
     * 测试连接的可用性.
     * @param db 数据库
     * @return 连接显示
     */
    public Return checkUrl(Db_Database db) {
        Return msg = new Return();
        DruidDataSource new_ds = new DruidDataSource();
        new_ds.setUrl(StrUtil.trimStr(db.getUrl()));
        new_ds.setUsername(db.getDbUser());
        new_ds.setPassword(db.getDbPwd());
        // 连接不上时不无限等待
        new_ds.setMaxWait(3000);
        DruidPooledConnection connection = null;
        try {
            // A SQLException from getConnection logs the error and returns the failure message
            // early. The finally block still closes the pool and any connection obtained.
            connection = new_ds.getConnection();
            msg.setSuccessMsg("连接成功");
            new_ds.close();
        } catch (SQLException e1) {
            Ulog.error(e1);
            msg.setFailMsg("配置连接无效,请输入正确的连接信息");
            return msg;
        } finally {
            if (new_ds != null) {
                new_ds.close();
            }
            if (connection != null) {
                try {
                    connection.close();
                } catch (SQLException e) {
                    Ulog.error(e);
                }
            }
        }
        return msg;

    }
}
