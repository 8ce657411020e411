package com.base;

public class StringUtils {
   /**
    * 判断字符串是否为空
    * @param source
    * @return true：空，false: 非空
    */
   public static  boolean isEmpty(String source){
	   // Whitespace-only input also counts as empty, because trim strips characters up to U+0020.
	   if(source == null || source.trim().isEmpty()){
		   return true;
	   }
	   return false;
   }
}
