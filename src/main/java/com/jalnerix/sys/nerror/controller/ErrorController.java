/*
 * Renders the default error page for a failure result that an earlier handler stored under the
 * request attribute ReturnMsg.
 */
package com.jalnerix.sys.nerror.controller;

import com.jalnerix.context.ThreadLocalContext;
import com.jalnerix.msg.ReturnMsg;
import com.jalnerix.web.BaseController;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.servlet.ModelAndView;

/**
 * 异常返回的默认跳转页面
 */
@Controller
public class ErrorController extends BaseController{
	
	@RequestMapping("/errorController.do")
	public ModelAndView goErrorPage(HttpServletRequest request,HttpServletResponse response){
		ReturnMsg msg = (ReturnMsg) request.getAttribute("ReturnMsg");
		// The request type in the thread-local context is switched to AJAX before returnPage
		// builds the response.
		ThreadLocalContext.get().setRqstType("AJAX");
		return returnPage(response, msg, "newtouch/sys/error/error");
	}
}
