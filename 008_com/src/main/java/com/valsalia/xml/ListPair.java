/*
 * Holds two lists side by side, storing the given references as package-visible fields.
 */
package com.valsalia.xml;

import com.dorlafen.global.ObjectArrayList;

public class ListPair {
   ObjectArrayList first;
   ObjectArrayList second;

   public ListPair(ObjectArrayList v1, ObjectArrayList v2) {
      this.first = v1;
      this.second = v2;
   }
}
