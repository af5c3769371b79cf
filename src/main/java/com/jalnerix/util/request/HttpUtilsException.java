/*
 * Checked exception whose message is the text given to its constructor, empty by default.
 */
package com.jalnerix.util.request;

public class HttpUtilsException extends Exception {
	private String msg = "";

	public HttpUtilsException() {
	}

	public HttpUtilsException(final String msg) {
		this.msg = msg;

	}

	@Override
	public String getMessage() {
		return msg;
	}

}
