package com.gallano.postbar.datamanager.listener;

import com.gallano.postbar.datamanager.entityclass.TopicList;

/**
 * 话题列表的回调; lastTime is the cursor the page was asked with (called on PostBarManager's worker thread)
 */
public interface GetTopicListListener {
    public void onResult(TopicList topicList, long lastTime);
}
