/*
 * Holds the configured path.root in a static field set when Spring injects the component, and
 * serves it to static callers.
 */
package com.jalnerix.util.path;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * 文件根目录，取自配置path.root，文件库与日志都在其下
 */
@Component
public class PathFactory {

	private static String property = "";

	@Value("${path.root}")
	public void setProperty(String root) {
		// Appends a missing trailing slash, so "/data" becomes "/data/"; before injection the
		// value is an empty string.
		property = root.endsWith("/") ? root : root + "/";
	}

	/**
	 * @return 以"/"结尾的根目录
	 */
	public static String getProperty() {
		return property;
	}
}
