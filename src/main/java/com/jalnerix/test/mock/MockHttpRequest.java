/*
 * Builds Spring MockHttpServletRequest objects for tests, either with a UTF-8 JSON body or with
 * form-style parameters flattened from nested maps and lists. The map overload wraps a new mock in
 * a private instance, so that map2reqst and list2reqst can recurse through each other while
 * writing into that shared request field. Each level of nesting extends a bracketed key path.
 */
package com.jalnerix.test.mock;

import com.jalnerix.util.string.StrUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.mock.web.MockHttpServletRequest;

public class MockHttpRequest {
	private MockHttpServletRequest rqst = null;

	private MockHttpRequest(MockHttpServletRequest _rqst) {
		this.rqst = _rqst;
	}

	/**
	 * Sets a JSON content type and stores the text as UTF-8 bytes; if encoding throws, the stack
	 * trace is printed and the request is returned without a body.
	 */
	public static HttpServletRequest initRequest(String data) {
		MockHttpServletRequest rqst = new MockHttpServletRequest();
		rqst.setContentType("application/json");
		data.getBytes();
		try {
			rqst.setContent(data.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return rqst;
	}

	public static HttpServletRequest initRequest(Map<?, ?> param) {

		MockHttpServletRequest rqst = new MockHttpServletRequest();
		MockHttpRequest mockRqst = new MockHttpRequest(rqst);
		mockRqst.map2reqst(param, "");
		return rqst;
	}

	public void map2reqst(Map<?, ?> param, String up_key) {
		Iterator<?> iterator = param.entrySet().iterator();

		while (iterator.hasNext()) {
			Map.Entry<?, ?> entry = (Map.Entry<?, ?>) iterator.next();

			Object o = entry.getValue();
			String subKey = StrUtil.trimStr(entry.getKey());
			// Keys below the top level are bracketed so that nested entries read like a[b]; the
			// top-level call passes an empty parent path.
			if (!StrUtil.isNull(up_key)) {
				subKey = "[" + subKey + "]";
			}

			if (o instanceof Map) {
				map2reqst((Map) o, up_key + subKey);
			} else if (o instanceof List) {
				list2reqst((List) o, up_key + subKey);
			} else {
				rqst.addParameter(up_key + subKey, StrUtil.trimStr(o));
			}
		}
	}

	/**
	 * Elements are indexed from 0, and nested maps or lists extend the path with [i], e.g.
	 * items[0][name]; scalar elements all share one key ending in [] regardless of their position.
	 */
	public void list2reqst(List<?> list, String up_key) {
		int i = -1;
		for (Object o : list) {
			i++;
			if (o instanceof Map) {
				map2reqst((Map) o, up_key + "[" + i + "]");
			} else if (o instanceof List) {
				list2reqst((List) o, up_key + "[" + i + "]");
			} else {
				// The [] key may already hold values, so they are copied and the new value
				// appended before setParameter replaces the whole array; e.g. tags [1,2] ends as
				// tags[]=1,2.
				if (rqst.getParameterValues(up_key + "[]") != null) {
					List<String> arrayList = new ArrayList<String>();
					for (String value : rqst.getParameterValues(up_key + "[]")) {
						arrayList.add(value);
					}
					arrayList.add(StrUtil.trimStr(o));
					rqst.setParameter(up_key+"[]",arrayList.toArray(new String[0]));
				} else {
					rqst.addParameter(up_key + "[]", StrUtil.trimStr(o));
				}
			}
		}
	}

}
