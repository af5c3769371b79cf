/*
 * Converts an object to Double from its trimmed string, using 0.0 when StrUtil.isNull holds; text
 * that is not a number makes Double.valueOf throw NumberFormatException.
 */
package com.jalnerix.util.num;

import com.jalnerix.util.string.StrUtil;

public class DoubleUtil {
	
	public static Double valueOf(Object arg){
		String s = StrUtil.trimStr(arg);
		if(StrUtil.isNull(s)){
			s="0.0";
		}
		return Double.valueOf(s);
	}
}
