/*
 * Encodes single values as a one-byte type tag followed by compact data, falls back to Java
 * serialization for anything else, and decodes them again. serializeValue wraps a ByteArrayBuilder
 * in a fresh ObjectOutputStream, so each encoded value carries its own stream header.
 * deserializeBytes opens a fresh ObjectInputStream over a byte range to match, so the two must
 * stay paired. Besides that, the class holds numeric type and flag codes with two checks over
 * them, a thread hash helper and a reflective savepoint factory.
 */
package com.valsalia.sql.common;

import com.valsalia.global.ByteArrayBuilder;
import com.valsalia.global.ObjectUtil;
import com.valsalia.global.SQLState;
import com.valsalia.global.ValueFactory;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Constructor;
import java.sql.SQLException;
import java.sql.Savepoint;

public class ValueSerializer {

	public static final int TYPE_65537 = 65537;
	public static final int TYPE_4098 = 4098;
	public static final int TYPE_4099 = 4099;
	public static final int TYPE_4100 = 4100;
	public static final int TYPE_8193 = 8193;
	public static final int TYPE_8194 = 8194;
	public static final int TYPE_8195 = 8195;
	public static final int TYPE_8196 = 8196;
	public static final int TYPE_8197 = 8197;
	public static final int TYPE_8198 = 8198;
	public static final int TYPE_8199 = 8199;
	public static final int TYPE_8200 = 8200;
	public static final int TYPE_8201 = 8201;
	public static final int TYPE_8208 = 8208;
	public static final int TYPE_8209 = 8209;
	public static final int TYPE_8210 = 8210;
	public static final int TYPE_8211 = 8211;
	public static final int TYPE_8212 = 8212;
	public static final int TYPE_8213 = 8213;
	public static final int TYPE_8214 = 8214;
	public static final int TYPE_8215 = 8215;
	public static final int TYPE_8216 = 8216;
	public static final int TYPE_8217 = 8217;
	public static final int TYPE_8224 = 8224;
	public static final int TYPE_8225 = 8225;
	public static final int TYPE_8226 = 8226;
	public static final int TYPE_8227 = 8227;
	public static final int TYPE_8228 = 8228;
	public static final int TYPE_8229 = 8229;
	public static final int TYPE_8230 = 8230;
	public static final int TYPE_8231 = 8231;
	public static final int TYPE_8232 = 8232;
	public static final int TYPE_8233 = 8233;
	public static final int TYPE_12289 = 12289;
	public static final int TYPE_16385 = 16385;
	public static final int TYPE_16386 = 16386;
	public static final int TYPE_16387 = 16387;
	public static final int TYPE_20481 = 20481;
	public static final int TYPE_20482 = 20482;
	public static final int TYPE_20483 = 20483;
	public static final int TYPE_20484 = 20484;
	public static final int TYPE_20485 = 20485;
	public static final int TYPE_20486 = 20486;
	public static final int TYPE_20487 = 20487;
	public static final int TYPE_20488 = 20488;
	public static final int TYPE_20489 = 20489;
	public static final int TYPE_20496 = 20496;
	public static final int TYPE_20497 = 20497;
	public static final int TYPE_20498 = 20498;
	public static final int TYPE_20499 = 20499;
	public static final int TYPE_20500 = 20500;
	public static final int TYPE_20501 = 20501;
	public static final int TYPE_20502 = 20502;
	public static final int TYPE_24577 = 24577;

	private static final int FLAG_SPECIAL = 268435456;
	
	public static final int FLAG_STATE_1 = 268435457;
	public static final int FLAG_STATE_2 = 268435458;
	public static final int FLAG_STATE_3 = 268435459;
	
	public static final int FLAG_STATE_17 = 268435473;
	public static final int FLAG_STATE_18 = 268435474;
	public static final int FLAG_STATE_19 = 268435475;

	
	/**
	 * Wire tags written by writeValue and read by readValue. TYPE_NULL shares 2 with TYPE_PAIR and
	 * TYPE_NONE shares 0 with TYPE_EMPTY, so one switch cannot hold tags from different groups.
	 */
	public final static byte TYPE_OBJECT=1, TYPE_NULL=2, TYPE_BOOLEAN=3, TYPE_INT=4, TYPE_DOUBLE=5, TYPE_LONG=6, TYPE_SQL_DATE=7, TYPE_TIMESTAMP=8, TYPE_SHORT=20, TYPE_BYTE=21, TYPE_CHAR=22, TYPE_FLOAT=23, TYPE_BYTES=40;
	public static final byte TYPE_NONE = 0, TYPE_PAIR = 2, TYPE_TRIPLE = 3;
	
	public static final byte TYPE_EMPTY = 0, TYPE_SINGLE = 1, TYPE_SECOND = 2, TYPE_THIRD = 3, TYPE_FOURTH = 4, TYPE_FIFTH = 5, TYPE_SIXTH = 6, TYPE_SEVENTH = 7, TYPE_EIGHTH = 8, TYPE_NINTH = 9, TYPE_TENTH = 10, 
	TYPE_ELEVENTH = 11, TYPE_TWELFTH = 12, TYPE_THIRTEENTH = 13, TYPE_FOURTEENTH = 14, TYPE_FIFTEENTH = 15, TYPE_SIXTEENTH = 16, TYPE_SEVENTEENTH = 17, 
	TYPE_EIGHTEENTH = 18, TYPE_NINETEENTH = 19, TYPE_TWENTIETH = 20, TYPE_TWENTY_FIRST = 21, TYPE_TWENTY_SECOND = 22, TYPE_TWENTY_THIRD = 23, 
	TYPE_TWENTY_FOURTH = 24, TYPE_TWENTY_FIFTH = 25, TYPE_TWENTY_SIXTH = 26, TYPE_TWENTY_SEVENTH = 27, TYPE_TWENTY_EIGHTH = 28;
	
	/**
	 * True when code shares any set bit with FLAG_SPECIAL.
	 */
	public static boolean hasFlagBit(int code){
		return (code & FLAG_SPECIAL) != 0;
	}

	/**
	 * Returns true for exactly twelve codes, eight in the first switch and four in the second, and
	 * false for all others.
	 */
	public static boolean isKnownType(int type){	
		switch (type) {
		case ValueSerializer.TYPE_24577:
		case ValueSerializer.TYPE_16387:
		case ValueSerializer.TYPE_8196:
		case ValueSerializer.TYPE_8200:
		case ValueSerializer.TYPE_8201:
		case ValueSerializer.TYPE_4100:
		case ValueSerializer.TYPE_8194:
		case ValueSerializer.TYPE_8193:
			return true;
		}
		switch (type) {
		case ValueSerializer.TYPE_20482:
		case ValueSerializer.TYPE_20489:
		case ValueSerializer.TYPE_20488:
		case ValueSerializer.TYPE_20487:
			return true;
		default:
			return false;
		}
	}
	
	/**
	 * Reads a value written by writeValue. TYPE_OBJECT and any other marker fall through to readObject.
	 */
	public static final Object readValue(ObjectInputStream input) throws IOException, ClassNotFoundException {
		// The tag byte chooses the decoder; each case reads exactly what the matching branch of
		// writeValue wrote.
		final byte b = input.readByte();
		switch (b) {
		case TYPE_NULL : return null;
		case TYPE_INT : return ValueFactory.ofInt(input.readInt());
		// Doubles travel as the long from ObjectUtil.toLongBits, which is handed to
		// ValueFactory.ofDouble here.
		case TYPE_DOUBLE : return ValueFactory.ofDouble(input.readLong());
		case TYPE_LONG : return ValueFactory.ofLong(input.readLong());
		case TYPE_SQL_DATE : return ValueFactory.ofSqlDate(input.readLong());
		case TYPE_TIMESTAMP : return ValueFactory.ofTimestamp(input.readLong());
		// Boolean reuses the two shared constants.
		case TYPE_BOOLEAN : return input.readBoolean() ? Boolean.TRUE : Boolean.FALSE;
		case TYPE_CHAR : return new Character(input.readChar());	
		case TYPE_FLOAT : return new Float(input.readFloat());
		case TYPE_SHORT : return new Short(input.readShort());
		case TYPE_BYTE : return new Byte(input.readByte());
		case TYPE_BYTES :{
			// The length is a signed short, which is why writeValue uses this tag only for arrays
			// up to Short.MAX_VALUE bytes.
			final byte[] tmpBuf = new byte[input.readShort()];
			input.readFully(tmpBuf);
			return tmpBuf; 
		}					
		default: return input.readObject();
		}
	}

	/**
	 * Writes a tag byte and then the value. Types without a compact form, including other Number
	 * and Date subclasses, go out as TYPE_OBJECT plus writeObject, which readValue's default case
	 * reads back.
	 */
	public static final void writeValue(final ObjectOutputStream output, final Object obj) throws IOException {
		if (obj == null) {
			output.writeByte(TYPE_NULL);
		} else {
			if (obj instanceof byte[]) {
				final byte[] tmpBuf = (byte[]) obj;
				// Example: a 40000-byte array exceeds 32767 and is written as TYPE_OBJECT instead.
				if (tmpBuf.length <= Short.MAX_VALUE) {
					output.writeByte(TYPE_BYTES);
					output.writeShort(tmpBuf.length);
					output.write(tmpBuf);
				} else {
					output.writeByte(TYPE_OBJECT);
					output.writeObject(obj);
				}
			} else if (obj instanceof Number) {
				if (obj instanceof Integer) {
					output.writeByte(TYPE_INT);
					output.writeInt(((Integer) obj).intValue());
				} else if (obj instanceof Double) {
					output.writeByte(TYPE_DOUBLE);
					output.writeLong(ObjectUtil.toLongBits(((Double) obj).doubleValue()));
				} else if (obj instanceof Long) {
					output.writeByte(TYPE_LONG);
					output.writeLong(((Long) obj).longValue());
				} else if (obj instanceof Short) {
					output.writeByte(TYPE_SHORT);
					output.writeShort(((Short) obj).shortValue());
				} else if (obj instanceof Byte) {
					output.writeByte(TYPE_BYTE);
					output.writeByte(((Byte) obj).byteValue());
				} else if (obj instanceof Float) {
					output.writeByte(TYPE_FLOAT);
					output.writeFloat(((Float) obj).floatValue());
				} else {
					output.writeByte(TYPE_OBJECT);
					output.writeObject(obj);
				}
			} else if (obj instanceof Boolean) {
				// write(int) and writeByte both emit one byte, so the tag width matches what
				// readByte expects.
				output.write(TYPE_BOOLEAN);
				output.writeBoolean(((Boolean) obj).booleanValue());
			} else if (obj instanceof java.util.Date) {
				// java.sql.Date and Timestamp are tested inside the java.util.Date branch because
				// both extend it; for each, only the getTime millisecond value is written.
				if (obj instanceof java.sql.Date) {
					output.write(TYPE_SQL_DATE);
					output.writeLong(((java.sql.Date) obj).getTime());
				} else if (obj instanceof java.sql.Timestamp) {
					output.write(TYPE_TIMESTAMP);
					output.writeLong(((java.sql.Timestamp) obj).getTime());
				} else {
					output.writeByte(TYPE_OBJECT);
					output.writeObject(obj);
				}
			} else if (obj instanceof Character) {
				output.write(TYPE_CHAR);
				output.writeChar(((Character) obj).charValue());
			} else {
				output.writeByte(TYPE_OBJECT);
				output.writeObject(obj);
			}
		}
	}

	/**
	 * Decodes the whole builder from position 0 up to its size.
	 */
	public static Object deserializeValue(final ByteArrayBuilder bb) throws SQLException {
		return deserializeBytes(bb.getBuffer(), 0, bb.size());
	}

	/**
	 * Reads a single value from the given range of the array.
	 */
	public static Object deserializeBytes(byte[] binary, int offset, int size) throws SQLException {
		// Declared outside try so finally can close whichever stream was opened.
		ByteArrayInputStream bais = null;
		ObjectInputStream ois = null;
		try {
			bais = new ByteArrayInputStream(binary, offset, size);
			// Constructing ObjectInputStream reads a stream header at offset, so the range must
			// start where serializeValue began writing.
			ois = new ObjectInputStream(bais);
			return readValue(ois);
		} catch (ClassNotFoundException cnfe) {
			// Both failures become SQLException with the same code; the message tells them apart.
			throw SQLState.SQLException("Class not found: " + cnfe.toString() + " while reading serialized object", 393216);
		} catch (IOException ioe) {
			throw SQLState.SQLException(ioe.toString() + " while reading serialized object", 393216);
		} finally{
			try{
				if (ois != null) ois.close();
			}catch(IOException ignored){}
			try{
				if (bais != null) bais.close();
			}catch(IOException ignored){}
		}
	}
	
	/**
	 * Writes through bb as an output stream after whatever bb already holds; ArrayResult relies on
	 * this after writing its own header bytes.
	 */
	public static final void serializeValue(ByteArrayBuilder bb, Object obj) throws SQLException {
		ObjectOutputStream oos = null;
		try {
			oos = new ObjectOutputStream(bb);
			ValueSerializer.writeValue(oos, obj);
			oos.flush();
		} catch (java.io.IOException exc) {
			// Any IOException is reported as a failure to turn obj into a byte[] object.
			throw SQLState.transferValueException(obj, "a byte[] object");
		}finally {
			try{
				if (oos != null) oos.close();
			}catch(java.io.IOException ignored){}
		}
	}

	/**
	 * Returns the current thread's hash code, negated when it is negative.
	 */
	public static int currentThreadHash() {
		int hashCode = Thread.currentThread().hashCode();
		if (hashCode < 0) hashCode = -hashCode;
		return hashCode;
	}
	
	public static Savepoint createSavepoint(int id, String name) throws SQLException {
		try {
			// Looks up the savepoint class by name at run time and uses the first constructor that
			// getConstructors returns, passing id boxed as an Integer and then name. Any failure,
			// including a missing class, becomes an SQLException carrying the original message.
			final Constructor savepointCtor = Class.forName("com.valsalia.sql.common.HxttSavepoint").getConstructors()[0];
			return (Savepoint) savepointCtor.newInstance(new Object[] { new Integer(id), name });
		} catch (Exception e) {
			throw SQLState.SQLException(e.getMessage(), 393216);
		}
	}
}
