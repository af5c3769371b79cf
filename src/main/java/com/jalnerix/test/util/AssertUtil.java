/*
 * Compares nested maps and lists in tests and fails through JUnit's fail with a message naming
 * where the first difference sits. Map comparison checks nullness, size and key set, then each
 * value, recursing into nested maps and lists. List comparison ignores order: each expected
 * element is removed from a copy of the actual list, so duplicates must occur equally often. The
 * public overloads start with an empty path, and the private overloads extend it as they call each
 * other.
 */
package com.jalnerix.test.util;

import com.jalnerix.util.json.JsonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static org.junit.Assert.fail;

public class AssertUtil {

	
	public static void assertMap(Map<?, ?> expected, Map<?, ?> actual) {
		assertMap("",expected, actual);
	}
	public static void assertList(List<?> expected, List<?> actual) {
		assertList("",expected, actual);
	}

	
	private static void assertMap(Object up_key,Map<?, ?> expected, Map<?, ?> actual) {
		// Fails when exactly one side is null; two nulls count as equal and return early.
		if((expected==null&&actual!=null)||(expected!=null&&actual==null)){
			fail(up_key+" expected:<" + expected + "> but was:<"+actual+">");
		}
		if(expected==null&&actual==null){
			return;
		}
		if (expected.size() != actual.size()) {
			fail(up_key+"size expected:<" + expected.size() + "> but was:<"+actual.size()+">");
		}

		Set<?> expectedKeySet = expected.keySet();
		Set<?> actualKeySet = actual.keySet();
		if (!expectedKeySet.equals(actualKeySet)) {
			fail(up_key+"key expected:<" + expectedKeySet.toString()
					+ "> but was:<" + actualKeySet.toString() + ">");
		}

		Object expectedObj=null;
		Object actualObj=null;
		for (Object key : expectedKeySet) {
			expectedObj = expected.get(key);
			actualObj = actual.get(key);
			if((expectedObj==null&&actualObj!=null)||(expectedObj!=null&&actualObj==null)){
	          fail("key "+up_key+ "[" + key + "] expected:<" + expectedObj + "> but was:<"+actualObj+">");
	        }
	          if(expectedObj==null&&actualObj==null){
	          continue;	
	          }
	          if(expectedObj instanceof Map){
	        	 if(!(actualObj instanceof Map)){
	        		 fail("key "+up_key+"[" + key + "] type expected:<" + expectedObj.getClass() + "> but was:<"+actualObj.getClass()+">");
	        	 }
	        	 // The nested path is just the key plus a dot, e.g. key addr gives messages
	        	 // starting with addr., and the parent path is not carried along.
	        	 assertMap(key+".",(Map<?, ?>)expectedObj,(Map<?, ?>)  actualObj);
	          }
	          if(expectedObj instanceof List){
		        	 if(!(actualObj instanceof List)){
		        		 fail("key "+up_key+"[" + key + "] type expected:<" + expectedObj.getClass() + "> but was:<"+actualObj.getClass()+">");
		        	 }
		        	assertList(key+".",(List<?>)expectedObj,(List<?>) actualObj);
		          }
	          
			// Runs for every non-null value, including maps and lists that were just compared
			// recursively, so their equals must agree as well.
			if (!expectedObj.equals(actualObj)) {
				fail("key [" + key + "] value expected:<" + expectedObj
						+ "> but was:<" + actualObj + ">");
			}

		}
	}

	private static void assertList(Object up_key,List<?> expected, List<?> actual) {
		if((expected==null&&actual!=null)||(expected!=null&&actual==null)){
			fail(up_key+" expected:<" + expected + "> but was:<"+actual+">");
		}
		if(expected==null&&actual==null){
			return;
		}
		if (expected.size() != actual.size()) {
			fail(up_key+"size expected:<" + expected.size() + "> but was:<"+actual.size()+">");
		}
		
		Object actualObj= null;
		int expected_i = 0;
		int actual_i = 0;
		List<Object> unmatched = new ArrayList<Object>(actual);// 已对上的实际元素不再参与比较
		for (Object expectedObj : expected) {
			// remove deletes only one equal element, so expected [a,a] against actual [a,b] fails
			// on the second a even though the sizes match.
			if(!unmatched.remove(expectedObj)){
				fail(up_key+" expected contains:<" + JsonUtil.toJson(expectedObj) + "> but not contains");
			}
				expected_i = expected_i+1;
				// indexOf searches the untouched actual list and returns the first equal element,
				// so with duplicates every match reports that same index.
				actual_i = actual.indexOf(expectedObj);
				actualObj = actual.get(actual_i);
				
	        if((expectedObj==null&&actualObj!=null)||(expectedObj!=null&&actualObj==null)){
	        	 fail(up_key+" index["+(expected_i-1)+"] expected:<" + expectedObj + "> but index["+actual_i+"] was:<"+actualObj+">");
	         }
	          if(expectedObj==null&&actualObj==null){
	          continue;	
	          }
	          
	          if(expectedObj instanceof Map){
	        	 if(!(actualObj instanceof Map)){
	        		 fail(up_key+" index["+(expected_i-1)+"] type expected:<" + expectedObj.getClass() + "> but index["+actual_i+"] was:<"+actualObj.getClass()+">");
	        	 }
	        	 assertMap(up_key,(Map<?, ?>)expectedObj,(Map<?, ?>)  actualObj);
	          }
	          if(expectedObj instanceof List){
		        	 if(!(actualObj instanceof List)){
		        		 fail(up_key+" index["+(expected_i-1)+"] type expected:<" + expectedObj.getClass() + "> but index["+actual_i+"] was:<"+actualObj.getClass()+">");
		        	 }
		        	 assertList(up_key,(List<?>)expectedObj,(List<?>) actualObj);
		          }
	          else{
			if (!expectedObj.equals(actualObj)) {
				fail(up_key+" index["+(expected_i-1)+"] value expected:<" + expectedObj
						+ "> but index["+actual_i+"] was:<" + actualObj + ">");
			}
		  }
		}
	}
}
