/*
 * Spring MVC controller for maintaining Db_Database configuration records: listing, adding,
 * modifying, deleting and running a rollback test. Most actions bind request parameters into a
 * Db_Database (or a raw map) via BaseController.getRequestMap and delegate to
 * IDatabaseconfigService. They then render the result through returnPage with the service's
 * ReturnMsg and a view name. The go-prefixed actions prepare form pages, while the others carry
 * out the work.
 */
package com.jalnerix.db.module.controller;

import com.jalnerix.db.model.Db_Database;
import com.jalnerix.db.module.service.IDatabaseconfigService;
import com.jalnerix.msg.Return;
import com.jalnerix.msg.ReturnMsg;
import com.jalnerix.util.json.JsonUtil;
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
public class DatabaseconfigController extends BaseController {
	@Autowired
	private IDatabaseconfigService iDatabaseconfigService;
	
	@RequestMapping("/dataconfigQuery.do")
	public ModelAndView dataconfigQuery( HttpServletRequest request, HttpServletResponse response ){
		// Only renders the query view; no service call is made here.
		return new ModelAndView( "newtouch/db/module/DatabaseConfigQuery" );
	}

	
	@RequestMapping("/dodataBaseQuery.do")
	public ModelAndView doDatabaseQuery(HttpServletRequest request, HttpServletResponse response){
		// Request parameters fill a Db_Database used as the query criteria. The service's
		// ReturnMsg carries the result back to the query view.
		Db_Database database = getRequestMap(request, Db_Database.class);
		ReturnMsg msg = iDatabaseconfigService.querydataConfig(database);
		return this.returnPage( response, msg, "newtouch/db/module/DatabaseConfigQuery" );
	}
	
	
	@RequestMapping("/doRollbackTest.do")
	public ModelAndView doRollbackTest(HttpServletRequest request, HttpServletResponse response){
		// Runs the service's rollback test against the submitted Db_Database and shows its outcome
		// on the query view.
		Db_Database database = getRequestMap(request, Db_Database.class);
		ReturnMsg msg = iDatabaseconfigService.testRollback(database);
		return this.returnPage( response, msg, "newtouch/db/module/DatabaseConfigQuery" );
	}
	
	
	
	@RequestMapping("/godataConfigAdd.do")
	public ModelAndView godataConfigAdd( HttpServletRequest request, HttpServletResponse response ){
		// Prefills the add form: url is a template showing the expected connection string shape,
		// and the driver defaults to the MySQL JDBC driver class.
		request.setAttribute("url","connect_type:database_type://ip:port/database_name");
		request.setAttribute("driver_class", "com.mysql.jdbc.Driver");
		return this.returnPage( response, "newtouch/db/module/DatabaseConfigadd" );
	}

	/**
	 * 新增数据库配置
	 * 保存信息
	 */
	@RequestMapping( "/dataconfigAdd.do" )
	public ModelAndView imformationconfigAdd( HttpServletRequest request, HttpServletResponse response ) throws Exception{
		Db_Database db = this.getRequestMap( request, Db_Database.class );
		ReturnMsg msg = iDatabaseconfigService.saveconfigImformation(db);
		// A null view name leaves the choice of response to returnPage; the service's ReturnMsg is
		// passed back as is.
		return this.returnPage( response, msg, null );
	}

	@RequestMapping("/dodataConfigDel.do")
	public ModelAndView dodataConfigDel( HttpServletRequest request, HttpServletResponse response ) throws Exception{
		Map<String, Object> param = this.getRequestMap( request );
		// Rows selected for deletion arrive as a list of maps under the checkbox parameter and are
		// converted into Db_Database objects.
		List<Db_Database> dbList = JsonUtil.listMap2ListClass((List) param.get("checkbox"), Db_Database.class);
		iDatabaseconfigService.delInformation( dbList );
		// The response carries a new Return's message rather than one from the service. A failure
		// in delInformation surfaces as the declared Exception.
		return this.returnPage( response, new Return().msg(), "newtouch/db/module/DatabaseConfigQuery" );
	}
	
	@RequestMapping("/goModifydataconfig.do")
	public ModelAndView goModifydataconfig( HttpServletRequest request, HttpServletResponse response ) throws  Exception{
		Db_Database db = this.getRequestMap( request, Db_Database.class );
		// Loads the record to edit and renders it on the modify view; saving goes through
		// /goModifySavedataconfig.do.
		ReturnMsg msg = iDatabaseconfigService.modifyConfig(db);
		return this.returnPage( response, msg, "newtouch/db/module/DatabaseConfigModify" );
	}
	
	@RequestMapping("/goModifySavedataconfig.do")
	public ModelAndView goModifySavedataconfig( HttpServletRequest request, HttpServletResponse response ) throws  Exception{
		Db_Database db = this.getRequestMap( request, Db_Database.class );
		// Both modify actions render the same modify view, so after saving the form shows the
		// service's ReturnMsg.
		ReturnMsg msg = iDatabaseconfigService.modifySaveConfig(db);
		return this.returnPage( response, msg, "newtouch/db/module/DatabaseConfigModify" );
	}
	
}
