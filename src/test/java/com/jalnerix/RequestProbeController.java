/*
 * Three request handlers for tests to call through MockMvc, to see what the request filters did.
 * The context handler reads the thread-bound ContextObj (user, organ, menu, request type and
 * paging), puts the values into a map and returns it as the data table of a Return message through
 * BaseController.returnPage. The empty handler answers with no body. The error handler always
 * throws ProbeException, so a test can tell this failure apart from others by its class.
 */
package com.jalnerix;

import com.jalnerix.context.ThreadLocalContext;
import com.jalnerix.context.pojo.ContextObj;
import com.jalnerix.msg.Return;
import com.jalnerix.web.BaseController;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

/**
 * Controllers as an app built on this supplies them: one replies with what the filters put into
 * the thread context, one with no body, one fails with an exception of its own class.
 */
@Controller
public class RequestProbeController extends BaseController {

	@RequestMapping("/requestProbeContext.do")
	public ModelAndView context(HttpServletResponse response) {
		// The chained getters below expect the filters to have already set both a user and a
		// PageCount in this thread's context before the handler runs.
		ContextObj ctx = ThreadLocalContext.get();
		Map<String, Object> seen = new HashMap<>();
		// The keys of this map are the names under which a test finds each echoed context value in
		// the reply's data table.
		seen.put("user", ctx.getUser().getId());
		seen.put("organ", ctx.getUser().getOrganID());
		seen.put("menu", ctx.getUser().getMenuID());
		seen.put("rqstType", ctx.getRqstType());
		seen.put("nowPage", ctx.getPageCount().getNowPage());
		seen.put("rows4Page", ctx.getPageCount().getRows4Page());
		seen.put("order", ctx.getPageCount().getOrderBy());
		Return msg = new Return();
		msg.setDataTable(seen);
		return returnPage(response, msg.msg(), null);
	}

	@RequestMapping("/requestProbeEmpty.do")
	@ResponseBody
	public void empty() {
	}

	@RequestMapping("/requestProbeError.do")
	public void error(HttpServletRequest request) throws ProbeException {
		// The wrapped exception's message is the raw "cause" request parameter, or null when the
		// request does not send it.
		throw new ProbeException(new Exception(request.getParameter("cause")));
	}

	/**
	 * A checked exception of its own class, so a test can match the reply or handling to this
	 * handler alone.
	 */
	public static class ProbeException extends Exception {
		private static final long serialVersionUID = 1L;

		public ProbeException(Throwable cause) {
			super(cause);
		}
	}
}
