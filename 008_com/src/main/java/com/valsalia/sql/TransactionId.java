package com.valsalia.sql;

import javax.transaction.xa.Xid;

import com.dorlafen.global.ArrayUtil;

/**
 * Xid value equal to another TransactionId when the format ID and both byte arrays match.
 */
public class TransactionId implements Xid {
	private int formatId;
	private byte[] globalTransactionId;
	private byte[] branchQualifier;

	public TransactionId(int formatId, byte[] globalTransactionId,
			byte[] branchQualifier) {
		this.formatId = formatId;
		this.globalTransactionId = globalTransactionId;
		this.branchQualifier = branchQualifier;
	}

	public TransactionId(Xid id) {
		formatId = id.getFormatId();
		globalTransactionId = id.getGlobalTransactionId();
		branchQualifier = id.getBranchQualifier();
	}

	@Override
	public int getFormatId() {
		return formatId;
	}

	@Override
	public byte[] getBranchQualifier() {
		// Returns copies so callers cannot change the stored arrays; the constructors keep the
		// arrays passed in as they are.
		return branchQualifier.clone();
	}

	@Override
	public byte[] getGlobalTransactionId() {
		return globalTransactionId.clone();
	}

	/**
	 * Returns true if the this object and the target object have the same
	 * formatId, globalTransactionId and branchQualifier values.
	 */
	@Override
	public boolean equals(Object target) {
		if (target == this)
			return true;
		// Only TransactionId instances can be equal; other Xid implementations never are.
		if (target instanceof TransactionId) {
			TransactionId id = (TransactionId) target;
			return formatId == id.getFormatId()
					&& ArrayUtil.bytesEqual(globalTransactionId,
							id.getGlobalTransactionId())
					&& ArrayUtil.bytesEqual(branchQualifier,
							id.getBranchQualifier());
		}
		return false;
	}

	@Override
	public String toString() {
		return formatXid(this);
	}

	private static String formatXid(Xid xid) {
		if (xid == null)
			return "[NULL Xid]";

		StringBuffer xidString = new StringBuffer(256);
		String className = xid.getClass().getName();

		xidString.append(className.substring(className.lastIndexOf('.') + 1));
		xidString.append("[Format=").append(xid.getFormatId()).append(
				", Global=0x").append(
				ArrayUtil.hexString(xid
						.getGlobalTransactionId()))
				.append(", Branch=0x").append(
						ArrayUtil.hexString(xid
								.getBranchQualifier())).append(
						']');
		return xidString.toString();

	}

	/**
	 * Overrides the default implementation of <code>Object.hashCode</code>
	 * so that two objects with the same format ID, transaction ID, and
	 * branch ID will have the same hash code.
	 */
	@Override
	public int hashCode() {
		// Hashes the string form, which holds the format and both arrays in hex, so equal objects
		// hash alike. Each call copies and formats.
		return toString().hashCode();
	}
}
