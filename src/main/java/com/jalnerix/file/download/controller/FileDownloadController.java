/*
 * Spring MVC endpoints that take request parameters from the base controller's getRequestMap, pass
 * them to the IFileDownload service and turn the returned ReturnMsg into a response. The download
 * endpoints send the file bytes and copy every dataTable entry into response headers. Failure is
 * signalled by a "flag: fail" header with the JSON message in a "data" header, not by an error
 * page. The info and Base64 endpoints hand the message to returnPage.
 */
package com.jalnerix.file.download.controller;

import com.jalnerix.file.download.service.IFileDownload;
import com.jalnerix.log.Ulog;
import com.jalnerix.msg.ReturnMsg;
import com.jalnerix.util.string.StrUtil;
import com.jalnerix.web.BaseController;

import java.io.File;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.util.FileCopyUtils;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.servlet.ModelAndView;

@Controller
public class FileDownloadController extends BaseController {

	@Autowired
	private IFileDownload download;

	/**
	 * 下载文件
	 * 
	 */
	@RequestMapping("/doFileDownload.do")
	public ResponseEntity<byte[]> doFileDownload(HttpServletRequest request, HttpServletResponse response)
			throws Exception {

		Map<String, Object> map = this.getRequestMap(request);

		ReturnMsg msg = download.downloadFile(map);

		HttpHeaders headers = new HttpHeaders();
		// On failure the answer is status 418 with body "fail", so clients must read the flag and
		// data headers to get the error.
		if (!msg.isSuccessflag()) {
			headers.set("flag", "fail");
			// Header values are written as ISO-8859-1 characters, so reading the UTF-8 bytes back
			// as ISO-8859-1 lets each byte pass through unchanged; clients decode them as UTF-8 to
			// recover non-Latin text.
			headers.set("data", new String(return2Json(msg).getBytes("UTF-8"), "ISO8859-1"));
			return new ResponseEntity<byte[]>("fail".getBytes(), headers, HttpStatus.I_AM_A_TEAPOT);
		}

		// file_name comes from the repository record that the service copied into dataTable.
		String fileName = StrUtil.trimStr(msg.getDataTable().get("file_name"));
		headers.setContentType(MediaType.APPLICATION_OCTET_STREAM);

		headers.set("file_name", new String(fileName.getBytes("UTF-8"), "ISO8859-1"));
		// Every dataTable entry, the File under "file" included, becomes a header after the same
		// byte re-encoding; file_name is set again here with the same value.
		for (String key : msg.getDataTable().keySet()) {

			headers.set(key,
					new String(StrUtil.trimStr(msg.getDataTable().get(key)).getBytes("UTF-8"), "ISO8859-1"));
		}
		headers.setContentDispositionFormData("attachment", new String(fileName.getBytes("UTF-8"), "ISO8859-1"));

		// The whole file is read into memory; the cast relies on the service storing a File under
		// "file".
		return new ResponseEntity<byte[]>(FileCopyUtils.copyToByteArray((File) msg.getDataTable().get("file")), headers,
				HttpStatus.OK);
	}

	/**
	 * Same lookup as doFileDownload, but it writes straight to the servlet response so that
	 * Content-Type can be an image type.
	 */
	@RequestMapping("/doImageDownload.do")
	public void doImageDownload(HttpServletRequest request, HttpServletResponse response)
			throws Exception {

		Map<String, Object> map = this.getRequestMap(request);
		ReturnMsg msg = download.downloadFile(map);

		HttpHeaders headers = new HttpHeaders();
		if (!msg.isSuccessflag()) {
			headers.set("flag", "fail");
			headers.set("data", new String(return2Json(msg).getBytes("UTF-8"), "ISO8859-1"));
			byte[] data = "fail".getBytes();
			// These HttpHeaders are not bound to the response, so each value is copied by hand,
			// and before the body, since headers added after output commits are ignored.
			headers.forEach((name, values) -> values.forEach(value -> response.addHeader(name, value)));
			response.getOutputStream().write(data, 0, data.length);
			return ;
		}

		String fileName = StrUtil.trimStr(msg.getDataTable().get("file_name"));
		
		// The subtype is the segment after the first dot: "photo.jpg" gives image/jpg, "a.b.gif"
		// gives image/b, and a name with no dot falls back to image/png.
		String[] extArray = fileName.split("\\.");
		String mediaType = "image/";
		if(extArray.length>=2){
			mediaType += extArray[1];
		}else{
			mediaType += "png";
		}
		try{
			// parseMediaType throws only on malformed strings; then the type falls back to
			// image/png. A well-formed but unusual subtype such as image/tif is used as given.
			headers.setContentType(MediaType.parseMediaType(mediaType));
		}catch(Exception e){
			Ulog.info(mediaType+"格式不存在");
			headers.setContentType(MediaType.IMAGE_PNG);
		}
		

		headers.set("file_name", new String(fileName.getBytes("UTF-8"), "ISO8859-1"));
		for (String key : msg.getDataTable().keySet()) {

			headers.set(key,
					new String(StrUtil.trimStr(msg.getDataTable().get(key)).getBytes("UTF-8"), "ISO8859-1"));
		}
		headers.setContentDispositionFormData("attachment", new String(fileName.getBytes("UTF-8"), "ISO8859-1"));

		byte[] data = FileCopyUtils.copyToByteArray((File) msg.getDataTable().get("file"));
		headers.forEach((name, values) -> values.forEach(value -> response.addHeader(name, value)));
		response.getOutputStream().write(data, 0, data.length);
	}
	
	@RequestMapping("/doImageDownload.controller")
	public void doImageDownloadCon(HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// A second URL mapping that runs the same image handler.
		this.doImageDownload(request, response);
	}

	@RequestMapping("/doImageToBase64.do")
	public ModelAndView imageToBase64(HttpServletRequest request, HttpServletResponse response)
			throws Exception {

		Map<String, Object> map = this.getRequestMap(request);
		// The service returns the Base64 text under baseCode; returnPage renders the message.
		ReturnMsg msg = download.imageToBase64(map);
		return this.returnPage(response, msg,null);
	}
	
	@RequestMapping("/getFileInfo.do")
	public ModelAndView getFileInfo(HttpServletRequest request, HttpServletResponse response)
			throws Exception {

		Map<String, Object> map = this.getRequestMap(request);
		// Returns the stored file record without checking that the file exists on disk.
		ReturnMsg msg = download.getFileInfo(map);
		return this.returnPage(response, msg,null);
	}
	
	public static void main(String[] arsg){
		String fileName = "aaa.tif";
		String[] extArray = fileName.split("\\.");
		MediaType mt = new MediaType("image/tiff");
		 
	}
	

}
