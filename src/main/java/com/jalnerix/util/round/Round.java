/*
 * Rounds a double half-up to two or to a given number of decimal places by going through
 * BigDecimal and parsing its text back into a double.
 */
package com.jalnerix.util.round;

import java.math.BigDecimal;

/**
 * 四舍五入定义类
 *
 */
public class Round {
	
	/** 四舍五入保留两位小数
	 * @param number
	 * @return
	 */
	public static double round(double number){ 
			BigDecimal bd   =   BigDecimal.valueOf(number); 
			   // BigDecimal.valueOf starts from the double's shortest decimal text, so 2.675
			   // becomes 2.68, not the 2.67 its binary value would give.
			   number  = Double.parseDouble( bd.setScale(2,   BigDecimal.ROUND_HALF_UP).toString());
			  return number;  
			}
	

	/**
	 * 四舍五入保留n位小数
	 * @param number
	 * @param precision
	 * @return
	 */
	public static double round(double number,int precision){ 
		BigDecimal bd   =   BigDecimal.valueOf(number); 
		   number  = Double.parseDouble( bd.setScale(precision,   BigDecimal.ROUND_HALF_UP).toString());
		  return number;  
		}
	
	
}
