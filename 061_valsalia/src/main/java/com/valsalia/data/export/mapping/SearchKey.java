package com.valsalia.data.export.mapping;

class SearchKey implements Comparable {

	private String text = null;

	SearchKey(String s) {
		text = s;
	}

	/**
	 * Returns where the key occurs inside this text, or -1 if it does not occur. The argument must
	 * be a String.
	 */
	public int compareTo(Object key) {
		return text.indexOf((String) key);
	}

}
