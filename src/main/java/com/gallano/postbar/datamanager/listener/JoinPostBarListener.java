/*
 * Callback receiving the JoinPostBarResult of a request to join a bar.
 */
package com.gallano.postbar.datamanager.listener;

import com.gallano.postbar.datamanager.entityclass.JoinPostBarResult;

/**
 * 加入贴吧的回调
 *
 */
public interface JoinPostBarListener {

    public void onResult(JoinPostBarResult result);
}
