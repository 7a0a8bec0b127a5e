/*
 * Holds the state and helpers that the concrete index classes share: the file array, header
 * buffer, current cursor node and a page cache that exists only for unlocked files. Subclasses
 * supply reload, key computation, seeking and traversal. addToIndex and findInIndex first call
 * syncCursor, which for locked files rereads the header and reloads if it changed. They then build
 * a raw and transformed key pair and pass it to the cursor, flushing pending writes in a finally
 * block. parseExpression retries an index expression through a chain of syntax rewrites before
 * giving up with the first error.
 */
package com.valsalia.sql.dbf;

import com.valsalia.concurrent.AbstractFileAccess;
import com.valsalia.concurrent.RandomFileAccess;
import com.valsalia.concurrent.RegionLock;
import com.valsalia.global.ByteConverter;
import com.valsalia.global.PageCache;
import com.valsalia.global.SQLState;
import com.valsalia.global.StringUtil;
import com.valsalia.sql.ExpressionParser;
import com.valsalia.text.CharScanner;

import java.sql.SQLException;

/**
 * Extends KeyEncoder so that encodeKey routes through this index's own computeIndexValue and
 * keyType.
 */
abstract class DbfIndexBase extends com.valsalia.sql.KeyEncoder
{
	/**
	 * Header bytes; syncCursor overwrites the first 16 of them from file offset 0 and compares
	 * either a big-endian int at offset 8 or the byte at offset 2 to detect changes.
	 */
	public byte[] buffer;

	public int headerSize = 0;

	public int position = 0;

	public int dataOffset = 0;

	/** The number of keys a page holds, as the index header gives it. */
	protected int keyCount;

	/**
	 * Passed together with 553 to the PageCache constructor when the cache is created.
	 */
	private static final int cacheSize = 400;

	/**
	 * Null when fileLocked is set, which is why every cache helper below checks for null first.
	 */
	private PageCache cache;

	/** The file accesses this index works on; getFile() picks one by fileIndex. */
	protected AbstractFileAccess[] files = null;

	/** The position of this index's file in files. */
	protected int fileIndex;

	/** Set when the file is held under a lock; such files keep no page cache. */
	protected boolean fileLocked;

	protected RegionLock lock;

	protected String tableName = null;

	protected short type;

	/** The active page or cursor. */
	protected ExprNode cursor = null;

	/**
	 * Copies data right-aligned into an array of expectedLen bytes, filling the
	 * left with paddingChar. Longer data is cut to its first expectedLen bytes.
	 */
	protected static final byte[] padLeft(byte[] data, int expectedLen, byte paddingChar)
	{
		// Example: 3 data bytes and expectedLen 5 give size 3 and pos 2. The data lands in slots 2
		// to 4, and slots 0 and 1 get the padding byte. With 7 data bytes, size becomes 5 and pos
		// becomes 0, so only the first 5 bytes are copied.
		byte[] result = new byte[expectedLen];
		final int size = (data.length <= expectedLen) ? data.length : expectedLen;

		final int pos = expectedLen - size;

		System.arraycopy(data, 0, result, pos, size);
		for (int i = 0; i < pos; i++)
		{
			result[i] = paddingChar;
		}
		return result;
	}

	/**
	 * Copies data left-aligned into an array of expectedLen bytes, filling the
	 * right with paddingChar. Longer data is cut to its first expectedLen bytes.
	 */
	protected static final byte[] padRight(byte[] data, int expectedLen, byte paddingChar)
	{
		byte[] result = new byte[expectedLen];
		int size = (data.length <= expectedLen) ? data.length : expectedLen;
		System.arraycopy(data, 0, result, 0, size);

		// size now counts the padding slots. Example: 3 data bytes and expectedLen 5 leave 2, so
		// indices 3 and 4 are filled with paddingChar.
		size = expectedLen - size;
		for (int i = 0; i < size; i++)
		{
			result[expectedLen - size + i] = paddingChar;
		}
		return result;
	}

	/**
	 * Parses an index expression, retrying with rewritten syntax after each
	 * failure. If every attempt fails, the first exception is thrown.
	 */
	protected static Object parseExpression(String expr, String matchBy) throws SQLException
	{
		// The same flags value and parser mode 2 are used for every attempt below.
		final int flags = 32;
		try
		{
			// indexOf(...) > 0 means a '#' at position 0 is left alone; other occurrences become "
			// != " before the first attempt.
			if (expr.indexOf("#") > 0) expr = StringUtil.replace(expr, "#", " != ");
			return ExpressionParser.parseExpression(2, expr, flags, matchBy);

		} catch (SQLException e)
		{
			StringBuffer sbuf = new StringBuffer(expr.length());
			char[][] logicalCodes = {};

			// Second attempt: at each '.' with at least two characters after it, each code in
			// logicalCodes is compared from its second character against the text after the dot,
			// upper-casing lowercase letters. A full match breaks out with k still indexing that
			// code.
			for (int k, i = 0; i < expr.length(); i++)
			{
				if (expr.charAt(i) == '.')
				{
					if (i < expr.length() - 2)
					{
						for (k = 0; k < logicalCodes.length; k++)
						{
							if (i < expr.length() + 1 - logicalCodes[k].length)
							{
								int n;
								for (n = 1; n < logicalCodes[k].length; n++)
								{
									char ch = expr.charAt(i + n);
									if (ch >= 'a' && ch <= 'z') ch -= 'a' - 'A';
									if (ch != logicalCodes[k][n]) break;
								}
								if (n == logicalCodes[k].length) break;
							}
						}

						// a logical code matched: replace it
						if (k < logicalCodes.length)
						{
							// A three-character code becomes "true" if its middle character is 'T'
							// and "false" otherwise. Longer codes are replaced by their inner
							// characters surrounded by spaces. The index then skips over the
							// characters the code consumed.
							if (logicalCodes[k].length == 3)
							{
								if (logicalCodes[k][1] == 'T')
									sbuf.append("true");
								else
									sbuf.append("false");
							} else
							{
								sbuf.append(' ');
								sbuf.append(logicalCodes[k], 1, logicalCodes[k].length - 2);
								sbuf.append(' ');
							}
							i += logicalCodes[k].length - 1;
							continue;
						}
					}
				}
				sbuf.append(expr.charAt(i));
			}
			expr = sbuf.toString();

			try
			{
				return ExpressionParser.parseExpression(2, expr, flags, matchBy);

			} catch (SQLException e3)
			{
				// Third attempt: a '!' followed by something other than '=' becomes " NOT ", so
				// "!=" survives. A '#' anywhere but the last position becomes " != ". A trailing
				// '!' or '#' is kept unchanged.
				sbuf = new StringBuffer(expr.length());
				for (int i = 0; i < expr.length(); i++)
				{
					if (expr.charAt(i) == '!')
					{
						if (i < expr.length() - 1 && expr.charAt(i + 1) != '=')
						{
							sbuf.append(" NOT ");
						} else
							sbuf.append('!');
					} else
					if (expr.charAt(i) == '#')
					{
						if (i < expr.length() - 1)
						{
							sbuf.append(" != ");
						} else
							sbuf.append('#');
					} else
					{
						sbuf.append(expr.charAt(i));
					}
				}
				expr = sbuf.toString();

				try
				{
					return ExpressionParser.parseExpression(2, expr, flags, matchBy);
				} catch (SQLException e4)
				{
					try
					{
						// Fourth attempt swaps reversed comparison operators, for example "a=>1"
						// becomes "a>=1". As above, a match at index 0 is not rewritten.
						if (expr.indexOf("=>") > 0) expr = StringUtil.replace(expr, "=>", ">=");
						if (expr.indexOf("=<") > 0) expr = StringUtil.replace(expr, "=<", "<=");

						// turn matched quote pairs into double quotes
						{
							// Each found pair of quote positions is rewritten to double quotes,
							// and the scan resumes after the second one. The loop stops when the
							// first position does not precede a valid second one.
							int index = 0;
							char[] chs = expr.toCharArray();
							do
							{
								final int ch1 = CharScanner.indexOfAny(chs, index, new char[] {});
								final int ch2 = CharScanner.indexOfAny(chs, index, new char[] {});
								if (ch1 < ch2 && ch2 >= 0)
								{
									index = ch2 + 1;
									chs[ch1] = chs[ch2] = '\"';
								} else
								{
									break;
								}

							} while (index < chs.length);
							expr = new String(chs);
						}

						return ExpressionParser.parseExpression(2, expr, flags, matchBy);
					} catch (SQLException e5)
					{
						try
						{
							// The "->" replacement goes into str only, so the final attempt below
							// works on expr without it.
							String str = StringUtil.replace(expr, "->", ".");
							return ExpressionParser.parseExpression(2, str, flags, matchBy);
						} catch (SQLException e6)
						{
							try
							{
								// Last attempt: an expression without spaces is wrapped in double
								// quotes as a whole.
								if (expr.indexOf(' ') < 0) expr = '\"' + expr + '\"';
								return ExpressionParser.parseExpression(2, expr, flags, matchBy);
							} catch (SQLException exc)
							{
								// Throws the exception from the very first parse, so the reported
								// error refers to the unrewritten text.
								throw e;
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Order matters here: files and fileIndex must be assigned before getFile() is used to decide
	 * fileLocked, and loadHeader stores the name bytes from buf.
	 */
	protected DbfIndexBase(AbstractFileAccess[] files, int fileIndex, int headerSize, byte[] buf, int dataOffset, String tableName, short type)
		throws SQLException
	{
		this.files = files;
		this.fileIndex = fileIndex;
		this.headerSize = headerSize;
		loadHeader(buf);
		this.dataOffset = dataOffset;
		this.tableName = tableName;

		this.type = type;
		// A file counts as locked if it is a LockedFileAccess, or if it is a RandomFileAccess and
		// SQLState.currentVMVersion is at least 14.
		fileLocked = getFile() instanceof com.valsalia.concurrent.LockedFileAccess ||
					 (SQLState.currentVMVersion >= 14 && getFile() instanceof RandomFileAccess);
		// only unlocked files keep a page cache
		if (!fileLocked)
		{
			cache = new PageCache(553, cacheSize);
		}

	}

	/**
	 * Returns null both on a cache miss and when no cache exists, so null only means the page must
	 * be obtained some other way.
	 */
	protected ExprNode getCachedEntry(int pageNo)
	{
		if (cache != null)
			return (ExprNode) cache.get(pageNo);
		else
			return null;
	}

	/**
	 * Entries are keyed by node.recordNo, the same key that evictEntry and getCachedEntry use as
	 * the page number.
	 */
	protected void cacheEntry(ExprNode node)
	{
		if (cache != null)
			cache.put(node.recordNo, node);
	}

	protected void evictEntry(ExprNode node)
	{
		evict(node.recordNo);
	}

	protected void evict(int pageNo)
	{
		if (cache != null)
			cache.remove(pageNo);
	}

	protected void clearCache()
	{
		if (cache != null)
			cache.clear();
	}

	protected abstract void reload() throws SQLException;

	/** Keeps the tag entry's name bytes the index was opened with. */
	protected void loadHeader(byte[] name)
	{
		this.name = name;
	}

	/** Return the index file this object works on. */
	protected AbstractFileAccess getFile()
	{
		return files[fileIndex];
	}

	/**
	 * For a locked file, rereads the header and, if it has changed, reloads
	 * this index (and its parent or base index) while keeping the compiled
	 * expressions.
	 */
	protected ExprNode syncCursor() throws SQLException
	{
		// Unlocked files skip all checks and return the current cursor directly.
		if (fileLocked)
		{
			boolean changed = true;
			// When the cursor is an IndexPage, this object is cast to DbfColumn, so that
			// combination requires a DbfColumn. The version is read from the parent column's
			// buffer when there is one.
			if (cursor instanceof IndexPage)
			{
				DbfIndexBase ix = ((DbfColumn) this).parentColumn;
				if (ix == null) ix = this;
				int version = ByteConverter.readIntBE(ix.buffer, 8, 4);
				getFile().readAt(0L, ix.buffer, 0, 16);
				changed = version != ByteConverter.readIntBE(ix.buffer, 8, 4);
			} else
			if (this instanceof IndexFile)
			{
				byte version = buffer[2];
				getFile().readAt(0L, buffer, 0, 16);
				changed = version != buffer[2];
			}

			if (changed)
			{
				{
					// The compiled expressions are saved before reloading and restored afterwards,
					// so they survive the reload.
					Object expr = expression;
					Object expr2 = expression2;
					synchronized (this)
					{
						if (this instanceof DbfColumn || this instanceof MdxTag)
						{
							DbfIndexBase ix = (this instanceof DbfColumn) ? ((DbfColumn) this).parentColumn : ((MdxTag) this).baseIndex;
							// The parent column or base index, when present, is reloaded before
							// this index itself.
							if (ix != null) ix.reload();
						}

						reload();

						expression = expr;
						expression2 = expr2;
					}
				}
			}
		}

		return cursor;
	}

	protected abstract void writeKey(com.valsalia.engine.JoinBlock keys) throws SQLException;

	protected abstract boolean findNext(boolean remove) throws SQLException;

	protected abstract int getRecordCount();

	protected abstract int getFieldCount() throws SQLException;

	protected abstract void seekRecord(int rn) throws SQLException;

	/**
	 * Rounds the file length up to a multiple of align, extends the file by one
	 * block of align bytes and returns the rounded length.
	 */
	protected synchronized int alignFileLength(int align) throws SQLException
	{
		// Example: length 1000 and align 512 round up to 1024. The byte at 1535 is then written,
		// extending the file to 1536, and 1024 is returned as the start of the new block.
		int len = (int) getFile().getLength();
		if (len % align != 0)
		{
			len += align - len % align;
		}

		// Checked before writing, so the writeByteAt position len + align - 1 cannot overflow int.
		if (len > Integer.MAX_VALUE - align)
		{
			throw SQLState.SQLException("Index file " + getFile() + " can't beyond a maximum file size of 2GB.",
										786950);
		}

		getFile().writeByteAt(len + align - 1, 0);
		return len;
	}

	/**
	 * Maps single-bit shift values to the size argument of lockRegion. Any other value gives 0.
	 */
	protected long getMaxSize(int shift)
	{
		switch (shift)
		{
			case 1:
				return 0x7fffffffL - 1;
			case 2:
				return 0x7fffffffL - 1;
			case 4:
				return 0x40000000L;
			case 8:
				return 1000000000;
			case 0x10:
				return 0xffff0000L - 1;
			case 0x20:
				return 0x7fffffffL - 1;
			case 0x40:
				return 0x7fffffffL - 1;
			case 0x80:
				return 0x7fffffffL - 1;
			case 0x100:
				return 1000000000;
			case 0x200:
				return 0x7fffffffL - 1;
			case 0x400:
				return 0x40000000L;
			case 0x800:
				return 0x7fffffffL - 1;
			default:
				return 0;
		}
	}

	/**
	 * Supplies the lockRegion length paired with getMaxSize for the same shift. Unknown shifts
	 * give 512.
	 */
	protected int getNodeSize(int shift)
	{
		switch (shift)
		{
			case 1:
				return 1;
			case 2:
				return 1;
			case 4:
				return 0x3fffffff;
			case 8:
				return 1;
			case 0x10:
				return 1;
			case 0x20:
				return 1;
			case 0x40:
				return 1;
			case 0x80:
				return 1;
			case 0x100:
				return 1;
			case 0x200:
				return 1;
			case 0x400:
				return 0x3fffffff;
			case 0x800:
				return 1;
			default:
				return 512;
		}
	}

	/**
	 * Any SQLException from lockRegion is replaced by a "locked by another process" error, and the
	 * original exception is not chained.
	 */
	protected RegionLock lockIndex(int shift, boolean drop, int method) throws SQLException
	{
		try
		{
			return getFile().lockRegion(null, getMaxSize(shift), getNodeSize(shift), drop, method);
		} catch (SQLException e)
		{
			throw SQLState.SQLException("Index file " + getFile() + " has been locked by another process", 721152);
		}
	}

	/**
	 * Compiles both index expressions, optionally stripping "FIELD->" first.
	 */
	protected void parseIndexExpressions(String charset, boolean hasTablePrefix) throws SQLException
	{
		// If either parse fails, the message names expressionText while expression is still null,
		// and expressionText2 otherwise. The parse failure is chained as the next exception.
		try
		{
			String str;
			if (expressionText != null)
			{
				str = expressionText;
				// "FIELD->" is stripped only when hasTablePrefix is set. A null expression text
				// leaves its compiled expression untouched.
				if (hasTablePrefix && str.indexOf("FIELD->") >= 0) str = StringUtil.replace(str, "FIELD->", "");
				expression = parseExpression(str, charset);
			}
			if (expressionText2 != null)
			{
				str = expressionText2;
				if (hasTablePrefix && str.indexOf("FIELD->") >= 0) str = StringUtil.replace(str, "FIELD->", "");
				expression2 = parseExpression(str, charset);
			}

		} catch (SQLException e)
		{
			SQLException exc = SQLState.SQLException(
				"Can't parse index expression " + (expression == null ? expressionText : expressionText2),
				270336);
			exc.setNextException(e);
			throw exc;
		}
	}

	protected synchronized boolean addToIndex(Object rec, int recno, final String charset) throws SQLException
	{
		// syncCursor may reload the index first. flushPending runs in finally, so pending writes
		// are flushed even if lookup throws.
		ExprNode cursor = this.syncCursor();
		try
		{
			return cursor.lookup(computeIndexKeys(keyType, rec, charset), recno);
		} finally
		{
			cursor.flushPending();
		}

	}

	/**
	 * Same flow as addToIndex, but it calls lookupNext on the cursor.
	 */
	protected synchronized boolean findInIndex(Object rec, int recno, final String charset) throws SQLException
	{
		ExprNode cursor = this.syncCursor();
		try
		{
			return cursor.lookupNext(computeIndexKeys(keyType, rec, charset), recno);
		} finally
		{
			cursor.flushPending();
		}

	}

	/**
	 * Compute the search key from index expression.
	 */
	protected byte[][] computeIndexKeys(int keyType, Object rec, final String charset) throws SQLException
	{
		try
		{
			// Slot 0 holds the raw key value and slot 1 its transformed form. With the default
			// transformKey, both slots refer to the same array.
			byte[][] keys = new byte[2][];
			keys[0] = computeIndexValue(keyType, rec, charset);
			keys[1] = transformKey(keys[0]);
			return keys;
		} catch (SQLException e)
		{
			SQLException exc =
				SQLState.SQLException("Failed to calculate index value for index expression " + expressionText,
									  393216);
			exc.setNextException(e);
			throw exc;

		}
	}

	/**
	 * Always uses this index's keyType field, whatever the type of v.
	 */
	@Override
	public byte[] encodeKey(Object v, String charset) throws SQLException
	{
		return computeIndexValue(keyType, v, charset);
	}

	protected abstract byte[] computeIndexValue(int keyType, Object rec, final String charset) throws SQLException;

	protected byte[] transformKey(byte[] values) throws SQLException
	{
		return values;
	}

}
