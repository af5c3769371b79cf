/*
 * Holds positional parameters in insertion order and returns them by index, or null past the end.
 */
package com.jalnerix.web.pojo;

import java.util.ArrayList;
import java.util.List;

public class RequestParam {
	private List paramList= new ArrayList();
	public void addParam(Object object){
		this.paramList.add(object);
	}
	public <T> T  getParam(int index,Class<T> claxx){
		if(paramList.size()<=index){return null;}
		return (T)paramList.get(index);
	}
}
