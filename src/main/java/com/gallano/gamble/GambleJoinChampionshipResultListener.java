/*
 * Callback contract receiving a parsed GambleJoinChampionshipResult.
 */
package com.gallano.gamble;

public interface GambleJoinChampionshipResultListener {
  void onResult(GambleJoinChampionshipResult gambleJoinChampionshipResult);
}
