/*
 * Holds an XA transaction identifier made of a format id and two byte arrays: the global
 * transaction id and the branch qualifier. Both constructors store the arrays they receive as
 * references, without cloning. The getters return clones, so a caller cannot change the stored
 * arrays through them. equals matches only other XidImpl objects, comparing format id and both
 * arrays byte by byte. hashCode hashes the toString text, which is built from the same three
 * parts, so equal objects give equal hashes.
 */
package com.valsalia.sql;

import javax.transaction.xa.Xid;

import com.valsalia.global.ArrayUtils;

public class XidImpl implements Xid {

    private int formatId;

    private byte[] globalTransactionId;

    private byte[] branchQualifier;

    public XidImpl(Xid xid) {
        formatId = xid.getFormatId();
        globalTransactionId = xid.getGlobalTransactionId();
        branchQualifier = xid.getBranchQualifier();
    }

    public XidImpl(int formatId, byte[] globalTransactionId, byte[] branchQualifier) {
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

    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof XidImpl) {
            XidImpl other = (XidImpl) obj;

            // other's getters clone, so each comparison copies both of its arrays before
            // comparing.
            return (formatId == other.getFormatId() &&
                    ArrayUtils.compareBytes(globalTransactionId,
            other.getGlobalTransactionId()) == 0 &&
                    ArrayUtils.compareBytes(branchQualifier,
                            other.getBranchQualifier()) == 0);
        }

        return false;
    }

    public String toString() {
        return formatXid(this);
    }

    private static String formatXid(Xid xid) {
        if (xid == null) {
            return "[NULL Xid]";
        }
        // Output shape: XidImpl[Format=<id>, Global=0x<hex>, Branch=0x<hex>], with the simple
        // class name taken after the last dot.
        StringBuffer buffer = new StringBuffer(256);
        String name = xid.getClass().getName();
        buffer.append(name.substring(name.lastIndexOf('.') + 1));
        buffer.append("[Format=").append(xid.getFormatId());
        buffer.append(", Global=0x");
        buffer.append(ArrayUtils.toHexString(xid.getGlobalTransactionId()));
        buffer.append(", Branch=0x");
        buffer.append(ArrayUtils.toHexString(xid.getBranchQualifier()));
        buffer.append(']');
        return buffer.toString();
    }
    public int hashCode(){
      // Equal XidImpls give identical strings, because the text uses the class name, the format id
      // and the hex of both arrays.
      return  toString().hashCode();
    }
}
