/*
 * Keeps one ContextObj per thread. get creates it lazily on first use, and remove discards it so a
 * reused thread later starts with a fresh one.
 */
package com.jalnerix.context;

import com.jalnerix.context.pojo.ContextObj;

/**
 * 线程变量
 * 
 */
public class ThreadLocalContext {

    private static final ThreadLocal<ContextObj> threadLocal = new ThreadLocal<ContextObj>();

    private ThreadLocalContext() {
    }

    public static ContextObj get() {
        if (threadLocal.get() == null) {
            threadLocal.set(new ContextObj());
        }
        return threadLocal.get();
    }

    /**
     * 使用完毕后删除上下文信息
     */
    public static void remove() {
        threadLocal.remove();
    }

}
