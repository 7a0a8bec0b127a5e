package com.valsalia.data.export.mapping;

class SearchKey implements Comparable {

	private String text = null;

	SearchKey(String s) {
		text = s;
	}

	/**
	 * Returns where this text occurs inside the key, or -1 if it does not occur, so a key that
	 * starts with it gives 0. The argument must be a String.
	 */
	public int compareTo(Object key) {
		return ((String) key).indexOf(text);
	}

	public String toString() {
		return text;
	}

}
