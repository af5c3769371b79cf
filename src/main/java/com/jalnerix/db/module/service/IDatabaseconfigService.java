package com.jalnerix.db.module.service;

import com.jalnerix.db.model.Db_Database;
import com.jalnerix.msg.ReturnMsg;

import java.util.List;

/**
 * 数据库配置Service接口.
 */
public interface IDatabaseconfigService {
	/**
	 * 查询数据库.
	 * @param database 数据库
	 * @return 数据库
	 */
	public ReturnMsg querydataConfig(Db_Database database);
	/**
	 * 保存配置数据.
	 * @param db 数据库Model
	 * @return db
	 */
	public ReturnMsg saveconfigImformation(Db_Database db);
	/**
	 * 删除选中的数据.
	 * @param datadb 数据源
	 */
	public void delInformation(List<Db_Database> datadb);
	/**
	 * 修改数据库配置.
	 * @param db 数据库Model
	 * @return db
	 */
	public ReturnMsg modifyConfig(Db_Database db);
	/**
	 * 修改保存数据库配置.
	 * @param db 数据库Model
	 * @return db
	 */
	public ReturnMsg modifySaveConfig(Db_Database db);
	/**
	 * 测试数据回滚.
	 * @param database 数据库
	 * @return db
	 */
    ReturnMsg testRollback(Db_Database database);

}
