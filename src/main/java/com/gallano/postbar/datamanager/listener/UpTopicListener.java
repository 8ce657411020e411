/*
 * Callback receiving the UpTopicResult of an up-vote on a topic.
 */
package com.gallano.postbar.datamanager.listener;

import com.gallano.postbar.datamanager.entityclass.UpTopicResult;

/**
 * 主题顶的回调
 *
 */
public interface UpTopicListener {

    public void onResult(UpTopicResult result);
}
