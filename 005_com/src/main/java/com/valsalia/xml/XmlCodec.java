package com.valsalia.xml;

import com.dorlafen.global.ByteBuilder;
import com.dorlafen.global.CharBuilder;
import com.dorlafen.global.ValueList;

public class XmlCodec {
	protected static final String EMPTY = "";
	public static final String OPEN_BRACE = "{";
	public static final String CLOSE_BRACE = "}";
	public static final String DOUBLE_QUOTES = "\"\"";
	public static final String SINGLE_QUOTES = "''";
	protected static final String XSD_NAMESPACE = "http://www.w3.org/2001/XMLSchema";
	public static final int LINE_FEED_TOKEN = 10;
	public static final int VERTICAL_TAB_TOKEN = 11;
	public static final int FLAG_ONE = 1;
	public static final int FLAG_TWO = 2;
	public static final int FLAG_ONE_ALT = 1;
	public static final int FLAG_TWO_ALT = 2;
	public static final int FLAG_FOUR = 4;
	public static final int FLAG_EIGHT = 8;
	public static final int FLAG_SIXTEEN = 16;
	public static final int CODE_256 = 256;
	public static final int CODE_257 = 257;
	public static final int CODE_258 = 258;
	public static final int CODE_259 = 259;
	public static final int CODE_260 = 260;
	public static final int CODE_261 = 261;
	public static final int CODE_262 = 262;
	public static final int CODE_263 = 263;
	public static final int CODE_512 = 512;
	public static final int CODE_513 = 513;
	public static final int CODE_514 = 514;
	public static final int CODE_515 = 515;
	public static final int CODE_516 = 516;
	public static final int CODE_517 = 517;
	public static final int CODE_518 = 518;
	public static final int CODE_519 = 519;
	public static final int CODE_520 = 520;
	public static final int CODE_521 = 521;
	public static final int CODE_768 = 768;
	public static final int CODE_769 = 769;
	public static final int CODE_770 = 770;
	public static final int CODE_1024 = 1024;
	public static final int CODE_1025 = 1025;
	public static final int CODE_1026 = 1026;
	public static final int CODE_1027 = 1027;
	public static final int CODE_1280 = 1280;
	public static final int CODE_1281 = 1281;
	public static final int CODE_1282 = 1282;
	public static final int CODE_1283 = 1283;
	public static final int CODE_1284 = 1284;
	// UTF-8 lead byte masks and low bit masks
	private static final char TOP_TWO_BITS = '\u00c0';
	private static final char TOP_THREE_BITS = '\u00e0';
	private static final char TOP_FOUR_BITS = '\u00f0';
	private static final char TOP_FIVE_BITS = '\u00f8';
	private static final char TOP_SIX_BITS = '\u00fc';
	private static final char TOP_SEVEN_BITS = '\u00fe';
	private static final char LOW_SEVEN_BITS = '\u007f';
	private static final char LOW_SIX_BITS = '?';
	private static final char LOW_FIVE_BITS = '\u001f';
	private static final char LOW_FOUR_BITS = '\u000f';
	
	public static final String joinValues(Object value, char ch) {
		if (value instanceof String) 
			return ((String) value).toString();
		if (value instanceof Object[]) {
			Object[] vector = (Object[]) value;
			CharBuilder cb = new CharBuilder();
			for (int i = 0; i < vector.length; i++) {
				if (i > 0) cb.appendChar(ch);
				cb.appendString(joinValues(vector[i], ch));
			}
			return cb.toString();
		}
		if (value instanceof ValueList) {
			ValueList list = (ValueList) value;
			CharBuilder cb = new CharBuilder();
			for (int i = 0; i < list.length(); i++) {
				if (i > 0) cb.appendChar(ch);
				cb.appendString(joinValues(list.get(i), ch));
			}
			return cb.toString();
		}
		return value.toString();
	}
	
	public ByteBuilder toUtf8Bytes(String text) {
		char[] ch = new char[text.length()];
		text.getChars(0, ch.length, ch, 0);
		return toUtf8Bytes(ch, 0, ch.length);
	}
	
	public ByteBuilder toUtf8Bytes(char[] ch, int offset, int dst) {
		ByteBuilder bb = new ByteBuilder(dst);
		encodeUtf8(ch, offset, dst, bb);
		return bb;
	}
	
	// Modified UTF-8: the NUL character is written as two bytes
	public static void encodeUtf8(char[] src, int offset, int dst, ByteBuilder dest) {
		byte[] buffer = dest.ensureCapacity(dst * 3);
		int index = 0;
		int end = offset + dst;
		for (int i = offset; i < end; i++) {
			char c = src[i];
			if ((c >= 1) && (c <= 127)) {
				buffer[index++] = (byte) c;
			} else if (c > 2047) {
				buffer[index++] = (byte) (0xE0 | (c >> 12) & 0xF);
				buffer[index++] = (byte) (0x80 | (c >> 6) & 0x3F);
				buffer[index++] = (byte) (0x80 | (c >> 0) & 0x3F);
			} else {
				buffer[index++] = (byte) (0xC0 | (c >> 6) & 0x1F);
				buffer[index++] = (byte) (0x80 | (c >> 0) & 0x3F);
			}
		}
		dest.setSize(index);
	}
	
	public static CharBuilder decodeUtf8(byte[] src, int offset, int dst) {
		CharBuilder cb = new CharBuilder(dst);
		decodeUtf8Into(src, offset, dst, cb);
		return cb;
	}
	
	public static void decodeUtf8Into(byte[] src, int offset, int dst, CharBuilder dest) {
		char[] str = dest.reserve(dst);
		int i = 0;
		int strpos = 0;
		while (i < dst) {
			int ai = src[offset + i];
			ai &= 0xFF;
			switch (ai >> 4) {
				case 12:
				case 13:
					i += 2;
					int b2 = src[offset + i - 1];
					int c = ((ai & 0x1F) << 6) | ((b2 & 0x3F) << 0);
					str[strpos++] = (char) c;
					break;
				case 14:
					i += 3;
					b2 = src[offset + i - 2];
					int b3 = src[offset + i - 1];
					int c3 = ((ai & 0x0F) << 12) | ((b2 & 0x3F) << 6) | ((b3 & 0x3F) << 0);
					str[strpos++] = (char) c3;
					break;
				case 8:
				case 9:
				case 10:
				case 11:
				case 15:
					i++;
					break;
				case 0:
				case 1:
				case 2:
				case 3:
				case 4:
				case 5:
				case 6:
				case 7:
					i++;
					str[strpos++] = (char) ai;
			}
		}
		dest.setLength(strpos);
	}
	
	// Sequences longer than three bytes keep only their low 16 bits
	public static final CharBuilder decodeModifiedUtf8(byte[] src, int offset, int dst) {
		CharBuilder dest = new CharBuilder(dst);
		if ((null == src) || (0 >= src.length)) return null;
		int i = offset;
		int length = offset + dst;
		while (i < length) {
			int c = src[i];
			if (0 <= c) {
				dest.appendChar((char) c);
			} else {
				if (0 == c) {
					break;
				}
				char app = '\u0000';
				if (192 == (c & 0xE0)) {
					c &= 31;
					int c2 = src[(i + 1)];
					c2 &= 63;
					app = (char) (c2 | c << 6);
					i++;
				} else if (224 == (c & 0xF0)) {
					c &= 15;
					int c2 = src[(i + 1)];
					c2 &= 63;
					int c3 = src[(i + 2)];
					c3 &= 63;
					app = (char) (c3 | c2 << 6 | c << 12);
					i += 2;
				} else if (240 == (c & 0xF8)) {
					int c2 = src[(i + 1)];
					c2 &= 63;
					int c3 = src[(i + 2)];
					c3 &= 63;
					int c4 = src[(i + 3)];
					c4 &= 63;
					app = (char) (c4 | c3 << 6 | c2 << 12);
					i += 3;
				} else if (248 == (c & 0xFC)) {
					int c3 = src[(i + 2)];
					c3 &= 63;
					int c4 = src[(i + 3)];
					c4 &= 63;
					int c5 = src[(i + 4)];
					c5 &= 63;
					app = (char) (c5 | c4 << 6 | c3 << 12);
					i += 4;
				} else if (252 == (c & 0xFE)) {
					int c4 = src[(i + 3)];
					c4 &= 63;
					int c5 = src[(i + 4)];
					c5 &= 63;
					int c6 = src[(i + 5)];
					c6 &= 63;
					app = (char) (c6 | c5 << 6 | c4 << 12);
					i += 5;
				} else {
					app = (char) (c & 0x7F);
				}
				dest.appendChar(app);
			}
			i++;
		}
		return dest;
	}
	
	// Writes one character (or a surrogate pair) as UTF-8 and returns the number of bytes written
	public static int encodeUtf8Char(char ch, char next, byte[] bytes) {
		int i = ch;
		if (i <= 127) {
			bytes[0] = (byte) i;
			return 1;
		}
		if (i <= 2047) {
			bytes[0] = (byte) (0xC0 | ch >> 6 & 0x1F);
			bytes[1] = (byte) (0x80 | (ch & 0x3F));
			return 2;
		}
		if ((i >= 55296) && (i <= 56319)) {
			int c1;
			int c2;
			if ((next < 56320) || (next > 57343))
				throw new IllegalArgumentException("Malformed Unicode Surrogate Pair (" + i + "," + (int) next + ")");
			c1 = next & 0x3F;
			c2 = (i & 0x3) << 4 | (next >> 6 & 0xF);
			int c3 = i >> 2 & 0xF;
			int c4 = (i >> 6 & 0xF) + 1;
			bytes[0] = (byte) (0xF0 | c4 >> 2 & 0x7);
			bytes[1] = (byte) (0x80 | (c4 & 0x3) << 4 | c3);
			bytes[2] = (byte) (0x80 | c2);
			bytes[3] = (byte) (0x80 | c1);
			return 4;
		}
		// a lone low surrogate is written as nothing
		if ((i >= 56320) && (i <= 57343)) {
			return 0;
		}
		bytes[0] = (byte) (0xE0 | ch >> 12 & 0xF);
		bytes[1] = (byte) (0x80 | ch >> 6 & 0x3F);
		bytes[2] = (byte) (0x80 | ch & 0x3F);
		return 3;
	}
	
	public static void encodeUtf16BE(char[] src, int offset, int dst, ByteBuilder dest) {
		byte[] dst2 = dest.ensureCapacity(dst << 1);
		int dstpos = 0;
		int end = offset + dst;
		for (int i = offset; i < end; i++) {
			char ch = src[i];
			dst2[(dstpos++)] = (byte) (ch >>> 8);
			dst2[(dstpos++)] = (byte) ch;
		}
		dest.setSize(dstpos);
	}
	
	public static void encodeUtf16LE(char[] src, int offset, int dst, ByteBuilder dest) {
		byte[] buffer = dest.ensureCapacity(dst << 1);
		int index = 0;
		int end = offset + dst;
		for (int i = offset; i < end; i++) {
			char ch = src[i];
			buffer[(index++)] = (byte) ch;
			buffer[(index++)] = (byte) (ch >>> 8);
		}
		dest.setSize(index);
	}
	
	public static void decodeUtf16BE(byte[] src, int offset, int dst, CharBuilder dest) {
		int size = dst >> 1;
		char[] str = dest.reserve(size);
		dest.setLength(size);
		int offset2 = 0;
		for (int i = 0; i < size; i++) {
			str[i] = (char) ((src[(offset + offset2)] & 0xFF) << 8 | (src[(offset + offset2 + 1)] & 0xFF));
			offset2 += 2;
		}
	}
	
	public static void decodeUtf16LE(byte[] src, int offset, int dst, CharBuilder dest) {
		int size = dst >> 1;
		char[] str = dest.reserve(size);
		dest.setLength(size);
		int offset2 = 0;
		for (int i = 0; i < size; i++) {
			str[i] = (char) ((src[(offset + offset2 + 1)] & 0xFF) << 8 | (src[(offset + offset2)] & 0xFF));
			offset2 += 2;
		}
	}
	
	public static void encodeLatin1(char[] src, int offset, int dst, ByteBuilder dest) {
		byte[] buffer = dest.ensureCapacity(dst);
		int index = 0;
		int end = offset + dst;
		for (int i = offset; i < end; i++) {
			char ch = src[i];
			buffer[(index++)] = (byte) ch;
		}
		dest.setSize(dst);
	}
	
	public static void decodeLatin1(byte[] src, int offset, int dst, CharBuilder dest) {
		char[] str = dest.reserve(dst);
		dest.setLength(dst);
		int offset2 = 0;
		for (int i = 0; i < dst; i++) {
			str[i] = (char) (src[(offset + offset2)] & 0xFF);
			offset2++;
		}
	}
}
