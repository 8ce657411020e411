package com.norvivia.tools.os;

import com.norvivia.tools.listener.BaseListener;

/**
 * 弹窗监听接口。
 */
public interface DialogListener extends BaseListener {

}
