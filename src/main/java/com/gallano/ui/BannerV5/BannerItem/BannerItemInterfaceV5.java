/*
 * The contract each banner carousel entry meets: it supplies its text and image, and it reacts to
 * being selected and to taps.
 */
package com.gallano.ui.BannerV5.BannerItem;

import android.content.Context;

public interface BannerItemInterfaceV5 {

	public String GetMessage();
	public String getType();
	// 获取图片的url
	public String GetImageUrl();
	// 设置自己在轮播的过程中被选中
	public void OnSelectItem();
	// 响应点击事件，比如跳转
	public void OnClick(Context context);
}
