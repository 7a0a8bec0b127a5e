/*
 * Reads a COBOL source file into one in-memory character buffer and serves it through readChars.
 * loadLines works line by line: it expands tabs, uses the indicator column at index lastColumn to
 * drop comment lines and directive blocks, clips text at endColumn, and strips inline comments and
 * blanks. It also inlines COPY members by recursing with the same replacement map, records REPLACE
 * definitions in that map, and applies them to every later line. splitTokens, built on
 * tokenLength, breaks text into words, single delimiters and quoted literals for both directives
 * and substitution.
 */
package com.valsalia.sql.cobol;

import com.valsalia.concurrent.ConnectionConfig;
import com.valsalia.concurrent.FileHandle;
import com.valsalia.concurrent.PageCache;
import com.valsalia.concurrent.PageCacheFactory;
import com.valsalia.global.ByteArrays;
import com.valsalia.global.ByteWriter;
import com.valsalia.global.CharBuilder;
import com.valsalia.global.ErrorFactory;
import com.valsalia.global.HashUtil;
import com.valsalia.global.ParseList;
import com.valsalia.global.TextCodec;
import com.valsalia.global.ValueUtil;

import java.sql.SQLException;

final class LineReader implements CharDecoder {
	/**
	 * Index of the next char readChars hands out from global; decodeChar moves it back.
	 */
	private int remaining;
	private CharBuilder global;
	/**
	 * These bit values match the masks splitTokens tests: 1 drops a blank that follows a blank
	 * token, 2 drops every single-blank token, 4 drops blanks until a first token is kept, 8
	 * unquotes literals and 16 swaps tokens found in the name map.
	 */
	private static final int COLLAPSE_BLANKS = 1;
	private static final int STOP_AT_BLANK = 2;
	private static final int SKIP_LEADING_BLANKS = 4;
	private static final int QUOTED_LITERALS = 8;
	private static final int RESOLVE_NAMES = 16;

	/**
	 * Copies at most len chars from the read position and advances it; once the buffer is used up
	 * it returns -1, or 0 when len is 0.
	 */
	public int readChars(char[] chars, int off, int len) throws SQLException {
		int available = this.global.length() - this.remaining;
		if (available <= 0) {
			return len > 0 ? -1 : 0;
		}
		if (available > len)
			available = len;
		System.arraycopy(this.global.chars(), this.remaining, chars, off,
				available);
		this.remaining += available;
		return available;
	}

	/**
	 * Steps the read position back by n chars, clamped at the start, and returns the distance
	 * moved. Example: position 3 and n = 5 give position 0 and a result of 3.
	 */
	public int decodeChar(int n) {
		if (this.remaining < n)
			n = this.remaining;
		this.remaining -= n;
		return n;
	}

	/**
	 * The whole file, with all COPY members, is expanded here, so I/O and syntax errors surface
	 * from the constructor.
	 */
	protected LineReader(FileHandle source, ConnectionConfig config, int lastColumn, int endColumn,
			boolean expandTabs) throws SQLException {
		this.global = loadLines(source, config, lastColumn, endColumn,
				expandTabs);
	}

	private static final CharBuilder loadLines(FileHandle source, ConnectionConfig config,
			int lastColumn, int endColumn, boolean expandTabs)
			throws SQLException {
		// A fresh map for the top-level file; nested COPY calls share it, so REPLACE entries made
		// in a member also apply to the rest of the including file.
		return loadLines(source, config, lastColumn, endColumn, expandTabs,
				new HashUtil(10, true));
	}

	private static final CharBuilder loadLines(FileHandle source, ConnectionConfig config,
			int lastColumn, int endColumn, boolean expandTabs, HashUtil names)
			throws SQLException {
		PageCache inputFile = null;
		String charsetName = "ISO8859_1";
		try {
			inputFile = PageCacheFactory.open(source, 6, 4096, config);
			CharBuilder result = new CharBuilder((int) inputFile.length() / 3);
			ByteWriter line = new ByteWriter(512);
			byte[] lineBuf = new byte[512];
			long offset = 0L;
			boolean inDirective = false;
			while (true) {
				int read = inputFile.readLine(offset, line, lineBuf);
				if (read <= 0)
					break;
				offset += read;

				// a tab replaces its own byte with a blank and inserts seven more
				if (line.length() > lastColumn) {
					// Only the first tab within the first lastColumn + 1 bytes is expanded here,
					// and only on lines longer than lastColumn. Example: a tab at index 3 becomes
					// blanks at indexes 3 to 10, shifting later bytes right by seven.
					int tabIndex = ByteArrays.indexOf(line.bytes(), 0,
							lastColumn + 1, (byte) 9);
					if (tabIndex >= 0) {
						line.set(tabIndex, (byte) 32);
						line.insert(tabIndex, 7, (byte) 32);
					}
				}
				// With expandTabs, every tab is expanded; each search resumes at the same index,
				// which now holds a blank.
				if (expandTabs) {
					int pos = 0;
					while ((pos = ByteArrays.indexOf(
							line.bytes(), pos, line.length(), (byte) 9)) >= 0) {
						line.set(pos, (byte) 32);
						line.insert(pos, 7, (byte) 32);
					}
				}
				// ISO-8859-1 maps one byte to one char, so char indexes equal byte columns; the
				// byte buffer is then emptied for the next readLine.
				char[] chars = TextCodec.decode(line.bytes(), 0, line.length(),
						charsetName);
				line.setLength(0);
				// character in the indicator column
				int pos = lastColumn;
				// A line no longer than lastColumn leaves pos at or past its end and adds nothing.
				if (pos < chars.length) {
					switch (chars[pos]) {
					case ' ':
						// A blank indicator at index 6 followed by '*' makes the whole line a
						// comment; otherwise text starts right after the indicator.
						if ((pos == 6) && (pos < chars.length - 1)
								&& (chars[(pos + 1)] == '*')) {
							continue;
						}
						pos++;
						break;
					case '-':
						pos++;
						break;
					case 'D':
					case 'd':
						// A D followed by a blank skips both chars; followed by anything else, pos
						// stays on the D, so the D is kept as text, as is any indicator char not
						// listed here.
						if (pos == chars.length - 1) {
							pos++;
						} else if (chars[(pos + 1)] == ' ')
							pos += 2;
						break;
					case '*':
					case '/':
						continue;
					case '$':
						// Lines between two '$' indicator lines are dropped, and so are the '$'
						// lines themselves.
						inDirective = !inDirective;
						continue;
					}
				}

				if ((!inDirective) && (pos < chars.length)) {

					// Text ends at endColumn or at the end of the line, whichever comes first.
					int len = (chars.length < endColumn ? chars.length
							: endColumn)
							- pos;
					// inline comment marker " *> "
					int commentStart = ByteArrays.indexOfSequence(chars,
							pos, len, new char[] { ' ', '*', '>', ' ' });
					// The inline comment is cut only when the text before it, trimmed of blanks,
					// is empty or ends with a period; otherwise the marker and what follows are
					// kept.
					if (commentStart >= pos) {

						int textLen = commentStart - pos;

						boolean trimming = textLen > 0;
						while (trimming) {
							switch (chars[pos + textLen - 1]) {
							case '\t':
							case ' ':
								trimming = --textLen > 0;
								break;
							default:
								trimming = false;
							}
						}
						if ((textLen == 0)
								|| (chars[pos + textLen - 1] == '.')) {
							len = textLen;
						}
					}
					boolean skipping = len > 0;
					while (skipping) {
						switch (chars[pos]) {
						case '\t':
						case ' ':
							pos++;
							skipping = --len > 0;
							break;
						default:
							skipping = false;
						}
					}
					boolean trimming = len > 0;
					if (trimming) {
						// After leading blanks, text beginning with '*>' makes the whole line a
						// comment.
						if ((len > 1) && (chars[pos] == '*')
								&& (chars[(pos + 1)] == '>')) {
							len = 0;
							trimming = false;
						}
					}
					while (trimming) {
						switch (chars[pos + len - 1]) {
						case '\t':
						case ' ':
							trimming = --len > 0;
							break;
						default:
							trimming = false;
						}
					}
					if (len > 0) {
						// COPY: the first non-blank token after the keyword names the member, with
						// quotes removed. A member that cannot be found, even after adding the cob
						// extension, is skipped without error.
						if ((len > 5) && ((chars[pos] == 'C') || (chars[pos] == 'c'))
								&& ((chars[(pos + 1)] == 'O') || (chars[(pos + 1)] == 'o'))
								&& ((chars[(pos + 2)] == 'P') || (chars[(pos + 2)] == 'p'))
								&& ((chars[(pos + 3)] == 'Y') || (chars[(pos + 3)] == 'y'))
								&& ((chars[(pos + 4)] == ' ') || (chars[(pos + 4)] == '\t'))) {
							ParseList parts = splitTokens(10,
									chars, pos + 5, len - 5,
									null);

							if (parts.size() == 0) {
								throw ErrorFactory
										.create(
												"Syntax error"
														+ ValueUtil.toText(
																chars,
																pos, len),
												270337);
							}
							FileHandle copyFile = source.resolve((String) parts
									.get(0));
							// The cob extension is tried only when the name has none, the file is
							// missing, and its kind differs from the including file's kind.
							if ((!copyFile.exists())
									&& (copyFile.getExtension() == null)
									&& (!copyFile.getKind().equalsIgnoreCase(
											source.getKind()))) {
								copyFile = copyFile.withExtension("cob");
							}
							if (copyFile.exists()) {
								// The member's expanded text, with its own COPY and REPLACE
								// handling, is appended where the COPY line would have gone.
								CharBuilder nested = loadLines(copyFile, config,
										lastColumn, endColumn,
										expandTabs, names);
								result.append(nested.chars(), 0,
										nested.length());
							}
						} else if ((len > 8)
								&& ((chars[pos] == 'R') || (chars[pos] == 'r'))
								&& ((chars[(pos + 1)] == 'E') || (chars[(pos + 1)] == 'e'))
								&& ((chars[(pos + 2)] == 'P') || (chars[(pos + 2)] == 'p'))
								&& ((chars[(pos + 3)] == 'L') || (chars[(pos + 3)] == 'l'))
								&& ((chars[(pos + 4)] == 'A') || (chars[(pos + 4)] == 'a'))
								&& ((chars[(pos + 5)] == 'C') || (chars[(pos + 5)] == 'c'))
								&& ((chars[(pos + 6)] == 'E') || (chars[(pos + 6)] == 'e'))
								&& ((chars[(pos + 7)] == ' ') || (chars[(pos + 7)] == '\t'))) {
							// REPLACE key BY ==text==.
							ParseList parts = splitTokens(5, chars, pos
									+ 8, len - 8, null);
							// Flags 5 drop leading blanks and fold blank runs into one blank
							// token, so the expected list is key, blank, BY, blank, '=', '=', text
							// tokens, '=', '=', '.'; each '=' is its own token. Example: REPLACE
							// ABC BY ==XYZ 1==. yields twelve tokens, and after the checks below
							// strip the frame, XYZ, blank and 1 join to the value "XYZ 1".
							if (parts.size() < 9) {
								throw ErrorFactory
										.create(
												"Syntax error"
														+ ValueUtil.toText(
																chars,
																pos, len),
												270337);
							}
							String s = (String) parts.get(parts
									.size() - 1);
							if ((s.length() != 1) || (s.charAt(0) != '.')) {
								throw ErrorFactory
										.create(
												"Syntax error"
														+ ValueUtil.toText(
																chars,
																pos, len),
												270337);
							}
							parts.delete(parts.size() - 1);
							String key = (String) parts.remove(0);

							String space = (String) parts.get(0);
							if ((space.length() != 1)
									|| ((space.charAt(0) != ' ') && (space
											.charAt(0) != '\t'))) {
								throw ErrorFactory
										.create(
												"Syntax error"
														+ ValueUtil.toText(
																chars,
																pos, len),
												270337);
							}
							parts.delete(0);
							String by = (String) parts.get(0);
							if (!by.equalsIgnoreCase("by")) {
								throw ErrorFactory
										.create(
												"Syntax error"
														+ ValueUtil.toText(
																chars,
																pos, len),
												270337);
							}
							parts.delete(0);

							space = (String) parts.get(0);
							if ((space.length() != 1)
									|| ((space.charAt(0) != ' ') && (space
											.charAt(0) != '\t'))) {
								throw ErrorFactory
										.create(
												"Syntax error"
														+ ValueUtil.toText(
																chars,
																pos, len),
												270337);
							}
							parts.delete(0);

							String eq1 = (String) parts.get(0);
							if ((eq1.length() != 1) || (eq1.charAt(0) != '=')) {
								throw ErrorFactory
										.create(
												"Syntax error"
														+ ValueUtil.toText(
																chars,
																pos, len),
												270337);
							}
							parts.delete(0);
							String eq2 = (String) parts.get(0);
							if ((eq2.length() != 1) || (eq2.charAt(0) != '=')) {
								throw ErrorFactory
										.create(
												"Syntax error"
														+ ValueUtil.toText(
																chars,
																pos, len),
												270337);
							}
							parts.delete(0);

							String eq3 = (String) parts.get(parts
									.size() - 1);
							if ((eq3.length() != 1) || (eq3.charAt(0) != '=')) {
								throw ErrorFactory
										.create(
												"Syntax error"
														+ ValueUtil.toText(
																chars,
																pos, len),
												270337);
							}
							parts.delete(parts.size() - 1);
							String eq4 = (String) parts.get(parts
									.size() - 1);
							if ((eq4.length() != 1) || (eq4.charAt(0) != '=')) {
								throw ErrorFactory
										.create(
												"Syntax error"
														+ ValueUtil.toText(
																chars,
																pos, len),
												270337);
							}
							parts.delete(parts.size() - 1);
							// The value is the remaining tokens concatenated as tokenized, so
							// inner blank runs are already folded to one.
							names.put(key, joinLines(parts));
						} else if (names.size() > 0) {
							// Once any REPLACE is known, every later line is retokenized with
							// blank runs folded and known words substituted.
							result
									.appendString(joinLines(splitTokens(17,
											chars, pos, len, names)));
						} else {
							result.append(chars, pos, len);
						}
						// Every nonempty line, including COPY and REPLACE lines, ends with a
						// newline in the output.
						result.append('\n');
					}
				}
			}
			return result;
		} finally {
			if (inputFile != null) {
				inputFile.close();
			}
		}
	}

	/**
	 * Concatenates tokens with no separator; blanks survive only as the blank tokens splitTokens
	 * kept.
	 */
	private static final String joinLines(ParseList list) {
		CharBuilder temp = new CharBuilder();
		for (int i = 0; i < list.size(); i++) {
			temp.appendString((String) list.get(i));
		}
		return temp.toString();
	}

	/**
	 * Walks the range token by token; each continue still runs the finally block, which advances
	 * pos and shrinks length, so a skipped token is consumed rather than retried.
	 */
	private static final ParseList splitTokens(int flags,
			char[] chars, int start, int length, HashUtil names) {
		ParseList list = new ParseList();
		int pos = start;
		for (int end = start + length; pos < end;) {

			// length is what remains of the range at this point, so tokenLength never looks past
			// its end.
			int tokenLen = tokenLength(chars, pos, length);
			try {
				if (((flags & 0x2) != 0) && (tokenLen == 1)) {
					switch (chars[pos]) {
					case '\t':
					case ' ':
						continue;
					}
				}
				if (((flags & 0x1) != 0) && (tokenLen == 1)) {
					switch (chars[pos]) {
					case '\t':
					case ' ':
						if (list.size() > 0) {
							String prev = (String) list
									.get(list.size() - 1);
							if ((prev.length() == 1)
									&& ((prev.charAt(0) == ' ') || (prev
											.charAt(0) == '\t')))
								continue;
						}
					}
				}
				if (((flags & 0x4) != 0) && (tokenLen == 1)) {
					switch (chars[pos]) {
					case '\t':
					case ' ':
						if (list.size() == 0) {
							continue;
						}
					}
				}
				// A quoted token longer than two chars, opening and closing with the same quote
				// kind, is added without its quotes; an empty literal stays as written.
				if (((flags & 0x8) != 0)
						&& (tokenLen > 2)
						&& (((chars[pos] == '"')
								&& (chars[(pos + tokenLen - 1)] == '"') || ((chars[pos] == '\'') && (chars[(pos
								+ tokenLen - 1)] == '\''))))) {
					list.add(new String(chars, pos + 1,
							tokenLen - 2));
					continue;
				}
				String token = new String(chars, pos, tokenLen);

				// Substitution skips single blanks and punctuation tokens, so only words and
				// quoted literals are looked up in names.
				if ((flags & 0x10) != 0) {
					boolean plain = true;
					if (tokenLen == 1) {
						switch (chars[pos]) {
						case '\t':
						case ' ':
						case '"':
						case '\'':
						case ',':
						case '.':
						case ';':
						case '=':
							plain = false;
							break;

						}
					}
					if (plain) {
						String resolved = (String) names
								.get(token);
						if (resolved != null) {
							token = resolved;
						}
					}
				}
				list.add(token);
			} finally {
				pos += tokenLen;
				length -= tokenLen;
			}
		}
		return list;
	}

	/**
	 * Returns the length of the token at start: a delimiter is a token of one, a word ends before
	 * the next delimiter, and a leading quote runs through its matching quote when one is found.
	 * An unmatched quote, or a quote inside a word, counts as an ordinary char. Example: in
	 * abc.def the token at a is 3 long and the next is the period.
	 */
	private static final int tokenLength(char[] chars, int start,
			int length) {
		int k = start;
		for (int end = start + length; k < end; k++) {
			switch (chars[k]) {
			case '\t':
			case ' ':
			case ',':
			case '.':
			case ';':
			case '=':
				return k == start ? 1 : k - start;
			case '"':
			case '\'':
				// a quoted literal runs up to its closing quote
				if (k == start) {
					int closing = ByteArrays
							.indexOfChar(chars, k + 1, length - 1, chars[k]);

					if (closing > 0) {
						return closing - start + 1;
					}
				}
				break;
			}
		}
		return k - start;
	}
}
