/*
 * Stand-in for Android-PullToRefresh (see PullToRefreshBase): the loading layout's label.
 */
package com.handmark.pulltorefresh.library;

public interface ILoadingLayout {
	/** The line shown under the pull state, e.g. when the list was last refreshed. */
	void setLastUpdatedLabel(CharSequence label);
}
