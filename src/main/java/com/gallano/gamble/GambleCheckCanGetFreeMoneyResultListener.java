/*
 * Callback contract receiving a parsed GambleCheckCanGetFreeMoneyResult.
 */
package com.gallano.gamble;

public interface GambleCheckCanGetFreeMoneyResultListener {
  void onResult(GambleCheckCanGetFreeMoneyResult getFreeMoneyResult);
}
