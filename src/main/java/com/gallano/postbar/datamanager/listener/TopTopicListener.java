package com.gallano.postbar.datamanager.listener;

import com.gallano.postbar.datamanager.entityclass.TopTopicResult;

/**
 * 置顶的回调 (called on PostBarManager's worker thread)
 */
public interface TopTopicListener {
    public void onResult(TopTopicResult result);
}
