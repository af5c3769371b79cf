/*
 * Gives services the current thread's database handle, user and paging state, all kept in
 * ThreadLocalContext, so calls on the same thread share them.
 */
package com.jalnerix.web;

import com.jalnerix.context.ThreadLocalContext;
import com.jalnerix.context.pojo.PageCount;
import com.jalnerix.context.pojo.User;
import com.jalnerix.dao.DBHandleCreator;
import com.jalnerix.dao.DBHandleable;

public class BaseService implements BaseServiceable{

	/**
	 * A handle already in the thread context wins; otherwise one comes from DBHandleCreator and is
	 * not stored back, so each such call fetches one again.
	 */
	public final DBHandleable dbHandle() {
		if(ThreadLocalContext.get().getDbHandleable() != null) {
			return ThreadLocalContext.get().getDbHandleable();
		}else {
			return DBHandleCreator.getInstance().getDBHandle();
		}
	}

	@Override
	public final User user() {
		return ThreadLocalContext.get().getUser();
	}

	@Override
	public final void setUser(User user) {
		ThreadLocalContext.get().setUser(user);
	}

	@Override
	public final PageCount getPageCount() {
		return ThreadLocalContext.get().getPageCount();
	}
	
	@Override
	public final void setPageCount(PageCount pageCount) {
		ThreadLocalContext.get().setPageCount(pageCount);
	}
}
