/*
 * Lets an adapter report after each data update whether the new data was non-empty.
 */
package com.gallano.fragment;

/**
 * gridview适配器中使用的一个回调接口
 *
 */
public interface DataRequestCallBack{
    public void onFinish(boolean hasData);
}
