/*
 * Stand-in for the Letv tracker SDK (Agnes), an analytics service that is not rebuilt here.
 */
package com.letv.tracker2.enums;

public enum PlayStart {
	Auto
}
