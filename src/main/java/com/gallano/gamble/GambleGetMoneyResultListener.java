/*
 * Callback contract receiving a parsed GambleGetMoneyResult.
 */
package com.gallano.gamble;

public interface GambleGetMoneyResultListener {
  void onResult(GambleGetMoneyResult gambleGetMoneyResult);
}
