package com.jalnerix.file.upload.controller;

import com.jalnerix.msg.Return;
import com.jalnerix.msg.ReturnMsg;

import java.util.Map;

import org.springframework.stereotype.Component;
import org.springframework.web.multipart.MultipartFile;

/**
 * An upload service as an app built on this supplies it (named in uploadService as
 * "testUploadService.receive"): answers the name and size of the file it is handed, or a fail
 * message for an empty file.
 */
@Component("testUploadService")
public class TestUploadService {

	public ReturnMsg receive(Map<String, Object> map) {
		MultipartFile file = (MultipartFile) map.get("file");
		Return msg = new Return();
		msg.setAutoRollback(false);
		if (file.isEmpty()) {
			msg.setFailMsg("empty file");
			return msg.msg();
		}
		msg.getDataTable().put("name", file.getOriginalFilename());
		msg.getDataTable().put("size", file.getSize());
		msg.getDataTable().put("batch", map.get("batch"));
		return msg.msg();
	}
}
