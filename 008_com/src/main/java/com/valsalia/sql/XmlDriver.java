package com.valsalia.sql;

import com.dorlafen.global.CharStream;
import com.dorlafen.global.SqlErrors;
import com.dorlafen.parser.ParseNode;
import com.valsalia.xml.parse.ResultSource;

import java.math.BigDecimal;
import java.sql.SQLException;

/**
 * The JSON parser's token reader. It gives XmlParser the symbols its tables name: 0 the end, 2 an opening and 3 a
 * closing bracket (int 31 for braces, 33 for square brackets; an opening one carries the text it is read from, which a
 * lazy node reads its range of again), 4 a colon, 5 a comma, 6 a value (int 14 a string; numbers, true, false and
 * null), and a comment as int 7, which XmlParser keeps for the next node. A token's left is its first character's
 * place in the text, counted from 1.
 */
class XmlDriver
{
	private final XmlParser parser;
	private CharStream input;
	private final char[] chars = new char[4096];
	private int count;
	private int next;
	/** Characters read before the buffer's first. */
	private long base;

	XmlDriver(XmlParser parser)
	{
		this.parser = parser;
	}

	/** Opens the source and reads its text. */
	void setHandler(ResultSource handler) throws SQLException
	{
		if (!handler.isOpened())
			handler.open(true, parser.connection);
		setInput(handler.getBuffer());
	}

	void setInput(CharStream input)
	{
		this.input = input;
		count = next = 0;
		base = 0;
	}

	/** The next character, -1 at the end, read but not taken. */
	private int peek() throws SQLException
	{
		if (next == count)
		{
			base += count;
			next = 0;
			count = Math.max(0, input.read(chars, 0, chars.length));
			if (count == 0)
				return -1;
		}
		return chars[next];
	}

	private int take() throws SQLException
	{
		int c = peek();
		if (c >= 0)
			next++;
		return c;
	}

	private long position()
	{
		return base + next + 1;
	}

	ParseNode next() throws SQLException
	{
		int c = peek();
		while (c == ' ' || c == '\t' || c == '\r' || c == '\n')
		{
			take();
			c = peek();
		}
		long left = position();
		if (c < 0)
			return new ParseNode(0, left, left, null);
		take();
		ParseNode token;
		switch (c)
		{
		case '{':
		case '[':
			token = new ParseNode(2, left, left + 1, input);
			token.intValue = c == '{' ? 31 : 33;
			return token;
		case '}':
		case ']':
			token = new ParseNode(3, left, left + 1, String.valueOf((char) c));
			token.intValue = c == '}' ? 31 : 33;
			return token;
		case ':':
			return new ParseNode(4, left, left + 1, ":");
		case ',':
			return new ParseNode(5, left, left + 1, ",");
		case '"':
			token = new ParseNode(6, left, 0, readString(left));
			token.intValue = 14;
			break;
		case '/':
			token = new ParseNode(-1, left, 0, readComment(left));
			token.intValue = 7;
			break;
		default:
			StringBuilder word = new StringBuilder().append((char) c);
			for (c = peek(); c > ' ' && "{}[]:,\"/".indexOf(c) < 0; c = peek())
				word.append((char) take());
			token = new ParseNode(6, left, 0, toValue(word.toString(), left));
		}
		token.right = position();
		return token;
	}

	private String readString(long left) throws SQLException
	{
		StringBuilder sb = new StringBuilder();
		for (int c = take(); c != '"'; c = take())
		{
			if (c < 0)
				throw SqlErrors.create("The string at position " + left + " is not closed.", 270336);
			if (c == '\\')
			{
				c = take();
				switch (c)
				{
				case 'b': c = '\b'; break;
				case 'f': c = '\f'; break;
				case 'n': c = '\n'; break;
				case 'r': c = '\r'; break;
				case 't': c = '\t'; break;
				case 'u':
					char[] hex = new char[4];
					for (int i = 0; i < 4; i++)
						hex[i] = (char) take();
					try
					{
						c = Integer.parseInt(new String(hex), 16);
					}
					catch (NumberFormatException e)
					{
						throw SqlErrors.create("Invalid escape \\u" + new String(hex) + " in the string at position " + left + ".", 270336);
					}
					break;
				default:
					if (c < 0)
						throw SqlErrors.create("The string at position " + left + " is not closed.", 270336);
				}
			}
			sb.append((char) c);
		}
		return sb.toString();
	}

	/** A // comment to the end of its line, or a block comment. */
	private String readComment(long left) throws SQLException
	{
		StringBuilder sb = new StringBuilder("/");
		int c = take();
		if (c != '/' && c != '*')
			throw SqlErrors.create("Unexpected / at position " + left + ".", 270336);
		sb.append((char) c);
		boolean line = c == '/';
		for (c = take(); c >= 0; c = take())
		{
			sb.append((char) c);
			if (line ? c == '\n' : c == '/' && sb.length() >= 4 && sb.charAt(sb.length() - 2) == '*')
				return sb.toString();
		}
		if (line)
			return sb.toString();
		throw SqlErrors.create("The comment at position " + left + " is not closed.", 270336);
	}

	private static Object toValue(String word, long left) throws SQLException
	{
		switch (word)
		{
		case "true":
			return Boolean.TRUE;
		case "false":
			return Boolean.FALSE;
		case "null":
			return null;
		}
		try
		{
			BigDecimal number = new BigDecimal(word);
			if (number.scale() <= 0 && number.precision() - number.scale() <= 18 && word.indexOf('e') < 0 && word.indexOf('E') < 0)
				return number.longValueExact();
			return number;
		}
		catch (NumberFormatException e)
		{
			throw SqlErrors.create(word + " is no json value at position " + left + ".", 270336);
		}
	}
}
