/*
 * Holds the outcome of a business call: a success flag, main messages, warnings, detail messages,
 * an untyped data list and a key/value data table. The getters return the live collections rather
 * than copies, so callers can change them in place. Return fills these fields, and getException
 * wraps the whole object in a BusinessException.
 */
package com.jalnerix.msg;

import com.jalnerix.msg.exception.BusinessException;
import com.jalnerix.msg.pojo.Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 返回信息：成功/警告/失败消息、明细消息、数据列表与数据表
 */
public class ReturnMsg {

	/** 是否成功 */
	protected boolean successflag = true;

	/** 成功或失败消息 */
	protected List<Message> msgList = new ArrayList<>();

	/** 警告消息 */
	protected List<Message> warnList = new ArrayList<>();

	/** 明细消息 */
	protected List<Message> dtildMessage = new ArrayList<>();

	/** 数据列表 */
	@SuppressWarnings("rawtypes")
	protected List dataList = new ArrayList<>();

	/** 数据表 */
	protected Map<String, Object> dataTable = new HashMap<>();

	public boolean isSuccessflag() {
		return successflag;
	}

	/**
	 * Warnings are kept apart from successflag, so a result can be successful and warning at the
	 * same time.
	 */
	public boolean isWarning() {
		return !warnList.isEmpty();
	}

	@SuppressWarnings("rawtypes")
	public List getDataList() {
		return dataList;
	}

	public Map<String, Object> getDataTable() {
		return dataTable;
	}

	public List<Message> getMsgList() {
		return msgList;
	}

	public List<Message> getWarnList() {
		return warnList;
	}

	public List<Message> getDtildMessage() {
		return dtildMessage;
	}

	/**
	 * 追加一条成功（或失败时的）消息
	 */
	public void setSuccessMessage(Message message) {
		// Appends without checking or changing successflag.
		msgList.add(message);
	}

	/**
	 * @return 携带本返回信息的业务异常
	 */
	public BusinessException getException() {
		// Builds a new exception on every call, holding this same object.
		return new BusinessException(this);
	}
}
