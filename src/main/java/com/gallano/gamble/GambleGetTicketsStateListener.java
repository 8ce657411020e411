/*
 * Callback contract receiving a parsed GambleGetTicketsState.
 */
package com.gallano.gamble;

public interface GambleGetTicketsStateListener {
  void onResult(GambleGetTicketsState gambleGetTicketsState);
}
