package com.valsalia.sql;

import javax.transaction.xa.Xid;

import com.dorlafen.global.ArrayUtil;

public class XidImpl implements Xid {
	private int formatId;
	private byte[] globalTransactionId;
	private byte[] branchQualifier;
	/**
	 * Create an implementation of javax.transaction.xa.Xid.
	 * @param xid Any object implementing javax.transaction.xa.Xid.
	 */
	public XidImpl(Xid xid) {
		// The arrays are stored exactly as the given xid returns them; no copy is made here.
		formatId = xid.getFormatId();
		globalTransactionId = xid.getGlobalTransactionId();
		branchQualifier = xid.getBranchQualifier();
	}
	/**
	 * Create an implementation of javax.transaction.xa.Xid from the triplet of Xid components
	 * @param formatId Format identifier.
	 * @param globalTransactionId global transaction identifier
	 * @param branchQualifier branch qualifier
	 */
	public XidImpl(int formatId, byte[] globalTransactionId, byte[] branchQualifier) {
		// The arrays are kept by reference, so later changes by the caller show through.
		this.formatId = formatId;
		this.globalTransactionId = globalTransactionId;
		this.branchQualifier = branchQualifier;
	}
	/**
	 * Obtain the format identifier part of the XID. 
	 * @return Format identifier.
	 */
	public int getFormatId() {
		return formatId;
	}
	/**
	 * Obtain the branch qualifier part of the XID.
	 * @return A copy of the branch qualifier. 
	 */
	public byte[] getBranchQualifier() {
		// The clone keeps callers from altering the stored array. A null branch qualifier throws
		// here.
		return (byte[]) branchQualifier.clone();
	}
	/**
	 * Obtain the global transaction identifier part of the XID as an array of byte.
	 *  @return A copy of the global transaction identifier.
	 */
	public byte[] getGlobalTransactionId() {
		return (byte[]) globalTransactionId.clone();
	}
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		} else if (obj instanceof XidImpl) {
			XidImpl xid = (XidImpl) obj;
			// Only another XidImpl can be equal, even if some other Xid implementation has the
			// same components.
			return formatId == xid.getFormatId() && ArrayUtil.arrayEquals(globalTransactionId, xid.getGlobalTransactionId()) && ArrayUtil.arrayEquals(branchQualifier, xid.getBranchQualifier());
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
		StringBuffer sb = new StringBuffer(256);
		String s = xid.getClass().getName();
		// This uses the simple class name and gives the form XidImpl[Format=n, Global=0x...,
		// Branch=0x...].
		sb.append(s.substring(s.lastIndexOf('.') + 1));
		sb.append("[Format=").append(xid.getFormatId()).append(", Global=0x").append(ArrayUtil.toHexString(xid.getGlobalTransactionId())).append(", Branch=0x").append(ArrayUtil.toHexString(xid.getBranchQualifier())).append(']');
		return sb.toString();
	}
	/**
	 * The hash is built from the same three components that equals compares.
	 */
	public int hashCode() {
		return toString().hashCode();
	}
}
