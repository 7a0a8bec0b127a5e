package com.valsalia.data;

import com.valsalia.util.CodePages;

import java.nio.charset.Charset;

/**
 * Text bytes of a Paradox code page as index keys hold them.
 */
public final class CharsetCodec {
	private CharsetCodec() {
	}

	/**
	 * Folds the text to upper case in place, as a case-insensitive index stores its keys. A
	 * character whose upper case takes another number of bytes is left as it is.
	 */
	public static void normalize(int codePage, byte[] b, int offset, int length) {
		String charset = CodePages.forCodePage(codePage);
		Charset cs = charset == null ? Charset.forName("ISO-8859-1") : Charset.forName(charset);
		for (int i = offset; i < offset + length; i++) {
			if (b[i] == 0) {
				continue;
			}
			String c = new String(b, i, 1, cs);
			byte[] u = c.toUpperCase().getBytes(cs);
			if (u.length == 1) {
				b[i] = u[0];
			}
		}
	}

	/**
	 * Turns text into its sort key in place. The code pages' default ("ascii") sort order is the
	 * order of the bytes themselves, so the bytes are their own sort key.
	 */
	public static void toSortKey(int codePage, byte[] b, int offset, int length) {
	}
}
