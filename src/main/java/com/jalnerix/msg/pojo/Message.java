/*
 * Holds a message code and an optional remark, and renders them as one display string. The
 * constructors route their inputs through setMsgCode and setMsgRemark, which also fill the info
 * text and, depending on the logger level, a captured call stack. equals compares only the code
 * and the remark.
 */
package com.jalnerix.msg.pojo;

import com.jalnerix.log.Ulog;
import com.jalnerix.util.string.StrUtil;

import java.io.Serializable;

/**
 * 消息对象
 */
public class Message implements Serializable {

	private String msgCode = "";

	/** 消息备注*/
	private String msgRemark = "";

	/** 消息内容*/
	private String msgInfo = "";
	
	/** 消息调用堆栈*/
	private String msgStackTrace = "";

	/**
	 * 构建消息对象:未定义
	 */
	public Message() {

	}

	/**
	 * 构建消息对象
	 * @param messageCode 消息定义编码
	 */
	public Message(String messageCode) {
		// trim is called here, so a null code fails before setMsgCode runs.
		setMsgCode(messageCode.trim());
	}

	/**
	 * 构建消息对象
	 * @param messageCode 消息代码
	 * @param messageRemark 消息备注
	 */
	public Message(String messageCode,String messageRemark) {
		setMsgCode(StrUtil.trimStr(messageCode));
		setMsgRemark(StrUtil.trimStr(messageRemark));
	}

	/**
	 *  当前消息返回信息
	 * @return 消息返回信息
	 */
	public String getMsgInfo() {
		String returnMsg = "";
		if (msgInfo != null && !msgInfo.equals("")) {
			// setMsgCode copies the code into msgInfo, so code "E01", remark "bad" and an empty
			// trace give "E01：E01【bad】"; an empty info leaves the code out of the output.
			returnMsg += msgCode + "："+ msgInfo;
		}if (msgRemark != null && !msgRemark.equals("")) {
			returnMsg += "【" + msgRemark+ "】";
		}if (!StrUtil.isNull(msgStackTrace)) {
			returnMsg += "【" + msgStackTrace+ "】";
		}
		return returnMsg;
	}

	public String getMessage() {
		return getMsgInfo();
	}
	
	/**
	 * 设置消息编码
	 * @param msgCode 消息编码
	 */
	public void setMsgCode(String msgCode) {
		this.msgInfo =  msgCode;;
		this.msgCode = msgCode.trim();
	}

	/**
	 * 设置消息备注
	 * @param msgRemark 消息备注
	 */
	public void setMsgRemark(String msgRemark) {
		// A null remark throws here. The trace records the call path at the moment the remark is
		// set.
		this.msgRemark = msgRemark.trim();
		//只有在info、debug或trace级别下才记录调用堆栈
		if(Ulog.getLogger().isInfoEnabled() || Ulog.getLogger().isDebugEnabled() || Ulog.getLogger().isTraceEnabled())
			this.msgStackTrace = Ulog.callMethod();
	}
	
	/**
	 * 获取消息编码
	 * @return 消息编码
	 */
	public String getMsgCode() {
		return msgCode;
	}

	/**
	 * 获取消息备注
	 * @return 消息备注
	 */
	public String getMsgRemark() {
		return msgRemark;
	}
	
	@Override
	public boolean equals(Object obj) {

		if (!(obj instanceof Message)) {
			return false;
		}
		Message other = (Message) obj;

		if (this.getMsgCode().equals(other.getMsgCode()) && this.getMsgRemark().equals(other.getMsgRemark())) {
			return true;
		}
		return false;
	}
	
	@Override
	public int hashCode() {
		return this.msgRemark.hashCode()+this.msgRemark.hashCode();
	}
}
