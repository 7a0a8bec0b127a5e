/*
 * Singleton codec that the static block registers with SerializerRegistry under id 2 when the
 * class is initialised. tryWrite handles null and SqlCallback values and returns false for
 * anything else. tryRead reads one tag byte at the shared cursor and builds the matching XML
 * object from the following bytes.
 */
package com.valsalia.xml;

import com.dorlafen.global.BinaryBuffer;
import com.dorlafen.global.CustomCodec;
import com.dorlafen.global.MutableInt;
import com.dorlafen.global.SerializerRegistry;
import com.dorlafen.global.SqlCallback;
import com.dorlafen.global.ValueCodec;

import java.sql.SQLException;

public class ObjectCodec implements CustomCodec {
	private ObjectCodec() {
	}

	private static ObjectCodec instance = new ObjectCodec();

	public static ObjectCodec getInstance() {
		return instance;
	}

	static {
		SerializerRegistry.register(2, instance);
	}

	@Override
	public boolean tryWrite(BinaryBuffer buffer, Object[] array, Object value)
			throws SQLException {
		if (value == null) {
			// null is still written through ValueCodec and counts as handled, so it is never
			// passed on as unhandled.
			ValueCodec.writeValue(buffer, value);
			return true;
		} else if (value instanceof SqlCallback) {
			((SqlCallback) value).writeTo(buffer);
			return true;
		}
		return false;
	}

	@Override
	public Object tryRead(byte[] array, MutableInt possition) throws SQLException {
		// the leading byte tags the stored type; an unknown tag is pushed back
		switch (array[possition.getAndIncrement()]) {
			case -95:
				return new QName2(array, possition);
			case -94:
				return new XmlNode(array, possition);
			case -93:
				return new NameTest(array, possition);
			case -92:
				// Tag -92 reads a nested list through ValueCodec, passing this codec so tagged
				// items inside the list can be decoded, and then wraps the list in an XmlNode.
				com.dorlafen.global.ObjectList list3 = (com.dorlafen.global.ObjectList) ValueCodec.readValue(array, possition, ObjectCodec.getInstance());
				return new XmlNode(list3);
			case -91:
				return new AttributeSet(array, possition);
			default:
				possition.decrement();
				// On an unknown tag, the cursor sits back on the tag byte and the result is
				// BinaryBuffer.lock, not a decoded object.
				return BinaryBuffer.lock;
		}
	}
}
