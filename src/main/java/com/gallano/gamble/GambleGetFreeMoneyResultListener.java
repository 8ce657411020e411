/*
 * Callback contract receiving a GambleGetFreeMoneyResult instance.
 */
package com.gallano.gamble;

public interface GambleGetFreeMoneyResultListener {
  void onResult(GambleGetFreeMoneyResult gambleGetFreeMoneyResult);
}
