/*
 * Holds the three parts of an XA transaction id and gives them value equality. equals compares the
 * format id and both byte arrays by content. hashCode hashes the toString text, which is built
 * from the same three parts plus the class's simple name.
 */
package com.valsalia.sql;

import javax.transaction.xa.Xid;

/**
 * XA transaction identifier (JTA {@link Xid}) with value
 * equality, preserving the standard {@code getFormatId} /
 * {@code getBranchQualifier} / {@code getGlobalTransactionId} contract.
 */
public class XidImpl implements Xid{
	private int formatId;
	private byte[] globalTransactionId;
	private byte[] branchQualifier;

	/**Constructs an Xid from another Xid.*/
	public XidImpl(Xid xid){
		this.formatId=xid.getFormatId();
		this.globalTransactionId=xid.getGlobalTransactionId();
		this.branchQualifier=xid.getBranchQualifier();
	}
	/**
	 ** Constructs an Xid from the specified components.
	 **/
	public XidImpl(int formatId,byte[] globalTransactionId,byte[] branchQualifier) {
		this.formatId=formatId;
		this.globalTransactionId=globalTransactionId;
		this.branchQualifier=branchQualifier;
	}
	public int getFormatId() {
		return formatId;
	}
	public byte[] getBranchQualifier() {
		// Hands out a clone so callers can't change the stored array. A null component makes this
		// getter, and so toString and hashCode, throw NullPointerException.
		return branchQualifier.clone();
	}
	public byte[] getGlobalTransactionId() {
		return globalTransactionId.clone();
	}

	public boolean equals(Object obj) {
		if(obj==this) return true;
		// Only XidImpl instances can be equal, so another Xid implementation with the same parts
		// is not equal to this one.
		if(obj instanceof XidImpl) {
			XidImpl that=(XidImpl)obj;
			return
			this.formatId==that.getFormatId()&&
			com.valsalia.global.ArrayUtil.bytesEqual(this.globalTransactionId,that.getGlobalTransactionId()) &&
			com.valsalia.global.ArrayUtil.bytesEqual(this.branchQualifier,that.getBranchQualifier());
		}else return false;
	}
	public String toString(){
		return describe(this);
	}
	private static String describe(Xid xid){
		if(xid==null) return "[NULL Xid]";
		StringBuffer result=new StringBuffer(256);
		String className=xid.getClass().getName();
		result.append(className.substring(className.lastIndexOf('.')+1));
		result.append("[Format=");
		result.append(xid.getFormatId());
		result.append(", Global=0x");
		result.append(com.valsalia.global.ArrayUtil.toHexString(xid.getGlobalTransactionId()));
		result.append(", Branch=0x");
		result.append(com.valsalia.global.ArrayUtil.toHexString(xid.getBranchQualifier()));
		result.append(']');
		return result.toString();
	}
	public int hashCode() {
		// Equal objects produce the same text and therefore the same hash, since the text holds
		// the format id and the hex of both arrays.
		return this.toString().hashCode();
	}
}
