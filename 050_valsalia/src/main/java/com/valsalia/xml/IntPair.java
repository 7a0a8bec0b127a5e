package com.valsalia.xml;

/**
 * Holds a pair of int values.
 */
class IntPair {
   private int start;
   private int end;

   protected IntPair(int value) {
   }
}
