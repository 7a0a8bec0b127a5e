package com.valsalia.util;

import java.nio.charset.Charset;

/**
 * Windows and DOS code page numbers of Java charsets, as Paradox headers store them.
 */
public final class CodePages {
	private CodePages() {
	}

	/** The code page of a charset: 437 for none, the number in names such as Cp1252 or windows-1252. */
	public static int codePageOf(String charset) {
		if (charset == null) {
			return 437;
		}
		String name;
		try {
			name = Charset.forName(charset).name();
		} catch (RuntimeException e) {
			name = charset;
		}
		String n = name.toLowerCase();
		if (n.equals("us-ascii")) {
			return 437;
		}
		if (n.equals("iso-8859-1")) {
			return 1252;
		}
		if (n.equals("gbk") || n.equals("gb2312")) {
			return 936;
		}
		if (n.equals("shift_jis") || n.equals("windows-31j")) {
			return 932;
		}
		if (n.equals("euc-kr")) {
			return 949;
		}
		if (n.equals("big5")) {
			return 950;
		}
		String digits = n.replaceAll("[^0-9]", "");
		if (digits.length() > 0 && (n.startsWith("windows-") || n.startsWith("ibm") || n.startsWith("cp")
				|| n.startsWith("x-ibm") || n.startsWith("x-windows-"))) {
			return Integer.parseInt(digits);
		}
		return 0;
	}

	/** The Java charset of a code page, or null when the JVM has none. */
	public static String forCodePage(int codePage) {
		String[] names = codePage >= 1250 && codePage <= 1258 ? new String[] { "windows-" + codePage }
				: new String[] { "IBM" + codePage, "x-IBM" + codePage, "Cp" + codePage, "windows-" + codePage };
		switch (codePage) {
		case 932:
			names = new String[] { "windows-31j" };
			break;
		case 936:
			names = new String[] { "GBK" };
			break;
		case 949:
			names = new String[] { "EUC-KR" };
			break;
		case 950:
			names = new String[] { "Big5" };
			break;
		}
		for (int i = 0; i < names.length; i++) {
			try {
				if (Charset.isSupported(names[i])) {
					return Charset.forName(names[i]).name();
				}
			} catch (RuntimeException e) {
			}
		}
		return null;
	}
}
