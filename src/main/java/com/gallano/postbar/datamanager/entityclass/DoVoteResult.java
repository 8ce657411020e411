/*
 * Parses the JSON answer to a vote request into one ret code, with fromJson as the only factory.
 * Here -2 means the user already voted, unlike the delete results, where -2 means no permission.
 */
package com.gallano.postbar.datamanager.entityclass;

import com.gallano.util.StringUtils;

import org.json.JSONObject;

/**
 * 投票结果
 *
 */
public class DoVoteResult {

    public static final int RET_UNLOGIN = -1;           // 未登录
    public static final int RET_ALREADY_VOTED = -2;     // 已参与，不能再投票了
    public static final int RET_SUCCESS = 0;            // 成功
    public static final int RET_REQUEST_ERROR = -5684;  // 请求失败或解析出错

    public static DoVoteResult fromJson(String jsonStr) {
        DoVoteResult q = new DoVoteResult();
        if (!StringUtils.isEmpty(jsonStr)) {
            try {
                JSONObject baseJson = new JSONObject(jsonStr);
                // An empty string skips this block and a malformed one throws here; both leave
                // RET_REQUEST_ERROR.
                q.setRet(baseJson.getInt("ret"));
            } catch (Exception e) {

            }
        }
        return q;
    }

    private DoVoteResult() {

    }

    private int ret = RET_REQUEST_ERROR;

    public int getRet() {
        return ret;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }

}
