/*
 * Describes where a shard code comes from and resolves it: the scope picks a request parameter,
 * the servlet path, a property of the current thread's user, a fixed value, or nothing. getValue
 * resolves that source and then passes the result through the optional callback. Constructors or
 * setters must set the scope before getValue is called.
 */
package com.jalnerix.db.sharding.pojo;

import com.jalnerix.context.ThreadLocalContext;
import com.jalnerix.db.sharding.ShardCodeCallback;
import com.jalnerix.log.Ulog;
import com.jalnerix.util.string.StrUtil;

public final class ShardCode {

	// 数据库编号 Key
	private String codeKey;
	// 编码来源。
	private ShardCode.Scope codeScope;
	// 值
	private String value;
	// 回调函数
	private ShardCodeCallback callback;

	/**
	 * Each constant selects a branch in getCodeScopeValue; None has no branch of its own and falls
	 * to the default, which returns an empty string.
	 */
	public enum Scope {
		Request, UserProperty, Url, Value, None
	}

	public ShardCode() {
	}

	public ShardCode(ShardCode.Scope codeScope) {
		this(null, codeScope, null,null);
	}

	public ShardCode(String codeKey, ShardCode.Scope codeScope) {
		this(codeKey, codeScope, null,null);
	}

	public ShardCode(String codeKey, ShardCode.Scope codeScope, String value) {
		this(codeKey, codeScope, value, null);
	}

	public ShardCode(String codeKey, ShardCode.Scope codeScope,
			ShardCodeCallback callback) {
		this(codeKey, codeScope, null, callback);
	}

	/**
	 * Every other constructor delegates here, so any argument they omit stays null.
	 */
	public ShardCode(String codeKey, ShardCode.Scope codeScope, String value,
			ShardCodeCallback callback) {
		this.codeKey = codeKey;
		this.codeScope = codeScope;
		this.value = value;
		this.callback = callback;
	}

	/**
	 * @return the codeKey
	 */
	public String getCodeKey() {
		return codeKey;
	}

	/**
	 * @param codeKey
	 *            the codeKey to set
	 */
	public void setCodeKey(String codeKey) {
		this.codeKey = codeKey;
	}

	/**
	 * @return the codeScope
	 */
	public ShardCode.Scope getCodeScope() {
		return codeScope;
	}

	/**
	 * @param codeScope
	 *            the codeScope to set
	 */
	public void setCodeScope(ShardCode.Scope codeScope) {
		this.codeScope = codeScope;
	}

	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * 获取分库编码
	 * 
	 * @param request
	 * @return
	 */
	public String getValue(javax.servlet.ServletRequest request) {
		// The callback gets the raw resolved value, which for the Value scope with no value set is
		// null.
		String value = getCodeScopeValue(request);
		// 如果存在回调函数。则给回调函数处理。
		if (callback != null) {
			value = callback.callback(value);
		}
		return value;
	}

	/**
	 * 获取编码或者编码key值。
	 * 
	 * @param request
	 * @return
	 */
	@SuppressWarnings("static-access")
	private String getCodeScopeValue(javax.servlet.ServletRequest request) {
		// Only the Request and Url scopes read the request, so other scopes accept a null request.
		boolean needRequest = Scope.Request.equals(this.getCodeScope())
				|| Scope.Url.equals(this.getCodeScope());
		if (needRequest && request == null) {
			throw new RuntimeException("入参不能为空");
		}
		switch (this.getCodeScope()) {
		case Request:
			// Here codeKey names the request parameter to read.
			return StrUtil.trimStr(request.getParameter(this.getCodeKey()));
		case Url:
			return StrUtil
					.trimStr(com.jalnerix.web.util.RequestUtil
							.getServletPath(request));
		case UserProperty:
			// codeKey is read as a bean property of the thread's user, so with codeKey "organID"
			// the user's organID property is returned.
			if(ThreadLocalContext.get() != null && ThreadLocalContext.get().getUser() != null){
				String value = "";
				try {
					value = StrUtil.trimStr(org.apache.commons.beanutils.PropertyUtils
							.getProperty(ThreadLocalContext.get().getUser(),
									this.getCodeKey()));
					Ulog.info("UserNo--------------------------："+StrUtil.trimStr(ThreadLocalContext.get().getUser().getOrganID())+" PropertyUtils.getProperty获取到的机构号为："
							+StrUtil.trimStr(org.apache.commons.beanutils.PropertyUtils
									.getProperty(ThreadLocalContext.get().getUser(),
											this.getCodeKey())));
				} catch (Exception e) {
					// A failed property lookup is only logged, and value stays "" unless it was
					// already assigned before the failure.
					Ulog.error(e);
				}
				return value;
			}
			else{
				// 无当前用户，不能读取机构号
				Ulog.info("UserNo--------------------------："+" case UserPreperty：");
			}
			// With no context or no user, the empty string is returned instead of throwing.
			return "";
		case Value:
			// Unlike the other scopes, the stored value is returned untrimmed.
			return this.value;
		default:
			return "";
		}
	}
}
