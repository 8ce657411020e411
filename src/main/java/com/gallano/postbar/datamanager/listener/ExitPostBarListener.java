/*
 * Callback receiving the ExitPostBarResult of a request to leave a bar.
 */
package com.gallano.postbar.datamanager.listener;

import com.gallano.postbar.datamanager.entityclass.ExitPostBarResult;

/**
 * 退出贴吧
 *
 */
public interface ExitPostBarListener {

    public void onResult(ExitPostBarResult result);

}
