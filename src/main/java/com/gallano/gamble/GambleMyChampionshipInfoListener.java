/*
 * Callback that delivers one GambleMyChampisonshipInfo through onResult.
 */
package com.gallano.gamble;

public interface GambleMyChampionshipInfoListener {
    public void onResult(GambleMyChampisonshipInfo gambleMyChampisonshipInfo);
}
