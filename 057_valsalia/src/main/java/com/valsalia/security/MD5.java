/*
 * Computes an MD5 digest of a byte range using only static, stateless methods. The message is
 * padded to a multiple of 64 bytes with a 0x80 marker, zeros and the 64-bit little-endian bit
 * length. Each 64-byte block then passes through four rounds of 16 steps that update a four-word
 * chaining state. The final state is written out as 16 little-endian bytes.
 */
package com.valsalia.security;

/** MD5 hash算法
 */
public final class MD5 {
	/**
	 * Rotation amounts: each round cycles through its own four values, one per step position.
	 */
	private static final int S11 = 7;
	private static final int S12 = 12;
	private static final int S13 = 17;
	private static final int S14 = 22;
	private static final int S21 = 5;
	private static final int S22 = 9;
	private static final int S23 = 14;
	private static final int S24 = 20;
	private static final int S31 = 4;
	private static final int S32 = 11;
	private static final int S33 = 16;
	private static final int S34 = 23;
	private static final int S41 = 6;
	private static final int S42 = 10;
	private static final int S43 = 15;
	private static final int S44 = 21;

	/**
	 * The class is never instantiated, because all of its members are static.
	 */
	private MD5() {
	}

	/**
	 * For each bit, takes i1 where i is set and i2 where it is clear. This is the round 1 mix.
	 */
	static private int choose(int i, int i1, int i2) {
		return (i & i1) | (~i & i2);
	}

	/**
	 * For each bit, takes i where i2 is set and i1 where it is clear. This is the round 2 mix.
	 */
	static private int majority(int i, int i1, int i2) {
		return (i & i2) | (i1 & ~i2);
	}

	static private int parity(int i, int i1, int i2) {
		return (i ^ i1 ^ i2);
	}

	/**
	 * The round 4 mix: XOR of i1 with i OR NOT i2.
	 */
	static private int reverseMix(int i, int i1, int i2) {
		return (i1 ^ (i | ~i2));
	}

	/**
	 * Uses an unsigned shift for the wrapped bits, so the sign bit does not smear into the result.
	 */
	static private int rotateLeft(int i, int i1) {
		return (i << i1) | (i >>> (32 - i1));
	}

	/**
	 * One step: adds the mixed value of the other three words, message word i4 and constant i6 to
	 * i, rotates left by i5, then adds i1. The result replaces the word being updated.
	 */
	static private int stepChoose(int i, int i1, int i2, int i3, int i4, int i5, int i6) {
		i += choose(i1, i2, i3) + i4 + i6;
		i = rotateLeft(i, i5);
		i += i1;
		return i;
	}

	static private int stepMajority(int i, int i1, int i2, int i3, int i4, int i5, int i6) {
		i += majority(i1, i2, i3) + i4 + i6;
		i = rotateLeft(i, i5);
		i += i1;
		return i;
	}

	static private int stepParity(int i, int i1, int i2, int i3, int i4, int i5, int i6) {
		i += parity(i1, i2, i3) + i4 + i6;
		i = rotateLeft(i, i5);
		i += i1;
		return i;
	}

	static private int stepReverse(int i, int i1, int i2, int i3, int i4, int i5, int i6) {
		i += reverseMix(i1, i2, i3) + i4 + i6;
		i = rotateLeft(i, i5);
		i += i1;
		return i;
	}

	/**
	 * Reads little-endian 32-bit words, e.g. bytes 01 02 03 04 become 0x04030201. len is expected
	 * to be a multiple of 4.
	 */
	static private int[] bytesToWords(byte[] bs, int off, int len) {
		int[] result = new int[len / 4];
		int words = 0;
		for (int i = off; i < off + len; i += 4) {
			int l = (int) (bs[i] & 0xff) | (((int) (bs[i + 1] & 0xff)) << 8) | (((int) (bs[i + 2] & 0xff)) << 16) | (((int) (bs[i + 3] & 0xff)) << 24);
			result[words++] = l;
		}
		return result;
	}

	/**
	 * Inverse of bytesToWords: each word becomes four bytes, lowest byte first.
	 */
	static private byte[] wordsToBytes(int[] words) {
		byte[] result = new byte[words.length * 4];
		for (int i = 0, j = 0; i < words.length; i++, j += 4) {
			result[j] = (byte) (words[i] & 0xff);
			result[j + 1] = (byte) ((words[i] >>> 8) & 0xff);
			result[j + 2] = (byte) ((words[i] >>> 16) & 0xff);
			result[j + 3] = (byte) ((words[i] >>> 24) & 0xff);
		}
		return result;
	}

	/**
	 * Mixes one 64-byte block into state in place. Because the result is added to the incoming
	 * state, blocks must be fed in message order.
	 */
	static private void transformBlock(byte[] bs, int off, int len, int[] state) {
		int words[] = bytesToWords(bs, off, len);
		int a = state[0];
		int b = state[1];
		int c = state[2];
		int d = state[3];
		// Round 1
		a = stepChoose(a, b, c, d, words[0], S11, 0xd76aa478); /* 1 */
		d = stepChoose(d, a, b, c, words[1], S12, 0xe8c7b756); /* 2 */
		c = stepChoose(c, d, a, b, words[2], S13, 0x242070db); /* 3 */
		b = stepChoose(b, c, d, a, words[3], S14, 0xc1bdceee); /* 4 */
		a = stepChoose(a, b, c, d, words[4], S11, 0xf57c0faf); /* 5 */
		d = stepChoose(d, a, b, c, words[5], S12, 0x4787c62a); /* 6 */
		c = stepChoose(c, d, a, b, words[6], S13, 0xa8304613); /* 7 */
		b = stepChoose(b, c, d, a, words[7], S14, 0xfd469501); /* 8 */
		a = stepChoose(a, b, c, d, words[8], S11, 0x698098d8); /* 9 */
		d = stepChoose(d, a, b, c, words[9], S12, 0x8b44f7af); /* 10 */
		c = stepChoose(c, d, a, b, words[10], S13, 0xffff5bb1); /* 11 */
		b = stepChoose(b, c, d, a, words[11], S14, 0x895cd7be); /* 12 */
		a = stepChoose(a, b, c, d, words[12], S11, 0x6b901122); /* 13 */
		d = stepChoose(d, a, b, c, words[13], S12, 0xfd987193); /* 14 */
		c = stepChoose(c, d, a, b, words[14], S13, 0xa679438e); /* 15 */
		b = stepChoose(b, c, d, a, words[15], S14, 0x49b40821); /* 16 */
		// Round 2
		a = stepMajority(a, b, c, d, words[1], S21, 0xf61e2562); /* 17 */
		d = stepMajority(d, a, b, c, words[6], S22, 0xc040b340); /* 18 */
		c = stepMajority(c, d, a, b, words[11], S23, 0x265e5a51); /* 19 */
		b = stepMajority(b, c, d, a, words[0], S24, 0xe9b6c7aa); /* 20 */
		a = stepMajority(a, b, c, d, words[5], S21, 0xd62f105d); /* 21 */
		d = stepMajority(d, a, b, c, words[10], S22, 0x2441453); /* 22 */
		c = stepMajority(c, d, a, b, words[15], S23, 0xd8a1e681); /* 23 */
		b = stepMajority(b, c, d, a, words[4], S24, 0xe7d3fbc8); /* 24 */
		a = stepMajority(a, b, c, d, words[9], S21, 0x21e1cde6); /* 25 */
		d = stepMajority(d, a, b, c, words[14], S22, 0xc33707d6); /* 26 */
		c = stepMajority(c, d, a, b, words[3], S23, 0xf4d50d87); /* 27 */
		b = stepMajority(b, c, d, a, words[8], S24, 0x455a14ed); /* 28 */
		a = stepMajority(a, b, c, d, words[13], S21, 0xa9e3e905); /* 29 */
		d = stepMajority(d, a, b, c, words[2], S22, 0xfcefa3f8); /* 30 */
		c = stepMajority(c, d, a, b, words[7], S23, 0x676f02d9); /* 31 */
		b = stepMajority(b, c, d, a, words[12], S24, 0x8d2a4c8a); /* 32 */
		// Round 3
		a = stepParity(a, b, c, d, words[5], S31, 0xfffa3942); /* 33 */
		d = stepParity(d, a, b, c, words[8], S32, 0x8771f681); /* 34 */
		c = stepParity(c, d, a, b, words[11], S33, 0x6d9d6122); /* 35 */
		b = stepParity(b, c, d, a, words[14], S34, 0xfde5380c); /* 36 */
		a = stepParity(a, b, c, d, words[1], S31, 0xa4beea44); /* 37 */
		d = stepParity(d, a, b, c, words[4], S32, 0x4bdecfa9); /* 38 */
		c = stepParity(c, d, a, b, words[7], S33, 0xf6bb4b60); /* 39 */
		b = stepParity(b, c, d, a, words[10], S34, 0xbebfbc70); /* 40 */
		a = stepParity(a, b, c, d, words[13], S31, 0x289b7ec6); /* 41 */
		d = stepParity(d, a, b, c, words[0], S32, 0xeaa127fa); /* 42 */
		c = stepParity(c, d, a, b, words[3], S33, 0xd4ef3085); /* 43 */
		b = stepParity(b, c, d, a, words[6], S34, 0x4881d05); /* 44 */
		a = stepParity(a, b, c, d, words[9], S31, 0xd9d4d039); /* 45 */
		d = stepParity(d, a, b, c, words[12], S32, 0xe6db99e5); /* 46 */
		c = stepParity(c, d, a, b, words[15], S33, 0x1fa27cf8); /* 47 */
		b = stepParity(b, c, d, a, words[2], S34, 0xc4ac5665); /* 48 */
		// Round 4
		a = stepReverse(a, b, c, d, words[0], S41, 0xf4292244); /* 49 */
		d = stepReverse(d, a, b, c, words[7], S42, 0x432aff97); /* 50 */
		c = stepReverse(c, d, a, b, words[14], S43, 0xab9423a7); /* 51 */
		b = stepReverse(b, c, d, a, words[5], S44, 0xfc93a039); /* 52 */
		a = stepReverse(a, b, c, d, words[12], S41, 0x655b59c3); /* 53 */
		d = stepReverse(d, a, b, c, words[3], S42, 0x8f0ccc92); /* 54 */
		c = stepReverse(c, d, a, b, words[10], S43, 0xffeff47d); /* 55 */
		b = stepReverse(b, c, d, a, words[1], S44, 0x85845dd1); /* 56 */
		a = stepReverse(a, b, c, d, words[8], S41, 0x6fa87e4f); /* 57 */
		d = stepReverse(d, a, b, c, words[15], S42, 0xfe2ce6e0); /* 58 */
		c = stepReverse(c, d, a, b, words[6], S43, 0xa3014314); /* 59 */
		b = stepReverse(b, c, d, a, words[13], S44, 0x4e0811a1); /* 60 */
		a = stepReverse(a, b, c, d, words[4], S41, 0xf7537e82); /* 61 */
		d = stepReverse(d, a, b, c, words[11], S42, 0xbd3af235); /* 62 */
		c = stepReverse(c, d, a, b, words[2], S43, 0x2ad7d2bb); /* 63 */
		b = stepReverse(b, c, d, a, words[9], S44, 0xeb86d391); /* 64 */
		// Adding instead of replacing carries the chaining value into the next block.
		state[0] += a;
		state[1] += b;
		state[2] += c;
		state[3] += d;
	}

	static private byte[] padMessage(byte[] bs, int off, int len) {
		// need 64 bits for the final input size,
		// and needed padding
		int size = len + (8 + 64) & ~63;
		byte[] result = new byte[size];
		// message
		System.arraycopy(bs, off, result, 0, len);
		if (size - 8 > len) {
			// 0x80 padding character
			result[len] = (byte) 0x80;
			// 0 padding bytes
			for (int i = len + 1; i < size - 8; i++) {
				result[i] = 0;
			}
		}
		// input length
		long bitlen = (long) len * 8;
		for (int i = 0; i < 8; i++) {
			result[size - 8 + i] = (byte) (bitlen & 0xff);
			bitlen >>= 8;
		}
		return result;
	}

	public static byte[] digest(byte[] bs, int off, int len) {
		// initialize the state
		int[] state = new int[4];
		// The standard MD5 initial chaining words.
		state[0] = 1732584193;
		state[1] = -271733879;
		state[2] = -1732584194;
		state[3] = 271733878;
		// pad the message
		byte[] paddedMessage = padMessage(bs, off, len);
		// process 64 byte blocks
		for (int i = 0; i < paddedMessage.length; i += 64) {
			// Each iteration consumes exactly one 64-byte block; padding guarantees the length
			// divides evenly.
			transformBlock(paddedMessage, i, 64, state);
		}
		// convert 32 bit words to bytes
		return wordsToBytes(state);
	}

	public static byte[] digest(byte[] bs) {
		// Digests the whole array; a null array throws NullPointerException here.
		return digest(bs, 0, bs.length);
	}
}
