/*
 * Single-method callback that receives a float score through onScoreChanged.
 */
package com.norvivia.tools.os;

public interface ScoreListener {
   void onScoreChanged(float score);
}
