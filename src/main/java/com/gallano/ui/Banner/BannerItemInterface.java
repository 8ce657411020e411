package com.gallano.ui.Banner;

import android.content.Context;

/**
 * One banner entry: its image, its click action and the caption texts shown while it is selected.
 */
public interface BannerItemInterface {
	/**
	 * get the url of the banner image
	 */
	String GetImageUrl();
	
	void OnClick(Context context);//点击图片时
	void OnSelectItem();//在图片选中时
	String GetProgramText();//高亮文本
	String GetMessage();//非高亮文本
	String GetType();//类型标签
}
