/*
 * Declares how a service reads and replaces the current user and paging state.
 */
package com.jalnerix.web;

import com.jalnerix.context.pojo.PageCount;
import com.jalnerix.context.pojo.User;

public interface BaseServiceable {
	
	public void setUser(User user);
	
	public User user();
	
	public void setPageCount(PageCount pageCount);
	
	public PageCount getPageCount();
}
