package com.valsalia.global;

import java.util.Arrays;

/**
 * A growable char buffer whose array can be read and written in place.
 */
public class CharBuilder {
	private char[] chars;
	private int count;

	public CharBuilder() {
		this(32);
	}

	public CharBuilder(int capacity) {
		chars = new char[Math.max(capacity, 1)];
	}

	private void ensure(int size) {
		if (size > chars.length)
			chars = Arrays.copyOf(chars, Math.max(size, chars.length * 2));
	}

	public int length() {
		return count;
	}

	public void setLength(int length) {
		ensure(length);
		if (length > count)
			Arrays.fill(chars, count, length, '\0');
		count = length;
	}

	public char charAt(int index) {
		if (index < 0 || index >= count)
			throw new StringIndexOutOfBoundsException(index);
		return chars[index];
	}

	/** The backing array; its first length() chars are the content. */
	public char[] getChars() {
		return chars;
	}

	/** The backing array, grown to hold at least length chars. */
	public char[] getBuffer(int length) {
		ensure(length);
		return chars;
	}

	public CharBuilder append(char c) {
		ensure(count + 1);
		chars[count++] = c;
		return this;
	}

	public CharBuilder append(String s) {
		return append(s.toCharArray(), 0, s.length());
	}

	public CharBuilder append(char[] source, int offset, int length) {
		ensure(count + length);
		System.arraycopy(source, offset, chars, count, length);
		count += length;
		return this;
	}

	/** Appends the text and a line end. */
	public CharBuilder appendLine(String s) {
		return append(s).append('\r').append('\n');
	}

	public CharBuilder appendRepeat(char c, int times) {
		for (int i = 0; i < times; i++)
			append(c);
		return this;
	}

	public void insert(int index, char c) {
		insert(index, c, 1);
	}

	public void insert(int index, char c, int times) {
		if (times <= 0)
			return;
		ensure(count + times);
		System.arraycopy(chars, index, chars, index + times, count - index);
		Arrays.fill(chars, index, index + times, c);
		count += times;
	}

	/** Removes length chars from start on. */
	public void delete(int start, int length) {
		System.arraycopy(chars, start + length, chars, start, count - start - length);
		count -= length;
	}

	public String toString() {
		return new String(chars, 0, count);
	}
}
