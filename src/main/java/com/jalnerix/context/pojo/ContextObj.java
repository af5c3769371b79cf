/*
 * Request-scoped state for one thread: paging, user, query terms, data-source choice, version and
 * bundle codes, and trace identifiers. Most setters simply overwrite. setRqstSource assigns only
 * while StrUtil.isNull holds for the current value, and getThreadUUID generates an id on first
 * read. setDataSource also logs the calling location and the whole call stack through Ulog.
 */
package com.jalnerix.context.pojo;

import com.jalnerix.dao.DBHandleable;
import com.jalnerix.log.Ulog;
import com.jalnerix.util.string.StrUtil;
import com.jalnerix.util.uuid.UniqueSeq;

import java.util.Map;

public class ContextObj {

	private PageCount pageCount = new PageCount(); // 分页信息
	private User user = new User(); // 登录用户信息
	private String rqstType = ""; // 请求类型
	private String threadUUID = ""; // 线程UUID
	private Map<String, Object> queryTerms = null; // 查询条件
	private String dataSource = ""; // 操作数据源
	private String dataSourceName = ""; // 数据源别名
	private DBHandleable dbHandleable = null; // 用于控制多数据源的统一处理
	private String rqstSource = ""; // 请求来源，只设置一次
	private String version_code = ""; // 版本号
	private String bundle_code = ""; // 包编码
	private String policyUuid = ""; // 保单UUID
	private String traceId = ""; // 链路ID

	public String getVersion_code() {
		return version_code;
	}

	public void setVersion_code(String version_code) {
		this.version_code = version_code;
	}

	public String getBundle_code() {
		return bundle_code;
	}

	public void setBundle_code(String bundle_code) {
		this.bundle_code = bundle_code;
	}

	public String getRqstSource() {
		return rqstSource;
	}

	public void setRqstSource(String rqstSource) {
		// Once a value has been kept, later calls leave it unchanged.
		if (StrUtil.isNull(this.rqstSource)) {
			this.rqstSource = rqstSource;
		}
	}

	public DBHandleable getDbHandleable() {
		return dbHandleable;
	}

	public void setDbHandleable(DBHandleable dbHandleable) {
		this.dbHandleable = dbHandleable;
	}

	public String getDataSourceName() {
		return dataSourceName;
	}

	public void setDataSourceName(String dataSourceName) {
		this.dataSourceName = dataSourceName;
	}

	public String getDataSource() {
		return dataSource;
	}

	public void setDataSource(String dataSource) {
		this.dataSource = dataSource;

		// The source is assigned before logging, so the value is stored even if building the log
		// text fails.
		Ulog.info("调用数据源设置=========" + this.callMethod());
		Ulog.info("调用数据源设置堆栈信息=========" + this.callStack());
	}

	// 返回第一个不在 Ulog.excludeClass 中的调用位置
	private String callMethod() {

		StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();

		String className = "";
		String[] classAttr = null;

		// Frames run from the innermost call outwards, starting with getStackTrace itself, so the
		// first frame whose class is not excluded is the nearest outside caller.
		for (StackTraceElement ste : stackTrace) {
			className = ste.toString();
			// A frame such as "com.x.Foo.bar(Foo.java:42)" gives "Foo.java:42", and splitting on
			// dots gives "Foo" as classAttr[0].
			className = className.substring(className.indexOf("(") + 1, className.indexOf(")"));
			classAttr = className.split("\\.");

			if (!Ulog.excludeClass.contains(classAttr[0])) {
				return className;
			}
		}
		// If every frame is excluded, this is the outermost frame's location; with no frames it
		// stays empty.
		return className;
	}

	// 拼接整个调用栈的位置信息
	private String callStack() {
		StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();

		StringBuilder sb = new StringBuilder();
		String className = "";
		for (StackTraceElement ste : stackTrace) {
			className = ste.toString();
			className = className.substring(className.indexOf("(") + 1, className.indexOf(")"));

			// Each location is followed by "<--", including the last, giving text like
			// "Thread.java:1559<--ContextObj.java:133<--".
			sb.append(className).append("<--");
		}

		return sb.toString();
	}

	public Map<String, Object> getQueryTerms() {
		return queryTerms;
	}

	public void setQueryTerms(Map<String, Object> queryTerms) {
		this.queryTerms = queryTerms;
	}

	public String getRqstType() {
		return rqstType;
	}

	public void setRqstType(String rqstType) {
		this.rqstType = rqstType;
	}

	public PageCount getPageCount() {
		return pageCount;
	}

	public void setPageCount(PageCount pageCount) {
		this.pageCount = pageCount;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public String getThreadUUID() {
		// A null or empty id is replaced by a generated short UUID, which later reads then return.
		if (StrUtil.isNull(this.threadUUID)) {
			this.threadUUID = UniqueSeq.shortUUID();
		}
		return threadUUID;
	}

	public void setThreadUUID(String threadUUID) {
		this.threadUUID = threadUUID;
	}

	public String getPolicyUuid() {
		return policyUuid;
	}

	public void setPolicyUuid(String policyUuid) {
		this.policyUuid = policyUuid;
	}

	public String getTraceId() {
		return traceId;
	}

	public void setTraceId(String traceId) {
		this.traceId = traceId;
	}
	
	
}
