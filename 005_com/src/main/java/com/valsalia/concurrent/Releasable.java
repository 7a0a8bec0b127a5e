/*
 * Wraps a value that can be read and then disposed of.
 */
package com.valsalia.concurrent;

public interface Releasable {	
    Object getValue();	
    void dispose();
}
