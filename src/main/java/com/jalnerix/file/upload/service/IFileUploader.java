/*
 * Declares four ways to store a file, from Base64 text, an uploaded multipart file or a local
 * File, each returning a ReturnMsg with the outcome.
 */
package com.jalnerix.file.upload.service;

import com.jalnerix.msg.ReturnMsg;

import java.io.File;

import org.springframework.web.multipart.MultipartFile;

public interface IFileUploader {

	public ReturnMsg saveFile(String fileBase64, String fileName, String file_no, String md5);

	public ReturnMsg saveFile(MultipartFile file, String file_no, String md5, String localFileSize);

	public ReturnMsg saveFile(File file);

	public ReturnMsg saveFile(File file, String file_no);

}
