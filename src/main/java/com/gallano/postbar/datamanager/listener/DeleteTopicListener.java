package com.gallano.postbar.datamanager.listener;

import com.gallano.postbar.datamanager.entityclass.DeleteTopicResult;

/**
 * 删除主题的回调 (called on PostBarManager's worker thread)
 */
public interface DeleteTopicListener {
    public void onResult(DeleteTopicResult result);
}
