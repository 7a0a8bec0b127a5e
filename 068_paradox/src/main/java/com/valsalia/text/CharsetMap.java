package com.valsalia.text;

import java.nio.charset.Charset;

/**
 * Java charsets of the DOS and Windows code pages that Paradox tables name.
 */
public final class CharsetMap {
	private CharsetMap() {
	}

	/** The charset of a code page id, or null when Java has none for it. */
	public static String charsetFor(int codePageId) {
		String name = codePageId >= 1250 && codePageId <= 1258 ? "windows-" + codePageId
				: codePageId == 932 ? "Shift_JIS" : codePageId == 936 ? "GBK" : codePageId == 949 ? "EUC-KR"
				: codePageId == 950 ? "Big5" : codePageId == 874 ? "x-IBM874" : "IBM" + (codePageId < 100 ? "0" : "") + codePageId;
		try {
			return codePageId > 0 && Charset.isSupported(name) ? Charset.forName(name).name() : null;
		} catch (IllegalArgumentException e) {
			return null;
		}
	}
}
