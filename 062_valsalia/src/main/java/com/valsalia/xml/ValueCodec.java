/*
 * Converts XML values to and from a serial buffer through one shared instance. writeValue handles
 * null and self-serializing values. readValue chooses which type to build from a one-byte tag.
 */
package com.valsalia.xml;

import com.valsalia.global.ErrorFactory;
import com.valsalia.global.SerialBuffer;
import com.valsalia.global.SerialHook;
import com.valsalia.global.BinarySerializable;
import java.sql.SQLException;

public class ValueCodec implements SerialHook{
	private static ValueCodec instance=new ValueCodec();
	private ValueCodec(){}
	public static ValueCodec getInstance(){
		return instance;
	}

	public static final byte BINARY_TAG=-95,ELEMENT_TAG=-94,TEXT_TAG=-93,NUMBER_TAG=-92;
	/**
	 * Returns true only when it wrote something: null is written directly, and a BinarySerializable
	 * serializes itself. False means nothing was written.
	 */
	public boolean writeValue(SerialBuffer b,Object value) throws SQLException{
		if(value==null){
			b.writeObject(value);
			return true;
		}
		if(value instanceof BinarySerializable){
			((BinarySerializable)value).serialize(b);
			return true;
		}
		return false;
	}
	public Object readValue(byte[] buf,int[] pos) throws SQLException{
		// Reading the tag byte advances pos[0] past it, and each constructor then reads its own
		// data from the new position.
		switch(buf[pos[0]++]){
		case BINARY_TAG:
			return new QName(buf,pos);
		case TEXT_TAG:
			return new AttributeNode(buf,pos);
		case ELEMENT_TAG:
			return new XmlElement(buf,pos);
		case NUMBER_TAG:
			return new ValueHolder(buf,pos);
		}
		// Steps back so that pos[0] points at the unknown tag again, which the error message then
		// reports.
		pos[0]--;
		throw ErrorFactory.create("Failed to convert XML object type "+buf[pos[0]],139264);
	}
}
