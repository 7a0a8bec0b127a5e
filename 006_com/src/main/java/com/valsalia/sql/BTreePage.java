/*
 * Implements the pages of a disk B-tree index: unpacked index pages hold fixed-size entries made
 * of key bytes, a 4-byte record number and a child page offset, while packed leaf pages hold
 * compact slots whose keys share leading bytes with the key before them. Pages are read from
 * tableFile.store through the table file's page cache, decoded by readHeader, changed in memory
 * and written back by flush. Searches, scans and deletes descend through index entries whose key
 * is the last key of the child below. Leaves are decoded entry by entry because each key borrows
 * its prefix from the previous one. A full leaf or index page splits into two blocks, relinks its
 * neighbors and adds a parent entry, while a full root turns into a two-entry index page; bulkLoad
 * builds a whole tree bottom-up.
 */
package com.valsalia.sql;

import com.valsalia.concurrent.RecordSpool;
import java.sql.SQLException;
import com.dorlafen.global.ByteArrayUtil;
import com.dorlafen.global.ByteUtils;
import com.dorlafen.global.ErrorFactory;
import com.dorlafen.global.Indexable;
import com.dorlafen.global.IntList;
import com.dorlafen.global.ObjectArrayList;
import com.valsalia.data.ByteWriter;
import com.valsalia.data.RowSource;

/**
 * A page is either unpacked (12-byte header; entries of keyLength key bytes, a 4-byte record
 * number and a valueLength-byte child offset) or packed (24-byte header; a slot array growing from
 * the start of body and key bytes growing down from its end). Bit 2 of flags selects the layout
 * and bit 1 marks the root.
 */
public class BTreePage
	extends TreeNode
{

	/** The index file this page belongs to (the node's block). */
	protected TableFile tableFile;
	/**
	 * Raw header: bytes 0-1 flags, 2-3 entry count, 4-7 left neighbor, 8-11 right neighbor; packed
	 * pages add 12-13 free space, 14-17 value mask, 18-19 field masks, 20 record bit count, 21-22
	 * field widths and 23 slot width. Code that changes a field also writes it here.
	 */
	protected byte header[];
	/**
	 * Set when the header array changes in memory; flush writes only the dirty parts and clears
	 * both flags.
	 */
	protected boolean headerDirty;
	protected byte body[];
	protected boolean bodyDirty;
	/**
	 * Mirrors header bytes 2-3, and every change to it is written back into header straight away.
	 */
	protected int entryCount;
	/**
	 * On index pages, the byte width of each entry's child offset (4). On packed leaves, the byte
	 * width of each slot, which shiftEntries can grow.
	 */
	protected short valueLength;
	protected static final int FLAG_NONE = 0;
	protected static final int FLAG_ROOT = 1;
	protected static final int FLAG_PACKED = 2;
	private static final int MAX_PACKED_BYTES = 4;
	/**
	 * Byte offset of this page's entry inside the parent's body; findChildIndex checks it and
	 * rescans the parent when it no longer points here.
	 */
	private int ownIndex;
	private int flags;
	/**
	 * Offsets of the neighbor pages on the same level, -1 for none; releasePage rewrites the
	 * neighbors' copies when pages split or are freed.
	 */
	private int leftPage;
	private int rightPage;
	/**
	 * Packed leaves only: the bytes between the end of the slot array and the start of the key
	 * data; an insert needing more than this splits the page.
	 */
	private int freeSpace;
	/**
	 * Packed leaves only: an int with the low packedBitOffset bits set, used to strip the length
	 * fields from a record number read out of a slot.
	 */
	private int valueMask;
	/**
	 * Masks of one or two bytes over the prefix and suffix length fields; a field that crosses a
	 * byte boundary gets two.
	 */
	private byte prefixMask[];
	private byte suffixMask[];
	/**
	 * Byte and bit position of each length field within a slot, derived from packedBitOffset and
	 * prefixBits.
	 */
	private int prefixByteOffset;
	private int prefixBitOffset;
	private int suffixByteOffset;
	private int suffixBitOffset;
	/**
	 * Number of low bits in each slot that hold the record number; the prefix length field follows
	 * them and the suffix length field follows that.
	 */
	private short packedBitOffset;
	private short prefixBits;
	private short suffixBits;
	/**
	 * Decoding cursor used while splitting a leaf: cachedBody holds the key of entry cacheVersion
	 * - 1, cursorOffset that entry's slot offset and cachePos the start of its key bytes.
	 */
	private transient byte cachedBody[];
	private transient int cacheVersion;
	private transient int cachePos;
	private transient int cursorOffset;


	// result bits: 1 = the key matches, 2 = stop scanning, 4 = skip this entry
	protected static final int searchKey(TableFile tableFile, byte key[], int offset, int length, byte matches[][], RowSource condition, boolean isEof)
		throws SQLException {

		// Starts at the middle bound of matches. isEof is true when the key comes from an index
		// page and false for a decoded leaf key.
		return searchRange(tableFile, key, offset, length, matches, condition, (matches.length - 1) / 2, 0, matches.length - 1, isEof);
	}

	/**
	 * mid is the bound being compared and first..last the part of matches still open; only
	 * operators 1078 and 1081 move mid, while the others decide from matches[mid] alone.
	 */
	private static final int searchRange(TableFile tableFile, byte key[], int offset, int length, byte matches[][], RowSource condition, int mid, int first, int last,
										 boolean isEof)
		throws SQLException {

		// Operator 1093 accepts every key without comparing.
		if (condition.operator == 1093)
			return 1;
		// For operator 1091, index entries always descend. On a leaf, matches[mid] remembers the
		// last key seen, so a key equal to the one just seen returns 0 and a run of equal keys
		// matches only once.
		if (condition.operator == 1091) {
			if (isEof) {
				return 1;
			} else {
				if (matches[mid] == null)
					matches[mid] = ByteArrayUtil.copyRange(key, offset, length);
				else {
					if (tableFile.compareRange(key, offset, length, matches[mid]) == 0)
						return 0;
					ByteArrayUtil.copy(key, offset, matches[mid], 0, length);
				}
				return 1;
			}
		} else {
			int compare = tableFile.compareRange(key, offset, length, matches[mid]);
			switch (condition.operator) {
				// Operator 1071: an equal full-length key matches outright. An equal or 0x7fffffff
				// comparison is settled by evaluating condition.operand against a copy of the key;
				// a positive compare stops the scan and a negative one skips the entry.
				case 1071:
					if (compare == 0 && length == tableFile.keyLength)
						return 1;
					if (compare == 0 || compare == 0x7fffffff) {
						Boolean lResult = RowSource.evaluate(ByteArrayUtil.wrap(ByteArrayUtil.copyRange(key, offset, length), (byte) 0), (Object[]) condition.operand, 96, null);
						if (lResult instanceof Boolean && lResult.booleanValue())
							return 1;
						else
							return 0;
					} else if (compare > 0)
						return 2;
					else
						return 4;

				// Operator 1078 steps forward one bound at a time while compare is non-negative.
				// Trace with three bounds and mid 1: a key between bounds 1 and 2 recurses to mid
				// 2, gets a negative compare at the last bound and returns 1; a key below bound 1
				// returns 4 at once.
				case 1078:
					if (compare == 0 || compare == 0x7fffffff)
						return 1;
					if (mid < last)
						if (compare >= 0)
							return searchRange(tableFile, key, offset, length, matches, condition, mid + 1, first, last, isEof);
						else
							return 4;
					else if (compare > 0)
						return 2;
					else
						return 1;

				// Operator 1081 binary-searches the bounds: an equal bound matches, otherwise the
				// open range narrows and the search recurses until the range is empty or the
				// midpoint stops moving.
				case 1081:
					if (compare == 0 || compare == 0x7fffffff)
						return 1;
					if (compare > 0)
						first = mid + 1;
					else
						last = mid - 1;
					int j = (first + last) / 2;
					if (first <= last && j != mid)
						return searchRange(tableFile, key, offset, length, matches, condition, j, first, last, isEof);
					// No bound equals the key: beyond the last bound returns 2, below bound 0
					// returns 4, and a gap between bounds returns 0. Trace with bounds 0..2 and
					// mid 1: two positive compares move mid to 2, then first becomes 3, so 2 is
					// returned.
					if (compare > 0)
						if (mid >= matches.length - 1)
							return 2;
						else
							return 0;
					if (mid <= 0)
						return 4;
					else
						return 0;

				// Other operators map the sign of compare to result bits through
				// ColumnCondition.compareCode.
				default:
					return ColumnCondition.compareCode(compare, condition.operator);
			}
		}
	}

	/**
	 * Collects the record number of every leaf entry below this page, through visitAll, in the
	 * order the pages store them.
	 */
	protected final IntList collectValues()
		throws SQLException {

		IntList rows = new IntList();
		visitAll(rows);
		// When the index is descending (descending[0]) the result is always empty.
		if (tableFile.descending[0])
			rows.clear();
		return rows;
	}

	/**
	 * Writes pending changes to tableFile.store and returns whether anything was written, counting
	 * the table file's own header. Because the body sits right after the header on disk, a
	 * body-only write goes to position + header.length.
	 */
	public boolean flush()
		throws SQLException {

		boolean wrote = false;
		TableFile tableFile = this.tableFile;
		wrote |= tableFile.flushHeader();
		// With both parts dirty, a single writePage call stores the header and the body together.
		if (headerDirty && bodyDirty) {
			tableFile.store.writePage(position, header, body);
			headerDirty = bodyDirty = false;
			wrote = true;
		} else if (headerDirty) {
			tableFile.store.writeAt(position, header);
			headerDirty = false;
			wrote = true;
		} else if (bodyDirty) {
			tableFile.store.writeAt(position + header.length, body);
			bodyDirty = false;
			wrote = true;
		}
		return wrote;
	}

	/**
	 * Returns the byte offset of this page's entry in the parent's body by matching the stored
	 * child offset against this page's position; a missing parent or a missing entry raises error
	 * 0x23000.
	 */
	private final int findChildIndex()
		throws SQLException {

		if (parent == null)
			throw ErrorFactory.create((new StringBuffer()).append("Please reindex index expression ").append(tableFile.name).append(": Failed to find his parent node for a child index node at:").append(position).toString(), 0x23000);
		BTreePage myParent = (BTreePage) parent;
		// Fast path: the remembered ownIndex still points at this page.
		if (ownIndex < myParent.entryCount && position == ByteUtils.getInt(myParent.body, ownIndex + tableFile.keyLength + 4, myParent.valueLength))
			return ownIndex;
		// The slow path compares raw child-offset bytes and advances ownIndex with each entry it
		// tries, so a hit leaves ownIndex ready for the next call.
		byte ownOffset[] = ByteUtils.toBytes((int) position);
		ownIndex = 0;
		for (int i = 0; i < myParent.entryCount; i++) {
			if (ByteArrayUtil.compare(myParent.body, ownIndex + tableFile.keyLength + 4, myParent.valueLength, ownOffset) == 0) {
				return ownIndex;
			}
			ownIndex += tableFile.keyLength + 4 + myParent.valueLength;
		}

		throw ErrorFactory.create((new StringBuffer()).append("Please reindex index expression ").append(tableFile.name).append(": Failed to find a child node at:").append(position).append(" in his parent node.").toString(), 0x23000);
	}

	/**
	 * Opens a page with no parent at the position that super receives from tableFile.recordCount.
	 * cacheVersion starts at a value that makes the first rebuildCache call at a smaller index
	 * decode from entry 0.
	 */
	public BTreePage(TableFile tableFile)
		throws SQLException {

		super(tableFile, null, tableFile.recordCount);
		this.tableFile = tableFile;
		headerDirty = false;
		bodyDirty = false;
		entryCount = 0;
		valueLength = 4;
		flags = 0;
		leftPage = 0;
		rightPage = 0;
		freeSpace = 0;
		valueMask = 0;
		prefixMask = null;
		suffixMask = null;
		packedBitOffset = 0;
		prefixBits = 0;
		suffixBits = 0;
		cachedBody = null;
		cacheVersion = 0x15b38;
		readHeader();
	}

	/**
	 * Returns the cached page at offset under parent, or reads it and caches it. Code that
	 * rewrites another page on disk calls removeCachedAt so that the next load reads the change.
	 */
	private static BTreePage loadChild(BTreePage parent, int offset, int ownIndex)
		throws SQLException {

		BTreePage retValue = (BTreePage) parent.tableFile.lookupCached(parent, offset);
		if (retValue == null) {
			retValue = new BTreePage(parent, offset, ownIndex);
			parent.tableFile.putCached(retValue);
		}
		return retValue;
	}

	/**
	 * Child constructor: keeps ownIndex, the byte offset of this page's entry in the parent, then
	 * reads the header and body at offset.
	 */
	private BTreePage(BTreePage parent, int offset, int ownIndex)
		throws SQLException {

		super(parent.tableFile, parent, offset);
		this.tableFile = parent.tableFile;
		headerDirty = false;
		bodyDirty = false;
		entryCount = 0;
		valueLength = 4;
		flags = 0;
		leftPage = 0;
		rightPage = 0;
		freeSpace = 0;
		valueMask = 0;
		prefixMask = null;
		suffixMask = null;
		packedBitOffset = 0;
		prefixBits = 0;
		suffixBits = 0;
		cachedBody = null;
		cacheVersion = 0x15b38;
		this.ownIndex = ownIndex;
		readHeader();
	}

	/**
	 * The header size depends on the layout, so the two flag bytes are read on their own first;
	 * the right-sized header and body arrays are then allocated and filled by one readPage.
	 */
	private void readHeader()
		throws SQLException {

		byte buffer[] = new byte[2];
		tableFile.store.readAt(position, buffer);
		flags = ByteUtils.getIntSwapped(buffer, 0, 2);
		boolean packed = (flags & 2) != 0;
		if (packed) {
			header = new byte[24];
			body = new byte[tableFile.leafPayloadSize];
		} else {
			header = new byte[12];
			body = new byte[tableFile.payloadSize];
		}
		tableFile.store.readPage(position, header, body);
		entryCount = ByteUtils.getIntSwapped(header, 2, 2);
		leftPage = ByteUtils.getIntSwapped(header, 4, 4);
		rightPage = ByteUtils.getIntSwapped(header, 8, 4);
		if (packed) {
			freeSpace = ByteUtils.getIntSwapped(header, 12, 2);
			valueMask = ByteUtils.getIntSwapped(header, 14, 4);
			short prefixUInt = ByteUtils.unsigned(header[18]);
			short suffixUInt = ByteUtils.unsigned(header[19]);
			packedBitOffset = ByteUtils.unsigned(header[20]);
			prefixBits = ByteUtils.unsigned(header[21]);
			suffixBits = ByteUtils.unsigned(header[22]);
			valueLength = ByteUtils.unsigned(header[23]);
			// Each field mask is the header's unshifted mask moved to its bit offset. Example:
			// packedBitOffset 16 with 4-bit fields and masks of 15 gives the prefix at byte 2, bit
			// 0, mask 0x0F, and the suffix at byte 2, bit 4, mask 0xF0.
			prefixByteOffset = packedBitOffset / 8;
			prefixBitOffset = packedBitOffset % 8;
			// A field starting at bit 6 with 4 bits spills into the next byte, so its mask gets a
			// second byte holding the bits shifted out of the first (0x0F >>> 2 = 0x03).
			if (prefixBitOffset + prefixBits > 8)
				prefixMask = new byte[2];
			else
				prefixMask = new byte[1];
			prefixMask[0] = (byte) (prefixUInt << prefixBitOffset);
			if (prefixMask.length == 2)
				prefixMask[1] = (byte) (prefixUInt >>> 8 - prefixBitOffset);
			suffixByteOffset = (packedBitOffset + prefixBits) / 8;
			suffixBitOffset = (packedBitOffset + prefixBits) % 8;
			if (suffixBitOffset + suffixBits > 8)
				suffixMask = new byte[2];
			else
				suffixMask = new byte[1];
			suffixMask[0] = (byte) (suffixUInt << suffixBitOffset);
			if (suffixMask.length == 2)
				suffixMask[1] = (byte) (suffixUInt >>> 8 - suffixBitOffset);
		}
	}

	/**
	 * Reads a bit field whose first mask byte lies at data[offset]: the masked bytes are combined
	 * with the higher index as the more significant byte, then shifted down by the field's bit
	 * offset. Example: masks {0xC0, 0x03}, shift 6 and data {0x80, 0x02} give ((0x02 << 8) | 0x80)
	 * >>> 6 = 10.
	 */
	private static final int extractBits(byte selMask[], byte data[], int offset, int shift) {
		int value = 0;
		for (int i = selMask.length - 1; i >= 0; i--)
			value = value << 8 | selMask[i] & data[offset + i] & 0xff;

		return value >>> shift;
	}

	/**
	 * Appends record numbers depth first: index pages recurse into each child in entry order, and
	 * leaves read the record field of each slot.
	 */
	protected final void visitAll(IntList recordSet)
		throws SQLException {

		int offset = 0;
		if ((flags & 2) != 0) {
			// Bytes needed to cover packedBitOffset bits, capped at 4 for an int: 16 bits read 2
			// bytes and 20 bits read 3; valueMask then strips the length fields that share the
			// last byte. Record number 0 is not added.
			int minLength = packedBitOffset / 8 + (packedBitOffset % 8 != 0 ? 1 : 0);
			if (minLength > 4)
				minLength = 4;
			for (int i = 0; i < entryCount; i++) {
				int value = ByteUtils.getIntSwapped(body, offset, minLength) & valueMask;
				if (value > 0)
					recordSet.add(value);
				offset += valueLength;
			}

		} else {
			for (int i = 0; i < entryCount; i++) {
				int childOffset = ByteUtils.getInt(body, offset + tableFile.keyLength + 4, valueLength);
				BTreePage child = loadChild(this, childOffset, offset);
				child.visitAll(recordSet);
				offset += tableFile.keyLength + 4 + valueLength;
			}

		}
	}

	/**
	 * Returns the full keys of every leaf entry below this page, each padded to keyLength.
	 */
	protected ObjectArrayList buildEntries()
		throws SQLException {

		ObjectArrayList recordSet = new ObjectArrayList();
		fillEntries(recordSet);
		return recordSet;
	}

	/**
	 * Rebuilds leaf keys in slot order: entry still holds the previous key, so its first
	 * prefixSize bytes are reused, the stored bytes are read from just below the previous entry's
	 * data, and the rest is filled with tableFile.padByte.
	 */
	private final void fillEntries(ObjectArrayList recordSet)
		throws SQLException {

		TableFile tableFile = this.tableFile;
		int offset = 0;
		if ((flags & 2) != 0) {
			byte entry[] = new byte[tableFile.keyLength];
			int entrySize = -valueLength;
			int dataOffset = body.length;
			int suffixBytes = 0;
			int prefixBytes = 0;
			int valueBytes = 0;
			int headBytes = packedBitOffset / 8 + (packedBitOffset % 8 != 0 ? 1 : 0);
			if (headBytes > 4)
				headBytes = 4;
			for (int i = 0; i < entryCount; i++) {
				entrySize += valueLength;
				int prefixSize = extractBits(prefixMask, body, entrySize + prefixByteOffset, prefixBitOffset);
				int suffixSize = extractBits(suffixMask, body, entrySize + suffixByteOffset, suffixBitOffset);
				// With keyLength 10, prefix 4 and suffix 3, 3 bytes are stored; a negative count
				// means the slot's length fields disagree with keyLength.
				int keySize = tableFile.keyLength - prefixSize - suffixSize;
				if (keySize < 0)
					throw ErrorFactory.create((new StringBuffer()).append("Please reindex index expression ").append(tableFile.name).append(": Found some corrupted information at:").append(this.position).toString(), 0x23000);
				dataOffset -= keySize;
				for (int j = 0; j < keySize; j++)
					entry[prefixSize + j] = body[dataOffset + j];

				for (int j = prefixSize + keySize; j < entry.length; j++)
					entry[j] = tableFile.padByte;

				// Copied because entry is reused for the next key.
				recordSet.add(ByteArrayUtil.copy(entry));
			}

		} else {
			for (int i = 0; i < entryCount; i++) {
				int childOffset = ByteUtils.getInt(body, offset + tableFile.keyLength + 4, valueLength);
				BTreePage child = loadChild(this, childOffset, offset);
				child.fillEntries(recordSet);
				offset += tableFile.keyLength + 4 + valueLength;
			}

		}
	}

	/**
	 * Adds to recordSet the record numbers of leaf entries that condition accepts, passing key as
	 * the bounds array to searchKey; a stop result ends the scan of the current page.
	 */
	public void scanMatching(Indexable recordSet, RowSource condition, byte key[][])
		throws SQLException {

		TableFile tableFile = this.tableFile;
		int pos = 0;
		if ((flags & 2) != 0) {
			byte entry[] = new byte[tableFile.keyLength];
			int entrySize = -valueLength;
			int dataOffset = body.length;
			int suffixBytes = 0;
			int prefixBytes = 0;
			int match = 0;
			int oldSuffixBytes = -1;
			int head = packedBitOffset / 8 + (packedBitOffset % 8 != 0 ? 1 : 0);
			if (head > 4)
				head = 4;
			for (int i = 0; i < entryCount; i++) {
				entrySize += valueLength;
				int prefixSize = extractBits(prefixMask, body, entrySize + prefixByteOffset, prefixBitOffset);
				int suffixSize = extractBits(suffixMask, body, entrySize + suffixByteOffset, suffixBitOffset);
				int valueSize = tableFile.keyLength - prefixSize - suffixSize;
				// A slot that stores no bytes and has the same suffix length as the slot before
				// decodes to the previous key, so the earlier match result is reused instead of
				// calling searchKey again.
				if (valueSize != 0 || oldSuffixBytes != suffixSize) {
					dataOffset -= valueSize;
					System.arraycopy(body, dataOffset, entry, prefixSize, valueSize);
					for (int j = prefixSize + valueSize; j < entry.length; j++)
						entry[j] = tableFile.padByte;

					match = searchKey(tableFile, entry, 0, tableFile.keyLength, key, condition, false);
					if ((match & 2) != 0)
						return;
					if ((match & 1) != 0) {
						// The record number shares its last byte with the length fields, so
						// valueMask trims it after head bytes are read.
						int value = ByteUtils.getIntSwapped(body, entrySize, head) & valueMask;
						if (value > 0)
							recordSet.add(value);
					}
					oldSuffixBytes = suffixSize;
				} else if ((match & 1) != 0) {
					// same key as the previous entry
					int value = ByteUtils.getIntSwapped(body, entrySize, head) & valueMask;
					if (value > 0)
						recordSet.add(value);
				}
			}

		} else {
			// Index entries have a fixed size, so entry i starts at i * entrySize.
			int entrySize = tableFile.keyLength + 4 + valueLength;
			int start = 0;
			int end = entryCount;
			// Only operator 1036 jumps ahead with a binary search on key[0]; a negative result
			// encodes the insertion point as -1 - index.
			if (condition.operator == 1036) {
				start = ByteArrayUtil.binarySearch(body, 0, entryCount, entrySize, key[0]);
				if (start < 0)
					start = -1 - start;
				// A unique index searched with a full-length key can hold it in only one child, so
				// only one entry is visited.
				if (tableFile.isUnique() && start < entryCount && tableFile.keyLength == key[0].length)
					end = start + 1;
				pos = start * entrySize;
			}
			for (int i = start; i < end; i++) {
				int match = searchKey(tableFile, body, pos, tableFile.keyLength, key, condition, true);
				// Result bit 4 skips this child; otherwise the child is scanned, and bit 2 stops
				// the loop after it.
				if ((match & 4) == 0) {
					int childOffset = ByteUtils.getInt(body, pos + tableFile.keyLength + 4, valueLength);
					BTreePage child = loadChild(this, childOffset, pos);
					child.scanMatching(recordSet, condition, key);
					if ((match & 2) != 0)
						return;
				}
				pos += entrySize;
			}

		}
	}

	/**
	 * Returns the record number stored for key, or 0 when the key is absent. Leaves scan their
	 * keys and stop at the first greater one; index pages descend into each child whose separator
	 * is not below key.
	 */
	public int findValue(byte key[])
		throws SQLException {

		TableFile tableFile = this.tableFile;
		int offset = 0;
		if ((flags & 2) != 0) {
			byte entry[] = new byte[tableFile.keyLength];
			int entrySize = -valueLength;
			int dataOffset = body.length;
			int suffixBytes = 0;
			int prefixBytes = 0;
			int head = packedBitOffset / 8 + (packedBitOffset % 8 != 0 ? 1 : 0);
			if (head > 4)
				head = 4;
			for (int i = 0; i < entryCount; i++) {
				entrySize += valueLength;
				int prefixSize = extractBits(prefixMask, body, entrySize + prefixByteOffset, prefixBitOffset);
				int suffixSize = extractBits(suffixMask, body, entrySize + suffixByteOffset, suffixBitOffset);
				int valueSize = tableFile.keyLength - prefixSize - suffixSize;
				dataOffset -= valueSize;
				for (int j = 0; j < valueSize; j++)
					entry[prefixSize + j] = body[dataOffset + j];

				for (int j = prefixSize + valueSize; j < entry.length; j++)
					entry[j] = tableFile.padByte;

				int match = tableFile.compareRange(entry, 0, tableFile.keyLength, key);
				// Keys are stored in order, so a greater key means no later entry can match.
				if (match > 0)
					return 0;
				if (match == 0) {
					return ByteUtils.getIntSwapped(body, entrySize, head) & valueMask;
				}
			}

			return 0;
		}
		int entrySize = tableFile.keyLength + 4 + valueLength;
		int start = 0;
		int end = entryCount;
		int match = 0;
		start = ByteArrayUtil.binarySearch(body, 0, entryCount, entrySize, key);
		if (start < 0)
			start = -1 - start;
		// On a unique index only the entry at the search position is tried.
		if (tableFile.isUnique() && start < entryCount)
			end = start + 1;
		int pos = start * entrySize;
		for (int i = start; i < end; i++) {
			match = tableFile.compareRange(body, pos, tableFile.keyLength, key);
			// A child is searched only when its separator is not less than key. After an equal
			// separator whose child lacks the key the loop moves to the next child, while a
			// greater separator ends the search.
			if (match >= 0) {
				int childOffset = ByteUtils.getInt(body, pos + tableFile.keyLength + 4, valueLength);
				BTreePage child = loadChild(this, childOffset, pos);
				int id = child.findValue(key);
				if (id > 0)
					return id;
				if (match > 0)
					break;
			}
			pos += entrySize;
		}

		return 0;
	}

	/**
	 * Counts the trailing ch bytes over the whole array.
	 */
	private static final int countTrailing(byte raw[], byte ch) {
		return countTrailingFrom(raw, raw.length, ch);
	}

	/**
	 * Counts how many of the first rawLength bytes equal ch, reading back from the end: {a, b, p,
	 * p} with ch p gives 2, all p gives rawLength, and rawLength 0 gives 0.
	 */
	private static final int countTrailingFrom(byte raw[], int rawLength, byte ch) {
		int count;
		for (count = rawLength - 1; count >= 0 && raw[count] == ch; count--);
		return (rawLength - 1) - count;
	}

	/**
	 * Counts the leading equal bytes up to minLength; both arrays must hold at least minLength
	 * bytes.
	 */
	private static final int commonPrefixLength(byte raw1[], byte raw2[], int minLength) {
		int count;
		for (count = 0; count < minLength && raw1[count] == raw2[count]; count++);
		return count;
	}

	// writes the value little-endian into the slot, then ors in the prefix and suffix length bit fields
	private static void writePacked(byte body[], int offset, int value, int prefixLen, int suffixLen, int valueLength, byte prefixMask[], int prefixByteOffset, int prefixBitOffset,
									byte suffixMask[], int suffixByteOffset, int suffixBitOffset) {

		// The value must fit in packedBitOffset bits, which callers ensure by widening slots
		// first. A value of 0 or below writes no value bytes, so the slot is all zero before the
		// fields are ored in.
		int pos = 0;
		for (; value > 0; pos++) {
			body[offset + pos] = (byte) (value & 0xff);
			value >>>= 8;
		}

		while (pos < valueLength)
			body[offset + pos++] = 0;
		body[offset + prefixByteOffset] |= prefixLen << prefixBitOffset & 0xff;
		if (prefixMask.length == 2)
			body[offset + prefixByteOffset + 1] |= prefixLen >>> 8 - prefixBitOffset;
		body[offset + suffixByteOffset] |= suffixLen << suffixBitOffset & 0xff;
		if (suffixMask.length == 2)
			body[offset + suffixByteOffset + 1] |= suffixLen >>> 8 - suffixBitOffset;
	}

	/**
	 * Rewrites the length fields of an existing slot in place: it clears the prefix mask bits of
	 * the first field byte and zeroes every later slot byte, keeping the record bits below them,
	 * then ors in the new lengths.
	 */
	private void writePackedSlot(byte body[], int offset, int prefixLen, int suffixLen) {
		body[offset + prefixByteOffset] &= 255 ^ prefixMask[0];
		for (int i = prefixByteOffset + 1; i < valueLength; i++)
			body[offset + i] = 0;

		body[offset + prefixByteOffset] |= prefixLen << prefixBitOffset & 0xff;
		if (prefixMask.length == 2)
			body[offset + prefixByteOffset + 1] |= prefixLen >>> 8 - prefixBitOffset;
		body[offset + suffixByteOffset] |= suffixLen << suffixBitOffset & 0xff;
		if (suffixMask.length == 2)
			body[offset + suffixByteOffset + 1] |= suffixLen >>> 8 - suffixBitOffset;
	}

	// widens every slot by extraBytes so that larger record numbers fit
	private void shiftEntries(int extraBytes) {
		// Slots sit at the start of body and key data at its end, so widening uses up free space
		// without moving any key data. The copy runs backwards from the last slot because each
		// widened slot ends at or past the end of its old copy, and a forward pass would overwrite
		// slots not yet read.
		int bodyPos = (valueLength + extraBytes) * entryCount - 1;
		// Fields start on a byte boundary: the field bytes are copied, extraBytes zero bytes are
		// inserted, then the record bytes are copied, so the record gains extraBytes * 8 bits and
		// the fields move up by whole bytes.
		if (prefixBitOffset == 0) {
			for (int p = (entryCount - 1) * valueLength; p >= 0; p -= valueLength) {
				for (int i = valueLength - 1; i >= prefixByteOffset; i--)
					body[bodyPos--] = body[p + i];

				for (int i = 0; i < extraBytes; i++)
					body[bodyPos--] = 0;

				for (int i = prefixByteOffset - 1; i >= 0; i--)
					body[bodyPos--] = body[p + i];

			}

		} else {
			// The byte at prefixByteOffset holds record bits below prefixBitOffset and field bits
			// above it, so it is split in two; the field bits move up extraBytes bytes and keep
			// their bit positions.
			byte prefixMask0 = (byte) ((1 << prefixBitOffset) - 1);
			byte suffixMask0 = (byte) ~prefixMask0;
			for (int p = (entryCount - 1) * valueLength; p >= 0; p -= valueLength) {
				for (int i = valueLength - 1; i > prefixByteOffset; i--)
					body[bodyPos--] = body[p + i];

				body[bodyPos--] = (byte) (body[p + prefixByteOffset] & suffixMask0);
				for (int i = 0; i < extraBytes - 1; i++)
					body[bodyPos--] = 0;

				body[bodyPos--] = (byte) (body[p + prefixByteOffset] & prefixMask0);
				for (int i = prefixByteOffset - 1; i >= 0; i--)
					body[bodyPos--] = body[p + i];

			}

		}
		// Example: 3-byte slots with 16 record bits and extraBytes 1 become 4-byte slots with 24
		// record bits and valueMask 0xFFFFFF, and free space drops by one byte per entry. The
		// masks are then rebuilt the same way readHeader builds them.
		freeSpace -= entryCount * extraBytes;
		ByteUtils.writeInt(freeSpace, header, 12, 2);
		packedBitOffset += extraBytes * 8;
		header[20] = (byte) packedBitOffset;
		valueMask = -1 >>> (packedBitOffset >= 32 ? 0 : 32 - packedBitOffset);
		ByteUtils.writeInt(valueMask, header, 14, 4);
		valueLength += extraBytes;
		header[23] = (byte) valueLength;
		short prefixUInt = ByteUtils.unsigned(header[18]);
		short suffixUInt = ByteUtils.unsigned(header[19]);
		prefixByteOffset = packedBitOffset / 8;
		prefixBitOffset = packedBitOffset % 8;
		if (prefixBitOffset + prefixBits > 8)
			prefixMask = new byte[2];
		else
			prefixMask = new byte[1];
		prefixMask[0] = (byte) (prefixUInt << prefixBitOffset);
		if (prefixMask.length == 2)
			prefixMask[1] = (byte) (prefixUInt >>> 8 - prefixBitOffset);
		suffixByteOffset = (packedBitOffset + prefixBits) / 8;
		suffixBitOffset = (packedBitOffset + prefixBits) % 8;
		if (suffixBitOffset + suffixBits > 8)
			suffixMask = new byte[2];
		else
			suffixMask = new byte[1];
		suffixMask[0] = (byte) (suffixUInt << suffixBitOffset);
		if (suffixMask.length == 2)
			suffixMask[1] = (byte) (suffixUInt >>> 8 - suffixBitOffset);
	}

	/**
	 * Sets cacheVersion so that the next rebuildCache call with a smaller index decodes from entry
	 * 0 again.
	 */
	private void invalidateCache() {
		cacheVersion = 88888;
	}

	/**
	 * Returns the start of the key data of entry index - 1, moving the cursor there first.
	 */
	private int cachedOffset(int index) {
		if (cacheVersion != index)
			rebuildCache(index);
		return cachePos;
	}

	// decodes entries up to the given position, reusing the previous position when moving forward
	private byte[] rebuildCache(int index) {
		// Afterwards cachedBody holds the key of entry index - 1, cursorOffset its slot and
		// cachePos its data start. Moving back restarts at entry 0 and moving forward continues
		// from the current entry, so rising indexes cost one pass in total; the key is returned as
		// a copy because cachedBody changes on the next move.
		if (cacheVersion != index) {
			int entrySeqSteps = 0;
			if (index < cacheVersion) {
				entrySeqSteps = index;
				cursorOffset = -valueLength;
				cachePos = body.length;
				if (cachedBody == null)
					cachedBody = new byte[tableFile.keyLength];
			} else {
				entrySeqSteps = index - cacheVersion;
				cursorOffset = (cacheVersion - 1) * valueLength;
			}
			for (int n = 0; n < entrySeqSteps; n++) {
				cursorOffset += valueLength;
				int prefixSize = extractBits(prefixMask, body, cursorOffset + prefixByteOffset, prefixBitOffset);
				int suffixSize = extractBits(suffixMask, body, cursorOffset + suffixByteOffset, suffixBitOffset);
				int valueSize = tableFile.keyLength - prefixSize - suffixSize;
				cachePos -= valueSize;
				for (int j = 0; j < valueSize; j++)
					cachedBody[prefixSize + j] = body[cachePos + j];

				for (int j = prefixSize + valueSize; j < cachedBody.length; j++)
					cachedBody[j] = tableFile.padByte;

			}

			cacheVersion = index;
		}
		byte retValue[] = new byte[cachedBody.length];
		for (int i = 0; i < cachedBody.length; i++)
			retValue[i] = cachedBody[i];

		return retValue;
	}

	/**
	 * Returns the record number of entry index - 1, read from its slot the same way visitAll reads
	 * it.
	 */
	private int valueAt(int index) {
		if (cacheVersion != index)
			rebuildCache(index);
		int size = packedBitOffset / 8 + (packedBitOffset % 8 != 0 ? 1 : 0);
		if (size > 4)
			size = 4;
		return ByteUtils.getIntSwapped(body, cursorOffset, size) & valueMask;
	}

	/**
	 * Inserts entry with record recordNo into this packed leaf. Keys are decoded in order until
	 * compareCode marks the insertion point, with prevEntry kept as the key before it; the slot
	 * and the key found there, with its sizes, then go to splitAndInsert.
	 */
	private boolean insertEntry(byte entry[], int recordNo)
		throws SQLException {

		TableFile tableFile = this.tableFile;
		// A key longer than keyLength raises error 0x22000.
		if (entry.length > tableFile.keyLength)
			throw ErrorFactory.create((new StringBuffer()).append("An unknown error when insert: keyLength is ").append(tableFile.keyLength).append(" but the value length is ").append(entry.length).toString(), 0x22000);
		// A unique index tests with operator 1033 and others with 1031; the low bit of compareCode
		// marks the first stored key that the new one goes before.
		int conditionType = 0;
		if (tableFile.isUnique())
			conditionType = 1033;
		else
			conditionType = 1031;
		int currCondition = -1;
		byte prevEntry[] = new byte[tableFile.keyLength];
		int prevPrefixSize = 0;
		int prefixSize = 0;
		int valueSize = 0;
		byte entry2[] = new byte[tableFile.keyLength];
		int entrySize2 = -valueLength;
		int dataOffset = body.length;
		int slot = 0;
		int suffixBytes = 0;
		int match = 0;
		for (; slot < entryCount; slot++) {
			entrySize2 += valueLength;
			prefixSize = extractBits(prefixMask, body, entrySize2 + prefixByteOffset, prefixBitOffset);
			suffixBytes = extractBits(suffixMask, body, entrySize2 + suffixByteOffset, suffixBitOffset);
			valueSize = tableFile.keyLength - prefixSize - suffixBytes;
			if (valueSize < 0)
				throw ErrorFactory.create((new StringBuffer()).append("Please reindex index expression ").append(tableFile.name).append(": Found some corrupted information at:").append(position).toString(), 0x23000);
			dataOffset -= valueSize;
			for (int j = 0; j < valueSize; j++)
				entry2[prefixSize + j] = body[dataOffset + j];

			for (int j = prefixSize + valueSize; j < entry2.length; j++)
				entry2[j] = tableFile.padByte;

			match = tableFile.compareArrays(entry2, entry);
			// Not yet at the insertion point: prevEntry takes this key's stored bytes and pads.
			if ((ColumnCondition.compareCode(match, conditionType) & 1) == 0) {
				for (int j = 0; j < valueSize; j++)
					prevEntry[prefixSize + j] = entry2[prefixSize + j];

				for (int j = 0; j < suffixBytes - prevPrefixSize; j++)
					prevEntry[prefixSize + valueSize + j] = tableFile.padByte;

				prevPrefixSize = suffixBytes;
			} else {
				// On a unique index, a key that compares as 0, 0x7fffffff or 0x80000000 against
				// the new one raises error 0x23000 before anything changes.
				if ((match == 0 || match == 0x7fffffff || match == 0x80000000) && tableFile.isUnique()) {
					throw ErrorFactory.create((new StringBuffer()).append("Failed to insert a duplicate key of Record ").append(recordNo).toString(), 0x23000);
				}
				break;
			}
		}

		// Appending after the last entry: entrySize2 moves to the next free slot offset and there
		// is no following entry to re-encode.
		if (slot == entryCount) {
			entrySize2 += valueLength;
			valueSize = prefixSize = suffixBytes = 0;
		}
		// Both dirty flags are set after splitAndInsert returns, also in the split and root cases
		// where it calls insertEntry again.
		splitAndInsert(slot, entry, recordNo, prevEntry, entry2, dataOffset, entrySize2, valueSize, prefixSize, suffixBytes);
		headerDirty = true;
		bodyDirty = true;
		return true;
	}

	/**
	 * The entryCount parameter is the insertion slot and currCondition is the new record number,
	 * while this.entryCount is the page's entry count. entry2, prefixSize, valueSize and
	 * suffixBytes describe the entry now at that slot, dataOffset is the start of its key bytes
	 * and entrySize2 is its slot offset.
	 */
	private void splitAndInsert(int entryCount, byte entry1[], int currCondition, byte prevEntry[], byte entry2[], int dataOffset, int entrySize2, int valueSize,
								int prefixSize, int suffixBytes)
		throws SQLException {

		TableFile tableFile = this.tableFile;
		// The new entry stores only the bytes between its prefix shared with prevEntry and its
		// trailing pads. Example: keyLength 8, prevEntry abcdpppp and new key abfgpppp with pad p
		// give prefix 2, 4 pads and newBytes 2.
		int entry1PadBytes = countTrailing(entry1, tableFile.padByte);
		int minPrefixBytes = entryCount != 0 ? commonPrefixLength(prevEntry, entry1, entry1.length - entry1PadBytes) : 0;
		int newBytes = entry1.length - minPrefixBytes - entry1PadBytes;
		if (newBytes < 0)
			throw ErrorFactory.create((new StringBuffer()).append("Please reindex index expression ").append(tableFile.name).append(": Found some corrupted information at:").append(position).toString(), 0x23000);
		int byteLimit = valueLength + newBytes;
		// Example: with 16 record bits, record 100000 needs 17 bits, so the loop runs once;
		// remainBytes becomes 1 and byteLimit grows by this.entryCount + 1.
		int byteNeeded = bitLength(currCondition);
		int remainBytes;
		// every slot needs one more byte for each 8 bits the record number lacks
		for (remainBytes = 0; byteNeeded > packedBitOffset; remainBytes++) {
			byteNeeded -= 8;
			byteLimit += this.entryCount + 1;
		}

		int byteDelta = 0;
		if (entryCount < this.entryCount) {
			// When the new key goes before an existing entry, that entry now follows the new key
			// and may share a longer prefix with it; byteDelta of its stored bytes are dropped and
			// the space needed shrinks by the same amount.
			byteDelta = commonPrefixLength(entry1, entry2, entry2.length - suffixBytes) - prefixSize;
			if (byteDelta != 0) {
				prefixSize += byteDelta;
				valueSize -= byteDelta;
				byteLimit -= byteDelta;
			}
		}
		if (freeSpace >= byteLimit) {
			if (remainBytes > 0) {
				shiftEntries(remainBytes);
				// shiftEntries has already taken the existing slots' extra bytes out of freeSpace,
				// so only the new slot's share stays in byteLimit. The slot offset moves by
				// remainBytes for each slot before it.
				entrySize2 += entryCount * remainBytes;
				byteLimit -= this.entryCount * remainBytes;
			}
			if (entryCount < this.entryCount) {
				if (byteDelta != 0)
					writePackedSlot(body, entrySize2, prefixSize, suffixBytes);
				// A slot is opened at the insertion point, then the key data of the later entries
				// moves down by newBytes - byteDelta to make room beside the following entry's
				// data.
				ByteArrayUtil.copy(body, entrySize2, body, entrySize2 + valueLength, this.entryCount * valueLength - entrySize2);
				int sourcePos = freeSpace + this.entryCount * valueLength;
				ByteArrayUtil.copy(body, sourcePos, body, sourcePos + byteDelta - newBytes, dataOffset - sourcePos);
				// The following entry keeps its shortened bytes at the low end of its old area and
				// the new key's bytes fill the top of it, so key data stays in slot order down
				// from the end of body. When appending, the new bytes end at dataOffset.
				ByteArrayUtil.copy(entry2, prefixSize, body, (dataOffset + byteDelta) - newBytes, valueSize);
			}
			writePacked(body, entrySize2, currCondition, minPrefixBytes, entry1PadBytes, valueLength, prefixMask, prefixByteOffset, prefixBitOffset, suffixMask, suffixByteOffset,
				suffixBitOffset);
			ByteArrayUtil.copy(entry1, minPrefixBytes, body, (dataOffset + byteDelta) - newBytes + valueSize, newBytes);
			this.entryCount++;
			ByteUtils.writeInt(this.entryCount, header, 2, 2);
			freeSpace -= byteLimit;
			ByteUtils.writeInt(freeSpace, header, 12, 2);
			return;
		}
		// No room, so a split index is chosen from the insertion slot and kept off the ends. With
		// 30 entries, slot 25 splits at 20, slot 15 at 15, slot 5 at 10, slot 0 at 1 and slot 30
		// at 29.
		int splitPos = entryCount;
		if (splitPos == 0)
			splitPos++;
		else if (splitPos == this.entryCount)
			splitPos--;
		else if (splitPos > (this.entryCount * 2) / 3)
			splitPos = (this.entryCount * 2) / 3;
		else if (splitPos > this.entryCount / 3)
			splitPos = this.entryCount / 2;
		else
			splitPos = this.entryCount / 3;
		// Entries below splitPos stay in the lower half; the new key goes there when its slot is
		// not past splitPos.
		int rightEntryCount = this.entryCount - splitPos;
		boolean goLeft = entryCount <= splitPos;
		byte newBody[] = new byte[body.length];
		// One forward decoding pass collects the lower half's last key (entry splitPos - 1), the
		// upper half's first key and the page's last key, with their record numbers and data
		// offsets.
		byte splitEntry1[] = rebuildCache(splitPos);
		int splitValue = valueAt(splitPos);
		int remainedOffset = cachedOffset(splitPos);
		byte remainedEntry1[] = rebuildCache(splitPos + 1);
		int rightEntry1Offset = cachedOffset(splitPos + 1);
		int beSplitEntryPadBytes = countTrailing(remainedEntry1, tableFile.padByte);
		byte beSplitEntry[] = rebuildCache(this.entryCount);
		int beSplitOffset = cachedOffset(this.entryCount);
		int beSplitValue = valueAt(this.entryCount);
		invalidateCache();
		// The upper half is rebuilt in newBody. Its first key is stored whole, without pads, at
		// the end; its slots are copied to the front with the first slot rewritten to prefix 0;
		// the later entries' bytes are copied below that key unchanged, since their prefixes still
		// refer to keys in the same half.
		int size1 = remainedEntry1.length - beSplitEntryPadBytes;
		ByteArrayUtil.copy(remainedEntry1, 0, newBody, newBody.length - size1, size1);
		ByteArrayUtil.copy(body, splitPos * valueLength, newBody, 0, rightEntryCount * valueLength);
		writePackedSlot(newBody, 0, 0, beSplitEntryPadBytes);
		ByteArrayUtil.copy(body, beSplitOffset, newBody, (newBody.length - size1) - (rightEntry1Offset - beSplitOffset), rightEntry1Offset - beSplitOffset);
		// Each half's free space is the gap between its slots and its key data; the lower half's
		// data still starts at remainedOffset in body.
		int rightAvailSpace = (newBody.length - rightEntryCount * valueLength - size1) - (rightEntry1Offset - beSplitOffset);
		int leftAvailSpace = remainedOffset - splitPos * valueLength;
		// One half moves to the new block leftPage2 and the other stays at this position. A root
		// is the exception: its position is kept for the new root, and its half goes to a second
		// new block.
		int leftPage2 = tableFile.getFreeBlock();
		int rightPage2;
		if (parent == null)
			rightPage2 = tableFile.getFreeBlock();
		else {
			rightPage2 = (int) position;
			tableFile.removeCachedAt(position);
		}
		// Neither half is the root any more.
		if ((flags & 1) != 0) {
			flags &= 0xfffe;
			ByteUtils.writeInt(flags, header, 0, 2);
		}
		// New key in the lower half: the upper half is written to leftPage2 between this page and
		// its old right neighbor, whose left link now points at it, and this page keeps the lower
		// half.
		if (goLeft) {
			releasePage(rightPage, leftPage2, true);
			ByteUtils.writeInt(rightEntryCount, header, 2, 2);
			ByteUtils.writeInt(rightPage2, header, 4, 4);
			ByteUtils.writeInt(rightAvailSpace, header, 12, 2);
			tableFile.store.writePage(leftPage2, header, newBody);
			this.entryCount = splitPos;
			ByteUtils.writeInt(this.entryCount, header, 2, 2);
			ByteUtils.writeInt(leftPage, header, 4, 4);
			rightPage = leftPage2;
			ByteUtils.writeInt(rightPage, header, 8, 4);
			freeSpace = leftAvailSpace;
			ByteUtils.writeInt(freeSpace, header, 12, 2);
		} else {
			// New key in the upper half: the lower half is written to leftPage2 between the old
			// left neighbor and this page, and this page takes newBody.
			releasePage(leftPage, leftPage2, false);
			ByteUtils.writeInt(splitPos, header, 2, 2);
			ByteUtils.writeInt(rightPage2, header, 8, 4);
			ByteUtils.writeInt(leftAvailSpace, header, 12, 2);
			tableFile.store.writePage(leftPage2, header, body);
			this.entryCount = rightEntryCount;
			ByteUtils.writeInt(this.entryCount, header, 2, 2);
			leftPage = leftPage2;
			ByteUtils.writeInt(leftPage, header, 4, 4);
			ByteUtils.writeInt(rightPage, header, 8, 4);
			freeSpace = rightAvailSpace;
			ByteUtils.writeInt(freeSpace, header, 12, 2);
			body = newBody;
		}
		// Root split: this page's half, now holding the new key, is written to the second block
		// and the page becomes a two-entry index root. After the swap rightPage2 names the lower
		// half and leftPage2 the upper half.
		if (parent == null) {
			insertEntry(entry1, currCondition);
			tableFile.store.writePage(rightPage2, header, body);
			int swapPage = leftPage2;
			if (!goLeft) {
				leftPage2 = rightPage2;
				rightPage2 = swapPage;
			}
			// A new key that lands last in either half becomes that half's separator.
			if (entryCount == splitPos) {
				splitEntry1 = entry1;
				splitValue = currCondition;
			} else if (entryCount == splitPos + rightEntryCount) {
				beSplitEntry = entry1;
				beSplitValue = currCondition;
			}
			initRoot(this, splitEntry1, 0, splitValue, rightPage2, beSplitEntry, 0, beSplitValue, leftPage2);
		} else {
			// Non-root: the parent entry for this position is updated, or a new parent entry for
			// leftPage2 is added before or after it, each carrying the last key and record of its
			// half. The parent is flushed before the new key goes into this page, which now has
			// room.
			int ownIndex = findChildIndex();
			if (goLeft) {
				if (entryCount == splitPos) {
					splitEntry1 = entry1;
					splitValue = currCondition;
				}
				ByteArrayUtil.copyInto(splitEntry1, ((BTreePage) parent).body, ownIndex, tableFile.keyLength);
				ByteUtils.writeInt(splitValue, ((BTreePage) parent).body, ownIndex + tableFile.keyLength, 4);
				((BTreePage) parent).insertAt(ownIndex + tableFile.keyLength + 4 + ((BTreePage) parent).valueLength, beSplitEntry, beSplitValue, leftPage2);
			} else {
				((BTreePage) parent).insertAt(ownIndex, splitEntry1, splitValue, leftPage2);
			}
			((BTreePage) parent).flush();
			insertEntry(entry1, currCondition);
		}
	}

	/**
	 * Inserts a fixed-size index entry at byte offset insertPos and shifts the later entries up. A
	 * full page splits, and the separator goes to the parent, or a new root is built.
	 */
	private void insertAt(int insertPos, byte newEntry[], int newValue, int newOffset)
		throws SQLException {

		TableFile tableFile = this.tableFile;
		int keySSize = tableFile.keyLength + 4 + valueLength;
		if (body.length / keySSize > entryCount) {
			ByteArrayUtil.copy(body, insertPos, body, insertPos + keySSize, entryCount * keySSize - insertPos);
			ByteArrayUtil.copyInto(newEntry, body, insertPos, tableFile.keyLength);
			ByteUtils.writeInt(newValue, body, insertPos + tableFile.keyLength, 4);
			ByteUtils.writeInt(newOffset, body, insertPos + tableFile.keyLength + 4, valueLength);
			entryCount++;
			ByteUtils.writeInt(entryCount, header, 2, 2);
		} else {
			byte newBody[] = new byte[body.length];
			// insertIndex entries stay in this page and rightEntryCount go to newBody, counting
			// the new entry.
			int insertIndex = TreeNode.splitPoint(insertPos / keySSize, entryCount);
			int rightEntryCount = (entryCount + 1) - insertIndex;
			// An insertion in the lower part pushes the entry at insertIndex - 1 over, so the copy
			// to newBody starts there.
			if (insertPos < insertIndex * keySSize) {
				int swapStart = (insertIndex - 1) * keySSize;
				ByteArrayUtil.copy(body, swapStart, newBody, 0, rightEntryCount * keySSize);
				ByteArrayUtil.copy(body, insertPos, body, insertPos + keySSize, swapStart - insertPos);
				ByteArrayUtil.copyInto(newEntry, body, insertPos, tableFile.keyLength);
				ByteUtils.writeInt(newValue, body, insertPos + tableFile.keyLength, 4);
				ByteUtils.writeInt(newOffset, body, insertPos + tableFile.keyLength + 4, valueLength);
			} else {
				// For an insertion in the upper part, newBody gets the entries before insertPos,
				// then the new entry, then the rest.
				int insertPos2 = insertIndex * keySSize;
				ByteArrayUtil.copy(body, insertPos2, newBody, 0, insertPos - insertPos2);
				ByteArrayUtil.copyInto(newEntry, newBody, insertPos - insertPos2, tableFile.keyLength);
				ByteUtils.writeInt(newValue, newBody, (insertPos - insertPos2) + tableFile.keyLength, 4);
				ByteUtils.writeInt(newOffset, newBody, (insertPos - insertPos2) + tableFile.keyLength + 4, valueLength);
				ByteArrayUtil.copy(body, insertPos, newBody, (insertPos - insertPos2) + keySSize, entryCount * keySSize - insertPos);
			}
			if ((flags & 1) != 0) {
				flags &= 0xfffe;
				ByteUtils.writeInt(flags, header, 0, 2);
			}
			// The upper part goes to the new block leftPage2, to the right of this page, with its
			// left link set to rightPage2, where this page's content ends up. The old right
			// neighbor's left link is pointed at leftPage2.
			int leftPage2 = tableFile.getFreeBlock();
			int rightPage2;
			if (parent == null)
				rightPage2 = tableFile.getFreeBlock();
			else {
				rightPage2 = (int) position;
				tableFile.removeCachedAt(position);
			}
			ByteUtils.writeInt(rightEntryCount, header, 2, 2);
			ByteUtils.writeInt(rightPage2, header, 4, 4);
			tableFile.store.writePage(leftPage2, header, newBody);
			releasePage(rightPage, leftPage2, true);
			entryCount = insertIndex;
			ByteUtils.writeInt(entryCount, header, 2, 2);
			ByteUtils.writeInt(leftPage, header, 4, 4);
			rightPage = leftPage2;
			ByteUtils.writeInt(rightPage, header, 8, 4);
			// The left neighbor's right link is set to rightPage2, which differs from this
			// position only for a root.
			releasePage(leftPage, rightPage2, false);
			int splitOffset;
			int leftSOffset;
			int leftStartOffset;
			int rightSOffset;
			int rightStartOffset;
			// Root: the lower part is written to its new block and this page becomes a root over
			// both parts, each keyed by its last entry and that entry's record number.
			if (parent == null) {
				tableFile.store.writePage(rightPage2, header, body);
				splitOffset = insertIndex - 1;
				leftSOffset = splitOffset * keySSize;
				leftStartOffset = ByteUtils.getInt(body, leftSOffset + tableFile.keyLength, 4);
				splitOffset = rightEntryCount - 1;
				rightSOffset = splitOffset * keySSize;
				rightStartOffset = ByteUtils.getInt(newBody, rightSOffset + tableFile.keyLength, 4);
				initRoot(this, body, leftSOffset, leftStartOffset, rightPage2, newBody, rightSOffset, rightStartOffset, leftPage2);
			} else {
				// Non-root: the parent entry for this page takes the lower part's last key and
				// record, and a parent entry for leftPage2 with the upper part's last key is
				// inserted right after it, which may split the parent in turn.
				splitOffset = insertIndex - 1;
				leftSOffset = splitOffset * keySSize;
				leftStartOffset = ByteUtils.getInt(body, leftSOffset + tableFile.keyLength, 4);
				int ownIndex = findChildIndex();
				ByteArrayUtil.copy(body, leftSOffset, ((BTreePage) parent).body, ownIndex, tableFile.keyLength);
				ByteUtils.writeInt(leftStartOffset, ((BTreePage) parent).body, ownIndex + tableFile.keyLength, 4);
				splitOffset = rightEntryCount - 1;
				rightSOffset = splitOffset * keySSize;
				rightStartOffset = ByteUtils.getInt(newBody, rightSOffset + tableFile.keyLength, 4);
				((BTreePage) parent).insertAt(ownIndex + tableFile.keyLength + 4 + ((BTreePage) parent).valueLength, ByteArrayUtil.copyRange(newBody, rightSOffset, tableFile.keyLength), rightStartOffset, leftPage2);
				((BTreePage) parent).flush();
			}
		}
		headerDirty = true;
		bodyDirty = true;
	}

	/**
	 * Writes value into the neighbor page at offset, as its left link (offset + 4) when goLeft is
	 * true or as its right link (offset + 8) otherwise, and evicts that page from the cache.
	 * Returns false without writing when offset is -1.
	 */
	private boolean releasePage(int offset, int value, boolean goLeft)
		throws SQLException {

		if (offset == -1)
			return false;
		tableFile.store.writeIntAt(offset + (goLeft ? 4 : 8), value);
		tableFile.removeCachedAt(offset);
		return true;
	}

	/**
	 * Bits needed to hold value: 5 gives 3, 100000 gives 17, and 0 or a negative value gives 0.
	 */
	protected static final int bitLength(int value) {
		int retValue = 0;
		for (; value > 0; value /= 2)
			retValue++;

		return retValue;
	}

	/**
	 * Returns an int with the low bitLength bits set: 4 gives 15.
	 */
	private static final int lowMask(int bitLength) {
		int retValue = 0;
		for (int i = 0; i < bitLength; i++) {
			retValue <<= 1;
			retValue++;
		}

		return retValue;
	}

	/**
	 * Fills a packed leaf header. A slot is keyByteLength bytes, with two length fields of
	 * keyBitLength bits and the remaining bits for the record number. Example: keyLength 10 gives
	 * keyBitLength 4, so a 3-byte slot keeps 24 - 8 = 16 record bits and valueMask 0xFFFF.
	 */
	protected static final void initHeader(byte header[], int flags, int entryCount, int freeSpace, int leftPage, int rightPage, int keyBitLength, int keyByteLength) {
		writeHeaderFields(header, flags, entryCount, leftPage, rightPage);
		ByteUtils.writeInt(freeSpace, header, 12, 2);
		header[20] = (byte) ((keyByteLength * 8 - keyBitLength * 2) + 0);
		header[21] = (byte) keyBitLength;
		header[22] = header[21];
		header[23] = (byte) keyByteLength;
		ByteUtils.writeInt(-1 >>> (header[20] >= 32 ? 0 : 32 - header[20]), header, 14, 4);
		header[18] = (byte) lowMask(keyBitLength);
		header[19] = header[18];
	}

	// turns the page into an unpacked root holding two child entries
	private static final void initRoot(BTreePage rootPage, byte newEntry1[], int offset1, int newValue1, int newOffset1, byte newEntry2[], int offset2, int newValue2,
									   int newOffset2) {

		// A packed page first swaps its arrays and packed fields for the unpacked layout. The page
		// is not marked dirty here; insertEntry and insertAt set both flags when they return.
		TableFile tableFile = rootPage.tableFile;
		if (rootPage.header.length == 24) {
			rootPage.header = new byte[12];
			rootPage.body = new byte[tableFile.payloadSize];
			rootPage.freeSpace = 0;
			rootPage.valueMask = 0;
			rootPage.packedBitOffset = (rootPage.prefixBits = (rootPage.suffixBits = 0));
			rootPage.prefixByteOffset = (rootPage.prefixBitOffset = (rootPage.suffixByteOffset = (rootPage.suffixBitOffset = 0)));
			rootPage.prefixMask = (rootPage.suffixMask = null);
			rootPage.valueLength = 4;
		}
		// Entries are written in the order given, so the first must point at the lower child for
		// the keys to stay in order.
		rootPage.flags = 1;
		ByteUtils.writeInt(rootPage.flags, rootPage.header, 0, 2);
		rootPage.entryCount = 2;
		ByteUtils.writeInt(rootPage.entryCount, rootPage.header, 2, 2);
		rootPage.leftPage = -1;
		ByteUtils.writeInt(rootPage.leftPage, rootPage.header, 4, 4);
		rootPage.rightPage = -1;
		ByteUtils.writeInt(rootPage.rightPage, rootPage.header, 8, 4);
		int pos = 0;
		ByteArrayUtil.copy(newEntry1, offset1, rootPage.body, pos, tableFile.keyLength);
		pos += tableFile.keyLength;
		ByteUtils.writeInt(newValue1, rootPage.body, pos, 4);
		pos += 4;
		ByteUtils.writeInt(newOffset1, rootPage.body, pos, rootPage.valueLength);
		pos += rootPage.valueLength;
		ByteArrayUtil.copy(newEntry2, offset2, rootPage.body, pos, tableFile.keyLength);
		pos += tableFile.keyLength;
		ByteUtils.writeInt(newValue2, rootPage.body, pos, 4);
		ByteUtils.writeInt(newOffset2, rootPage.body, pos + 4, rootPage.valueLength);
	}

	/**
	 * Writes the 12 header bytes that both layouts share.
	 */
	protected static final void writeHeaderFields(byte header[], int flags, int entryCount, int leftPage, int rightPage) {
		ByteUtils.writeInt(flags, header, 0, 2);
		ByteUtils.writeInt(entryCount, header, 2, 2);
		ByteUtils.writeInt(leftPage, header, 4, 4);
		ByteUtils.writeInt(rightPage, header, 8, 4);
	}

	/**
	 * Creates an empty packed leaf with 3-byte slots and no neighbors at a free block. It writes
	 * the header followed by a zeroed body, then loads the page through the cache so it is read
	 * back like any other.
	 */
	private BTreePage allocateChild(int ownIndex)
		throws SQLException {

		TableFile tableFile = this.tableFile;
		byte header[] = new byte[tableFile.pageSize];
		int keyBitLength = bitLength(tableFile.keyLength);
		initHeader(header, 2, 0, tableFile.leafPayloadSize, -1, -1, keyBitLength, 3);
		int newPageOffset = tableFile.getFreeBlock();
		tableFile.store.writeAt(newPageOffset, header);
		return loadChild(this, newPageOffset, ownIndex);
	}

	// builds the leaf level from sorted entries, then the index levels above it until one page remains
	protected static final void bulkLoad(BTreePage parent, ByteWriter newEntries, int keyLength)
		throws SQLException {

		// Each entry's first 4 bytes hold its record number. Leaves are filled in order and linked
		// through their neighbor fields, and each finished page appends to reader a separator made
		// of keyLength key bytes, its record number and its page offset. The separators are packed
		// into index levels the same way until one level fits a single page, which becomes the
		// root at parent.position.
		TableFile tableFile = parent.tableFile;
		byte indexEntry[] = new byte[keyLength + 8];
		// reader is closed in the finally block even when loading fails.
		RecordSpool reader = new RecordSpool(indexEntry.length, newEntries.getBufferSize(), 500);
		try {
		int leafFlags = 2;
		int keyBitLength = bitLength(keyLength);
		int keyByteLength;
		// Smallest slot, starting at 2 bytes, that leaves at least 6 record bits. keyLength 10
		// gives 4-bit fields and 2-byte slots with 8 record bits.
		for (keyByteLength = 2; keyByteLength * 8 - keyBitLength * 2 < 6; keyByteLength++);
		// One prepared header per slot width, from keyByteLength up to 6 bytes; a page starts with
		// the narrowest and moves to a wider one when a record number needs more bits.
		byte bodies[][] = new byte[7 - keyByteLength][];
		byte prefixMasks[][] = new byte[bodies.length][];
		byte suffixMasks[][] = new byte[bodies.length][];
		int valueLengths[] = new int[bodies.length];
		int valueBits[] = new int[bodies.length];
		int prefixByteOffsets[] = new int[bodies.length];
		int prefixBitOffsets[] = new int[bodies.length];
		int suffixByteOffsets[] = new int[bodies.length];
		int suffixBitOffsets[] = new int[bodies.length];
		// Each header's masks and offsets are computed once here, as readHeader would compute
		// them, so entries can be packed straight into the page buffers.
		for (int i = 0; i < bodies.length; i++) {
			bodies[i] = new byte[tableFile.pageSize];
			initHeader(bodies[i], leafFlags, 0, tableFile.leafPayloadSize, -1, -1, keyBitLength, keyByteLength + i);
			byte header[] = bodies[i];
			ByteUtils.getIntSwapped(header, 14, 4);
			short prefixUInt = ByteUtils.unsigned(header[18]);
			short suffixUInt = ByteUtils.unsigned(header[19]);
			short packedBitOffset = ByteUtils.unsigned(header[20]);
			short prefixBits = ByteUtils.unsigned(header[21]);
			short suffixBits = ByteUtils.unsigned(header[22]);
			short valueLength = ByteUtils.unsigned(header[23]);
			int prefixByteOffset = packedBitOffset / 8;
			int prefixBitOffset = packedBitOffset % 8;
			byte prefixMask[];
			if (prefixBitOffset + prefixBits > 8)
				prefixMask = new byte[2];
			else
				prefixMask = new byte[1];
			prefixMask[0] = (byte) (prefixUInt << prefixBitOffset);
			if (prefixMask.length == 2)
				prefixMask[1] = (byte) (prefixUInt >>> 8 - prefixBitOffset);
			int suffixByteOffset = (packedBitOffset + prefixBits) / 8;
			int suffixBitOffset = (packedBitOffset + prefixBits) % 8;
			byte suffixMask[];
			if (suffixBitOffset + suffixBits > 8)
				suffixMask = new byte[2];
			else
				suffixMask = new byte[1];
			suffixMask[0] = (byte) (suffixUInt << suffixBitOffset);
			if (suffixMask.length == 2)
				suffixMask[1] = (byte) (suffixUInt >>> 8 - suffixBitOffset);
			prefixMasks[i] = prefixMask;
			suffixMasks[i] = suffixMask;
			valueLengths[i] = valueLength;
			valueBits[i] = packedBitOffset;
			prefixByteOffsets[i] = prefixByteOffset;
			prefixBitOffsets[i] = prefixBitOffset;
			suffixByteOffsets[i] = suffixByteOffset;
			suffixBitOffsets[i] = suffixBitOffset;
		}

		// prevPage and nextPage chain the leaves: each page is written with a link to a block
		// already reserved for the next page.
		int prevPage = -1;
		int nextPage = -1;
		// currKey and lastKey swap after each stored entry, so lastKey keeps the previous key for
		// prefix compression without a copy.
		byte currKey[] = new byte[512];
		byte lastKey[] = new byte[currKey.length];
		int lastKeyLength = 0;
		int lastValue = 0;
		int entryCount = 0;
		int freeSpace = tableFile.leafPayloadSize;
		int type = 0;
		for (int i = 0; i < newEntries.getCount(); i++) {
			int currKeyLength = newEntries.readKey(i, currKey);
			newEntries.readEntry(i, indexEntry, 0);
			int value = ByteUtils.getInt(indexEntry, 0, 4);
			int valueBitLength = bitLength(value);
			// A record needing more bits than the current slots hold moves the page to the first
			// wider type.
			if (valueBitLength > valueBits[type]) {
				do {
					type++;
				} while (valueBits[type] < valueBitLength);
				freeSpace = tableFile.leafPayloadSize;
				if (entryCount > 0) {
					// restart the current page with wider value slots
					ByteArrayUtil.clear(bodies[type], 24, tableFile.leafPayloadSize);
					// The page already holds entries, so it restarts with the wider slots and the
					// loop's i++ brings the scan back to the page's first entry. Example: 3 stored
					// entries at i 10 give i 7.
					i -= entryCount;
					i--;
					entryCount = 0;
					continue;
				}
			}
			// Keys longer than keyLength are cut off, and the missing bytes of shorter ones count
			// as padding.
			int padBytes;
			if (currKeyLength > keyLength) {
				currKeyLength = keyLength;
				padBytes = countTrailingFrom(currKey, currKeyLength, tableFile.padByte);
			} else
				padBytes = (keyLength - currKeyLength) + countTrailingFrom(currKey, currKeyLength, tableFile.padByte);
			// A stored entry leaves out the prefix shared with the previous key on this page and
			// the trailing pads; the first entry of a page has no prefix.
			int prefixSize = entryCount == 0 ? 0 : commonPrefixLength(lastKey, currKey, currKeyLength - padBytes);
			int storedBytes = keyLength - prefixSize - padBytes;
			// The new slot goes after the 24 header bytes and entryCount slots, and its key bytes
			// go just below the key data already written.
			if (freeSpace >= valueLengths[type] + storedBytes) {
				writePacked(bodies[type], 24 + entryCount * valueLengths[type], value, prefixSize, padBytes, valueLengths[type], prefixMasks[type], prefixByteOffsets[type], prefixBitOffsets[type],
					suffixMasks[type], suffixByteOffsets[type], suffixBitOffsets[type]);
				ByteArrayUtil.copy(currKey, prefixSize, bodies[type], (24 + entryCount * valueLengths[type] + freeSpace) - storedBytes, storedBytes);
				freeSpace -= valueLengths[type] + storedBytes;
				entryCount++;
				byte swapKey[] = lastKey;
				lastKey = currKey;
				currKey = swapKey;
				lastKeyLength = currKeyLength;
				lastValue = value;
			} else {
				// Page full: it is written at the reserved block (a new one for the first page),
				// the next block is reserved, and a separator built from the page's last key and
				// record number is appended.
				int page;
				if (nextPage == -1) {
					page = tableFile.getFreeBlock();
				} else {
					page = nextPage;
					tableFile.removeCachedAt(page);
				}
				nextPage = tableFile.getFreeBlock();
				initHeader(bodies[type], leafFlags, entryCount, freeSpace, prevPage, nextPage, keyBitLength, valueLengths[type]);
				tableFile.store.writeAt(page, bodies[type]);
				prevPage = page;
				ByteArrayUtil.clear(bodies[type], 24, tableFile.leafPayloadSize);
				System.arraycopy(lastKey, 0, indexEntry, 0, lastKeyLength);
				if (lastKeyLength < keyLength)
					ByteArrayUtil.fill(indexEntry, lastKeyLength, keyLength - lastKeyLength, tableFile.padByte);
				ByteUtils.writeInt(lastValue, indexEntry, keyLength, 4);
				ByteUtils.writeInt(page, indexEntry, keyLength + 4, 4);
				reader.append(indexEntry);
				entryCount = 0;
				freeSpace = tableFile.leafPayloadSize;
				type = 0;
				// The current entry is retried on the empty page, which starts again with the
				// narrowest slots.
				i--;
			}
		}

		// A single leaf becomes the root at parent.position. Otherwise the last leaf goes to the
		// reserved block with no next link and gets its own separator.
		int curOffset;
		if (nextPage == -1) {
			curOffset = (int) parent.position;
			leafFlags |= 1;
		} else {
			curOffset = nextPage;
			nextPage = -1;
			System.arraycopy(lastKey, 0, indexEntry, 0, lastKeyLength);
			if (lastKeyLength < keyLength)
				ByteArrayUtil.fill(indexEntry, lastKeyLength, keyLength - lastKeyLength, tableFile.padByte);
			ByteUtils.writeInt(lastValue, indexEntry, keyLength, 4);
			ByteUtils.writeInt(curOffset, indexEntry, keyLength + 4, 4);
			reader.append(indexEntry);
		}
		initHeader(bodies[type], leafFlags, entryCount, freeSpace, prevPage, nextPage, keyBitLength, valueLengths[type]);
		tableFile.store.writeAt(curOffset, bodies[type]);
		// Index levels: the separators added since the level began are packed into unpacked pages
		// of up to maxSlots entries, and each finished page appends a separator to reader for the
		// next level.
		if (reader.size() > 0) {
			int indexFlags = 0;
			byte indexBody[] = new byte[tableFile.pageSize];
			writeHeaderFields(indexBody, indexFlags, 0, -1, -1);
			// Separator entries use the unpacked entry layout with 4-byte child offsets.
			int maxSlots = tableFile.payloadSize / indexEntry.length;
			int levelEnd;
			for (int levelStart = 0; (levelEnd = reader.size()) > levelStart; levelStart = levelEnd) {
				int prevIndexPage = -1;
				int nextIndexPage = -1;
				int slots = 0;
				ByteArrayUtil.clear(indexBody, 12, tableFile.payloadSize);
				for (int i = levelStart; i < levelEnd; i++) {
					reader.get(i, indexEntry);
					if (maxSlots > slots) {
						ByteArrayUtil.copy(indexEntry, 0, indexBody, 12 + slots * indexEntry.length, indexEntry.length);
						slots++;
					} else {
						int page;
						if (nextIndexPage == -1)
							page = tableFile.getFreeBlock();
						else {
							page = nextIndexPage;
							tableFile.removeCachedAt(page);
						}
						nextIndexPage = tableFile.getFreeBlock();
						writeHeaderFields(indexBody, indexFlags, slots, prevIndexPage, nextIndexPage);
						tableFile.store.writeAt(page, indexBody);
						prevIndexPage = page;
						ByteArrayUtil.clear(indexBody, 12, tableFile.payloadSize);
						// The page's last entry, at i - 1, becomes its separator with the page
						// offset put in.
						reader.get(i - 1, indexEntry);
						ByteUtils.writeInt(page, indexEntry, keyLength + 4, 4);
						reader.append(indexEntry);
						slots = 0;
						i--;
					}
				}

				// A level that produced no finished page fits a single page, written at
				// parent.position as the root; it adds nothing to reader, so the outer loop ends.
				// Otherwise the last page takes the reserved block and its separator starts the
				// next level.
				int levelPage;
				if (nextIndexPage == -1) {
					levelPage = (int) parent.position;
					indexFlags |= 1;
				} else {
					levelPage = nextIndexPage;
					nextIndexPage = -1;
					ByteUtils.writeInt(levelPage, indexEntry, keyLength + 4, 4);
					reader.append(indexEntry);
				}
				writeHeaderFields(indexBody, indexFlags, slots, prevIndexPage, nextIndexPage);
				tableFile.store.writeAt(levelPage, indexBody);
			}

		}
		} finally {
			reader.close();
		}
	}

	/**
	 * Adds key with record number offset below this page. Packed leaves insert directly, while
	 * index pages choose a child by binary search and recurse, flushing each child after its
	 * insert.
	 */
	public boolean insert(byte key[], int offset)
		throws SQLException {

		if ((flags & 2) != 0)
			return insertEntry(key, offset);
		int keySize = tableFile.keyLength + 4 + valueLength;
		int id = 0;
		int i;
		// Unique indexes use binarySearch and others binarySearchUpper; a negative result is the
		// insertion point encoded as -1 - index.
		if (tableFile.isUnique()) {
			i = ByteArrayUtil.binarySearch(body, 0, entryCount, keySize, key);
			id = 0;
		} else {
			i = ByteArrayUtil.binarySearchUpper(body, 0, entryCount, keySize, key);
			id = 1;
		}
		if (i < 0) {
			i = -1 - i;
			id = 1;
		}
		int match = -1;
		// On a unique index the key is compared with the entry before the insertion point; when
		// that point is past the end, id takes the comparison result.
		if (i > 0 && tableFile.isUnique()) {
			int k = (i * keySize) - keySize;
			match = tableFile.compareRange(body, k, tableFile.keyLength, key);
			if (i == entryCount)
				id = match;
		}
		// An empty index page gets a fresh leaf holding the key, plus an entry pointing at that
		// leaf.
		if (entryCount == 0) {
			BTreePage child = allocateChild(0);
			child.insert(key, offset);
			child.flush();
			insertAt(i * keySize, key, offset, (int) child.position);
			return true;
		}
		// The key lies past the end and compareRange gave 0 against the last entry, so the last
		// entry's record number is replaced and the insertion point steps back onto it.
		if (i == entryCount && id == 0) {
			i--;
			ByteUtils.writeInt(offset, body, i * keySize + tableFile.keyLength, 4);
			bodyDirty = true;
			flush();
		}
		BTreePage child = null;
		// Each index page on the way down gets the new key and record in its last entry, so every
		// separator still covers the largest key below it; the walk stops at the first leaf or
		// empty index page, which takes the insert.
		if (i >= entryCount) {
			// the key is beyond the last entry: raise the last key along the rightmost path
			child = this;
			do {
				int p = (child.entryCount - 1) * (tableFile.keyLength + 4 + child.valueLength);
				ByteArrayUtil.copyInto(key, child.body, p, child.tableFile.keyLength);
				ByteUtils.writeInt(offset, child.body, p + tableFile.keyLength, 4);
				child.bodyDirty = true;
				child.flush();
				child = loadChild(child, ByteUtils.getInt(child.body, p + tableFile.keyLength + 4, child.valueLength), p);
			} while (child.entryCount > 0 && (child.flags & 2) == 0);
		} else {
			// Normal case: descend into the child at the insertion point, or into the child before
			// it when the previous separator compared 0 and this child's first key is greater than
			// key.
			child = loadChild(this, ByteUtils.getInt(body, i * keySize + tableFile.keyLength + 4, valueLength), i * keySize);
			if (id > 0 && match == 0 && tableFile.compareRange(child.body, 0, tableFile.keyLength, key) > 0)
				child = loadChild(this, ByteUtils.getInt(body, (i * keySize - keySize) + tableFile.keyLength + 4, valueLength), i * keySize - keySize);
		}
		boolean retValue = child.insert(key, offset);
		child.flush();
		return retValue;
	}

	/**
	 * Removes the leaf entry whose key equals entry and whose record number is recordNo, and
	 * returns false when there is none. Keys are decoded in order and the scan stops at the first
	 * greater key, while prevEntry tracks the key before the current one.
	 */
	private boolean removeEntry(byte entry[], int recordNo)
		throws SQLException {

		TableFile tableFile = this.tableFile;
		int conditionType = 0;
		if (tableFile.isUnique())
			conditionType = 1033;
		else
			conditionType = 1031;
		int currCondition = -1;
		byte prevEntry[] = new byte[tableFile.keyLength];
		int prevPrefixSize = 0;
		int prefixSize = 0;
		int valueSize = 0;
		byte entry2[] = new byte[tableFile.keyLength];
		int entrySize2 = -valueLength;
		int dataOffset = body.length;
		int slot = 0;
		int suffixBytes = 0;
		int match = 0;
		int prefixByteSize = packedBitOffset / 8 + (packedBitOffset % 8 != 0 ? 1 : 0);
		if (prefixByteSize > 4)
			prefixByteSize = 4;
		for (; slot < entryCount; slot++) {
			entrySize2 += valueLength;
			prefixSize = extractBits(prefixMask, body, entrySize2 + prefixByteOffset, prefixBitOffset);
			suffixBytes = extractBits(suffixMask, body, entrySize2 + suffixByteOffset, suffixBitOffset);
			valueSize = tableFile.keyLength - prefixSize - suffixBytes;
			dataOffset -= valueSize;
			for (int j = 0; j < valueSize; j++)
				entry2[prefixSize + j] = body[dataOffset + j];

			for (int j = prefixSize + valueSize; j < entry2.length; j++)
				entry2[j] = tableFile.padByte;

			match = tableFile.compareArrays(entry2, entry);
			if (match > 0)
				return false;
			// Equal keys with a different record number are passed over, so duplicates are told
			// apart by record.
			if (match == 0 && (ByteUtils.getIntSwapped(body, entrySize2, prefixByteSize) & valueMask) == recordNo)
				break;
			for (int j = 0; j < valueSize; j++)
				prevEntry[prefixSize + j] = entry2[prefixSize + j];

			for (int j = 0; j < suffixBytes - prevPrefixSize; j++)
				prevEntry[prefixSize + valueSize + j] = tableFile.padByte;

			prevPrefixSize = suffixBytes;
		}

		if (slot == entryCount)
			return false;
		int entrySize3 = valueSize;
		// The following entry borrowed bytes from the removed key, so it is decoded and re-encoded
		// against the key before the removed one, or with no prefix at slot 0.
		if (slot < entryCount - 1) {
			// re-encode the following entry against the entry before the removed one
			int valueSize2 = valueSize;
			// The slots after the removed one shift down first, so the following slot now sits at
			// entrySize2.
			int dataOffset2 = dataOffset;
			ByteArrayUtil.copy(body, entrySize2 + valueLength, body, entrySize2, (entryCount - slot - 1) * valueLength);
			prefixSize = extractBits(prefixMask, body, entrySize2 + prefixByteOffset, prefixBitOffset);
			suffixBytes = extractBits(suffixMask, body, entrySize2 + suffixByteOffset, suffixBitOffset);
			valueSize = tableFile.keyLength - prefixSize - suffixBytes;
			dataOffset = dataOffset2 - valueSize;
			for (int j = 0; j < valueSize; j++)
				entry2[prefixSize + j] = body[dataOffset + j];

			for (int j = prefixSize + valueSize; j < entry2.length; j++)
				entry2[j] = tableFile.padByte;

			if (slot == 0)
				prefixSize = 0;
			else
				prefixSize = commonPrefixLength(prevEntry, entry2, entry2.length - suffixBytes);
			// Bytes freed are the removed entry's stored bytes plus the following entry's old
			// stored bytes, minus its new ones.
			entrySize3 = valueSize2 + valueSize;
			entrySize3 -= tableFile.keyLength - prefixSize - suffixBytes;
			// The key data of later entries moves up by the freed bytes, and the following entry's
			// new bytes end where the removed entry's data ended.
			ByteArrayUtil.copy(body, entryCount * valueLength, body, (entryCount * valueLength) + entrySize3, dataOffset - (entryCount * valueLength));
			ByteArrayUtil.copy(entry2, prefixSize, body, (dataOffset2 + valueSize2) - (tableFile.keyLength - prefixSize - suffixBytes), tableFile.keyLength - prefixSize - suffixBytes);
			writePackedSlot(body, entrySize2, prefixSize, suffixBytes);
		}
		// The removed slot's bytes are freed too.
		entrySize3 += valueLength;
		entryCount--;
		ByteUtils.writeInt(entryCount, header, 2, 2);
		freeSpace += entrySize3;
		ByteUtils.writeInt(freeSpace, header, 12, 2);
		// An emptied non-root leaf is unlinked from both neighbors, returned as a free block and
		// dropped from the cache, and its parent entry is removed.
		if (parent != null && entryCount == 0) {
			releasePage(leftPage, rightPage, false);
			releasePage(rightPage, leftPage, true);
			int ownIndex = findChildIndex();
			tableFile.setFreeBlock((int) position);
			tableFile.removeCached(this);
			((BTreePage) parent).removeChildAt(ownIndex);
			((BTreePage) parent).flush();
		}
		headerDirty = true;
		bodyDirty = true;
		return true;
	}

	/**
	 * Removes the index entry at byte offset ownIndex by moving the later entries down; an emptied
	 * non-root page is unlinked and freed, and the removal carries on into its parent.
	 */
	private void removeChildAt(int ownIndex)
		throws SQLException {

		int keySize = tableFile.keyLength + 4 + valueLength;
		ByteArrayUtil.copy(body, ownIndex + keySize, body, ownIndex, (entryCount - 1) * keySize - ownIndex);
		entryCount--;
		ByteUtils.writeInt(entryCount, header, 2, 2);
		if (parent != null && entryCount == 0) {
			releasePage(leftPage, rightPage, false);
			releasePage(rightPage, leftPage, true);
			int childIndex = findChildIndex();
			tableFile.setFreeBlock((int) position);
			tableFile.removeCached(this);
			((BTreePage) parent).removeChildAt(childIndex);
			((BTreePage) parent).flush();
		}
		headerDirty = true;
		bodyDirty = true;
	}

	/**
	 * Deletes the entry with key lastValue and record recordSequence from the tree below this
	 * page.
	 */
	protected boolean delete(byte lastValue[], int recordSequence)
		throws SQLException {

		return deleteRecursive(lastValue, ByteUtils.toBytes(recordSequence), recordSequence);
	}

	/**
	 * Leaves remove the matching entry. Index pages try each child, from the binary-search
	 * position on, whose separator is not below entry; they flush the child on success and give up
	 * after the first greater separator.
	 */
	private boolean deleteRecursive(byte entry[], byte offsetB[], int recordNo)
		throws SQLException {

		if ((flags & 2) != 0)
			return removeEntry(entry, recordNo);
		int p = 0;
		int keySize = tableFile.keyLength + 4 + valueLength;
		int start = ByteArrayUtil.binarySearch(body, 0, entryCount, keySize, entry);
		int endAt = entryCount;
		if (start < 0)
			start = -1 - start;
		// On a unique index only the child at the search position is tried.
		if (tableFile.isUnique() && start < entryCount)
			endAt = start + 1;
		p = start * keySize;
		for (int j = start; j < endAt; j++) {
			int match = tableFile.compareFrom(body, p, entry);
			if (match >= 0) {
				int value = ByteUtils.getInt(body, p + tableFile.keyLength + 4, valueLength);
				BTreePage child = loadChild(this, value, p);
				if (child.deleteRecursive(entry, offsetB, recordNo)) {
					child.flush();
					return true;
				}
				if (match > 0)
					return false;
			}
			p += keySize;
		}

		return false;
	}
}
