package com.valsalia.expr;

/**
 * Writes an operand of a typed value as SQL text (in no file), written from TypedValue, which
 * writes its operator before or after it: quoted as a literal where quotes are asked for, else as
 * its plain text. The size of the operator's result is not needed for that.
 */
class ValueFormatter {
	static StringBuffer appendFormatted(StringBuffer buffer, int size, Object value, boolean quoted) {
		if (quoted)
			return ParamUtil.appendValue(buffer, value);
		return buffer.append(value);
	}
}
