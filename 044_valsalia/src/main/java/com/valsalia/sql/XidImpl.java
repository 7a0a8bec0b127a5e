/*
 * Value holder for an XA transaction id: a format id plus global and branch byte arrays, built
 * either from another Xid's getters or from given parts. The getters hand out clones. equals
 * compares all three parts, but only against other XidImpl instances. hashCode hashes the text
 * form, which contains the same three parts, so equal ids hash alike.
 */
package com.valsalia.sql;

import com.valsalia.global.ArrayUtil;

import javax.transaction.xa.Xid;

/**
 * XA Xid的实现
 */
public
class XidImpl implements Xid {
	private int formatId;
	private byte[] globalTransactionId;
	private byte[] branchQualifier;

	public
	XidImpl(Xid xid) {
		this.formatId = xid.getFormatId();
		this.globalTransactionId = xid.getGlobalTransactionId();
		this.branchQualifier = xid.getBranchQualifier();
	}

	public
	XidImpl(int formatId, byte[] globalTransactionId, byte[] branchQualifier) {
		// The arrays are kept as passed, so later changes made by the caller show in this id.
		this.formatId = formatId;
		this.globalTransactionId = globalTransactionId;
		this.branchQualifier = branchQualifier;
	}

	public int getFormatId() { return this.formatId; }

	public byte[] getBranchQualifier() { return this.branchQualifier.clone(); }

	public byte[] getGlobalTransactionId() { return this.globalTransactionId.clone(); }

	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		} else if (obj instanceof XidImpl) {
			XidImpl other = (XidImpl) obj;
			return this.formatId == other.getFormatId() && ArrayUtil.compare(this.globalTransactionId, other.getGlobalTransactionId()) == 0 && ArrayUtil.compare(this.branchQualifier, other.getBranchQualifier()) == 0;
		} else {
			return false;
		}
	}

	public String toString() { return describe(this); }

	private static String describe(Xid xid) {
		if (xid == null) {
			return "[NULL Xid]";
		} else {
			StringBuffer buffer = new StringBuffer(256);
			String name = xid.getClass().getName();
			// The text starts with the class name after its last dot, as in XidImpl[Format=1,
			// Global=0x..., Branch=0x...], with both arrays written in hex.
			buffer.append(name.substring(name.lastIndexOf('.') + 1));
			buffer.append("[Format=");
			buffer.append(xid.getFormatId());
			buffer.append(", Global=0x");
			buffer.append(ArrayUtil.toHex(xid.getGlobalTransactionId()));
			buffer.append(", Branch=0x");
			buffer.append(ArrayUtil.toHex(xid.getBranchQualifier()));
			buffer.append(']');
			return buffer.toString();
		}
	}

	public int hashCode() { return this.toString().hashCode(); }
}
