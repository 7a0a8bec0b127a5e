/*
 * Holds an XA transaction branch id made of a format id, a global transaction id and a branch
 * qualifier. The values are copied from another Xid or passed in directly. Getters return clones,
 * so callers cannot change the stored arrays through them. equals compares the format and both
 * byte arrays. hashCode hashes the toString text, which is built from the class name and the same
 * three values, so instances that compare equal give equal hashes.
 */
package com.valsalia.sql;

import com.valsalia.global.ArrayUtil;

import javax.transaction.xa.Xid;

/**
 * Xid implementation holding a format id, a global transaction id and a branch qualifier.
 */
public class TransactionId implements Xid {

	private int formatId;

	private byte[] globalTransactionId;

	private byte[] branchQualifier;

	public TransactionId(Xid id) {
		this.formatId = id.getFormatId();
		this.globalTransactionId = id.getGlobalTransactionId();
		this.branchQualifier = id.getBranchQualifier();
	}

	/**
	 * Keeps references to the caller's arrays.
	 */
	public TransactionId(int formatId, byte[] globalTransactionId, byte[] branchQualifier) {
		this.formatId = formatId;
		this.globalTransactionId = globalTransactionId;
		this.branchQualifier = branchQualifier;
	}

	/**
	 * @see javax.transaction.xa.Xid#getFormatId()
	 */
	public int getFormatId() {
		return this.formatId;
	}

	/**
	 * @see javax.transaction.xa.Xid#getBranchQualifier()
	 */
	public byte[] getBranchQualifier() {
		return this.branchQualifier.clone();
	}

	/**
	 * @see javax.transaction.xa.Xid#getGlobalTransactionId()
	 */
	public byte[] getGlobalTransactionId() {
		return this.globalTransactionId.clone();
	}

	/**
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object obj) {
		// Only another TransactionId can be equal; other Xid implementations are never equal, even
		// with the same values.
		if (obj == this) {
			return true;
		} else if (obj instanceof TransactionId) {
			TransactionId id = (TransactionId) obj;
			// Each array is compared by content through compareBytes, so two distinct arrays with
			// the same bytes are equal.
			return this.formatId == id.getFormatId()
					&& ArrayUtil.compareBytes(this.globalTransactionId, id.getGlobalTransactionId()) == 0
					&& ArrayUtil.compareBytes(this.branchQualifier, id.getBranchQualifier()) == 0;
		} else {
			return false;
		}
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		return TransactionId.describeXid(this);
	}

	private static String describeXid(Xid xid) {
		if (xid == null) {
			return "[NULL Xid]";
		}

		final StringBuffer sb = new StringBuffer(256);
		{
			String className = xid.getClass().getName();
			// Keeps only the simple class name, so com.valsalia.sql.TransactionId prints as
			// TransactionId, followed by the format and both ids in hex.
			int i = className.lastIndexOf('.');
			sb.append(className.substring(i + 1));
		}
		sb.append("[Format=").append(xid.getFormatId());
		sb.append(", Global=0x").append(ArrayUtil.toHexString(xid.getGlobalTransactionId()));
		sb.append(", Branch=0x").append(ArrayUtil.toHexString(xid.getBranchQualifier()));
		sb.append(']');
		return sb.toString();
	}

	/**
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode() {
		// Stays consistent with equals because the text is derived from the same fields that
		// equals compares.
		return this.toString().hashCode();
	}

}
