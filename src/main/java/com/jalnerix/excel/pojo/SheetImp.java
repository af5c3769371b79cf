/*
 * In-memory model of one sheet: heading rows, data rows, name, a merge flag and unlocked areas.
 * Callers fill it through the add and set methods, and the getters hand back the same live lists,
 * not copies.
 */
package com.jalnerix.excel.pojo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SheetImp extends Sheet{

	/**
	 * Each map is one heading row keyed by field name; LinkedHashMap keeps insertion order, so
	 * titles keep the order they were added in.
	 */
	private List<LinkedHashMap<String,String>> heads = new ArrayList<LinkedHashMap<String,String>>();
	private List<Map<String,Object>> data = new ArrayList<Map<String,Object>>();
	private String sheetName = "";
	private boolean isMergeCell = false;
	
	@Override
	public boolean isMergeCell() {
		return isMergeCell;
	}

	@Override
	public void setMergeCell(boolean isMergeCell) {
		this.isMergeCell = isMergeCell;
	}
	
	private List<String> notLockArrer = new ArrayList<String>();

	@Override
	public void addNotLockArea(String notLockArrer) {
		this.notLockArrer.add(notLockArrer);
	}

	@Override
	public List<String> getNotLockArrer() {
		return notLockArrer;
	}
	
	@Override
	public List<LinkedHashMap<String, String>> getHead() {
		return heads;
	}

	@Override
	public void addHead(String fieldName,String title) {
		// The two-argument form always writes into heading row 0.
		this.addHead(0,fieldName,title);
	}
	
	@Override
	public void addHead(int headNo,String fieldName,String title) {
		// Rows must exist before get(headNo): headNo 2 on an empty list adds rows 0, 1 and 2.
		// Re-adding a fieldName replaces its title but keeps its place; a negative headNo passes
		// initList and then fails in get.
		initList(heads,headNo);
		heads.get(headNo).put(fieldName, title);
	}

	@Override
	public List<Map<String, Object>> getData() {
		return data;
	}

	@Override
	public void setData(List<Map<String, Object>> data) {
		// Stores the caller's list itself, so later addData calls append to it; a null list makes
		// addData throw.
		this.data = data;
	}
	
	@Override
	public void addData(Map<String, Object> row){
		this.data.add(row);
	}

	@Override
	public String getSheetName() {
		return sheetName;
	}
	
	@Override
	public void setSheetName(String sheetName) {
		this.sheetName = sheetName;
	}
	
	// grows the list with empty rows until index is valid
	private void initList(List<LinkedHashMap<String,String>> list,int index){
		if(index<list.size())return ;
		while(list.size()<=index){
			list.add(new LinkedHashMap<>());
		}
	}
	
}
