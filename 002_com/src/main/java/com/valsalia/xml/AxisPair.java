/*
 * Holds two object lists, shared and shadow, assigned once by the constructor.
 */
package com.valsalia.xml;

import com.valsalia.collect.ObjectList;

public class AxisPair
{
  ObjectList shared;
  ObjectList shadow;

  public AxisPair(ObjectList shared,
                  ObjectList shadow)
  {
    this.shared = shared;
    this.shadow = shadow;
  }
}
