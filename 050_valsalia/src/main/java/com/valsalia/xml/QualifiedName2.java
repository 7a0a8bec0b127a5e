package com.valsalia.xml;

public class QualifiedName2 {
 protected String prefix;
 protected String localName;
 public QualifiedName2(String prefix,String localName) {
  // A null prefix is stored as an empty string, so prefix is never null here.
  this.prefix=(prefix==null)?"":prefix;
  this.localName=localName;
 }
}
