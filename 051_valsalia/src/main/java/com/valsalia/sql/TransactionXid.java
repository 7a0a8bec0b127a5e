/*
 * Holds an XA transaction id as a format id plus global and branch byte arrays, taken from another
 * Xid or from explicit values. Getters hand out clones. Equality compares the format id and both
 * arrays. The hash comes from the text built by describe, so ids that print alike hash alike.
 */
package com.valsalia.sql;

import com.valsalia.global.ByteArrayCopier;

import javax.transaction.xa.Xid;

/**
 * Concrete implementation of Xid
 */
public class TransactionXid implements Xid{

  private int formatId;
  private byte[] globalTransactionId;
  private byte[] branchQualifier;

  public TransactionXid(Xid xid) {
    this.formatId = xid.getFormatId();
    this.globalTransactionId = xid.getGlobalTransactionId();
    this.branchQualifier = xid.getBranchQualifier();
  }

  public TransactionXid(int formatId, byte[] globalTransactionId, byte[] branchQualifier) {
    this.formatId = formatId;
    this.globalTransactionId = globalTransactionId;
    this.branchQualifier = branchQualifier;
  }

  public int getFormatId() {
    return formatId;
  }

  public byte[] getBranchQualifier() {
    return branchQualifier.clone();
  }

  public byte[] getGlobalTransactionId() {
    return globalTransactionId.clone();
  }

  /**
   * Only another TransactionXid can match, even if a different Xid class carries the same values;
   * each array must compare as 0.
   */
  public boolean equals(Object obj) {
    if (obj == this)
      return true;
    if (obj instanceof TransactionXid) {
      TransactionXid other = (TransactionXid) obj;
      return this.formatId == other.getFormatId() &&
              ByteArrayCopier.compare(globalTransactionId, other.getGlobalTransactionId()) == 0 &&
              ByteArrayCopier.compare(branchQualifier, other.getBranchQualifier()) == 0;
    }
    return false;
  }

  public String toString() {
    return describe(this);
  }

  /**
   * Produces the simple class name with the format and both arrays in hex, e.g.
   * TransactionXid[Format=1, Global=0x..., Branch=0x...]; a null Xid gives a fixed marker.
   */
  private static String describe(Xid xid) {
    if (xid == null)
      return "[NULL Xid]";
    StringBuffer sb = new StringBuffer(256);
    String name = xid.getClass().getName();
    sb.append(name.substring(name.lastIndexOf('.') + 1));
    sb.append('[');
    sb.append("Format=");
    sb.append(xid.getFormatId());
    sb.append(", Global=0x");
    sb.append(ByteArrayCopier.toHex(xid.getGlobalTransactionId()));
    sb.append(", Branch=0x");
    sb.append(ByteArrayCopier.toHex(xid.getBranchQualifier()));
    sb.append(']');
    return sb.toString();
  }

  public int hashCode() {
    return toString().hashCode();
  }

}
