/*
 * Public holder for an optional Relationship and an attribute list, both null until assigned.
 */
package com.valsalia.xml;

import com.valsalia.collect.ObjectList;

public class TypeHolder {

  public Relationship relationship = null;
  public ObjectList attributes = null;
  
}
