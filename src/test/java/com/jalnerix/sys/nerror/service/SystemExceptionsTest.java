package com.jalnerix.sys.nerror.service;

import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.jalnerix.RequestProbeController;
import com.jalnerix.WebTestBase;
import com.jalnerix.util.uuid.UniqueSeq;

import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * Filter03Exception answers an exception other than a BusinessException with the text that
 * sys_error_code holds for its class name, recording unknown class names there.
 */
public class SystemExceptionsTest extends WebTestBase {

	@Test
	public void answersFromSysErrorCodeAndRecordsUnknownExceptions() throws Exception {
		String name = RequestProbeController.ProbeException.class.getName();
		String cause = "ProbeCause" + UniqueSeq.shortUUID();
		jdbc.update("DELETE FROM sys_error_code WHERE error_no = ?", name);
		try {
			Map<String, Object> reply = reply(post("/requestProbeError.do").param("cause", cause + ": probe detail"));
			assertEquals("fail", reply.get("flag"));
			assertEquals(List.of(Map.of("", "系统异常")), reply.get("msg"));
			assertEquals(Map.of("error_type", "sys", "error_msg", "系统异常", "call_layer", 0), jdbc.queryForMap(
					"SELECT error_type, error_msg, call_layer FROM sys_error_code WHERE error_no = ?", name));

			// two layers: the message of the cause one layer down is added, its name recorded too
			jdbc.update("UPDATE sys_error_code SET error_msg = '探针出错', call_layer = 2 WHERE error_no = ?", name);
			reply = reply(post("/requestProbeError.do").param("cause", cause + ": probe detail"));
			assertEquals(List.of(Map.of("", "探针出错[probedetail]")), reply.get("msg"));
			assertEquals("probedetail", jdbc.queryForObject(
					"SELECT error_msg FROM sys_error_code WHERE error_no = ?", String.class, cause));

			// a cause message without a colon is both the name and the text
			reply = reply(post("/requestProbeError.do").param("cause", cause + "plain"));
			assertEquals(List.of(Map.of("", "探针出错[" + cause + "plain]")), reply.get("msg"));
		} finally {
			jdbc.update("DELETE FROM sys_error_code WHERE error_no IN (?, ?, ?)", name, cause, cause + "plain");
		}
	}
}
