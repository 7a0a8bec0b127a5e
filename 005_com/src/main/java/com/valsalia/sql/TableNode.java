/*
 * Reads and writes the headers of index file pages, and turns column values into byte keys that
 * sort as unsigned bytes. A root node (null parent) reads its header in refresh: the page size,
 * scale, flags and key expression texts, after which it creates an IndexNode or IndexPageNode
 * handler. Child nodes take the root's page size and divisor, and forward nextKey, setPosition,
 * setOption and needsSync to it, so the whole file shares one free-record number and one change
 * counter. The static loadChildren, buildRootPage and writePage lay out a new file as a root
 * header, then one header plus an empty first node for each index. buildKey and convertValue
 * encode values by SQL type code and flip sign bits so that negative numbers sort before positive
 * ones.
 */
package com.valsalia.sql;

import com.valsalia.value.ExpressionOps;
import java.sql.SQLException;
import java.util.Date;

import com.dorlafen.global.LongValue;
import com.dorlafen.global.LongList;
import com.dorlafen.global.ValueConverter;
import com.dorlafen.global.ValueList;
import com.dorlafen.sql.DbValue;
import com.valsalia.concurrent.AbstractByteStore;
import com.valsalia.concurrent.ResourcePath;
import com.valsalia.concurrent.StorageConfig;
import com.valsalia.data.StoredTypes;
import com.valsalia.value.ExternalSorter;

public class TableNode extends IndexedCommand {

	static final int UNSET_FLAG = -1;
	protected int pageSize;
	/**
	 * Divisor that getScale applies to pageSize. It is 1 by default, 4 when refresh finds the
	 * descending mode, and copied from the parent's block-size-to-scale ratio on child nodes.
	 */
	private int sizeDivisor = 1;
	/**
	 * Both limits are set together in refresh, to pageSize minus 12 and pageSize minus 24.
	 */
	protected int leafCellLimit;
	protected int innerCellLimit;
	/**
	 * Page-type bits tested on header byte 14. refresh keeps at most one of them in pageTypeFlags,
	 * checking 128 first, then 64, then 32.
	 */
	protected static final short FLAG_TABLE_INTERIOR = 128;
	protected static final short FLAG_INDEX_INTERIOR = 64;
	protected static final short FLAG_INDEX_LEAF = 32;
	/**
	 * Null on the root. When set, counter, position and sync calls go to the parent instead of
	 * this node's own header.
	 */
	protected IndexedCommand parent = null;
	/**
	 * Filled only by loadChildren on a table-interior root, with one child for each key in the
	 * root's record list.
	 */
	protected IndexedCommand[] children;
	protected short pageTypeFlags;
	/**
	 * Read from header byte 494 onward in refresh. writePage encodes it back into the same place
	 * for TableNode columns.
	 */
	public short storedType = 0;
	/**
	 * Passed to convertValue and mapBytes. It holds a byte map (byte[] or byte[][]), or
	 * Boolean.TRUE when refresh reads stored type 2, which makes convertValue emit a fixed null
	 * key.
	 */
	protected Object defaultValue;
	/**
	 * Bit 2 of header byte 14. When set, convertValue prefixes each non-null key with
	 * Byte.MIN_VALUE and leaves null keys all zero, so nulls sort first.
	 */
	private boolean hasFlagNotNull;
	protected int headerFlags = 0;

	/**
	 * Header byte 15. refresh adds flag 8 when it is 5 and the flags are plain 1, and that flag
	 * selects IndexPageNode.
	 */
	protected int fileFormat = 0;
	protected static final int DEFAULT_BUFFER_SIZE = 1024;
	/**
	 * Sentinel meaning the SQL type has not been computed yet. getSqlType compares against it, and
	 * refresh overwrites it with 12 for table-interior pages.
	 */
	private int cachedType = -80298029;
	private int[] columnIndexes = null;

	/**
	 * Set by initPadding. getPadByte fills null keys and right-pads strings; getFillByte replaces
	 * trailing pad bytes in encodeValue.
	 */
	protected byte lowPadByte;
	private byte highPadByte;

	/**
	 * True when keyBuffer has changed in memory only. setOption writes the whole buffer back and
	 * clears the flag.
	 */
	private boolean dirty = false;
	/**
	 * Free record number from header bytes 4 to 7. The value -1 means there is none, so nextKey
	 * allocates a new block instead.
	 */
	private int recordNumber = 0;

	/**
	 * Returns a fixed constant for each listed type code; codes not listed give 0.
	 */
	public long getOffset(final int type) {
		switch (type) {
		case 1:
		case 2:
		case 32:
		case 64:
		case 128:
		case 2048: return 2147483646L;
		case 4:
		case 1024: return 1073741824L;
		case 8:
		case 16:
		case 256: return 999999999L;
		case 512: return 1073741822L;
		case 16384: return 4611686016279904254L;
		default: return 0;
		}
	}

	/**
	 * Same type codes as getOffset, mapped to a per-type length; codes not listed give 1024.
	 */
	public int getKeyLength(final int type) {
		switch (type) {
		case 1:
		case 2:
		case 32:
		case 64:
		case 128:
		case 512:
		case 2048:
		case 16384:return 1;
		case 4:
		case 1024:return 1073741823;
		case 8:
		case 16:
		case 256:return 2;
		default: return 1024;
		}
	}

	public final int getBlockSize() {
		return pageSize;
	}

	/**
	 * For example, a descending root has pageSize 4096 and sizeDivisor 4, which gives a scale of
	 * 1024.
	 */
	public int getScale() {
		return pageSize / sizeDivisor;
	}

	/**
	 * Computed once from getData and cached in cachedType. Type 4 is reported as 8 when the key is
	 * not unique and the expression text is RECNO(), compared ignoring case.
	 */
	public int getSqlType() {
		if (cachedType == -80298029) {
			cachedType = com.dorlafen.sql.SqlValues.getSqlType(getData());
			if (cachedType == 4 && !isUnique() && "RECNO()".equalsIgnoreCase(errorText)) { //$NON-NLS-1$
				cachedType = 8;
			}
		}
		return cachedType;
	}

	protected int[] getColumnIndexes() {
		if (columnIndexes == null) {
			columnIndexes = collectTypes(this);
		}
		return columnIndexes;
	}

	protected byte getPadByte() {
		return lowPadByte;
	}

	protected byte getFillByte() {
		return highPadByte;
	}

	/**
	 * The parameter, not the fileFormat field, decides the zero-padding case. For 2048 both pad
	 * bytes become 0, and entry 32 of the default byte map is set to 0 when it holds 17, in the
	 * array that replaces defaultValue.
	 */
	public void initPadding(int fileFormat) {
		lowPadByte = StoredTypes.padByteFor(storedType, getSqlType(), true);
		highPadByte = StoredTypes.padByteFor(storedType, getSqlType(), false);
		if (fileFormat == 2048) {
			lowPadByte = 0;
			highPadByte = 0;
			if (defaultValue instanceof byte[]) {
				byte[] original = (byte[]) defaultValue;
				if (original[32] == 17) {
					byte[] copy = com.dorlafen.global.ArrayUtil.copyOf(original);
					copy[32] = 0;
					defaultValue = copy;
				}
			} else if (defaultValue instanceof byte[][]) {
				byte[][] original = (byte[][]) defaultValue;
				if (original[32][0] == 17) {
					byte[][] copy = new byte[original.length][];
					for (int i = 0; i < copy.length; i++) {
						copy[i] = original[i];
					}
					copy[32] = com.dorlafen.global.ArrayUtil.copyOf(copy[32]);
					copy[32][0] = 0;
					defaultValue = copy;
				}
			}
		}
	}

	/**
	 * On the root the stored free record number is handed out once: the field becomes -1, that -1
	 * is written into header bytes 4 to 7, and the header is marked dirty. For example,
	 * recordNumber 7 returns 7 and the next call allocates. A lockable root, or one with no free
	 * record, allocates a new block of getBlockSize. Children use the parent's counter.
	 */
	public synchronized long nextKey() throws SQLException {
		if (parent == null) {
			int recordNum;
			if (recordNumber != -1 && !lockable) {
				recordNum = recordNumber;
				recordNumber = -1;
				com.dorlafen.global.ByteCodec.writeIntLE(recordNumber, keyBuffer, 4, 4);
				dirty = true;
			} else {
				recordNum = allocateAligned(getBlockSize());
			}
			return recordNum;
		} else {
			return parent.nextKey();
		}
	}

	/**
	 * Only the root keeps the value; a child passes it to its parent so the shared counter stays
	 * in one place.
	 */
	public synchronized void setPosition(int startFrom) throws SQLException {
		if (parent == null) {
			if (recordNumber != startFrom) {
				recordNumber = startFrom;
			}
		} else {
			parent.setPosition(startFrom);
		}
	}

	/**
	 * On a lockable root with start true, the counter at header bytes 8 to 11 is incremented and
	 * only those 4 bytes are written at recordOffset + 8. A dirty buffer is then flushed whole.
	 * Returns true when it flushed or when the parent reported a change.
	 */
	public synchronized boolean setOption(boolean start) throws SQLException {
		boolean changed = false;
		if (parent != null) {
			changed = parent.setOption(start);
		} else if (lockable && start) {
				com.dorlafen.global.ByteCodec.writeIntBE(com.dorlafen.global.ByteCodec.readUnsigned(keyBuffer, 8, 4) + 1, keyBuffer, 8, 4);
				getCurrentIndex().writeBytesAt(recordOffset + 8, keyBuffer, 8, 4);
		}
		if (dirty) {
			getCurrentIndex().writeFully(recordOffset, keyBuffer);
			dirty = false;
			return true;
		}
		return changed;
	}

	/**
	 * Saves the cached counter at bytes 8 to 11, re-reads the first 16 header bytes from storage,
	 * and reports whether the stored counter differs from the cached one.
	 */
	protected boolean needsSync() throws SQLException {
		if (parent != null) {
			return parent.needsSync();
		}
		int before = com.dorlafen.global.ByteCodec.readUnsigned(keyBuffer, 8, 4);
		getCurrentIndex().readRange(recordOffset, keyBuffer, 0, 16);
		return before != com.dorlafen.global.ByteCodec.readUnsigned(keyBuffer, 8, 4);
	}

	/**
	 * Expects the handler to be an IndexNode, which is the handler created when flag 8 is not set.
	 */
	public void load(ExternalSorter sortedOffsets) throws SQLException {
		((IndexNode) indexHandler).bulkLoad(sortedOffsets);
	}

	/**
	 * A child copies the parent's index flags, page size and divisor before refresh, because
	 * refresh derives these only for the root.
	 */
	protected TableNode(AbstractByteStore[] holders, int offset, long fp, IndexedCommand parent, byte[] buffer, int index, StorageConfig countHeaderSize, String lowerTableName) throws SQLException {
		super(holders, offset, fp, buffer, index, countHeaderSize, lowerTableName);
		this.parent = parent;
		if (parent != null) {
			setIndexFlags(parent.getIndexFlags());
			pageSize = parent.getBlockSize();
			sizeDivisor = parent.getBlockSize() / parent.getScale();
		}
		refresh();
		// The index name is set after refresh because refresh reads errorText from the header.
		if (buffer == null) {
			setIndexName(errorText);
		}
	}

	public void refresh() throws SQLException {
		// Reads the 512-byte header. The buffer grows to 1024 later for pages that carry
		// expression texts.
		keyBuffer = new byte[512];
		getCurrentIndex().readAt(recordOffset, keyBuffer);
		if (parent == null) {
			// If the 4-byte value at offset 0 is not a multiple of 512, the root uses the
			// descending mode with a 4096 page size and a divisor of 4. Otherwise the page size
			// comes from bytes 36 and 37; it falls back to 512 when zero or not a multiple of 512,
			// and a valid stored size marks the node unique.
			setDescending((com.dorlafen.global.ByteCodec.readUnsignedLE(keyBuffer, 0, 4) % 512) != 0);
			if (isDescending()) {
				sizeDivisor = 4;
				pageSize = 1024 * sizeDivisor;
			} else {
				pageSize = com.dorlafen.global.ByteCodec.readUnsignedLE(keyBuffer, 36, 2);
				if (pageSize == 0 || pageSize % 512 != 0) {
					pageSize = 512;
				} else {
					setUnique(true);
				}
			}
		}
		rowCount = readScaledInt(keyBuffer, 0);
		recordNumber = readScaledInt(keyBuffer, 4);
		// Bytes 12 and 13 hold the position. buildKey passes it to convertValue as the key length.
		position = com.dorlafen.global.ByteCodec.readUnsignedLE(keyBuffer, 12, 2);
		headerFlags = keyBuffer[14];
		// Flag 4 wins when both bit 4 and bit 1 are set; with neither set the flags default to 1.
		if ((headerFlags & 4) != 0) {
			setFlags(4);
		} else if ((headerFlags & 1) != 0) {
			setFlags(2);
		} else {
			setFlags(1);
		}
		hasFlagNotNull = (headerFlags & 2) != 0;
		if ((headerFlags & 128) != 0) {
			pageTypeFlags = FLAG_TABLE_INTERIOR;
		} else if ((headerFlags & FLAG_INDEX_INTERIOR) != 0) {
			pageTypeFlags = FLAG_INDEX_INTERIOR;
		} else if ((headerFlags & FLAG_INDEX_LEAF) != 0) {
			pageTypeFlags = FLAG_INDEX_LEAF;
		}
		// On the root a stored 0 means there is no free record, so it is mapped to -1, the value
		// nextKey checks for.
		if (parent == null && recordNumber == 0) {
			recordNumber = -1;
		}
		fileFormat = keyBuffer[15];
		if (fileFormat == 5 && getFlags() == 1) {
			setFlags(getFlags() | 8);
		}
		// rowCount must be a whole multiple of the scale and at least one unit. With a scale of
		// 512, a rowCount of 1024 passes, while 1000 or 0 falls through to the exception below.
		if (rowCount >= getScale() && rowCount % getScale() == 0) {
			leafCellLimit = pageSize - 12;
			innerCellLimit = pageSize - 24;
			// Table-interior pages get SQL type 12 and parse no key expression.
			if ((pageTypeFlags & FLAG_TABLE_INTERIOR) != 0) {
				cachedType = 12;
				flagArray = new boolean[] { false };
				intArray = new int[] { position };
			} else {
				if ((pageTypeFlags & FLAG_INDEX_LEAF) == 0 || (pageTypeFlags & FLAG_INDEX_INTERIOR) != 0) {
					storedType = StoredTypes.readStoredType(keyBuffer, 494, label);
					switch (storedType) {
					case 2:
						defaultValue = Boolean.TRUE;
						break;
					default:
						defaultValue = StoredTypes.defaultValueOf(storedType);
						break;
					}
				}
				// Bit 0 of byte 502 goes to flagArray[0]. The lengths at 510 (first text) and 506
				// (second text) each count one extra byte, so a value of 1 or less means the text
				// is empty.
				flagArray = new boolean[] { (keyBuffer[502] & 1) != 0 };
				intArray = new int[] { position };
				int secondLen = com.dorlafen.global.ByteCodec.readUnsignedLE(keyBuffer, 506, 2);
				int firstLen = com.dorlafen.global.ByteCodec.readUnsignedLE(keyBuffer, 510, 2);
				// The second half of the header, where the expression texts start at byte 512, is
				// read into the enlarged buffer.
				keyBuffer = com.dorlafen.global.ArrayUtil.copyRange(keyBuffer, 0, 512, 1024);
				getCurrentIndex().readRange(recordOffset + 512, keyBuffer, 512, 512);
				if (firstLen > 1) {
					errorText = com.dorlafen.global.StringUtil.newString(keyBuffer, 512, firstLen - 1, label);
					if (secondLen > 1) {
						// The second text follows the first. For example, firstLen 6 puts 5 bytes
						// at 512 and starts the second text at 518.
						sourceName = com.dorlafen.global.StringUtil.newString(keyBuffer, 512 + firstLen, secondLen - 1, label);
					}
				}
				parseIndexExpression(label, true);
			}
			if ((getFlags() & 8) != 0) {
				indexHandler = new IndexPageNode(this);
			} else {
				indexHandler = new IndexNode(this);
			}
			return;
		}
		// Reached when rowCount fails the multiple-of-scale check above.
		throw com.dorlafen.global.SqlErrors.createSqlException(rowCount + " is an invalid file point for root node", //$NON-NLS-1$
				139264);
	}

	public void reset() throws SQLException {
		// Validates the data and meta expressions before their text is encoded into the header.
		ExpressionOps.containsUnresolved(getData());
		if (getMeta() != null) {
			ExpressionOps.containsUnresolved(getMeta());
		}
		// Requires keyBuffer to be 1024 bytes long, as refresh makes it for pages that are not
		// table-interior. The first text length plus one is stored at both 510 and 504.
		byte[] exprBytes = com.dorlafen.global.StringUtil.getBytes(getData().toString(), label);
		byte[] secondBytes = getMeta() != null ? com.dorlafen.global.StringUtil.getBytes(getMeta().toString(), label) : null;
		if (exprBytes.length > 511) {
			throw com.dorlafen.global.SqlErrors.createSqlException("the length of " + getData() + " expression is over 511 bytes limitation." //$NON-NLS-1$ //$NON-NLS-2$
					, 139264);
		}
		int len = exprBytes.length + 1;
		com.dorlafen.global.ByteCodec.writeIntLE(len, keyBuffer, 510, 2);
		com.dorlafen.global.ByteCodec.writeIntLE(len, keyBuffer, 504, 2);
		com.dorlafen.global.ArrayUtil.copy(exprBytes, keyBuffer, 512);
		if (secondBytes != null) {
			// The second text shares the space left after the first. For example, a 10-byte first
			// text gives len 11, which allows up to 500 bytes for the second.
			if (secondBytes.length > 511 - len) {
				throw com.dorlafen.global.SqlErrors.createSqlException("the length of " + getData() + " for " + getMeta() //$NON-NLS-1$ //$NON-NLS-2$
						+ " expression is over 510 bytes limitation." //$NON-NLS-1$
						, 139264);
			}
			com.dorlafen.global.ArrayUtil.copy(secondBytes, keyBuffer, 512 + len);
			com.dorlafen.global.ByteCodec.writeIntLE(secondBytes.length + 1, keyBuffer, 506, 2);
		} else {
			com.dorlafen.global.ByteCodec.writeIntLE(1, keyBuffer, 506, 2);
		}
		dirty = true;
		// Flushes the dirty header at once. Passing false skips the counter increment.
		setOption(false);
	}

	public static IndexedCommand[] loadChildren(AbstractByteStore[] holders, int offset, short storedType, StorageConfig countHeaderSize, String lowerTableName) throws SQLException {
		// Byte 14 of the store's header decides the shape. A table-interior root yields its
		// children; otherwise a single node is returned.
		int flags = holders[offset].readByteAt(14L);
		if ((flags & 128) != 0) {
			TableNode rootNode = new TableNode(holders, offset, 0, null, null, 0, countHeaderSize, lowerTableName);
			if ((flags & 128) != 0) {
				LongList positions = rootNode.indexHandler.createBuffer();
				// Without positions, children stays null and null is returned.
				if (positions != null && positions.getPosition() > 0) {
					rootNode.children = new IndexedCommand[(int) positions.getPosition()];
					ValueList records = ((IndexNode) rootNode.indexHandler).getRecordList();
					for (int idx = 0; idx < rootNode.children.length; idx++) {
						byte[] key = (byte[]) records.get3(idx);
						byte[] padded = com.dorlafen.global.ArrayUtil.copyUntil(key, 0, key.length, (byte) 0);
						// Each child gets the root as parent, its key as buffer, a 1-based index,
						// and the header offset scaled up from its stored position.
						rootNode.children[idx] = new TableNode(holders, offset, rootNode.scaleLongUp(positions.advance(idx)), rootNode, padded, idx + 1, countHeaderSize, lowerTableName);
					}
				}
			}
			return rootNode.children;
		} else {
			IndexedCommand[] values = new IndexedCommand[1];
			// Pages with an index bit become a TableNode; others become a HeaderedTable with the
			// given stored type.
			if ((flags & FLAG_INDEX_INTERIOR) != 0 || (flags & FLAG_INDEX_LEAF) != 0) {
				values[0] = new TableNode(holders, offset, 0, null, null, 1, countHeaderSize, lowerTableName);
			} else {
				values[0] = new HeaderedTable(holders, offset, 0, null, 1, storedType, countHeaderSize, lowerTableName);
			}
			return values;
		}
	}

	/**
	 * Page size from the largest key length: for example, 40 gives 1024 and 200 gives 4096.
	 */
	protected static int pageSizeFor(int numberOfRecords) {
		if (numberOfRecords <= 32) {
			return 512;
		} else if (numberOfRecords <= 64) {
			return 1024;
		} else if (numberOfRecords <= 128) {
			return 2048;
		} else {
			return 4096;
		}
	}

	/**
	 * Lays out a new file: a root header and node, then a header and empty first node for each
	 * entry of indexMeta. The root names each index using a 10-byte key (rootInfo.position).
	 */
	public static final void buildRootPage(int rootPg, AbstractByteStore store, boolean igorneKey, ColumnInfo[] indexMeta, StorageConfig countHeaderSize, String lowerTableName) throws SQLException {
		ColumnInfo rootInfo = new ColumnInfo();
		rootInfo.position = 10;
		int elemSize = 1;
		int pageSize;
		// A unique layout sizes pages by the longest key, counting the root's 10. The descending
		// layout uses 4096-byte pages split into 4 elements, and the plain layout uses 512.
		if (testUniqueBit(rootPg)) {
			int maxPos = rootInfo.position;
			for (int idx = 0; idx < indexMeta.length; idx++) {
				if (maxPos < indexMeta[idx].position) {
					maxPos = indexMeta[idx].position;
				}
			}
			pageSize = pageSizeFor(maxPos);
		} else if (testDescendingBit(rootPg)) {
			elemSize = 4;
			pageSize = 1024 * elemSize;
		} else {
			pageSize = 512;
		}
		int stride = pageSize / elemSize;
		int bufLen = 1024;
		// Adjusts the 1024-byte header size when it is not a multiple of the stride. For example,
		// a stride of 2048 gives 1024 / 2048 + 2048 = 2048.
		if (bufLen % stride != 0) {
			bufLen = bufLen / stride + stride;
		}
		int rootSpan;
		// In descending mode all headers come first, so the root's node starts after 1 + n header
		// slots. Otherwise it directly follows the root header.
		if (testDescendingBit(rootPg)) {
			rootSpan = bufLen * (1 + indexMeta.length);
		} else {
			rootSpan = bufLen;
		}
		writePage(rootPg, 0, store, rootSpan, igorneKey, rootInfo, true, stride, elemSize, lowerTableName);
		TableNode rootNode = new TableNode(new AbstractByteStore[] { store }, 0, 0, null, null, 0, countHeaderSize,
				lowerTableName);
		byte[][] keys = new byte[indexMeta.length][rootInfo.position];
		int[] offsets = new int[indexMeta.length];
		for (int col = 0; col < indexMeta.length; col++) {
			byte[] raw = ValueConverter.toBytes(indexMeta[col].getIndexName(lowerTableName), lowerTableName);
			// Each index name is truncated or zero-padded to exactly 10 bytes.
			int copyLen = raw.length <= rootInfo.position ? raw.length : rootInfo.position;
			for (int k = 0; k < copyLen; k++) {
				keys[col][k] = raw[k];
			}
			for (int k = copyLen; k < rootInfo.position; k++) {
				keys[col][k] = (byte) 0;
			}
			int pageStart;
			// Descending with bufLen 1024, pageSize 4096 and two indexes: headers sit at 1024 and
			// 2048, and their nodes at 7168 and 11264, after the root node at 3072. The plain
			// layout with bufLen 1024 and pageSize 512 puts the first header at 1536 and its node
			// at 2560, then the second header at 3072.
			if (testDescendingBit(rootPg)) {
				offsets[col] = bufLen * (1 + col);
				pageStart = bufLen * (1 + indexMeta.length) + pageSize * (col + 1);
			} else {
				offsets[col] = (bufLen + pageSize) * (col + 1);
				pageStart = offsets[col] + bufLen;
			}
			writePage(rootPg, offsets[col], store, pageStart, igorneKey, indexMeta[col], false, stride, elemSize, lowerTableName);
		}
		// Names are registered only after every page has been written. Each name maps to its
		// header offset scaled down, and flushPending then writes the root's records.
		for (int col = 0; col < indexMeta.length; col++) {
			rootNode.indexHandler.decodeForward(keys[col], rootNode.scaleDown(offsets[col]));
		}
		rootNode.indexHandler.flushPending();
	}

	private static boolean hasReadOnlyBit(ColumnInfo column) {
		DbValue value = ColumnInfo.getSourceRef(column);
		return value != null ? value.isReadOnly() : false;
	}

	/**
	 * Writes one header of bufLen bytes at start and an empty first node of stride * elemSize
	 * bytes at end. The end offset is stored scaled in the header, so readers find the node from
	 * the header alone.
	 */
	public static final void writePage(int pageType, long start, AbstractByteStore store, long end, boolean ignore, ColumnInfo column, boolean isTableNode, int stride, int elemSize, String lowerTableName) throws SQLException {
		int bufLen = 1024;
		if (bufLen % stride != 0) {
			bufLen = bufLen / stride + stride;
		}
		byte[] buf = new byte[bufLen];
		// Page types with the unique bit never get the read-only mark.
		boolean readOnly = testUniqueBit(pageType) ? false : hasReadOnlyBit(column);
		int nodeSize = stride * elemSize;
		writeScaledLong(end, buf, 0, pageType, stride);
		// The ternary adds 1 in this branch, so a read-only non-TableNode column is stored with
		// position plus one.
		if (readOnly && !(column instanceof TableNode)) {
			com.dorlafen.global.ByteCodec.writeIntLE(column.position + (readOnly ? 1 : 0)
					, buf, 12, 2);
		} else {
			com.dorlafen.global.ByteCodec.writeIntLE(column.position, buf, 12, 2);
		}
		if (isTableNode) {
			// Root header: byte 14 sets the 128, 64 and 32 page bits, and format 1 marks it.
			// Lengths of 1 mean that both expression texts are empty.
			buf[14] = (byte) -32;
			buf[15] = (byte) 1;
			if (testDescendingBit(pageType)) {
				// The descending layout also records a fixed marker, the node size and the stride.
				com.dorlafen.global.ByteCodec.writeIntLE(43981, buf, 16, 2);
				com.dorlafen.global.ByteCodec.writeIntLE(nodeSize, buf, 20, 2);
				com.dorlafen.global.ByteCodec.writeIntLE(stride, buf, 24, 2);
			}
			if (testUniqueBit(pageType)) {
				com.dorlafen.global.ByteCodec.writeIntLE(nodeSize, buf, 36, 2);
			}
			buf[504] = (byte) 1;
			buf[506] = (byte) 1;
			buf[510] = (byte) 1;
		} else {
			buf[14] = (byte) 32;
			// An index header not at offset 0 gets the interior bit 64 along with the leaf bit 32.
			// Unique or ignore wins over flag 4.
			if (start != 0) {
				buf[14] |= 64;
			}
			if (ignore || (column.getFlags() & 2) != 0) {
				buf[14] |= 1;
			} else if ((column.getFlags() & 4) != 0) {
				buf[14] |= 4;
			}
			if (readOnly) {
				buf[14] |= 2;
			}
			if (column.getMeta() != null) {
				buf[14] |= 8;
			}
			buf[15] = (byte) 2;
			if ((column.getFlags() & 8) != 0) {
				buf[15] = (byte) 5;
			}
			if (testUniqueBit(pageType)) {
				com.dorlafen.global.ByteCodec.writeIntLE(nodeSize, buf, 36, 2);
			}
			// The stored type is written only when some bit besides the base 32 is set.
			if (buf[14] != 32) {
				com.dorlafen.global.ArrayUtil.copy(StoredTypes.encodeStoredType(
						column instanceof TableNode ? ((TableNode) column).storedType : (short) 0)
						, buf, 494, 7);
			}
			if (column.flagArray[0]) {
				buf[502] |= 1;
			}
			// Same text layout and limits as reset.
			byte[] exprBytes = com.dorlafen.global.StringUtil.getBytes(column.errorText, lowerTableName);
			if (exprBytes.length > 511) {
				throw com.dorlafen.global.SqlErrors.createSqlException("the length of " + column.errorText + " expression is over 511 bytes limitation." //$NON-NLS-1$ //$NON-NLS-2$
						, 139264);
			}
			int len = exprBytes.length + 1;
			com.dorlafen.global.ByteCodec.writeIntLE(len, buf, 510, 2);
			com.dorlafen.global.ByteCodec.writeIntLE(len, buf, 504, 2);
			com.dorlafen.global.ArrayUtil.copy(exprBytes, buf, 512);
			if (column.getMeta() != null) {
				byte[] secondBytes = com.dorlafen.global.StringUtil.getBytes(column.sourceName, lowerTableName);
				if (secondBytes.length > 511 - len) {
					throw com.dorlafen.global.SqlErrors.createSqlException("the length of " + column.errorText + " for " + column.sourceName + " expression is over 510 bytes limitation." //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
							, 139264);
				}
				com.dorlafen.global.ArrayUtil.copy(secondBytes, buf, 512 + len);
				com.dorlafen.global.ByteCodec.writeIntLE(secondBytes.length + 1, buf, 506, 2);
			} else {
				com.dorlafen.global.ByteCodec.writeIntLE(1, buf, 506, 2);
			}
		}
		byte[] pageBytes = new byte[nodeSize];
		// The empty first node uses the IndexPageNode form under flag 8. Otherwise it is an
		// IndexNode header whose free space is nodeSize minus 24, sized from the key's bit length.
		if ((column.getFlags() & 8) != 0) {
			IndexPageNode.writeNode(pageBytes, 3, null, 0, -1, -1);
		} else {
			IndexNode.writeHeader(pageBytes, 3, 0, (nodeSize - 6) - 18, -1, -1, IndexNode.bitLength(column.position),
					3);
		}
		// header and first node are contiguous: write them in one go
		if (end == start + buf.length) {
			store.writePairAt(start, buf, pageBytes);
		} else {
			store.writeFully(start, buf);
			store.writeFully(end, pageBytes);
		}
	}

	/**
	 * Empties the store and rebuilds it. A named first handler gets the full multi-index layout;
	 * otherwise a single header is rewritten at the node's offset with its first node at rowCount.
	 */
	protected void build(ResourcePath dbNode, AbstractByteStore store, AbstractIndexKey[] indexHandlers, String fileExtension, AbstractTable owner) throws SQLException {
		IndexedCommand node = (IndexedCommand) indexHandlers[0];
		store.truncate(0);
		if (node.getIndexName(owner.getCharset()) != null) {
			buildRootPage(node.getIndexFlags(), store, false, indexHandlers, dbNode.getOptions(),
					owner.getCharset());
		} else {
			writePage(node.getIndexFlags(), node.recordOffset, store, node.rowCount, false, node, false,
					node.getScale(), node.getBlockSize() / node.getScale(), owner.getCharset());
		}
	}

	/**
	 * Unique keys are encoded over the column indexes. Otherwise the value is converted at width
	 * index, and string or binary types are trimmed of trailing zeros and then padded back to
	 * index bytes: on the left with spaces for boolean expressions, or on the right with the pad
	 * byte.
	 */
	protected byte[] buildKey(int index, Object obj, String lowerTableName2) throws SQLException {
		if (isUnique()) {
			return encodeKey(getSqlType(), getColumnIndexes(), obj, lowerTableName2);
		}
		byte[] bs = convertValue(getFlags(), getSqlType(), obj, index, position, lowerTableName2, hasFlagNotNull, defaultValue,
				getPadByte());
		switch (getSqlType()) {
		case -4:
		case -3:
		case -2:
		case -1:
		case 1:
		case 12:
			// The all-zero null key of a not-null-flagged index is not trimmed, so it keeps its
			// full width.
			if (!hasFlagNotNull || bs[0] != 0) {
				bs = com.dorlafen.global.ArrayUtil.trimTrailing(bs, (byte) 0);
			}
			if (IndexedCommand.isBooleanExpression(getData())) {
				bs = padLeft(bs, index, (byte) 32);
				break;
			} else {
				bs = padRight(bs, index, getPadByte());
				break;
			}
		}
		return bs;
	}

	protected byte[] encodeValue(byte[] bs, boolean isNullMarker) throws SQLException {
		// Applies only to string and binary types, and only when the pad and fill bytes differ;
		// other input is returned unchanged.
		if (isNullMarker && getPadByte() != getFillByte() && bs != null) {
			switch (getSqlType()) {
			case -4:
			case -3:
			case -2:
			case -1:
			case 1:
			case 12:
				if (IndexedCommand.isBooleanExpression(getData())) {
					bs = padLeft(bs, bs.length, (byte) 32);
				} else {
					bs = padBytes(bs, bs.length, getPadByte(), getFillByte());
				}
			}
		}
		return bs;
	}

	/**
	 * Copies up to scaledLength bytes, fills the tail with rightPadByte (zero leaves it zero),
	 * then turns trailing padByte runs into rightPadByte. For example, {65,32,32} with length 5,
	 * pad 32 and rightPad 1 gives {65,1,1,1,1}.
	 */
	protected static final byte[] padBytes(byte[] bs, int scaledLength, byte padByte, byte rightPadByte) {
		byte[] ss = new byte[scaledLength];
		int copyLen = bs.length <= scaledLength ? bs.length : scaledLength;
		System.arraycopy(bs, 0, ss, 0, copyLen);
		if (rightPadByte != 0 && scaledLength > copyLen) {
			com.dorlafen.global.ArrayUtil.fill(ss, copyLen, scaledLength - copyLen, rightPadByte);
		}
		int idx = copyLen - 1;
		if (padByte != rightPadByte) {
			while (idx >= 0 && ss[idx] == padByte) {
				ss[idx] = rightPadByte;
				idx--;
			}
		}
		return ss;
	}

	private static final byte[] convertValue(int flags2, int sqlType, Object value, int scaledLength, int keyLength, String lowerTableName, boolean indexFlag, Object defaultValue2, byte padByte) throws SQLException {
		// A null value becomes scaledLength bytes. With indexFlag these stay zero and sort before
		// the Byte.MIN_VALUE prefix of non-null keys. Without it, strings get pad bytes or a fixed
		// 6-byte key, and dates get Byte.MIN_VALUE first.
		if (value == null) {
			byte[] ss = new byte[scaledLength];
			if (!indexFlag) {
				switch (sqlType) {
				case -4:
				case -3:
				case -2:
				case -1:
				case 1:
				case 12:
					if (defaultValue2 == Boolean.TRUE) {
						ss = new byte[] { 7, 2, 1, 1, 1, 1 };
						break;
					} else {
						com.dorlafen.global.ArrayUtil.fill(ss, padByte);
						break;
					}
				case 91:
				case 92:
				case 93:
					ss[0] = Byte.MIN_VALUE;
					break;
				}
			}
			return ss;
		}
		switch (sqlType) {
		case -7:
		case 16: {
			byte[] ss = new byte[scaledLength];
			int pos = 0;
			if (indexFlag) {
				ss[pos++] = Byte.MIN_VALUE;
			}
			// Flag 8 stores 1 for true and leaves 0 for false; other flags store one of two fixed
			// codes.
			switch (flags2) {
			case 8:
				if (ValueConverter.toBoolean(value, lowerTableName)) {
					ss[pos] = 1;
				}
				break;
			default:
				if (ValueConverter.toBoolean(value, lowerTableName)) {
					ss[pos] = 84;
				} else {
					ss[pos] = 70;
				}
				break;
			}
			return ss;
		}
		case -6:
		case -5:
		case 4:
		case 5: {
			int f = ValueConverter.toInt(value, lowerTableName);
			// flip the sign bit so that signed values sort as unsigned bytes
			int encoded;
			// For example, 5 becomes 0x80000005 and -1 becomes 0x7FFFFFFF, so -1 sorts below 5.
			if (f >= 0) {
				encoded = f | Integer.MIN_VALUE;
			} else {
				encoded = f & Integer.MAX_VALUE;
			}
			if (indexFlag) {
				byte[] ss = new byte[5];
				ss[0] = Byte.MIN_VALUE;
				com.dorlafen.global.ByteCodec.writeIntBE(encoded, ss, 1, 4);
				return ss;
			} else {
				return com.dorlafen.global.ByteCodec.intToBytes(encoded);
			}
		}
		case -4:
		case -3:
		case -2:
		case -1:
		case 1:
		case 12: {
			byte[] bs = ValueConverter.toBytes(value, lowerTableName);
			if (bs == null) {
				if (indexFlag) {
					return new byte[1];
				}
				bs = com.dorlafen.global.SqlTypes.EMPTY_BYTES;
			}
			// With indexFlag, one byte of the width is kept for the prefix. The result is cut to
			// scaledLength when the map widened it.
			byte[] ss = mapBytes(bs, defaultValue2, indexFlag ? scaledLength - 1
					: scaledLength, keyLength);
			if (indexFlag) {
				byte[] bs2 = new byte[ss.length + 1];
				bs2[0] = Byte.MIN_VALUE;
				com.dorlafen.global.ArrayUtil.copy(ss, bs2, 1);
				ss = bs2;
			}
			if (ss.length > scaledLength) {
				ss = com.dorlafen.global.ArrayUtil.copyRange(ss, 0, scaledLength);
			}
			return ss;
		}
		case 2:
		case 3:
		case 6:
		case 7:
		case 8: {
			byte[] d64 = com.dorlafen.global.ByteCodec.longToBytes(Double.doubleToLongBits(ValueConverter.toDoubleWithFallbacks(value, lowerTableName, null)));
			// Positive doubles get their sign bit set, and negative ones have every bit inverted.
			// For example, 1.0 becomes 0xBFF0... and -1.0 becomes 0x400F..., which keeps numeric
			// order.
			if ((d64[0] & 128) == 0) {
				d64[0] = (byte) (d64[0] | 128);
			} else {
				for (int idx = 0; idx < d64.length; idx++) {
					d64[idx] = (byte) (d64[idx] ^ -1);
				}
			}
			if (indexFlag) {
				byte[] bs2 = new byte[9];
				bs2[0] = Byte.MIN_VALUE;
				com.dorlafen.global.ArrayUtil.copy(d64, bs2, 1);
				return bs2;
			} else {
				return d64;
			}
		}
		case 91:
		case 92:
		case 93: {
			long millis = com.dorlafen.global.DateUtils.toLocalMillis((Date) ValueConverter.toUtilDate(value, lowerTableName));
			// A zero time skips rebasing. Other times become a day count shifted left by 31 plus a
			// constant; timestamps add a fraction from the second of day, rounded up when its last
			// digit exceeds 7. Negative results are complemented so that order holds.
			if (millis != 0) {
				if (sqlType == 93) {
					long seconds = (millis % 86400000) / 1000;
					long frac = (seconds * 116480) / 86399;
					long fracRounded;
					if (frac % 10 > 7) {
						fracRounded = (frac / 10) + 1;
					} else {
						fracRounded = frac / 10;
					}
					millis = 4702495534168932352L + (seconds * 24855 + fracRounded)
							+ ((millis / 86400000) << 31);
				} else {
					millis = ((millis / 86400000) << 31) + 4702495534168932352L;
				}
			}
			long encoded;
			if (millis >= 0) {
				encoded = millis | Long.MIN_VALUE;
			} else {
				encoded = ~millis;
			}
			if (indexFlag) {
				byte[] ss = new byte[9];
				ss[0] = Byte.MIN_VALUE;
				com.dorlafen.global.ByteCodec.writeLongBE(encoded, ss, 1, 8);
				return ss;
			} else {
				return com.dorlafen.global.ByteCodec.longToBytes(encoded);
			}
		}
		case 1112: {
			// Uses the same sign flip as the int case, over 64 bits.
			long v16 = value instanceof LongValue ? ((LongValue) value).getValue()
					: ValueConverter.toScaledLong(value, lowerTableName);
			long encoded;
			if (v16 >= 0) {
				encoded = v16 | Long.MIN_VALUE;
			} else {
				encoded = v16 & Long.MAX_VALUE;
			}
			if (indexFlag) {
				byte[] ss = new byte[9];
				ss[0] = Byte.MIN_VALUE;
				com.dorlafen.global.ByteCodec.writeLongBE(encoded, ss, 1, 8);
				return ss;
			} else {
				return com.dorlafen.global.ByteCodec.longToBytes(encoded);
			}
		}
		default:
			throw com.dorlafen.global.SqlErrors.createSqlException("Failed to transfer class " + value.getClass().getName() //$NON-NLS-1$
					+ ": " + value + " to byte[] because data type is " + sqlType + "." //$NON-NLS-1$ //$NON-NLS-2$
					, 139264);
		}
	}

	private static byte[] mapBytes(byte[] fixedData, Object sb, int pos, int sqlType) {
		// Without a map the bytes are returned as they are. Trailing spaces are skipped and never
		// mapped.
		if (sb == null) {
			return fixedData;
		}
		int idx = fixedData.length - 1;
		while (idx >= 0 && fixedData[idx] == 32) {
			idx--;
		}
		if (sb instanceof byte[]) {
			byte[] charstring = (byte[]) sb;
			// Translates each byte in place through the 256-entry table, so the caller's array
			// changes.
			while (idx >= 0) {
				fixedData[idx] = charstring[fixedData[idx] & 255];
				idx--;
			}
		} else {
			if (sb instanceof byte[][]) {
				// Produces double the length: all first-level weights, then all second-level
				// weights. This makes the first level decide order before the second.
				byte[][] map = (byte[][]) sb;
				byte[] ss = new byte[fixedData.length << 1];
				int idx2 = 0;
				for (int idx3 = 0; idx3 < fixedData.length; idx3++) {
					int i2 = idx2;
					idx2++;
					ss[i2] = map[fixedData[idx3] & 255][0];
				}
				for (int idx4 = 0; idx4 < fixedData.length; idx4++) {
					int i3 = idx2;
					idx2++;
					ss[i3] = map[fixedData[idx4] & 255][1];
				}
				return ss;
			}
			// The last argument is the keyLength that convertValue passes in.
			return KeyTransformer.transform(fixedData, sqlType);
		}
		return fixedData;
	}

	/**
	 * Reverses a byte[] map by finding the first table index holding each byte, with 0 when no
	 * index holds it. For example, 65 stored at index 3 maps back to 3. Trailing zeros are trimmed
	 * in every case.
	 */
	protected static byte[] mapKeyBytes(byte[] fixedData, Object sb) {
		if (sb == null) {
			return com.dorlafen.global.ArrayUtil.trimTrailing(fixedData, (byte) 0);
		} else if (sb instanceof byte[]) {
			byte[] charstring = (byte[]) sb;
			byte[] key = new byte[fixedData.length];
			for (int idx = 0; idx < fixedData.length; idx++) {
				int position = -1;
				while (true) {
					position++;
					if (position >= charstring.length) {
						break;
					}
					if (fixedData[idx] == charstring[position]) {
						key[idx] = (byte) position;
						break;
					}
				}
			}
			return com.dorlafen.global.ArrayUtil.trimTrailing(key, (byte) 0);
		} else if (sb instanceof byte[][]) {
			byte[][] map = (byte[][]) sb;
			byte[] ss = new byte[fixedData.length << 1];
			int idx2 = 0;
			for (int idx3 = 0; idx3 < fixedData.length; idx3++) {
				int i2 = idx2;
				idx2++;
				ss[i2] = map[fixedData[idx3] & 255][0];
			}
			for (int idx4 = 0; idx4 < fixedData.length; idx4++) {
				int i3 = idx2;
				idx2++;
				ss[i3] = map[fixedData[idx4] & 255][1];
			}
			return com.dorlafen.global.ArrayUtil.trimTrailing(ss, (byte) 0);
		} else {
			return KeyTransformer.transform(fixedData);
		}
	}

	/**
	 * Only descending mode with SQL type 12 uses the zero-last comparison. A null b returns 0 for
	 * a null a and Integer.MAX_VALUE otherwise.
	 */
	public int compareRange(byte[] a, int aOffset, int aLen, byte[] b) {
		if (isDescending()) {
			switch (getSqlType()) {
			case 12:
				if (b == null) {
					return a == null ? 0 : Integer.MAX_VALUE;
				}
				return compareBytesRange(a, aOffset, aLen, b, 0, b.length);
			}
		}
		return super.compareRange(a, aOffset, aLen, b);
	}

	// zero bytes sort after every other byte value
	private static final int compareBytesRange(byte[] a, int aOffset, int aLen, byte[] b, int bOffset, int bLen) {
		// For example, a {65,0} against b {65,66} gives 256 - 66 = 190, so a sorts after b. When
		// one is a prefix of the other, the longer one wins with Integer.MAX_VALUE or
		// Integer.MIN_VALUE.
		int remaining = aLen < bLen ? aLen : bLen;
		while (true) {
			int count = remaining;
			remaining = count - 1;
			if (count <= 0) {
				break;
			} else if (a[aOffset] != b[bOffset]) {
				int c1 = a[aOffset] & 255;
				int c2 = b[bOffset] & 255;
				return (c1 == 0 ? 256 : c1) - (c2 == 0 ? 256 : c2);
			} else {
				aOffset++;
				bOffset++;
			}
		}
		if (aLen == bLen) {
			return 0;
		}
		return aLen > bLen ? Integer.MAX_VALUE : Integer.MIN_VALUE;
	}

}
