/*
 * Holds an XA transaction id as a format id plus global and branch byte arrays. These are taken
 * from another Xid's getters or from the given values. Getters hand out clones. Equality compares
 * all three parts bytewise, and hashCode comes from toString's text, built from the format id and
 * hex of both arrays.
 */
package com.valsalia.sql;

import com.valsalia.global.ArrayUtils;

import javax.transaction.xa.Xid;

/**
 * Implementation of Xid.
 */
public class XidImpl implements Xid {
	private int formatId;
	private byte[] globalId;
	private byte[] branchId;

	public XidImpl(Xid xid) {
		formatId = xid.getFormatId();
		globalId = xid.getGlobalTransactionId();
		branchId = xid.getBranchQualifier();
	}

	/**
	 * Create a new global transaction record.
	 * 
	 * @param formatId Format identifier
	 * @param global Global transaction ID
	 * @param branch Branch qualifier
	 */
	public XidImpl(int formatId, byte[] global, byte[] branch) {
		// The arrays are stored as given, not copied, so later changes by the caller show through.
		this.formatId = formatId;
		globalId = global;
		branchId = branch;
	}

	public int getFormatId() {
		return formatId;
	}

	public byte[] getBranchQualifier() {
		try {
			// The clone keeps callers from altering the stored id. Any throwable, such as
			// NullPointerException for a null array, is rethrown unchanged.
			return branchId.clone();
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	public byte[] getGlobalTransactionId() {
		try {
			return globalId.clone();
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	public boolean equals(Object rhs) {
		if (rhs == this)
			return true;
		if (rhs instanceof XidImpl) {
			XidImpl xid = (XidImpl) rhs;
			// Compares through xid's getters, which clone the other side's arrays. Only XidImpl
			// instances can be equal.
			return formatId == xid.getFormatId() && ArrayUtils.compareBytes(globalId, xid.getGlobalTransactionId()) == 0 && ArrayUtils.compareBytes(branchId, xid.getBranchQualifier()) == 0;
		}
		return false;
	}

	public String toString() {
		return describeXid(this);
	}

	private static String describeXid(Xid xid) {
		if (xid == null)
			return "[NULL Xid]";
		StringBuffer result = new StringBuffer(256);
		String sXid = xid.getClass().getName();
		// Only the simple class name is kept, giving text like XidImpl[Format=..., Global=0x...,
		// Branch=0x...].
		result.append(sXid.substring(sXid.lastIndexOf('.') + 1));
		result.append("[Format=");
		result.append(xid.getFormatId());
		result.append(", Global=0x");
		result.append(ArrayUtils.toHex(xid.getGlobalTransactionId()));
		result.append(", Branch=0x");
		result.append(ArrayUtils.toHex(xid.getBranchQualifier()));
		result.append(']');
		return result.toString();
	}

	public int hashCode() {
		// Ids that are equal produce the same text, since toString uses the same three parts that
		// equals compares.
		return toString().hashCode();
	}

	/**
	 * The unchecked cast lets a checked Throwable escape undeclared. The RuntimeException return
	 * type only lets callers write throw.
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
		throw (T) t;
	}
}
