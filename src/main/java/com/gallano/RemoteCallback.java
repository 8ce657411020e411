package com.gallano;

/**
 * Callback pair reporting a single outcome, either success or fail, each with a message string.
 */
public interface RemoteCallback {
	public abstract void success(String message);
	public abstract void fail(String message);
}
