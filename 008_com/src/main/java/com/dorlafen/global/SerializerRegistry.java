/*
 * Maps one-byte type codes to codec instances. The static block records six id ranges, each with a
 * codec class name. The first lookup of a code loads that class by reflection and then caches the
 * instance under every code in its range. write and read take the code from the data source or the
 * buffer, find the codec and hand the work to it. register lets callers bind their own codec to a
 * range by its numeric id.
 */
package com.dorlafen.global;

import java.lang.reflect.Constructor;
import java.sql.SQLException;

/**
 * Registry of serializers, looked up by type id ranges.
 */
public class SerializerRegistry {

	private IntKeyHashMap serializers = new IntKeyHashMap();

	private static SerializerRegistry instance = new SerializerRegistry();

	public static final int TYPE_JSON = 1;
	public static final int TYPE_XML = 2;
	public static final int TYPE_SQL = 3;
	public static final int TYPE_EXCEL = 4;
	public static final int TYPE_PDF = 5;
	public static final int TYPE_GO = 6;

	private ObjectArrayList typeRanges = new ObjectArrayList();
	private IntKeyHashMap idToRange = new IntKeyHashMap();

	/**
	 * As the sequence of call,this static initializer must be behind.
	 */
	static {

		// This block must come after the instance field so that instance is already built when the
		// ranges are registered.
		instance.registerRange(TYPE_JSON, (byte) 0x1F, (byte) 0x24,
				"com.dorlafen.sql.JsonHandler");

		instance.registerRange(TYPE_XML, (byte) 0xA1, (byte) 0xA4,
				"com.valsalia.xml.SimpleElementWriter");

		instance.registerRange(TYPE_SQL, (byte) 'G', (byte) 'I',
				"com.dorlafen.sql.ObjectCodec");

		instance.registerRange(TYPE_PDF, (byte) 'q', (byte) '\172',
				"com.valsalia.pdf.object.SimplePDFObjectWriter");

		instance.registerRange(TYPE_GO, (byte) 0xC1, (byte) 0xDE,
				"com.dorlafen.go.object.GoObjectWriter");

		instance.registerRange(TYPE_EXCEL, (byte) 0xE1, (byte) 0xE2,
				"com.valsalia.sql.excel.SimpleCellWriter");
	}

	private CustomCodec lookupSerializer(byte b) {
		// fast lookup
		CustomCodec serializer = (CustomCodec) serializers.get(b);
		if (serializer == null) {
			SerializerRange bestMatch = null;
			// Masking gives 0..255, so a code such as 0xA1 compares as unsigned; the first range
			// in registration order that contains it wins.
			int ub = (int) b & 0xFF;
			for (int i = 0; i < typeRanges.size(); i++) {
				SerializerRange range = (SerializerRange) typeRanges.get(i);
				if (ub >= range.minId && ub <= range.maxId) {
					bestMatch = range;
					break;
				}
			}

			// load the serializer class of the matching range
			if (bestMatch != null) {
				try {
					Class cMap = Class.forName(bestMatch.className);
					Constructor csMap = cMap.getConstructor(new Class[] {});
					serializer = (CustomCodec) csMap
							.newInstance(new Object[] {});
				} catch (Exception e) {
				}
				// If the class could not be loaded or built, serializer stays null, nothing is
				// cached, and the next lookup for that code tries again.
				bindRange(serializer, bestMatch.minId, bestMatch.maxId);
			}
			return serializer;
		}
		return serializer;
	}

	private void registerRange(int id, byte minId, byte maxId, String className) {
		SerializerRange range = new SerializerRange(minId, maxId, className);
		typeRanges.append(range);
		idToRange.put(id, range);
	}

	public static void register(int id, CustomCodec serializer) {
		SerializerRange range = (SerializerRange) instance.idToRange.get(id);
		if (range != null) {
			bindRange(serializer, range.minId, range.maxId);
		}
	}

	public static void bindRange(CustomCodec serializer, int minId, int maxId) {
		if (serializer != null) {
			// serializer as value
			for (int i = minId; i <= maxId; i++) {
				// The key is the code cast back to byte, which matches the signed byte that
				// serializers.get uses in lookupSerializer.
				Object oldValue = instance.serializers.put((byte) i,
						serializer);
				// Replacing a codec with one of the same class is silent; a different class only
				// prints a warning, and the new codec is kept.
				if (oldValue == null
						|| oldValue.getClass().getName().equals(
								serializer.getClass().getName())) {
				} else {
					System.err
							.println("Inner warning: replace serializer "
									+ oldValue.getClass().getName()
									+ serializer.getClass().getName()
									+ " for type id " + i);
				}
			}
		}
	}

	/**
	 * Writes the value from ds with the serializer registered for its type.
	 */
	public static boolean write(BinaryBuffer to, NextByteSource ds)
			throws SQLException {
		CustomCodec serializer = instance.lookupSerializer(ds.nextByte());

		if (serializer != null) {
			return serializer.tryWrite(to, null, ds);
		}
		return false;
	}

	public static Object read(byte[] to, MutableInt pos) throws SQLException {
		Object value;
		CustomCodec serializer = instance.lookupSerializer(to[pos.get()]);
		if (serializer != null) {
			value = serializer.tryRead(to, pos);
		} else {
			// With no codec for the code, the lock marker is returned instead of a value, and pos
			// is left untouched.
			value = BinaryBuffer.lock;
		}
		return value;
	}
}
