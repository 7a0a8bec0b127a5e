/*
 * Reads, searches and updates one page of a paged index tree. Leaf pages (flag bit 2) hold
 * prefix-compressed keys with record numbers, and internal pages hold fixed-size tuples of key,
 * record number and child page. reset splits a page into prefix (the header) and suffix (the
 * body). In a leaf, fixed-width bit-packed entries sit at the start of the body, and each entry's
 * unshared key bytes are packed downward from the body's end, so a key can only be rebuilt by
 * walking entries in order from the first. Searches and deletes descend through loadChild into
 * children whose tuple key is at least the search key. Inserts split full pages, relink left and
 * right neighbours and update or grow the parent; a splitting root turns into an internal root.
 * bulkLoadNodes builds the whole tree bottom-up from a sorted ExternalSorter, spilling one upper
 * tuple per written page into a TempBlockBuffer.
 */
package com.valsalia.sql;

import java.sql.SQLException;
import com.dorlafen.global.ArrayUtil;
import com.dorlafen.global.ByteCodec;
import com.dorlafen.global.CircularLinkedList;
import com.dorlafen.global.LongList;
import com.dorlafen.global.LongSink;
import com.dorlafen.global.ValueList;
import com.valsalia.concurrent.TempBlockBuffer;
import com.valsalia.value.ExternalSorter;

public class IndexNode extends IndexFilterNode{
  protected static final int SEARCH_EQUAL = 0;
  protected static final int SEARCH_GREATER = 1;
  protected static final int SEARCH_LESS = 2;

  /**
   * Node flags: bit 1 marks a root node, bit 2 a leaf node.
   * Leaf node header:
   *      0 flags                                  |short
   *      2 position2 - number of items            |short
   *      4 left                                   |int
   *      8 right                                  |int
   *     12 usedBytes - free bytes                 |short
   *     14 valueMask                              |int
   *     18 prefix length mask                     |byte
   *     19 suffix length mask                     |byte
   *     20 prefixBits - record number bit length  |byte
   *     21 valueBits - prefix length bit count    |byte
   *     22 suffixBits - suffix length bit count   |byte
   *     23 getState() - entry length              |byte
   */
  private int flags = 0;
  /**
   * Offset of this node's entry in its parent node.
   */
  private int slotIndex;
  /**
   * Pointer to the left node.
   */
  private long leftPage = 0;
  /**
   * Pointer to the right node.
   */
  private long rightPage = 0;
  /**
   * Free bytes left in a leaf node.
   */
  private int usedBytes = 0;
  /**
   * Mask for the record number of a leaf entry.
   */
  private int valueMask = 0;
  /**
   * Mask for the shared prefix length of a leaf entry.
   */
  private byte[] prefixMask = null;
  /**
   * Mask for the trailing pad length of a leaf entry.
   */
  private byte[] suffixMask = null;
  /**
   * Byte index and bit shift inside a leaf entry where the shared-prefix-length field starts,
   * derived from prefixBits; 13 record bits give byte 1, shift 5.
   */
  private int prefixByte;
  private int prefixShift;
  /**
   * Byte index and bit shift of the trailing-pad-count field, which starts right after the
   * shared-prefix field at bit prefixBits + valueBits; with 13 and 4 that is byte 2, shift 1.
   */
  private int suffixByte;
  private int suffixShift;
  /* 20 prefixBits - record number bit length */
  private short prefixBits = 0;
  /* 21 valueBits - prefix length bit count */
  private short valueBits = 0;
/* 22 suffixBits - suffix length bit count */
  private short suffixBits = 0;
  /**
   * State of the incremental key decoder used by buildKey during a leaf split: cachedBytes is the
   * last rebuilt key, cachedIndex how many entries were decoded, cachedOffset the entry offset of
   * the last one and cachedLimit the body offset where its stored bytes begin. cachedIndex starts
   * large so the first buildKey call restarts at entry zero and allocates cachedBytes.
   */
  private transient byte[] cachedBytes = null;
  private transient int cachedIndex = 0x15b38;
  private transient int cachedLimit;
  private transient int cachedOffset;

  
  /**
   * Width in bytes of the record-number field inside an internal tuple, which sits between the key
   * and the child page pointer.
   */
  protected int getPointerLength(){
    return owner.getPointerLength();
  }
  /**
   * Returns the byte offset of this node's tuple in the parent by matching this page's scaled-down
   * position against each tuple's child pointer, stored after the key and the record-number field.
   * The remembered slotIndex is tried first; otherwise the parent is scanned from its first tuple
   * and slotIndex is moved along to the match. A missing parent or a parent with no tuple pointing
   * here is reported as an index needing a reindex.
   */
  private final int findChildInParent() throws SQLException{
    if(parent == null){
      throw com.dorlafen.global.SqlErrors.createSqlException("Please reindex index expression "+owner.errorText+": Failed to find his parent node for a child index node at:"+position, 143360);
    }
    IndexNode parentNode = ((IndexNode)parent);
    // Child pointers are stored scaled down, so the page position is converted the same way before
    // comparing.
    int position2 = ((IndexedCommand)owner).scaleDownToInt(position);
    if (slotIndex<parentNode.position2 && position2 == ByteCodec.readUnsigned(((IndexNode)parent).suffix, slotIndex + owner.position + ((IndexNode)parent).getPointerLength(), ((IndexNode)parent).getState())) {
      return slotIndex;
    }
    slotIndex = 0;
    for (int i = 0; i < ((IndexNode)parent).position2; i++) {
      if (position2 == ByteCodec.readUnsigned(((IndexNode)parent).suffix, slotIndex + owner.position + ((IndexNode)parent).getPointerLength(), ((IndexNode)parent).getState())) {
        return slotIndex;
      }
      slotIndex += owner.position + ((IndexNode)parent).getPointerLength() + ((IndexNode)parent).getState();
    }
    throw com.dorlafen.global.SqlErrors.createSqlException("Please reindex index expression "+owner.errorText+": Failed to find a child node at:"+this.position+" in his parent node.", 143360);
  }
  /**
   * Builds a node for the owner's page and reads its header and body immediately through reset.
   */
  protected IndexNode(TableNode tableNode) throws SQLException{
    super(tableNode);
    reset();
  }
  /**
   * Reuses the owner's cached block for this position when it has one, otherwise reads the page
   * and registers it with putBlock, so repeated descents share one in-memory object per page.
   * slotIndex is the tuple's byte offset in the parent, kept as a hint for findChildInParent.
   */
  private static IndexNode loadChild(IndexNode parent, long position, int slotIndex) throws SQLException {
    IndexNode node = (IndexNode) parent.owner.findBlock(parent, position);
    if (node == null) {
      node = new IndexNode(parent, position, slotIndex);
      parent.owner.putBlock(node);
    }
    return node;
  }
  private IndexNode(IndexNode parent, long position, int slotIndex) throws SQLException{
    super(parent, position);
    this.slotIndex = slotIndex;
    reset();
  }
  /**
   * Reloads this node from its page. The first two bytes give the flags, and the leaf bit decides
   * between a 12-byte header with an innerCellLimit body and a 24-byte header with a leafCellLimit
   * body. For leaves it also derives byte indexes, shifts and masks of the two length fields from
   * header bytes 18 to 23.
   */
  protected void reset() throws SQLException {
    // A position past the end of the index file can only come from a bad pointer, so it is
    // reported as corruption before any read.
    if (position > ((IndexedCommand) owner).getCurrentIndex().getEnd()) {
      throw com.dorlafen.global.SqlErrors.createSqlException("Please reindex index expression "+owner.errorText+": Found some corrupted information at:"+position, 143360);
    }
    TableNode owner = (TableNode) this.owner;
    byte[] buffer = new byte[2];
    owner.getCurrentIndex().readAt(position, buffer);
    flags = ByteCodec.readUnsignedLE(buffer, 0, 2);
    boolean hasValue = (flags & 2) != 0;
    if (!hasValue) {
      prefix = new byte[4 + 4 + 4];
      suffix = new byte[owner.innerCellLimit];
    }else{
      prefix = new byte[24];
      suffix = new byte[owner.leafCellLimit];
    }
    owner.getCurrentIndex().readPairAt(position, prefix, suffix);
    position2 = ByteCodec.readUnsignedLE(prefix, 2, 2);
    leftPage = ByteCodec.readUnsignedLE(prefix, 4, 4);
    rightPage = ByteCodec.readUnsignedLE(prefix, 8, 4);
    if (hasValue){
      usedBytes = ByteCodec.readUnsignedLE(prefix, 12, 2);
      valueMask = ByteCodec.readUnsignedLE(prefix, 14, 4);
      short prefixBitShift = com.dorlafen.global.ByteCodec.toUnsignedShort(prefix[18]);
      short valueBitShift = com.dorlafen.global.ByteCodec.toUnsignedShort(prefix[19]);
      prefixBits = com.dorlafen.global.ByteCodec.toUnsignedShort(prefix[20]);
      valueBits = com.dorlafen.global.ByteCodec.toUnsignedShort(prefix[21]);
      suffixBits = com.dorlafen.global.ByteCodec.toUnsignedShort(prefix[22]);
      setState(com.dorlafen.global.ByteCodec.toUnsignedShort(prefix[23]));
      // Example: prefixBits 13 and valueBits 4 give prefixByte 1 and prefixShift 5; since 5 + 4
      // exceeds 8 the field spans two bytes and needs a two-byte mask.
      prefixByte = prefixBits / 8;
      prefixShift = prefixBits % 8;
      if (prefixShift + valueBits > 8) {
        prefixMask = new byte[2];
      } else {
        prefixMask = new byte[1];
      }
      // With a field mask of 0x0F and shift 5, byte 0 of the mask is 0x0F << 5 truncated to 0xE0
      // and byte 1 holds the spilled bits, 0x0F >>> 3 = 0x01.
      prefixMask[0] = (byte) (prefixBitShift << prefixShift);
      if (prefixMask.length == 2) {
        prefixMask[1] = (byte) (prefixBitShift >>>  8 - prefixShift);
      }
      // The trailing-pad field follows the shared-prefix field directly, so its start is
      // prefixBits + valueBits bits into the entry.
      suffixByte = (prefixBits + valueBits) / 8;
      suffixShift = (prefixBits + valueBits) % 8;
      if (suffixShift + suffixBits > 8) {
        suffixMask = new byte[2];
      } else {
        suffixMask = new byte[1];
      }
      suffixMask[0] = (byte) (valueBitShift << suffixShift);
      if (suffixMask.length == 2) {
        suffixMask[1] = (byte) (valueBitShift >>>  8 - suffixShift);
      }
    }
  }
  /**
   * Reads a bit field that may straddle two bytes: the bytes are combined little-endian, each
   * ANDed with its mask byte, and the result is shifted down by the field's start bit. With mask
   * {0xE0, 0x01}, shift 5 and data bytes 0xA0, 0x01 this gives 0x1A0 >>> 5 = 13.
   */
  private final static int readBits(byte[] mask, byte[] data, int offset, int shift){
    int tmp = 0;
    for (int i = mask.length - 1; i >=0; i--) {
      tmp = (tmp << 8) |  (mask[i] & data[offset + i] & 0x000000FF);
    }
    return tmp >>> shift;
  }
  /**
   * Appends every nonzero record number under this node to result in key order: a leaf reads the
   * low bytes of each fixed-width entry and masks them with valueMask, an internal node recurses
   * into each child in tuple order.
   */
  public final void encodeInto(LongList result) throws SQLException {
    if ((flags & 2) != 0) {
      // Bytes spanned by the record-number bits, rounded up, so 13 bits need 2 bytes; capped at 4
      // because the value is read into an int.
      int byteLength = prefixBits / 8 + (prefixBits % 8 == 0 ? 0:1);
      if (byteLength > 4) {
        // Not supported 32bit or more
        byteLength = 4;
      }
      for (int i = 0, offset= 0; i < position2; i++, offset += getState()) {
        int tmp = ByteCodec.readUnsignedLE(suffix, offset, byteLength) & valueMask;
        // A zero value is skipped, so record number 0 never appears in the result.
        if (tmp > 0) {
          result.add((long) tmp);
        }
      }
    } else {
      // Internal tuples are key, record number and child pointer, so the stride is key length plus
      // getPointerLength plus getState.
      for (int rowIndex = 0, offset = 0; rowIndex < position2; rowIndex++, offset+= owner.position + getPointerLength() + getState()) {
        IndexNode childNode = loadChild(this, findRecordId(suffix, offset), offset);
        childNode.encodeInto(result);
      }
    }
  }
  /**
   * Reads the child page pointer of the tuple at offset, the getState bytes after the key and
   * record-number field, and scales it up to a page position.
   */
  public int findRecordId(byte[] data, int offset) {
    return ((IndexedCommand)owner).scaleUp(ByteCodec.readUnsigned(data, offset + owner.position + getPointerLength(), getState()));
  }
  /**
   * Counterpart of findRecordId: stores the scaled-down child position big-endian in the tuple's
   * child-pointer bytes.
   */
  public void writeKeyAt(long childPosition, byte[] data, int offset) {
    ByteCodec.writeIntBE(indexOfKey(childPosition), data, offset + owner.position + getPointerLength(), getState());
  }
  public int indexOfKey(long childPosition) {
    return ((IndexedCommand)owner).scaleDownToInt(childPosition);
  }
  /**
   * Returns the full keys of every leaf entry below this node, in tree order, each as its own
   * array.
   */
  public ValueList getRecordList() throws SQLException {
    ValueList valueList = new CircularLinkedList();
    fillRecords(valueList);
    return valueList;
  }
  /**
   * Rebuilds full keys: a leaf decodes each entry against the previous key, an internal node
   * recurses into every child in order.
   */
  private final void fillRecords(ValueList result) throws SQLException {
    TableNode owner = (TableNode) this.owner;
    if ((flags & 2) != 0) {
      byte[] item = new byte[owner.position];
      // item is reused across iterations because each entry stores only the bytes after the prefix
      // it shares with the previous key. offset starts one entry width below zero so the first
      // increment lands on entry 0, and suffixOffset walks down from the body end as each entry's
      // stored bytes are consumed.
      for (int i = 0, sprefixLength = 0, offset= -getState(), suffixOffset = suffix.length, leftPadding = 0, rightPadding = 0, padding = 0, byteLength = prefixBits / 8 + (prefixBits % 8 == 0 ? 0:1); i < position2; i++) {
        offset += getState();
        sprefixLength = readBits(prefixMask, suffix, offset + prefixByte, prefixShift);
        rightPadding = readBits(suffixMask, suffix, offset + suffixByte, suffixShift);
        // Here padding is the count of stored key bytes: key length minus shared prefix minus
        // trailing pads. Example: key length 6, shared 2 and trailing 1 copy 3 bytes into
        // item[2..4] and put the pad byte in item[5].
        padding = owner.position - sprefixLength - rightPadding;
        // A negative count means the two length fields add up to more than the key length, which
        // only a damaged page produces.
        if (padding < 0) {
          throw com.dorlafen.global.SqlErrors.createSqlException("Please reindex index expression "+this.owner.errorText+": Found some corrupted information at:"+this.position, 143360);
        }
        suffixOffset -= padding;
        for (int idx = 0; idx < padding; idx++) {
          item[sprefixLength + idx] = suffix[suffixOffset + idx];
        }
        for (int idx = sprefixLength + padding; idx < item.length; idx++) {
          item[idx] = owner.getPadByte();
        }
        // A copy is added because item is overwritten by the next entry.
        result.add(ArrayUtil.copyOf(item));
      }
      return;
    }
    for (int i = 0, offset = 0; i < position2; i++, offset += owner.position + getPointerLength() + getState()) {
      IndexNode childNode = loadChild(this, findRecordId(suffix, offset), offset);
      childNode.fillRecords(result);
    }
  }
  /**
   * Encodes each search value, passing true to encodeValue only when keyState equals the full key
   * length, and starts the recursive search. Leaves compare rebuilt raw keys against params,
   * internal nodes compare their stored encoded keys against the encoded copies.
   */
  public void fetchRow(LongSink recordNoResultSetImpl2, byte[][] params, int comparisonCode, Object param, int keyState) throws SQLException {
    byte[][] searchParams = new byte[params.length][];
    for (int i = 0; i < params.length; i++) {
      searchParams[i] = ((TableNode) owner).encodeValue(params[i],keyState == owner.position);
    }
    searchKeysWith(recordNoResultSetImpl2, params, searchParams, comparisonCode, param, keyState);
  }
  /**
   * Adds matching record numbers to returnData. The result of evaluateSegment is read as bits: bit
   * 1 means the entry matches, bit 2 stops the scan, and bit 4, for internal tuples, skips that
   * child.
   */
  private void searchKeysWith(LongSink returnData, byte[][] searchKeys, byte[][] keys, int comparisonCode, Object spare, int keyState) throws SQLException {
    TableNode owner = (TableNode) this.owner;
    int compareResult = 0;
    if ((flags & 2) != 0) {
      byte[] item = new byte[owner.position];
      int byteLength = prefixBits / 8 + (prefixBits % 8 == 0 ? 0:1);
      if (byteLength > 4) {
        // Not supported 32bit or more
        byteLength = 4;
      }
      for (int i = 0, sprefixLength = 0, offset= -getState(), suffixOffset = suffix.length, leftPadding = 0, rightPadding = 0, padding = 0, lastRightPadding = -1; i < position2; i++) {
        offset += getState();
        sprefixLength = readBits(prefixMask, suffix, offset + prefixByte, prefixShift);
        rightPadding = readBits(suffixMask, suffix, offset + suffixByte, suffixShift);
        padding = owner.position - sprefixLength - rightPadding;
        // With no stored bytes and the same trailing pad count as the last compared entry, the
        // rebuilt key equals that entry's key, so its compareResult is reused without calling
        // evaluateSegment.
        if (padding == 0 && lastRightPadding == rightPadding) {
          // Bypass comparison if there are no different
          if ((compareResult & 1) != 0) {
            leftPadding = ByteCodec.readUnsignedLE(suffix, offset, byteLength) & valueMask;
            if (leftPadding > 0) {
              returnData.add(leftPadding);
            }
          }
          continue;
        }
        // The stored bytes go after the shared prefix already in item, and the rest of the key is
        // padded.
        suffixOffset -= padding;
        System.arraycopy(suffix, suffixOffset, item, sprefixLength, padding);
        for (int idx = sprefixLength + padding; idx < item.length; idx++) {
          item[idx] = owner.getPadByte();
        }
        compareResult = evaluateSegment(owner, item, 0, keyState, searchKeys, comparisonCode, spare, false);
        if ((compareResult & 2) != 0) {
          // stop;
          break;
        }
        if ((compareResult & 1) != 0) {
          leftPadding = ByteCodec.readUnsignedLE(suffix, offset, byteLength) & valueMask;
          if (leftPadding > 0) {
            returnData.add(leftPadding);
          }
        }
        // Updated only after a real comparison, so the skip test always refers to the last key
        // that was evaluated.
        lastRightPadding = rightPadding;
      }
    } else {
      int offset = 0;
      int tupleLength = owner.position + getPointerLength() + getState();
      int rowIndex = 0;
      int endIndex = position2;
      // For comparison code 1036 the scan starts at the binary-search position of keys[0] instead
      // of the first tuple; a negative result is an encoded insertion point and is turned back
      // into an index.
      if (comparisonCode == 1036) {
        rowIndex = ArrayUtil.binarySearchBefore(suffix, 0, position2, tupleLength, keys[0]);
        if (rowIndex < 0) {
          rowIndex = -1 - rowIndex;
        }
        // With distinct keys and a search key of full key length, at most one child can hold the
        // key, so only that tuple is visited.
        if (owner.isDistinctKey() && rowIndex < position2 && owner.position == keys[0].length) {
          endIndex = rowIndex + 1;
        }
        offset = rowIndex * tupleLength;
      }
      for (int rowIndex2 = rowIndex; rowIndex2 < endIndex; rowIndex2++) {
        // Internal tuples are evaluated in place in suffix, with the last argument set to true
        // instead of false as in the leaf case.
        compareResult = evaluateSegment(owner, suffix, offset, keyState, keys, comparisonCode, spare, true);
        if ((compareResult & 4) != 0) {
          offset += tupleLength;
          continue;
        }
        IndexNode childNode = loadChild(this, findRecordId(suffix, offset), offset);
        childNode.searchKeysWith(returnData, searchKeys, keys, comparisonCode, spare, keyState);
        // The stop bit is tested after descending, so the child of the tuple that ends the range
        // is still searched.
        if ((compareResult & 2) != 0) {
          break;
        }
        offset += tupleLength;
      }
    }
  }
  /**
   * Encodes every value of every parameter group; the full-key flag for encodeValue is true when
   * targetColumns.types plus targetColumns.sizes for that parameter's column equals the key
   * length.
   */
  public void fetchRowWith(LongSink resultSetImpl2, ParamEncoder parameters, KeyLayout targetColumns) throws SQLException {
    byte[][][] logicParams = new byte[parameters.encoded.length][][];
    for (int i = 0; i < parameters.encoded.length; i++) {
      logicParams[i] = new byte[parameters.encoded[i].length][];
      for (int j = 0; j < parameters.encoded[i].length; j++) {
        logicParams[i][j] = ((TableNode) owner).encodeValue(parameters.encoded[i][j], targetColumns.types[parameters.types[i]] + targetColumns.sizes[parameters.types[i]] == owner.position);
      }
    }
    searchRangeWith(resultSetImpl2, parameters, targetColumns, logicParams);
  }
  /**
   * Same traversal as searchKeysWith, but each key is evaluated by evaluateRowMulti against all
   * parameter groups, and internal nodes are always scanned from their first tuple.
   */
  private void searchRangeWith(LongSink data, ParamEncoder parameters, KeyLayout targetColumns, byte[][][] logicParams) throws SQLException {
    IndexedCommand owner = (IndexedCommand) this.owner;
    int compareResult = 0;
    if ((flags & 2) != 0) {
      byte[] item = new byte[owner.position];
      int byteLength = prefixBits / 8 + (prefixBits % 8 == 0 ? 0:1);
      if (byteLength > 4) {
        // Not supported 32bit or more
        byteLength = 4;
      }
      for (int i = 0, sprefixLength = 0, offset= -getState(), suffixOffset = suffix.length, leftPadding = 0, rightPadding = 0, padding = 0, lastRightPadding = -1; i < position2; i++) {
        offset += getState();
        sprefixLength = readBits(prefixMask, suffix, offset + prefixByte, prefixShift);
        rightPadding = readBits(suffixMask, suffix, offset + suffixByte, suffixShift);
        padding = owner.position - sprefixLength - rightPadding;
        // An entry with no stored bytes and the same trailing count repeats the last evaluated
        // key, so that key's result decides it.
        if (padding == 0 && lastRightPadding == rightPadding) {
          // Bypass comparison if there are no different
          if ((compareResult & 1) != 0) {
            leftPadding = ByteCodec.readUnsignedLE(suffix, offset, byteLength) & valueMask;
            if (leftPadding > 0) {
              data.add(leftPadding);
            }
          }
          continue;
        }
        suffixOffset -= padding;
        System.arraycopy(suffix, suffixOffset, item, sprefixLength, padding);
        for (int idx = sprefixLength + padding; idx < item.length; idx++) {
          item[idx] = owner.getPadByte();
        }
        compareResult = evaluateRowMulti(owner, item, 0, parameters, targetColumns, logicParams, false);
        if ((compareResult & 2) != 0) {
          // stop;
          break;
        }
        if ((compareResult & 1) != 0) {
          leftPadding = ByteCodec.readUnsignedLE(suffix, offset, byteLength) & valueMask;
          if (leftPadding > 0) {
            data.add(leftPadding);
          }
        }
        lastRightPadding = rightPadding;
      }
      return;
    }
    // Unlike searchKeysWith there is no binary-search start here, so every tuple is evaluated and
    // bit 4 alone prunes children.
    int offset = 0;
    int tupleLength = owner.position + getPointerLength() + getState();
    for (int rowIndex = 0; rowIndex < position2; rowIndex++) {
      compareResult = evaluateRowMulti(owner, suffix, offset, parameters, targetColumns, logicParams, true);
      if ((compareResult & 4) != 0) {
        offset += tupleLength;
        continue;
      }
      IndexNode childNode = loadChild(this, findRecordId(suffix, offset), offset);

      childNode.searchRangeWith(data, parameters, targetColumns, logicParams);
      if ((compareResult & 2) != 0) {
        break;
      }
      offset += tupleLength;
    }
  }
  /**
   * Returns the record number stored for an exact match of key, or 0 when there is none; leaves
   * compare the raw key and internal nodes the encoded form.
   */
  public int compareKey(byte[] key) throws SQLException {
    return searchNode(key, ((TableNode) owner).encodeValue(key, true));
  }
  /**
   * Leaves scan entries linearly; internal nodes binary-search a start tuple and descend.
   */
  private int searchNode(byte[] key, byte[] searchKey) throws SQLException {
    TableNode owner = (TableNode) this.owner;
    int compareResult = 0;
    if ((flags & 2) != 0) {
      byte[] item = new byte[owner.position];
      int byteLength = prefixBits / 8 + (prefixBits % 8 == 0 ? 0:1);
      if (byteLength > 4) {
        // Not supported 32bit or more
        byteLength = 4;
      }
      for (int i = 0, sprefixLength = 0, offset= -getState(), suffixOffset = suffix.length, leftPadding = 0, rightPadding = 0, padding = 0, lastRightPadding = -1; i < position2; i++) {
        // 2bits : length( prefix), length( padding)
        offset += getState();
        sprefixLength = readBits(prefixMask, suffix, offset + prefixByte, prefixShift);
        rightPadding = readBits(suffixMask, suffix, offset + suffixByte, suffixShift);
        padding = owner.position - sprefixLength - rightPadding;
        suffixOffset -= padding;
        for (int idx = 0; idx < padding; idx++) {
          item[sprefixLength + idx] = suffix[suffixOffset + idx];
        }
        for (int idx = sprefixLength + padding; idx < item.length; idx++) {
          item[idx] = owner.getPadByte();
        }
        // Leaf entries are ascending, so the first entry greater than key ends the scan without a
        // match.
        compareResult = ((TableNode) owner).compareRange(item, 0, owner.position, key);
        if (compareResult > 0) {
          break;
        }
        if (compareResult == 0) {
          // The record number is the low bytes of the entry, masked to the record-number bits.
          return ByteCodec.readUnsignedLE(suffix, offset, byteLength) & valueMask;
        }
      }
    } else {
      int tupleLength = owner.position + getPointerLength() + getState();
      int endIndex = position2;
      // A negative result is an encoded insertion point, turned back into the first candidate
      // tuple index.
      int rowIndex = ArrayUtil.binarySearchBefore(suffix, 0, position2, tupleLength, searchKey);
      if (rowIndex < 0) {
        rowIndex = -1 - rowIndex;
      }
      if (owner.isDistinctKey() && rowIndex < position2) {
        endIndex = rowIndex + 1;
      }
      int offset = rowIndex * tupleLength;
      for (int rowIndex2 = rowIndex; rowIndex2 < endIndex; rowIndex2++) {
        compareResult = ((TableNode) owner).compareRange(suffix, offset, owner.position, searchKey);
        // Each tuple holds the largest key of its child, so only tuples at or above the search key
        // can cover it. The first positive child result is returned, and after a strictly greater
        // tuple no later child can hold the key.
        if (compareResult >=0) {
          IndexNode childNode = loadChild(this, findRecordId(suffix, offset), offset);
          int childResult = childNode.searchNode(key, searchKey);
          if (childResult>0) {
            return childResult;
          }
          if (compareResult > 0) {
            break;
          }
        }
        offset += tupleLength;
      }
    }
    return 0;
  }
  
  /**
   * Counts how many bytes at the end of the whole buffer equal b.
   */
  private static final int countTrailingBytes(byte[] buffer, byte b) {
    return countTrailingMatches(buffer, buffer.length, b);
  }
  
  /**
   * Counts equal bytes backward from length - 1: [0x41, 0x42, 0x20, 0x20] with b 0x20 stops at
   * index 1 and gives 4 - 1 - 1 = 2; a buffer made only of b gives length.
   */
  private static final int countTrailingMatches(byte[] buffer, int length, byte b) {
    int i ;
    for (i = length - 1; i >= 0; i--) {
      if (buffer[i] == b) {
        continue;
      }
      break;
    }
    return length - 1 - i;
  }
  
  /**
   * Counts equal leading bytes of item and reusable, looking at no more than padding bytes; "ABCD"
   * against "ABXY" with limit 4 gives 2.
   */
  private static final int commonPrefixLength(byte[] item, byte[] reusable, int padding) {
    int i ;
    for (i = 0; i < padding; i++) {
      if (item[i] == reusable[i]) {
        continue;
      }
      break;
    }
    return i;
  }
  /**
   * Fills one leaf entry of len bytes at offset. The record number is written little-endian until
   * its remaining value is zero, the rest of the entry is zeroed, and then the shared-prefix
   * length (item) and trailing count (underflow) are ORed in at their byte and shift. Each field
   * spills into the next byte when its mask is two bytes long. Callers keep the record number
   * within the record-number bits so it cannot overlap the fields.
   */
  private static void writeBitFields(byte[] data, int offset, long position, int item, int underflow, int len, byte[] prefix, int byteId, int shift, byte[] suffix, int byteId2, int shift2) {
    int i = 0;
    // A record number of 0 writes no bytes here, and the zero fill below clears the whole entry.
    while (position > 0L) {
      data[offset + i] = (byte) (position & 0x000000FF);
      position = position >>> 8;
      i++;
    }
    while (i < len) {
      data[offset + i] = 0;
      i++;
    }
    data[offset + byteId] |= (byte) ((item << shift) & 0x000000FF);
    if (prefix.length == 2) {
      data[offset + byteId + 1] |= (byte) (item >>> 8 - shift);
    }
    data[offset + byteId2] |= (byte) ((underflow << shift2) & 0x000000FF);
    if (suffix.length == 2) {
      data[offset + byteId2 + 1] |= (byte) (underflow >>> 8 - shift2);
    }
  }
  /**
   * Replaces the two length fields of an existing entry while keeping its record number: only the
   * shared-length bits of byte prefixByte are cleared, every later byte of the entry is zeroed,
   * and the new values are ORed in.
   */
  private void writeKeyBits(byte[] data, int offset, int item, int underflow) {
    data[offset + prefixByte] &= (0x000000FF ^ prefixMask[0]);
    for (int j = prefixByte + 1; j < getState(); j++) {
      data[offset + j] = 0;
    }
    data[offset + prefixByte] |= (byte) ((item << prefixShift) & 0x000000FF);
    if (prefixMask.length == 2) {
      data[offset + prefixByte + 1] |= (byte) (item >>> 8 - prefixShift);
    }
    data[offset + suffixByte] |= (byte) ((underflow << suffixShift) & 0x000000FF);
    if (suffixMask.length == 2) {
      data[offset + suffixByte + 1] |= (byte) (underflow >>> 8 - suffixShift);
    }
  }
  /**
   * Widens every leaf entry by expand bytes so the record-number field gains expand * 8 bits.
   * Entries are rewritten from the last one backward into the wider layout, so each destination
   * lies at or after its source and no unread byte is overwritten. Stored key bytes at the body
   * end do not move, so the caller must know position2 * expand free bytes exist.
   */
  private void insertSpace(int expand) {
    int destIndex = (getState() + expand) * position2 - 1;
    // When the shared-length field starts on a byte boundary, expand zero bytes are simply
    // inserted between the record bytes and the field bytes.
    if (prefixShift == 0) {
      for (int startIndex = (position2 - 1)  * getState(); startIndex >= 0; startIndex -= getState()) {
        for (int i = getState() - 1; i >= prefixByte; i--) {
          suffix[destIndex--] = suffix[startIndex + i];
        }
        for (int i = 0; i < expand; i++) {
          suffix[destIndex--] = 0;
        }
        for (int i = prefixByte - 1; i >= 0; i--) {
          suffix[destIndex--] = suffix[startIndex + i];
        }
      }
    } else {
      // Otherwise byte prefixByte holds the top record bits (mask left) and the start of the
      // fields (mask right). The byte is split in two with expand - 1 zero bytes between, so the
      // fields move up whole bytes and the record bits keep their place; prefixShift 5 gives left
      // 0x1F and right 0xE0.
      byte left = (byte) ((1 << prefixShift) - 1);
      byte right = (byte) ~left;
      for (int startIndex = (position2 - 1)  * getState(); startIndex >= 0; startIndex -= getState()) {
        for (int i = getState() - 1; i > prefixByte; i--) {
          suffix[destIndex--] = suffix[startIndex + i];
        }
        suffix[destIndex--] = (byte) (suffix[startIndex + prefixByte] & right);
        for (int i = 0; i < expand - 1; i++) {
          suffix[destIndex--] = 0;
        }
        suffix[destIndex--] = (byte) (suffix[startIndex + prefixByte] & left);
        for (int i = prefixByte - 1; i >= 0; i--) {
          suffix[destIndex--] = suffix[startIndex + i];
        }
      }
    }
    // The header follows the new layout. Example: entry length 3 with 13 record bits and expand 1
    // becomes length 4 with 21 bits and valueMask -1 >>> 11 = 0x1FFFFF.
    usedBytes -= position2 * expand;
    ByteCodec.writeIntLE(usedBytes, prefix, 12, 2);
    prefixBits += expand * 8;
    prefix[20] = (byte) prefixBits;
    valueMask = -1 >>> (prefixBits >= 32 ? 0 : 32 - prefixBits);
    ByteCodec.writeIntLE(valueMask, prefix, 14, 4);
    setState(getState() + expand);
    prefix[23] = (byte) getState();
    // The field widths are unchanged, so the masks are rebuilt from header bytes 18 and 19 at the
    // new byte positions, as reset does.
    int prefixBitShift = com.dorlafen.global.ByteCodec.readUnsigned(prefix, 18, 1);
    int valueBitShift = com.dorlafen.global.ByteCodec.readUnsigned(prefix, 19, 1);
    prefixByte = prefixBits / 8;
    prefixShift = prefixBits % 8;
    if (prefixShift + valueBits > 8) {
      prefixMask = new byte[2];
    } else {
      prefixMask = new byte[1];
    }
    prefixMask[0] = (byte) (prefixBitShift << prefixShift);
    if (prefixMask.length == 2) {
      prefixMask[1] = (byte) (prefixBitShift >>>  8 - prefixShift);
    }
    suffixByte = (prefixBits + valueBits) / 8;
    suffixShift = (prefixBits + valueBits) % 8;
    if (suffixShift + suffixBits > 8) {
      suffixMask = new byte[2];
    } else {
      suffixMask = new byte[1];
    }
    suffixMask[0] = (byte) (valueBitShift << suffixShift);
    if (suffixMask.length == 2) {
      suffixMask[1] = (byte) (valueBitShift >>>  8 - suffixShift);
    }
  }
  /**
   * Makes the next buildKey restart from the first entry, because any entry count is below this
   * value.
   */
  private void resetCache() {
    cachedIndex = 88888;
  }
  /**
   * Body offset where the stored bytes of entry i - 1 begin; everything from there to the body end
   * belongs to entries 0 to i - 1.
   */
  private int getCachedLength(int i) {
    if (cachedIndex != i) {
      buildKey(i);
    }
    return cachedLimit;
  }
  /**
   * Returns a copy of the full key of entry i - 1 (i counts entries from 1), decoding entries in
   * order because each key depends on the one before. A request at or past the cached position
   * continues from there; a smaller one restarts at entry 0 with cachedLimit at the body end.
   * Example: buildKey(3) after buildKey(1) decodes two more entries and leaves cachedOffset at 2 *
   * getState().
   */
  private byte[] buildKey(int i) {
    TableNode owner = (TableNode) this.owner;
    if (cachedIndex != i) {
      int span;
      if (i < cachedIndex) {
        span = i;
        cachedOffset = -getState();
        cachedLimit = suffix.length;
        if (cachedBytes == null) {
          cachedBytes = new byte[owner.position];
        }
      } else {
        span = i - cachedIndex;
        cachedOffset = (cachedIndex - 1) * getState();
      }
      for (int j = 0; j < span; j++) {
        cachedOffset += getState();
        // 2bits : length( prefix), length( padding)
        int sprefixLength = readBits(prefixMask, suffix, cachedOffset + prefixByte, prefixShift);
        int rightPadding = readBits(suffixMask, suffix, cachedOffset + suffixByte, suffixShift);
        int underflow = owner.position - sprefixLength - rightPadding;
        cachedLimit -= underflow;
        for (int k = 0; k < underflow; k++) {
          cachedBytes[sprefixLength + k] = suffix[cachedLimit + k];
        }
        for (int k = sprefixLength + underflow; k < cachedBytes.length; k++) {
          cachedBytes[k] = owner.getPadByte();
        }
      }
      cachedIndex = i;
    }
    // A copy is returned so the caller can encode or keep it while later calls overwrite
    // cachedBytes.
    byte[] returnData = new byte[cachedBytes.length];
    for (int j = 0; j < cachedBytes.length; j++) {
      returnData[j] = cachedBytes[j];
    }
    return returnData;
  }
  /**
   * Record number of entry i - 1, read from the entry the decoder last reached.
   */
  private int getCachedValue(int i) {
    if (cachedIndex != i) {
      buildKey(i);
    }
    int byteLength = prefixBits / 8 + (prefixBits % 8 == 0 ? 0:1);
    if (byteLength > 4) {
      // Not supported 32bit or more
      byteLength = 4;
    }
    return ByteCodec.readUnsignedLE(suffix, cachedOffset, byteLength) & valueMask;
  }
  /**
   * Inserts key with recordNo into this leaf. Each entry's key is rebuilt and compared with
   * owner.compareBytes, and the scan stops at the first entry where Condition.comparisonCode with
   * code 1033 sets bit 1, subject to the duplicate rules below. oldestKey collects the entries
   * passed; keyBuffer and the length locals describe the entry at the stop. Returns false only
   * when a duplicate is dropped.
   */
  private boolean insertEntry(byte[] key, byte[] encodedKey, long recordNo) throws SQLException {
    TableNode owner = (TableNode) this.owner;
    // A key longer than the index key length cannot be stored and is rejected before any change.
    if (key.length > owner.position) {
      throw com.dorlafen.global.SqlErrors.createSqlException("An unknown error when insert: keyLength is " + owner.position + " but the value length is " + key.length, 139264);
    }
    int comparisonCode;
    if(owner.isDistinctKey()){
      comparisonCode = 1033;
    }
    else{
      comparisonCode = 1033;
    }
    int compare = -1;
    byte[] oldestKey = new byte[owner.position];
    int lastRightPadding = 0;
    byte[] keyBuffer = new byte[owner.position];
    int offset = -getState();
    int suffixOffset = suffix.length;
    int underflow = 0;
    int sprefixLength = 0;
    int rightPadding = 0;
    int query;
    for (query = 0; query < position2; query++) {
      // 2bits : length( prefix), length( padding)
      offset += getState();
      sprefixLength = readBits(prefixMask, suffix, offset + prefixByte, prefixShift);
      rightPadding = readBits(suffixMask, suffix, offset + suffixByte, suffixShift);
      underflow = owner.position - sprefixLength - rightPadding;
      if (underflow < 0) {
        throw com.dorlafen.global.SqlErrors.createSqlException("Please reindex index expression "+owner.errorText+": Found some corrupted information at:"+position, 143360);
      }
      suffixOffset -= underflow;
      int j;
      for (j = 0; j < underflow; j++) {
        keyBuffer[sprefixLength + j] = suffix[suffixOffset + j];
      }
      for (j = sprefixLength + underflow; j < keyBuffer.length; j++) {
        keyBuffer[j] = owner.getPadByte();
      }
      compare = owner.compareBytes(keyBuffer, key);
      if ((Condition.comparisonCode(compare, comparisonCode) & 1) != 0) {
        // On a distinct-key index a compare result of 0, Integer.MAX_VALUE or Integer.MIN_VALUE
        // counts as a duplicate: it is dropped with false under duplicate mode 2 on a non-unique
        // index, and raises an error otherwise.
        if((compare == 0|| compare == Integer.MAX_VALUE || compare == Integer.MIN_VALUE) && owner.isDistinctKey()){
          if(owner.getDuplicateMode()==2 && !owner.isUnique()){
            return false;
          }
          throw com.dorlafen.global.SqlErrors.createSqlException("Failed to insert a duplicate key of Record "+recordNo, 143360);
        }
        // Unique or distinct indexes, and any unequal key, insert before this entry; equal keys
        // elsewhere are ordered by record number, so the scan passes equal entries whose record
        // number is not larger.
        if (owner.isUnique() || compare != 0 || owner.isDistinctKey()) {
          break;
        }
        if(recordNo < (ByteCodec.readUnsignedLE(suffix, offset, prefixBits / 8 + (prefixBits % 8 == 0 ? 0:1)) & valueMask)){
          break;
        }
      }
      // This entry's stored bytes are copied into oldestKey and rightPadding - lastRightPadding
      // positions after them set to the pad byte, so oldestKey is built up from the entries
      // passed.
      for (int j1 = 0; j1 < underflow; j1++) {
        oldestKey[sprefixLength + j1] = keyBuffer[sprefixLength + j1];
      }
      for (int j1 = 0; j1 < rightPadding - lastRightPadding; j1++) {
        oldestKey[sprefixLength + underflow + j1] = owner.getPadByte();
      }
      lastRightPadding = rightPadding;
    }
    // When no entry stopped the scan, the new entry goes after the last one: offset moves to that
    // free slot and the following-entry values are cleared because no entry follows.
    if(query == position2){
      offset += getState();
      underflow = 0;
      sprefixLength = 0;
      rightPadding = 0;
    }
    splitAndInsert(query, key, encodedKey, recordNo, oldestKey, keyBuffer, suffixOffset, offset, underflow, sprefixLength, rightPadding);
    // Both pending flags are raised; insertRecord calls flushPending on this node after the insert
    // returns.
    prefixPending = true;
    suffixPending = true;
    return true;
  }
  /**
   * Writes the new entry at slot i when the leaf has room, otherwise splits the leaf and inserts
   * into the half that receives the key. The parameters after oldestKey describe the entry now at
   * slot i: keyBuffer is its full key, suffixOffset where its stored bytes begin, offset its entry
   * offset, underflow its stored byte count, sprefixLength its shared length and rightPadding its
   * trailing count.
   */
  private void splitAndInsert(int i, byte[] key, byte[] encodeValue, long position, byte[] oldestKey, byte[] keyBuffer, int suffixOffset, int offset, int underflow, int sprefixLength, int rightPadding) throws SQLException {
    TableNode owner = (TableNode) this.owner;
    // The new key is split into prefixLength bytes shared with the previous key, middleLength
    // stored bytes and suffixLength trailing pads. Example: key length 8, new key "ABCX" plus 4
    // pads after "ABAA..." gives 2 shared, 2 stored and 4 trailing.
    int suffixLength = countTrailingBytes(key, owner.getPadByte());
    int prefixLength = i == 0 ? 0 : commonPrefixLength(oldestKey, key, key.length - suffixLength);
    int middleLength = key.length - prefixLength - suffixLength;
    if (middleLength < 0) {
      throw com.dorlafen.global.SqlErrors.createSqlException("Please reindex index expression "+owner.errorText+": Found some corrupted information at:"+this.position, 143360);
    }
    int requiredLength = getState() + middleLength;
    int backwardOffset = 0;
    // Every 8 bits by which the record number exceeds the record-number field widen all entries by
    // one byte, the new one included. Example: 13 record bits and a 20-bit record number widen
    // entries once and add position2 + 1 bytes.
    for (int needingBits = bitLength(position); needingBits > prefixBits; needingBits = needingBits - 8) {
      backwardOffset++;
      requiredLength += position2 + 1;
    }
    int rightOverlap = 0;
    // The following entry was encoded against the old previous key; if it shares more with the new
    // key, its shared length grows by rightOverlap and that many of its stored bytes are dropped,
    // so less space is needed.
    if (i < position2) {// not the last one
      rightOverlap = commonPrefixLength(key, keyBuffer, keyBuffer.length - rightPadding) - sprefixLength;
      if (rightOverlap != 0) {
        // trim the prefix
        sprefixLength += rightOverlap;
        underflow -= rightOverlap;
        requiredLength -= rightOverlap;
      }
    }
    if (usedBytes >= requiredLength) {
      if (backwardOffset > 0) {
        insertSpace(backwardOffset);
        // insertSpace already took position2 * backwardOffset free bytes and moved the slot by i *
        // backwardOffset, so offset and requiredLength are adjusted to the wider layout.
        offset += i * backwardOffset;
        requiredLength -= position2 * backwardOffset;
      }
      if (i < position2) {
        // The following entry's fields are rewritten in place before the entries from slot i move
        // up one entry width to open the slot.
        if (rightOverlap != 0) {
          writeKeyBits(suffix, offset, sprefixLength, rightPadding);
        }
        com.valsalia.paradox.ByteArrays.move(suffix, offset, offset + getState(), (position2 * getState() - offset));
        // usedBytes, the free count, plus the entry area is where stored key bytes begin. The
        // bytes of entries after the following one, all below suffixOffset, move down by
        // middleLength - rightOverlap, and the following entry's trimmed bytes are written just
        // below where the new key's bytes go.
        int newUsedOffset = usedBytes + position2 * getState();
        com.valsalia.paradox.ByteArrays.move(suffix, newUsedOffset, newUsedOffset + rightOverlap - middleLength, (suffixOffset - newUsedOffset));
        ArrayUtil.copy(keyBuffer, sprefixLength, suffix, suffixOffset + rightOverlap - middleLength, underflow); // insert right key
      }
      // The new key's stored bytes end where the following entry's old bytes ended, keeping stored
      // bytes in entry order from the body end downward.
      writeBitFields(suffix, offset, position, prefixLength, suffixLength, getState(), prefixMask, prefixByte, prefixShift, suffixMask, suffixByte, suffixShift);
      ArrayUtil.copy(key, prefixLength, suffix, suffixOffset + rightOverlap - middleLength + underflow, middleLength); // insert middle key
      position2++;
      ByteCodec.writeIntLE(position2, prefix, 2, 2);
      usedBytes = usedBytes - requiredLength;
      ByteCodec.writeIntLE(usedBytes, prefix, 12, 2);
    } else {
      // Split index choice, example with 9 entries: slot 7 gives 6, slot 4 gives 4, slot 2 gives
      // 3, slot 0 gives 1 and slot 9 gives 8, so neither half is left empty.
      int splitPoint = i;
      if (splitPoint == 0) {
        splitPoint = 1;
      } else if (splitPoint == position2) {
        splitPoint = position2 - 1;
      } else if (splitPoint > position2 * 2 / 3) {
        splitPoint = position2 * 2 / 3;
      } else if (splitPoint > position2 / 3) {
        splitPoint = position2 / 2;
      } else {
        splitPoint = position2 / 3;
      }
      int cellCount = position2 - splitPoint;
      int insertSide = i < splitPoint ? 0 : 1;
      byte[] cell = new byte[suffix.length];
      // Since buildKey(n) returns entry n - 1, middleKey is the last key staying left, splitKey
      // the first key moving right and newestKey the node's last key. The cached lengths are the
      // body offsets where those entries' stored bytes begin. middleKey and newestKey are encoded
      // because they become internal tuple keys.
      byte[] middleKey = buildKey(splitPoint);
      middleKey = owner.encodeValue(middleKey, true);
      long middleRecordNo = getCachedValue(splitPoint);
      int oldestLength = getCachedLength(splitPoint);
      byte[] splitKey = buildKey(splitPoint + 1);
      int splitLength = getCachedLength(splitPoint + 1);
      suffixLength = countTrailingBytes(splitKey, owner.getPadByte());
      byte[] newestKey = buildKey(position2);
      newestKey = owner.encodeValue(newestKey, true);
      int newestLength = getCachedLength(position2);
      long newestRecordNo = getCachedValue(position2);
      // The body is about to change, so the decoder must not continue from its current position.
      resetCache();
      // The right half's body is built in cell. Its first key is stored in full without trailing
      // pads at the end of cell because it has no previous key there, and the moved entries are
      // copied to the start with the first one's fields set to shared 0. The stored bytes of the
      // other moved entries, between newestLength and splitLength, go just below that full key.
      int targetOffset = splitKey.length - suffixLength;
      ArrayUtil.copy(splitKey, 0, cell, cell.length - targetOffset, targetOffset);
      ArrayUtil.copy(suffix, splitPoint * getState(), cell, 0, cellCount * getState());
      writeKeyBits(cell, 0, 0, suffixLength);
      ArrayUtil.copy(suffix, newestLength, cell, cell.length - targetOffset - (splitLength - newestLength), splitLength - newestLength);
      // Free bytes per half: the right half's are what cell leaves after entries and key bytes;
      // the left half's are the gap between its splitPoint entries and its key bytes, which start
      // at oldestLength.
      int newUsedBytes = cell.length - cellCount * getState() - targetOffset - (splitLength - newestLength);
      int oldUsedBytes = oldestLength - splitPoint * getState();
      // The new page receives one half. A root also reserves a second new page, because the root
      // page becomes the internal node above both halves, while a non-root node keeps its own
      // page.
      long currentPosition = owner.nextKey();
      long nextPosition;
      if (this.parent == null) {
        nextPosition = owner.nextKey();
      } else {
        nextPosition = (int) this.position;
        owner.removeAt(this.position);
      }
      // Neither half is a root any more, so the root bit is cleared in the header they both start
      // from.
      if ((flags & 1) != 0) {
        flags = flags & 0xfffe;
        ByteCodec.writeIntLE(flags, prefix, 0, 2);
      }
      // The new page takes the right half, its left link naming the page of the left half, and the
      // old right neighbour's left link is pointed at it; this node keeps the left half.
      if (insertSide == 0) { // insert to left
        writeLink(rightPage, currentPosition, true);
        ByteCodec.writeIntLE(cellCount, prefix, 2, 2);
        ByteCodec.writeLongLE(nextPosition, prefix, 4, 4);
        ByteCodec.writeIntLE(newUsedBytes, prefix, 12, 2);
        owner.getCurrentIndex().writePairAt(currentPosition, prefix, cell);
        position2 = splitPoint;
        ByteCodec.writeIntLE(position2, prefix, 2, 2);
        ByteCodec.writeLongLE(leftPage, prefix, 4, 4);
        rightPage = currentPosition;
        ByteCodec.writeLongLE(rightPage, prefix, 8, 4);
        usedBytes = oldUsedBytes;
        ByteCodec.writeIntLE(usedBytes, prefix, 12, 2);
      } else {
        // The new page takes the left half, written from the current body before suffix is
        // replaced by cell, and the old left neighbour's right link is pointed at it; this node
        // becomes the right half.
        writeLink(leftPage, currentPosition, false);
        ByteCodec.writeIntLE(splitPoint, prefix, 2, 2);
        ByteCodec.writeLongLE(nextPosition, prefix, 8, 4);
        ByteCodec.writeIntLE(oldUsedBytes, prefix, 12, 2);
        owner.getCurrentIndex().writePairAt(currentPosition, prefix, suffix);
        position2 = cellCount;
        ByteCodec.writeIntLE(position2, prefix, 2, 2);
        leftPage = currentPosition;
        ByteCodec.writeLongLE(leftPage, prefix, 4, 4);
        ByteCodec.writeLongLE(rightPage, prefix, 8, 4);
        usedBytes = newUsedBytes;
        ByteCodec.writeIntLE(usedBytes, prefix, 12, 2);
        suffix = cell;
      }
      // For a root, the key goes into the half held in memory, which is then written to
      // nextPosition, and the node is turned into an internal root with one tuple per half; after
      // the swap nextPosition is the left half and currentPosition the right one.
      if (parent == null) {
        insertEntry(key, encodeValue, position);
        // Convert from a sub root to a node
        owner.getCurrentIndex().writePairAt(nextPosition, prefix, suffix);
        if(insertSide != 0){
          long tmp = currentPosition;
          currentPosition = nextPosition;
          nextPosition = tmp;
        }
        // When i equals the split point, or equals position2 as it stands after the insert, the
        // new key and record number replace the middle or newest values used for the root tuples.
        if(i == splitPoint){
          middleKey = encodeValue;
          middleRecordNo = position;
        }else if(i == position2){
          newestKey = encodeValue;
          newestRecordNo = position;
        }
        writeChildPair(this, middleKey, 0, middleRecordNo, nextPosition, newestKey, 0, newestRecordNo, currentPosition);
      } else {
        // The parent tuple that pointed here is located. For insertSide 0 it is rewritten with the
        // left half's last key and a tuple for the right page is inserted after it; for insertSide
        // 1 a tuple for the new left page is inserted before it. The parent is flushed before the
        // key goes into this node.
        int slot = findChildInParent();
        // Update the parent node's entries for both halves
        if(insertSide == 0){
          if(i == splitPoint){
            middleKey = encodeValue;
            middleRecordNo = position;
          }
          ArrayUtil.copy(middleKey, ((IndexNode)parent).suffix, slot, owner.position);
          ByteCodec.writeLongBE(middleRecordNo, ((IndexNode)parent).suffix, slot + owner.position, ((IndexNode)parent).getPointerLength());
          ((IndexNode)parent).insertNodeAt(slot + owner.position + ((IndexNode)parent).getPointerLength() + ((IndexNode)parent).getState(), newestKey, newestRecordNo, currentPosition);
        }else{
          ((IndexNode)parent).insertNodeAt(slot, middleKey, middleRecordNo, currentPosition);
        }
        ((IndexNode)parent).flushPending(); 
        insertEntry(key, encodeValue, position);
      }
    }
  }
  /**
   * Inserts an internal tuple (key, record number, child page) at byte offset slot, splitting this
   * node when its body already holds as many tuples as fit.
   */
  private void insertNodeAt(int slot, byte[] key, long recordNo, long nextNode) throws SQLException {
    IndexedCommand owner = (IndexedCommand) this.owner;
    int tupleLength = owner.position + getPointerLength() + getState();
    // suffix.length / tupleLength is the tuple capacity; with room, the tuples from slot onward
    // move up one tuple width.
    if(suffix.length / tupleLength > position2){
      // Only move items to insert a new item
      com.valsalia.paradox.ByteArrays.move(suffix, slot, slot + tupleLength, position2 * tupleLength - slot);
      ArrayUtil.copy(key, suffix, slot, owner.position);
      ByteCodec.writeLongBE(recordNo, suffix, slot + owner.position, getPointerLength());
      writeKeyAt(nextNode, suffix, slot);
      position2 ++;
      ByteCodec.writeIntLE(position2, prefix, 2, 2);
    }else{
      byte[] cell = new byte[suffix.length];
      int cellCount;
      // The split index comes from IndexExprNode.nextSize using the insertion index; the right
      // half gets position2 + 1 - splitPoint tuples, the new one counted.
      int splitPoint = slot / tupleLength;
      splitPoint = IndexExprNode.nextSize(splitPoint, position2);
      cellCount = position2 + 1 - splitPoint; // also moving the new one
      // When the new tuple lands in the left half, opening its slot pushes tuple splitPoint - 1
      // out of that half, so cell is copied starting there; otherwise the new tuple is placed
      // inside cell between the copied tuples.
      if(slot<(splitPoint * tupleLength)){
        int startSlot = (splitPoint - 1) * tupleLength;
        ArrayUtil.copy(suffix, startSlot, cell, 0, cellCount * tupleLength);
        com.valsalia.paradox.ByteArrays.move(suffix, slot, slot + tupleLength, startSlot - slot);
        ArrayUtil.copy(key, suffix, slot, owner.position);
        ByteCodec.writeLongBE(recordNo, suffix, slot + owner.position, getPointerLength());
        writeKeyAt(nextNode, suffix, slot);
      }else{
        int startSlot = splitPoint * tupleLength;
        ArrayUtil.copy(suffix, startSlot, cell, 0, slot - startSlot);
        ArrayUtil.copy(key, cell, slot - startSlot, owner.position);
        ByteCodec.writeLongBE(recordNo, cell, slot - startSlot + owner.position, getPointerLength());
        writeKeyAt(nextNode, cell, slot - startSlot);
        ArrayUtil.copy(suffix, slot, cell, slot - startSlot + tupleLength, position2 * tupleLength - slot);
      }
      if((flags & 1) != 0){
        flags = flags & 0xfffe;
        ByteCodec.writeIntLE(flags, prefix, 0, 2);
      }
      // newKey receives the right half; the left half goes to a second new page for a root, or
      // stays on this node's page otherwise.
      long newKey = owner.nextKey();
      long newSlotKey;
      if (parent == null) {
        newSlotKey = owner.nextKey();
      } else {
        newSlotKey = (int) this.position;
        owner.removeAt(this.position);
      }
      // notify and move pointers
      ByteCodec.writeIntLE(cellCount, prefix, 2, 2);
      ByteCodec.writeLongLE(newSlotKey, prefix, 4, 4);
      owner.getCurrentIndex().writePairAt(newKey, prefix, cell);
      // The old right neighbour's left link is pointed at the new right page, and the left
      // neighbour's right link at the left half's page.
      writeLink(rightPage, newKey, true);
      position2 = splitPoint;
      ByteCodec.writeIntLE(position2, prefix, 2, 2);
      ByteCodec.writeLongLE(leftPage, prefix, 4, 4);
      rightPage = newKey;
      ByteCodec.writeLongLE(rightPage, prefix, 8, 4);
      writeLink(leftPage, newSlotKey, false);
      // A root writes its left half to newSlotKey and becomes an internal root with two tuples
      // built from the last tuple of each half, passing the record number read from each last
      // tuple with its key.
      if (parent == null) {
        // Convert from a sub root to a node
        owner.getCurrentIndex().writePairAt(newSlotKey, prefix, suffix);
        int cellStartSlot = (splitPoint - 1) * tupleLength;
        int cellNextNode = ByteCodec.readUnsigned(suffix, cellStartSlot + owner.position, getPointerLength());
        int startSlot = (cellCount - 1) * tupleLength;
        int next = ByteCodec.readUnsigned(cell, startSlot + owner.position, getPointerLength());
        writeChildPair(this, suffix, cellStartSlot, cellNextNode, newSlotKey, cell, startSlot, next, newKey);
      } else {
        // Update the parent node's entries for both halves
        int cellStartSlot = (splitPoint - 1) * tupleLength;
        int cellNextNode = ByteCodec.readUnsigned(suffix, cellStartSlot + owner.position, getPointerLength());
        int nodeSlot = findChildInParent();
        ArrayUtil.copy(suffix, cellStartSlot, ((IndexNode)parent).suffix, nodeSlot, owner.position);
        ByteCodec.writeIntBE(cellNextNode, ((IndexNode)parent).suffix, nodeSlot + owner.position, ((IndexNode)parent).getPointerLength());
        int startSlot = (cellCount - 1) * tupleLength;
        int next = ByteCodec.readUnsigned(cell, startSlot + owner.position, getPointerLength());
        ((IndexNode)parent).insertNodeAt(nodeSlot + owner.position + ((IndexNode)parent).getPointerLength() + ((IndexNode)parent).getState(),
            ArrayUtil.copyRange(cell, startSlot, owner.position), next, newKey);
      }
    }
    prefixPending = true;
    suffixPending = true;
    flushPending();
  }
  /**
   * Writes real as a 4-byte big-endian int into the page at nullValue, at byte 4 (left link) when
   * leftRight is true and byte 8 (right link) otherwise, then calls owner.removeAt for that page.
   * A page of -1 means no neighbour, so nothing is written and false is returned.
   */
  private boolean writeLink(long nullValue, long real, boolean leftRight) throws SQLException {
    if (nullValue == -1L)
      return false;
    ((IndexedCommand) owner).getCurrentIndex().writeBigEndianIntAt(nullValue + (leftRight ? 4 : 8), (int) real);
    owner.removeAt(nullValue);
    return true;
  }
  /**
   * Number of significant bits of a non-negative value: 0 gives 0, 5 gives 3, 255 gives 8.
   */
  protected final static int bitLength(long u) {
    int bitLength = 0;
    while (u>0){
      bitLength ++;
      u = u / 2;
    }
    return bitLength;
  }
  /**
   * Value with the given number of low one-bits: 3 gives 7, 0 gives 0.
   */
  private final static int bitMask(int bits) {
    int returnValue = 0;
    for (int i = 0; i < bits; i++) {
      returnValue = returnValue << 1;
      returnValue = returnValue + 1;
    }
    return returnValue;
  }
  /**
   * Fills a leaf header. After the 12 link bytes it stores the free count, gives each length field
   * bits bits and the record number the rest of a nodeLength-byte entry, and derives valueMask and
   * both field masks. Example: key length 20 gives bits 5; nodeLength 3 leaves 24 - 10 = 14 record
   * bits, valueMask 0x3FFF and field masks 0x1F.
   */
  protected final static void writeHeader(byte[] prefix, int headerFlag, int itemCount, int iregionUsedBytes, long leftPage, long rightPage, int bits, int nodeLength) {
    // flags, item count, left and right page
    writeNodePointers(prefix, headerFlag, itemCount, leftPage, rightPage);
    // free bytes, bit layout of an entry and entry length
    ByteCodec.writeIntLE(iregionUsedBytes, prefix, 12, 2);
    prefix[20] = (byte) (nodeLength * 8 - bits * 2);
    prefix[21] = (byte) bits;
    prefix[22] = prefix[21];
    prefix[23] = (byte) nodeLength;
    ByteCodec.writeIntLE(-1 >>> (prefix[20] >= 32 ? 0 : 32 - prefix[20]), prefix, 14, 4);
    prefix[18] = (byte) bitMask(bits);
    prefix[19] = prefix[18];
  }
  /**
   * Turns rootNode into an internal root holding exactly two tuples, left then right, each with a
   * key copied from its array at the given offset, a record number and a child page. A leaf root,
   * recognised by its 24-byte header, first gets an internal-sized header and body, its leaf
   * layout fields zeroed and a 4-byte child pointer. Both sibling links become -1 and the flags
   * only the root bit.
   */
  private final static void writeChildPair(IndexNode rootNode, byte[] leftKey, int offset, long leftNode, long leftPosition, byte[] rightKey, int offset2, long rightNode, long rightPosition) {
    TableNode owner = (TableNode) rootNode.owner;
    if (rootNode.prefix.length == 24) {
      // a leaf node becomes an internal node
      rootNode.prefix = new byte[12];
      rootNode.suffix = new byte[owner.innerCellLimit];
      rootNode.usedBytes = 0;
      rootNode.valueMask = 0;
      rootNode.prefixBits = 0;
      rootNode.valueBits = 0;
      rootNode.suffixBits = 0;
      rootNode.prefixByte = rootNode.prefixShift = rootNode.suffixByte = rootNode.suffixShift = 0;
      rootNode.prefixMask = rootNode.suffixMask = null;
      rootNode.setState(4);
    }
    rootNode.flags = 1;
    ByteCodec.writeIntLE(rootNode.flags, rootNode.prefix, 0, 2);
    rootNode.position2 = 2;
    ByteCodec.writeIntLE(rootNode.position2, rootNode.prefix, 2, 2);
    rootNode.leftPage = -1L;
    ByteCodec.writeLongLE(rootNode.leftPage, rootNode.prefix, 4, 4);
    rootNode.rightPage = -1L;
    ByteCodec.writeLongLE(rootNode.rightPage, rootNode.prefix, 8, 4);
    int offset3 = 0;
    rootNode.writeKeyAt(leftPosition, rootNode.suffix, offset3);
    ArrayUtil.copy(leftKey, offset, rootNode.suffix, offset3, owner.position);
    offset3 += owner.position;
    ByteCodec.writeLongBE(leftNode, rootNode.suffix, offset3, rootNode.getPointerLength());
    offset3 += rootNode.getPointerLength() + rootNode.getState();
    rootNode.writeKeyAt(rightPosition, rootNode.suffix, offset3);
    ArrayUtil.copy(rightKey, offset2, rootNode.suffix, offset3, owner.position);
    offset3 += owner.position;
    ByteCodec.writeLongBE(rightNode, rootNode.suffix, offset3, rootNode.getPointerLength());
  }
  /**
   * Writes the 12 header bytes shared by leaf and internal pages: flags, item count, and the left
   * and right page links.
   */
  protected final static void writeNodePointers(byte[] prefix, int headerFlag, int itemCount, long left, long right) {
    ByteCodec.writeIntLE(headerFlag, prefix, 0, 2);
    ByteCodec.writeIntLE(itemCount, prefix, 2, 2);
    ByteCodec.writeLongLE(left, prefix, 4, 4);
    ByteCodec.writeLongLE(right, prefix, 8, 4);
  }
  /**
   * Allocates and writes an empty leaf page with 3-byte entries, no neighbours and the whole leaf
   * cell limit free, then returns it as a child of this node at tuple offset offset.
   */
  private IndexNode createEmptyChild(int offset) throws SQLException {
    TableNode owner = (TableNode) this.owner;
    byte[] buffer = new byte[owner.getBlockSize()];
    int bits = bitLength(owner.position);
    writeHeader(buffer, 2, 0, owner.leafCellLimit, -1L, -1L, bits, 3);
    long fo = owner.nextKey();
    owner.getCurrentIndex().writeFully(fo, buffer);
    return loadChild(this, fo, offset);
  }
  /**
   * Builds the whole tree under this root from the sorted source, then calls setOption(false) on
   * the owner.
   */
  protected void bulkLoad(ExternalSorter source) throws SQLException {
    bulkLoadNodes(this, source, owner.position);
    ((IndexedCommand) owner).setOption(false);
  }
  /**
   * Builds all pages bottom-up from source in ascending order. Leaves are filled one at a time
   * with prefix-compressed entries; nodes holds one leaf buffer per entry width, and a leaf moves
   * to a wider width as soon as a record number needs more bits. Each written page adds an upper
   * tuple (its last key encoded, that key's record number, its page) to dataBuffer, and upper
   * levels are then built from that buffer pass by pass until one page remains.
   */
  private final static void bulkLoadNodes(IndexNode rootNode, ExternalSorter source, int length) throws SQLException {
    TableNode owner = (TableNode) rootNode.owner;
    int pointerLength = rootNode.getPointerLength();
    // key, record number and child page of an upper level entry
    byte[] upperTuple = new byte[length + pointerLength + pointerLength];
    TempBlockBuffer dataBuffer = new TempBlockBuffer(upperTuple.length, source.getContext(), 500);
    int iheadFlag = 2;
    int bits = bitLength(length);
    int startLevel;
    // Picks the narrowest entry width from 2 bytes whose record-number bits, width * 8 minus both
    // length fields, reach 6. Example: key length 20 gives 5-bit fields and width 2 (16 - 10 = 6);
    // key length 100 gives 7-bit fields and width 3.
    for (startLevel = 2; startLevel * 8 - bits * 2 < 6; startLevel++) {
      // entries need at least 6 bits for the record number
    }
    // One leaf buffer per width from startLevel up to 6 bytes, each with its header written and
    // its field masks precomputed.
    byte[][] nodes = new byte[7 - startLevel][];
    byte[][] prefixMasks = new byte[nodes.length][];
    byte[][] suffixMasks = new byte[nodes.length][];
    int[] capacities = new int[nodes.length];
    int[] prefixBits = new int[nodes.length];
    int[] prefixBytes = new int[nodes.length];
    int[] prefixShifts = new int[nodes.length];
    int[] suffixBytes = new int[nodes.length];
    int[] suffixShifts = new int[nodes.length];
    for (int i = 0; i < nodes.length; i++) {
      nodes[i] = new byte[owner.getBlockSize()];
      writeHeader(nodes[i], iheadFlag, 0, owner.leafCellLimit, -1L, -1L, bits, startLevel + i);
      byte[] prefix = nodes[i];
      ByteCodec.readUnsignedLE(prefix, 14, 4);
      short prefixBitShift = com.dorlafen.global.ByteCodec.toUnsignedShort(prefix[18]);
      short valueBitShift = com.dorlafen.global.ByteCodec.toUnsignedShort(prefix[19]);
      short prefixBits2 = com.dorlafen.global.ByteCodec.toUnsignedShort(prefix[20]);
      short suffixBits2 = com.dorlafen.global.ByteCodec.toUnsignedShort(prefix[21]);
      short iuffixBits = com.dorlafen.global.ByteCodec.toUnsignedShort(prefix[22]);
      short nodeLength = com.dorlafen.global.ByteCodec.toUnsignedShort(prefix[23]);
      int iprefixByte = prefixBits2 / 8;
      int iprefixShift = prefixBits2 % 8;
      byte[] iprefixMask;
      if (iprefixShift + suffixBits2 > 8) {
        iprefixMask = new byte[2];
      } else {
        iprefixMask = new byte[1];
      }
      iprefixMask[0] = (byte) (prefixBitShift << iprefixShift);
      if (iprefixMask.length == 2) {
        iprefixMask[1] = (byte) (prefixBitShift >>>  8 - iprefixShift);
      }
      int isuffixByte = (prefixBits2 + suffixBits2) / 8;
      int isuffixShift = (prefixBits2 + suffixBits2) % 8;
      byte[] isuffixMask;
      if (isuffixShift + iuffixBits > 8) {
        isuffixMask = new byte[2];
      } else {
        isuffixMask = new byte[1];
      }
      isuffixMask[0] = (byte) (valueBitShift << isuffixShift);
      if (isuffixMask.length == 2) {
        isuffixMask[1] = (byte) (valueBitShift >>>  8 - isuffixShift);
      }
      prefixMasks[i] = iprefixMask;
      suffixMasks[i] = isuffixMask;
      capacities[i] = nodeLength;
      prefixBits[i] = prefixBits2;
      prefixBytes[i] = iprefixByte;
      prefixShifts[i] = iprefixShift;
      suffixBytes[i] = isuffixByte;
      suffixShifts[i] = isuffixShift;
    }
    long prev = -1L;
    long next = -1L;
    byte[] item;
    byte[] item2;
    // item receives the next key and item2 keeps the previous one for prefix sharing; they are
    // swapped after each stored entry.
    if (owner.isUnique()) {
      item = new byte[512];
      item2 = new byte[item.length];
    } else {
      item2 = new byte[length];
      item = new byte[length];
    }
    long upperTupleValue = 0L;
    int itemCount = 0;
    int capacityLeft = owner.leafCellLimit;
    int level = 0;
    for (int tupleId = 0; tupleId < source.getRowCount(); tupleId++) {
      int keySize = source.readRecord(tupleId, item, 0);
      source.readValue((long) tupleId, upperTuple);
      // The record number is read from the start of the value the source keeps for this row.
      long recordNo = ByteCodec.readLongBE(upperTuple, 0, pointerLength);
      int validBits = bitLength(recordNo);
      // A record number too wide for the current width moves to the first width that fits it. When
      // the leaf already has entries, the row counter is rewound by itemCount + 1 so the loop's
      // increment returns to the leaf's first row and all its entries are rebuilt at the new
      // width.
      if (validBits > prefixBits[level]) {
        // move to a level whose entries hold more record number bits
        do {
          level++;
        } while (prefixBits[level] < validBits);
        capacityLeft = owner.leafCellLimit;
        if (itemCount > 0) {
          // restart the current node at the new level
          ArrayUtil.clear(nodes[level], 24, owner.leafCellLimit);
          tupleId -= itemCount;
          tupleId--;
          itemCount = 0;
          continue;
        }
      }
      int trailing;
      // Keys longer than length are cut to length; for shorter keys the missing bytes count as
      // trailing pads. Example: length 8 and a 5-byte key ending in one pad byte give 3 + 1 = 4
      // trailing.
      if (keySize > length) {
        keySize = length;
        trailing = countTrailingMatches(item, keySize, owner.getPadByte());
      } else {
        trailing = length - keySize + countTrailingMatches(item, keySize, owner.getPadByte());
      }
      // The first entry of each leaf shares nothing, because no earlier key exists on that page.
      int shared = itemCount == 0 ? 0 : commonPrefixLength(item2, item, keySize - trailing);
      int stored = length - shared - trailing;
      // An entry costs its width plus its stored bytes; entries grow from byte 24 upward while
      // stored bytes are placed downward from the end of the cell area, at 24 + itemCount * width
      // + capacityLeft - stored.
      if (capacityLeft >= capacities[level] + stored) {
        // The first 24 bytes are the header
        writeBitFields(nodes[level], 24 + itemCount * capacities[level], recordNo, shared, trailing, capacities[level], prefixMasks[level], prefixBytes[level], prefixShifts[level], suffixMasks[level], suffixBytes[level], suffixShifts[level]);
        ArrayUtil.copy(item, shared, nodes[level], 24 + itemCount * capacities[level] + capacityLeft - stored, stored);
        capacityLeft -= capacities[level] + stored;
        itemCount++;
        // exchange arrays
        byte[] swap = item2;
        item2 = item;
        item = swap;
        upperTupleValue = recordNo;
      } else {
        // the node is full: write it and add its last key to the upper level
        long page;
        // The full leaf goes to the page reserved as next by the previous write, or a fresh page
        // for the first leaf, and another page is reserved now so the header can name its right
        // neighbour before that neighbour is written.
        if (next == -1L) {
          page = owner.nextKey();
        } else {
          page = next;
          owner.removeAt(page);
        }
        next = owner.nextKey();
        writeHeader(nodes[level], iheadFlag, itemCount, capacityLeft, prev, next, bits, capacities[level]);
        owner.getCurrentIndex().writeFully(page, nodes[level]);
        prev = page;
        ArrayUtil.clear(nodes[level], 24, owner.leafCellLimit);
        // Both branches build the same upper tuple from the last key stored in the leaf, which
        // item2 holds after the swap.
        if (owner.isUnique()) {
          System.arraycopy(owner.encodeValue(item2, true), 0, upperTuple, 0, length);
        } else {
          System.arraycopy(owner.encodeValue(item2, true), 0, upperTuple, 0, length);
        }
        ByteCodec.writeLongBE(upperTupleValue, upperTuple, length, pointerLength);
        ByteCodec.writeIntBE(owner.scaleDownToInt(page), upperTuple, length + pointerLength, pointerLength);
        dataBuffer.append(upperTuple);
        itemCount = 0;
        capacityLeft = owner.leafCellLimit;
        level = 0;
        // The row that did not fit is read again into the fresh leaf, which starts back at the
        // narrowest width.
        tupleId--;
      }
    }
    // If no leaf was written during the loop, everything fit in one leaf, which becomes the root
    // on the root's own page with the root bit set; otherwise the last leaf goes to the reserved
    // page and adds its own upper tuple.
    long lastPage;
    if (next == -1L) {
      lastPage = (int) rootNode.position;
      iheadFlag = iheadFlag | 1;
    } else {
      lastPage = next;
      next = -1L;
      if (owner.isUnique()) {
        System.arraycopy(owner.encodeValue(item2, true), 0, upperTuple, 0, length);
      } else {
        System.arraycopy(owner.encodeValue(item2, true), 0, upperTuple, 0, length);
      }
      ByteCodec.writeLongBE(upperTupleValue, upperTuple, length, pointerLength);
      ByteCodec.writeIntBE(owner.scaleDownToInt(lastPage), upperTuple, length + pointerLength, pointerLength);
      dataBuffer.append(upperTuple);
    }
    writeHeader(nodes[level], iheadFlag, itemCount, capacityLeft, prev, next, bits, capacities[level]);
    owner.getCurrentIndex().writeFully(lastPage, nodes[level]);
    // Each pass reads tuples firstId to tupleCount - 1, packs them into internal pages of
    // pageCapacity tuples and appends one tuple per written page, so the next pass reads exactly
    // those. A pass that fills only one page writes it as the root and appends nothing, which ends
    // the loop.
    if (dataBuffer.getCount() > 0) {
      // build the internal levels until a single root remains
      int internalFlag = 0;
      byte[] sampled = new byte[owner.getBlockSize()];
      writeNodePointers(sampled, internalFlag, 0, -1L, -1L);
      int pageCapacity = owner.innerCellLimit / upperTuple.length;
      int tupleCount;
      for (int firstId = 0; (tupleCount = dataBuffer.getCount()) > firstId; firstId = tupleCount) {
        long prevPage = -1L;
        long nextPage = -1L;
        int count = 0;
        ArrayUtil.clear(sampled, 12, owner.innerCellLimit);
        for (int itemId = firstId; itemId < tupleCount; itemId++) {
          dataBuffer.readRecord(itemId, upperTuple);
          if (pageCapacity > count) {
            ArrayUtil.copy(upperTuple, 0, sampled, 12 + count * upperTuple.length, upperTuple.length);
            count++;
          } else {
            long page;
            if (nextPage == -1L) {
              page = owner.nextKey();
            } else {
              page = nextPage;
              owner.removeAt(page);
            }
            nextPage = owner.nextKey();
            writeNodePointers(sampled, internalFlag, count, prevPage, nextPage);
            owner.getCurrentIndex().writeFully(page, sampled);
            prevPage = page;
            ArrayUtil.clear(sampled, 12, owner.innerCellLimit);
            // The upper entry refers to the last item of the written node
            dataBuffer.readRecord(itemId - 1, upperTuple);
            ByteCodec.writeIntBE(owner.scaleDownToInt(page), upperTuple, length + pointerLength, pointerLength);
            dataBuffer.append(upperTuple);
            count = 0;
            // Stepping back makes the tuple that did not fit the first one of the next page.
            itemId--;
          }
        }
        long lastInternalPage;
        if (nextPage == -1L) {
          lastInternalPage = (int) rootNode.position;
          internalFlag = internalFlag | 1;
        } else {
          lastInternalPage = nextPage;
          nextPage = -1L;
          // upperTuple still holds the last tuple read in this pass, the page's last key, so only
          // its child pointer is replaced.
          ByteCodec.writeIntBE(owner.scaleDownToInt(lastInternalPage), upperTuple, length + pointerLength, pointerLength);
          dataBuffer.append(upperTuple);
        }
        writeNodePointers(sampled, internalFlag, count, prevPage, nextPage);
        owner.getCurrentIndex().writeFully(lastInternalPage, sampled);
      }
    }
    dataBuffer.dispose();
  }
  /**
   * Inserts key with record number value starting at this node, using the encoded key for internal
   * tuples.
   */
  protected boolean decodeBackward(byte[] key, long value) throws SQLException {
    return insertRecord(key, ((TableNode) owner).encodeValue(key, true), value);
  }
  /**
   * Descends to the leaf that should hold the key and inserts there. The child comes from binary
   * search over tuples: exact search for distinct keys, search after the key for unique ones, and
   * otherwise a search tuple of the encoded key followed by the record number, so equal keys are
   * separated by record number.
   */
  private boolean insertRecord(byte[] key, byte[] searchKey, long recordNo) throws SQLException {
    TableNode owner = (TableNode) this.owner;
    boolean leaf = (flags & 2) != 0;
    if (leaf) {
      return insertEntry(key, searchKey, recordNo);
    } else {
      int tupleLength = owner.position + getPointerLength() + getState();
      int rowIndex;
      boolean multiProvider;
      if (owner.isDistinctKey()) {
        rowIndex = ArrayUtil.binarySearch(suffix, 0, position2, tupleLength, searchKey);
        multiProvider = false;
      } else {
        if (owner.isUnique()) {
          rowIndex = ArrayUtil.binarySearchAfter(suffix, 0, position2, tupleLength, searchKey);
        } else {
          byte[] key1 = ArrayUtil.copyRange(searchKey, 0, searchKey.length, tupleLength);
          ByteCodec.writeLongBE(recordNo, key1, owner.position, getPointerLength());
          rowIndex = ArrayUtil.binarySearchAfter(suffix, 0, position2, tupleLength, key1);
        }
        multiProvider = true;
      }
      // A negative result encodes the insertion point and is turned back into a tuple index.
      if (rowIndex < 0) {
        rowIndex = -1 - rowIndex;
        multiProvider = true;
      }
      int offset = rowIndex * tupleLength;
      // An internal node without tuples gets a fresh leaf child holding the key, and a tuple for
      // that child is added.
      if (position2 == 0) {
        IndexNode childNode = createEmptyChild(0);
        childNode.insertRecord(key, searchKey, recordNo);
        childNode.flushPending();
        insertNodeAt(offset, searchKey, recordNo, childNode.position);
        return true;
      }
      // With an exact match at the end and no insertion point, the previous tuple is chosen and
      // its record number replaced before descending.
      if (rowIndex == position2 && !multiProvider) {
        // Move to the previous node for a searching way
        rowIndex = rowIndex - 1;
        offset = offset - tupleLength;
        ByteCodec.writeLongBE(recordNo, suffix, offset + owner.position, getPointerLength());
        suffixPending = true;
        flushPending();
      }
      IndexNode childNode;
      // A key beyond every tuple is routed down the rightmost path, where each node's last tuple
      // gets the new key and record number so it stays the largest; the walk stops at a leaf or an
      // empty internal node, where the insert continues.
      if (rowIndex >= position2) {
        childNode = this;
        do {
          // the new key is larger than all keys: update the last entry on the way down
          int offset2 = (childNode.position2 - 1) * (owner.position + childNode.getPointerLength() + childNode.getState());
          ArrayUtil.copy(searchKey, childNode.suffix, offset2, childNode.owner.position);
          ByteCodec.writeLongBE(recordNo, childNode.suffix, offset2 + owner.position, childNode.getPointerLength());
          childNode.suffixPending = true;
          childNode.flushPending();
          childNode = loadChild(childNode, childNode.findRecordId(childNode.suffix, offset2), offset2);
        } while (childNode.position2 > 0 && (childNode.flags & 2) == 0);
      } else {
        childNode = loadChild(this, findRecordId(suffix, offset), offset);
      }
      // The child is flushed after the insert, so its changed entries are written before returning
      // to the parent.
      boolean result = childNode.insertRecord(key, searchKey, recordNo);
      childNode.flushPending();
      return result;
    }
  }
  /**
   * Removes the entry with this key and record number from the leaf, returning false when a larger
   * key is reached or the scan ends without a match. The entry after the removed one was encoded
   * against the removed key, so it is rebuilt and re-encoded against the key before it.
   */
  private boolean deleteEntry(byte[] key, byte[] searchKey, long recordNo) throws SQLException {
    TableNode owner = (TableNode) this.owner;
    int cmp;
    if (owner.isDistinctKey()) {
      cmp = 1033;
    } else {
      cmp = 1031;
    }
    int result = -1;
    int underflow = 0;
    int sprefixLength = 0;
    int offset = -getState();
    byte[] oldestKey = new byte[owner.position];
    int lastRightPadding = 0;
    int suffixOffset = suffix.length;
    int query = 0;
    byte[] keyBuffer = new byte[owner.position];
    int byteLength = prefixBits / 8 + (prefixBits % 8 == 0 ? 0:1);
    if (byteLength > 4) {
      // Not supported 32bit or more
      byteLength = 4;
    }
    for (query = 0; query < position2; query++) {
      // 2bits : length( prefix), length( padding)
      offset += getState();
      sprefixLength = readBits(prefixMask, suffix, offset + prefixByte, prefixShift);
      int rightPadding = readBits(suffixMask, suffix, offset + suffixByte, suffixShift);
      underflow = owner.position - sprefixLength - rightPadding;
      suffixOffset -= underflow;
      int j;
      for (j = 0; j < underflow; j++) {
        keyBuffer[sprefixLength + j] = suffix[suffixOffset + j];
      }
      for (j = sprefixLength + underflow; j < keyBuffer.length; j++) {
        keyBuffer[j] = owner.getPadByte();
      }
      result = owner.compareBytes(keyBuffer, key);
      if(result > 0){
        return false;
      }
      // A match needs both an equal key and the same record number, so other entries with an equal
      // key are left in place.
      if (result==0 && (ByteCodec.readUnsignedLE(suffix, offset, byteLength) & valueMask) == recordNo) {// found
        break;
      }
      for (int j1 = 0; j1 < underflow; j1++) {
        oldestKey[sprefixLength + j1] = keyBuffer[sprefixLength + j1];
      }
      for (int j1 = 0; j1 < rightPadding - lastRightPadding; j1++) {
        oldestKey[sprefixLength + underflow + j1] = owner.getPadByte();
      }
      lastRightPadding = rightPadding;
    }
    if(query == position2){
      return false;
    }
    // Without a following entry, only the removed entry's stored bytes are freed; they lie lowest
    // in the key area, next to the free space.
    int needFlush = underflow;
    if (query < position2 - 1) {
      // Re-encode the following item against the key before the removed one
      int underflow2 = underflow;
      int m = suffixOffset;
      // Entries after the removed one move down one entry width, putting the following entry at
      // offset.
      com.valsalia.paradox.ByteArrays.move(suffix, offset + getState(), offset, (position2 - query - 1) * getState());
      if(!owner.isUnique()){
        ArrayUtil.clear(suffix,  (position2 - 1) * getState(), getState());
      }
      // The following entry's key is rebuilt on top of keyBuffer, which still holds the removed
      // key its shared prefix refers to.
      sprefixLength = readBits(prefixMask, suffix, offset + prefixByte, prefixShift);
      int suffixLength = readBits(suffixMask, suffix, offset + suffixByte, suffixShift);
      underflow = owner.position - sprefixLength - suffixLength;
      suffixOffset -= underflow;
      int j;
      for (j = 0; j < underflow; j++) {
        keyBuffer[sprefixLength + j] = suffix[suffixOffset + j];
      }
      for (j = sprefixLength + underflow; j < keyBuffer.length; j++) {
        keyBuffer[j] = owner.getPadByte();
      }
      int prefixLength1;
      if (query == 0) {
        prefixLength1 = 0;
      } else {
        prefixLength1 = commonPrefixLength(oldestKey, keyBuffer, keyBuffer.length - suffixLength);
      }
      // Freed stored bytes are the removed entry's plus the following entry's old ones, minus what
      // the following entry now needs against the earlier key. Example: removed 3, following had 2
      // and now needs 4, so 1 byte is freed.
      needFlush = underflow + underflow2 - (owner.position - prefixLength1 - suffixLength);
      // Everything between the entry area and the following entry's old bytes moves up by the
      // freed amount, and the re-encoded bytes are written to end where the removed entry's bytes
      // ended.
      com.valsalia.paradox.ByteArrays.move(suffix, position2 * getState(), position2 * getState() + needFlush, suffixOffset - position2 * getState());
      ArrayUtil.copy(keyBuffer, prefixLength1, suffix, m + underflow2 - (owner.position - prefixLength1 - suffixLength), owner.position - prefixLength1 - suffixLength);
      writeKeyBits(suffix, offset, prefixLength1, suffixLength);
    }
    // The free count grows by the freed key bytes plus one entry width.
    int dCount = needFlush + getState();
    position2 = position2 - 1;
    ByteCodec.writeIntLE(position2, prefix, 2, 2);
    usedBytes += dCount;
    ByteCodec.writeIntLE(usedBytes, prefix, 12, 2);
    // An emptied non-root leaf is unlinked: its left neighbour's right link and right neighbour's
    // left link are joined across it, it leaves the block cache and its parent tuple is removed,
    // which may empty the parent in turn.
    if (parent != null && position2 == 0) {
      writeLink(leftPage, rightPage, false);
      writeLink(rightPage, leftPage, true);
      int slot = findChildInParent();
      ((TableNode)owner).setPosition((int) position);
      owner.removeBlock(this);
      ((IndexNode)parent).removeAt(slot);
      ((IndexNode)parent).flushPending();
    }
    prefixPending = true;
    suffixPending = true;
    return true;
  }
  /**
   * Removes the internal tuple at byte offset slot by moving later tuples down one tuple width; an
   * emptied non-root node is unlinked from its neighbours and removed from its parent the same way
   * as an emptied leaf.
   */
  private void removeAt(int slot) throws SQLException {
    int lengthToMove = owner.position + getPointerLength() + getState();
    com.valsalia.paradox.ByteArrays.move(suffix, slot + lengthToMove, slot, (position2 - 1) * lengthToMove - slot);
    position2 --;
    ByteCodec.writeIntLE(position2, prefix, 2, 2);
    if (parent != null && position2 == 0) {
      writeLink(leftPage, rightPage, false);
      writeLink(rightPage, leftPage, true);
      int nextSlot = findChildInParent();
      ((IndexedCommand)owner).setPosition((int) position);
      owner.removeBlock(this);
      ((IndexNode)parent).removeAt(nextSlot);
      ((IndexNode)parent).flushPending();
    }
    prefixPending = true;
    suffixPending = true;
  }
  /**
   * Deletes the entry with this key and record number starting at this node, using the encoded key
   * for internal tuples.
   */
  protected boolean decodeForward(byte[] key, long value) throws SQLException {
    return deleteInNode(key, ((TableNode) owner).encodeValue(key, true), value);
  }
  /**
   * Finds the leaf holding the key and record number. Tuples whose key is at least the search key
   * are tried from the binary-search start, and the first child that reports a deletion is flushed
   * and ends the search. A strictly greater tuple is the last one tried, since later children hold
   * only larger keys.
   */
  private boolean deleteInNode(byte[] key, byte[] searchKey, long recordNo) throws SQLException {
    boolean leaf = (flags & 2) != 0;
    if (leaf) {
      return deleteEntry(key, searchKey, recordNo);
    }
    TableNode owner = (TableNode) this.owner;
    int tupleLength = owner.position + getPointerLength() + getState();
    int offset = 0;
    int rowIndex = ArrayUtil.binarySearchBefore(suffix, 0, position2, tupleLength, searchKey);
    int endIndex = position2;
    if (rowIndex < 0) {
      rowIndex = -1 - rowIndex;
    }
    // With distinct keys only the tuple at the search position can cover the key, so the scan
    // visits just that tuple.
    if (owner.isDistinctKey() && rowIndex < position2) {
      endIndex = rowIndex + 1;
    }
    offset = rowIndex * tupleLength;
    for (int rowIndex2 = rowIndex; rowIndex2 < endIndex; rowIndex2++) {
      int compareResult = owner.compareFrom(suffix, offset, searchKey);
      if (compareResult >=0) {
        IndexNode childNode = loadChild(this, findRecordId(suffix, offset), offset);
        boolean result = childNode.deleteInNode(key, searchKey, recordNo);
        if (result) {
          childNode.flushPending();
          return true;
        }
        if (compareResult > 0) {
          break;
        }
      }
      offset += tupleLength;
    }
    return false;
  }
}
