/*
 * Serializable holder for the signed-in user's identifiers, names and current function and menu.
 * setFuncID also copies the function into the SLF4J MDC of the calling thread, so log output from
 * that thread can carry it.
 */
package com.jalnerix.context.pojo;

import java.io.Serializable;

import org.slf4j.MDC;

/**
 * 登录用户信息，存于session的"UserAuthority"
 */
public class User implements Serializable {

	/**
	 * Keeps the serialized form stable. Changing it makes instances serialized before the change
	 * unreadable.
	 */
	private static final long serialVersionUID = 1L;

	/** 用户编号 */
	private String id;

	/** 操作员编号 */
	private String optID;

	/** 操作员名称 */
	private String optName;

	/** 机构编号 */
	private String organID;

	/** 当前功能（请求路径） */
	private String funcID;

	/** 当前菜单 */
	private String menuID;

	/** 会话编号 */
	private String sessionId;

	/** 部门类型 */
	private String dept_type;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getOptID() {
		return optID;
	}

	public void setOptID(String optID) {
		this.optID = optID;
	}

	public String getOptName() {
		return optName;
	}

	public void setOptName(String optName) {
		this.optName = optName;
	}

	public String getOrganID() {
		return organID;
	}

	public void setOrganID(String organID) {
		this.organID = organID;
	}

	public String getFuncID() {
		return funcID;
	}

	/**
	 * 设置当前功能，并记入日志上下文（错误日志按其统计）
	 */
	public void setFuncID(String funcID) {
		this.funcID = funcID;
		// MDC is per thread, so the value applies only to the thread that called this setter. It
		// stays until it is overwritten or cleared.
		MDC.put("funcID", funcID);
	}

	public String getMenuID() {
		return menuID;
	}

	public void setMenuID(String menuID) {
		this.menuID = menuID;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getDept_type() {
		return dept_type;
	}

	public void setDept_type(String dept_type) {
		this.dept_type = dept_type;
	}
}
