/*
 * Callback for opening a topic: a parsed result, a cancel with a code, or progress by stage.
 */
package com.gallano.postbar.datamanager.listener;

import com.gallano.postbar.datamanager.entityclass.OpenTopicResult;

/**
 * 打开主题的回调
 *
 */
public interface OpenTopicListener {
    /**
     * These cancel codes form their own set: -1 here is a missing picture, while -1 in
     * OpenTopicResult is RET_UNLOGIN.
     */
    public static final int CANCEL_CODE_USER = 0;                   // 用户取消
    public static final int CANCEL_CODE_CANNOT_FIND_PICTURE = -1;  // 某图片找不到了
    public static final int CANCEL_CODE_OTHER_ERROR = -10;          // 无法处理的错误
    public static final int CANCEL_CODE_REQUEST_ERROR = -4;         // 打开主题的请求错误

    public void onResult(OpenTopicResult result);

    public void onCancel(int errorCode);

    public void onProgress(int stage, int curr, int total);
}
