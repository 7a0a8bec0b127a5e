/*
 * Stores a kind code, a value, an extra object and the static context it belongs to, all set once
 * by the constructor.
 */
package com.valsalia.xml;

public class Slot {

  protected int kind;
  protected Object value;
  protected Object extra;
  
	private StaticContext parent = null;
	
  public Slot(int kind, Object value, Object extra, StaticContext host) {
	this.kind = kind;
	this.value = value;
	this.extra = extra;
	this.parent = host;
  }

}
