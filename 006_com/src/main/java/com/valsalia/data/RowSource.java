package com.valsalia.data;

import com.dorlafen.access.ValueSource;
import com.dorlafen.global.Equality;

import java.sql.SQLException;

/**
 * A condition node of a statement: an operator over a column (or any value) and its operand, read as a value
 * source whose value is the condition's truth (null when it is unknown).
 */
public class RowSource implements ValueSource, com.dorlafen.syntax.SyntaxNode {
	public int operator;
	public Object column;
	public Object operand;
	public Character escape;
	public Boolean positive;

	public RowSource(int operator, Object column, Object operand) {
		this.operator = operator;
		this.column = column;
		this.operand = operand;
	}

	/**
	 * column LIKE (1071) or ILIKE (1072, case-insensitive) the pattern operand: % any run of
	 * characters, _ one character, the escape character makes the next one literal. FALSE as
	 * positive negates the match.
	 */
	public static RowSource createLike(int operator, Object column, Object operand, Character escape, Boolean positive) {
		RowSource like = new RowSource(operator, column, operand);
		like.escape = escape;
		like.positive = positive;
		return like;
	}

	/** column IN (1081) the operand, a list or a sub-select; FALSE as positive is NOT IN. */
	public static RowSource createIn(Object column, Boolean positive, Object operand) {
		RowSource in = new RowSource(1081, column, operand);
		in.positive = positive;
		return in;
	}

	/**
	 * column BETWEEN (1078) low AND high, the bounds as the operand list; FALSE as positive is NOT
	 * BETWEEN. The parser's last flag is kept by no node.
	 */
	public static RowSource createBetween(Object column, Boolean positive, Object low, Object high, Boolean flag) {
		RowSource between = new RowSource(1078, column, new Object[] { low, high });
		between.positive = positive;
		return between;
	}

	/**
	 * The value of operator's operand read by SQL type and charset; a list of operands (IN, the
	 * bounds of BETWEEN) element by element.
	 */
	public static Object convert(int operator, Object operand, int sqlType, String charset) throws SQLException {
		if (!(operand instanceof Object[]))
			return RowUtil.convert(operand, sqlType, charset);
		Object[] operands = (Object[]) operand;
		Object[] values = new Object[operands.length];
		for (int i = 0; i < operands.length; i++)
			values[i] = convert(operator, operands[i], sqlType, charset);
		return values;
	}

	/**
	 * An index key LIKE the condition's operands (the pattern, then its escape character if any); a
	 * key in bytes is read up to its terminating zero byte.
	 */
	public static Boolean evaluate(Object key, Object[] operands, int sqlType, String charset) throws SQLException {
		if (key instanceof byte[]) {
			String text = Equality.toStringValue(key, charset);
			int end = text.indexOf('\0');
			key = end < 0 ? text : text.substring(0, end);
		}
		Character escape = operands.length > 1 ? (Character) operands[1] : null;
		return (Boolean) createLike(1071, key, operands[0], escape, null).readValue(sqlType, charset);
	}

	/**
	 * Puts the operand first and the column second; a comparison is mirrored so that it keeps its
	 * truth (a &lt; b is b &gt; a).
	 */
	public void swapOperands() {
		Object first = this.column;
		this.column = this.operand;
		this.operand = first;
		switch (this.operator) {
		case 1031:
			this.operator = 1032;
			break;
		case 1032:
			this.operator = 1031;
			break;
		case 1033:
			this.operator = 1034;
			break;
		case 1034:
			this.operator = 1033;
			break;
		}
	}

	public Object readValue(int sqlType, String charset) throws SQLException {
		if (this.operator >= 1031 && this.operator <= 1037)
			return RowUtil.compare(this.operator, this.column, this.operand, sqlType, charset);
		if (this.operator == 1081 || this.operator == 1078) {
			// IN: equal to an item, unknown if none is and an item is unknown; BETWEEN: both bounds hold.
			Object[] items = this.operand instanceof Object[] ? (Object[]) this.operand : new Object[] { this.operand };
			Boolean truth = Boolean.FALSE;
			if (this.operator == 1078) {
				Object low = RowUtil.compare(1033, this.column, items[0], sqlType, charset);
				Object high = RowUtil.compare(1034, this.column, items[1], sqlType, charset);
				truth = Boolean.FALSE.equals(low) || Boolean.FALSE.equals(high) ? Boolean.FALSE : low == null || high == null ? null : Boolean.TRUE;
			} else
				for (int i = 0; i < items.length && !Boolean.TRUE.equals(truth); i++) {
					Object equal = RowUtil.compare(1036, this.column, items[i], sqlType, charset);
					truth = equal == null ? null : Boolean.TRUE.equals(equal) ? Boolean.TRUE : truth;
				}
			return truth == null ? null : Boolean.valueOf(truth.booleanValue() != Boolean.FALSE.equals(this.positive));
		}
		Object value = RowUtil.convert(this.column, sqlType, charset);
		Object pattern = RowUtil.convert(this.operand, sqlType, charset);
		if (value == null || pattern == null)
			return null;
		String text = Equality.toStringValue(value, charset);
		String mask = Equality.toStringValue(pattern, charset);
		if (this.operator == 1072) {
			text = text.toLowerCase();
			mask = mask.toLowerCase();
		}
		boolean found = like(text, 0, mask, 0, this.escape == null ? -1 : this.escape.charValue());
		return Boolean.valueOf(found != Boolean.FALSE.equals(this.positive));
	}

	/** The text matches the SQL pattern: % any run of characters, _ any one, no escape. */
	public static boolean like(String text, String mask) {
		return like(text, 0, mask, 0, -1);
	}

	private static boolean like(String text, int t, String mask, int m, int escape) {
		while (m < mask.length()) {
			char c = mask.charAt(m++);
			if (c == escape && m < mask.length()) {
				if (t >= text.length() || text.charAt(t++) != mask.charAt(m++))
					return false;
			} else if (c == '%') {
				for (int i = t; i <= text.length(); i++)
					if (like(text, i, mask, m, escape))
						return true;
				return false;
			} else if (c == '_') {
				if (t++ >= text.length())
					return false;
			} else if (t >= text.length() || text.charAt(t++) != c) {
				return false;
			}
		}
		return t == text.length();
	}
}
