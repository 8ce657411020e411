/*
 * Callback contract receiving a parsed GambleGetTicketsResult.
 */
package com.gallano.gamble;

public interface GambleGetTicketsResultListener {
  void onResult(GambleGetTicketsResult gambleGetTicketsResult);
}
