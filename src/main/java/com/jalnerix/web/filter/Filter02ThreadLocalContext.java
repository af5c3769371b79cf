/*
 * Fills in the rest of the per-request state after the User is already in ThreadLocalContext. It
 * takes shard codes from the Spring Shardingable bean, builds a queryTerms map from the request
 * parameters, and sets paging (order, rows per page, current page). It logs the function and
 * paging details and then passes the request on, wrapping anything thrown in a ServletException.
 * Filter00TimeConsuming's clearThreadLocal resets the paging, queryTerms and related fields after
 * the request.
 */
package com.jalnerix.web.filter;

import com.jalnerix.context.ThreadLocalContext;
import com.jalnerix.context.pojo.PageCount;
import com.jalnerix.context.pojo.User;
import com.jalnerix.db.sharding.Shardingable;
import com.jalnerix.log.Ulog;
import com.jalnerix.spring.SpringContext;
import com.jalnerix.util.date.DateUtil;
import com.jalnerix.util.json.JsonUtil;
import com.jalnerix.util.string.StrUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/**
 * 初始化分片参数、查询条件、ThreadLocalContext的属性
 */
public class Filter02ThreadLocalContext implements Filter {

	public void init(FilterConfig filterConfig) throws ServletException {

	}

	public void destroy() {

	}

	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
		// Assumes the earlier filter has already put a User in the context, since its funcID is
		// logged below.
		User user = ThreadLocalContext.get().getUser();
		initSharding(request);
		ThreadLocalContext.get().setQueryTerms(initQueryTerm(request));
		PageCount pageCount = ThreadLocalContext.get().getPageCount();
		pageCount.setOrderBy(StrUtil.trimStr(request.getParameter("order")));
		String row4Page = StrUtil.trimStr(request.getParameter("row4Page"));
		String nowPage = StrUtil.trimStr(request.getParameter("nowPage"));
		// A missing row4Page keeps the PageCount's current value, which is 10 after a reset, while
		// nowPage falls back to 1 on every request. A non-numeric value throws
		// NumberFormatException before the chain runs.
		if (!StrUtil.isNull(row4Page)) {
			pageCount.setRows4Page(Integer.parseInt(row4Page));
		}
		if (!StrUtil.isNull(nowPage)) {
			pageCount.setNowPage(Integer.parseInt(nowPage));
		} else {
			pageCount.setNowPage(1);
		}
		Ulog.info(
				StrUtil.append("功能信息：url=", user.getFuncID(), ", pk_uuid=", ThreadLocalContext.get().getUser().getId(), ", optId=",
							   ThreadLocalContext.get().getUser().getOptID(), ", optName=", ThreadLocalContext.get().getUser().getOptName(),
							   ",threadUUID=", ThreadLocalContext.get().getThreadUUID(), ",rqstSource=", ThreadLocalContext.get().getRqstSource(),
							   ",rqstType=", ThreadLocalContext.get().getRqstType()));
		Ulog.info("分页信息：每页显示[" + pageCount.getRows4Page() + "]行，当前第[" + pageCount.getNowPage() + "]页，排序条件[" + pageCount.getOrderBy() + "]");
		try {
			chain.doFilter(request, response);
		} catch (Throwable e) {
			e.printStackTrace();
			Ulog.error(e);
			throw new ServletException(e);// 交给容器按错误应答，不当作成功
		}
	}

	/**
	 * 初始化分片参数
	 */
	private void initSharding(ServletRequest request) {
		// Each scope from getSharCodeScope reads one value from the request. The values are passed
		// to initSharding in the same order as the scopes.
		Shardingable sharding = SpringContext.getBean(Shardingable.class);
		Ulog.info("UserNo--------------------------：" + StrUtil.trimStr(ThreadLocalContext.get().getUser().getOrganID()) +
						  " SpringContext.getBean:" + sharding.toString());
		List<String> sharCodeList = new ArrayList<String>();
		sharding.getSharCodeScope().forEach(scope -> {
			sharCodeList.add(scope.getValue(request));
		});
		sharding.initSharding(sharCodeList.toArray(new String[sharCodeList.size()]));
	}

	/**
	 * Serializes the whole parameter map and searches it for "queryTerms", so a match in a value
	 * also passes the check; when nothing matches, the context gets null rather than an empty map.
	 * Only parameters whose name contains queryTerms are copied, so a match found only in a value
	 * yields an empty map.
	 */
	private Map<String, Object> initQueryTerm(ServletRequest request) {
		Map<String, String[]> reqMap = request.getParameterMap();
		if (!JsonUtil.toJson(reqMap).contains("queryTerms")) {
			return null;
		}
		Map<String, Object> qtMap = new HashMap<String, Object>();
		String strKey = "";
		for (Object key : reqMap.keySet()) {
			strKey = StrUtil.trimStr(key);
			if (!strKey.contains("queryTerms")) {
				continue;
			}
			// getParameter returns only the first value of a repeated parameter.
			initJsonObject(qtMap, strKey, StrUtil.trimStr(request.getParameter(strKey)));
		}
		return qtMap;
	}

	/**
	 * "queryTerms[startDate]" becomes "queryTerms#startDate", which splits into queryTerms and
	 * startDate. Because startDate ends in "date", a valid value is stored as a Date. A bare
	 * "queryTerms" has one part and is dropped. For "queryTerms[a][b]" only "a" is used, and when
	 * two keys give the same name, the last one iterated wins.
	 */
	private void initJsonObject(Map<String, Object> map, String key, String value) {
		if (map == null) {
			return;
		}
		key = key.replaceAll("]", "").replace("[", "#");
		String[] keyArray = key.split("#");
		if (keyArray.length < 2) {
			return;
		}
		if (keyArray[1].toLowerCase().endsWith("date") && !StrUtil.isNull(value) && DateUtil.isValidDate(value)) {
			map.put(keyArray[1], DateUtil.string2Date(value));
		} else {
			map.put(keyArray[1], value);
		}
	}
}
