/*
 * Pairs a prefix with a name, storing a null prefix as the empty string.
 */
package com.valsalia.xml;

public class NamespaceBinding {
 protected String prefix;
 protected String localName;
 public NamespaceBinding(String prefix,String localName) {
  this.prefix=(prefix==null)?"":prefix;
  this.localName=localName;
 }
}
