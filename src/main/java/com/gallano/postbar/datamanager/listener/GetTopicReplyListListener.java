package com.gallano.postbar.datamanager.listener;

import com.gallano.postbar.datamanager.entityclass.TopicReplyList;

/**
 * 回复列表的回调; lastTime is the cursor the page was asked with (called on PostBarManager's worker thread)
 */
public interface GetTopicReplyListListener {
    public void onResult(TopicReplyList topicReplyList, long lastTime);
}
