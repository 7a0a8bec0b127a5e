package com.valsalia.global;

/**
 * Represents a source for a set of integers.
 *
 */
public interface IntValueSource extends IntCallback {

   /**
    * @return the number of values.
    */
   public int getCount();

   /**
    * Returns the value for the given input.
    */
   public int lookup(int iget);
}
