/*
 * Gives holders an object through get, and release to give it up.
 */
package com.valsalia.storage;

public interface Handle {
   void release();

   Object get();
}
