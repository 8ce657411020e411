package com.app.anenativeapp;

import com.adobe.fre.FREContext;

/**
 * The static state of the prototype tab screens (com.pelsarix). zbData starts as the literal "",
 * which its readers compare by identity.
 */
public class FyzbMainActivity2 {
	public static FREContext freContext = null;
	public static String zbData = "";
}
