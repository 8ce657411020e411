/*
 * Callback contract with a single method that is handed an AllGambleMatch.
 */
package com.gallano.gamble;

public
interface AllGambleMatchChangeListener {

  void onReceiveData(AllGambleMatch allGambleMatch);
}
