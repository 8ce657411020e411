/*
 * Parses the JSON answer to a pin-to-top request into one ret code, created only through fromJson.
 * It also carries a Topic field, but fromJson never reads a topic from the JSON, so topic stays
 * null unless setTopic is called.
 */
package com.gallano.postbar.datamanager.entityclass;

import com.gallano.util.StringUtils;

import org.json.JSONObject;

/**
 * 置顶结果
 *
 */
public class TopTopicResult {

    public static final int RET_UNLOGIN = -1;           // 未登录
    /**
     * -2 means system error here, while in DeleteTopicResult -2 is RET_NO_ACCESS and -3 is system
     * error.
     */
    public static final int RET_SYS_ERROR = -2;         // 系统错误
    public static final int RET_SUCCESS = 0;            // 成功
    public static final int RET_REQUEST_ERROR = -5684;  // 请求失败或解析出错

    public static TopTopicResult fromJson(String jsonStr) {
        TopTopicResult q = new TopTopicResult();
        if (!StringUtils.isEmpty(jsonStr)) {
            try {
                JSONObject baseJson = new JSONObject(jsonStr);
                q.setRet(baseJson.getInt("ret"));

            } catch (Exception e) {

            }
        }
        return q;
    }

    private TopTopicResult() {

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
