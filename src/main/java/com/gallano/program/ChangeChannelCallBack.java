package com.gallano.program;

import com.gallano.channel.Channel;

/**
 * Single-method callback, usable as an anonymous class where a channel switch happens.
 */
public interface ChangeChannelCallBack {
	/**
	 * 切换频道时的回调
	 * @param mChannel 要切换到的频道
	 */
	void changeto(Channel mChannel);
}
