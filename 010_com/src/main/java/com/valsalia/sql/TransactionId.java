/*
 * Immutable-style Xid holding a format id, a global transaction id and a branch qualifier.
 * Constructors store the arrays they are given as they are, while the getters return clones so
 * callers cannot alter the stored bytes. equals compares all three parts, and hashCode hashes the
 * toString text built from the same parts.
 */
package com.valsalia.sql;

import com.dorlafen.global.ArrayUtil;
import javax.transaction.xa.Xid;

public class TransactionId implements Xid {
    private int formatId;
    private byte[] globalId;
    private byte[] branchId;

    public TransactionId(Xid xid) {
        this.formatId = xid.getFormatId();
        this.globalId = xid.getGlobalTransactionId();
        this.branchId = xid.getBranchQualifier();
    }

    public TransactionId(int formatId, byte[] globalId, byte[] branchId) {
        this.formatId = formatId;
        this.globalId = globalId;
        this.branchId = branchId;
    }

    public int getFormatId() {
        return this.formatId;
    }

    public byte[] getBranchQualifier() {
        return this.branchId.clone();
    }

    public byte[] getGlobalTransactionId() {
        return this.globalId.clone();
    }

    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof TransactionId) {
            TransactionId other = (TransactionId) o;
            // Equal only to another TransactionId; a different Xid implementation with the same
            // values is never equal.
            return this.formatId == other.getFormatId() && ArrayUtil.arrayEquals(this.globalId, other.getGlobalTransactionId()) && ArrayUtil.arrayEquals(this.branchId, other.getBranchQualifier());
        }
        return false;
    }

    public String toString() {
        return describe(this);
    }

    private static String describe(Xid xid) {
        if (xid == null) {
            return "[NULL Xid]";
        }
        StringBuffer buffer = new StringBuffer(256);
        String name = xid.getClass().getName();
        // Character 46 is '.', so only the simple class name is kept, giving text such as
        // "TransactionId[Format=1, Global=0x…, Branch=0x…]".
        buffer.append(name.substring(name.lastIndexOf(46) + 1));
        buffer.append("[Format=");
        buffer.append(xid.getFormatId());
        buffer.append(", Global=0x");
        buffer.append(ArrayUtil.toHex(xid.getGlobalTransactionId()));
        buffer.append(", Branch=0x");
        buffer.append(ArrayUtil.toHex(xid.getBranchQualifier()));
        buffer.append(']');
        return buffer.toString();
    }

    public int hashCode() {
        // Equal ids produce the same description text, so their hash codes match.
        return toString().hashCode();
    }
}
