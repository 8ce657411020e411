/*
 * Parses the JSON answer to posting a reply under a topic into a ret code and the new reply, built
 * by TopicReply.fromJson from the "reply" object. fromJson is the only factory, and it uses the
 * same seven codes and values as OpenTopicResult.
 */
package com.gallano.postbar.datamanager.entityclass;

import com.gallano.util.StringUtils;

import org.json.JSONObject;

/**
 * 给某主题贴跟帖的结果
 *
 */
public class ReplyTopicResult {

    public static final int RET_UNLOGIN = -1;           // 未登录
    public static final int RET_EMPTY_CONTENT = -2;     // 是个空回帖
    public static final int RET_SYS_ERROR = -3;         // 系统错误
    public static final int RET_SHOULD_UPDATE = -1000;  // 需要刷新
    public static final int RET_SUCCESS = 0;            // 成功
    public static final int RET_REQUEST_ERROR = -5684;  // 请求失败或解析出错
    public static final int RET_FORBID = -100;          // 无权访问

    public static ReplyTopicResult fromJson(String jsonStr) {
        ReplyTopicResult q = new ReplyTopicResult();
        if (!StringUtils.isEmpty(jsonStr)) {
            try {
                JSONObject baseJson = new JSONObject(jsonStr);
                q.setRet(baseJson.getInt("ret"));
                // ret is stored first, so a missing or non-object "reply" leaves the server's ret
                // with a null topicReply; an answer with ret 0 but no reply still reads as
                // RET_SUCCESS.
                q.setTopicReply(TopicReply.fromJson(baseJson.getJSONObject("reply")));

            } catch (Exception e) {

            }
        }
        return q;
    }

    private ReplyTopicResult() {
    }

    private int ret = RET_REQUEST_ERROR;

    private TopicReply topicReply;

    public int getRet() {
        return ret;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }

    public TopicReply getTopicReply() {
        return topicReply;
    }

    public void setTopicReply(TopicReply topicReply) {
        this.topicReply = topicReply;
    }
}
