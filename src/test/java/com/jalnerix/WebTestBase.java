package com.jalnerix;

import com.jalnerix.test.TestHelper;
import com.jalnerix.util.json.JsonUtil;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;

/**
 * The shared context of the tests: the whole program with its four filters behind MockMvc.
 */
@AutoConfigureMockMvc
public abstract class WebTestBase extends TestHelper {

	@Autowired
	protected MockMvc mvc;

	@Autowired
	@Qualifier("defaultJdbcTemplate")
	protected JdbcTemplate jdbc;

	/** POSTs a JSON body (an AJAX request, as a page sends it) and returns the JSON reply. */
	protected Map<String, Object> ajax(String path, Object body) throws Exception {
		return reply(MockMvcRequestBuilders.post(path).contentType(MediaType.APPLICATION_JSON)
				.content(JsonUtil.toJson(body)));
	}

	/** Performs the request and returns its JSON reply. */
	protected Map<String, Object> reply(MockHttpServletRequestBuilder request) throws Exception {
		return JsonUtil.json2Map(mvc.perform(request).andReturn().getResponse().getContentAsString());
	}
}
