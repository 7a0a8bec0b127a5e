package com.valsalia.global;

/**
 * Decodes the backslash escapes of SQL text (AbstractConnection keys its cached commands by the
 * decoded text): \n, \t, \r, \f and \b give those characters, a backslash before any other
 * character gives that character, as ValueConverter writes them; a lone backslash at the end stays.
 */
public final class EscapeDecoder {
	private EscapeDecoder() {
	}

	public static char[] decode(char[] text) {
		char[] out = new char[text.length];
		int n = 0;
		for (int i = 0; i < text.length; i++) {
			char c = text[i];
			if (c == '\\' && i + 1 < text.length) {
				c = text[++i];
				switch (c) {
				case 'n':
					c = '\n';
					break;
				case 't':
					c = '\t';
					break;
				case 'r':
					c = '\r';
					break;
				case 'f':
					c = '\f';
					break;
				case 'b':
					c = '\b';
					break;
				default:
					break;
				}
			}
			out[n++] = c;
		}
		return ArrayUtil.subArray(out, 0, n);
	}
}
