package com.gallano.net;

public enum NetworkTypeEnum {
	MOBILE,	// 移动网络
	WIFI,	// WIFI网络
	ETHERNET,// 网线
	NONE;	// 无网络
}
