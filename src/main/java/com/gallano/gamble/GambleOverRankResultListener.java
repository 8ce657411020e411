/*
 * Callback that delivers one GambleOverRankResult through onResult.
 */
package com.gallano.gamble;

public interface GambleOverRankResultListener {
    public void onResult(GambleOverRankResult gambleOverRankResult);
}
