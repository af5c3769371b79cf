/*
 * Returns a random UUID as 32 hex characters with the hyphens removed.
 */
package com.jalnerix.util.uuid;

import java.util.UUID;

/**
 * 唯一序列
 */
public class UniqueSeq {

	private UniqueSeq() {
	}

	/**
	 * @return 32位不含"-"的UUID
	 */
	public static String shortUUID() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
