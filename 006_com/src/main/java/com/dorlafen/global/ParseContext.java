package com.dorlafen.global;

/**
 * What a parse step works on besides its state: the parser's stack of symbols, whose top is at
 * count - 1; a reduction reads its rule's symbols by their index from the bottom.
 */
public class ParseContext {
	public Object[] values = new Object[16];
	public int count;

	public void push(Object value) {
		if (count == values.length) {
			Object[] grown = new Object[count * 2];
			System.arraycopy(values, 0, grown, 0, count);
			values = grown;
		}
		values[count++] = value;
	}

	public Object get(int index) {
		return values[index];
	}

	public Object peek() {
		return values[count - 1];
	}

	public void pop(int n) {
		while (n-- > 0) {
			values[--count] = null;
		}
	}
}
