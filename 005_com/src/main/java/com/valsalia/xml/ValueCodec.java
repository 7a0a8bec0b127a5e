/*
 * Singleton CustomTypeHandler that writes null and Writable values into a ByteBuilder and reads
 * XML values back from a byte array, picking the type from a leading tag byte.
 */
package com.valsalia.xml;

import java.sql.SQLException;

import com.dorlafen.global.ByteBuilder;
import com.dorlafen.global.CustomTypeHandler;
import com.dorlafen.global.Writable;

public class ValueCodec implements CustomTypeHandler {
	/**
	 * Static initializers run in textual order, so this is set before the static block below
	 * registers it.
	 */
	private static ValueCodec instance = new ValueCodec();
	private ValueCodec() {}
	public static ValueCodec getInstance() {
		return instance;
	}
	static {
		// registers this handler in serializer slot 2
		com.dorlafen.global.SerializerRegistry.setSerializer(2, instance);
	}

	/**
	 * Returns true once it has written v; for any value that is neither null nor Writable it
	 * writes nothing and returns false.
	 */
	public boolean tryWriteCustom(ByteBuilder b, Object[] values, Object v) throws SQLException {
		if(v == null) {
			com.dorlafen.global.ValueCodec.writeValue(b, v);
			return true;
		} else if(v instanceof Writable) {
			Writable w = (Writable) v;
			w.execute(b);
			return true;
		}
		
		return false;
	}
	/**
	 * p is a one-element cursor into b that each branch moves forward; tag -92 reads nested bytes
	 * with this same codec and wraps them as an XmlElement.
	 */
	public Object readCustom(byte[] b, int[] p) throws SQLException {
		// the tag byte selects the value type; an unknown tag is pushed back
		switch(b[p[0]++]) {
		case -95:
			return new QName(b, p);
		case -94:
			return new XmlElement(b, p);
		case -93:
			return new NameTest(b, p);
		case -92:
			com.dorlafen.global.Indexable xml = (com.dorlafen.global.Indexable) com.dorlafen.global.ValueCodec.readBytesWith(b, p, getInstance());
			return new XmlElement(xml);
		case -91:
			return new ElementWithAttributes(b, p);
		default:
			p[0]--;
			return ByteBuilder.LOCK;
		}

	}
}
