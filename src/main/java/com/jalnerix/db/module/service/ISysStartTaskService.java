package com.jalnerix.db.module.service;

import com.jalnerix.msg.ReturnMsg;
import com.jalnerix.sys.model.Sys_Startup_Run;

import java.util.List;
import java.util.Map;

/**
 * 系统内置任务配置Service接口.
 */
public interface ISysStartTaskService {
	/**
	 * 查询任务.
	 * @param startup_no 查询条件
	 * @return startup
	 */
	public List<Sys_Startup_Run> querySysStartConfig(Map<String, Object> startup_no);
	/**
	 * 新增.
	 * @param startUp startUp
	 */
	public ReturnMsg addSysStartConfig(Sys_Startup_Run startUp);
	/**
	 * 删除.
	 * @param startUp startUp
	 */
	public void delSysStartConfig(Map<String, Object> startUp);
	/**
	 * 修改系统内置任务配置.
	 * @param startup_no id
	 * @return startup
	 */
	public ReturnMsg modifySysStartConfig(String startup_no);
	/**
	 * 修改系统内置保存配置.
	 * @param startUp 修改内容
	 * @return startup
	 */
	public ReturnMsg modifySysStartSaveConfig(Map<String, Object> startUp);

}
