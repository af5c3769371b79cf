package com.jalnerix.web.util;

import com.jalnerix.log.Ulog;
import com.jalnerix.util.string.StrUtil;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CorsUtil {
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
		if (StrUtil.isNull(res.getHeader(key))) {
			res.setHeader(key, value);
		}
	}

	private void allowCommonPermit(ServletRequest request, ServletResponse response) {
		HttpServletRequest req = (HttpServletRequest) request;
		HttpServletResponse res = (HttpServletResponse) response;
		setCorsHeader(res, "Access-Control-Allow-Origin", req.getHeader("origin"));
		setCorsHeader(res, "Access-Control-Allow-Credentials", "true");
		setCorsHeader(res, "Vary", "origin");
	}

	public void allowPreflightPermit(ServletRequest request, ServletResponse response) {
		HttpServletResponse res = (HttpServletResponse) response;
		allowCommonPermit(request, response);
		setCorsHeader(res, "Access-Control-Allow-Headers", "DNT,x-auth-token,rqstSource,X-CustomHeader,Keep-Alive,User-Agent,X-Requested-With"
				+ ",If-Modified-Since,Cache-Control,Content-Type");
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
