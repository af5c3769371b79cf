/*
 * Maps the /goTestService.do request to a view by passing the response and a fixed page path to
 * the inherited returnPage helper, without reading anything from the request.
 */
package com.jalnerix.test.http.module.controller;

import com.jalnerix.web.BaseController;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.servlet.ModelAndView;

@Controller
public class TestServiceController extends BaseController{
	
	@RequestMapping("/goTestService.do")
	public ModelAndView goTestService(HttpServletRequest request,HttpServletResponse response)throws Exception{		
		return returnPage(response,"newtouch/test/http/TestService");
	}
}
