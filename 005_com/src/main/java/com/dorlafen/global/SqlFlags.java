/*
 * Holds plain int constants: eight single-bit flags from 1 to 128 and six larger kind values.
 */
package com.dorlafen.global;

public class SqlFlags {
	public static final int FLAG_1 = 1;

	public static final int FLAG_2 = 2;

	public static final int FLAG_4 = 4;

	public static final int FLAG_8 = 8;

	public static final int FLAG_16 = 16;

	public static final int FLAG_32 = 32;

	public static final int FLAG_64 = 64;

	public static final int FLAG_128 = 128;

	/**
	 * The kind values are not powers of two, so unlike the flags they do not combine as separate
	 * mask bits.
	 */
	public static final int KIND_100001 = 100001;

	public static final int KIND_100002 = 100002;

	public static final int KIND_100003 = 100003;

	public static final int KIND_100004 = 100004;

	public static final int KIND_100500 = 100500;

	public static final int KIND_200000 = 200000;
}
