/*
 * Parses the server's JSON answer to a delete-reply request into an object holding one integer ret
 * code. The constructor is private, so fromJson is the only way to create one, and callers compare
 * getRet() with the RET_* constants.
 */
package com.gallano.postbar.datamanager.entityclass;

import com.gallano.util.StringUtils;

import org.json.JSONObject;

/**
 * 删除某回帖的返回结果
 *
 */
public class DeleteTopicReplyResult {

    public static final int RET_UNLOGIN = -1;           // 未登录
    public static final int RET_NO_ACCESS = -2;         // 没权限删除
    public static final int RET_SYS_ERROR = -3;         // 系统错误
    public static final int RET_SUCCESS = 0;            // 成功
    public static final int RET_REQUEST_ERROR = -5684;  // 请求失败或解析出错

    public static DeleteTopicReplyResult fromJson(String jsonStr) {
        DeleteTopicReplyResult q = new DeleteTopicReplyResult();
        if (!StringUtils.isEmpty(jsonStr)) {
            try {
                JSONObject baseJson = new JSONObject(jsonStr);
                // getInt throws if "ret" is absent or not a number, and the catch then leaves ret
                // at RET_REQUEST_ERROR; {"ret":-2} yields RET_NO_ACCESS.
                q.setRet(baseJson.getInt("ret"));

            } catch (Exception e) {

            }
        }
        return q;
    }

    /**
     * 默认状态为失败（解析错误和接口失败都回调到这里）
     */
    private int ret = RET_REQUEST_ERROR;

    private DeleteTopicReplyResult() {
    }

    public int getRet() {
        return ret;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }
}
