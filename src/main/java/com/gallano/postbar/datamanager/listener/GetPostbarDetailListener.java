package com.gallano.postbar.datamanager.listener;

import com.gallano.postbar.datamanager.entityclass.PostBarDetail;

/**
 * 贴吧详情的回调 (called on PostBarManager's worker thread)
 */
public interface GetPostbarDetailListener {
    public void onResult(PostBarDetail postBarDetail);
}
