/*
 * Parses the JSON answer to a delete-topic request into a single ret code, built only through
 * fromJson. Its codes match DeleteTopicReplyResult's, but the two classes share no type, so each
 * result must be checked against its own constants.
 */
package com.gallano.postbar.datamanager.entityclass;

import com.gallano.util.StringUtils;

import org.json.JSONObject;

/**
 * 删帖结果
 *
 */
public class DeleteTopicResult {

    public static final int RET_UNLOGIN = -1;           // 未登录
    public static final int RET_NO_ACCESS = -2;         // 没权限删除
    public static final int RET_SYS_ERROR = -3;         // 系统错误
    public static final int RET_SUCCESS = 0;            // 成功
    public static final int RET_REQUEST_ERROR = -5684;  // 请求失败或解析出错

    public static DeleteTopicResult fromJson(String jsonStr) {
        DeleteTopicResult q = new DeleteTopicResult();
        if (!StringUtils.isEmpty(jsonStr)) {
            try {
                JSONObject baseJson = new JSONObject(jsonStr);
                q.setRet(baseJson.getInt("ret"));
            } catch (Exception e) {

            }
        }
        return q;
    }

    private DeleteTopicResult() {

    }

    /**
     * Set by this initializer when the object is created, before fromJson parses anything, so
     * empty input or a parse failure returns this default.
     */
    private int ret = RET_REQUEST_ERROR;

    public int getRet() {
        return ret;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }

}
