/*
 * Singleton serial hook for Excel cell values. writeValue handles null and self-writing objects
 * and returns false for anything else. readValue turns a type byte of 0xE1 into a CellValue2.
 */
package com.valsalia.sql.excel;

import java.sql.SQLException;

import com.valsalia.global.ErrorFactory;
import com.valsalia.global.SerialBuffer;
import com.valsalia.global.SerialHook;
import com.valsalia.global.SerialWritable;

/**
 * Excel object data types handler
 *
 */
class ObjectCodec implements SerialHook
{

	private static ObjectCodec INSTANCE = new ObjectCodec();

	
	private ObjectCodec(){}
	
	protected static ObjectCodec getInstance(){
		return INSTANCE;
	}
	
	
	public boolean writeValue(SerialBuffer sb, Object v) throws SQLException {
		if(v == null) {
			sb.writeObject(v);
			return true;
		} else if(v instanceof SerialWritable) {
			((SerialWritable)v).writeTo(sb);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * ofs[0] is a shared cursor. It is moved past the type byte, and stepped back onto that byte
	 * before an unknown type is reported.
	 */
	public Object readValue(byte[] buf, int[] ofs) throws SQLException {
		byte type = buf[ofs[0]++];
		switch (type) {
		case TYPE_ID:
			return new CellValue2(buf, ofs);
		default:
			throw ErrorFactory.create("Failed to convert Excel object type "+buf[--ofs[0]], 139264);
		}
	}

	public static final byte TYPE_ID =  (byte)0xE1;
}
