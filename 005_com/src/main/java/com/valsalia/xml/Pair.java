/*
 * Bundles two object lists, first and second, both passed to the constructor.
 */
package com.valsalia.xml;

public class Pair {
  public Pair(com.dorlafen.global.ObjectList a,
              com.dorlafen.global.ObjectList h) {
    super();
    this.first = a;
    this.second = h;
  }
  com.dorlafen.global.ObjectList first;
  com.dorlafen.global.ObjectList second;
}
