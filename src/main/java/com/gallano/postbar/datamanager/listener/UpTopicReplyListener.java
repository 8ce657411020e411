package com.gallano.postbar.datamanager.listener;

import com.gallano.postbar.datamanager.entityclass.UpTopicReplyResult;

/**
 * 回复顶的回调 (called on PostBarManager's worker thread)
 */
public interface UpTopicReplyListener {
    public void onResult(UpTopicReplyResult result);
}
