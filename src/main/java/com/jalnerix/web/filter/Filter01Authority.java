/*
 * Servlet filter for CORS. Requests that CorsUtil reports as preflight are answered by
 * allowPreflightPermit and go no further. Every other request gets allowActualPermit applied and
 * then continues down the chain.
 */
package com.jalnerix.web.filter;

import com.jalnerix.web.util.CorsUtil;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/**
 * 权限Filter：跨域预检请求直接应答，其他请求加上跨域头（仅对 cors.allowed-origins 中的来源）后继续
 */
public class Filter01Authority implements Filter {

	/**
	 * One CorsUtil per filter instance, shared by all the requests it handles.
	 */
	private final CorsUtil cors = new CorsUtil();

	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
		if (cors.isPreflight(request)) {
			cors.allowPreflightPermit(request, response);
			// Returning here ends the chain, so later filters and servlets never see the preflight
			// request.
			return;
		}
		cors.allowActualPermit(request, response);
		chain.doFilter(request, response);
	}
}
