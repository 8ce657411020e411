/*
 * Stand-in for the pull-to-refresh library's loading-layout handle (the "last updated" line
 * under the pull header).
 */
package com.handmark.pulltorefresh.library;

public interface ILoadingLayout {
	void setLastUpdatedLabel(CharSequence label);
}
