/*
 * Converts between bytes and Base64 text using the standard A–Z, a–z, 0–9, '+', '/' alphabet with
 * '=' padding. Each encoder walks its input in groups of three bytes and marks missing bytes with
 * -1. It maps each group to four alphabet indexes, where index 64 picks '='. The encoders differ
 * only in where the characters are written. Decoding reverses this: charToValue turns each
 * character back into its index, and four indexes become up to three bytes. decodeRange rejects
 * malformed input by returning null, while decodeToStream writes into the caller's ByteBuilder and
 * stops silently at the first group with stray low bits.
 */
package com.dorlafen.codec;

import com.dorlafen.global.ArrayUtil;
import com.dorlafen.global.ByteBuilder;
import com.dorlafen.global.CharBuilder;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class Base64 {

	/**
	 * ALPHABET is ascending only within three pieces (letters at 0–51, digits at 52–61, "+/=" at
	 * 62–64), so each piece is binary-searched on its own; callers read the result as the 6-bit
	 * value, with 64 meaning '=' and a negative result meaning not found.
	 */
	private static short charToValue(int c) {
		int pos = ArrayUtil.binarySearch(ALPHABET, 0, 52, c);
		if (pos < 0) {
			pos = ArrayUtil.binarySearch(ALPHABET, 52, 10, c);
			if (pos < 0) {
				pos = ArrayUtil.binarySearch(ALPHABET, 62, 3, c);
			}
		}
		return (short) (pos);
	}

	private static final char[] ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/="
			.toCharArray();

	private Base64() {
	}

	public static String encodeString(String data) {
		try {
			// ISO-8859-1 maps each char up to U+00FF to one byte of the same value, so chars are
			// encoded as raw bytes; the catch falls back to the platform default charset.
			return encodeToString(data.getBytes("ISO-8859-1"));
		} catch (UnsupportedEncodingException e) {
			return encodeToString(data.getBytes());
		}
	}

	public static String encodeToString(byte[] data) {
		return new String(encode(data));
	}

	public static byte[] encode(byte[] data) {
		if (data == null) {
			return null;
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		short[] input = new short[3];
		short[] output = new short[4];
		// Rounds up so a trailing partial group still gets four characters: 4 bytes give 2 groups,
		// and 0 bytes give none and an empty result.
		int sets = (data.length + 2) / 3;
		for (int i = 0; i < sets; i++) {
			for (int j = 0; j < 3; j++) {
				if (i * 3 + j < data.length) {
					input[j] = (short) (data[i * 3 + j] & 0xff);
				} else {
					input[j] = -1;
				}
			}
			// write out encoded value
			output[0] = (short) (input[0] >> 2);

			// For "Ma" (0x4D, 0x61) this yields 0x4D>>2 = 19 ('T'), then (1<<4)+(0x61>>4) = 22
			// ('W'), then (0x1<<2) = 4 ('E'), and '=' for the missing third byte, giving "TWE=".
			if (input[1] == -1) {
				output[1] = (short) ((input[0] & 0x3) << 4);
			} else {
				output[1] = (short) ((((input[0] & 0x3) << 4) + (input[1] >> 4)));
			}
			if (input[1] == -1) {
				// 0x40 is 64, the index of '=' in ALPHABET; one input byte yields two padding
				// characters and two bytes yield one.
				output[3] = 0x40;
				output[2] = 0x40;
			} else if (input[2] == -1) {
				output[2] = (short) (((input[1] & 0xf) << 2));
				output[3] = 0x40;
			} else {
				output[2] = (short) (((input[1] & 0xf) << 2) + (input[2] >> 6));
				output[3] = (short) (input[2] & 0x3f);
			}
			for (int j = 0; j < 4; j++) {
				// Every alphabet character is ASCII, so writing it as an int stores exactly one
				// byte.
				baos.write(ALPHABET[output[j]]);
			}
		}
		return baos.toByteArray();
	}

	/**
	 * Uses the same grouping and padding as encode but appends characters straight to the caller's
	 * CharBuilder; null data appends nothing.
	 */
	public static void encodeTo(CharBuilder cb, byte[] data) {
		if (data == null) {
			return;
		}
		short[] input = new short[3];
		short[] output = new short[4];
		int sets = (data.length + 2) / 3;
		for (int i = 0; i < sets; i++) {
			for (int j = 0; j < 3; j++) {
				if (i * 3 + j < data.length) {
					input[j] = (short) (data[i * 3 + j] & 0xff);
				} else {
					input[j] = -1;
				}
			}
			// write out encoded value
			output[0] = (short) (input[0] >> 2);

			if (input[1] == -1) {
				output[1] = (short) ((input[0] & 0x3) << 4);
			} else {
				output[1] = (short) ((((input[0] & 0x3) << 4) + (input[1] >> 4)));
			}
			if (input[1] == -1) {
				output[3] = 0x40;
				output[2] = 0x40;
			} else if (input[2] == -1) {
				output[2] = (short) (((input[1] & 0xf) << 2));
				output[3] = 0x40;
			} else {
				output[2] = (short) (((input[1] & 0xf) << 2) + (input[2] >> 6));
				output[3] = (short) (input[2] & 0x3f);
			}
			for (int j = 0; j < 4; j++) {
				cb.appendChar(ALPHABET[output[j]]);
			}
		}
	}

	/**
	 * Encodes only the first len bytes of buf, so len must not exceed buf.length; each character
	 * goes to out as one byte.
	 */
	public static void encodeToStream(ByteBuilder out, byte[] buf, int len) {
		if (buf == null) {
			return;
		}
		short[] input = new short[3];
		short[] output = new short[4];
		int sets = (len + 2) / 3;
		for (int i = 0; i < sets; i++) {
			for (int j = 0; j < 3; j++) {
				if (i * 3 + j < len) {
					input[j] = (short) (buf[i * 3 + j] & 0xff);
				} else {
					input[j] = -1;
				}
			}
			// write out encoded value
			output[0] = (short) (input[0] >> 2);

			if (input[1] == -1) {
				output[1] = (short) ((input[0] & 0x3) << 4);
			} else {
				output[1] = (short) ((((input[0] & 0x3) << 4) + (input[1] >> 4)));
			}
			if (input[1] == -1) {
				output[3] = 0x40;
				output[2] = 0x40;
			} else if (input[2] == -1) {
				output[2] = (short) (((input[1] & 0xf) << 2));
				output[3] = 0x40;
			} else {
				output[2] = (short) (((input[1] & 0xf) << 2) + (input[2] >> 6));
				output[3] = (short) (input[2] & 0x3f);
			}
			for (int j = 0; j < 4; j++) {
				out.write((byte) ALPHABET[output[j]]);
			}
		}
	}

	public static byte[] decodeString(String data) {
		if (data == null) {
			return null;
		}
		// getBytes uses the platform default charset, which keeps the ASCII Base64 characters as
		// single bytes.
		return decode(data.getBytes());
	}

	public static byte[] decode(byte[] data) {
		if (data == null) {
			return null;
		}
		return decodeRange(data, 0, data.length);
	}

	public static byte[] decodeRange(byte[] buf, int off, int len) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int end = off + len;
		// Whitespace such as line breaks is dropped before the length check, so wrapped input
		// decodes; each byte is read unsigned for the test.
		for (int k = off; k < end; k++) {
			if (!Character.isWhitespace((char) (buf[k] & 0xff))) {
				baos.write(buf[k]);
			}
		}
		byte[] data = baos.toByteArray();
		// After whitespace removal the text must be whole four-character groups, otherwise the
		// result is null; empty input passes and yields an empty array.
		if (data.length % 4 != 0) {
			return null;
		}
		baos.reset();
		DataOutputStream dos = new DataOutputStream(baos);
		short[] input = new short[4];
		short[] output = new short[3];
		int sets = (data.length + 3) / 4;
		for (int i = 0; i < sets; i++) {
			for (int j = 0; j < 4; j++) {
				input[j] = charToValue(data[i * 4 + j]);
				// A negative value is a character outside the alphabet, and '=' is accepted only
				// in the third or fourth place of the last group; anything else returns null.
				if (input[j] < 0 || (input[j] == 64 && (j < 2 || i < sets - 1))) {
					return null;
				}
			}
			// A '=' in third place must be followed by another '=', so "TW=E" is rejected.
			if (input[2] == 64 && input[3] != 64) {
				return null;
			}
			output[0] = (short) ((input[0] << 2) + (input[1] >> 4));
			if (input[2] == 64) {
				output[2] = -1;
				output[1] = -1;
				// With two padding characters only the top 2 bits of input[1] belong to the byte,
				// so its low 4 bits must be zero: "TX==" is rejected while "TQ==" decodes to 0x4D
				// (19<<2 + 16>>4 = 77).
				if ((input[1] & 0xf) != 0) {
					return null;
				}
			} else if (input[3] == 64) {
				output[1] = (short) (((input[1] << 4) + (input[2] >> 2)) & 0xff);
				output[2] = -1;
				// With one '=' the low 2 bits of input[2] are left over and must be zero, as in
				// "TWE=" where E is 4.
				if ((input[2] & 0x3) != 0) {
					return null;
				}
			} else {
				output[1] = (short) (((input[1] << 4) + (input[2] >> 2)) & 0xff);
				output[2] = (short) (((input[2] << 6) + input[3]) & 0xff);
			}
			try {
				for (int j = 0; j < 3; j++) {
					if (output[j] >= 0) {
						// writeByte keeps the low 8 bits, and -1 marks bytes that a padded group
						// does not produce.
						dos.writeByte(output[j]);
					}
				}
			} catch (IOException e) {
				// ignore
			}
		}
		return baos.toByteArray();
	}

	/**
	 * Decodes data from offset to its end into a new ByteBuilder and returns its bytes; for
	 * malformed input this is whatever was decoded before decoding stopped.
	 */
	public static byte[] decodeFrom(String data, int offset) {
		ByteBuilder out = new ByteBuilder();
		decodeToStream(out, data, offset);
		return out.toByteArray();
	}

	public static void decodeToStream(ByteBuilder out, String data, int offset) {
		short[] input = new short[4];
		short[] output = new short[3];
		char c;
		for (int i = offset; i < data.length();) {
			// Whitespace between groups and inside a group is skipped, and trailing whitespace
			// ends the loop.
			while (i < data.length() && Character.isWhitespace(data.charAt(i))) {
				i++;
			}
			if (i >= data.length()) {
				break;
			}
			for (int j = 0; j < 4; j++) {
				do {
					// A group cut short by the end of the string makes charAt throw
					// StringIndexOutOfBoundsException.
					c = data.charAt(i++);
				} while (Character.isWhitespace(c));
				input[j] = charToValue(c);
			}
			output[0] = (short) ((input[0] << 2) + (input[1] >> 4));
			if (input[2] == 64) {
				output[2] = -1;
				output[1] = -1;
				if ((input[1] & 0xf) != 0) {
					// Stray low bits end decoding without an error, and bytes from earlier groups
					// stay in out.
					return;
				}
			} else if (input[3] == 64) {
				output[1] = (short) (((input[1] << 4) + (input[2] >> 2)) & 0xff);
				output[2] = -1;
				if ((input[2] & 0x3) != 0) {
					return;
				}
			} else {
				output[1] = (short) (((input[1] << 4) + (input[2] >> 2)) & 0xff);
				output[2] = (short) (((input[2] << 6) + input[3]) & 0xff);
			}
			for (int j = 0; j < 3; j++) {
				if (output[j] >= 0) {
					out.write(output[j]);
				}
			}
		}
	}
}
