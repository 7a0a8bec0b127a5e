/*
 * Converts keys between long values, Number objects and byte arrays, and compares, prints and
 * copies keys in either form.
 */
package com.valsalia.sql;

public class NumericBytes {
	public final static byte[] toBytes(final long ikey) {
		return com.dorlafen.global.ByteCodec.longToBytes(ikey);
	}
	
	public static boolean isNegative(final long ikey) {
	   return ikey<0;
	}
	
	public static boolean isNegativeObject(final Object ikey) {
		   return isNegative(toLong(ikey));
		}

	/**
	 * null gives 0. Arrays of up to four bytes are read unsigned, and longer ones through
	 * readLongBE on at most their first eight bytes, so a ten-byte array ignores its last two.
	 */
	public final static long fromBytes(final byte[] ikey) {
		if (ikey == null)return 0;
		if(ikey.length<=4){
			return com.dorlafen.global.ByteCodec.readUnsigned(ikey,0,ikey.length);
		}else
		return  com.dorlafen.global.ByteCodec.readLongBE(ikey, 0, ikey.length<=8?ikey.length:8);
	}
	
	/**
	 * An argument that is neither a Number, null nor a byte[] fails with a ClassCastException.
	 */
	public final static long toLong(final Object ikey) {
		if(ikey instanceof Number)
			   return ((Number)ikey).longValue(); 
		if(ikey==null)return 0l;
		return fromBytes((byte[])ikey);
	}

	public final static byte[] objectToBytes(final Object value) {
		if(value instanceof byte[])
			   return (byte[])value; 
		else
			return toBytes(((Number) value).longValue());
	}
	
	public final static String toText(final Object value) {
		if(value instanceof Number)
			   return value.toString(); 
		else
			return com.dorlafen.global.ArrayUtil.toHexString((byte[])value);
	}
	
	public final static Object normalize(final Object value) {
		if(value instanceof byte[])
			return com.dorlafen.global.ArrayUtil.copyOf((byte[])value); 
		
		return value;
	}

	/**
	 * Byte arrays compare by content and never equal a non-array; otherwise equals decides, and
	 * null equals only null.
	 */
	public final static boolean valuesEqual(Object v1,Object v2){
		if(v1 instanceof byte[]){
			if(v2 instanceof byte[]) {
				return com.dorlafen.global.ArrayUtil.compare((byte[]) v1, (byte[]) v2) == 0;
			}else{
				return false;
			}
		}else if(v1!=null){
			return v1.equals(v2);
		}else{
			return v1==v2;
		}
	}

}
