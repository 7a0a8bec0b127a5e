package com.valsalia.util;

import com.valsalia.global.ObjectList;

/**
 * Turns a parsed value into the list form a statement keeps, as ParamStatement takes its
 * condition. Written from its caller.
 */
public final class ValueConverter {

  private ValueConverter() {
  }

  /**
   * value as a list of the terms that operator joins: a list stays as it is, null stays null, and
   * any other value is the one term. No expression class of this part joins terms yet, so operator
   * splits none.
   */
  public static ObjectList toObjectList(Object value, int operator) {
    if (value == null || value instanceof ObjectList) return (ObjectList) value;
    ObjectList terms = new ObjectList(1);
    terms.add(value);
    return terms;
  }
}
