/*
 * Holds a table of int codes with tests over them, and turns single values into and out of Java
 * serialization over byte ranges and ByteBuffer. deserialize and serialize open the object streams
 * and hand the value itself to the stream-level readValue and writeValue. They close the streams
 * whatever happens and turn I/O or class-loading failures into SQLException through SQLState.
 * readValue(ByteBuffer) is the buffer-wide way in for reading.
 */
package com.valsalia.sql.common;

import com.valsalia.global.SQLState;
import com.valsalia.global.ByteBuffer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.SQLException;

public class ObjectSerializer extends ValueCodec {

	public static final int CODE_65537 = 0x10001;

	/**
	 * Codes are grouped by their high hex digit, from 0x1xxx up to 0x8xxx; each constant name
	 * repeats its value in decimal.
	 */
	public static final int CODE_4098 = 0x1002;
	public static final int CODE_4099 = 0x1003;
	public static final int CODE_4100 = 0x1004;

	public static final int CODE_8193 = 0x2001;
	public static final int CODE_8194 = 0x2002;
	public static final int CODE_8195 = 0x2003;
	public static final int CODE_8196 = 0x2004;
	public static final int CODE_8197 = 0x2005;
	public static final int CODE_8198 = 0x2006;
	public static final int CODE_8199 = 0x2007;
	public static final int CODE_8200 = 0x2008;
	public static final int CODE_8201 = 0x2009;

	public static final int CODE_8208 = 0x2010;
	public static final int CODE_8209 = 0x2011;
	public static final int CODE_8210 = 0x2012;
	public static final int CODE_8211 = 0x2013;
	public static final int CODE_8212 = 0x2014;
	public static final int CODE_8213 = 0x2015;
	public static final int CODE_8214 = 0x2016;
	public static final int CODE_8215 = 0x2017;
	public static final int CODE_8216 = 0x2018;
	public static final int CODE_8217 = 0x2019;

	public static final int CODE_8224 = 0x2020;
	public static final int CODE_8225 = 0x2021;
	public static final int CODE_8226 = 0x2022;
	public static final int CODE_8227 = 0x2023;

	public static final int CODE_8228 = 0x2024;
	public static final int CODE_8229 = 0x2025;
	public static final int CODE_8230 = 0x2026;
	public static final int CODE_8231 = 0x2027;

	public static final int CODE_8256 = 0x2040;

	public static final int CODE_8257 = 0x2041;
	public static final int CODE_8258 = 0x2042;

	public static final int CODE_8259 = 0x2043;
	public static final int CODE_8260 = 0x2044;
	public static final int CODE_8261 = 0x2045;

	public static final int CODE_12289 = 0x3001;

	public static final int CODE_16385 = 0x4001;
	public static final int CODE_16386 = 0x4002;
	public static final int CODE_16387 = 0x4003;

	public static final int CODE_20481 = 0x5001;
	public static final int CODE_20482 = 0x5002;
	public static final int CODE_20483 = 0x5003;
	public static final int CODE_20484 = 0x5004;
	public static final int CODE_20485 = 0x5005;
	public static final int CODE_20486 = 0x5006;
	public static final int CODE_20487 = 0x5007;
	public static final int CODE_20488 = 0x5008;
	public static final int CODE_20489 = 0x5009;

	public static final int CODE_20496 = 0x5010;
	public static final int CODE_20497 = 0x5011;
	public static final int CODE_20498 = 0x5012;
	public static final int CODE_20499 = 0x5013;
	public static final int CODE_20500 = 0x5014;
	public static final int CODE_20501 = 0x5015;
	public static final int CODE_20502 = 0x5016;

	public static final int CODE_24577 = 0x6001;

	public static final int CODE_28673 = 0x7001;
	public static final int CODE_28674 = 0x7002;

	public static final int CODE_32769 = 0x8001;

	/**
	 * Bit 28 is set only in the flag codes below, 0x10000001 to 0x10000013. For example,
	 * hasFlagBit gives true for CODE_268435474, since 0x10000012 & 0x10000000 is non-zero, and
	 * false for CODE_8193, which is 0x2001.
	 */
	private static final int FLAG_BIT = 0x10000000;

	public static final int CODE_268435457 = FLAG_BIT | 0x01;

	public static final int CODE_268435458 = FLAG_BIT | 0x02;
	public static final int CODE_268435459 = FLAG_BIT | 0x03;
	public static final int CODE_268435473 = FLAG_BIT | 0x11;
	public static final int CODE_268435474 = FLAG_BIT | 0x12;
	public static final int CODE_268435475 = FLAG_BIT | 0x13;

	public static boolean hasFlagBit(int flags) {
		return (flags & ObjectSerializer.FLAG_BIT) != 0;
	}

	/**
	 * Eleven codes answer true; every other value, each flag-bit code included, falls through to
	 * false.
	 */
	public static boolean isSpecialType(int code) {
		switch (code) {
		case CODE_4100:
		case CODE_8196:
		case CODE_8200:
		case CODE_8201:
		case CODE_16387:
		case CODE_20482:
		case CODE_20487:
		case CODE_20488:
		case CODE_20489:
		case CODE_24577:
		case CODE_32769:
			return true;
		}
		return false;
	}

	/**
	 * Reads from offset 0 up to the buffer's length, so the serialized stream must begin at the
	 * very start of the backing array.
	 */
	public static Object readValue(ByteBuffer stream) throws SQLException {
		return deserialize(stream.getBuffer(), 0, stream.length());
	}

	public static Object deserialize(byte[] buffer, int offset, int length)
			throws SQLException {
		ByteArrayInputStream bais = null;
		ObjectInputStream ois = null;
		try {
			bais = new ByteArrayInputStream(buffer, offset, length);
			// The ObjectInputStream constructor reads the stream header at once, so a range that
			// is too short or holds no serialized data fails here with an IOException.
			ois = new ObjectInputStream(bais);
			return readValue(ois);
		} catch (ClassNotFoundException e) {
			throw SQLState.SQLException("Class not found: " + e.toString()
					+ " while reading serialized object",
					393216);
		} catch (IOException ioe) {
			throw SQLState.SQLException(ioe.toString()
					+ " while reading serialized object",
					393216);
		} finally {
			// ois stays null when its constructor threw; close failures are swallowed so they
			// cannot replace the result or the exception already thrown.
			try {
				if (ois != null)
					ois.close();
			} catch (IOException ioe) {
				/* do nothing */
			}
			try {
				if (bais != null)
					bais.close();
			} catch (IOException ioe) {
			}
		}
	}

	/**
	 * stream is passed to ObjectOutputStream as an OutputStream, so a fresh stream header and the
	 * value are appended after whatever the buffer already holds.
	 */
	public static final void serialize(ByteBuffer stream, Object value)
			throws SQLException {
		ObjectOutputStream oos = null;
		try {
			oos = new ObjectOutputStream(stream);
			writeValue(oos, value);
			// Flushing before close pushes the object stream's block data into stream; any
			// IOException is reported as a failed conversion of value to a byte[] object.
			oos.flush();
		} catch (IOException ioe) {
			throw SQLState.transferValueException(value, "a byte[] object");
		} finally {
			try {
				if (oos != null)
					oos.close();
			} catch (IOException ioe) { /* do nothing */
			}
		}
	}
}
