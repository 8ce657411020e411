/*
 * Stand-in for Android-PullToRefresh (not served by Maven Central): the text of the refresh
 * indicator.
 */
package com.handmark.pulltorefresh.library;

public interface ILoadingLayout {
	void setLastUpdatedLabel(CharSequence label);
}
