/*
 * Turns any throwable into a failure ReturnMsg. Business exceptions carry their own message. Other
 * errors are logged and mapped to a message through error-code records keyed by exception class
 * name. These records sit in a static cache shared by all instances and backed by the database,
 * and an unknown class gets a default record. When a record's call layer is positive, a deeper
 * cause's message selects a second record whose text is appended in brackets.
 */
package com.jalnerix.sys.nerror.service;

import com.jalnerix.dao.util.ReplaceUtil;
import com.jalnerix.log.Ulog;
import com.jalnerix.msg.Return;
import com.jalnerix.msg.ReturnMsg;
import com.jalnerix.msg.exception.BusinessException;
import com.jalnerix.msg.pojo.Message;
import com.jalnerix.repository.AbsModelRepository;
import com.jalnerix.sys.model.Sys_Error_Code;
import com.jalnerix.util.string.StrUtil;
import com.jalnerix.web.BaseService;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("systemExceptions")
public class SystemExceptions extends BaseService{
	  
	/**
	 * Maps an error number to its record; entries are added only when a database lookup finds an
	 * existing record, so a newly inserted default is looked up again next time.
	 */
	private static Map<String, Sys_Error_Code> codeMap = new ConcurrentHashMap<String, Sys_Error_Code>();
	
	@Autowired
	private AbsModelRepository dao;
	
	/**
	 * 对系统异常统一进行处理，
	 * 对于业务错误，提示特定业务错误信息
	 * 对于代码执行时的系统错误，根据错误码表提示错误信息，并将异常记入日志
	 */
	public ReturnMsg catchException(Throwable e) {
		int callSrv = 0;
		Return msg = new Return();

		// Unwrapping first lets a BusinessException wrapped in runtime exceptions still return its
		// own message.
		e = initException(e);

		//转型判断是否为业务异常
		if(e instanceof BusinessException){
			return ((BusinessException)e).getReturnMsg();
		}
		
		Ulog.error(e);
		
		//根据错误类名查询缓存中是否存在对应记录
		Sys_Error_Code errorCode = codeMap.get(e.getClass().getName());
		if (errorCode == null){			//如果取不到则进行initErrorCode操作进行初始化
			errorCode = initErrorCode(e);
		}
		
		int layer = errorCode.getCallLayer();
		Sys_Error_Code moreError = new Sys_Error_Code();
		if(layer > 0){
			moreError = initMoreErrorCode(errorCode,e,layer);
		}
		
		callSrv = callSrv(e);
		String errMsg =  errorCode.getErrorMsg();
		// For example, base text 系统异常 plus a deeper record with text badvalue yields
		// 系统异常[badvalue].
		if(moreError != null&&!StrUtil.isNull(moreError.getErrorNo())){
			errMsg = errMsg + "["+moreError.getErrorMsg()+"]";
		}
		msg.setFailMsg(new Message("",errMsg));
		StackTraceElement[] stackTrace = e.getStackTrace();

		if(callSrv>stackTrace.length)
			callSrv = stackTrace.length-1;

		moreException(e, msg);

		msg.setAutoRollback(false);
		return msg.msg();
	}
	
	private Throwable initException(Throwable e){
		if(e instanceof BusinessException){
			return e;
		}
		//如果是RunTime异常并且之前有异常记录，查询前面的异常记录
		if(e instanceof RuntimeException && e.getCause() != null){
			return initException(e.getCause());
		}
		return e;
	}

	private void moreException(Throwable e, Return msg) {
		// Recurses down the cause chain until a null cause, printing each stack trace into its own
		// StringWriter.
		if (e != null) {
			StringWriter sw = new StringWriter();
			e.printStackTrace(new PrintWriter(sw, true));
			moreException(e.getCause(), msg);
		}
	}

	/**
	 * 根据错误类名查询数据库中是否存在对应记录,如果不存在建立对应记录
	 */
	private Sys_Error_Code initErrorCode(Throwable e) {
		//查询数据库中是否存在该记录
		Sys_Error_Code error = new Sys_Error_Code();
		error.where().addEq(Sys_Error_Code.Field.error_no, e.getClass().getName());
		error = dao.findOne(error);
		
		// An existing record, recognised by a non-blank serno, is cached; otherwise a default sys
		// record with call layer zero is saved.
		if(!StrUtil.isNull(error.getSerno())){
			codeMap.put(e.getClass().getName(), error);
			return error;
		}
		error.setErrorNo(e.getClass().getName());
		error.setErrorType("sys");
		error.setErrorMsg("系统异常");
		error.setCallLayer(0);
		dao.save(error);
		return error;
	}
	
	/**
	 * 根据真实错误类名查询数据表中是否存在对应记录
	 */
	private Sys_Error_Code initMoreErrorCode(Sys_Error_Code errorCode,
			Throwable e, int layer) {
		Throwable lastError = e;
		// Steps down at most layer minus one causes and stops early at the end of the chain, so
		// layer 1 uses e itself.
		for (int i = 1; i < layer; i++) {
			if(lastError.getCause() != null){
				lastError = lastError.getCause();
			}
		}
		
		String errorMsg = ReplaceUtil.getInstance().replaceSpace(lastError.getMessage()); //过滤掉多余空格
		errorMsg = errorMsg.replaceAll(" ", "");
		// With spaces removed, a message such as Code01 : bad value becomes Code01:badvalue,
		// giving key Code01 and text badvalue.
		String[] msgParts = errorMsg.split(":");
		
		Sys_Error_Code more = codeMap.get(msgParts[0]);
		if(more != null){
			return more;
		}
		
		//查询数据库如果不存在记录，进行补充
		Sys_Error_Code error = new Sys_Error_Code();
		error.where().addEq(Sys_Error_Code.Field.error_no, msgParts[0]);
		error = dao.findOne(error);
		
		if(!StrUtil.isNull(error.getSerno())){
			codeMap.put(msgParts[0], error);
			return error;
		}
		error.setErrorNo(msgParts[0]);
		error.setErrorType("sys");
		error.setErrorMsg(msgParts[msgParts.length - 1]);// 没有冒号时即为整条信息
		error.setCallLayer(0);
		dao.save(error);
		return error;
	}

	/**
	 * 返回从哪一层调用的业务逻辑层
	 */
	private int callSrv(Throwable e) {
		StackTraceElement ste = null;
		StackTraceElement[] stackTrace = e.getStackTrace();
		String className = "";
		int call_layer = 0;
		boolean next = true;
		// Records the index of the latest frame from either listed package prefix, but stops at
		// the first such frame from an .imp. or .controller. package; with no match the result is
		// zero.
		for (int i = 0; i < stackTrace.length; i++) {
			ste = stackTrace[i];
			className = ste.getClassName();
			if (className.contains("com.jalnerix") || className.contains("com.picc")) {
				call_layer = i;
				if ((className.contains(".imp.") || className.contains(".controller.")) && next) {
					call_layer = i;
					break;
				}
			}
		}
		return call_layer;
	}

}
