/*
 * Callback that receives a parsed DeleteTopicReplyResult once a delete-reply request ends.
 */
package com.gallano.postbar.datamanager.listener;

import com.gallano.postbar.datamanager.entityclass.DeleteTopicReplyResult;

/**
 * 删除回帖的回调
 *
 */
public interface DeleteTopicReplyListener {

    public void onResult(DeleteTopicReplyResult result);
}
