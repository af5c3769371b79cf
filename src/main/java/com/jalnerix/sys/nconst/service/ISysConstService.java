/*
 * Contract for writing a constants class built from a parameter map.
 */
package com.jalnerix.sys.nconst.service;

import com.jalnerix.msg.ReturnMsg;

import java.util.Map;

public interface ISysConstService {
	ReturnMsg generationConst(Map<String, Object> param);
}
