package com.gallano.postbar.datamanager.listener;

import com.gallano.postbar.datamanager.entityclass.GetSpaceContentResult;

/**
 * 空间话题的回调; lastTime is the cursor the page was asked with (called on PostBarManager's worker thread)
 */
public interface GetSpaceTopicsListener {
    public void onResult(GetSpaceContentResult result, long lastTime);
}
