/*
 * Serves a browser file uploader with page handlers that differ only in view. Other handlers store
 * a posted file through the autowired uploader service, and two endpoints route the request map to
 * a Spring bean method named in the request. The page handlers rebuild the shared FILE_TYPE table,
 * then merge the chosen type's title, MIME types and extensions into the request map for the view.
 * The upload helpers check a file against allowSuffix and allowSize and write it under the web
 * application's real path. They leave the resulting URL in fileName or fileNames for the caller to
 * read afterwards.
 */
package com.jalnerix.file.upload.controller;

import com.jalnerix.context.ThreadLocalContext;
import com.jalnerix.file.upload.service.IFileUploader;
import com.jalnerix.msg.Return;
import com.jalnerix.msg.ReturnMsg;
import com.jalnerix.spring.SpringContext;
import com.jalnerix.spring.view.ExcelView;
import com.jalnerix.util.string.StrUtil;
import com.jalnerix.web.BaseController;

import java.io.File;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.servlet.ModelAndView;

@Controller
public class FileUploaderController extends BaseController {

	/**
	 * Keyed by "excel", "image" and "default"; each value holds the ext_title, ext_mimeTypes and
	 * ext_extensions entries that initFileType fills. It is static and rewritten on each page
	 * request, and the concurrent map keeps those parallel puts consistent.
	 */
	private static Map<String, Map<String, Object>> FILE_TYPE = new ConcurrentHashMap<String, Map<String, Object>>();

	@Autowired
	private IFileUploader fileService;

	@RequestMapping("/doFileUploader.do")
	public ModelAndView doFileUploader(@RequestParam("file") MultipartFile file, HttpServletRequest request, HttpServletResponse response)
			throws Exception {

		Map<String, Object> map = getRequestMap(request);

		// The request type comes from the rqstType parameter only when the thread context has none
		// yet, so a value set earlier in the request wins.
		if (StrUtil.isNull(ThreadLocalContext.get().getRqstType()))// 回调request type
			ThreadLocalContext.get().setRqstType(StrUtil.trimStr(map.get("rqstType")));// 回调request type

		// uploadService must be "bean.method", e.g. "orderService.importData" gives bean
		// "orderService" and method "importData". A value with no dot leaves no ser[1]. With more
		// dots, "a.b.c" calls "b" and ignores the rest.
		String service = StrUtil.trimStr(map.get("uploadService"));
		String[] ser = service.split("\\.");
		String bean = ser[0];
		String method = ser[1];
		// The uploaded file reaches the service inside the same map as the other request
		// parameters, under the key "file".
		map.put("file", file);

		Object obj = SpringContext.getBean(bean);
		Class<?>[] argTypes = new Class[] { Map.class };
		// getMethod finds only a public method, declared or inherited, whose single parameter type
		// is exactly Map; a method taking HashMap or two arguments raises NoSuchMethodException.
		Method serviceMethod = obj.getClass().getMethod(method, argTypes);
		// The test uses equals, so a method declared to return any other type, even a subtype, is
		// rejected.
		if (!ReturnMsg.class.equals(serviceMethod.getReturnType()))// 只调用返回ReturnMsg的服务方法
			throw new NoSuchMethodException(service);
		Object[] argValues = new Object[] { map };
		// An exception thrown by the service method arrives wrapped in InvocationTargetException
		// and propagates from this handler.
		ReturnMsg returnMsg = (ReturnMsg) serviceMethod.invoke(obj, argValues);

		// cbsuc and cbfail are copied into the result's data table so the view receives the
		// callback names sent with the request; empty values are not added.
		if (!StrUtil.isNull(map.get("cbsuc")))// 回调function
			returnMsg.getDataTable().put("cbsuc", map.get("cbsuc"));// 回调function

		if (!StrUtil.isNull(map.get("cbfail")))// 回调function
			returnMsg.getDataTable().put("cbfail", map.get("cbfail"));// 回调function

		return (returnPage(response, returnMsg, "newtouch/uploader/FileUploader"));
	}

	/***
	 * 前端文件上传（无特殊处理）
	 * 
	 */
	@RequestMapping("/uploadFile2Repostry.do")
	public ModelAndView uploadFile2Repostry(@RequestParam("file") MultipartFile file, HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		Map<String, Object> map = getRequestMap(request);
		// file_no, md5 and fileSize are request parameters; fileSize is the size the client
		// reports, which the service compares with what arrived.
		ReturnMsg msg = fileService.saveFile(file, StrUtil.trimStr(map.get("file_no")), StrUtil.trimStr(map.get("md5")), StrUtil.trimStr(map.get("fileSize")));
		return (returnPage(response, msg, "newtouch/uploader/FileUploader"));
	}

	/***
	 * 前端文件FileBase64上传（无特殊处理）
	 * 
	 */
	@RequestMapping("/uploadBase64File2Repostry.do")
	public ModelAndView uploadBase64File2Repostry(HttpServletRequest request, HttpServletResponse response) throws Exception {
		Map<String, Object> map = getRequestMap(request);
		// The file parameter carries Base64 text, possibly behind a prefix ending in a comma,
		// which the service strips before decoding.
		ReturnMsg msg = fileService.saveFile(StrUtil.trimStr(map.get("file")), StrUtil.trimStr(map.get("file_name")), StrUtil.trimStr(map.get("file_no")),
				StrUtil.trimStr(map.get("md5")));
		return (returnPage(response, msg, "newtouch/uploader/FileUploader"));
	}

	/***
	 * 文件上传
	 * 
	 */
	@RequestMapping("/goFileUploader.do")
	public ModelAndView goFileUploader(HttpServletRequest request, HttpServletResponse response) {

		// FILE_TYPE is filled here before the lookup, so even the first request finds its entries.
		initFileType();

		Map<String, Object> map = getRequestMap(request);

		// fileType must be one of the keys initFileType registers: "excel", "image" or "default".
		// putAll lets those ext_ entries replace request parameters of the same name.
		if (!StrUtil.isNull(map.get("fileType"))) {// 必须传入定义的常量值
			map.putAll(FILE_TYPE.get(map.get("fileType")));
		} else {// 取默认值
			map.putAll(FILE_TYPE.get("default"));
		}

		Return msg = new Return();
		// The merged request map becomes the data table that the FileUploader view reads.
		msg.setDataTable(map);
		return (returnPage(response, msg.msg(), "newtouch/uploader/FileUploader"));
	}

	/***
	 * 模态框形式文件上传
	 * 
	 */
	@RequestMapping("/goFileUploaderModal.do")
	public ModelAndView goFileUploaderModal(HttpServletRequest request, HttpServletResponse response) {

		// Same type lookup and merge as goFileUploader; only the returned view differs, here the
		// modal page.
		initFileType();

		Map<String, Object> map = getRequestMap(request);

		if (!StrUtil.isNull(map.get("fileType"))) {// 必须传入定义的常量值
			map.putAll(FILE_TYPE.get(map.get("fileType")));
		} else {// 取默认值
			map.putAll(FILE_TYPE.get("default"));
		}

		Return msg = new Return();
		msg.setDataTable(map);
		return (returnPage(response, msg.msg(), "newtouch/uploader/FileUploaderModal"));
	}

	/***
	 * 模态框形式文件上传（仅图片）
	 * 
	 */
	@RequestMapping("/goFileUploaderModal4Image.do")
	public ModelAndView goFileUploaderModal4Image(HttpServletRequest request, HttpServletResponse response) {

		// Same type lookup and merge as goFileUploader, returning the image-only modal view; the
		// accepted types still follow fileType.
		initFileType();

		Map<String, Object> map = getRequestMap(request);

		if (!StrUtil.isNull(map.get("fileType"))) {// 必须传入定义的常量值
			map.putAll(FILE_TYPE.get(map.get("fileType")));
		} else {// 取默认值
			map.putAll(FILE_TYPE.get("default"));
		}

		Return msg = new Return();
		msg.setDataTable(map);
		return (returnPage(response, msg.msg(), "newtouch/uploader/FileUploaderModal4Image"));
	}

	/***
	 * 导出文件
	 * 
	 */
	@SuppressWarnings("all")
	@RequestMapping("/downloadExcel.do")
	public ModelAndView doFileDownloadder(HttpServletRequest request, HttpServletResponse response) throws Exception {

		// UTF-8 is set on the response before the Excel view writes to it.
		response.setCharacterEncoding("utf-8");
		Map<String, Object> map = getRequestMap(request);

		// downloadService follows the same "bean.method" rule as uploadService, and the method
		// must take a Map and return exactly ReturnMsg.
		String service = StrUtil.trimStr(map.get("downloadService"));
		String[] ser = service.split("\\.");
		String bean = ser[0];
		String method = ser[1];

		Object obj = SpringContext.getBean(bean);
		Class<?>[] argTypes = new Class[] { Map.class };
		Method serviceMethod = obj.getClass().getMethod(method, argTypes);
		if (!ReturnMsg.class.equals(serviceMethod.getReturnType()))// 只调用返回ReturnMsg的服务方法
			throw new NoSuchMethodException(service);
		Object[] argValues = new Object[] { map };
		ReturnMsg returnMsg = (ReturnMsg) serviceMethod.invoke(obj, argValues);

		// The service's data table becomes the ExcelView model, so whatever keys the service puts
		// there are what the view renders.
		ExcelView excelView = new ExcelView();
		return new ModelAndView(excelView, returnMsg.getDataTable());

	}

	/**
	 * Each call builds complete new maps before putting them, so a lookup sees either the old or
	 * the new entry for a key. The "default" entry is titled "Images" but also allows office,
	 * text, HTML and PDF types.
	 */
	private void initFileType() {
		Map<String, Object> excel = new HashMap<String, Object>();
		excel.put("ext_title", "excel");
		excel.put("ext_mimeTypes", "application/vnd.ms-excel,application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
		excel.put("ext_extensions", "xls,xlsx");
		FILE_TYPE.put("excel", excel);

		Map<String, Object> image = new HashMap<String, Object>();
		image.put("ext_title", "Images");
		image.put("ext_mimeTypes", "image/*");
		image.put("ext_extensions", "gif,jpg,jpeg,bmp,png");
		FILE_TYPE.put("image", image);

		Map<String, Object> _default = new HashMap<String, Object>();
		_default.put("ext_title", "Images");
		_default.put("ext_mimeTypes", "application/vnd.ms-excel,application/vnd.openxmlformats-officedocument.spreadsheetml.sheet,image/*,text/plain,text/xml,application/pdf,application/msword,"
				+ "application/vnd.ms-powerpoint,application/vnd.openxmlformats-officedocument.wordprocessingml.document,application/vnd.openxmlformats-officedocument.presentationml.presentation,text/html");

		_default.put("ext_extensions", "png,gif,jpg,jpeg,bmp,tiff,txt,text,xml,pdf,"// PNG,GIF,JPEG,JPG,BMP,TIFF,TXT,XML,PDF
				+ "doc,ppt,xls,docx,pptx,xlsx,html,htm");// DOC/PPT/XLS/DOCX/PPTX/XLSX,HTML,HTM
		FILE_TYPE.put("default", _default);

	}

	/***
	 * 文件上传演示
	 * 
	 */
	@RequestMapping("/goFileUploaderDemo.do")
	public ModelAndView goFileUploaderDemo(HttpServletRequest request, HttpServletResponse response) {

		// Returns the demo page with no data table.
		return (returnPage(response, "newtouch/doc/upload/UploadFile"));
	}

	/******************************************************************************************************************************************************************************************************************************************************************************************
	 * 文件上传
	 * 
	 * @param file
	 *            文件
	 * @param request
	 *            请求对象
	 * @throws Exception
	 ******************************************************************************************************************************************************************************************************************************************************************************************/
	@SuppressWarnings("deprecation")
	public void upload(MultipartFile file, String destDir, HttpServletRequest request) throws Exception {

		String path = request.getContextPath();
		String basePath = request.getScheme() + "://" + request.getServerName() + ":" + request.getServerPort() + path;
		try {

			/**** 上传文件格式组织 ****/
			String suffix = file.getOriginalFilename().substring((file.getOriginalFilename().lastIndexOf(".") + 1));

			// The suffix passes when it occurs anywhere in the allowSuffix text, and the match is
			// case-sensitive.
			int suffixIndex = getAllowSuffix().indexOf(suffix);
			if (suffixIndex == -1) {
				throw new Exception("请上传允许格式的文件");
			}

			/**** 上传文件大小组织 ****/
			if (file.getSize() > getAllowSize()) {
				throw new Exception("您上传的文件大小已经超出范围");
			}

			/**** 建立上传目录 ****/
			String realPath = request.getSession().getServletContext().getRealPath("/");
			File destFile = new File(realPath + destDir);
			if (!destFile.exists()) {
				destFile.mkdirs();
			}

			/**** 建立上传文件 ****/
			String fileNameNew = getFileNameNew() + '.' + suffix;
			File f = new File(destFile.getAbsoluteFile() + "/" + fileNameNew);
			file.transferTo(f);
			f.createNewFile(); // 此行也可以省略
			// The URL is kept in the field rather than returned, so callers read it through
			// getFileName after upload completes.
			this.fileName = basePath + destDir + fileNameNew;

		} catch (Exception e) {
			throw e;
		}
	}

	/******************************************************************************************************************************************************************************************************************************************************************************************
	 * 文件上传
	 * 
	 * @param files
	 *            文件
	 * @param request
	 *            请求对象
	 * @throws Exception
	 ******************************************************************************************************************************************************************************************************************************************************************************************/
	private void uploads(MultipartFile[] files, String destDir, HttpServletRequest request) throws Exception {

		String path = request.getContextPath();
		String basePath = request.getScheme() + "://" + request.getServerName() + ":" + request.getServerPort() + path;
		try {
			int i = 0;

			// fileNames gets one slot per input file, filled in order. If a file fails its check,
			// the loop throws, files already written stay on disk and fileNames is only partly
			// filled.
			fileNames = new String[files.length];
			for (MultipartFile file : files) {
				/**** 上传文件格式组织 ****/
				String suffix = file.getOriginalFilename().substring((file.getOriginalFilename().lastIndexOf(".") + 1));

				int suffixIndex = getAllowSuffix().indexOf(suffix);
				if (suffixIndex == -1) {
					throw new Exception("请上传允许格式的文件");
				}

				/**** 上传文件大小组织 ****/
				if (file.getSize() > getAllowSize()) {
					throw new Exception("您上传的文件大小已经超出范围");
				}

				/**** 建立上传目录 ****/
				String realPath = request.getSession().getServletContext().getRealPath("/");
				File destFile = new File(realPath + destDir);
				if (!destFile.exists()) {
					destFile.mkdirs();
				}

				/**** 建立上传文件 ****/
				String fileNameNew = getFileNameNew() + '.' + suffix;
				// Directory and name are joined with a backslash here, unlike the forward slash in
				// upload.
				File f = new File(destFile.getAbsoluteFile() + "\\" + fileNameNew);
				file.transferTo(f);
				f.createNewFile(); // 此行也可以省略
				fileNames[i++] = basePath + destDir + fileNameNew;

			} // end for
		} catch (Exception e) {
			throw e;
		}
	}

	/******************************************************************************************************************************************************************************************************************************************************************************************
	 * 产生新文件名
	 * 
	 * @return String 新文件名
	 ******************************************************************************************************************************************************************************************************************************************************************************************/
	private String getFileNameNew() {
		// A new SimpleDateFormat per call, since that class is not thread-safe and is not shared;
		// the pattern gives 17 digits, year to millisecond.
		SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMddHHmmssSSS");
		return fmt.format(new Date());
	}

	/******************************************************************************************************************************************************************************************************************************************************************************************
	 * 字段
	 ******************************************************************************************************************************************************************************************************************************************************************************************/
	private String allowSuffix = "jpg,png,gif,jpeg,xls,xlsx"; // 允许上传文件格式
	/**
	 * Held in megabytes; getAllowSize converts to bytes, so setAllowSize also takes megabytes.
	 */
	private long allowSize = 2; // 允许上传文件大小,默认 2 M

	/**
	 * Set by upload as its final step on success, and by uploads for each stored file.
	 */
	private String fileName; // 上传后的文件名
	private String[] fileNames; // 上传后的多个文件名

	/******************************************************************************************************************************************************************************************************************************************************************************************
	 * get and set
	 ******************************************************************************************************************************************************************************************************************************************************************************************/
	public String getAllowSuffix() {
		// Read on each upload call, so a value set through setAllowSuffix applies to later calls.
		return allowSuffix;
	}

	public void setAllowSuffix(String allowSuffix) {
		this.allowSuffix = allowSuffix;
	}

	public long getAllowSize() {
		// The default 2 gives 2 * 1024 * 1024 = 2097152 bytes.
		return allowSize * 1024 * 1024;
	}

	public void setAllowSize(long allowSize) {
		this.allowSize = allowSize;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String[] getFileNames() {
		return fileNames;
	}

	public void setFileNames(String[] fileNames) {
		this.fileNames = fileNames;
	}

}
