/*
 * Builds a ReturnMsg step by step from messages, a data list and a data table, then hands it out
 * through msg(). The first failure message switches the object to failure and discards the success
 * messages gathered so far. Later failure messages only append. msg() throws the BusinessException
 * from getException() when the result failed and autoRollback is still true. A caller that wants a
 * failed result back instead of an exception must call setAutoRollback(false) before msg().
 */
package com.jalnerix.msg;

import com.jalnerix.msg.pojo.Message;
import com.jalnerix.util.json.JsonUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 返回信息的组装对象，msg()交出返回信息；
 * 失败且自动回滚（默认）时msg()抛出BusinessException，使声明式事务回滚
 */
public class Return extends ReturnMsg {

	/** 失败时是否抛出异常回滚 */
	private boolean autoRollback = true;

	public void setFailMsg(String msg) {
		setFailMsg(new Message("", msg));
	}

	public void setFailMsg(Message msg) {
		// Only the first failure clears msgList, so a success message followed by failures B and C
		// leaves exactly [B, C].
		if (successflag) {
			successflag = false;
			msgList.clear();
		}
		msgList.add(msg);
	}

	public void setFailMsg(List<Message> msgs) {
		if (successflag) {
			successflag = false;
			msgList.clear();
		}
		msgList.addAll(msgs);
	}

	public void setSuccessMsg(String msg) {
		// Goes through the parent's appender, which ignores successflag, so after a failure this
		// text lands among the failure messages.
		setSuccessMessage(new Message("", msg));
	}

	public void setSuccessMsg(List<Message> msgs) {
		msgList.addAll(msgs);
	}

	public void setWarnMsg(List<Message> msgs) {
		warnList.addAll(msgs);
	}

	@SuppressWarnings("rawtypes")
	public void setDataList(List dataList) {
		this.dataList = dataList;
	}

	/**
	 * @param dataList 数据列表
	 * @param clazz 列表元素类型
	 */
	@SuppressWarnings("rawtypes")
	public void setDataList(List dataList, Class clazz) {
		this.dataList = dataList;
	}

	public void setDataTable(Map<String, Object> dataTable) {
		// A null map becomes an empty one, so the data table set here is never null.
		this.dataTable = dataTable == null ? new HashMap<>() : dataTable;
	}

	/**
	 * 模型按其json名称转为Map作为数据表
	 */
	public void setDataTable(Object model) {
		// Round-trips the model through JSON text, so map keys follow its JSON property names and
		// nested objects turn into maps and lists.
		this.dataTable = JsonUtil.json2Map(JsonUtil.toJson(model));
	}

	/**
	 * @param model 模型
	 * @param clazz 模型类型
	 */
	@SuppressWarnings("rawtypes")
	public void setDataTable(Object model, Class clazz) {
		setDataTable(model);
	}

	public void setAutoRollback(boolean autoRollback) {
		this.autoRollback = autoRollback;
	}

	/**
	 * @return 返回信息；失败且自动回滚时抛出BusinessException
	 */
	public ReturnMsg msg() {
		// Only the combination of failure and autoRollback throws; a successful result is returned
		// regardless of autoRollback.
		if (!successflag && autoRollback) {
			throw getException();
		}
		return this;
	}
}
