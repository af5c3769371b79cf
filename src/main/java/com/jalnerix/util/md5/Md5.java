/*
 * Computes lowercase hexadecimal MD5 digests of a UTF-8 string or of a whole input stream using
 * Spring's DigestUtils.
 */
package com.jalnerix.util.md5;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.springframework.util.DigestUtils;

/**
 * MD5摘要（小写十六进制）
 */
public class Md5 {

	private Md5() {
	}

	/**
	 * @param str 字符串（UTF-8）
	 * @return 摘要
	 */
	public static String md5(String str) {
		// A null str throws NullPointerException.
		return DigestUtils.md5DigestAsHex(str.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * @param in 文件流
	 * @return 摘要
	 */
	public static String getFileMD5(InputStream in) {
		// try-with-resources closes the caller's stream once it has been read, so the stream can't
		// be reused afterwards.
		try (InputStream stream = in) {
			return DigestUtils.md5DigestAsHex(stream);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
}
