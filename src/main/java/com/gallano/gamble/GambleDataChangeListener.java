/*
 * Callback contract for initial match data, pushed changes and bet results.
 */
package com.gallano.gamble;

public
interface GambleDataChangeListener {
  void onInitializedData(GambleMatch gambleMatch);

  void onChanged(GamblePushChunk gamblePushChunk);

  void onDoBetResult(int ret, int money, int type);
}
