/*
 * Compares dotted version strings field by field as integers. A negative result means the client
 * is older. A field that fails to parse, such as "1.a", returns 2, which falls in the "client
 * newer" range.
 */
package com.base;

/**
 * 版本号比较
 *
 */
public class VersionComparer {

	/**
	 * 比较clientVersion与serverVersion
	 * @param clientVersion 客户端版本号
	 * @param serverVersion 服务器版本号
	 * @return 小于0则是客户端版本号小，等于0则客户端版本等于服务器版本（注意：很有可能客户端版本大），大于0则，客户端版本高（不需要更新）
	 * 
	 * 转换失败（即版本号带有非数字等字符，则默认是当前版本，即不更新版本）
	 */
	public static int compare(String clientVersion, String serverVersion) {
		
		int nRet = 2;
		
		if(clientVersion.equals("") && serverVersion.equals(""))return 0;//如果都等于""则表示相等
		if(clientVersion.equals(""))return -1;
		if(serverVersion.equals(""))return 1;
		
		// split drops trailing empty strings, so "1.2." becomes {"1","2"}, but "1..2" keeps an
		// empty field, which fails to parse.
		String cv[] = clientVersion.split("\\.");
		String sv[] = serverVersion.split("\\.");
		
		int len = cv.length < sv.length? cv.length:sv.length;
		int ccv, csv;
		
		for(int i = 0; i < len; i++) {
			nRet = 2;
			try {
				ccv = Integer.parseInt(cv[i]);
				csv = Integer.parseInt(sv[i]);
				// "1.2.10" against "1.2.9" returns 10 - 9 = 1.
				if(ccv != csv)return ccv - csv;
				
			}catch(Exception e) {
				return nRet;
			}
		}
	
		// When the shared fields match, the version with more fields counts as newer, so "1.2"
		// against "1.2.0" returns 2 - 3 = -1.
		return cv.length - sv.length;
	}
}
