/*
 * Base class for Spring Boot JUnit 4 tests that sets a fake logged-in user, manages database
 * fixtures through the IDbUnitHelper bean, and builds mock HTTP requests and responses. Fixture
 * setup goes through initDb, which converts a spreadsheet to XML when needed and then loads it.
 * The backup methods save table contents to a file kept in a static field, which the static
 * rollback restores and then clears. The wrapperReturn overloads parse a JSON reply back into a
 * Return object through initMessage, initData and initDefMap in turn. Checked exceptions from the
 * helper are rethrown as RuntimeException, so test methods need no throws clauses.
 */
package com.jalnerix.test;

import com.jalnerix.context.ThreadLocalContext;
import com.jalnerix.context.pojo.User;
import com.jalnerix.msg.Return;
import com.jalnerix.msg.pojo.Message;
import com.jalnerix.repository.AbsModelRepository;
import com.jalnerix.spring.SpringContext;
import com.jalnerix.test.db.IDbUnitHelper;
import com.jalnerix.test.mock.MockHttpRequest;
import com.jalnerix.util.json.JsonUtil;
import com.jalnerix.util.string.StrUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.dbunit.dataset.IDataSet;
import org.dbunit.dataset.ITable;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.test.context.junit4.SpringRunner;
import org.springframework.web.servlet.ModelAndView;

/**
 * 测试辅助类
 *
 */
@SpringBootTest
@RunWith(SpringRunner.class)
public class TestHelper{

	/**
	 * Shared by all instances and by the static rollback. getDbHelper fills it lazily, so rollback
	 * only works after some instance method has looked the bean up.
	 */
	private static IDbUnitHelper dbHelper;
	/**
	 * Backup file of the most recent backup call. While it is non-null a backup is pending, and
	 * rollback resets it to null.
	 */
	private static File tempFile;
	
	@Autowired
	private AbsModelRepository dao;
	
	/**
	 * 初始化当前登录用户
	 */
	@BeforeClass
	public final static void initUserInfo(){
		// Runs once per test class and puts a user with fixed ids and department type "00" into
		// the thread-local context, so code under test sees a logged-in user.
		User user=new User();
		user.setOptID("test_helper");
		user.setId("helper_uuid");
		user.setDept_type("00");
		ThreadLocalContext.get().setUser(user);
	}
	
	/**
	 * 获取数据库测试辅助对象
	 * @return
	 */
	public final IDbUnitHelper getDbHelper() {
		// The bean is looked up on first use and then reused by every later call.
		if (dbHelper == null) {
			dbHelper = SpringContext.getBean(IDbUnitHelper.class);
		}
		return dbHelper;
	}

	/**
	 * 备份测试用表，以便测试方法执行完毕后恢复数据
	 * @param tableName 需要备份的表名
	 */
	public final void backup(String ... tableName){
		try {
			// Only the first call before a rollback takes a backup. For example, backup("a")
			// followed by backup("b") saves table a only, and the second call does nothing until
			// rollback clears tempFile.
			if(tempFile==null){
				tempFile = getDbHelper().backup(tableName);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * 备份所指定的sql执行结果数据
	 * @param fileName 保存的文件名，该文件将保存在初始化数据文件相同目录中
	 * @param sqls 需备份的数据
	 */
	public final void backup2xml(String fileName,String ... sqls){
		try {
			getDbHelper().backup(this.getClass(),fileName,sqls);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * 初始化数据测试用数据
	 * @param name_xml 需要初始化的数据所在xml文件名
	 * @return 待使用的测试数据
	 */
	public final IDataSet getDataSet(String name_xml){
		try {
			return getDbHelper().getDataSet(this.getClass(),name_xml);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * 同getDataSet(String name_xml)，但会将数据初始化一遍
	 * @param name_xml 需要初始化的数据所在xml文件名
	 */
	public final void initDb(String name_xml){
		try {
			// Any name not ending in "xml" is treated as a spreadsheet. It is converted first and
			// then swapped for the XML name cut at the first dot, so "data.xls" loads "data.xml".
			if(!name_xml.endsWith("xml")){
				xls2xml(name_xml);
				name_xml=name_xml.split("\\.")[0]+".xml";
			}
			getDbHelper().initDb(this.getClass(),name_xml);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * 查询测试数据库中的数据
	 * @param sqls 查询的sql集合
	 * @return 执行sql后获得的结果
	 */
	public final IDataSet queryData(String ... sqls){
		try {
			return getDbHelper().queryData(sqls);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * 通过备份文件回滚数据库中的测试数据
	 */
	public final static void rollback(){
		try {
			// Uses the static helper directly, so the same file taken by backup is restored.
			dbHelper.rollback(tempFile);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}finally{
			// Clearing the file even when the restore fails lets the next backup call take a fresh
			// copy.
			tempFile=null;
		}
	}
	
	/**
	 * 将excel初始化数据转换为xml初始化数据
	 * @param fileName excel文件名，该excel文件存放在初始化脚本类同名的目录内
	 */
	public final void xls2xml(String fileName){
		try {
			// Defaults to generating the base columns (serno, dates, users, data_flag) for every
			// row.
			getDbHelper().xls2xml(this.getClass(),fileName,true);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * 将excel初始化数据转换为xml初始化数据
	 * @param fileName excel文件名，该excel文件存放在初始化脚本类同名的目录内
	 */
	public final void xls2xml(String fileName, boolean initBaseClm){
		try {
			getDbHelper().xls2xml(this.getClass(),fileName,initBaseClm);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * 比较两个数据集是否相同
	 * @param expectedDataSet 预期结果数据集 
	 * @param actualDataSet 实际执行结果数据集
	 * @param excludedCol 从比较的数据中需要屏蔽掉的字段名集合
	 */
	public final void dataSetEquals(IDataSet expectedDataSet, IDataSet actualDataSet, String ... excludedCol){
		// The helper excludes its own default base columns as well as the ones passed here.
		getDbHelper().dataSetEquals(expectedDataSet, actualDataSet, excludedCol);
	}
	
	public final void tableEquals(ITable expectedDataSet, ITable actualDataSet, String ... excludedCol){
		getDbHelper().tableEquals(expectedDataSet, actualDataSet, excludedCol);
	}
	
	/**
	 * 初始化mock返回对象
	 * @return mock返回对象实例
	 */
	public final MockHttpServletResponse initResponse() {
		return new MockHttpServletResponse();
	}

	/**
	 * 创建mock的request对象
	 * @param json 该对象的json形式
	 * @return mock的request对象
	 */
	public final HttpServletRequest initRequest(String json) {
		return MockHttpRequest.initRequest(json);
	}

	/**
	 * 创建mock的request对象
	 * @param param 该对象的键值对形式
	 * @return mock的request对象
	 */
	public final HttpServletRequest initRequest(Map<?, ?> param) {
		return MockHttpRequest.initRequest(param);
	}

	/**
	 * 通过mock的modeAndView返回对象获取系统返回的Return对象
	 * @param view mock的modeAndView返回对象
	 * @return Return对象
	 */
	public final Return wrapperReturn(ModelAndView view){
		// The view model's "json" entry is read as a trimmed string and parsed without typed data.
		return wrapperReturn(StrUtil.trimStr(view.getModel().get("json")),null);
	}
	
	/**
	 * 将json字符串还原为Return对象
	 * @param json 被转换对象的json格式
	 * @return 转换后的Return对象
	 */
	public final Return wrapperReturn(String json){
		return wrapperReturn(json,null);
	}
	
	/**
	 * 将json字符串还原为Return对象
	 * @param json 被转换对象的json格式
	 * @return 转换后的Return对象
	 */
	public final <T> Return wrapperReturn(String json,Class<T> requiredType){
		// A null or empty body gives an empty Return instead of a parse error.
		if (StrUtil.isNull(json)) {
			return new Return();
		}
		Map<String, Object> map = JsonUtil.json2Map(json);
		Return returnMsg = new Return();
		// The messages, data list and defmap are each read from the same parsed map.
		initMessage(map, returnMsg);
		initData(map, returnMsg,requiredType);
		initDefMap(map, returnMsg);
		return returnMsg;
	}
	
	/**
	 * 通过mock的response对象获取系统返回的Return对象
	 * @param response mock的response对象
	 * @return Return对象
	 */
	public final Return wrapperReturn(HttpServletResponse response){
		String json="";
		try {
			// The response must be a MockHttpServletResponse for this cast. If decoding fails,
			// json stays "" and the result is an empty Return.
			json=((MockHttpServletResponse)response).getContentAsString();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return wrapperReturn(json);
	}
	
	// 解析msg中的信息，并将相关信息设置到Return对象中
	private void initMessage(Map<String, Object> map, Return returnMsg) {
		// "msg" is a list of maps, and every key/value pair becomes one Message. For example,
		// [{"E1":"bad"},{"E2":"x"}] gives two messages with the values trimmed.
		List<Map<String, Object>> msg = (List<Map<String, Object>>) map
				.get("msg");
		List<Message> msgList = new ArrayList<Message>();
		for (Map<String, Object> aMsg : msg) {
			for (Map.Entry<String, Object> entry : aMsg.entrySet()) {
				msgList.add(new Message(entry.getKey(),StrUtil.trimStr(entry.getValue())));
			}
		}

		// The "flag" value decides which list receives the messages. Any other flag leaves them
		// unset on the Return.
		if ("success".equals(map.get("flag"))) {
			returnMsg.setSuccessMsg(msgList);
		}
		if ("warn".equals(map.get("flag"))) {
			returnMsg.setWarnMsg(msgList);
		}
		if ("fail".equals(map.get("flag"))) {
			returnMsg.setFailMsg(msgList);
		}
		
	}

	// 解析data中的信息，并将相关信息设置到Return对象中
	private <T> void initData(Map<String, Object> map, Return returnMsg,Class<T> requiredType) {
		List<Map<String, Object>> dataList = (List<Map<String, Object>>) map
				.get("data");
				
		// The raw list of maps is always set. When a type is given, it is replaced by the same
		// rows converted to that class.
		returnMsg.setDataList(dataList);
		if(requiredType==null){
			return;
		}
		List<?> list=JsonUtil.listMap2ListClass(dataList, requiredType);
		returnMsg.setDataList(list,requiredType);
	}

	// 解析defMap中的信息，并将相关信息设置到Return对象中
	private void initDefMap(Map<String, Object> map, Return returnMsg) {
		Map<String, Object> dataTable = (Map<String, Object>) map
				.get("defmap");
		// The "defmap" object is stored unchanged as the Return's data table.
		returnMsg.setDataTable(dataTable);
		
	}

}
