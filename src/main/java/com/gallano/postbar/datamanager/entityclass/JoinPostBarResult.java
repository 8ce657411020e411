package com.gallano.postbar.datamanager.entityclass;

import com.gallano.util.StringUtils;

import org.json.JSONObject;

/**
 * 加入贴吧
 *
 */
public class JoinPostBarResult {

	public static final int RET_SUCCESS = 0;						// 成功
	public static final int RET_ALREADY_JOINED = -4;				// 已经加入了
	public static final int RET_REQUEST_ERROR = -5684; 		// 请求失败或解析出错

	/** Any other server ret is stored as given; a failed parse keeps RET_REQUEST_ERROR. */
	public static JoinPostBarResult fromJson(String jsonStr) {
		JoinPostBarResult q = new JoinPostBarResult();
		if(!StringUtils.isEmpty(jsonStr)) {
			try {
				JSONObject baseJson = new JSONObject(jsonStr);
				q.setRet(baseJson.getInt("ret"));
			}catch(Exception e){
				
			}
		}
		return q;
	}
	
	private JoinPostBarResult() {
		
	}
	
	private int ret = RET_REQUEST_ERROR;

	public int getRet() {
		return ret;
	}

	public void setRet(int ret) {
		this.ret = ret;
	}
}
