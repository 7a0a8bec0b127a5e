package com.valsalia.sql;

import com.valsalia.global.ObjectList;
import com.valsalia.parser.ParseItem;

import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

/**
 * ExpressionParser's tokenizer, written from it: it takes the statement (tokenize), counts its
 * tokens and hands them out by position, each a ParseItem keyed by its SymbolID (the grammar's
 * terminal numbers). Words are keywords when SymbolID names them (a run of words joined by '_'
 * as one, as GROUP BY, IS NOT NULL), else names (NAME), as are quoted names; '…' is a STRING,
 * numbers are INTEGER_VALUE or FLOAT_VALUE, ? a QUESTION_MARK, and operators their symbols; each
 * token keeps where its text starts and ends. Past the last token comes EOF. mode is the dialect
 * the parser sets; no token reads it.
 */
class SqlLexer {
	int mode;
	private final ObjectList tokens = new ObjectList();

	/** The keyword ids by name: SymbolID's all-capital names that are no literal or operator. */
	private static final Map<String, Integer> KEYWORDS = new HashMap<String, Integer>();
	static {
		for (Field f : SymbolID.class.getFields()) {
			try {
				int id = f.getInt(null);
				boolean symbol = (id < 38 && (id < 2 || id > 13)) || (id >= 66 && id <= 72)
						|| id == 126 || (id >= 128 && id <= 133) || id == 145 || id == 154 || id == 193;
				if (Modifier.isStatic(f.getModifiers()) && !symbol && f.getName().matches("[A-Z]+(_[A-Z]+)*"))
					KEYWORDS.put(f.getName(), id);
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** Operators, longest first where one begins another. */
	private static final String[] OPERATORS = {"||", "==", ">=", "<=", "<>", "!=", "<<", ">>", "(", ")", ",",
			";", ".", "*", "+", "-", "/", "%", "=", ">", "<", "?", "{", "}", "&", "|", "^", "~", "\\", "$"};
	private static final int[] OPERATOR_IDS = {SymbolID.STRINGCONCAT, SymbolID.EXACT_EQUAL,
			SymbolID.GREATER_THAN_OR_EQUAL, SymbolID.LESS_THAN_OR_EQUAL, SymbolID.NOT_EQUAL, SymbolID.NOT_EQUAL,
			SymbolID.BITWISE_LEFT_SHIFT, SymbolID.BITWISE_RIGHT_SHIFT, SymbolID.LPAREN, SymbolID.RPAREN,
			SymbolID.COMMA, SymbolID.SEMICOLON, SymbolID.PERIOD, SymbolID.ASTERISK, SymbolID.PLUS, SymbolID.MINUS,
			SymbolID.DIVIDE, SymbolID.MOD, SymbolID.EQUAL, SymbolID.GREATER_THAN, SymbolID.LESS_THAN,
			SymbolID.QUESTION_MARK, SymbolID.LCURLY_BRACE, SymbolID.RCURLY_BRACE, SymbolID.BITWISE_AND,
			SymbolID.BITWISE_OR, SymbolID.BITWISE_XOR, SymbolID.BITWISE_NOT, SymbolID.BACKSLASH,
			SymbolID.STRINGSERACH};

	void tokenize(Reader reader) {
		tokens.clear();
		StringBuilder b = new StringBuilder();
		try {
			for (int c; (c = reader.read()) >= 0;)
				b.append((char) c);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		String text = b.toString();
		int i = 0, n = text.length();
		while (i < n) {
			char c = text.charAt(i);
			int end = i + 1;
			if (Character.isWhitespace(c)) {
				i++;
				continue;
			}
			if (c == '\'') {
				StringBuilder s = new StringBuilder();
				while (end < n && (text.charAt(end) != '\'' || (end + 1 < n && text.charAt(end + 1) == '\''))) {
					s.append(text.charAt(end));
					end += text.charAt(end) == '\'' ? 2 : 1;
				}
				tokens.add(new ParseItem(SymbolID.STRING, s.toString()));
				end++;
			} else if (c == '"' || c == '`' || c == '[') {
				char close = c == '[' ? ']' : c;
				while (end < n && text.charAt(end) != close)
					end++;
				tokens.add(new ParseItem(SymbolID.NAME, text.substring(i + 1, end)));
				end++;
			} else if (Character.isDigit(c) || (c == '.' && i + 1 < n && Character.isDigit(text.charAt(i + 1)))) {
				boolean real = c == '.';
				while (end < n && (Character.isDigit(text.charAt(end)) || (text.charAt(end) == '.' && !real))) {
					real |= text.charAt(end) == '.';
					end++;
				}
				int digit = end + 1 < n && "+-".indexOf(text.charAt(end + 1)) >= 0 ? end + 2 : end + 1;
				if (digit < n && (text.charAt(end) == 'e' || text.charAt(end) == 'E')
						&& Character.isDigit(text.charAt(digit))) {
					real = true;
					end = digit;
					while (end < n && Character.isDigit(text.charAt(end)))
						end++;
				}
				String number = text.substring(i, end);
				tokens.add(real ? new ParseItem(SymbolID.FLOAT_VALUE, Double.valueOf(number)) : integer(number));
			} else if (Character.isLetter(c) || c == '_') {
				while (end < n && (Character.isLetterOrDigit(text.charAt(end)) || text.charAt(end) == '_'
						|| text.charAt(end) == '.'))
					end++;
				end = word(text, i, end);
			} else {
				int k = 0;
				while (k < OPERATORS.length && !text.startsWith(OPERATORS[k], i))
					k++;
				if (k == OPERATORS.length)
					tokens.add(new ParseItem(SymbolID.OTHER, String.valueOf(c)));
				else {
					tokens.add(new ParseItem(OPERATOR_IDS[k], OPERATORS[k]));
					end = i + OPERATORS[k].length();
				}
			}
			ParseItem token = (ParseItem) tokens.get(tokens.size() - 1);
			token.start = i;
			token.end = Math.min(end, n);
			i = end;
		}
	}

	private static ParseItem integer(String number) {
		long value;
		try {
			value = Long.parseLong(number);
		} catch (NumberFormatException e) {
			return new ParseItem(SymbolID.FLOAT_VALUE, Double.valueOf(number));
		}
		return new ParseItem(SymbolID.INTEGER_VALUE,
				value == (int) value ? (Number) Integer.valueOf((int) value) : Long.valueOf(value));
	}

	/** Adds the word at start (to end) as a keyword, the longest run of words SymbolID names, or a name. */
	private int word(String text, int start, int end) {
		String joined = text.substring(start, end).toUpperCase();
		Integer id = KEYWORDS.get(joined);
		int idEnd = end;
		for (int at = end, words = 1; words < 4; words++) {
			int from = at;
			while (from < text.length() && Character.isWhitespace(text.charAt(from)))
				from++;
			int to = from;
			while (to < text.length() && Character.isLetter(text.charAt(to)))
				to++;
			if (to == from || from == at)
				break;
			joined += "_" + text.substring(from, to).toUpperCase();
			at = to;
			if (KEYWORDS.containsKey(joined)) {
				id = KEYWORDS.get(joined);
				idEnd = to;
			}
		}
		tokens.add(id == null ? new ParseItem(SymbolID.NAME, text.substring(start, end))
				: new ParseItem(id.intValue(), text.substring(start, idEnd)));
		return idEnd;
	}

	int getTokenCount() {
		return tokens.size();
	}

	ParseItem getToken(int index) {
		return index < tokens.size() ? (ParseItem) tokens.get(index) : new ParseItem(SymbolID.EOF, null);
	}
}
