package com.valsalia.sql;

import com.valsalia.parser.Token;
import com.valsalia.util.IntHashMap;

import java.math.BigDecimal;
import java.sql.SQLException;

/**
 * Splits SQL text into the tokens of SymbolID for the parser: keywords, names, quoted strings,
 * numbers, operators and punctuation, ending with EOF.
 */
public class Scanner {
	private static final String[] KEYWORDS = { "IN", "BETWEEN", "LIKE", "JOIN", "INNER", "LEFT", "RIGHT", "FULL",
			"OUTER", "AND", "OR", "NOT", "IS", "INSERT", "SELECT", "UPDATE", "DELETE", "CREATE", "DROP", "VALUES",
			"TABLE", "INTO", "FROM", "WHERE", "SET", "ORDER", "GROUP", "AS", "BY", "ASC", "DESC", "DISTINCT" };

	private static final String[] KEYWORDS2 = { "SCHEMA", "TRIM", "ALTER", "ADD", "COLUMN", "RENAME", "TO",
			"MODIFY" };

	private static final String[] KEYWORDS3 = { "DEFAULT", "UNIQUE", "PRIMARY", "KEY", "REFERENCES", "CHECK",
			"INDEX", "ALL", "OF", "ON", "FOR", "REINDEX" };

	private static IntHashMap keywords;

	private final char[] chars;

	private int pos = 0;

	public Scanner(char[] chars) {
		this.chars = chars;
	}

	private static synchronized IntHashMap getKeywords() {
		if (keywords == null) {
			IntHashMap map = new IntHashMap(64, true);
			for (int i = 0; i < KEYWORDS.length; i++)
				map.put(KEYWORDS[i], SymbolID.IN + i);
			for (int i = 0; i < KEYWORDS2.length; i++)
				map.put(KEYWORDS2[i], SymbolID.SCHEMA + i);
			for (int i = 0; i < KEYWORDS3.length; i++)
				map.put(KEYWORDS3[i], SymbolID.DEFAULT + i);
			map.put("CHAR", SymbolID.CHAR);
			map.put("DECIMAL", SymbolID.DECIMAL);
			map.put("NUMERIC", SymbolID.NUMERIC);
			map.put("DATE", SymbolID.DATE);
			map.put("TIME", SymbolID.TIME);
			map.put("NULL", SymbolID.NULL);
			keywords = map;
		}
		return keywords;
	}

	public Token nextSymbol() throws SQLException {
		while (pos < chars.length && Character.isWhitespace(chars[pos]))
			pos++;
		int start = pos;
		if (pos >= chars.length)
			return new Token(SymbolID.EOF, start, start);
		char c = chars[pos++];
		if (Character.isLetter(c) || c == '_') {
			while (pos < chars.length && (Character.isLetterOrDigit(chars[pos]) || chars[pos] == '_'))
				pos++;
			String word = new String(chars, start, pos - start);
			String upper = word.toUpperCase();
			if (upper.equals("TRUE") || upper.equals("FALSE"))
				return new Token(SymbolID.BOOLEAN_CONSTANT, start, pos, Boolean.valueOf(upper));
			int id = getKeywords().get(upper);
			return new Token(id >= 0 ? id : SymbolID.NAME, start, pos, word);
		}
		if (Character.isDigit(c) || (c == '.' && pos < chars.length && Character.isDigit(chars[pos]))) {
			boolean decimal = c == '.';
			while (pos < chars.length && (Character.isDigit(chars[pos]) || (chars[pos] == '.' && !decimal))) {
				decimal |= chars[pos] == '.';
				pos++;
			}
			String number = new String(chars, start, pos - start);
			if (!decimal && pos - start < 10)
				return new Token(SymbolID.INTEGER_NUMBER, start, pos, Integer.valueOf(number));
			return new Token(SymbolID.CONSTANT, start, pos, new BigDecimal(number));
		}
		switch (c) {
		case '\'':
		case '"':
			return quoted(c, start, SymbolID.STRING);
		case '[':
		case '`':
			return quoted(c == '[' ? ']' : c, start, SymbolID.NAME);
		case ',': return new Token(SymbolID.COMMA, start, pos);
		case '(': return new Token(SymbolID.LPAREN, start, pos);
		case ')': return new Token(SymbolID.RPAREN, start, pos);
		case '{': return new Token(SymbolID.LCURLY_BRACE, start, pos);
		case '}': return new Token(SymbolID.RCURLY_BRACE, start, pos);
		case '*': return new Token(SymbolID.ASTERISK, start, pos);
		case '.': return new Token(SymbolID.PERIOD, start, pos);
		case '+': return new Token(SymbolID.PLUS, start, pos);
		case '-': return new Token(SymbolID.MINUS, start, pos);
		case '/': return new Token(SymbolID.DIVIDE, start, pos);
		case '%': return new Token(SymbolID.MOD, start, pos);
		case '?': return new Token(SymbolID.QUESTION_MARK, start, pos);
		case '@': return new Token(SymbolID.AT2, start, pos);
		case '\\': return new Token(SymbolID.BACKSLASH, start, pos);
		case '=':
			return new Token(follows('=') ? SymbolID.EXACT_EQUAL : SymbolID.EQUAL, start, pos);
		case '!':
			if (follows('='))
				return new Token(SymbolID.NOT_EQUAL, start, pos);
			break;
		case '<':
			if (follows('='))
				return new Token(SymbolID.LESS_THAN_OR_EQUAL, start, pos);
			if (follows('>'))
				return new Token(SymbolID.NOT_EQUAL, start, pos);
			return new Token(SymbolID.LESS_THAN, start, pos);
		case '>':
			return new Token(follows('=') ? SymbolID.GREATER_THAN_OR_EQUAL : SymbolID.GREATER_THAN, start, pos);
		}
		throw new SQLException("Unexpected character '" + c + "' at " + start, "Syntax error or access violation",
				270336);
	}

	private boolean follows(char c) {
		if (pos < chars.length && chars[pos] == c) {
			pos++;
			return true;
		}
		return false;
	}

	/** A doubled closing quote stands for one quote inside the text. */
	private Token quoted(char close, int start, int symbolId) throws SQLException {
		StringBuilder text = new StringBuilder();
		while (pos < chars.length) {
			char c = chars[pos++];
			if (c == close) {
				if (!follows(close))
					return new Token(symbolId, start, pos, text.toString());
			}
			text.append(c);
		}
		throw new SQLException("Unterminated quote at " + start, "Syntax error or access violation", 270336);
	}
}
