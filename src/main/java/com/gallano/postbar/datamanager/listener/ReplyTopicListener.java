package com.gallano.postbar.datamanager.listener;

import com.gallano.postbar.datamanager.entityclass.ReplyTopicResult;

/**
 * 回复主题的回调 (called on PostBarManager's worker thread)
 *
 */
public interface ReplyTopicListener {
    /**
     * Cancel codes are separate from ReplyTopicResult ret codes. 0 here means the user cancelled,
     * not success.
     */
    public static final int CANCEL_CODE_USER = 0;                   // 用户取消
    public static final int CANCEL_CODE_CANNOT_FIND_PICTURE = -1;  // 某图片找不到了
    public static final int CANCEL_CODE_OTHER_ERROR = -10;          // 无法处理的错误
    public static final int CANCEL_CODE_REQUEST_ERROR = -4;         // 回复的请求错误

    public void onResult(ReplyTopicResult result);

    public void onCancel(int errorCode);

    /** Picture pic (from 0) of total is percent uploaded. */
    public void onProgress(int pic, int percent, int total);
}
