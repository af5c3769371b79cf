/*
 * Stores files in a per-day directory below the path from PathFactory and records each one in the
 * Sys_File_Repostry table. Each public saveFile overload turns its input into a name, size and
 * stream and runs check. The overloads that take an md5 compare it when one is given. The private
 * saveFile then streams the bytes to disk, confirms the written length and replaces any record
 * with the same file_no.
 */
package com.jalnerix.file.upload.service.imp;

import com.jalnerix.file.upload.service.IFileUploader;
import com.jalnerix.log.Ulog;
import com.jalnerix.msg.Return;
import com.jalnerix.msg.ReturnMsg;
import com.jalnerix.repository.AbsModelRepository;
import com.jalnerix.sys.model.Sys_File_Repostry;
import com.jalnerix.util.date.DateUtil;
import com.jalnerix.util.md5.Md5;
import com.jalnerix.util.path.PathFactory;
import com.jalnerix.util.string.StrUtil;
import com.jalnerix.util.uuid.UniqueSeq;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Base64;
import java.util.Date;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

@Service
public class FileUploaderImp implements IFileUploader {

	@Autowired
	private AbsModelRepository dao;

	/**
	 * check compares lowercased suffixes between commas, so entries here must be lowercase with no
	 * spaces.
	 */
	private String allowSuffix = "png,gif,jpg,jpeg,bmp,tiff,txt,xml,pdf,zip,rar,doc,ppt,xls,docx,pptx,xlsx,html,htm,webp";

	/**
	 * In bytes, 2097152; the failure message in check names 2M as fixed text and does not follow
	 * this value.
	 */
	private long allowSize = 2 * 1024 * 1024; // 允许上传文件大小,默认2MB

	/**
	 * Relative to PathFactory.getProperty(), and also the start of the path stored in the record.
	 */
	private String rootDir = "fileRepostry/";

	@Override
	public ReturnMsg saveFile(String fileBase64, String fileName, String file_no, String md5) {

		// Everything up to the first comma is dropped, e.g. a "data:image/png;base64," prefix;
		// with no comma indexOf gives -1 and the whole string is decoded. The MIME decoder skips
		// line breaks.
		byte[] byteFile = Base64.getMimeDecoder().decode(fileBase64.substring(fileBase64.indexOf(",") + 1));
		// localFileSize is null here, so the client-size comparison in check is skipped.
		Return msg = check(fileName, byteFile.length, null);// 按解码后的大小检查

		if (!msg.isSuccessflag())
			return msg.msg();

		// The digest is taken over the Base64 text as received, prefix included, not over the
		// decoded bytes.
		if (!StrUtil.isNull(md5) && !md5.equals(Md5.md5(fileBase64))) {
			msg.setFailMsg("上传文件不完整，请重新上传");
			return msg.msg();
		}

		InputStream byteStream = new ByteArrayInputStream(byteFile);
		msg = saveFile(file_no, fileName, byteFile.length, byteStream);
		return msg.msg();

	}

	@Override
	public ReturnMsg saveFile(MultipartFile file, String file_no, String md5, String localFileSize) {

		String fileName = file.getOriginalFilename();
		long fileSize = file.getSize();

		Return msg = check(fileName, fileSize, localFileSize);

		if (!msg.isSuccessflag())
			return msg.msg();

		try {

			if (!StrUtil.isNull(md5) && !md5.equals(Md5.getFileMD5(file.getInputStream()))) {
				msg.setFailMsg("上传文件不完整，请重新上传");
				return msg.msg();
			}

			// A new stream is requested from the multipart file for the write, after the digest
			// check has read one.
			msg = saveFile(file_no, fileName, fileSize, file.getInputStream());
			return msg.msg();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}

	}

	@Override
	public ReturnMsg saveFile(File file) {
		return saveFile(file, "");
	}

	@Override
	public ReturnMsg saveFile(File file, String file_no) {

		String fileName = file.getName();
		long fileSize = file.length();
		Return msg = check(fileName, fileSize, null);

		if (!msg.isSuccessflag())
			return msg.msg();

		// The stream is closed here and also inside the private saveFile, which closes whatever
		// stream it is given.
		InputStream in = null;// 读入流
		try {
			in = new FileInputStream(file);
			msg = saveFile(file_no, fileName, fileSize, in);
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		return msg.msg();

	}

	private Return check(String fileName, long fileSize, String localFileSize) {
		Return msg = new Return();

		if (StrUtil.isNull(fileName))
			msg.setFailMsg("文件名称不能为空");
		fileName = StrUtil.trimStr(fileName);

		// localFileSize must parse as a long when present; e.g. "2048" against 1024 received bytes
		// gives a message of 2 KB sent and 1 KB received.
		if (!StrUtil.isNull(localFileSize) && (fileSize != Long.parseLong(localFileSize)))
			msg.setFailMsg("上传文件为[" + (Long.parseLong(localFileSize) / 1024) + "]KB，实际接收[" + (fileSize / 1024) + "]KB，请重新上传");

		if (fileName.indexOf(".") < 0)
			msg.setFailMsg("只能上传扩展名为[" + allowSuffix + "]的文件");

		String suffix = fileName.substring(fileName.lastIndexOf(".") + 1).toLowerCase();
		// Commas on both sides make the match whole-entry: ",png," is found for "photo.PNG", while
		// "pn" cannot match inside "png".
		if (("," + allowSuffix + ",").indexOf("," + suffix + ",") == -1)
			msg.setFailMsg("只能上传扩展名为[" + allowSuffix + "]的文件");

		if (fileSize <= 0)
			msg.setFailMsg("文件必须大于0KB");

		if (fileSize > allowSize)
			msg.setFailMsg("文件最大不能超过[2M]");

		return msg;

	}

	private Return saveFile(String file_no, String fileName, long fileSize, InputStream in) {

		if (StrUtil.isNull(file_no)) {
			// A blank file_no gets a generated short id, which the caller receives back in the
			// data table.
			file_no = UniqueSeq.shortUUID();
		}

		// One directory per day, rootDir plus year/month/day, created on demand; relativePath is
		// what the record keeps.
		String relativePath = rootDir + DateUtil.date2String(new Date(), "yyyy/MM/dd") + "/";
		String absolutePath = PathFactory.getProperty() + relativePath;

		File destFile = new File(absolutePath);
		if (!destFile.exists()) {// 目录不存在时自动创建
			destFile.mkdirs();// 创建多级目录
		}

		/**** 建立上传文件 ****/
		String suffix = fileName.substring(fileName.lastIndexOf(".") + 1).toLowerCase();
		// Pattern file_<file_no>_<time to the millisecond>.<suffix>, with the suffix lowercased.
		String newFileName = "file_" + file_no + "_" + DateUtil.date2String(DateUtil.sysTimestamp(), "yyyyMMddHHmmssSSS") + "." + suffix;
		File f = new File(absolutePath + newFileName);

		/**** 写入本地硬盘 ****/
		int byteread = 0;// 读取的字节数
		OutputStream out = null;// 输出流
		try {
			if (!f.exists()) {
				f.createNewFile();
			}

			out = new FileOutputStream(f);
			byte[] buffer = new byte[1024];
			// Copies in 1 KB chunks until read returns -1.
			while ((byteread = in.read(buffer)) != -1) {
				out.write(buffer, 0, byteread);

			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		} finally {

			// Both streams are closed, the caller's included; a close failure is logged, then
			// rethrown.
			try {
				if (out != null) {
					out.close();
				}

			} catch (Exception e) {
				Ulog.error(e);
				throw new RuntimeException(e);
			}

			try {
				if (in != null) {
					in.close();
				}
			} catch (Exception e) {
				Ulog.error(e);
				throw new RuntimeException(e);
			}

		}

		Return msg = new Return();

		// Compares the bytes written with the size the caller passed: decoded length, multipart
		// size or File length. On a mismatch the file stays on disk and no record is saved.
		if (f.length() != fileSize) {
			msg.setFailMsg("上传文件为[" + (fileSize / 1024) + "]KB，实际接收[" + (f.length() / 1024) + "]KB，请重新上传");

			return msg;
		}

		/**** 保存数据库 ****/
		Sys_File_Repostry file_repostry = new Sys_File_Repostry();
		// Any record with this file_no is deleted first, so a file_no maps to one record; that
		// record's earlier file on disk is not touched here.
		file_repostry.where().addEq(Sys_File_Repostry.Field.file_no, file_no);
		dao.delete(file_repostry);

		file_repostry.setFileNo(file_no);
		file_repostry.setFileName(fileName);
		file_repostry.setNewFileName(newFileName);
		file_repostry.setFileSuffix(suffix);
		file_repostry.setFileType(suffix);
		file_repostry.setFilePath(relativePath + newFileName);
		file_repostry.setFileSize(String.valueOf(fileSize));
		file_repostry.setUploadDate(DateUtil.sysDate());
		dao.save(file_repostry);

		// On success the data table carries file_no, the key for finding the stored record.
		msg.getDataTable().put("file_no", file_no);

		return msg;

	}
}
