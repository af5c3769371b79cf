/*
 * Adds CORS response headers for preflight and actual cross-origin requests, granting the origin
 * and credentials only to origins listed in the cors.allowed-origins property. Callers check
 * isPreflight and then call allowPreflightPermit or allowActualPermit. Both go through
 * allowCommonPermit and setCorsHeader, which never overwrites a header already present on the
 * response.
 */
package com.jalnerix.web.util;

import com.jalnerix.log.Ulog;
import com.jalnerix.spring.SpringContext;
import com.jalnerix.util.string.StrUtil;

import java.util.Arrays;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.core.env.Environment;

public class CorsUtil {
	/**
	 * True only for an OPTIONS request that carries both an origin header and an
	 * access-control-request-method header, which is the form a browser uses for a CORS preflight.
	 */
	public boolean isPreflight(ServletRequest request) {
		boolean retVal = false;
		HttpServletRequest req = (HttpServletRequest) request;
		String method = req.getMethod();
		String origin = req.getHeader("origin");
		String controlReqMethod = req.getHeader("access-control-request-method");
		if ("OPTIONS".equals(method) && !StrUtil.isNull(origin) && !StrUtil.isNull(controlReqMethod)) {
			retVal = true;
		}

		return retVal;
	}

	private void setCorsHeader(ServletResponse response, String key, String value) {
		HttpServletResponse res = (HttpServletResponse) response;
		// Keeps any value set earlier, so the first writer of a header wins.
		if (StrUtil.isNull(res.getHeader(key))) {
			res.setHeader(key, value);
		}
	}

	private void allowCommonPermit(ServletRequest request, ServletResponse response) {
		HttpServletRequest req = (HttpServletRequest) request;
		HttpServletResponse res = (HttpServletResponse) response;
		if (!isAllowedOrigin(req.getHeader("origin"))) {// 只允许配置的来源（cors.allowed-origins）带凭证跨域
			return;
		}
		// Echoes the request origin instead of a wildcard, because the CORS standard forbids a
		// wildcard when credentials are allowed; Vary tells caches that the response differs per
		// origin.
		setCorsHeader(res, "Access-Control-Allow-Origin", req.getHeader("origin"));
		setCorsHeader(res, "Access-Control-Allow-Credentials", "true");
		setCorsHeader(res, "Vary", "origin");
	}

	private boolean isAllowedOrigin(String origin) {
		String allowed = SpringContext.getBean(Environment.class).getProperty("cors.allowed-origins", "");
		return !StrUtil.isNull(origin) && Arrays.asList(allowed.split("\\s*,\\s*")).contains(origin);
	}

	public void allowPreflightPermit(ServletRequest request, ServletResponse response) {
		HttpServletResponse res = (HttpServletResponse) response;
		allowCommonPermit(request, response);
		setCorsHeader(res, "Access-Control-Allow-Headers", "DNT,x-auth-token,rqstSource,X-CustomHeader,Keep-Alive,User-Agent,X-Requested-With"
				+ ",If-Modified-Since,Cache-Control,Content-Type");
		// Lets the browser cache this preflight result for 300 seconds.
		setCorsHeader(res, "Access-Control-Max-Age", "300");
	}

	public void allowActualPermit(ServletRequest request, ServletResponse response) {
		HttpServletRequest req = (HttpServletRequest) request;
		HttpServletResponse res = (HttpServletResponse) response;
		Cookie[] cookies=req.getCookies();
		if(cookies==null){
			Ulog.warn("===tl:cookies is null of the request url:"+req.getRequestURL());
		}
	
		allowCommonPermit(request, response);
		setCorsHeader(res, "Access-Control-Expose-Headers", "DNT,x-auth-token,rqstSource,X-CustomHeader,Keep-Alive,User-Agent,X-Requested-With"
				+ ",If-Modified-Since,Cache-Control,Content-Type");
	}

}
