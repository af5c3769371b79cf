/*
 * Unchecked exception that carries a ReturnMsg: either the one passed in, or a failed Return built
 * from a plain text message.
 */
package com.jalnerix.msg.exception;

import com.jalnerix.msg.Return;
import com.jalnerix.msg.ReturnMsg;
import com.jalnerix.msg.pojo.Message;

/**
 * 业务异常，携带失败的返回信息
 */
public class BusinessException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * Transient, so it is left out of serialization and is null after deserialization.
	 */
	private final transient ReturnMsg returnMsg;

	public BusinessException(String message) {
		super(message);
		Return ret = new Return();
		ret.setFailMsg(message);
		this.returnMsg = ret;
	}

	public BusinessException(ReturnMsg returnMsg) {
		// The exception text is the first message's remark, or empty when there are no messages.
		super(returnMsg.getMsgList().isEmpty() ? "" : returnMsg.getMsgList().get(0).getMsgRemark());
		this.returnMsg = returnMsg;
	}

	public ReturnMsg getReturnMsg() {
		return returnMsg;
	}
}
