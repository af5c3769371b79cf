/*
 * String constants for data-dictionary values: a Y/N usage flag, a data flag stored as "1" or "0",
 * and a SHOW/HIDE visibility marker, each key paired with its allowed values.
 */
package com.jalnerix.sys.util;

/**
 * 系统公共常量类
 *
 */
public class PublicConst {
	//数据字典表是否使用字段
	public static final String E_YN="YN";
	public static final String E_YN_N="N";
	public static final String E_YN_Y="Y";
	
	//数据字典表数据标志字段
	public static final String E_DATA_FLAG="data_flag";
	public static final String E_DATA_FLAG_1="1";
	public static final String E_DATA_FLAG_0="0";
	
	public static final String E_SHOWHIDE="SHOWHIDE";
	public static final String E_SHOWHIDE_SHOW="SHOW";
	public static final String E_SHOWHIDE_HIDE="HIDE";

}
