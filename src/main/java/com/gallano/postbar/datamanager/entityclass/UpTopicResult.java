/*
 * Parses the JSON answer to an up-vote on a topic into one ret code; the private constructor
 * leaves fromJson as the only way to get an instance.
 */
package com.gallano.postbar.datamanager.entityclass;

import com.gallano.util.StringUtils;

import org.json.JSONObject;

/**
 * 顶贴结果
 *
 */
public class UpTopicResult {

    public static final int RET_UNLOGIN = -1;                   // 未登录
    public static final int RET_ALREADY_UPPED = -2;          // 已顶过
    public static final int RET_SYS_ERROR = -3;                 // 系统错误
    public static final int RET_SUCCESS = 0;                    // 成功
    public static final int RET_REQUEST_ERROR = -5684;          // 请求失败或解析出错


    public static UpTopicResult fromJson(String jsonStr) {
        UpTopicResult q = new UpTopicResult();
        if (!StringUtils.isEmpty(jsonStr)) {
            try {
                JSONObject baseJson = new JSONObject(jsonStr);
                q.setRet(baseJson.getInt("ret"));

            } catch (Exception e) {

            }
        }
        return q;
    }

    private UpTopicResult() {

    }

    /**
     * Set by its initializer when the object is created, before fromJson tries to parse, so an
     * empty input string returns -5684 untouched.
     */
    private int ret = RET_REQUEST_ERROR;


    public int getRet() {
        return ret;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }

}
