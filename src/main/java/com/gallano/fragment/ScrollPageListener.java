/*
 * Declares one no-argument callback, OnFinish, that implementers receive.
 */
package com.gallano.fragment;

public interface ScrollPageListener {
	void OnFinish();
}
