/* Part of the Baidu mobile stat SDK stand-in (see StatService): when logs would be sent. */
package com.baidu.mobstat;

public enum SendStrategyEnum {
	APP_START
}
