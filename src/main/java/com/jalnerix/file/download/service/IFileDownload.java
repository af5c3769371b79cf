/*
 * Service contract that takes request parameter maps and returns ReturnMsg results for file
 * lookup, download and Base64 encoding.
 */
package com.jalnerix.file.download.service;

import com.jalnerix.msg.ReturnMsg;

import java.util.Map;

public interface IFileDownload {

	public ReturnMsg downloadFile(Map<String,Object> parm);
	public ReturnMsg getFileInfo(Map<String,Object> parm);
	public ReturnMsg imageToBase64(Map<String,Object> parm);
}
