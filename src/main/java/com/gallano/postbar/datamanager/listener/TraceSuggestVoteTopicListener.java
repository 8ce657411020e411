/*
 * Callback receiving the TraceSuggestVoteTopicResult of a request to follow a vote topic.
 */
package com.gallano.postbar.datamanager.listener;

import com.gallano.postbar.datamanager.entityclass.TraceSuggestVoteTopicResult;

/**
 * 跟踪投票帖
 *
 */
public interface TraceSuggestVoteTopicListener {

    public void onResult(TraceSuggestVoteTopicResult result);
}
