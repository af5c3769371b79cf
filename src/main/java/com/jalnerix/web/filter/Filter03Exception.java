/*
 * Turns any exception that escapes the rest of the chain into a JSON error body instead of letting
 * it reach the container. A BusinessException supplies its own ReturnMsg. Other throwables, or the
 * cause inside Spring's NestedServletException, are passed to the SystemExceptions bean to build
 * one, and returnPage writes the result as application/json.
 */
package com.jalnerix.web.filter;

import com.jalnerix.log.Ulog;
import com.jalnerix.msg.ReturnMsg;
import com.jalnerix.msg.exception.BusinessException;
import com.jalnerix.spring.SpringContext;
import com.jalnerix.sys.nerror.service.SystemExceptions;
import com.jalnerix.web.BaseController;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.springframework.web.util.NestedServletException;

public class Filter03Exception implements Filter {
	/**
	 * Looked up by bean name on the first failure, then reused.
	 */
	private SystemExceptions sysError = null;

	public void init(FilterConfig filterConfig) throws ServletException {

	}

	public void destroy() {

	}

	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
		try {
			chain.doFilter(request, response);
		} catch (BusinessException e) {
			ReturnMsg msg = e.getReturnMsg();
			returnPage(request, response, msg);
		} catch (NestedServletException e) {
			Throwable e1 = e.getCause();
			ReturnMsg msg = catchException(e1);
			returnPage(request, response, msg);
		} catch (Throwable e) {
			ReturnMsg msg = catchException(e);
			returnPage(request, response, msg);
		}
	}

	/**
	 * Returns null for a null throwable. A BusinessException thrown by the mapper supplies the
	 * message instead. Any other failure is logged and leaves msg null, and that null is what
	 * returnPage serializes.
	 */
	private ReturnMsg catchException(Throwable e) {
		ReturnMsg msg = null;
		if (e == null) {
			return msg;
		}
		if (sysError == null) {
			sysError = (SystemExceptions) SpringContext.getBean("systemExceptions");
		}
		try {
			msg = sysError.catchException(e);
		} catch (BusinessException e2) {
			msg = e2.getReturnMsg();
		} catch (Exception e3) {
			Ulog.error(e3);
			Ulog.debug("==========Filter03Exception=============");
			Ulog.error(e);
		}
		return msg;
	}

	private void returnPage(ServletRequest request, ServletResponse response, ReturnMsg msg) throws IOException, ServletException {
		String jsonStr = BaseController.return2Json(msg);
		Ulog.error("捕获错误信息" + jsonStr);
		response.setContentType("application/json;charset=utf-8");
		PrintWriter out = response.getWriter();
		out.print(jsonStr);
		out.flush();
		// Closing the writer ends the response body, so nothing after this filter can append to
		// it.
		out.close();
	}
}
