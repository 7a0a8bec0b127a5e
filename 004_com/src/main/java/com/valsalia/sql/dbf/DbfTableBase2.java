/*
 * Base for xBase index files kept in one slot of a shared ConcurrentFile array: it picks the
 * handle, takes a one-byte lock for IDX indexes, grows the file in aligned blocks and parses key
 * and FOR expressions, retrying with rewritten syntax when parsing fails. Subclasses supply
 * positioning, refresh and the byte encoding of key values, and this class routes key matching and
 * comparison through that encoding into the RecordBuffer tree. initIndex reads the parsed
 * keyExpression and forExpression, so it has to run after parseIndexExpressions. The field lookups
 * return -1 until initIndex has built the name map for a character key.
 */
package com.valsalia.sql.dbf;

import com.dorlafen.global.ArrayOps;
import com.dorlafen.global.ExceptionFactory;
import com.dorlafen.global.NameIndexMap;
import com.dorlafen.global.ObjectList;
import com.dorlafen.global.Platform;
import com.valsalia.concurrent.ChannelFile;
import com.valsalia.concurrent.ConcurrentFile;
import com.valsalia.concurrent.LockType;
import com.valsalia.concurrent.RangeLock;
import com.valsalia.concurrent.SynchronizedFile;
import com.valsalia.expression.BinaryNode;
import com.valsalia.expression.ColumnReference;
import com.valsalia.expression.Expression;
import com.valsalia.expression.ExpressionUtil;
import com.valsalia.expression.FunctionNode;
import com.valsalia.global.TypedValue;
import com.valsalia.sql.AbstractIndex;
import com.valsalia.sql.ExpressionParser;
import com.valsalia.sql.KeyColumnSource;
import com.valsalia.sql.KeyColumns;
import com.valsalia.sql.KeyInfo;
import com.valsalia.sql.common.ColumnInfo;
import com.valsalia.text.CharScanner;

import java.sql.SQLException;

abstract class DbfTableBase2 extends AbstractIndex implements KeyColumnSource {

	/**
	 * Array shared with other objects; fileIndex picks the slot this index reads and writes.
	 */
	protected ConcurrentFile[]	fileHandles	= null;

	protected RangeLock		lock;

	protected int			fileIndex;

	/**
	 * Derived in the constructor as the exact negation of the flag passed to the superclass.
	 */
	protected boolean		sharedFile;

	public byte[]			rawData;

	public int				fileOffset	= 0;
	public int				position	= 0;


	public int				dataOffset	= 0;


	public short			flags;

	protected String		columnName		= null;

	protected short			length;

	/**
	 * Used by tryMatch and matches, which always call flushPending on it afterwards.
	 */
	protected RecordBuffer indexTree = null;
	private String filterExpression;
	/**
	 * Key parts exposed as fields; size() and every lookup below depend on its length.
	 */
	private Object[] keyValues;
	protected KeyInfo keyInfo;

	/**
	 * Filled only by the character-key branch of initIndex; findFieldIndex treats null as "not
	 * found".
	 */
	private transient NameIndexMap nameIndex = null;


	/**
	 * Pads at the front, so {1,2} at size 4 becomes {p,p,1,2}; an array already at least size long
	 * is returned as the same object, not truncated.
	 */
	protected static final byte[] padLeft(byte[] src, int size, byte padValue) {
		if(src.length >= size) return src;
		byte[] result = new byte[size];
		int srcOffset = size - src.length;
		System.arraycopy(src, 0, result, srcOffset, src.length);
		for(int i = 0; i < srcOffset; i++) result[i] = padValue;
		return result;
	}

	/**
	 * Same contract as padLeft but pads at the end: {1,2} at size 4 becomes {1,2,p,p}.
	 */
	protected static final byte[] padRight(byte[] src, int size, byte padValue) {
		if(src.length >= size) return src;
		byte[] result = new byte[size];

		System.arraycopy(src, 0, result, 0, src.length);
		int srcOffset = size - src.length;
		for(int i = 0; i < srcOffset; i++) result[src.length + i] = padValue;
		return result;
	}

	// Tries the expression as is, then retries with xBase-specific syntax rewritten step by step;
	// if every attempt fails, the first error is thrown.
	protected static Object parseExpression(String propt, String localTableName) throws SQLException {
		// The same style value is passed to every parse attempt.
		int style = 96;
		try {
			// Only a '#' found after the first character triggers this replacement with " != ".
			if(propt.indexOf("#") > 0) propt = com.dorlafen.global.StringCodec.replace(propt, "#", " != ");
			return ExpressionParser.parse(2, propt, style, localTableName);
		} catch (SQLException exception) {
			StringBuffer result = new StringBuffer(propt.length());
			char[][] specialLiterals = new char[][] {};

			for(int i = 0; i < propt.length(); i++) {
				// Only a '.' with at least two characters after it can start a dotted literal; the
				// comparison uppercases lowercase letters before matching.
				if(propt.charAt(i) == '.'&&i < propt.length() - 2) {
					int j = 0;
					for(; j < specialLiterals.length; j++) {
						if(i >= propt.length() + 1 - specialLiterals[j].length) continue;
						int k = 1;
						for(; k < specialLiterals[j].length; k++) {
							char ch = propt.charAt(i + k);
							if(ch >= 'a'&&ch <= 'z') ch -= (char) ('a' - 'A');
							if(ch != specialLiterals[j][k]) break;
						}
						if(k == specialLiterals[j].length) break;
					}
					if(j < specialLiterals.length) {

						// A three-character literal whose middle letter is 'T' becomes true, any
						// other three-character one false, and a longer one is replaced by its
						// inner letters padded with spaces.
						if(specialLiterals[j].length == 3) if(specialLiterals[j][1] == 'T') result.append("true");
						else result.append("false");
						else {

							result.append(' ');
							result.append(specialLiterals[j], 1, specialLiterals[j].length - 2);
							result.append(' ');
						}

						// Moves i to the literal's last character so the loop's increment resumes
						// after it.
						i += specialLiterals[j].length - 1;

						continue;
					}
				}
				result.append(propt.charAt(i));
			}

			propt = result.toString();

			try {
				return ExpressionParser.parse(2, propt, style, localTableName);
			} catch (SQLException x) {
				// Second rewrite: '!' not followed by '=' becomes " NOT " (so "!A" gives " NOT
				// A"), and '#' anywhere but the last position becomes " != ".
				result = new StringBuffer(propt.length());
				for(int i = 0; i < propt.length(); i++) {
					if(propt.charAt(i) == '!') {
						if(i < propt.length() - 1&&propt.charAt(i + 1) != '=') {
							result.append(" NOT ");
							continue;
						}
					} else if(propt.charAt(i) == '#'&&i < propt.length() - 1) {
						result.append(" != ");
						continue;
					}
					result.append(propt.charAt(i));
				}
				propt = result.toString();

				try {
					return ExpressionParser.parse(2, propt, style, localTableName);
				} catch (SQLException e) {
					try {
						// Reversed comparison operators are normalised, but only when they occur
						// after the first character.
						if(propt.indexOf("=>") > 0) propt = com.dorlafen.global.StringCodec.replace(propt, "=>", ">=");
						if(propt.indexOf("=<") > 0) propt = com.dorlafen.global.StringCodec.replace(propt, "=<", "<=");
						int ifrom = 0;
						char[] foxpro = propt.toCharArray();
						// Each start/end pair found is overwritten with double quotes and scanning
						// resumes after the end; it stops once no pair is found, the end comes
						// first, or input runs out.
						for(;;) {
							int start = CharScanner.indexOf(foxpro, ifrom, new char[] { });
							int end = CharScanner.indexOf(foxpro, ifrom, new char[] { });
							if(start >= end||end < 0) break;
							foxpro[end] = '"';
							foxpro[start] = '"';
							ifrom = end + 1;
							if(ifrom >= foxpro.length) break;
						}
						propt = new String(foxpro);
						return ExpressionParser.parse(2, propt, style, localTableName);
					} catch (SQLException x2) {
						try {
							// Converts the alias arrow "A->B" into "A.B" for this attempt only;
							// propt itself keeps the arrow.
							return ExpressionParser.parse(2,
									com.dorlafen.global.StringCodec.replace(propt, "->", "."), style, localTableName);
						} catch (SQLException x3) {
							try {
								// Text with no space is tried once more as a quoted string
								// literal.
								if(propt.indexOf(32) < 0) propt = "\"" + propt + "\"";
								return ExpressionParser.parse(2, propt, style, localTableName);
							} catch (SQLException x3a) {
								// The first error is rethrown, so callers see the problem reported
								// against the unmodified text.
								throw exception;
							}
						}
					}
				}
			}
		}

	}

	protected DbfTableBase2(ConcurrentFile[] fileHandles, int fileIndex, int fileOffset, byte[] data, int dataOffset, short flags, String tableName, short length) throws SQLException {
		// The superclass flag is true only when the handle is neither a SynchronizedFile nor, on
		// JDK 14 and later, a ChannelFile.
		super(!(fileHandles[fileIndex] instanceof SynchronizedFile)
		      && (Platform.jdkLevel < 14 || !(fileHandles[fileIndex] instanceof ChannelFile)));
		sharedFile = fileHandles[fileIndex] instanceof SynchronizedFile
		             || (Platform.jdkLevel >= 14 && fileHandles[fileIndex] instanceof ChannelFile);
		this.fileHandles = fileHandles;
		this.fileIndex = fileIndex;
		this.fileOffset = fileOffset;
		load(data);
		this.dataOffset = dataOffset;
		this.flags = flags;
		this.columnName = tableName;
		// A zero length with a name falls back to the code page id derived from that name.
		if(length == 0 && tableName != null) length = DbfTable.codePageId(tableName);
		this.length = length;
	}

	protected abstract void refresh() throws SQLException;

	protected ConcurrentFile getFileHandle() {
		return fileHandles[fileIndex];
	}



	protected void lockRange(int type, int position, long lockOffset) throws SQLException {
		// Only an IdxIndex without a held lock, asking for a lock-needing type at position 1024,
		// locks; once lock is set, later calls do nothing.
		if(lock == null&&LockType.needsLock(type) && this instanceof IdxIndex) switch (position) {
		case 1024:
			try {

				// Locks a single byte at lockOffset; a failure is reported as a lock held by
				// another process with code 721152.
				lock = getFileHandle().lock( null, lockOffset, 1L, false, 0);
			} catch (SQLException excp) {
				throw ExceptionFactory.create("Failed to lock " + getFileHandle()
				                                               + " since it has been locked by another process",
				                                               721152);
			}
		}
	}

	// Reloads while keeping the already parsed key and FOR expressions.
	protected void refreshPreservingExpressions() throws SQLException {
		// Saved before refresh and restored after it, so whatever refresh assigns to these two
		// fields is overwritten.
		Object keyExpression = this.keyExpression;
		Object forExpression = this.forExpression;
		refresh();
		this.keyExpression = keyExpression;
		this.forExpression = forExpression;
	}

	protected abstract void bindExpression(Expression expression) throws SQLException;

	protected abstract boolean moveTo(boolean forward) throws SQLException;

	protected abstract int getType();

	protected abstract int getPosition() throws SQLException;

	protected abstract void seek(int position) throws SQLException;


	protected synchronized int appendAligned(int increment) throws SQLException {
		// Rounds the file length up to a multiple of increment and writes a zero into the last
		// byte of the new block. Example: length 1000, increment 512 gives offset 1024, a byte
		// written at 1535, and 1024 returned.
		int offset = (int) getFileHandle().length();

		if(offset % increment != 0) offset += increment - offset % increment;
		// Checked before writing, so a file that would pass the int range is never extended.
		if(offset > Integer.MAX_VALUE - increment)
			throw ExceptionFactory.create("Index file " + getFileHandle()
			                                         + " can't beyond a maximum file size of 2GB.",
			                                         786950);
		getFileHandle().writeByte(offset + increment - 1, 0x00);

		return offset;
	}

	/**
	 * Unlisted types yield 0.
	 */
	protected long maxValue(int type) {
		switch (type) {
		case 1:
		case 2:
		case 32:
		case 64:
		case 128:
		case 512:
		case 2048:
			return 2147483646L;
		case 4:
		case 1024:
			return 1073741824L;
		case 8:
		case 256:
			return 1000000000L;
		case 16:
			return 4294901759L;
		}
		return 0;

	}

	/**
	 * Unlisted types fall back to 512.
	 */
	protected int unitSize(int type) {
		switch (type) {
		case 1:
		case 2:
		case 8:
		case 16:
		case 32:
		case 64:
		case 128:
		case 256:
		case 512:
		case 2048:
			return 1;
		case 4:
		case 1024:
			return 1073741823;
		}
		return 512;

	}

	protected void parseIndexExpressions(String propt, boolean isFoxPro) throws SQLException {
		try {

			if(keyExpressionText != null) {
				String expression = this.keyExpressionText;
				// In FoxPro mode the "FIELD->" qualifier is removed before parsing.
				if(isFoxPro && expression.indexOf("FIELD->") >= 0) expression = com.dorlafen.global.StringCodec.replace(expression, "FIELD->", "");

				keyExpression = parseExpression(expression, propt);
			}
			if(forExpressionText != null) {
				String forClause = this.forExpressionText;
				if(isFoxPro && forClause.indexOf("FIELD->") >= 0) forClause = com.dorlafen.global.StringCodec.replace(forClause, "FIELD->", "");
				forExpression = parseExpression(forClause, propt);
			}

		} catch (SQLException exception) {
			// Reports the key text if the key expression is still unparsed, otherwise the FOR
			// text; the parser's own exception is chained behind it.
			SQLException e = ExceptionFactory.create(
			                    "Can't parse index expression " + (keyExpression == null ? this.keyExpressionText : this.forExpressionText),
			                    270336);
			e.setNextException(exception);
			throw e;
		}
	}

	/**
	 * keyLength is passed as the first argument of calcIndexValue; the finally block flushes the
	 * tree even when encoding throws.
	 */
	protected synchronized boolean  tryMatch(Object value, int type, int exprtIndex, String keyValue) throws SQLException {
		try {
			byte[] bytes = calcIndexValue(keyLength, value, exprtIndex, keyValue);
			return indexTree.matchBytes(bytes, type);
		} finally {
			indexTree.flushPending();
		}
	}

	protected synchronized boolean matches(Object value, int type, int exprtIndex, String keyValue) throws SQLException {
		try {
			byte[] result = calcIndexValue(keyLength, value, exprtIndex, keyValue);
			return indexTree.compareBytes(result, type);
		} finally {
			indexTree.flushPending();
		}
	}

	/**
	 * Wraps encoding errors with the key expression text; computeKey below calls the encoder
	 * without this wrapping.
	 */
	protected byte[] calcIndexValue(int type, Object value, int indexColumnType, String keyValue) throws SQLException {
		try {
			return computeIndexValue(type, value, indexColumnType, keyValue);
		} catch (SQLException e) {
			throw ExceptionFactory.wrap("Failed to calculate index value for index expression " + keyExpressionText, e);
		}
	}

	@Override
	public byte[] computeKey(Object item, int column, String expr0) throws SQLException {
		return computeIndexValue(keyLength, item, column, expr0);
	}


	protected abstract byte[] computeIndexValue(int indexType, Object value, int offset, String keyValue) throws SQLException;

	@Override
	public String getWhereClause() {
		return filterExpression;
	}

	@Override
	public int getFieldCount() {
		return size();
	}


	@Override
	public int size() {
		return keyValues == null ? 0 : keyValues.length;
	}

	@Override
	public int toIndex(int index) {
		return index;
	}

	@Override
	public int getFieldIndex(String fieldName) {
		return findFieldIndex(fieldName);
	}

	@Override
	public int findFieldIndex(String fieldName) {

		try {
			// Before initIndex has built the map, or when a non-character key left it null, the
			// NullPointerException yields -1.
			return nameIndex.get(fieldName);
		} catch (NullPointerException e) {
			return -1;
		}
	}

	@Override
	public int toRecordIndex(int index) {
		return index;
	}

	@Override
	public int toColumnIndex(int index) {
		return index;
	}

	@Override
	public KeyColumns newCursor() throws SQLException {
		// Always asks for at least one column, even when no key parts exist.
		return new KeyColumns(this, size() == 0 ? 1 : size());
	}


	// Splits a compound character key into its parts and registers the usable partial keys.
	protected void initIndex(ObjectList stmtComponents) throws SQLException {
		// The recorded filter is the key text, joined by " AND " to the FOR text when there is
		// one.
		StringBuffer sb = ExpressionUtil.appendTo(new StringBuffer(), this.keyExpression);
		if(forExpression != null) sb
			.append(" AND ")
			.append(ExpressionUtil.appendTo(new StringBuffer(), forExpression));
		filterExpression = sb.toString();

		int[] lengths;
		int[] types;
		if(getType() == 12) {
			ObjectList linearTerms = new ObjectList();
			// A character key is flattened into its concatenated parts.
			collectKeyParts(linearTerms, this.keyExpression);
			keyValues = linearTerms.toArray();
			nameIndex = new NameIndexMap(keyValues.length << 2, true);
			lengths = new int[keyValues.length];
			types = new int[keyValues.length];

			StringBuffer columnList = new StringBuffer();
			int pos = 0;
			for(int i = 0; i < linearTerms.size(); i++) {
				Object expr = linearTerms.get(i);
				// Stops at the first part that is not a character value with positive display
				// length and drops it and all later parts.
				if(!(expr instanceof TypedValue) || ((TypedValue) expr).getType() != 12) {
					keyValues = ArrayOps.truncate(keyValues, i);
					break;
				}

				types[i] = ExpressionUtil.getDisplayLength(expr, 1);
				if(types[i] <= 0) {
					keyValues = ArrayOps.truncate(keyValues, i);
					break;
				}

				// lengths holds each part's start offset and types its width; widths 10, 5, 8 give
				// lengths {0,10,15} and types {10,5,8}.
				lengths[i] = pos;
				pos += types[i];
				if(i > 0) columnList.append('+');

				String columnName = ExpressionUtil.appendTo(new StringBuffer(), expr).toString();
				nameIndex.put(columnName, i);

				columnList.append(columnName);
				// Without a FOR clause, each prefix of two or more parts short of the full key is
				// registered with its end offset; for parts A, B, C only "A+B" at 15 is added.
				if(i < linearTerms.size() - 1&&i > 0&&forExpression == null) stmtComponents.add(new DbfFieldDef(this, pos, columnList.toString()));
			}
			// Trims both arrays to the parts that survived.
			if(keyValues.length < lengths.length) {
				lengths = ArrayOps.subArray(lengths, 0, keyValues.length, keyValues.length);
				types = ArrayOps.subArray(types, 0, keyValues.length, keyValues.length);
			}

			if(forExpression == null&&this.keyExpression instanceof FunctionNode) {
				FunctionNode condition = (FunctionNode) this.keyExpression;
				// A key of function 61 applied to a column no wider than the key also registers a
				// NumericKeyField, offset by a numeric third argument if present.
				if(condition.getOperator() == 61 && condition.getArgument(0) instanceof ColumnReference) {
					ColumnReference column = (ColumnReference) condition.getArgument(0);
					if(column.getColumn() instanceof ColumnInfo && ((ColumnInfo) column.getColumn()).getLength() <= keyLength) {
						String expr = ExpressionUtil.appendTo(new StringBuffer(), column).toString();
						int toff = 0;
						if(condition.getArguments().length >= 3 && condition.getArgument(2) instanceof Number) toff = ((Number) condition.getArgument(2)).intValue();
						stmtComponents.add(new NumericKeyField(this, toff, expr));
					}
				}
			}
		} else {
			// Any other key is one part of width keyLength at offset 0.
			keyValues = new Object[] {this.keyExpression};
			lengths = new int[] {0};
			types = new int[] {keyLength};
		}
		keyInfo = new KeyInfo( new boolean[lengths.length] , lengths, types);
		// A descending NTX index marks every part descending; otherwise all flags stay false.
		if(descending[0]&&this instanceof NtxIndexFile)
			for(int i = 0; i < keyInfo.descendingFlags.length; i++)
				keyInfo.descendingFlags[i] = true;
	}

	/**
	 * Walks operator 1051 left to right, so (A op B) op C yields [A, B, C].
	 */
	private static void collectKeyParts(ObjectList result, Object expr) {
		if(expr instanceof BinaryNode && ((BinaryNode) expr).operator == 1051) {
			collectKeyParts(result, ((BinaryNode) expr).left);
			collectKeyParts(result, ((BinaryNode) expr).right);
		} else {
			result.add(expr);
		}
	}

}
