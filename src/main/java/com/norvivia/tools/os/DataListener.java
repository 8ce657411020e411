/*
 * Single-method callback that receives a SpotData payload with its Context.
 */
package com.norvivia.tools.os;

import android.content.Context;

public interface DataListener {
	   void onDataReady(Context context, SpotData data);

}
