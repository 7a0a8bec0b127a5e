/*
 * Reads, searches and rewrites the pages of a B-tree index. Each 512-byte page is either a leaf
 * (24-byte header, 488 data bytes) or an index node (12-byte header, 500 data bytes). The
 * attribute bit of value 2 marks leaves and the bit of value 1 marks the root. A leaf packs one
 * fixed-width pointer entry per key at the front of its data: the record number plus two bit
 * fields counting bytes shared with the previous key and trailing pad bytes. Only the remaining
 * key bytes are stored, growing down from the end. Index entries hold the greatest key of a child,
 * a four-byte record number and the child's page, and lookups, inserts and deletes descend through
 * them via loadChild, which caches nodes in the tree. Overflowing pages split and push separators
 * into the parent, a splitting root becomes a two-entry index node, emptied pages are unlinked and
 * removed upward, and bulkLoad builds a whole tree bottom-up from sorted keys.
 */
package com.valsalia.sql.dbf;

import com.dorlafen.global.ArrayOps;
import com.dorlafen.global.ByteCodec;
import com.dorlafen.global.ExceptionFactory;
import com.dorlafen.global.IntCallback;
import com.dorlafen.global.IntList;
import com.dorlafen.global.ObjectList;
import com.valsalia.concurrent.ByteRecordList;
import com.valsalia.expression.Expression;
import com.valsalia.expression.SortedKeys;
import com.valsalia.sql.KeyMatcher;

import java.sql.SQLException;

/*
 * Represents a node of an index tree
 */
class CdxIndexNode extends AbstractIndexNode {

    protected final static int TYPE_DATA = 0;
    protected final static int TYPE_INDEX = 1;
    protected final static int TYPE_ROOT = 2;
    /**
     * Width in bytes of the record-number field in index entries, of the page field in entries
     * built by bulkLoad, and of the page pointer a new root gets in initRoot.
     */
    private final static int POINTER_SIZE = 4;
    /**
     * Byte offset of this node's entry inside the parent's data, passed in by loadChild and kept
     * as the first guess for locateInParent.
     */
    private int childOffset;
    /**
     * Attribute word from header bytes 0-1: the bit of value 2 marks a leaf and the bit of value 1
     * the root, as tested, cleared and set below.
     */
    private int attributes = 0;
    /**
     * Sibling page links from header bytes 4 and 8 (-1 when there is none, as initRoot and
     * bulkLoad write them); for leaves only, the free byte count from bytes 12-13 and the
     * record-number mask from bytes 14-17.
     */
    private int prevPage = 0, nextPage = 0, freeSpace = 0, valueMask = 0;
    /**
     * Masks that select the two bit fields inside one pointer entry, already shifted to their bit
     * position; a field that crosses a byte boundary gets a two-byte mask, low byte first.
     */
    private byte[] firstBitMask = null, secondBitMask = null;
    /**
     * Byte offset within a pointer entry and bit shift of each field, derived from bitCount and
     * firstFieldBits.
     */
    private int firstBitOffset, firstBitShift, secondBitOffset, secondBitShift;
    /**
     * Leaf header bytes 20-22: bits that hold the record number, bits of the shared-prefix count
     * field and bits of the trailing-pad count field.
     */
    private short bitCount = 0, firstFieldBits = 0, secondFieldBits = 0;
    /**
     * Returns the byte offset of this node's entry in the parent by matching the child page stored
     * after the key and the record number. The remembered childOffset is tried first, then every
     * parent entry in order. A missing parent and an absent entry both raise error 143360 asking
     * for a reindex, so callers always get a valid offset.
     */
    private final int locateInParent() throws SQLException {
	if (this.parent == null)
	    throw ExceptionFactory.create("Please reindex index expression " + this.tree.expression + ": Failed to find his parent node for a child index node at:" + this.pageNumber, 143360);
	// Fast path: the page pointer stored at the remembered offset still names this page.
	if (this.childOffset < this.parent.keyCount && pageNumber == ByteCodec.readIntBE(this.parent.data, this.childOffset + this.tree.keyLength + POINTER_SIZE, this.parent.pointerSize))
	    return this.childOffset;
	else {
	    // The fallback restarts childOffset at 0 and steps one whole parent entry at a time,
	    // leaving childOffset at the match for later calls.
	    byte[] pointer = ByteCodec.intToBytes(this.pageNumber);
	    this.childOffset = 0;
	    for (int i = 0; i < this.parent.keyCount; i++)
		if (ArrayOps.compare(this.parent.data, this.childOffset + this.tree.keyLength + POINTER_SIZE, this.parent.pointerSize, pointer) == 0)
		    return this.childOffset;
		else
		    this.childOffset += this.tree.keyLength + POINTER_SIZE + this.parent.pointerSize;
	    throw ExceptionFactory.create("Please reindex index expression " + this.tree.expression + ": Failed to find a child node at:" + this.pageNumber + " in his parent node.", 143360);
	}
    }
    /**
     * Builds the top node of the tree and reads its page at once, so the header, the data and the
     * decoded leaf layout are ready after construction.
     */
    protected CdxIndexNode(CdxIndex tree) throws SQLException {
	super(tree);
	this.loadNode();
    }
    /**
     * Returns the child stored at pageNumber, reusing the tree's cached node when possible. A
     * cached node whose parent object differs but has the same page number is re-pointed at me, so
     * later upward work such as locateInParent and splits uses the current parent object. A cached
     * node from another parent page is ignored, and a fresh node is read and cached in its place.
     */
    private final static CdxIndexNode loadChild(CdxIndexNode me, int pageNumber, int childOffset) throws SQLException {
	AbstractIndexNode node = me.tree.getFromCache(pageNumber);
	if (node != null)
	    if (node.parent != me)
		if (node.parent.pageNumber == me.pageNumber)
		    node.parent = me;
		else
		    node = null;
	if (node == null) {
	    node = new CdxIndexNode(me, pageNumber, childOffset);
	    me.tree.addToCache(node);
	}
	return (CdxIndexNode) node;
    }
    /**
     * Builds a child node and loads its page; childOffset records where its entry sits in the
     * parent so locateInParent can check there first.
     */
    private CdxIndexNode(CdxIndexNode parent, int pageNumber, int childOffset) throws SQLException {
	super(parent, pageNumber);
	this.childOffset = childOffset;
	this.loadNode();
    }
    @Override
    protected void loadNode() throws SQLException {
	byte[] headFlag = new byte[2];
	this.tree.getFile().read(this.pageNumber, headFlag);
	this.attributes = ByteCodec.readInt(headFlag, 0, 2);
	final boolean isLeaf = (this.attributes & 2) != 0;
	if (isLeaf) {
	    this.header = new byte[24];
	    this.data = new byte[488];
	} else {
	    this.header = new byte[12];
	    this.data = new byte[500];
	}
	this.tree.getFile().read(this.pageNumber, this.header, this.data);
	// Key count and the previous and next page are common to both page kinds; the fields from byte
	// 12 on exist only in leaf headers.
	this.keyCount = ByteCodec.readInt(this.header, 2, 2);
	this.prevPage = ByteCodec.readInt(this.header, 4, 4);
	this.nextPage = ByteCodec.readInt(this.header, 8, 4);
	if (isLeaf) {
	    this.freeSpace = ByteCodec.readInt(this.header, 12, 2);
	    this.valueMask = ByteCodec.readInt(this.header, 14, 4);
	    // byte 18 : FirstBit Mask
	    // byte 19 : SecondBit Mask
	    // byte 20 : Bits 數目
	    // byte 21 : FirstBit 數目
	    // byte 22 : SecondBit 數目
	    // byte 23 : Pointer's bytes
	    int firstMask = ByteCodec.unsigned(header[18]), secondMask = ByteCodec.unsigned(header[19]);
	    this.bitCount = ByteCodec.unsigned(this.header[20]);
	    this.firstFieldBits = ByteCodec.unsigned(this.header[21]);
	    this.secondFieldBits = ByteCodec.unsigned(this.header[22]);
	    this.pointerSize = ByteCodec.unsigned(this.header[23]);
	    // Example: bitCount 20 and firstFieldBits 5 give offset 2 and shift 4, and since 4 + 5 > 8
	    // a field mask 0x1F becomes mask bytes 0xF0 and 0x01. The second field then starts at bit
	    // 25 (offset 3, shift 1) and with 5 bits fits one byte masked by 0x3E.
	    this.firstBitOffset = this.bitCount / 8;
	    this.firstBitShift = this.bitCount % 8;
	    if (this.firstBitShift + this.firstFieldBits > 8)
		this.firstBitMask = new byte[2];
	    else
		this.firstBitMask = new byte[1];
	    // Shifts the field mask to its bit position; the high mask byte takes the bits that spill
	    // past the first byte.
	    this.firstBitMask[0] = (byte) (firstMask << this.firstBitShift);
	    if (this.firstBitMask.length == 2)
		this.firstBitMask[1] = (byte) (firstMask >>> (8 - this.firstBitShift));
	    this.secondBitOffset = (this.bitCount + this.firstFieldBits) / 8;
	    this.secondBitShift = (this.bitCount + this.firstFieldBits) % 8;
	    if (this.secondBitShift + this.secondFieldBits > 8)
		this.secondBitMask = new byte[2];
	    else
		this.secondBitMask = new byte[1];
	    this.secondBitMask[0] = (byte) (secondMask << this.secondBitShift);
	    if (this.secondBitMask.length == 2)
		this.secondBitMask[1] = (byte) (secondMask >>> (8 - this.secondBitShift));
	}
    }
    /**
     * Assembles a bit field that may span one or two bytes. Bytes are combined from high to low,
     * each ANDed with its mask byte, and the result is shifted down to bit 0. Example with mask
     * bytes 0xF0, 0x01, shift 4 and data bytes 0xB7, 0x03: (0x01 << 8) | 0xB0 = 0x1B0, shifted
     * right by 4 gives 27.
     */
    private final static int readBitField(byte[] bitMask, byte[] data, int offset, int shift) {
	int bitField = 0;
	for (int i = bitMask.length - 1; i >= 0; i--)
	    bitField = (bitField << 8) | (bitMask[i] & data[offset + i] & 0xFF);
	return bitField >>> shift;
    }
    @Override
    protected final void writeKey(IntList list) throws SQLException {
	if ((this.attributes & 2) != 0) {
	    // Bytes needed for the record-number bits, rounded up and capped at 4 so the value fits an
	    // int; for example bitCount 20 gives 3.
	    int byteCount = this.bitCount / 8 + (this.bitCount % 8 == 0 ? 0 : 1), offset = 0, value;
	    if (byteCount > 4)
		byteCount = 4;
	    for (int i = 0; i < this.keyCount; i++) {
		value = ByteCodec.readInt(this.data, offset, byteCount);
		value &= this.valueMask;
		if (value > 0)
		    list.add(value);
		offset += this.pointerSize;
	    }
	} else
	    for (int i = 0, offset = 0; i < this.keyCount; i++) {
		loadChild(this, ByteCodec.readIntBE(this.data, offset + this.tree.keyLength + POINTER_SIZE, this.pointerSize), offset).writeKey(list);
		offset += this.tree.keyLength + POINTER_SIZE + this.pointerSize;
	    }
    }

    /**
     * Returns every full key of the subtree in key order, each as a separate array.
     */
    protected ObjectList collectKeys() throws SQLException {
	final ObjectList sorted = new ObjectList();
	this.collectKeysInto(sorted);
	return sorted;
    }
    /**
     * Walks the leaves in order and rebuilds each compressed key. fullKey is reused on purpose:
     * the firstBits leading bytes left from the previous key are the shared prefix, so only the
     * stored bytes are overwritten and the tail is filled with padFrom. Example with keyLength 8:
     * after "APPLE" plus 3 pad bytes, an entry with firstBits 2 and secondBits 1 takes the 5 bytes
     * "RICOT" and yields "APRICOT" plus one pad byte. Each result is copied because fullKey keeps
     * changing.
     */
    private final void collectKeysInto(ObjectList keys) throws SQLException {
	if ((this.attributes & 2) != 0) {
	    byte[] fullKey = new byte[this.tree.keyLength];
	    // dataOffset starts one entry before the first so the loop can advance first; offset
	    // starts at the end of data because stored key bytes grow downward in entry order.
	    int dataOffset = -this.pointerSize, offset = this.data.length, firstBits = 0, secondBits = 0, secondPreviousBits = 0, byteCount = this.bitCount / 8 + (this.bitCount % 8 == 0 ? 0 : 1);
	    if (byteCount > 4)
		byteCount = 4;
	    for (int i = 0; i < this.keyCount; i++) {
		dataOffset += this.pointerSize;
		firstBits = readBitField(this.firstBitMask, this.data, dataOffset + this.firstBitOffset, this.firstBitShift);
		secondBits = readBitField(this.secondBitMask, this.data, dataOffset + this.secondBitOffset, this.secondBitShift);
		int length = this.tree.keyLength - firstBits - secondBits;
		// A negative stored length means the two counts exceed the key length, so the page
		// contents are inconsistent.
		if (length < 0)
		    throw ExceptionFactory.create("Please reindex index expression " + this.tree.expression + ": Found some corrupted information at:" + this.pageNumber, 143360);
		offset -= length;
		for (int j = 0; j < length; j++)
		    fullKey[firstBits + j] = this.data[offset + j];
		for (int j = firstBits + length; j < fullKey.length; j++)
		    fullKey[j] = ((CdxIndex) this.tree).padFrom;
		keys.add(ArrayOps.copyOf(fullKey));
	    }
	} else
	    for (int i = 0, offset = 0; i < this.keyCount; i++) {
		loadChild(this, ByteCodec.readIntBE(this.data, offset + this.tree.keyLength + POINTER_SIZE, this.pointerSize), offset).collectKeysInto(keys);
		offset += this.tree.keyLength + POINTER_SIZE + this.pointerSize;
	    }
    }
    @Override
    protected void scanRecords(IntCallback table, Expression optimizedWhere, byte[][] range, int sortMask) throws SQLException {
	if ((this.attributes & 2) != 0) {
	    // is a leaf node
	    byte[] fullKey = new byte[this.tree.keyLength];
	    int dataOffset = -this.pointerSize, offset = this.data.length, outCome = 0, firstBits = 0, secondBits = 0, secondPreviousBits = 0, byteCount = this.bitCount / 8 + (this.bitCount % 8 == 0 ? 0 : 1);
	    if (byteCount > 4)
		byteCount = 4;
	    for (int i = 0; i < this.keyCount; i++) {
		dataOffset += this.pointerSize;
		firstBits = readBitField(this.firstBitMask, this.data, dataOffset + this.firstBitOffset, this.firstBitShift);
		secondBits = readBitField(this.secondBitMask, this.data, dataOffset + this.secondBitOffset, this.secondBitShift);
		int length = this.tree.keyLength - firstBits - secondBits;
		offset -= length;
		for (int j = 0; j < length; j++)
		    fullKey[firstBits + j] = this.data[offset + j];
		for (int j = firstBits + length; j < fullKey.length; j++)
		    fullKey[j] = ((CdxIndex) this.tree).padFrom;
		if (((outCome = compareKey(this.tree, fullKey, 0, sortMask, range, 0, optimizedWhere)) & 2) != 0)
		    return;
		else if ((outCome & 1) != 0) {
		    // outCome is reused for the record number, read from the first byteCount bytes of the
		    // entry and masked to bitCount bits.
		    outCome = ByteCodec.readInt(this.data, dataOffset, byteCount);
		    outCome &= this.valueMask;
		    if (outCome > 0)
			table.accept(outCome);
		} else
		    continue;
	    }
	} else {
	    // is an index node
	    int entrySize = this.tree.keyLength + POINTER_SIZE + this.pointerSize, start = 0, end = this.keyCount;
	    int dataOffset = 0, outCome = 0;
	    // For operator 35 the scan starts at the first separator not below range[1] instead of at
	    // 0. When the tree kind is not 1 and range[1] fills the whole key, only that one child can
	    // hold matches.
	    if (optimizedWhere.operator == 35) {
		start = ArrayOps.binarySearch(this.data, 0, this.keyCount, entrySize, range[1]);
		// A negative search result encodes the insertion point as -1 - point.
		if (start < 0)
		    start = -1 - start;
		if (this.tree.kind != 1 && start < this.keyCount)
		    if (this.tree.keyLength == range[1].length) // we match only keyLength bytes of value
			end = start + 1;
		dataOffset = start * entrySize;
	    }
	    for (int i = start; i < end; i++) {
		if (((outCome = compareKey(this.tree, this.data, dataOffset, sortMask, range, 1, optimizedWhere)) & 4) == 0) {
		    loadChild(this, ByteCodec.readIntBE(this.data, dataOffset + this.tree.keyLength + POINTER_SIZE, this.pointerSize), dataOffset).scanRecords(table, optimizedWhere, range, sortMask);
		    if ((outCome & 2) != 0)
			break;
		}
		dataOffset += entrySize;
	    }
	}
    }
    /**
     * Returns the record number stored with a key equal to range[0], or 0 when there is none. A
     * leaf is decoded in order and the scan stops at the first greater key, since leaf keys are
     * sorted. An index node binary-searches range[1], visits only that child unless the tree kind
     * is 1, descends into each child whose separator is not below range[1], and stops after the
     * first strictly greater one.
     */
    protected int lookupRecord(byte[][] range) throws SQLException {
	if ((this.attributes & 2) != 0) {
	    // is a leaf node
	    byte[] fullKey = new byte[this.tree.keyLength];
	    int dataOffset = -this.pointerSize, offset = this.data.length, outCome = 0, firstBits = 0, secondBits = 0, secondPreviousBits = 0, byteCount = this.bitCount / 8 + (this.bitCount % 8 == 0 ? 0 : 1);
	    if (byteCount > 4)
		byteCount = 4;
	    for (int i = 0; i < this.keyCount; i++) {
		dataOffset += this.pointerSize;
		firstBits = readBitField(this.firstBitMask, this.data, dataOffset + this.firstBitOffset, this.firstBitShift);
		secondBits = readBitField(this.secondBitMask, this.data, dataOffset + this.secondBitOffset, this.secondBitShift);
		int length = this.tree.keyLength - firstBits - secondBits;
		offset -= length;
		for (int j = 0; j < length; j++)
		    fullKey[firstBits + j] = this.data[offset + j];
		for (int j = firstBits + length; j < fullKey.length; j++)
		    fullKey[j] = ((CdxIndex) this.tree).padFrom;
		if (ArrayOps.compare(fullKey, 0, this.tree.keyLength, range[0]) > 0)
		    break;
		else if (ArrayOps.compare(fullKey, 0, this.tree.keyLength, range[0]) == 0) {
		    outCome = ByteCodec.readInt(this.data, dataOffset, byteCount);
		    outCome &= this.valueMask;
		    return outCome;
		}
	    }
	} else {
	    // is an index node
	    int entrySize = this.tree.keyLength + POINTER_SIZE + this.pointerSize, start = 0, end = this.keyCount, dataOffset = 0, outCome = 0;
	    start = ArrayOps.binarySearch(this.data, 0, this.keyCount, entrySize, range[1]);
	    if (start < 0)
		start = -1 - start;
	    // Kinds other than 1 reject or skip equal keys on insert, so one child covers the key.
	    if (this.tree.kind != 1 && start < this.keyCount)
		end = start + 1;
	    dataOffset = start * entrySize;
	    for (int i = start; i < end; i++) {
		if ((outCome = ArrayOps.compare(this.data, dataOffset, this.tree.keyLength, range[1])) >= 0) {
		    // A child reports 0 when the key is absent, so a positive value ends the search.
		    int found = loadChild(this, ByteCodec.readIntBE(this.data, dataOffset + this.tree.keyLength + POINTER_SIZE, this.pointerSize), dataOffset).lookupRecord(range);
		    if (found > 0)
			return found;
		    else if (outCome > 0)
			break;
		}
		dataOffset += entrySize;
	    }
	}
	return 0;
    }

    /**
     * Returns the number of bytes filled equally with c from the end of the specified array
     */
    private final static int countTrailingBytes(byte[] key, byte c) {
	int i = key.length - 1;
	while (i >= 0)
	    if (key[i] == c)
		i--;
	    else
		break;
	return key.length - 1 - i;
    }
    /**
     * Returns the length of the leading common bytes
     */
    private final static int commonPrefixLength(byte[] key1, byte[] key2, int maxLen) {
	int i = 0;
	while (i < maxLen)
	    if (key1[i] == key2[i])
		i++;
	    else
		break;
	return i;
    }
    /**
     * Encodes one leaf pointer entry at offset: the record number low byte first, zero bytes up to
     * pointerSize, then both bit fields ORed into place. The OR relies on the bytes just written
     * being zero at the field positions, so recordNumber must fit in the record-number bits.
     * Example with pointerSize 3: 0x1234 becomes the bytes 0x34, 0x12, 0x00 before the fields are
     * added, and a zero or negative number leaves every byte zero.
     */
    private static void writeEntry(byte[] target, int offset, int recordNumber, int firstBits, int secondBits, int pointerSize, byte[] firstBitMask, int firstBitOffset, int firstBitShift, byte[] secondBitMask, int secondBitOffset, int secondBitShift) {
	int low = 0;
	// write pointer bytes
	while (recordNumber > 0) {
	    target[offset + low] = (byte) (recordNumber & 0xFF);
	    recordNumber >>>= 8;
	    low++;
	}
	while (low < pointerSize) {
	    target[offset + low] = 0;
	    low++;
	}
	// write bit fields
	target[offset + firstBitOffset] |= (byte) ((firstBits << firstBitShift) & 0xFF);
	if (firstBitMask.length == 2)
	    target[offset + firstBitOffset + 1] |= (byte) (firstBits >>> (8 - firstBitShift));
	target[offset + secondBitOffset] |= (byte) ((secondBits << secondBitShift) & 0xFF);
	if (secondBitMask.length == 2)
	    target[offset + secondBitOffset + 1] |= (byte) (secondBits >>> (8 - secondBitShift));
    }
    /* Write bit fields to target. */
    private void writeBitFields(byte[] target, int offset, int firstBits, int secondBits) {
	target[offset + firstBitOffset] &= (byte) (0xFF ^ this.firstBitMask[0]);
	for (int i = this.firstBitOffset + 1; i < pointerSize; i++)
	    target[offset + i] = 0;
	target[offset + firstBitOffset] |= (byte) ((firstBits << this.firstBitShift) & 0xFF);
	if (this.firstBitMask.length == 2)
	    target[offset + firstBitOffset + 1] |= (byte) (firstBits >>> (8 - this.firstBitShift));
	target[offset + secondBitOffset] |= (byte) ((secondBits << this.secondBitShift) & 0xFF);
	if (this.secondBitMask.length == 2)
	    target[offset + secondBitOffset + 1] |= (byte) (secondBits >>> (8 - this.secondBitShift));
    }
    /**
     * Widens every pointer entry of a leaf by growth bytes, giving record numbers 8 * growth more
     * bits, then updates the header and recomputes the field layout. Entries are rebuilt from the
     * last one backwards, starting at the last byte of the widened area, so no source byte is
     * overwritten before it is read. freeSpace must cover keyCount * growth bytes, because the
     * widened area extends into the free gap while the stored keys stay in place.
     */
    private void growKeyLength(int growth) {
	// step 1
	// widen every pointer entry by 'growth' bytes, moving from the last entry backwards
	int target = (this.pointerSize + growth) * this.keyCount - 1;
	// With shift 0 the record number ends on a byte boundary. The field bytes go to the top of the
	// new entry, then growth zero bytes, then the record-number bytes, so the fields keep their
	// shift.
	if (this.firstBitShift == 0)
	    for (int source = (this.keyCount - 1) * this.pointerSize; source >= 0; source -= this.pointerSize) {
		for (int i = this.pointerSize - 1; i >= this.firstBitOffset; i--)
		    this.data[target--] = this.data[source + i];
		for (int i = 0; i < growth; i++)
		    this.data[target--] = 0;
		for (int i = this.firstBitOffset - 1; i >= 0; i--)
		    this.data[target--] = this.data[source + i];
	    } else {
	    // the byte at firstBitOffset is shared by the record number and the
	    // first bit field, so it is split between the two parts
	    byte mask = (byte) ((1 << this.firstBitShift) - 1);
	    byte invmask = (byte) (~mask);
	    for (int source = (this.keyCount - 1) * this.pointerSize; source >= 0; source -= this.pointerSize) {
		for (int i = this.pointerSize - 1; i > this.firstBitOffset; i--)
		    this.data[target--] = this.data[source + i];
		this.data[target--] = (byte) (this.data[source + this.firstBitOffset] & invmask);
		for (int i = 0; i < growth - 1; i++)
		    this.data[target--] = 0;
		this.data[target--] = (byte) (this.data[source + this.firstBitOffset] & mask);
		for (int i = this.firstBitOffset - 1; i >= 0; i--)
		    this.data[target--] = this.data[source + i];
	    }
	}
	// step2
	this.freeSpace -= this.keyCount * growth;
	ByteCodec.writeInt(this.freeSpace, this.header, 12, 2);
	// For example, bitCount 12 grown by one byte becomes 20, and valueMask becomes -1 >>> 12, that
	// is 0x000FFFFF.
	this.bitCount += growth * 8;
	this.header[20] = (byte) this.bitCount;
	this.valueMask = -1 >>> (this.bitCount >= 32 ? 0 : (32 - this.bitCount));
	ByteCodec.writeInt(this.valueMask, this.header, 14, 4);
	this.pointerSize += growth;
	this.header[23] = (byte) this.pointerSize;
	// These read the mask values from header bytes 18 and 19, not field widths. The shifts stay
	// the same because bitCount grew by whole bytes, and only the byte offsets move up by growth.
	int firstBits = ByteCodec.readIntBE(this.header, 18, 1);
	int secondBits = ByteCodec.readIntBE(this.header, 19, 1);
	this.firstBitOffset = this.bitCount / 8;
	this.firstBitShift = this.bitCount % 8;
	if (this.firstBitShift + this.firstFieldBits > 8)
	    this.firstBitMask = new byte[2];
	else
	    this.firstBitMask = new byte[1];
	this.firstBitMask[0] = (byte) (firstBits << this.firstBitShift);
	if (this.firstBitMask.length == 2)
	    this.firstBitMask[1] = (byte) (firstBits >>> (8 - this.firstBitShift));
	this.secondBitOffset = (this.bitCount + this.firstFieldBits) / 8;
	this.secondBitShift = (this.bitCount + this.firstFieldBits) % 8;
	if (this.secondBitShift + this.secondFieldBits > 8)
	    this.secondBitMask = new byte[2];
	else
	    this.secondBitMask = new byte[1];
	this.secondBitMask[0] = (byte) (secondBits << this.secondBitShift);
	if (this.secondBitMask.length == 2)
	    this.secondBitMask[1] = (byte) (secondBits >>> (8 - this.secondBitShift));
    }
    /*
     * Cache of the most recently decoded leaf key
     */
    private transient byte[] keyCache = null;
    /**
     * cachedIndex counts decoded entries from 1, so the cache holds the entry at position
     * cachedIndex - 1; cachedPosition is that entry's pointer offset and cachedOffset is where its
     * stored key bytes start. 88888 acts as an index above any requested one, so the next request
     * restarts from the first entry.
     */
    private transient int cachedIndex = 88888, cachedOffset, cachedPosition;
    /**
     * Invalidates the cache; the split calls it after reading keys, because the node's entries are
     * about to change.
     */
    private void clearCache() {
	this.cachedIndex = 88888;
    }
    /**
     * Returns where the stored bytes of the index-th entry (counting from 1) begin, decoding up to
     * it when needed.
     */
    private int getCachedOffset(int index) {
	if (this.cachedIndex != index)
	    this.buildKeyCache(index);
	return this.cachedOffset;
    }
    /*
     * This method doesn't return a reference of value cache, hence outsiders
     * can modify its content
     */
    private byte[] buildKeyCache(int index) {
	if (this.cachedIndex != index) {
	    int gaps = 0;
	    if (index < this.cachedIndex) {
		gaps = index;
		this.cachedPosition = -this.pointerSize;
		this.cachedOffset = this.data.length;
		if (this.keyCache == null)
		    this.keyCache = new byte[this.tree.keyLength];
	    } else {
		gaps = index - this.cachedIndex;
		// Points back at the cached entry's pointer, so the loop's first step lands on the next
		// entry.
		this.cachedPosition = (this.cachedIndex - 1) * this.pointerSize;
	    }
	    for (int i = 0; i < gaps; i++) {
		this.cachedPosition += this.pointerSize;
		int firstBits = readBitField(this.firstBitMask, this.data, this.cachedPosition + this.firstBitOffset, this.firstBitShift);
		int secondBits = readBitField(this.secondBitMask, this.data, this.cachedPosition + this.secondBitOffset, this.secondBitShift);
		int length = this.tree.keyLength - firstBits - secondBits;
		this.cachedOffset -= length;
		for (int j = 0; j < length; j++)
		    this.keyCache[firstBits + j] = this.data[this.cachedOffset + j];
		for (int j = firstBits + length; j < this.keyCache.length; j++)
		    this.keyCache[j] = ((CdxIndex) this.tree).padFrom;
	    }
	    this.cachedIndex = index;
	}
	byte[] cache = new byte[this.keyCache.length];
	for (int j = 0; j < this.keyCache.length; j++)
	    cache[j] = this.keyCache[j];
	return cache;
    }
    /**
     * Returns the record number of the index-th entry, counting from 1, positioning the cache
     * first.
     */
    private int readValueAt(int index) {
	if (this.cachedIndex != index)
	    this.buildKeyCache(index);
	int byteCount = this.bitCount / 8 + (this.bitCount % 8 == 0 ? 0 : 1);
	if (byteCount > 4)
	    byteCount = 4;
	return ByteCodec.readInt(this.data, this.cachedPosition, byteCount) & this.valueMask;
    }
    /**
     * Inserts key into this leaf at its sorted position and returns true, or returns false when
     * tree kind 2 meets an equal key; kinds other than 1 and 2 throw on an equal key. Entries are
     * decoded in order until KeyMatcher marks the stored key as the insertion point. At that
     * moment completeKey, dataOffset, keyLength and both counts describe the next entry, and
     * previousKey holds the entry before it, which is what insertEntry needs for prefix
     * compression.
     */
    private boolean tryInsertIntoLeaf(byte[][] key, int recordNumber) throws SQLException {
	// check bounds
	if (key[0].length > this.tree.keyLength)
	    throw ExceptionFactory.create("An unknown error when insert: keyLength is " + this.tree.keyLength + " but the value length is " + key[0].length, 139264);
	final int direction;
	if (this.tree.kind != 1)
	    direction = 32;
	else
	    direction = 32;
	// previousKey tracks the key before the current entry so the new key's shared prefix can be
	// measured.
	int position = -1;
	byte[] previousKey = new byte[this.tree.keyLength];
	int secondPreviousBits = 0;
	byte[] completeKey = new byte[this.tree.keyLength];
	int outCome = 0, offset = -this.pointerSize, dataOffset = this.data.length;
	int keyLength = 0, firstBits = 0, secondBits = 0;
	int i = 0, var = 0;
	for (; i < this.keyCount; i++) {
	    offset += this.pointerSize;
	    firstBits = readBitField(this.firstBitMask, this.data, offset + this.firstBitOffset, this.firstBitShift);
	    secondBits = readBitField(this.secondBitMask, this.data, offset + this.secondBitOffset, this.secondBitShift);
	    keyLength = this.tree.keyLength - firstBits - secondBits;
	    if (keyLength < 0)
		throw ExceptionFactory.create("Please reindex index expression " + this.tree.expression + ": Found some corrupted information at:" + this.pageNumber, 143360);
	    dataOffset -= keyLength;
	    for (int j = 0; j < keyLength; j++)
		completeKey[firstBits + j] = this.data[dataOffset + j];
	    for (int j = firstBits + keyLength; j < completeKey.length; j++)
		completeKey[j] = ((CdxIndex) this.tree).padFrom;
	    outCome = ArrayOps.compareKeys(completeKey, key[0]);
	    if ((KeyMatcher.match(outCome, direction) & 1) != 0) {
		if (this.tree.kind != 1 && (outCome == 0 || outCome == Integer.MAX_VALUE || outCome == Integer.MIN_VALUE)) {
		    // the stored key may be shorter than key[0] or padded, so
		    // Integer.MAX_VALUE and Integer.MIN_VALUE also mean equal
		    if (this.tree.kind == 2)
			// ignore duplicates and return quietly
			return false;
		    throw ExceptionFactory.create("Failed to insert a duplicate key of Record " + recordNumber, 143360);
		}
		// Kind 1 allows equal keys; for these the loop continues until the record number puts the
		// new entry in order.
		if (this.tree.kind != 1 || outCome != 0)
		    break;
		// Bytes of the stored record number, rounded up, for the comparison with recordNumber;
		// bitCount 20 reads 3 bytes.
		var = this.bitCount / 8;
		int extra = this.bitCount % 8 == 0 ? 0 : 1;
		// equal keys are kept ordered by record number
		if (recordNumber < (ByteCodec.readInt(this.data, offset, var + extra) & this.valueMask))
		    break;
	    }
	    // Advances previousKey to the key just passed: its stored bytes go after its prefix, and
	    // pad bytes fill secondBits - secondPreviousBits positions after them.
	    for (int j = 0; j < keyLength; j++)
		previousKey[firstBits + j] = completeKey[firstBits + j];
	    for (int j = 0; j < secondBits - secondPreviousBits; j++)
		previousKey[firstBits + keyLength + j] = ((CdxIndex) this.tree).padFrom;
	    secondPreviousBits = secondBits;
	}
	// Appending after the last entry: the pointer offset moves one entry further, there is no next
	// key to adjust, and dataOffset still marks the start of the last stored key, below which the
	// new bytes go.
	if (i == this.keyCount) {
	    offset += this.pointerSize;
	    keyLength = 0;
	    firstBits = 0;
	    secondBits = 0;
	}
	this.insertEntry(i, key, recordNumber, previousKey, completeKey, dataOffset, offset, keyLength, firstBits, secondBits);
	this.headerDirty = true;
	this.dataDirty = true;
	return true;
    }
    /**
     * Writes the new entry at entryIndex when the leaf has room, otherwise splits the leaf and
     * retries in the proper half. The new key stores only the bytes between its prefix shared with
     * previousKey and its trailing padFrom run. The next key, if any, may now share more with the
     * new key and so store fewer bytes.
     */
    private void insertEntry(int entryIndex, byte[][] key, int recordNumber, byte[] previousKey, byte[] nextKey, int nextKeyOffset, int offset, int nextKeyLength, int nextFirstBits, int nextSecondBits) throws SQLException {
	int trailing = CdxIndexNode.countTrailingBytes(key[0], ((CdxIndex) this.tree).padFrom);
	int leading = entryIndex == 0 ? 0 : CdxIndexNode.commonPrefixLength(previousKey, key[0], key[0].length - trailing);
	int keyLength = key[0].length - leading - trailing;
	if (keyLength < 0)
	    throw ExceptionFactory.create("Please reindex index expression " + this.tree.expression + ": Found some corrupted information at:" + this.pageNumber, 143360);
	// entrySize is the free space the insert consumes; each extra record-number byte widens all
	// keyCount entries plus the new one. Example: bitCount 12 and recordNumber 5000 (13 bits) need
	// one extra byte, which adds keyCount + 1.
	int entrySize = this.pointerSize + keyLength, extra = 0, bits = bitLength(recordNumber);
	while (bits > this.bitCount) {
	    // every pointer entry needs one more byte for the record number
	    bits -= 8;
	    extra++;
	    entrySize += this.keyCount + 1;
	}
	// Example with keyLength 8: previous "APPLE", next "APRICOT" stored as "RICOT" with firstBits
	// 2, and new key "APRIL". The new key shares "APRI" with the next one, so shift is 4 - 2 = 2
	// and the next key then stores "COT".
	int shift = 0;
	if (entryIndex < this.keyCount) {
	    // calculate shift while not inserting at the end of a node
	    shift = CdxIndexNode.commonPrefixLength(key[0], nextKey, nextKey.length - nextSecondBits) - nextFirstBits;
	    if (shift != 0) {
		nextFirstBits += shift;
		nextKeyLength -= shift;
		entrySize -= shift;
	    }
	}
	if (this.freeSpace >= entrySize) {
	    // write 'extra' bytes of storage for number of records
	    if (extra > 0) {
		// growKeyLength already took keyCount * extra bytes from freeSpace and moved each entry
		// before entryIndex up by extra bytes, hence the two adjustments below.
		growKeyLength(extra);
		// update offset
		offset += entryIndex * extra;
		// update entrySize
		entrySize -= this.keyCount * extra;
	    }
	    if (entryIndex < this.keyCount) {
		// modify bit mask of matched next record
		if (shift != 0)
		    writeBitFields(this.data, offset, nextFirstBits, nextSecondBits);
		// shift pointer entries one-by-one
		ArrayOps.move(this.data, offset, offset + this.pointerSize, this.keyCount * this.pointerSize - offset);
		// shift key data one-by-one
		int keyOffset = this.freeSpace + this.keyCount * this.pointerSize;
		int count = nextKeyOffset - keyOffset;
		// Those bytes move down by keyLength - shift. The next key's shortened bytes then end
		// keyLength below where its old bytes ended, and the new key's bytes fill the keyLength
		// bytes above, directly under the previous key.
		ArrayOps.move(this.data, keyOffset, keyOffset + shift - keyLength, count);
		// rewrite the stored part of the next key
		ArrayOps.copy(nextKey, nextFirstBits, this.data, nextKeyOffset + shift - keyLength, nextKeyLength);
	    }
	    // write record number into this.data
	    writeEntry(this.data, offset, recordNumber, leading, trailing, this.pointerSize, this.firstBitMask, this.firstBitOffset, this.firstBitShift, this.secondBitMask, this.secondBitOffset, this.secondBitShift);
	    // write unmatched key data
	    ArrayOps.copy(key[0], leading, this.data, nextKeyOffset + shift - keyLength + nextKeyLength, keyLength);
	    // update node header
	    this.keyCount++;
	    // The in-memory counts and the header bytes are kept equal so flush writes a consistent
	    // page.
	    ByteCodec.writeInt(this.keyCount, this.header, 2, 2);
	    this.freeSpace -= entrySize;
	    ByteCodec.writeInt(this.freeSpace, this.header, 12, 2);
	} else {
	    // the node is full, so split it into two nodes: current
	    // node & brother node
	    int splitPosition = entryIndex;
	    if (splitPosition == 0)
		splitPosition++;
	    else if (splitPosition == this.keyCount) // inserting at the end of the node
		splitPosition--;
	    else if (splitPosition > this.keyCount * 2 / 3)
		splitPosition = this.keyCount * 2 / 3;
	    else if (splitPosition > this.keyCount / 3)
		splitPosition = this.keyCount / 2;
	    else
		splitPosition = this.keyCount / 3;
	    // insertToCurrent means the new key belongs in the lower part, entries before
	    // splitPosition; the brother buffer receives the upper part.
	    int brotherKeyCount = this.keyCount - splitPosition;
	    boolean insertToCurrent = entryIndex <= splitPosition;
	    // create a buffer used to store data for brother node temporarily
	    byte[] brotherData = new byte[this.data.length];
	    // buildKeyCache() always returns a new array
	    byte[] splitKey = this.buildKeyCache(splitPosition);
	    int splitRecordNumber = this.readValueAt(splitPosition);
	    int splitValueOffset = this.getCachedOffset(splitPosition);
	    byte[] firstKey = this.buildKeyCache(splitPosition + 1);
	    int firstKeyOffset = this.getCachedOffset(splitPosition + 1);
	    // The brother's first entry has no predecessor, so its key is stored in full except for
	    // the trailing pad.
	    int firstKeyPaddingSize = CdxIndexNode.countTrailingBytes(firstKey, ((CdxIndex) this.tree).padFrom);
	    byte[] lastKey = this.buildKeyCache(this.keyCount);
	    int lastKeyOffset = this.getCachedOffset(this.keyCount);
	    int lastRecordNumber = this.readValueAt(this.keyCount);
	    // clear buffered cache
	    this.clearCache();
	    // copy firstKey data to buffer
	    int copySize = firstKey.length - firstKeyPaddingSize;
	    // The brother's first key sits at the very end of the buffer; the rest of the upper part's
	    // stored bytes, already compressed against their neighbours, go right below it.
	    ArrayOps.copy(firstKey, 0, brotherData, brotherData.length - copySize, copySize);
	    // copy pointer entries to buffer
	    ArrayOps.copy(this.data, splitPosition * this.pointerSize, brotherData, 0, brotherKeyCount * this.pointerSize);
	    // write bit information of firstKey data
	    this.writeBitFields(brotherData, 0, 0, firstKeyPaddingSize);
	    // copy the remaining key data to buffer
	    ArrayOps.copy(this.data, lastKeyOffset, brotherData, brotherData.length - copySize - (firstKeyOffset - lastKeyOffset), firstKeyOffset - lastKeyOffset);
	    // The brother's free space is the buffer minus its pointer entries and stored bytes. The
	    // lower part keeps its stored bytes in place, so its free space is the gap from its
	    // pointer entries to the split entry's bytes.
	    int brotherFreeSpace = brotherData.length - brotherKeyCount * this.pointerSize - copySize - (firstKeyOffset - lastKeyOffset);
	    int currentFreeSpace = splitValueOffset - splitPosition * this.pointerSize;
	    // register the brother page number
	    int previous = this.tree.readRecordNumber();
	    int current;
	    if (this.parent == null)
		current = this.tree.readRecordNumber();// register the root page number
	    else {
		// reuse current page number
		current = this.pageNumber;
		this.tree.seekTo(this.pageNumber);
	    }
	    // Neither half is the root any more, so the root bit is cleared in the header written for
	    // both pages.
	    if ((this.attributes & 1) != 0) {
		this.attributes &= 0xFFFE;// clear root bit in header
		ByteCodec.writeInt(this.attributes, this.header, 0, 2);
	    }
	    // The upper part goes to the new page. The old next page points back to it, its header
	    // gets brotherKeyCount, prev = current and keeps the old next link, and current keeps the
	    // lower part linked forward to it.
	    if (insertToCurrent) {
		// the brother node takes the upper part
		this.updateLink(this.nextPage, previous, true);
		ByteCodec.writeInt(brotherKeyCount, this.header, 2, 2);
		ByteCodec.writeInt(current, this.header, 4, 4);
		ByteCodec.writeInt(brotherFreeSpace, this.header, 12, 2);
		this.tree.getFile().write(previous, this.header, brotherData);
		// shrink record region of current node
		this.keyCount = splitPosition;
		ByteCodec.writeInt(this.keyCount, this.header, 2, 2);
		ByteCodec.writeInt(this.prevPage, this.header, 4, 4);
		this.nextPage = previous;
		ByteCodec.writeInt(this.nextPage, this.header, 8, 4);
		this.freeSpace = currentFreeSpace;
		ByteCodec.writeInt(this.freeSpace, this.header, 12, 2);
	    } else {
		// the lower part moves to the new page
		this.updateLink(this.prevPage, previous, false);
		// The lower part goes to the new page with splitPosition entries and next = current, while
		// the old previous page's next link now points to it. This node then takes the brother
		// buffer and links back to the new page.
		ByteCodec.writeInt(splitPosition, this.header, 2, 2);
		ByteCodec.writeInt(current, this.header, 8, 4);
		ByteCodec.writeInt(currentFreeSpace, this.header, 12, 2);
		this.tree.getFile().write(previous, this.header, this.data);
		this.keyCount = brotherKeyCount;
		ByteCodec.writeInt(this.keyCount, this.header, 2, 2);
		this.prevPage = previous;
		ByteCodec.writeInt(this.prevPage, this.header, 4, 4);
		ByteCodec.writeInt(this.nextPage, this.header, 8, 4);
		this.freeSpace = brotherFreeSpace;
		ByteCodec.writeInt(this.freeSpace, this.header, 12, 2);
		this.data = brotherData;
	    }
	    // A splitting root finishes the insert in the half it now holds, writes that half to its
	    // new page, and becomes an index node with two entries: the lower half's last key and
	    // page, then the upper half's.
	    if (this.parent == null) {
		this.tryInsertIntoLeaf(key, recordNumber);
		this.tree.getFile().write(current, this.header, this.data);
		// After the swap, current names the lower page and previous names the upper one.
		if (!insertToCurrent) {
		    // the lower part is kept on the left
		    int tmp = previous;
		    previous = current;
		    current = tmp;
		}
		// If the new key became the lower half's last entry or the node's overall last entry, it
		// replaces the separator read before the insert; index entries take key[1].
		if (entryIndex == splitPosition) {
		    splitKey = key[1];
		    splitRecordNumber = recordNumber;
		} else if (entryIndex == splitPosition + brotherKeyCount) {
		    lastKey = key[1];
		    lastRecordNumber = recordNumber;
		}
		// this node becomes the new root
		initRoot(this, splitKey, 0, splitRecordNumber, current, lastKey, 0, lastRecordNumber, previous);
	    } else {
		// A non-root split updates the parent. When this node keeps the lower part, its own parent
		// entry gets the lower maximum and the brother's entry follows with the old last key.
		// Otherwise the new page's entry goes in before this node's, whose maximum is unchanged.
		// The parent may split in turn.
		int parentOffset = this.locateInParent();
		if (insertToCurrent) {
		    if (entryIndex == splitPosition) {
			splitKey = key[1];
			splitRecordNumber = recordNumber;
		    }
		    ArrayOps.copyKey(splitKey, this.parent.data, parentOffset, this.tree.keyLength);
		    ByteCodec.writeIntBE(splitRecordNumber, this.parent.data, parentOffset + this.tree.keyLength, POINTER_SIZE);
		    ((CdxIndexNode) this.parent).insertEntryAt(parentOffset + this.tree.keyLength + POINTER_SIZE + this.parent.pointerSize, lastKey, lastRecordNumber, previous);
		} else
		    ((CdxIndexNode) this.parent).insertEntryAt(parentOffset, splitKey, splitRecordNumber, previous);
		this.parent.flush();
		// Retries the insert in this node's half, which now holds fewer entries.
		this.tryInsertIntoLeaf(key, recordNumber);
	    }
	}
    }
    /**
     * Inserts an index entry (key1, record number, child page) at byte offset, splitting this node
     * when full and passing new separators up to the parent. Capacity is data.length / entrySize;
     * keyLength 10 gives entrySize 18 and room for 27 entries.
     */
    private void insertEntryAt(int offset, byte[] key1, int recordNumber1, int page) throws SQLException {
	int entrySize = this.tree.keyLength + POINTER_SIZE + this.pointerSize;
	if (this.data.length / entrySize > this.keyCount) {
	    // exist space
	    // move one-by-one
	    ArrayOps.move(this.data, offset, offset + entrySize, this.keyCount * entrySize - offset);
	    // put key
	    ArrayOps.copyKey(key1, this.data, offset, this.tree.keyLength);
	    // put record number
	    ByteCodec.writeIntBE(recordNumber1, this.data, offset + this.tree.keyLength, POINTER_SIZE);
	    // put page number
	    ByteCodec.writeIntBE(page, this.data, offset + this.tree.keyLength + POINTER_SIZE, this.pointerSize);
	    // change key count
	    this.keyCount++;
	    ByteCodec.writeInt(this.keyCount, this.header, 2, 2);
	} else {
	    // split page
	    // create a buffer to store data of new brother page temporarily
	    byte[] brotherData = new byte[this.data.length];
	    // determine split key index
	    int splitPosition = offset / entrySize;
	    // same adjustment as in "insertEntry"
	    if (splitPosition == 0)
		splitPosition++;
	    else if (splitPosition == this.keyCount)
		splitPosition--;
	    else if (splitPosition > this.keyCount * 2 / 3)
		splitPosition = this.keyCount * 2 / 3;
	    else if (splitPosition > this.keyCount / 3)
		splitPosition = this.keyCount / 2;
	    else
		splitPosition = this.keyCount / 3;
	    // brotherKeyCount counts the new entry, so both cases leave splitPosition entries in this
	    // node.
	    int brotherKeyCount = this.keyCount + 1 - splitPosition;
	    // New entry in the lower part: one more entry, from splitPosition - 1 on, moves to the
	    // brother, so the lower part still ends with splitPosition entries after the shift.
	    if (offset < splitPosition * entrySize) {
		int splitOffset = (splitPosition - 1) * entrySize;
		// move upper entries to new page
		ArrayOps.copy(this.data, splitOffset, brotherData, 0, brotherKeyCount * entrySize);
		// make room at the insertion offset
		ArrayOps.move(this.data, offset, offset + entrySize, splitOffset - offset);
		// write key1 bytes to data array
		ArrayOps.copyKey(key1, this.data, offset, this.tree.keyLength);
		// write recordNumber1 to data array
		ByteCodec.writeIntBE(recordNumber1, this.data, offset + this.tree.keyLength, POINTER_SIZE);
		// write page to data array
		ByteCodec.writeIntBE(page, this.data, offset + this.tree.keyLength + POINTER_SIZE, this.pointerSize);
	    } else {
		// New entry in the upper part: the brother receives, in order, the entries from
		// splitPosition up to the insertion offset, the new entry, and the rest.
		int splitOffset = splitPosition * entrySize;
		// move upper entries to new page
		ArrayOps.copy(this.data, splitOffset, brotherData, 0, offset - splitOffset);
		// write key1 bytes to data array
		ArrayOps.copyKey(key1, brotherData, offset - splitOffset, this.tree.keyLength);
		// write recordNumber1 to data array
		ByteCodec.writeIntBE(recordNumber1, brotherData, offset - splitOffset + this.tree.keyLength, POINTER_SIZE);
		// write page to data array
		ByteCodec.writeIntBE(page, brotherData, offset - splitOffset + this.tree.keyLength + POINTER_SIZE, this.pointerSize);
		// copy the entries after the insertion offset
		ArrayOps.copy(this.data, offset, brotherData, offset - splitOffset + entrySize, this.keyCount * entrySize - offset);
	    }
	    // The root bit is cleared because this node stops being the root.
	    if ((this.attributes & 1) != 0) {
		this.attributes &= 0xFFFE;// clear root bit in header
		ByteCodec.writeInt(this.attributes, this.header, 0, 2);
	    }
	    // register new blank page
	    int brother = this.tree.readRecordNumber();
	    int current;
	    if (this.parent == null)
		// a new page is needed for the old root content
		current = this.tree.readRecordNumber();
	    else {
		// reuse current page number
		current = this.pageNumber;
		this.tree.seekTo(this.pageNumber);
	    }
	    // The header buffer is reused for the brother: its count, prev = current and the old next
	    // link are written together with brotherData.
	    ByteCodec.writeInt(brotherKeyCount, this.header, 2, 2);
	    ByteCodec.writeInt(current, this.header, 4, 4);
	    this.tree.getFile().write(brother, this.header, brotherData);
	    // update link
	    this.updateLink(this.nextPage, brother, true);
	    this.keyCount = splitPosition;
	    ByteCodec.writeInt(this.keyCount, this.header, 2, 2);
	    ByteCodec.writeInt(this.prevPage, this.header, 4, 4);
	    this.nextPage = brother;
	    ByteCodec.writeInt(this.nextPage, this.header, 8, 4);
	    this.updateLink(this.prevPage, current, false);
	    // A splitting root writes its lower half to current and becomes a two-entry root over the
	    // last entries of both halves.
	    if (this.parent == null) {
		this.tree.getFile().write(current, this.header, this.data);
		int leftOffset = (splitPosition - 1) * entrySize;
		int leftRecordNumber = ByteCodec.readIntBE(this.data, leftOffset + this.tree.keyLength, POINTER_SIZE);
		int rightOffset = (brotherKeyCount - 1) * entrySize;
		int rightRecordNumber = ByteCodec.readIntBE(brotherData, rightOffset + this.tree.keyLength, POINTER_SIZE);
		initRoot(this, this.data, (splitPosition - 1) * entrySize, leftRecordNumber, current, brotherData, (brotherKeyCount - 1) * entrySize, rightRecordNumber, brother);
	    } else {
		// insert into this.parent
		int leftOffset = (splitPosition - 1) * entrySize;
		// The parent entry for this page takes the lower half's last key and record number, and
		// the brother's entry with its last key is inserted right after it.
		int leftRecordNumber = ByteCodec.readIntBE(this.data, leftOffset + this.tree.keyLength, POINTER_SIZE);
		int p = this.locateInParent();
		ArrayOps.copy(this.data, leftOffset, this.parent.data, p, this.tree.keyLength);
		// write record
		ByteCodec.writeIntBE(leftRecordNumber, this.parent.data, p + this.tree.keyLength, POINTER_SIZE);
		int rightOffset = (brotherKeyCount - 1) * entrySize;
		int rightRecordNumber = ByteCodec.readIntBE(brotherData, rightOffset + this.tree.keyLength, POINTER_SIZE);
		((CdxIndexNode) this.parent).insertEntryAt(p + this.tree.keyLength + POINTER_SIZE + this.parent.pointerSize, ArrayOps.subArray(brotherData, rightOffset, this.tree.keyLength), rightRecordNumber, brother);
	    }
	}
	// The dirty flags make the following flush write this node back.
	this.headerDirty = true;
	this.dataDirty = true;
	this.flush();
    }
    /**
     * Writes page j into a link field of page i and returns true. With next set it writes four
     * bytes past i, where loadNode reads a page's previous link, otherwise eight bytes past, the
     * next link. Nothing is written and false returned when i is -1, the marker for no neighbour.
     * So updateLink(nextPage, x, true) makes the following page point back to x.
     */
    private boolean updateLink(int i, int j, boolean next) throws SQLException {
	if (i == -1)
	    return false;
	this.tree.getFile().writeInt(i + (next ? 4 : 8), j);
	this.tree.seekTo(i);
	return true;
    }

    /**
     * Returns size (in bits) needed to store value.
     * 
     * @param value
     *            number n
     * @return how many bits are needed to store n
     */

    protected final static int bitLength(int value) {
	int bits = 0;
	while (value > 0) {
	    bits++;
	    value /= 2;
	}
	return bits;
    }

    /**
     * mask of bits refers to appointed bits
     * 
     */
    private final static int maskOfBits(int bit) {
	int mask = 0;
	for (int i = 0; i < bit; i++) {
	    mask = mask << 1;
	    mask++;
	}
	return mask;
    }

    /* Initializes a blank leaf header */
    protected final static void initHeader(byte[] header, int attributes, int keyCount, int freeSpace, int prev, int next, int bitCount, int pointerSize) {
	writeHeader(header, attributes, keyCount, prev, next);
	ByteCodec.writeInt(freeSpace, header, 12, 2);
	header[20] = (byte) (pointerSize * 8 - bitCount * 2);
	header[21] = (byte) bitCount;
	header[22] = header[21];
	header[23] = (byte) pointerSize;
	ByteCodec.writeInt(-1 >>> (header[20] >= 32 ? 0 : (32 - header[20])), header, 14, 4);
	header[18] = (byte) maskOfBits(bitCount);
	header[19] = header[18];
    }

    /*
     * Turns the node into a root index node holding two entries
     */
    private final static void initRoot(CdxIndexNode node, byte[] key1, int key1Offset, int recordNumber1, int page1, byte[] key2, int key2Offset, int recordNumber2, int page2) {
	if (node.header.length == 24) {
	    // a leaf node becomes an index node
	    node.header = new byte[12];
	    node.data = new byte[500];
	    node.freeSpace = 0;
	    node.valueMask = 0;
	    node.bitCount = 0;
	    node.firstFieldBits = 0;
	    node.secondFieldBits = 0;
	    node.firstBitOffset = 0;
	    node.firstBitShift = 0;
	    node.secondBitOffset = 0;
	    node.secondBitShift = 0;
	    node.firstBitMask = null;
	    node.secondBitMask = null;
	    node.pointerSize = POINTER_SIZE;
	}
	node.attributes = 1;
	ByteCodec.writeInt(node.attributes, node.header, 0, 2);
	node.keyCount = 2;
	ByteCodec.writeInt(node.keyCount, node.header, 2, 2);
	node.prevPage = -1;
	ByteCodec.writeInt(node.prevPage, node.header, 4, 4);
	node.nextPage = -1;
	ByteCodec.writeInt(node.nextPage, node.header, 8, 4);
	int offset = 0;
	ArrayOps.copy(key1, key1Offset, node.data, offset, node.tree.keyLength);
	offset += node.tree.keyLength;
	ByteCodec.writeIntBE(recordNumber1, node.data, offset, POINTER_SIZE);
	offset += POINTER_SIZE;
	ByteCodec.writeIntBE(page1, node.data, offset, node.pointerSize);
	offset += node.pointerSize;
	ArrayOps.copy(key2, key2Offset, node.data, offset, node.tree.keyLength);
	offset += node.tree.keyLength;
	ByteCodec.writeIntBE(recordNumber2, node.data, offset, POINTER_SIZE);
	ByteCodec.writeIntBE(page2, node.data, offset + POINTER_SIZE, node.pointerSize);
    }

    /* Writes header to target. */
    protected final static void writeHeader(byte[] header, int attributes, int keyCount, int prev, int next) {
	ByteCodec.writeInt(attributes, header, 0, 2);
	ByteCodec.writeInt(keyCount, header, 2, 2);
	ByteCodec.writeInt(prev, header, 4, 4);
	ByteCodec.writeInt(next, header, 8, 4);
    }

    /**
     * Allocates an empty leaf page on disk: attributes 2, no entries, 488 free bytes, no siblings,
     * three-byte pointer entries with fields wide enough for the key length. It is then loaded and
     * cached as a child whose entry will sit at childOffset.
     */
    private CdxIndexNode createChild(int childOffset) throws SQLException {
	byte[] header = new byte[512];
	initHeader(header, 2, 0, 488, -1, -1, bitLength(this.tree.keyLength), 3);
	int child = this.tree.readRecordNumber();
	this.tree.getFile().write(child, header);
	return loadChild(this, child, childOffset);
    }
    /**
     * Rebuilds the index from sorted keys.
     */
    protected void rebuild(SortedKeys query) throws SQLException {
	bulkLoad(((CdxIndex) this.tree).padFrom, this, query, this.tree.keyLength);
	this.tree.advance(false);
    }
    /**
     * Builds the tree bottom-up from sorted keys. Leaves are filled in order with the same prefix
     * and pad compression as insertEntry, each full leaf is written and linked to the next
     * reserved page, and one index entry (last key, record number, page) per leaf is appended to
     * pointer. Index levels are then built from pointer the same way until a level fits one page.
     * That page, like a lone leaf, is written to parent's page with the root bit.
     */
    private final static void bulkLoad(byte padFrom, CdxIndexNode parent, SortedKeys query, int keyLength) throws SQLException {
	byte[] buffer = new byte[keyLength + POINTER_SIZE + POINTER_SIZE];
	ByteRecordList pointer = new ByteRecordList(buffer.length, query.getBufferSource(), 500);
	int attributes = 2, attributeSize = bitLength(keyLength), pointerSize = 2;
	// The narrowest pointer entry must leave at least 6 record-number bits after the two count
	// fields. keyLength 10 needs 4-bit fields and fits in 2 bytes; keyLength 100 needs 7-bit
	// fields and 3 bytes.
	while (pointerSize * 8 - attributeSize * 2 < 6)
	    pointerSize++;
	// One page template per pointer width from pointerSize up to 6 bytes, so record numbers can
	// widen page by page; pointerSize 2 gives five templates.
	byte[][] node = new byte[7 - pointerSize][];
	byte[][] firstMask = new byte[node.length][];
	byte[][] secondMask = new byte[node.length][];
	int[] nodePointerSize = new int[node.length];
	int[] nodeBitCount = new int[node.length];
	int[] nodeFirstBitOffset = new int[node.length];
	int[] nodeFirstBitShift = new int[node.length];
	int[] nodeSecondBitOffset = new int[node.length];
	int[] nodeSecondBitShift = new int[node.length];
	// initialize header, bitMask and pointer positions for every pointer size
	for (int nodeIndex = 0; nodeIndex < node.length; nodeIndex++) {
	    node[nodeIndex] = new byte[512];
	    initHeader(node[nodeIndex], attributes, 0, 488, -1, -1, attributeSize, pointerSize + nodeIndex);
	    byte[] header = node[nodeIndex];
	    ByteCodec.readInt(header, 14, 4);
	    int firstMaskValue = ByteCodec.unsigned(header[18]), secondMaskValue = ByteCodec.unsigned(header[19]), bitCount = ByteCodec.unsigned(header[20]), firstBitCount = ByteCodec.unsigned(header[21]), secondBitCount = ByteCodec.unsigned(header[22]), nodePointerSize0 = ByteCodec.unsigned(header[23]), firstBitOffset = bitCount / 8, firstBitShift = bitCount % 8, secondBitOffset = (bitCount + firstBitCount) / 8, secondBitShift = (bitCount + firstBitCount) % 8;
	    byte[] mask;
	    if (firstBitShift + firstBitCount > 8)
		mask = new byte[2];
	    else
		mask = new byte[1];
	    mask[0] = (byte) (firstMaskValue << firstBitShift);
	    if (mask.length == 2)
		mask[1] = (byte) (firstMaskValue >>> (8 - firstBitShift));
	    firstMask[nodeIndex] = mask;
	    if (secondBitShift + secondBitCount > 8)
		mask = new byte[2];
	    else
		mask = new byte[1];
	    mask[0] = (byte) (secondMaskValue << secondBitShift);
	    if (mask.length == 2)
		mask[1] = (byte) (secondMaskValue >>> (8 - secondBitShift));
	    secondMask[nodeIndex] = mask;
	    nodePointerSize[nodeIndex] = nodePointerSize0;
	    nodeBitCount[nodeIndex] = bitCount;
	    nodeFirstBitOffset[nodeIndex] = firstBitOffset;
	    nodeFirstBitShift[nodeIndex] = firstBitShift;
	    nodeSecondBitOffset[nodeIndex] = secondBitOffset;
	    nodeSecondBitShift[nodeIndex] = secondBitShift;
	}
	// prepare variables
	int prevNode = -1, nextNode = -1;
	byte[] lastKey = new byte[keyLength], currentKey = new byte[keyLength];
	int lastRecordNumber = 0, nodeEntryNumber = 0, freeSpace = 488, nodeIndex = 0;
	for (int i = 0; i < query.size(); i++) {
	    query.copyKey(i, currentKey, 0);
	    query.copyRecordNumber(i, buffer, 0);
	    int recordNumber = ByteCodec.readIntBE(buffer, 0, POINTER_SIZE);
	    int valueSize = bitLength(recordNumber);
	    // the record number needs a wider pointer entry
	    if (valueSize > nodeBitCount[nodeIndex]) {
		do
		    nodeIndex++;
		while (nodeBitCount[nodeIndex] < valueSize);
		freeSpace = 488;
		if (nodeEntryNumber > 0) {
		    // restart the current page with the wider layout
		    ArrayOps.clear(node[nodeIndex], 24, 488);
		    i -= nodeEntryNumber;
		    i--;
		    nodeEntryNumber = 0;
		    continue;
		}
	    }
	    int keyPadding = countTrailingBytes(currentKey, padFrom);
	    // The first key on a page has no predecessor there, so it is stored without a shared
	    // prefix.
	    int keyOverlap = nodeEntryNumber == 0 ? 0 : commonPrefixLength(lastKey, currentKey, currentKey.length - keyPadding);
	    int keyLengthActual = currentKey.length - keyOverlap - keyPadding;
	    // Pointer entries grow from byte 24 of the page buffer, and stored key bytes go at the top
	    // of the free gap, growing downward.
	    if (freeSpace >= nodePointerSize[nodeIndex] + keyLengthActual) {
		writeEntry(node[nodeIndex], 24 + nodeEntryNumber * nodePointerSize[nodeIndex], recordNumber, keyOverlap, keyPadding, nodePointerSize[nodeIndex], firstMask[nodeIndex], nodeFirstBitOffset[nodeIndex], nodeFirstBitShift[nodeIndex], secondMask[nodeIndex], nodeSecondBitOffset[nodeIndex], nodeSecondBitShift[nodeIndex]);
		ArrayOps.copy(currentKey, keyOverlap, node[nodeIndex], 24 + nodeEntryNumber * nodePointerSize[nodeIndex] + freeSpace - keyLengthActual, keyLengthActual);
		freeSpace -= nodePointerSize[nodeIndex] + keyLengthActual;
		nodeEntryNumber++;
		// currentKey is saved, exchange lastKey and currentKey
		byte[] temp = lastKey;
		lastKey = currentKey;
		currentKey = temp;
		lastRecordNumber = recordNumber;
	    } else {
		int currentNode;
		// The first full leaf takes a new page and later ones take the page reserved for them; a
		// new page is reserved as the next link before the header is written.
		if (nextNode == -1) {
		    currentNode = parent.tree.readRecordNumber();
		} else {
		    currentNode = nextNode;
		    parent.tree.seekTo(currentNode);
		}
		nextNode = parent.tree.readRecordNumber();
		initHeader(node[nodeIndex], attributes, nodeEntryNumber, freeSpace, prevNode, nextNode, attributeSize, nodePointerSize[nodeIndex]);
		parent.tree.getFile().write(currentNode, node[nodeIndex]);
		prevNode = currentNode;
		// clear used node
		ArrayOps.clear(node[nodeIndex], 24, 488);
		// remember the last key of the written page for the upper level
		System.arraycopy(lastKey, 0, buffer, 0, keyLength);
		ByteCodec.writeIntBE(lastRecordNumber, buffer, keyLength, POINTER_SIZE);
		ByteCodec.writeIntBE(currentNode, buffer, keyLength + POINTER_SIZE, POINTER_SIZE);
		pointer.add(buffer);
		nodeEntryNumber = 0;
		freeSpace = 488;
		// Each new leaf restarts with the narrowest template.
		nodeIndex = 0;
		// i-- means value[i] has not been consumed
		i--;
	    }
	}
	int lastNode;
	// Without any full page, the single leaf is the root on parent's page with attributes 3.
	// Otherwise the last leaf fills the reserved page, ends the chain with next -1 and adds its
	// own index entry.
	if (nextNode == -1) {
	    lastNode = parent.pageNumber;
	    attributes |= 1;
	} else {
	    lastNode = nextNode;
	    nextNode = -1;
	    System.arraycopy(lastKey, 0, buffer, 0, keyLength);
	    ByteCodec.writeIntBE(lastRecordNumber, buffer, keyLength, POINTER_SIZE);
	    ByteCodec.writeIntBE(lastNode, buffer, keyLength + POINTER_SIZE, POINTER_SIZE);
	    pointer.add(buffer);
	}
	// write last leaf node; it is the root if it is the only page
	initHeader(node[nodeIndex], attributes, nodeEntryNumber, freeSpace, prevNode, nextNode, attributeSize, nodePointerSize[nodeIndex]);
	parent.tree.getFile().write(lastNode, node[nodeIndex]);
	// Index entries built here use a four-byte page pointer, so pointersPerPage is 500 /
	// (keyLength + 8).
	if (pointer.size() > 0) {
	    int indexAttributes = 0;
	    byte[] header = new byte[512];
	    writeHeader(header, indexAttributes, 0, -1, -1);
	    int pointersPerPage = 500 / buffer.length;
	    int levelEnd;
	    // build index levels until one page holds all entries
	    for (int levelStart = 0; (levelEnd = pointer.size()) > levelStart; levelStart = levelEnd) {
		int prevIndexNode = -1;
		int nextIndexNode = -1;
		int entryCount = 0;
		ArrayOps.clear(header, 12, 500);
		for (int i = levelStart; i < levelEnd; i++) {
		    pointer.get(i, buffer);
		    // header here is the whole 512-byte page buffer, with entries starting after the
		    // 12-byte header.
		    if (pointersPerPage > entryCount) {
			ArrayOps.copy(buffer, 0, header, 12 + entryCount * buffer.length, buffer.length);
			entryCount++;
		    } else {
			// current node is full
			int indexNode;
			if (nextIndexNode == -1) {
			    indexNode = parent.tree.readRecordNumber();
			} else {
			    indexNode = nextIndexNode;
			    parent.tree.seekTo(indexNode);
			}
			nextIndexNode = parent.tree.readRecordNumber();
			writeHeader(header, indexAttributes, entryCount, prevIndexNode, nextIndexNode);
			parent.tree.getFile().write(indexNode, header);
			prevIndexNode = indexNode;
			ArrayOps.clear(header, 12, 500);
			// the last entry of the written page represents it at the upper level
			pointer.get(i - 1, buffer);
			ByteCodec.writeIntBE(indexNode, buffer, keyLength + POINTER_SIZE, POINTER_SIZE);
			pointer.add(buffer);
			entryCount = 0;
			// The entry that did not fit is read again as the first of the next page.
			i--;
		    }
		}
		int indexNode;
		// A level that never filled a page is the top one and goes to parent's page with the root
		// bit. Otherwise its last page goes to the reserved page, and buffer, still holding the
		// level's last entry, gets that page number for the level above.
		if (nextIndexNode == -1) {
		    indexNode = parent.pageNumber;
		    indexAttributes |= 1;
		} else {
		    indexNode = nextIndexNode;
		    nextIndexNode = -1;
		    ByteCodec.writeIntBE(indexNode, buffer, keyLength + POINTER_SIZE, POINTER_SIZE);
		    pointer.add(buffer);
		}
		writeHeader(header, indexAttributes, entryCount, prevIndexNode, nextIndexNode);
		parent.tree.getFile().write(indexNode, header);
	    }
	}
	// Closes the entry list once every level is written.
	pointer.close();
    }
    @Override
    protected boolean insertKey(byte[][] range, int recordNumber) throws SQLException {
	if ((this.attributes & 2) != 0)
	    // if this node is a leaf node, try to insert the key
	    return this.tryInsertIntoLeaf(range, recordNumber);
	int entrySize = this.tree.keyLength + POINTER_SIZE + this.pointerSize, position = 0;
	boolean create = false;
	if (this.tree.kind != 1)
	    position = ArrayOps.searchInsertion(this.data, 0, this.keyCount, entrySize, range[1]);
	else {
	    // insertion according to record number
	    byte[] key = ArrayOps.copyToLength(range[1], 0, range[1].length, entrySize);
	    ByteCodec.writeIntBE(recordNumber, key, this.tree.keyLength, POINTER_SIZE);
	    position = ArrayOps.searchEntry(this.data, 0, this.keyCount, entrySize, key);
	    create = true;
	}
	if (position < 0) {
	    // a negative result encodes the insertion point
	    position = -1 - position;
	    create = true;
	}
	int dataOffset = position * entrySize;
	// if key count = 0, the node is empty, so a leaf child is created first
	if (this.keyCount == 0) {
	    CdxIndexNode child = this.createChild(0);
	    // insert value to child
	    child.insertKey(range, recordNumber);
	    child.flush();
	    // write child entry to this node
	    this.insertEntryAt(dataOffset, range[1], recordNumber, child.pageNumber);
	    return true;
	}
	// A non-negative search result equal to keyCount, outside kind 1, overwrites the last entry's
	// record number and flushes before descending.
	if (position == this.keyCount && !create) {
	    // the last entry of this node is updated with recordNumber
	    position--;
	    dataOffset -= entrySize;
	    ByteCodec.writeIntBE(recordNumber, this.data, dataOffset + this.tree.keyLength, POINTER_SIZE);
	    this.dataDirty = true;
	    this.flush();
	}
	// continue to insert next node
	CdxIndexNode insertTo;
	// Walks the chain of last entries down to a leaf or an empty node, writing the new key and
	// record number into each last entry and flushing every node whose separator changed.
	if (position >= this.keyCount) {
	    // appending beyond the largest key: update the last entry on every level
	    insertTo = this;
	    do {
		int offset = (insertTo.keyCount - 1) * (this.tree.keyLength + POINTER_SIZE + insertTo.pointerSize);
		// write the key to node
		ArrayOps.copyKey(range[1], insertTo.data, offset, insertTo.tree.keyLength);
		// write recordNumber
		ByteCodec.writeIntBE(recordNumber, insertTo.data, offset + this.tree.keyLength, POINTER_SIZE);
		insertTo.dataDirty = true;
		// node's last entry was modified, we must flush immediately
		insertTo.flush();
		// get next child
		insertTo = CdxIndexNode.loadChild(insertTo, ByteCodec.readIntBE(insertTo.data, offset + this.tree.keyLength + POINTER_SIZE, insertTo.pointerSize), offset);
	    } while (insertTo.keyCount > 0 && (insertTo.attributes & 2) == 0);
	} else
	    insertTo = CdxIndexNode.loadChild(this, ByteCodec.readIntBE(this.data, dataOffset + this.tree.keyLength + POINTER_SIZE, this.pointerSize), dataOffset);
	// Flushes the node that took the insert; tryInsertIntoLeaf itself only marks a leaf dirty.
	boolean result = insertTo.insertKey(range, recordNumber);
	insertTo.flush();
	return result;
    }
    /**
     * Removes the entry with key range[0] and the given record number from this leaf and returns
     * true, or false when it is absent. Keys are decoded in order, and a stored key greater than
     * range[0] ends the search since keys are sorted. If the removed entry has a successor, that
     * successor is recompressed against the key before the removed one. A non-root leaf left empty
     * is unlinked from its siblings, released and removed from its parent.
     */
    private boolean deleteFromLeaf(byte[][] range, int recordNumber) throws SQLException {
	int direction = this.tree.kind != 1 ? 32 : 30;
	int position = -1;
	byte[] previousKey = new byte[this.tree.keyLength];
	int secondPreviousBits = 0;
	byte[] completeKey = new byte[this.tree.keyLength];
	int offset = -this.pointerSize, dataOffset = this.data.length, keyLength = 0;
	int byteCount = this.bitCount / 8 + (this.bitCount % 8 == 0 ? 0 : 1);
	if (byteCount > 4)
	    byteCount = 4;
	int i = 0;
	for (; i < this.keyCount; i++) {
	    offset += this.pointerSize;
	    int firstBits = readBitField(this.firstBitMask, this.data, offset + this.firstBitOffset, this.firstBitShift);
	    int secondBits = readBitField(this.secondBitMask, this.data, offset + this.secondBitOffset, this.secondBitShift);
	    keyLength = this.tree.keyLength - firstBits - secondBits;
	    dataOffset -= keyLength;
	    for (int j = 0; j < keyLength; j++)
		completeKey[firstBits + j] = this.data[dataOffset + j];
	    for (int j = firstBits + keyLength; j < completeKey.length; j++)
		completeKey[j] = ((CdxIndex) this.tree).padFrom;
	    int outCome = ArrayOps.compareKeys(completeKey, range[0]);
	    // the stored key may be shorter than range[0] or padded, so
	    // Integer.MAX_VALUE and Integer.MIN_VALUE also mean equal
	    if (outCome == Integer.MAX_VALUE || outCome == Integer.MIN_VALUE)
		outCome = 0;
	    if (outCome > 0)
		return false;
	    if (outCome == 0 && (ByteCodec.readInt(this.data, offset, byteCount) & this.valueMask) == recordNumber)
		break;
	    // previousKey keeps the key before the current entry, as in tryInsertIntoLeaf.
	    for (int j = 0; j < keyLength; j++)
		previousKey[firstBits + j] = completeKey[firstBits + j];
	    for (int j = 0; j < secondBits - secondPreviousBits; j++)
		previousKey[firstBits + keyLength + j] = ((CdxIndex) this.tree).padFrom;
	    secondPreviousBits = secondBits;
	}
	if (i == this.keyCount)
	    return false;
	else
	    position = i;
	// deleteLength counts the stored key bytes that become free.
	int deleteLength = keyLength;
	if (position < this.keyCount - 1) {
	    // the following entry takes over the leading bytes of the deleted key
	    int deletedKeyLength = keyLength;
	    int deletedKeyOffset = dataOffset;
	    // Later pointer entries move down one slot, so offset now holds the successor's entry, and
	    // the vacated last slot is zeroed.
	    ArrayOps.move(this.data, offset + this.pointerSize, offset, (this.keyCount - position - 1) * this.pointerSize);
	    ArrayOps.clear(this.data, (this.keyCount - 1) * this.pointerSize, this.pointerSize);
	    // The successor's prefix was shared with the deleted key, which completeKey still holds,
	    // so decoding it here yields its full key.
	    int firstBits = readBitField(this.firstBitMask, this.data, offset + this.firstBitOffset, this.firstBitShift);
	    int secondBits = readBitField(this.secondBitMask, this.data, offset + this.secondBitOffset, this.secondBitShift);
	    int nextKeyLength = this.tree.keyLength - firstBits - secondBits;
	    int nextKeyOffset = dataOffset - nextKeyLength;
	    for (int j = 0; j < nextKeyLength; j++)
		completeKey[firstBits + j] = this.data[nextKeyOffset + j];
	    for (int j = firstBits + nextKeyLength; j < completeKey.length; j++)
		completeKey[j] = ((CdxIndex) this.tree).padFrom;
	    int commonLength;
	    if (position == 0)
		commonLength = 0;
	    else
		commonLength = commonPrefixLength(previousKey, completeKey, completeKey.length - secondBits);
	    // Example with keyLength 8: after "APPLE", deleting "APRICOT" (stored "RICOT") before
	    // "APRIL" (stored "L" after 4 shared bytes) leaves "APRIL" sharing only "AP". It then
	    // stores "RIL", and deleteLength is 5 + 1 - 3 = 3.
	    int newKeyLength = this.tree.keyLength - commonLength - secondBits;
	    deleteLength = deleteLength + nextKeyLength - newKeyLength;
	    int keyAreaStart = this.keyCount * this.pointerSize;
	    // Bytes from the end of the pointer area up to the successor's old bytes move up by
	    // deleteLength, and the successor's new bytes end where the deleted key's bytes ended.
	    ArrayOps.move(this.data, keyAreaStart, keyAreaStart + deleteLength, nextKeyOffset - keyAreaStart);
	    ArrayOps.copy(completeKey, commonLength, this.data, deletedKeyOffset + deletedKeyLength - newKeyLength, newKeyLength);
	    this.writeBitFields(this.data, offset, commonLength, secondBits);
	}
	// when deleting the last element of current node, no shifts are needed.
	int freed = deleteLength + this.pointerSize;
	// 1. decrease key count
	this.keyCount--;
	ByteCodec.writeInt(this.keyCount, this.header, 2, 2);
	// 2. increase free space
	this.freeSpace += freed;
	ByteCodec.writeInt(this.freeSpace, this.header, 12, 2);
	// A root leaf may stay empty. Any other empty leaf has its neighbours linked to each other, is
	// handed back through releaseKey and loses its parent entry, which may cascade upward.
	if (this.parent != null && this.keyCount == 0) {
	    // 3. the empty node is unlinked from its neighbours and removed from the parent
	    this.updateLink(this.prevPage, this.nextPage, false);
	    this.updateLink(this.nextPage, this.prevPage, true);
	    int p = this.locateInParent();
	    this.tree.seekTo(this.pageNumber);
	    this.tree.releaseKey(this);
	    ((CdxIndexNode) this.parent).removeEntryAt(p);
	    this.parent.flush();
	}
	this.headerDirty = true;
	this.dataDirty = true;
	return true;
    }
    /**
     * Deletes the index entry at byte offset by shifting later entries down. An emptied non-root
     * index node is unlinked, released and removed from its own parent just like an empty leaf, so
     * removal can cascade upward.
     */
    private void removeEntryAt(int offset) throws SQLException {
	int entrySize = this.tree.keyLength + POINTER_SIZE + this.pointerSize;
	ArrayOps.move(this.data, offset + entrySize, offset, (this.keyCount - 1) * entrySize - offset);
	// now update header
	this.keyCount--;
	ByteCodec.writeInt(this.keyCount, this.header, 2, 2);
	// this.parent != null prevents root node from being removed
	if (this.parent != null && this.keyCount == 0) {
	    // update pre's leaf pointer
	    this.updateLink(this.prevPage, this.nextPage, false);
	    // update next's leaf pointer
	    this.updateLink(this.nextPage, this.prevPage, true);
	    // delete unused data from parent
	    int p = this.locateInParent();
	    this.tree.seekTo(this.pageNumber);
	    this.tree.releaseKey(this);
	    // remove the record from parent
	    ((CdxIndexNode) this.parent).removeEntryAt(p);
	    this.parent.flush();
	}
	this.headerDirty = true;
	this.dataDirty = true;
    }
    @Override
    protected boolean deleteKey(byte[][] range, int recordNumber) throws SQLException {
	byte[] recordBuffer = ByteCodec.intToBytes(recordNumber);
	return this.deleteFromNode(range, recordBuffer, recordNumber);
    }
    /**
     * Finds and removes the entry for range[0] and recordNumber in this subtree. An index node
     * binary-searches range[1], visits only that child unless the tree kind is 1, and descends
     * into children whose separator is not below range[1]. It flushes the child after a successful
     * delete and stops after the first strictly greater separator.
     */
    private boolean deleteFromNode(byte[][] range, byte[] b, int recordNumber) throws SQLException {
	if ((this.attributes & 2) != 0)
	    // if this node is a leaf node, try to delete the key
	    return this.deleteFromLeaf(range, recordNumber);
	int entrySize = this.tree.keyLength + POINTER_SIZE + this.pointerSize, position = 0, end = 0, dataOffset = 0;
	position = ArrayOps.binarySearch(this.data, 0, this.keyCount, entrySize, range[1]);
	end = this.keyCount;
	if (position < 0) {
	    // a negative result encodes the insertion point
	    position = -1 - position;
	}
	// Kinds other than 1 hold no equal keys, so one child suffices.
	if (this.tree.kind != 1 && position < this.keyCount)
	    end = position + 1;
	dataOffset = position * entrySize;
	for (int i = position; i < end; i++) {
	    int outCome;
	    if ((outCome = ArrayOps.compareAt(this.data, dataOffset, range[1])) >= 0) {
		CdxIndexNode child = CdxIndexNode.loadChild(this, ByteCodec.readIntBE(this.data, dataOffset + this.tree.keyLength + POINTER_SIZE, this.pointerSize), dataOffset);
		if (child.deleteFromNode(range, b, recordNumber)) {
		    child.flush();
		    return true;
		} else if (outCome > 0)
		    break;
	    }
	    dataOffset += entrySize;
	}
	return false;
    }
}
