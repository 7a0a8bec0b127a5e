/*
 * Declares a one-method callback interface whose accept method takes a single int.
 */
package com.valsalia.global;

public interface Callback {
    public void accept(int progresNumber);
}
