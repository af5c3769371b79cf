/*
 * Checks that /errorController.do answers with the Return found under the ReturnMsg request
 * attribute, as JSON. A failure message set on it is passed through as is. An empty message list
 * is answered with a default failure message.
 */
package com.jalnerix.sys.nerror.controller;

import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import com.jalnerix.WebTestBase;
import com.jalnerix.msg.Return;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class ErrorControllerTest extends WebTestBase {

	@Test
	public void repliesWithTheReturnMsgOfTheRequestAsJson() throws Exception {
		Return failed = new Return();
		failed.setFailMsg("请求出错");
		Map<String, Object> reply = reply(get("/errorController.do").requestAttr("ReturnMsg", failed));
		assertEquals("fail", reply.get("flag"));
		assertEquals(List.of(Map.of("", "请求出错")), reply.get("msg"));

		Return silent = new Return();
		silent.setFailMsg(new ArrayList<>());
		reply = reply(get("/errorController.do").requestAttr("ReturnMsg", silent));
		assertEquals(List.of(Map.of("", "执行失败")), reply.get("msg"));
	}
}
