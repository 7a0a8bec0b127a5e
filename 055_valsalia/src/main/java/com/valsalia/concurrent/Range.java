/*
 * Holds a pair of int positions, start and end.
 */
package com.valsalia.concurrent;

class Range {

   int start;

   int end;

   Range(int start, int end) {
      this.start = start;
      this.end = end;
   }

}
