/*
 * Callback contract receiving a parsed GambleFAQ.
 */
package com.gallano.gamble;

public interface GambleFAQListener {
  public void onResult(GambleFAQ gambleFAQ);
}
