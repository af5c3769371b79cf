/*
 * Wraps each request: it sets UTF-8 on request and response, tags the thread with a short unique
 * id, and builds the thread-local User from the session or from request data. It then logs the
 * start and the elapsed time around the rest of the chain. Anything thrown downstream is logged
 * and rethrown as a ServletException. The finally block always resets and removes the thread-local
 * context, so a pooled thread does not carry one request's user, paging or data source into the
 * next. Filter02ThreadLocalContext reads the User and thread id stored here.
 */
package com.jalnerix.web.filter;

import com.jalnerix.context.ThreadLocalContext;
import com.jalnerix.context.pojo.User;
import com.jalnerix.db.sharding.Shardingable;
import com.jalnerix.log.Ulog;
import com.jalnerix.spring.SpringContext;
import com.jalnerix.util.string.StrUtil;
import com.jalnerix.util.uuid.UniqueSeq;
import com.jalnerix.web.util.RequestUtil;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

/***
 * 00: 处理前后的一些操作,主要是记录日志
 * @see com.jalnerix.web.filter.Filter00TimeConsuming
 * 02: 初始化分片参数、查询条件、ThreadLocalContext的属性
 * @see com.jalnerix.web.filter.Filter02ThreadLocalContext
 * 03: 捕获异常
 * @see com.jalnerix.web.filter.Filter03Exception
 *
 */
public class Filter00TimeConsuming implements Filter {

	public void init(FilterConfig filterConfig) throws ServletException {
	}

	public void destroy() {

	}

	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
			throws IOException, ServletException {
		// The encoding must be set before any parameter is read, and initThreadLocalUser reads
		// parameters next; once parameters are parsed, a request encoding no longer takes effect.
		request.setCharacterEncoding("UTF-8");
		response.setCharacterEncoding("UTF-8");
		// Elapsed time is later divided by 1000.0, so 1530 ms is logged as 1.53 seconds.
		long startTime = System.currentTimeMillis();
		// The id is set before the first log line so that every line for this request carries it.
		ThreadLocalContext.get().setThreadUUID(UniqueSeq.shortUUID());
		initThreadLocalUser((HttpServletRequest) request);
		Ulog.debug("调用开始[" + startTime + "][" + ThreadLocalContext.get().getUser().getFuncID() + "][" + ThreadLocalContext.get().getThreadUUID() + "]");
		Ulog.debug("线程[" + Thread.currentThread().getId() + "]=" + ThreadLocalContext.get().getThreadUUID());
		// only a hash of the session id is logged, the id itself is a credential
		Ulog.debug("当前请求SessionID=[" + Integer.toHexString(((HttpServletRequest) request).getSession().getId().hashCode()) + "]");
		try {
			chain.doFilter(request, response);
		} catch (Throwable e) {
			e.printStackTrace();
			Ulog.error(e);
			throw new ServletException(e);// 交给容器按错误应答，不当作成功
		} finally {
			User user = ThreadLocalContext.get().getUser();
			// The menu ID is only present when some request carried funcName, so the shorter log
			// form is used otherwise.
			if (StrUtil.isNull(user) || StrUtil.isNull(user.getMenuID())) {
				Ulog.debug("调用结束,本次请求用时：" + (System.currentTimeMillis() - startTime) / 1000.0 + "秒[" + ThreadLocalContext.get().getThreadUUID() + "]");
			} else {
				Ulog.debug("调用结束[" + user.getMenuID() + "][" + user.getFuncID() + "],本次请求用时："
						+ (System.currentTimeMillis() - startTime) / 1000.0 + "秒[" + ThreadLocalContext.get().getThreadUUID() + "]");
			}
			// Runs even when the chain throws, because the thread goes back to the container's
			// pool with its thread-local still attached.
			clearThreadLocal();
		}
	}


	private void initThreadLocalUser(HttpServletRequest request) {
		String funcID = RequestUtil.getServletPath(request);
		String pk_uuid = StrUtil.trimStr(request.getParameter("pk_uuid"));
		User user = (User) request.getSession().getAttribute("UserAuthority");

		if (user == null) {
			if (StrUtil.isNull(pk_uuid)) {
				pk_uuid = "login_user";
			}
			user = new User();
			user.setOptID(pk_uuid);
			user.setId(pk_uuid);
			String organ_id = StrUtil.trimStr(request.getParameter("organ_id"));
			if (StrUtil.isNull(organ_id)) {
				organ_id = StrUtil.trimStr(request.getHeader("organ_id"));
			}
			user.setOrganID(organ_id);
		}
		initRqstType(request);
		ThreadLocalContext.get().setUser(user);
		// funcID is written onto the User object itself, which may be the session's object, so
		// clearThreadLocal blanks it again.
		ThreadLocalContext.get().getUser().setFuncID(funcID);
		ThreadLocalContext.get().setRqstSource(StrUtil.trimStr(request.getHeader("rqstSource")));
		getVersionCodeAndBundleCode(request);
		String menuId = StrUtil.trimStr(request.getParameter("funcName"));
		if (!StrUtil.isNull(menuId)) {
			// On a session user this value stays on the session object after the request, because
			// clearThreadLocal does not reset it.
			user.setMenuID(menuId);
		}
		Shardingable sharding = SpringContext.getBean(Shardingable.class);
	}

	/**
	 * Priority order: the rqstType parameter, then the rqstType header, else "AJAX" for a JSON
	 * body; otherwise the type is left as it is. For example, with no rqstType and Content-Type
	 * "application/json;charset=UTF-8", the type becomes AJAX.
	 */
	private void initRqstType(HttpServletRequest request) {
		String rqstType = StrUtil.trimStr(request.getParameter("rqstType"));
		if (StrUtil.isNull(rqstType)) {
			rqstType = request.getHeader("rqstType");
		}
		if (!StrUtil.isNull(rqstType)) {
			ThreadLocalContext.get().setRqstType(rqstType);
		} else {
			String contentType = StrUtil.trimStr(request.getHeader("content-type"));
			if (!StrUtil.isNull(contentType) && contentType.startsWith("application/json")) {
				ThreadLocalContext.get().setRqstType("AJAX");
			}
		}
	}

	/**
	 * Puts the fields back to their defaults (page 1, 10 rows, 0 total, empty strings) before
	 * remove(). This matters for objects reachable elsewhere, such as a session User, whose funcID
	 * is blanked here.
	 */
	private void clearThreadLocal() {
		ThreadLocalContext.get().getPageCount().setNowPage(1);
		ThreadLocalContext.get().getPageCount().setRows4Page(10);
		ThreadLocalContext.get().getPageCount().setAllRows(0);
		ThreadLocalContext.get().setRqstType("");
		ThreadLocalContext.get().setQueryTerms(null);
		ThreadLocalContext.get().getUser().setFuncID("");
		ThreadLocalContext.get().setDataSource("");
		ThreadLocalContext.get().setDataSourceName("");
		ThreadLocalContext.get().setDbHandleable(null);
		ThreadLocalContext.get().setBundle_code("");
		ThreadLocalContext.get().setVersion_code("");
		ThreadLocalContext.get().setThreadUUID("");
		ThreadLocalContext.remove();
	}

	/**
	 * Missing headers become empty strings, so later readers of these codes get "" rather than
	 * null.
	 */
	private void getVersionCodeAndBundleCode(HttpServletRequest request) {
		String version_code = request.getHeader("version_code");
		String bundle_code = request.getHeader("bundle_code");
		if (StrUtil.isNull(version_code)) {
			version_code = "";
		}
		if (StrUtil.isNull(bundle_code)) {
			bundle_code = "";
		}
		ThreadLocalContext.get().setVersion_code(version_code);
		ThreadLocalContext.get().setBundle_code(bundle_code);
	}
}
