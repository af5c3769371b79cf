/*
 * Serves the constant-generation page: one mapping only renders the page. The other hands the
 * request's parameters to the generation service and renders the same page with the returned
 * message. The injected service is the only state the two share.
 */
package com.jalnerix.sys.nconst.controller;

import com.jalnerix.msg.ReturnMsg;
import com.jalnerix.sys.nconst.service.ISysConstService;
import com.jalnerix.web.BaseController;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.servlet.ModelAndView;

@Controller
public class SysConstController extends BaseController {
	@Autowired
	private ISysConstService sysConst;

	@RequestMapping("/goSysConst.do")
	public ModelAndView goSysConst(HttpServletRequest request,
			HttpServletResponse response) {
		return returnPage(response, "newtouch/sys/const/SysConst");
	}

	@RequestMapping("/doSysConst.do")
	public ModelAndView doSysConst(HttpServletRequest request,
			HttpServletResponse response) {
		// getRequestMap supplies the package, class_name and file_path values that the service
		// checks.
		ReturnMsg msg = sysConst.generationConst(getRequestMap(request));
		return returnPage(response, msg, "newtouch/sys/const/SysConst");
	}
}
