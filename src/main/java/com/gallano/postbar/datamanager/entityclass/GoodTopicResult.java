/*
 * Parses the JSON answer to a mark-as-featured request into one ret code, built only via fromJson.
 * System error is -2 here, whereas the delete and up results use -3 for it and give -2 another
 * meaning.
 */
package com.gallano.postbar.datamanager.entityclass;

import com.gallano.util.StringUtils;

import org.json.JSONObject;

/**
 * 加精结果
 *
 */
public class GoodTopicResult {

	public static final int RET_UNLOGIN = -1;						// 未登录
	public static final int RET_SYS_ERROR = -2;                      // 系统错误
	public static final int RET_SUCCESS = 0;						// 成功
	public static final int RET_REQUEST_ERROR = -5684; 		// 请求失败或解析出错

	public static GoodTopicResult fromJson(String jsonStr) {
		GoodTopicResult q = new GoodTopicResult();
		if(!StringUtils.isEmpty(jsonStr)) {
			try {
				JSONObject baseJson = new JSONObject(jsonStr);
				// Any exception keeps the default RET_REQUEST_ERROR.
				q.setRet(baseJson.getInt("ret"));
			}catch(Exception e){
				
			}
		}
		return q;
	}
	
	private GoodTopicResult() {
		
	}
	
	private int ret = RET_REQUEST_ERROR;

	public int getRet() {
		return ret;
	}

	public void setRet(int ret) {
		this.ret = ret;
	}
	
	
}
