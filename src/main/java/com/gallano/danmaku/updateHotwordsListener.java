/*
 * Callback handed a new list of hot-word strings.
 */
package com.gallano.danmaku;

import java.util.LinkedList;

public interface updateHotwordsListener {
	void updateHotwords(LinkedList<String> hotwords);
}
