/*
 * Receives one long value through a single callback method, onValue.
 */
package com.dorlafen.global;

public interface LongCallback {
    public void onValue(long value);
}
