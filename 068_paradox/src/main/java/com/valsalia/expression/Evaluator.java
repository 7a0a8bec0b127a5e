package com.valsalia.expression;

import java.util.regex.Pattern;

/**
 * LIKE, as index searches test it on the key text.
 */
public final class Evaluator {
	private Evaluator() {
	}

	/** Whether value matches the LIKE pattern that key holds first (% any text, _ one character). */
	public static Boolean evaluate(Object value, Object[] key, int flags, String encoding) {
		if (value == null || key == null || key.length == 0 || key[0] == null)
			return Boolean.FALSE;
		String pattern = key[0] instanceof byte[] ? new String((byte[]) key[0], java.nio.charset.StandardCharsets.ISO_8859_1) : key[0].toString();
		StringBuilder re = new StringBuilder();
		for (char c : pattern.toCharArray()) {
			if (c == '%')
				re.append(".*");
			else if (c == '_')
				re.append('.');
			else
				re.append(Pattern.quote(String.valueOf(c)));
		}
		return Pattern.compile(re.toString(), Pattern.DOTALL | Pattern.CASE_INSENSITIVE).matcher(value.toString()).matches();
	}
}
