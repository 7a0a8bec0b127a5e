/*
 * Implements the same block-index node logic through an index object whose getFile() storage reads
 * and writes blocks. Each block has an 8-byte header (entry count, then child block number)
 * followed by fixed-length entries of record number and key. childOffset links to a block of lower
 * keys, and reads visit that block first. isDeletedAt inserts a key and splits full blocks,
 * parseRecord removes an entry through searchBlock and removeAt, and each change ends in moveNext
 * writing the block back at position. Character keys are padded on the left, and an emptied root
 * keeps its old entry bytes.
 */
package com.valsalia.sql.dbf;

import com.valsalia.time.ByteCodec;
import com.valsalia.time.CharsetCodec;
import com.valsalia.time.DateUtil;

import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;

class NDXNode extends Node {
  /**
   * Zero means there is no child block; every descent tests childOffset against this value or 0.
   */
  static final long emptyOffset = 0L;

  private NDXNode parent = null;
  private NDXNode spareLink = null;

  private int capacity;
  private int recordLength;

  /**
   * Kept as a byte offset, block number times recordLength; the block header stores only the block
   * number.
   */
  private long childOffset;//低级块偏移位置

  // when new instance
  protected NDXNode(MDXHeader anIndex, int recordsPerBlock, int allKeyLength) throws SQLException {
    // Root node: position comes from index.rootOffset, and capacity and recordLength size the
    // buffers that loadBlock allocates.
    parent = null;
    index = anIndex;
    position = index.rootOffset;
    this.capacity = recordsPerBlock;
    this.recordLength = allKeyLength;
    loadBlock();
  }

  private NDXNode(NDXNode parent, long blockOffset) throws SQLException {
    // Child nodes take index, capacity and recordLength from the parent, so every block has the
    // same size.
    this.parent = parent;
    this.index = parent.index;
    this.position = blockOffset;
    this.capacity = parent.capacity;
    this.recordLength = parent.recordLength;
    loadBlock();
  }

  /**
   * Empties the node in place with a zero count and no child, and writes only the 8-byte header.
   */
  private synchronized void resetBlock() throws SQLException{  // 不要读旧的竟然全部重新设置
    cursor=0;

    ByteCodec.writeIntLE(cursor, buffer, 0, 4);

    childOffset = emptyOffset;
    ByteCodec.writeLongLE(childOffset / recordLength, buffer, 4, 4);
    index.getFile().write(position, buffer);
  }

  /**
   * Removes the entry at this byte offset. Later entries shift down if any remain. An emptied
   * non-root block hands its child to the parent and is freed. An emptied root takes over its
   * child, or just records a zero count.
   */
  private synchronized void removeAt(int offset) throws SQLException {//考虑低级区合并到自身
    cursor--;

    if (cursor != 0) {
      ByteCodec.writeIntLE(cursor,  buffer, 0,  4);
      // Moves only the entries after the removed one: from 5 entries, removing the second one
      // shifts 3 entries.
      ByteCodec.move(rawData, offset + index.entryLength, offset, cursor * index.entryLength - offset);
    }
    else if (parent != null) { // 自身巳经为空, 影响高级区发生变化
      index.setFreeOffset(position);//把巳经空的自身块删除, 位置放到空闲列表中
      // The parent adopts this block's child so the lower keys stay reachable, and the parent is
      // written at once.
      parent.childOffset    = childOffset;
      ByteCodec.writeLongLE(childOffset / recordLength, parent.buffer, 4, 4);
      parent.dirty = true;
      parent.moveNext();
    } else if (childOffset != emptyOffset) {
      // The root keeps its position but takes the child's count, child pointer and buffers, and
      // the child's block is freed.
      NDXNode child = new NDXNode(this, childOffset);

      index.setFreeOffset(childOffset); //把被合并的低级块的位置放到空闲列表中

      //组成新节点

      cursor      = child.cursor;
      childOffset = child.childOffset;
      buffer      = child.buffer;
      rawData     = child.rawData;
    }
    else {
      // Only the zero count is written; the old entry bytes stay in rawData, but every scan reads
      // only cursor entries.
      ByteCodec.writeIntLE(cursor, buffer, 0, 4);
    }

    dirty = true;

    atEnd = true;
    moveNext(); //把改变写到缓冲区,或者文件中
  }

  /**
   * Deletes the entry whose key and 4-byte little-endian record number both match; returns true
   * only if one was removed.
   */
  protected boolean parseRecord(byte[] key, int recordNo) throws SQLException {
      return searchBlock(key, ByteCodec.intToBytesLE(recordNo), recordNo);
  }

  /**
   * At the first entry, the child is searched first when it exists and the first key is not below
   * the search key. A greater stored key ends the search with false.
   */
  private synchronized boolean searchBlock(byte[] key, byte[] recordNoBytes, int recordNo) throws SQLException
    {
        int offset = 0;
        NDXNode child;
        for (int i = 0; i < cursor; i++) {
            int j1 = ByteCodec.compare(rawData, offset + lengthSize, key);

            if (i == 0 && childOffset != emptyOffset && j1 >= 0) {
                child = new NDXNode(this, childOffset);
                if (child.searchBlock(key, recordNoBytes, recordNo)) {
                    return true;
                }
            }
            if (j1 > 0) {
                return false;
            }
            else if (j1 == 0 && ByteCodec.compare(rawData, offset, recordNoBytes) == 0) {
                removeAt(offset);
                return true;
            }
            offset += index.entryLength;
        }
        return false;
    }

    protected Object toObject() {
				return index.keyObject;
    }

    /**
     * A null value gives columnLength zero bytes; a value whose class does not fit its column type
     * reaches the SQLException.
     */
    private static final byte[] encodeKeyValue(int columnType, Object columnValue, int columnLength, String requestedDataEncoding) throws SQLException {
         if (columnValue == null) {
            return new byte[columnLength];
         }
         switch (columnType) {
         case Types.LONGVARCHAR:
         case Types.VARCHAR:
         case Types.CHAR: {
            byte[] data = null;
            if (columnValue instanceof String) {
               data = CharsetCodec.encode((String) columnValue, requestedDataEncoding);
            }
            else if (columnValue instanceof byte[]) {
               data = (byte[]) columnValue;
            }
            if (data != null) {
               if (data.length == columnLength) {
                  return data;
               }
               else {
                  byte[] newData = new byte[columnLength];
                  // Right-aligns the value with leading spaces: "AB" with columnLength 5 becomes "
                  // AB"; a longer value keeps its first columnLength bytes.
                  int len = data.length <= columnLength ? data.length : columnLength;
                  int nLeft = columnLength > data.length ? columnLength - data.length : 0;
                  int i;
                  for (i = 0; i < nLeft; i++) {
                     newData[i] = ' ';
                  }
                  for (i = 0; i < len; i++) {
                     newData[nLeft + i] = data[i];
                  }
                  return newData;
               }
            }
            break;
         }
         case Types.TIMESTAMP:
         case Types.TIME:
         case Types.DATE: {
            if (columnValue instanceof Date) {
               // The Julian day number as a double, with its bytes reversed from doubleToBytes
               // order.
               long julian = DateUtil.toJulianDay((Date) columnValue);
               byte[] data = ByteCodec.doubleToBytes((double)julian);
               byte[] newdata = new byte[data.length];
               for (int i = 0; i < data.length; i++) {
                  newdata[i] = data[data.length - 1 - i];
               }
               return newdata;
            }
            break;
         }
         case Types.SMALLINT:
         case Types.INTEGER:
         case Types.TINYINT:
         case Types.OTHER:
         case Types.BIGINT:
         {
            if (columnValue instanceof Number) {
                int intValue = ((Number) columnValue).intValue();
                // The sign-bit flip makes the bytes sort unsigned in numeric order: -1 becomes
                // 0x7FFFFFFF and 1 becomes 0x80000001.
                intValue = (intValue >= 0)? (intValue | 0x80000000) : (intValue & 0x7fffffff);
                return ByteCodec.intToBytesBE(intValue);
            }
           break;
         }
         case Types.BIT: {
            if (columnValue instanceof Boolean) {
               byte[] data = new byte[1];
               if (((Boolean) columnValue).booleanValue()) {
                  data[0] = 'T';
               }
               else {
                  data[0] = 'F';
               }
               return data;
            }
            break;
         }
         case Types.REAL:
         case Types.DOUBLE:
         case Types.FLOAT:
         case Types.DECIMAL:
         case Types.NUMERIC: {
            if (columnValue instanceof Number) {
                double dValue = ((Number) columnValue).doubleValue();
                byte[] bValue = ByteCodec.doubleToBytes(dValue);
                // NaN also fails dValue >= 0, so it takes the path that inverts every byte.
                if (!(dValue >= 0)) {
                   for (int i = 0; i < bValue.length; i ++) { 
                        bValue[i] = (byte) ~bValue[i];
                   }
                }
                else {
                     bValue[0] = (byte)(bValue[0] | 0x80);
                }
                return bValue;
            }
            break;
         }
         }
        throw new SQLException("Failed to transfer class " + columnValue.getClass().getName() + ": " + columnValue
        + " to byte[] because data type is " + columnType + ".", "Data exception", 139264);
    }


    protected byte[] encodeValue(Object columnValue, String requestedDataEncoding) throws SQLException {
         return encodeKeyValue(index.getKeyType(), columnValue,
         index.keyLength, requestedDataEncoding);
    }

    protected Object createValue() {
      return index.valueObject;
    }

    /**
     * Reads an 8-byte header and recordLength * capacity - 8 bytes of entries; the stored child
     * block number is multiplied back into a byte offset.
     */
    private synchronized void loadBlock() throws SQLException {
       buffer = new byte[8];
       rawData = new byte[recordLength * capacity - 8];
       index.getFile().readBlock(position, buffer, rawData);
       cursor = ByteCodec.readIntLE(buffer, 0, 4);
       childOffset = ByteCodec.readIntLE(buffer, 4, 4) * recordLength;
  }

  /**
   * Inserts key with recordNo in sorted position and returns true. In unique mode an equal key
   * returns false when uniqueMode is 1, and throws otherwise.
   */
  protected synchronized boolean isDeletedAt(byte[] key, int recordNo) throws SQLException {
    int flag = index.uniqueMode != 0 ? 18 :
        16;
    int offset = 0, i = 0, j = -1;
    NDXNode child;
    for (i = 0; i < cursor; i ++, offset += index.entryLength) {
          j = ByteCodec.compareRange(rawData, offset + lengthSize,
                                index.keyLength, key, 0, key.length);
          if ((comparisonWeight(j, flag) & 0x01) != 0) {  //拿key的时候有key,结果就是0
            break;
          }
    }
    // j is the last comparison made; 0 or either Integer extreme counts as a duplicate.
    if (index.uniqueMode != 0) {
         if (j == 0 || j == Integer.MAX_VALUE || j == Integer.MIN_VALUE) { //拿key的时候有key,结果就是0
              if (index.uniqueMode == 1) {
                   return false;
              }
              else {
                   throw new SQLException("Failed to insert a duplicate key of Record " + recordNo, "Integrity constraint violation", 0x00023000);
              }
         }
    }

    // Keys that belong before the first entry go into the child, which holds the lower keys.
    if (i == 0 && childOffset != 0) { //是最小值的节点, 而且有下级块
          child = new NDXNode(this, childOffset);
          return child.isDeletedAt(key, recordNo);
    }

    if (index.maxEntries > cursor)
    { // 如果没有超过标头中规定的一页中的最大记录数,就直接追加.这么说,offset也就是可以追加记录的位置
      ByteCodec.move(rawData, offset, offset + index.entryLength, cursor * index.entryLength - offset);
      ByteCodec.writeIntLE(recordNo,  rawData, offset, lengthSize);
      int len = key.length > index.keyLength ? index.keyLength : key.length;
      ByteCodec.copy(key, 0, rawData, offset + lengthSize, len);
      cursor++;
      ByteCodec.writeIntLE(cursor, buffer, 0, 4);
    }

    else//需要重组节点
    {
      // m entries go to the new lower block: 1 when inserting at the front, else about a third,
      // half or two thirds of cursor. Cursor 9 and i 7 give m 6 and n 4.
      int m = i;
      if (m == 0){
        m++;
      }
      else if (m == cursor + 1) {
        m--;
      }
      else {
           if (m > cursor * 2 / 3){ //很后面
             m = cursor * 2 / 3;
           } else if (m > cursor / 3){
             m = cursor / 2;
           } else {
             m = cursor / 3;
           }
      }
      int n = cursor + 1 - m;
      byte[] newData = new byte[rawData.length];
      int len;
      if (i < m)
      {
          // The new entry lands among the first m-1 entries, and entries from m-1 up move to
          // newData.
          int splitOffset = (m - 1) * index.entryLength;
          ByteCodec.copy(rawData, splitOffset, newData, 0, n * index.entryLength);
          ByteCodec.move(rawData, offset, offset + index.entryLength, splitOffset - offset);
          ByteCodec.writeIntLE(recordNo, rawData, offset, lengthSize);
          len = key.length > index.keyLength ? index.keyLength : key.length;
          ByteCodec.copy(key, 0, rawData, offset + lengthSize, len);
      }
      else
      {
          // newData gets entries m to i-1, the new entry, then the rest; rawData keeps its first
          // m.
          int splitOffset = m * index.entryLength;
          ByteCodec.copy(rawData, splitOffset, newData, 0, offset - splitOffset);
          ByteCodec.writeIntLE(recordNo, newData, offset - splitOffset, lengthSize);
          len = key.length > index.keyLength ? index.keyLength : key.length;
          ByteCodec.copy(key, 0, newData, offset - splitOffset + lengthSize, len);
          ByteCodec.copy(rawData, offset, newData, offset - splitOffset + index.entryLength, cursor * index.entryLength - offset);
      }

      // The lower part goes to a fresh block that inherits the old child pointer still in the
      // header; this node then points to it and keeps the upper part.
      long childPos = index.nextFreeOffset();
      ByteCodec.writeIntLE(m, buffer, 0, 4);
      (index).getFile().writeBlock(childPos, buffer, rawData);
      cursor = n;
      ByteCodec.writeIntLE(cursor, buffer, 0, 4);
      childOffset = childPos;
      ByteCodec.writeLongLE(childOffset / recordLength, buffer, 4, 4);
      rawData = newData;
    }
    dirty = true;

    atEnd = true;
    moveNext();//把改变写到缓冲区,或者文件中

    return true;
  }

  protected void readFields(ArrayList rows, int flag, byte[] value) throws SQLException{
    collectInto(rows, flag, value);
    if (!index.ascending){
      Node.reverse(rows);
    }
  }

  /**
   * Flushes the index first, then the header if dirty and rawData after it if atEnd; returns true
   * when this node wrote something.
   */
  protected boolean moveNext() throws SQLException {
    boolean somethingChanged = index.writeIfDirty();

    if (!dirty && !atEnd) {
      return somethingChanged;
    }
    if (dirty) {
      index.getFile().write(position, buffer);
      dirty = false;
    }
    if (atEnd) {
      index.getFile().write(position + buffer.length, rawData);
      atEnd = false;
    }

    return true;
  }

  /**
   * The child is visited before the first entry unless weight bit 0x04 is set; bit 0x02 stops the
   * scan and bit 0x01 adds the record number.
   */
  private synchronized void collectInto(ArrayList rows, int flag, byte[] value) throws SQLException {
    int recno = -1, offset = 0,  i = 0, j = 0;
    NDXNode child;
    for (i = 0; i < cursor; i++, offset += index.entryLength) {
          recno = ByteCodec.compareRange(rawData, offset + lengthSize, index.keyLength, value, 0, value.length);
          j = comparisonWeight(recno, flag);

          if (i == 0 && childOffset != 0 && (j & 0x04) == 0) {
                child = new NDXNode(this, childOffset);
                child.collectInto(rows, flag, value);
          }

          if ((j & 0x02) != 0) {
            break;
          }
          else if ((j & 0x01) != 0) {
            rows.add(new Long(ByteCodec.readLongLE(rawData, offset, lengthSize)));
          }
      }
  }


  protected ArrayList getColumns() throws SQLException {
    ArrayList rows = new ArrayList(250);
    collectAll(rows);
    if (!index.ascending) {
      reverse(rows);
    }
    return rows;
  }

  /**
   * Walks the child chain before this node's entries, which gives ascending key order.
   */
  private final synchronized void collectAll(ArrayList rows) throws SQLException {
    if (childOffset != 0) {
      NDXNode child = new NDXNode(this, childOffset);
      child.collectAll(rows);
    }
    long recno;
    int offset = 0;
    for (int i = 0; i < cursor; i ++, offset += index.entryLength) {
         recno = ByteCodec.readIntLE(rawData, offset, lengthSize);
         rows.add(new Long(recno));
    }
  }

  /**
   * Resets every node and tracks the highest position. An empty list leaves node null, and the
   * header lookup after the loop then throws.
   */
  protected static void writeAll(Node[] list) throws SQLException {
        NDXNode node = null;
        long   fileLength = 0;
        for (int i = 0; i < list.length; i ++) {
             node = (NDXNode)list[i];
             node.resetBlock();
             if (fileLength < node.position) {
                 fileLength = node.position;
             }
        }

    Header header = node.index.getHeader();
    // The file ends one block after the highest node position, block size being buffer plus
    // rawData.
    header.setFreeOffset(0L);

     ((MDXHeader)header).setFileLength(fileLength + node.buffer.length + node.rawData.length);  //全部节点的长度都计算过了,就能把文件长度写到标头中
  }
}
