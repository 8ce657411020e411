package com.gallano.postbar.datamanager.listener;

import com.gallano.postbar.datamanager.entityclass.DoVoteResult;

/**
 * 投票的回调 (called on PostBarManager's worker thread)
 */
public interface DoVoteListener {
    public void onResult(DoVoteResult result);
}
