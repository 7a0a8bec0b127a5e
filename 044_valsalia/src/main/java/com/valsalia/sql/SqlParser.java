package com.valsalia.sql;

import com.valsalia.cursor.ParseResult;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/**
 * The scanner of SQL text: it gives the tokens one by one as ParseResults whose codes are the
 * SymbolID codes (keywords by their names, operators and punctuation by their symbols, and NAME,
 * STRING, INTEGER_VALUE, FLOAT_VALUE and QUESTION_MARK for names, quoted text, numbers and
 * parameter markers), ending with EOF. dataType is the type the caller expects of an expression.
 */
class SqlParser {
	private static final Map KEYWORDS = new HashMap();

	static {
		Field[] fields = SymbolID.class.getFields();
		for (int i = 0; i < fields.length; i++) {
			if (Modifier.isStatic(fields[i].getModifiers()) && fields[i].getType() == int.class
					&& fields[i].getName().indexOf('_') < 0) {
				try {
					KEYWORDS.put(fields[i].getName(), Integer.valueOf(fields[i].getInt(null)));
				} catch (IllegalAccessException e) {
					// public constants are always readable
				}
			}
		}
	}

	protected int dataType;
	private char[] input = new char[0];
	private int pos = 0;
	private int markers = 0;

	protected void setInput(char[] text) {
		input = text;
		pos = 0;
		markers = 0;
	}

	protected int getMode() {
		return dataType;
	}

	private char peek(int ahead) {
		return pos + ahead < input.length ? input[pos + ahead] : '\0';
	}

	private void skipBlanks() {
		while (pos < input.length) {
			char c = input[pos];
			if (Character.isWhitespace(c)) {
				pos++;
			} else if (c == '-' && peek(1) == '-') {
				while (pos < input.length && input[pos] != '\n') {
					pos++;
				}
			} else if (c == '/' && peek(1) == '*') {
				pos += 2;
				while (pos < input.length && !(input[pos] == '*' && peek(1) == '/')) {
					pos++;
				}
				pos = Math.min(pos + 2, input.length);
			} else {
				return;
			}
		}
	}

	protected ParseResult nextToken() throws SQLException {
		skipBlanks();
		if (pos >= input.length) {
			return new ParseResult(SymbolID.EOF);
		}
		char c = input[pos];
		if (Character.isLetter(c) || c == '_') {
			int start = pos;
			while (pos < input.length && (Character.isLetterOrDigit(input[pos]) || input[pos] == '_' || input[pos] == '$')) {
				pos++;
			}
			String word = new String(input, start, pos - start);
			Integer code = (Integer) KEYWORDS.get(word.toUpperCase());
			if (code != null && code.intValue() != SymbolID.NAME) {
				return new ParseResult(code.intValue(), word);
			}
			return new ParseResult(SymbolID.NAME, word);
		}
		if (Character.isDigit(c) || (c == '.' && Character.isDigit(peek(1)))) {
			int start = pos;
			boolean decimal = false;
			while (pos < input.length && (Character.isDigit(input[pos]) || input[pos] == '.')) {
				decimal |= input[pos] == '.';
				pos++;
			}
			if (pos < input.length && (input[pos] == 'e' || input[pos] == 'E')
					&& (Character.isDigit(peek(1)) || ((peek(1) == '-' || peek(1) == '+') && Character.isDigit(peek(2))))) {
				pos += 2;
				while (pos < input.length && Character.isDigit(input[pos])) {
					pos++;
				}
				return new ParseResult(SymbolID.FLOAT_VALUE, Double.valueOf(new String(input, start, pos - start)));
			}
			String text = new String(input, start, pos - start);
			if (decimal) {
				return new ParseResult(SymbolID.FLOAT_VALUE, new BigDecimal(text));
			}
			BigDecimal value = new BigDecimal(text);
			if (value.compareTo(BigDecimal.valueOf(Integer.MAX_VALUE)) <= 0) {
				return new ParseResult(SymbolID.INTEGER_VALUE, Integer.valueOf(value.intValue()));
			}
			return new ParseResult(SymbolID.INTEGER_VALUE, value);
		}
		if (c == '\'' || c == '"' || c == '[' || c == '`') {
			char close = c == '[' ? ']' : c;
			StringBuffer text = new StringBuffer();
			pos++;
			while (true) {
				if (pos >= input.length) {
					throw new SQLException("Unclosed " + c + " in SQL text");
				}
				if (input[pos] == close) {
					if (peek(1) == close && close != ']') {
						text.append(close);
						pos += 2;
						continue;
					}
					pos++;
					break;
				}
				text.append(input[pos++]);
			}
			return new ParseResult(c == '\'' ? SymbolID.STRING : SymbolID.NAME, text.toString());
		}
		pos++;
		switch (c) {
			case ';':
				return new ParseResult(SymbolID.SEMICOLON);
			case ',':
				return new ParseResult(SymbolID.COMMA);
			case '(':
				return new ParseResult(SymbolID.LPAREN);
			case ')':
				return new ParseResult(SymbolID.RPAREN);
			case '{':
				return new ParseResult(SymbolID.LCURLY_BRACE);
			case '}':
				return new ParseResult(SymbolID.RCURLY_BRACE);
			case '*':
				return new ParseResult(SymbolID.ASTERISK);
			case '.':
				return new ParseResult(SymbolID.PERIOD);
			case '+':
				return new ParseResult(SymbolID.PLUS);
			case '-':
				return new ParseResult(SymbolID.MINUS);
			case '/':
				return new ParseResult(SymbolID.DIVIDE);
			case '%':
				return new ParseResult(SymbolID.MOD);
			case '$':
				return new ParseResult(SymbolID.STRINGSERACH);
			case '\\':
				return new ParseResult(SymbolID.BACKSLASH);
			case '?':
				return new ParseResult(SymbolID.QUESTION_MARK, Integer.valueOf(markers++));
			case '|':
				if (peek(0) == '|') {
					pos++;
					return new ParseResult(SymbolID.STRINGCONCAT);
				}
				break;
			case '=':
				if (peek(0) == '=') {
					pos++;
					return new ParseResult(SymbolID.EXACT_EQUAL);
				}
				return new ParseResult(SymbolID.EQUAL);
			case '!':
				if (peek(0) == '=') {
					pos++;
					return new ParseResult(SymbolID.NOT_EQUAL);
				}
				return new ParseResult(SymbolID.NOT);
			case '<':
				if (peek(0) == '=') {
					pos++;
					return new ParseResult(SymbolID.LESS_THAN_OR_EQUAL);
				}
				if (peek(0) == '>') {
					pos++;
					return new ParseResult(SymbolID.NOT_EQUAL);
				}
				return new ParseResult(SymbolID.LESS_THAN);
			case '>':
				if (peek(0) == '=') {
					pos++;
					return new ParseResult(SymbolID.GREATER_THAN_OR_EQUAL);
				}
				return new ParseResult(SymbolID.GREATER_THAN);
			default:
				break;
		}
		throw new SQLException("Unexpected character '" + c + "' at " + (pos - 1) + " of the SQL text");
	}
}
