/*
 * Parses the JSON answer to an open-topic request into a ret code plus a topic built by
 * Topic.fromJson from the "topic" object. Parsing runs in one try block, so a failure after ret is
 * read keeps that server code while topic stays null.
 */
package com.gallano.postbar.datamanager.entityclass;

import com.gallano.util.StringUtils;

import org.json.JSONObject;

/**
 * 主题打开的结果
 *
 */
public class OpenTopicResult {

    public static final int RET_UNLOGIN = -1;           // 未登录
    public static final int RET_EMPTY_CONTENT = -2;     // 是个空主题
    public static final int RET_SHOULD_UPDATE = -1000;  // 需要刷新
    public static final int RET_REQUEST_ERROR = -5684;  // 请求失败或解析出错

    public static final int RET_SYS_ERROR = -3;         // 系统错误
    public static final int RET_SUCCESS = 0;            // 成功
    public static final int RET_FORBID = -100;          // 无权访问

    public static OpenTopicResult fromJson(String jsonStr) {
        OpenTopicResult q = new OpenTopicResult();
        if (!StringUtils.isEmpty(jsonStr)) {
            try {
                JSONObject baseJson = new JSONObject(jsonStr);
                q.setRet(baseJson.getInt("ret"));
                // Runs after setRet, so {"ret":-100} with no "topic" key gives RET_FORBID and a
                // null topic; getTopic() can be null whatever ret says.
                q.setTopic(Topic.fromJson(baseJson.getJSONObject("topic")));

            } catch (Exception e) {

            }
        }
        return q;
    }

    private OpenTopicResult() {
    }

    private int ret = RET_REQUEST_ERROR;

    private Topic topic;

    public int getRet() {
        return ret;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }

    public Topic getTopic() {
        return topic;
    }

    public void setTopic(Topic topic) {
        this.topic = topic;
    }

}
