/*
 * Stand-in for the WeChat SDK's API handle (sharing to WeChat), a service that is not rebuilt
 * here; no stand-in code makes one.
 */
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
	void unregisterApp();
}
