package com.valsalia.global;

/**
 * Represents a callback from a source to a consumer for a set of
 * integers.
 *
 */
public interface IntCallback {

   /**
    * Passes a value through the callback
    *
    * @param value The value that is being accepted
    */
   public void accept(int value);
}
