/*
 * Holds the settings shared by the database-specific stored-procedure callbacks: the element type
 * and list they hand to ModelRowMapper, and the paginate flag that decides whether the total row
 * count is stored in the thread's page context.
 */
package com.jalnerix.dao.procedure;

import java.util.ArrayList;
import java.util.List;

import org.springframework.jdbc.core.CallableStatementCallback;

/**
 * 存储过程回调类
 *
 * @param <T> 回调对象
 */
public abstract class AbsPackageCallback<T> implements CallableStatementCallback<T> {

    /**
     * 查询要返回的类型
     */
    private Class<?> requiredType = null;

    /**
     * 返回的列表类型
     */
    private List callbackList = new ArrayList();

    /**
     * 查询是否需要分页
     */
    private boolean paginate = false;

    public Class<?> getRequiredType() {
        return requiredType;
    }

    public void setRequiredType(Class<?> requiredType) {
        this.requiredType = requiredType;
    }

    /**
     * Subclasses pass this list reference to the row mapper unchanged; it starts as an empty
     * ArrayList.
     */
    public List getCallback() {
        return callbackList;
    }

    public void setCallback(List callbackList) {
        this.callbackList = callbackList;
    }

    public boolean isPaginate() {
        return paginate;
    }

    public void setPaginate(boolean paginate) {
        this.paginate = paginate;
    }
}
