/*
 * Implements Xid as a value object. Two instances are equal when their format ids and the bytes of
 * both ids match. The hash is taken from the toString text, which writes the same three values, so
 * equal instances hash alike. The getters return clones of the stored arrays, and sneakyThrow lets
 * any failure there escape as an unchecked throw.
 */
package com.valsalia.sql;

import com.valsalia.collect.ArrayOps;
import javax.transaction.xa.Xid;

public class TransactionXid
  implements Xid
{
  public TransactionXid(int formatId, byte[] globalTxBid, byte[] branchTxId) {
    this.formatId = formatId;
    this.globalId = globalTxBid;
    this.branchId = branchTxId;
  }
  
  /**
   * Takes the three values from any Xid, so a foreign Xid can be compared and hashed by this
   * class's rules.
   */
  public TransactionXid(Xid xid) {
    this.formatId = xid.getFormatId();
    this.globalId = xid.getGlobalTransactionId();
    this.branchId = xid.getBranchQualifier();
  }
  
  public int hashCode() {
    return toString().hashCode();
  }
  
  public boolean equals(Object obj) {
    if (obj == this) return true; 
    // Only another TransactionXid can be equal, even if a different Xid class holds the same
    // values.
    if (obj instanceof TransactionXid) {
      TransactionXid another = (TransactionXid)obj;
      return (this.formatId == another.getFormatId() && 
        ArrayOps.bytesEqual(this.globalId, another.getGlobalTransactionId()) && 
        ArrayOps.bytesEqual(this.branchId, another.getBranchQualifier()));
    } 
    return false;
  }
  
  public String toString() {
    return describeXid(this);
  }
  
  /**
   * Starts with the simple class name, as in TransactionXid[Format=…, Global=0x…, Branch=0x…],
   * with both ids in hex.
   */
  private static String describeXid(Xid xid) {
    if (xid == null) {
      return "[NULL Xid]";
    }
    StringBuffer sb = new StringBuffer(256);
    String cl = xid.getClass().getName();
    sb.append(cl.substring(cl.lastIndexOf('.') + 1));
    sb.append("[");
    sb.append("Format=").append(xid.getFormatId()).append(", ");
    sb.append("Global=0x").append(ArrayOps.toHex(xid.getGlobalTransactionId())).append(", ");
    sb.append("Branch=0x").append(ArrayOps.toHex(xid.getBranchQualifier())).append("]");
    return sb.toString();
  }
  
  public int getFormatId() {
    return this.formatId;
  }
  
  public byte[] getBranchQualifier() {
    try {
      return this.branchId.clone();
    } catch (Throwable e) {
      throw sneakyThrow(e);
    } 
  }
  private int formatId;
  
  public byte[] getGlobalTransactionId() {
    try {
      return this.globalId.clone();
    } catch (Throwable e) {
      throw sneakyThrow(e);
    } 
  }
  private byte[] globalId;
  private byte[] branchId;
  
  /**
   * The unchecked cast lets the caught Throwable leave a method that declares no checked
   * exceptions.
   */
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T { throw (T)t; }
}
