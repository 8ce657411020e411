/*
 * Callback contract receiving three integers that describe a bet attempt's outcome.
 */
package com.gallano.gamble;

public interface GambleDoBetResultListener {
  public void onDoBetResult(int result, int type, int ret);
}
