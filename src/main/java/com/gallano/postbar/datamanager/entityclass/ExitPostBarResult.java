/*
 * Parses the JSON answer to a leave-bar request into one ret code, with only success (0) and local
 * failure defined; any other server code is stored as it is and matches neither constant.
 */
package com.gallano.postbar.datamanager.entityclass;

import com.gallano.util.StringUtils;

import org.json.JSONObject;

/**
 * 退出贴吧
 *
 */
public class ExitPostBarResult {

	public static final int RET_SUCCESS = 0;						// 成功
	public static final int RET_REQUEST_ERROR = -5684; 		// 请求失败或解析出错

	public static ExitPostBarResult fromJson(String jsonStr) {
		ExitPostBarResult q = new ExitPostBarResult();
		if(!StringUtils.isEmpty(jsonStr)) {
			try {
				JSONObject baseJson = new JSONObject(jsonStr);
				q.setRet(baseJson.getInt("ret"));
			}catch(Exception e){
				
			}
		}
		return q;
	}
	
	private ExitPostBarResult() {
		
	}
	
	private int ret = RET_REQUEST_ERROR;

	public int getRet() {
		return ret;
	}

	public void setRet(int ret) {
		this.ret = ret;
	}
	
	
}
