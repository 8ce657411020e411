package com.gallano.gamble.guess;

import com.gallano.gamble.GambleMatchInfo;

/**
 * The match of a championship record: the same fields as a gamble's GambleMatchInfo.
 */
public class GambleChampMatchInfo extends GambleMatchInfo {
}
