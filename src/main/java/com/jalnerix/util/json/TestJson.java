/*
 * Exercises a shared static Jackson ObjectMapper by serializing nested maps and lists holding
 * java.sql.Date values, then reading the JSON back both as a list of maps and as a map with string
 * keys. The main method changes the mapper's inclusion setting before any serialization.
 * getCollectionType exposes the same mapper's type factory for building parameterized collection
 * types.
 */
package com.jalnerix.util.json;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class TestJson {
    /**
     * JSON操作类
     */
    private static ObjectMapper mapper = new ObjectMapper(); // 生成json转换类
    
    
    /**
     * 测试
     * @param args
     * @throws Exception
     */
    public static void main(String[] args) throws  Exception {
    
    	
    	 // NON_NULL drops null-valued entries from the output, and because the mapper is static
    	 // the setting stays in force for any later use.
    	 mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
    	Map<String, Object> aMap =new HashMap<String, Object>();
    	aMap.put("user1",Date.valueOf("2014-5-1"));
    	
    	Map<String, Object> map2 =new HashMap<String, Object>();
	    	map2.put("user1", "test");
    	
    	List<Map<String, Object>> list2 = new ArrayList<Map<String,Object>>();
    	list2.add(aMap);
    	list2.add(map2);
    	
    	Map<String, Object> map3 =new HashMap<String, Object>();
    	map3.put("user1", list2);
    	Date now2 = Date.valueOf("2015-01-01");
    	map3.put("date", now2);
    	
    
    	List<Map<String, Object>> list3 = new ArrayList<Map<String,Object>>();
    	// aMap and map2 are the same instances placed in list2, so their content appears twice in
    	// the serialized JSON.
    	list3.add(aMap);
    	list3.add(map2);
    	list3.add(map3);
    	
    	String s =mapper.writeValueAsString(list3);
    	
    	// Reading as an ArrayList of raw Map yields untyped maps, so values come back as plain
    	// JSON types such as numbers, strings, lists and maps rather than as Date.
    	List<Map<String, Object>> alist =mapper.readValue(s, mapper.getTypeFactory().constructCollectionType(ArrayList.class, Map.class));  
    		for(int i=0;i<alist.size();i++){
    			Map<String, Object> amap = alist.get(i);
    			amap.keySet();
    			
    			for(Entry entry:amap.entrySet()){
    			}
    		}
    	
    	s =mapper.writeValueAsString(map3);
    	
    	
    	   // A map type with String keys and Object values reads map3 back, and the nested user1
    	   // list becomes a list of untyped maps.
    	   Map<String,Object> amap =mapper.readValue(s, mapper.getTypeFactory().constructMapType(Map.class, String.class, Object.class));  
    			
    				amap.keySet();
    				
    				for(Entry entry:amap.entrySet()){
    				}
    	
    	
    	
    }
    
    /**
     * 封装java集合类型
     *
     * @param collectionClass List, Set等集合class
     * @param elementClasses  集合元素class
     * @return JavaType Java类型
     */
    public static JavaType getCollectionType(Class<?> collectionClass,
                                             Class<?>... elementClasses) {
        // constructParametricType combines a container class with its element classes, e.g.
        // List.class and String.class, into a JavaType that readValue can accept.
        return mapper.getTypeFactory().constructParametricType(collectionClass,
                elementClasses);
    }
}
