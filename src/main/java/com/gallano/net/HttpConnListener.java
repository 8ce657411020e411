/*
 * Callback interface that hands an HTTP response string to its implementer, which returns a
 * boolean.
 */
package com.gallano.net;

public interface HttpConnListener {
    public boolean onFinish(String response);
}
