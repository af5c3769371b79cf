/*
 * Writes a list of lines to a file as UTF-8, creating any missing parent directories first and
 * replacing the existing content. IO failures are rethrown as unchecked RuntimeExceptions.
 */
package com.jalnerix.util.file;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

/**
 * 写文件
 */
public class WriterFile {

	private WriterFile() {
	}

	/**
	 * 按行写入文件（UTF-8），不存在的目录自动创建
	 * @param path 文件路径
	 * @param lines 文件内容
	 */
	public static void write(String path, List<String> lines) {
		try {
			Path file = Paths.get(path);
			// A bare file name has no parent, so the directory step is skipped.
			if (file.getParent() != null) {
				Files.createDirectories(file.getParent());
			}
			Files.write(file, lines, StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
}
