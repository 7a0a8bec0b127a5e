/*
 * Xid value that holds a format id and the global and branch byte arrays. It compares by content
 * and prints the arrays as hex. equals, hashCode and toString all rest on those three values.
 */
package com.valsalia.sql;

import javax.transaction.xa.Xid;

public class XidImpl implements Xid {

    private int formatId;
    private byte[] globalId;
    private byte[] branchId;

    public XidImpl(Xid xid) {
        this.formatId = xid.getFormatId();
        this.globalId = xid.getGlobalTransactionId();
        this.branchId = xid.getBranchQualifier();
    }

    public XidImpl(int formatId, byte[] globalId, byte[] branchId) {
        this.formatId = formatId;
        // The arrays are kept as given, not copied. The getters return clones, so callers cannot
        // change the stored bytes through them.
        this.globalId = globalId;
        this.branchId = branchId;
    }

    public int getFormatId() {
        return formatId;
    }

    public byte[] getBranchQualifier() {
        return branchId.clone();
    }

    public byte[] getGlobalTransactionId() {
        return globalId.clone();
    }

    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        } else if (obj instanceof XidImpl) {
            XidImpl xid = (XidImpl)obj;
            // The other side's bytes are read through its getters, which return clones, so its
            // stored arrays are left untouched.
            return formatId == xid.getFormatId() &&
                com.valsalia.global.BinarySearch.bytesEqual(globalId, xid.getGlobalTransactionId()) &&
                com.valsalia.global.BinarySearch.bytesEqual(branchId, xid.getBranchQualifier());
        } else {
            return false;
        }
    }

    public String toString() {
        return describe(this);
    }

    private static String describe(Xid xid) {

        if (xid == null) {
            return "[NULL Xid]";
        }

        StringBuffer sb = new StringBuffer(256);

        String clazz = xid.getClass().getName();
        // Only the simple class name is printed, giving text of the form XidImpl[Format=1,
        // Global=0x…, Branch=0x…].
        sb.append(clazz.substring(clazz.lastIndexOf('.') + 1));
        sb.append("[Format=");
        sb.append(xid.getFormatId());
        sb.append(", Global=0x");
        sb.append(com.valsalia.global.BinarySearch.toHexString(xid.getGlobalTransactionId()));
        sb.append(", Branch=0x");
        sb.append(com.valsalia.global.BinarySearch.toHexString(xid.getBranchQualifier()));
        sb.append(']');

        return sb.toString();
    }

    public int hashCode() {
        // Hashes the printed form, so two XidImpl objects equal by content give the same text and
        // the same hash.
        return toString().hashCode();
    }


}
