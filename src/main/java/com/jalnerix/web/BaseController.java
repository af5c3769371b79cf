/*
 * Turns request input into maps or typed objects and turns a ReturnMsg into the JSON reply. Input
 * comes from a JSON body or from the servlet parameter map, and any input whose serialized JSON
 * matches a script-injection pattern is rejected. The reply is either written straight to the
 * response or put in a ModelAndView under "json". Both directions share the per-thread
 * ThreadLocalContext. Parsing a JSON body sets the request type, source and paging there, and
 * returnPage and return2Json later read the request type, row totals, query terms and thread id
 * from it.
 */
package com.jalnerix.web;

import com.jalnerix.context.ThreadLocalContext;
import com.jalnerix.context.pojo.PageCount;
import com.jalnerix.log.Ulog;
import com.jalnerix.msg.Return;
import com.jalnerix.msg.ReturnMsg;
import com.jalnerix.msg.exception.BusinessException;
import com.jalnerix.msg.pojo.Message;
import com.jalnerix.util.date.DateUtil;
import com.jalnerix.util.json.JsonUtil;
import com.jalnerix.util.string.StrUtil;
import com.jalnerix.web.pojo.RequestParam;
import com.jalnerix.web.util.RequestUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;

public class BaseController {

	/**
	 * 非法字符：script标签、javascript:（不分大小写）或标签中的事件属性，如onerror=
	 */
	private static final Pattern XSS = Pattern.compile("<\\s*/?\\s*script|javascript\\s*:|<[^>]*\\son[a-z]+\\s*=", Pattern.CASE_INSENSITIVE);
	
	/**
	 * 返回页面
	 * @param response
	 * @param viewName
	 * @return
	 */
	public static final ModelAndView returnPage(HttpServletResponse response,String viewName) {
		// A fresh Return supplies the ReturnMsg when the caller has nothing to send.
		Return msg = new Return ();
		return returnPage(response, msg.msg(), viewName);
	}
	
	/**
	 * 返回页面
	 * @param response
	 * @param msg
	 * @return
	 */
	public static final ModelAndView returnPage(HttpServletResponse response,ReturnMsg msg,String viewName) {
		return returnPage(response, msg, viewName,false);
	}
	
	/**
	 * 返回页面
	 * @param response
	 * @param msg
	 * @return
	 */
	public static final ModelAndView returnPage(HttpServletResponse response,ReturnMsg msg,String viewName,boolean partLog) {
		String jsonStr ="";
		// A null msg is replaced by a default one and always logged in full, ignoring partLog.
		if(msg!=null) {
			jsonStr = return2Json(msg, partLog);
		}else {
			msg = new Return().msg();
			jsonStr = return2Json(msg);
		}
		Ulog.info("跳转页面[" + viewName + "]");
		String rqstType= ThreadLocalContext.get().getRqstType();
		// An empty view name or an AJAX or MOBILE request gets the JSON written straight to the
		// response; null is returned because the body is already written.
		if(StrUtil.isNull(viewName) || "AJAX".equals(rqstType) ||"MOBILE".equals(rqstType)) {
			try {
				response.setContentType("application/json;charset=utf-8");
				PrintWriter out = response.getWriter();
				out.print(jsonStr);
				out.flush();
				out.close();
				return null;
			}catch(IOException e) {
				// On a write failure the error is only logged and control falls through to
				// building a ModelAndView.
				Ulog.error(e);
			}
		}
		return new ModelAndView(viewName,"json",jsonStr);
	}
	

	
	/**
	 * 获取界面参数
	 * @param request
	 * @return
	 */
	public final Map<String,Object> getRequestMap(HttpServletRequest request){
		String contentType = StrUtil.trimStr(request.getHeader("content-type"));
		    
		Map<String,Object> paramMap = null;
		// Only a content type starting with application/json takes the body path; any other value,
		// including a missing header, uses the form parameters.
		if(!StrUtil.isNull(contentType) && contentType.startsWith("application/json")) {
			paramMap = initDataInputStream(request);
		}else {
			paramMap = RequestUtil.getRequestValue(request.getParameterMap());
		}
		String json = JsonUtil.toJson(paramMap);
		Ulog.info("页面传入参数:" + json);
		// The check runs after initDataInputStream has already updated the thread context, and it
		// throws BusinessException instead of returning a flag.
		this.checkXSS(json);
		return paramMap;
	}
	
	/**
	 * 验证数据是否包含非法字符，如果包含非法字符：BusinessException
	 * @param json
	 */
	private void checkXSS(String json) {
		// find() accepts a match anywhere in the text, not only the whole string.
		boolean status=XSS.matcher(json).find();
		if(status){
			throw new BusinessException("参数中包含非法字符！");
		}
	}
	/**
	 * 处理json格式的传入参数
	 * @param request
	 * @return
	 */
	private Map<String,Object> initDataInputStream(HttpServletRequest request){
		// The request body is consumed here, so reading this request's body again elsewhere gets
		// nothing further.
		String requestStr = getRequestString(request);
		Map<String,Object> requestMap = JsonUtil.json2Map(requestStr);
		// A JSON body without rqstType counts as AJAX, so returnPage answers it with raw JSON.
		if(!StrUtil.isNull(requestMap.get("rqstType"))) {
			ThreadLocalContext.get().setRqstType(StrUtil.trimStr(requestMap.get("rqstType")));
		}else {
			ThreadLocalContext.get().setRqstType("AJAX");
		}
		ThreadLocalContext.get().setRqstSource(StrUtil.trimStr(requestMap.get("rqstSource")));
		// Paging values are written into the shared PageCount object in place; return2Json later
		// reads its row total.
		PageCount pageCount = ThreadLocalContext.get().getPageCount();
		pageCount.setOrderBy(StrUtil.trimStr(requestMap.get("order")));
		// Integer.parseInt throws on non-numeric text such as "10a"; a missing row4Page keeps the
		// previous page size, while a missing nowPage resets to page 1.
		String row4Page = StrUtil.trimStr(requestMap.get("row4Page")),nowPage = StrUtil.trimStr(requestMap.get("nowPage"));
		if(!StrUtil.isNull(row4Page)) {
			pageCount.setRows4Page(Integer.parseInt(row4Page));
		}
		if(!StrUtil.isNull(nowPage)) {
			pageCount.setNowPage(Integer.parseInt(nowPage));
		}else {
			pageCount.setNowPage(1);
		}
		initMapDateType(requestMap);
		return requestMap;
	}
	
	/**
	 * 读取请求体内容，逐行拼接后返回String
	 * @param request
	 * @return
	 */
	private String getRequestString(HttpServletRequest request){
		StringBuilder builder = new StringBuilder();
		try {
			// Try-with-resources closes the reader; lines are joined without separators, which
			// JSON whitespace tolerates.
			try (BufferedReader reader = request.getReader()) {
				String line;
				while ((line = reader.readLine()) != null) {
					builder.append(line);
				}
			}
		}catch(Exception e) {
			throw new RuntimeException(e);
		}
        return builder.toString();
	}
	
	/**
	 * 初始化Map中属性是时间的值
	 * @param map
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void initMapDateType(Map<String,Object> map){
		for(Map.Entry<String, Object> entry : map.entrySet()) {
			if(entry.getValue()==null) {
				continue;
			}
			// The key test is a plain suffix check in any case, so "startDate", "DATE" and
			// "update" all qualify; the value must also pass DateUtil.isValidDate before it is
			// replaced with a date object.
			if((entry.getKey().toLowerCase().endsWith("date")) && !StrUtil.isNull(entry.getValue()) && DateUtil.isValidDate(StrUtil.trimStr(entry.getValue()))) {
				map.put(entry.getKey(), DateUtil.string2Date(entry.getValue()));
			}else if(entry.getValue() instanceof Map) {
				initMapDateType((Map)entry.getValue());
			}else if(entry.getValue() instanceof List) {
				initListDateType((List)entry.getValue());
			}
		}
	}
	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void initListDateType(List list){
		for(Object obj : list) {
			if(obj instanceof List) {
				initListDateType((List)obj);
			}else if(obj instanceof Map) {
				initMapDateType((Map)obj);
			}
		}
	}
	
	/**
	 * 获取界面参数
	 * @param request
	 * @return
	 */
	public final String getRequestMap(HttpServletRequest request,String key){
		// Runs the full read, log and XSS check, then returns the trimmed text of a single key.
		Map<String,Object> map = getRequestMap(request);
		return StrUtil.trimStr(map.get(key));
	}
	
	/**
	 * 获取界面参数
	 * @param request
	 * @return
	 */
	public final <T> T getRequestMap(HttpServletRequest request,Class<T> requiredType){
		return getRequestMap(getRequestMap(request), requiredType);
	}
	
	/**
	 * 获取界面参数
	 * @param requestMap
	 * @return
	 */
	public final <T> T getRequestMap(Map<String,Object> requestMap,Class<T> requiredType){
		return JsonUtil.map2Class(requestMap, requiredType);
	}
	
	/**
	 * 获取界面参数
	 * @param request
	 * @return
	 */
	public final RequestParam getRequestMap(HttpServletRequest request,@SuppressWarnings("rawtypes") Class ... requiredType){
		// A call with exactly one class binds to the Class<T> overload, since varargs overloads
		// are chosen last; this form serves zero or several classes.
		return getRequestMap(getRequestMap(request), requiredType);
	}
	
	/**
	 * 获取界面参数
	 * @param requestMap
	 * @return
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public final RequestParam getRequestMap(Map<String,Object> requestMap,Class ... requiredType){
		String json = JsonUtil.toJson(requestMap);
		RequestParam param = new RequestParam();
		// Each class gets its own object built from the same JSON, so one set of fields can fill
		// several types; an empty class list yields an empty RequestParam.
		for(Class clazz : requiredType) {
			param.addParam(JsonUtil.json2Class(json, clazz));
		}
		return param;
		
	}
	
	/**
	 * Only logs and parses the given string; it neither runs checkXSS nor touches the thread
	 * context.
	 */
	public final <T> T getJsonParam(String jsonStr,Class<T> requiredType) {
		Ulog.info("页面传入参数:" + jsonStr);
		return JsonUtil.json2Class(jsonStr, requiredType);
	}
	
	public final Map<String,Object> getJsonParam(String jsonStr) {
		Ulog.info("页面传入参数:" + jsonStr);
		return JsonUtil.json2Map(jsonStr);
	}
	
	public static final String return2Json(ReturnMsg returnMsg) {
		return return2Json(returnMsg, false);
	}
	
	/**
	 * Reply keys are data, defmap (only when the data table is non-empty), the flag and message
	 * keys from initMsg, recordsTotal and recordsFiltered (both the total row count) and
	 * queryTerms when set.
	 */
	public static final String return2Json(ReturnMsg returnMsg,boolean partLog) {
		if(returnMsg==null) {
			returnMsg=new Return().msg();
		}
		PageCount pageCount=ThreadLocalContext.get().getPageCount();
		Map<String,Object> _retMap=new HashMap<>();
		_retMap.put("data", returnMsg.getDataList());
		if(!returnMsg.getDataTable().isEmpty()) {
			_retMap.put("defmap", returnMsg.getDataTable());
		}
		_retMap.putAll(initMsg(returnMsg));
		_retMap.put("recordsTotal", pageCount.getAllRows());
		_retMap.put("recordsFiltered", pageCount.getAllRows());
		if(!StrUtil.isNull(ThreadLocalContext.get().getQueryTerms())) {
			_retMap.put("queryTerms", ThreadLocalContext.get().getQueryTerms());
		}
		String retJson = "";
		try {
			retJson = JsonUtil.toJson(_retMap);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		if(partLog) {
			// partLog shortens only the logged text to its first 100 characters; the returned JSON
			// is always complete.
			if(retJson.length()>100) {
				Ulog.info("共查询到["+pageCount.getAllRows()+"]条记录，返回参数（参数过长展示100个字符）："+retJson.substring(0,100));
			}else {
				Ulog.info("共查询到["+pageCount.getAllRows()+"]条记录，返回参数（参数过长展示100个字符）："+retJson.substring(0,retJson.length()));
			}
		}else {
			Ulog.info("共查询到["+pageCount.getAllRows()+"]条记录，返回参数："+retJson);
		}
		return retJson;
	}
	
	/**
	 * The flag is set in order success, warn, fail: a successful message with warnings ends as
	 * "warn" with the warning list, while a failed one ends as "fail" even if it has warnings. An
	 * empty message list gets a default message added to the caller's ReturnMsg.
	 */
	private static Map<String,Object> initMsg(ReturnMsg returnMsg) {
		Map<String,Object> _retMap=new HashMap<>();
		if(returnMsg.isSuccessflag()) {
			if(returnMsg.getMsgList().isEmpty()) {
				returnMsg.setSuccessMessage(new Message("","成功"));
			}
			_retMap.put("flag", "success");
			_retMap.put("msg", initMsgArray(returnMsg.getMsgList()));
		}
		if(returnMsg.isWarning()) {
			_retMap.put("flag", "warn");
			_retMap.put("msg", initMsgArray(returnMsg.getWarnList()));
		}
		if(!returnMsg.isSuccessflag()) {
			if(returnMsg.getMsgList().isEmpty()) {	
				returnMsg.setSuccessMessage(new Message("","执行失败"));
			}
			_retMap.put("flag", "fail");
			_retMap.put("msg", initMsgArray(returnMsg.getMsgList()));
		}
		if(!returnMsg.getDtildMessage().isEmpty()) {
			Message msg = returnMsg.getDtildMessage().get(0);
			// Replaces the first detail message inside returnMsg itself with one that has an empty
			// code and a thread-id prefix, e.g. remark "timeout" becomes "[<uuid>]-timeout";
			// serializing the same ReturnMsg twice adds the prefix twice.
			returnMsg.getDtildMessage().set(0, new Message("", "["+ThreadLocalContext.get().getThreadUUID()+"]-"+msg.getMsgRemark()));
			_retMap.put("dtildMsg", initMsgArray(returnMsg.getDtildMessage()));
		}
		
		return _retMap;
	}
	
	/**
	 * Each message becomes a one-entry map from code to remark, e.g. Message("","成功") gives
	 * {"":"成功"}, keeping list order.
	 */
	private static List<Map<String,Object>> initMsgArray(List<Message> list){
		List<Map<String,Object>> msgList=new ArrayList<>();
		for(Message msg:list) {
			Map<String,Object> aMsg=new HashMap<>();
			aMsg.put(msg.getMsgCode(), msg.getMsgRemark());
			msgList.add(aMsg);
		}
		return msgList;
	}

}
