/*
 * Holds the state and helpers shared by a DBF index: the storage array and the chosen file, key
 * sizing, an optional node cache, and the compiled value and filter expressions. Subclasses supply
 * node saving, expression evaluation and record navigation through the abstract methods. Record
 * maintenance first calls loadRoot. It then builds a raw and transformed key pair with
 * computeIndexValues and hands that pair to the root node, flushing the root even when the call
 * fails. The node cache exists only when access is not synchronized, so every cache helper does
 * nothing otherwise.
 */
package com.valsalia.sql.dbf;

import com.valsalia.bytes.StringUtil;
import com.valsalia.cache.RecordSpillBuffer;
import com.valsalia.concurrent.AbstractStorage;
import com.valsalia.concurrent.LocalFile;
import com.valsalia.concurrent.LockHandle;
import com.valsalia.concurrent.RandomAccessFileStorage;
import com.valsalia.global.RefCountCache;
import com.valsalia.global.SQLState;
import com.valsalia.sql.BinaryConverter;
import com.valsalia.sql.QueryExecutor;

import java.sql.SQLException;

abstract class DbfIndexBase extends BinaryConverter {

	public byte[] keyBytes;

	public int headerSize = 0;
	public int keyCount = 0;
	public int keyLength = 0;

	/**
	 * Once the cache holds this many nodes, addCachedNode calls selectVictim before putting
	 * another node.
	 */
	private static final int MAX_CACHED_NODES = 400;

	/**
	 * Cache of loaded index nodes; null when access is synchronized.
	 */
	private RefCountCache nodeCache;
	/**
	 * getFile returns fileSources[sourceIndex], so sourceIndex must stay inside this array for
	 * every file access.
	 */
	protected AbstractStorage[] fileSources = null;
	protected int sourceIndex = 0;
	/**
	 * Set once in the constructor; when true there is no node cache and loadRoot saves pending
	 * node state before returning the root.
	 */
	protected boolean synchronizedAccess;
	protected String indexName2 = null;
	protected short indexType;
	protected BaseIndexNode rootNode = null;
	/** 1: equal keys allowed; 2: a duplicate key is skipped; otherwise it is refused. */
	protected int duplicateMode;
	protected int keyMode;
	/** The index's filter (FOR) expression. */
	protected String expressionText2;

	/**
	 * Builds a keyLen-byte copy whose trailing padding is replaced by skipByte, e.g. "AB  " with
	 * keyLen 6, padding ' ' and skipByte 0 gives A,B,0,0,0,0.
	 */
	protected static final byte[] trimPadding(byte[] key, int keyLen,
			byte padding, byte skipByte) {
		byte[] res = new byte[keyLen];
		// Keys longer than keyLen are cut to their first keyLen bytes.
		int len = key.length <= keyLen ? key.length : keyLen;
		System.arraycopy(key, 0, res, 0, len);
		for (int i = len; i < keyLen; i++) {
			res[i] = skipByte;
		}
		// Walks back from the last copied byte, turning padding into skipByte and passing over
		// bytes already equal to skipByte, and stops at the first other byte.
		for (int i = len - 1; i >= 0; i--) {
			if (res[i] == padding) {
				res[i] = skipByte;
			} else if (res[i] != skipByte) {
				break;
			}
		}
		return res;
	}

	/**
	 * Right-aligns the key in a keyLen array, e.g. {1,2} with keyLen 4 and padding 0 gives
	 * {0,0,1,2}; longer keys keep their first keyLen bytes.
	 */
	protected static final byte[] padLeft(byte[] key, int keyLen, byte padding) {
		byte[] res = new byte[keyLen];
		int len = key.length <= keyLen ? key.length : keyLen;
		int start = keyLen - len;
		System.arraycopy(key, 0, res, start, len);
		for (int i = 0; i < start; i++) {
			res[i] = padding;
		}
		return res;
	}

	/**
	 * Left-aligns the key and fills the tail with padding, e.g. {1,2} with keyLen 4 and padding 0
	 * gives {1,2,0,0}.
	 */
	protected static final byte[] padRight(byte[] key, int keyLen, byte padding) {
		byte[] res = new byte[keyLen];
		int len = key.length <= keyLen ? key.length : keyLen;
		int start = keyLen - len;
		System.arraycopy(key, 0, res, 0, len);
		for (int i = 0; i < start; i++) {
			res[len + i] = padding;
		}
		return res;
	}

	/**
	 * Tries the expression as written and then up to three rewritten forms, each built from the
	 * previous one. If every attempt fails, the exception from the first attempt is rethrown, so
	 * the caller sees the error for the original text.
	 */
	protected static Object compileExpression( String exprText,  String provider)
			throws SQLException {
		try {
			return QueryExecutor.queryValue(1, exprText, provider);
		} catch (SQLException e1) {
			StringBuffer buf = new StringBuffer(exprText.length());
			char[][] keywords = {};
			// At each '.' with at least two characters after it, the text is compared,
			// case-insensitively, against each keyword table entry from the entry's second
			// character on.
			for (int i = 0; i < exprText.length(); i++) {
				if (exprText.charAt(i) == '.' && i < exprText.length() - 2) {
					int j;
					for (j = 0; j < keywords.length; j++) {
						if (i < exprText.length() + 1 - keywords[j].length) {
							int k;
							for (k = 1; k < keywords[j].length; k++) {
								char ch = exprText.charAt(i + k);
								if (ch >= 'a' && ch <= 'z') {
									ch -= ' '; // toupper
								}
								if (ch != keywords[j][k]) {
									break;
								}
							}
							if (k == keywords[j].length) {
								break;
							}
						}
					}
					if (j < keywords.length) {
						// A matched three-character entry becomes true or false, depending on
						// whether its second character is 'T'. A longer entry is written without
						// its first and last characters and with a space on each side.
						if (keywords[j].length == 3) {
							if (keywords[j][1] == 'T') {
								buf.append("true");
							} else {
								buf.append("false");
							}
						} else {
							buf.append(' ');
							buf.append(keywords[j], 1,
									keywords[j].length - 2);
							buf.append(' ');
						}
						// Skips the rest of the matched text; the loop increment then moves past
						// its last character.
						i += keywords[j].length - 1;
						continue; // string replaced
					}
				}
				buf.append(exprText.charAt(i));
			}
			exprText = buf.toString();
			try {
				return QueryExecutor.queryValue(1, exprText, provider);
			} catch (SQLException e2) {
				buf = new StringBuffer(exprText.length());
				// A '!' not followed by '=' becomes NOT, and a '#' becomes !=; either character in
				// the final position is copied unchanged.
				for (int i = 0; i < exprText.length(); i++) {
					if (exprText.charAt(i) == '!') {
						if (i < exprText.length() - 1 && exprText.charAt(i + 1) != '=') {
							buf.append(" NOT ");
							continue;
						}
					} else if (exprText.charAt(i) == '#' && i < exprText.length() - 1) {
						buf.append(" != ");
						continue;
					}
					buf.append(exprText.charAt(i));
				}
				exprText = buf.toString();
				try {
					return QueryExecutor.queryValue(1, exprText, provider);
				} catch (SQLException e3) {
					// Pairs of delimiter positions found from pos are turned into double quotes,
					// and the scan continues after each closing one until no pair is found or the
					// text ends; the result is then tried once more.
					try {
						// replace delimiter pairs with double quotes
						int pos = 0;
						int start;
						int end;
						char[] tmp = exprText.toCharArray();
						for (;;) {
							start = StringUtil.indexOf(tmp, pos, new char[]{});
							end = StringUtil.indexOf(tmp, pos, new char[]{});
							if (start < end && end >= 0) {
								tmp[end] = '"';
								tmp[start] = '"';
								pos = end + 1;
								if (pos < tmp.length) {
									continue;
								}
							}
							return QueryExecutor.queryValue(1, new String(tmp), provider);
						}
					} catch (SQLException e4) {
						// throw original exception
						throw e1;
					}
				}
			}
		}
	}

	/**
	 * Stores the storage array, the index of the file to use and the key layout, then decides from
	 * the file's type whether nodes are cached.
	 */
	protected DbfIndexBase(AbstractStorage[] fileSources, int sourceIndex,
			int headerSize, byte[] keyBytes, int keyLength, String indexName2,
			short indexType) throws SQLException {
		this.fileSources = fileSources;
		this.sourceIndex = sourceIndex;
		this.headerSize = headerSize;
		this.keyBytes = keyBytes;
		this.keyLength = keyLength;
		this.indexName2 = indexName2;
		this.indexType = indexType;
		// Local files use synchronized access, and so does RandomAccessFileStorage when SQLState
		// reports VM version 14 or later; in both cases no node cache is made. Every other storage
		// gets a RefCountCache.
		synchronizedAccess = getFile() instanceof LocalFile
				|| (SQLState.currentVMVersion >= 14 && getFile() instanceof RandomAccessFileStorage);
		if (!synchronizedAccess)
			nodeCache = new RefCountCache(553);
	}

	/**
	 * Returns null both on a miss and when there is no cache, so callers must then read the node
	 * from the file.
	 */
	protected BaseIndexNode getCachedNode(int offset) {
		if (nodeCache == null) {
			return null;
		}
		return (BaseIndexNode) nodeCache.acquire(new Integer(offset));
	}

	protected void addCachedNode(BaseIndexNode node) {
		if (nodeCache == null) {
			return;
		}
		if (nodeCache.size() >= MAX_CACHED_NODES) {
			nodeCache.selectVictim();
		}
		nodeCache.put(node);
	}

	/**
	 * Removes the node from the cache.
	 */
	protected void evictNode(BaseIndexNode node) {
		if (nodeCache == null) {
			return;
		}
		nodeCache.release(node);
	}

	/**
	 * Used after a page is rewritten directly on disk, as updatePageLink does, so a later lookup
	 * for that offset does not get the cached copy.
	 */
	protected void evictNodeAt(int offset) {
		if (nodeCache == null) {
			return;
		}
		nodeCache.release(new Integer(offset));
	}

	protected void clearCache() {
		if (nodeCache != null)
			nodeCache.reset();
	}

	protected abstract void saveNode() throws SQLException;

	protected AbstractStorage getFile() {
		return this.fileSources[this.sourceIndex];
	}

	/**
	 * In synchronized mode it saves pending state before returning rootNode, the owning index
	 * first for DBFExtendedTable and NtxIndexTag. Otherwise it returns rootNode as it is.
	 */
	protected BaseIndexNode loadRoot() throws SQLException {
		if (synchronizedAccess) {
			// The compiled expressions are captured before saving and restored afterwards, so any
			// change saveNode makes to them is undone.
			Object o = this.valueExpr;
			Object o1 = this.filterExpr;
			synchronized (this) {
				if (this instanceof DBFExtendedTable
						|| this instanceof NtxIndexTag) {
					DbfIndexBase theIndex = this instanceof DBFExtendedTable ? ((DBFExtendedTable) this).parent
							: ((NtxIndexTag) this).parent;
					if (theIndex != null)
						theIndex.saveNode();
				}
				saveNode();
				this.valueExpr = o;
				this.filterExpr = o1;
			}
		}
		return rootNode;
	}

	/**
	 * Rounds the file length up to a multiple of alignment and reserves one block there, e.g.
	 * length 1000 and alignment 512 give 1024. An alignment of 0 throws ArithmeticException.
	 */
	protected synchronized int allocateAligned( int alignment)
			throws SQLException {
		int size = (int) getFile().getLength();
		if (size % alignment != 0)
			size += alignment - size % alignment;
		// Writing one byte at the block's last position, 1535 in the example, extends the file, so
		// the next call sees the larger length.
		getFile().writeByteAt(size + alignment - 1, 0);
		return size;
	}

	/**
	 * For the first group of types this is Integer.MAX_VALUE - 0 - 1, because Character.MIN_VALUE
	 * is 0. Types 8, 0x100 and 0x10 get fixed bounds and any other type gets 0. openIndex passes
	 * the result as the second lock argument.
	 */
	protected long maxKeyValue(int indexType) {
		switch (indexType) {
			case 1 :
			case 2 :
			case 4 :
			case 0x20 :
			case 0x40 :
			case 0x80 :
			case 0x200 :
				return (long) Integer.MAX_VALUE
						- (long) Character.MIN_VALUE - 1;
			case 8 :
			case 0x100 :
				return 1000000000;
			case 0x10 :
				return 4294901759L;
			default :
				return 0;
		}
	}

	/**
	 * ((byte) 1 - Character.MIN_VALUE) evaluates to 1, so each listed type yields 1 and any other
	 * yields 512; openIndex passes this as the third lock argument.
	 */
	protected int pageSizeFor(int indexType) {
		switch (indexType) {
			case 1 :
			case 2 :
			case 4 :
			case 8 :
			case 16 :
			case 32 :
			case 64 :
			case 128 :
			case 256 :
			case 512 :
				return ((byte) 1 - Character.MIN_VALUE);
		}
		return 512;
	}

	/**
	 * Any SQLException from lock, a timeout included, is replaced by a message that names the
	 * file; the original exception is not chained.
	 */
	protected LockHandle openIndex(int indexType, boolean shareLock,
			int timeoutMillis) throws SQLException {
		try {
			return getFile().lock(null, maxKeyValue(indexType),
					pageSizeFor(indexType), shareLock, timeoutMillis);
		} catch (SQLException e) {
			throw SQLState.SQLException("Index file " + getFile()
					+ " has been locked by another process", 721152);
		}
	}

	/**
	 * Compiles the key expression into valueExpr and the filter text into filterExpr; either step
	 * is skipped when its text is null. With removeFieldPrefix, every "FIELD->" is removed before
	 * compiling.
	 */
	protected void compileIndexExpressions(String provider, boolean removeFieldPrefix)
			throws SQLException {
		try {
			if (expression != null) {
				if (removeFieldPrefix && expression.indexOf("FIELD->") >= 0) {
					this.valueExpr = compileExpression(
							new String(StringUtil.replaceAll(
									expression.toCharArray(),
									"FIELD->".toCharArray(), null)), provider);
				} else {
					this.valueExpr = compileExpression(expression, provider);
				}
			}
			if (expressionText2 != null) {
				if (removeFieldPrefix && expressionText2.indexOf("FIELD->") >= 0) {
					this.filterExpr = compileExpression(
							new String(StringUtil.replaceAll(
									expressionText2.toCharArray(),
									"FIELD->".toCharArray(), null)), provider);
				} else {
					this.filterExpr = compileExpression(expressionText2, provider);
				}
			}
		} catch (SQLException e) {
			// The message names the key expression while valueExpr is still null and the filter
			// text otherwise; the parser's exception is chained.
			SQLException e1 = SQLState.SQLException(
					"Can't parse index expression "
							+ (this.valueExpr == null ? expression
									: expressionText2),
					270336);
			e1.setNextException(e);
			throw e1;
		}
	}

	/**
	 * Computes the key pair for the record and passes it to the root's insert. The root is flushed
	 * in the finally block, so partial changes are written even if insert throws.
	 */
	protected synchronized boolean matchRecord(Object obj, int recno, String provider)
			throws SQLException {
		BaseIndexNode root = this.loadRoot();
		boolean result;
		try {
			result = root.insert(computeIndexValues(keyLength, obj, provider), recno);
		} finally {
			root.flush();
		}
		return result;
	}

	/**
	 * Same flow as matchRecord, but passes the key pair to the root's find, and flushes the root
	 * whether or not find throws.
	 */
	protected synchronized boolean addRecord(Object obj, int recno, String provider) throws SQLException {
		BaseIndexNode root = this.loadRoot();
		boolean result;
		try {
			result = root.find(computeIndexValues(keyLength, obj, provider), recno);
		} finally {
			root.flush();
		}
		return result;
	}

	/**
	 * Element 0 holds the evaluated key and element 1 the transformKey result, which by default is
	 * the same array. Both record methods pass keyLength as exprHandle.
	 */
	protected byte[][] computeIndexValues(int exprHandle, Object obj, String provider)
			throws SQLException {
		try {
			byte[][] indexBytes = new byte[2][];
			indexBytes[0] = evaluateExpression(exprHandle, obj, provider);
			indexBytes[1] = transformKey(indexBytes[0]);
			return indexBytes;
		} catch (SQLException e) {
			SQLException ex = SQLState.SQLException(
					"Failed to calculate index value for index expression "
							+ expression, 393216);
			ex.setNextException(e);
			throw ex;
		}
	}

	/**
	 * Returns only the raw evaluated key; transformKey is not applied.
	 */
	public byte[] convertToBytes(Object obj, String provider)
			throws SQLException {
		return evaluateExpression(keyLength, obj, provider);
	}

	/**
	 * Returns the key unchanged by default.
	 */
	protected byte[] transformKey(byte[] key) throws SQLException {
		return key;
	}

	protected abstract byte[] evaluateExpression(int exprHandle, Object obj, String provider)
			throws SQLException;

	protected abstract void readRecord(RecordSpillBuffer buf) throws SQLException;

	protected abstract boolean seekNext() throws SQLException;

	protected abstract int flushChanges();

	protected abstract int allocatePage() throws SQLException;

	protected abstract void seekRecord(int recno) throws SQLException;

}
