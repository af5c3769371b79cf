/*
 * Spring MVC controller for maintaining Sys_Startup_Run records through ISysStartTaskService.
 * Query results are wrapped by the controller into a Return together with the Sys_Startup_Run
 * class. The add, load and modify actions pass the service's ReturnMsg straight to returnPage. The
 * add form gets a fresh short UUID as startup_no before it is shown. Editing is a two-step flow:
 * first load one record by startup_no, then save the submitted parameter map.
 */
package com.jalnerix.db.module.controller;

import com.jalnerix.db.module.service.ISysStartTaskService;
import com.jalnerix.msg.Return;
import com.jalnerix.msg.ReturnMsg;
import com.jalnerix.sys.model.Sys_Startup_Run;
import com.jalnerix.util.uuid.UniqueSeq;
import com.jalnerix.web.BaseController;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.servlet.ModelAndView;

@Controller
public class SysStartTaskController extends BaseController {
	@Autowired
	public ISysStartTaskService iSysStartTaskService;
	
	/**
	 * 系统启东单配置
	 * @param request
	 * @param response
	 * @return
	 */
	@RequestMapping( "/goStartSysTask.do" )
	public ModelAndView goStartSysTask( HttpServletRequest request, HttpServletResponse response ){
		// Only renders the query view, without calling the service.
		return new ModelAndView( "newtouch/db/module/SysstarttaskQuery" );
	}
	/**
	 * 系统启东单配置
	 * @param request
	 * @param response
	 * @return
	 */
	@RequestMapping( "/doSysStartQuery.do" )
	public ModelAndView doSysStartQuery( HttpServletRequest request, HttpServletResponse response ){
		// All request parameters go to the service as a map of query criteria.
		Map<String ,Object> param = this.getRequestMap( request);
		List<Sys_Startup_Run> dataTableList = iSysStartTaskService.querySysStartConfig( param );
		Return msg = new Return();
		// The service returns a plain list, so it is wrapped here; the class argument gives Return
		// the element type of the rows.
		msg.setDataList( dataTableList, Sys_Startup_Run.class );
		return this.returnPage( response, msg.msg(), "newtouch/db/module/SysstarttaskQuery" );
	}

	/**
	 * 去新增系统启动维护
	 * @param request
	 * @param response
	 * @return
	 */
	@RequestMapping("/goSysStartConfigAdd.do")
	public ModelAndView goSysStartConfigAdd(HttpServletRequest request, HttpServletResponse response){
		this.getRequestMap( request);
		// Generates the new record's startup_no up front, so the add form submits it with the
		// other fields.
		request.setAttribute("startup_no", UniqueSeq.shortUUID());
		return this.returnPage(response, "newtouch/db/module/SysstarttaskAdd");
	}

	/**
	 * 新增系统启东配置
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	@RequestMapping("/sysStartconfigAdd.do")
	public ModelAndView sysStartconfigAdd(HttpServletRequest request, HttpServletResponse response) throws Exception{
		// Request parameters are bound into a Sys_Startup_Run entity before the service adds it.
		Sys_Startup_Run startUp = this.getRequestMap( request, Sys_Startup_Run.class );
		ReturnMsg msg = iSysStartTaskService.addSysStartConfig(startUp);
		return this.returnPage(response,msg, "newtouch/db/module/SysstarttaskAdd");
	}
	
	/**
	 * 删除系统启动维护
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception 
	 */
	@RequestMapping("/doSysStartConfigDel.do")
	public ModelAndView doSysStartConfigDel(HttpServletRequest request, HttpServletResponse response) throws Exception{
		Map<String ,Object> param = this.getRequestMap( request);
		// Deletion receives the whole parameter map. The reply is a new Return's message rather
		// than a service result.
		iSysStartTaskService.delSysStartConfig(param);
		return this.returnPage(response, new Return().msg(), "newtouch/db/module/SysstarttaskQuery");
	}
	
	/**
	 * 修改系统启动维护
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	@RequestMapping("/goModifySysConfig.do")
	public ModelAndView goModifySysConfig(HttpServletRequest request, HttpServletResponse response) throws Exception{
		// Only the startup_no parameter is read, as a single string, to identify the record to
		// load for editing.
		String param =this.getRequestMap( request, "startup_no");
		ReturnMsg msg = iSysStartTaskService.modifySysStartConfig(param);
		return this.returnPage(response,msg, "newtouch/db/module/SysstarttaskModity");
	}
	
	/**
	 * 完成系统启动维护
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	@RequestMapping("/sysStartconfigModify.do")
	public ModelAndView sysStartconfigModify(HttpServletRequest request, HttpServletResponse response) throws Exception{
		Map<String ,Object> param = this.getRequestMap( request);
		// The save step passes the raw parameter map instead of a bound entity, unlike the add
		// action.
		ReturnMsg msg = iSysStartTaskService.modifySysStartSaveConfig(param);
		return this.returnPage(response,msg, "newtouch/db/module/SysstarttaskModity");
	}
}
