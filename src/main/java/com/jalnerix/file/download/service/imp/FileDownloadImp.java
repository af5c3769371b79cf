/*
 * Looks up a stored file record by file_no through the repository and resolves it to a path under
 * PathFactory.getProperty(). downloadFile checks the parameter, finds the record and confirms the
 * file exists, then returns the record's fields plus a "file" entry. getFileInfo stops after the
 * record lookup, and imageToBase64 builds on downloadFile and reads the bytes into a Base64
 * string. Failures come back as a ReturnMsg fail message, except in imageToBase64, which throws
 * the download's exception.
 */
package com.jalnerix.file.download.service.imp;

import com.jalnerix.file.download.service.IFileDownload;
import com.jalnerix.msg.Return;
import com.jalnerix.msg.ReturnMsg;
import com.jalnerix.repository.AbsModelRepository;
import com.jalnerix.sys.model.Sys_File_Repostry;
import com.jalnerix.util.path.PathFactory;
import com.jalnerix.util.string.StrUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Base64;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class FileDownloadImp implements IFileDownload{

	
	@Autowired
	private AbsModelRepository dao;

	@Override
	public ReturnMsg downloadFile(Map<String, Object> map) {
		
		String file_no = StrUtil.trimStr(map.get("file_no"));
		
		Return msg = new Return();
		msg.setAutoRollback(false);
		// A blank or missing file_no fails here, and the check below returns before any query
		// runs.
		if(StrUtil.isNull(file_no)){
			msg.setFailMsg("文件编码不能为空");
		}
		
		if(!msg.isSuccessflag()){
			return msg.msg();
		}
		
		Sys_File_Repostry file_repostry = new Sys_File_Repostry();
		file_repostry.where().addEq(Sys_File_Repostry.Field.file_no, file_no);
		
		file_repostry = dao.findOne(file_repostry);
		
		// The not-found test reads getFileNo() on the query result, so an empty file number counts
		// as no match.
		if(StrUtil.isNull(file_repostry.getFileNo())){
			msg.setFailMsg("未查找到["+file_no+"]对应文件");
			return msg.msg();
		}else{
			// The base string and stored relative path are joined with no separator added, e.g.
			// base "/data/files/" plus "img/a.png".
			File aFile = new File(PathFactory.getProperty()+file_repostry.getFilePath());
			if(!aFile.exists()){
				msg.setFailMsg("未在["+PathFactory.getProperty()+"]路径下查找到["+file_repostry.getFilePath()+"]文件");
				return msg.msg();
			}
			// dataTable first receives the record's fields, then the File object that the
			// controller streams.
			msg.setDataTable(file_repostry);
			msg.getDataTable().put("file",aFile );
		}
		
		return msg.msg();
	}

	@Override
	public ReturnMsg getFileInfo(Map<String, Object> map) {
		String file_no = StrUtil.trimStr(map.get("file_no"));
		
		Return msg = new Return();
		msg.setAutoRollback(false);
		if(StrUtil.isNull(file_no)){
			msg.setFailMsg("文件编码不能为空");
		}
		
		if(!msg.isSuccessflag()){
			return msg.msg();
		}
		
		Sys_File_Repostry file_repostry = new Sys_File_Repostry();
		file_repostry.where().addEq(Sys_File_Repostry.Field.file_no, file_no);
		
		file_repostry = dao.findOne(file_repostry);
		
		if(StrUtil.isNull(file_repostry.getFileNo())){
			msg.setFailMsg("未查找到["+file_no+"]对应文件");
			return msg.msg();
		}else{
			msg.setDataTable(file_repostry);
		}
		
		return msg.msg();
	}

	@Override
	public ReturnMsg imageToBase64(Map<String, Object> map) {
		
		// downloadFile has already checked the parameter, the record and the file; its failure is
		// thrown here, not returned.
		ReturnMsg downloadMsg = this.downloadFile(map);
		
		if(!downloadMsg.isSuccessflag()){
			throw downloadMsg.getException();
		}
		Return msg = new Return();
		
		// file_path is read back from the record fields that downloadFile put in dataTable.
		String imgPath = PathFactory.getProperty()+StrUtil.trimStr(downloadMsg.getDataTable().get("file_path"));
		File file = new File(imgPath);
		if(!file.exists()){
			msg.setFailMsg("未在["+PathFactory.getProperty()+"]路径下查找到["+StrUtil.trimStr(downloadMsg.getDataTable().get("file_path"))+"]文件");
			return msg.msg();
		}
		byte[] data = null;
		try {
			FileInputStream input = new FileInputStream(file);
			// The buffer is sized from file.length(), cast to int.
			data = new byte[(int) file.length()];
			input.read(data);
			input.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The standard Base64 encoder is used; the new message carries only baseCode, without the
		// record fields.
		String baseCode = new String(Base64.getEncoder().encode(data));

		msg.getDataTable().put("baseCode", baseCode);
		return msg.msg();
	}

}
