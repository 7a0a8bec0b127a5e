package com.valsalia.charset;

import java.nio.charset.Charset;

/**
 * Code page ids of Java charsets.
 */
public final class CodePages {
	private CodePages() {
	}

	/** The code page of a charset name: 1252 for windows-1252, 437 for IBM437; 0 for none. */
	public static int codePageId(String charset) {
		if (charset == null)
			return 0;
		String name;
		try {
			name = Charset.forName(charset).name();
		} catch (IllegalArgumentException e) {
			name = charset;
		}
		String digits = name.replaceAll("[^0-9]", "");
		if (name.equalsIgnoreCase("Shift_JIS"))
			return 932;
		if (name.equalsIgnoreCase("GBK") || name.equalsIgnoreCase("GB2312"))
			return 936;
		if (name.equalsIgnoreCase("EUC-KR"))
			return 949;
		if (name.equalsIgnoreCase("Big5"))
			return 950;
		if (name.equalsIgnoreCase("US-ASCII"))
			return 437;
		if (name.equalsIgnoreCase("ISO-8859-1") || name.equalsIgnoreCase("UTF-8"))
			return 1252;
		return digits.length() >= 3 && digits.length() <= 4 ? Integer.parseInt(digits) : 0;
	}
}
