/*
 * Callback receiving the GoodTopicResult of a mark-as-featured request.
 */
package com.gallano.postbar.datamanager.listener;

import com.gallano.postbar.datamanager.entityclass.GoodTopicResult;

/**
 * 主题加精的回调
 *
 */
public interface GoodTopicListener {

    public void onResult(GoodTopicResult result);
}
