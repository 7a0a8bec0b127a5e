/*
 * Holds one 512-byte page of a paged index tree and works on it. A page is either an interior page
 * or a bitmap page. An interior page holds up to 62 entries of 8 bytes, each an upper-bound key
 * and a child page offset. A bitmap page has one bit per key in a window of 3968 keys starting at
 * baseKey. The collect, write, insert and remove methods descend through interior entries via
 * loadChild, which caches nodes by page offset in the owning table, until they reach a bitmap
 * page. Growth allocates new pages, and insertEntryAt carries splits upward through parent. When
 * the top page splits, it is rebuilt in place as a two-entry interior page by initLeafNode.
 */
package com.valsalia.sql.dbf;

import com.valsalia.expression.Condition;
import com.valsalia.global.BinaryCodec;
import com.valsalia.global.BitUtil;
import com.valsalia.global.ByteUtil;
import com.valsalia.global.IntList;
import com.valsalia.global.SQLState;
import com.valsalia.util.ByteFormat;

import java.sql.SQLException;

class DbfIndexNode extends KeyNode
{

  /**
   * Two-byte flags from the start of the page: mask 2 selects the bitmap layout, and mask 1 is set
   * by initLeafNode and cleared on any page a split writes out.
   */
  private int nodeFlags = 0;
  /**
   * Page offset of the neighbour on the lower side at the same depth, or -1 when there is none;
   * writePageLink skips -1.
   */
  private int firstChildPage = 0;
  /**
   * Page offset of the neighbour on the higher side at the same depth, or -1 when there is none.
   */
  private int lastChildPage = 0;
  /**
   * First key covered by a bitmap page; encodeEntry always stores a multiple of 3968 here.
   */
  private int baseKey = 0;
  protected static final int NODE_EMPTY = 0;
  protected static final int NODE_SINGLE = 1;
  protected static final int NODE_MULTI = 2;
  /**
   * 3968 is 496 body bytes times 8 bits, so one bitmap page covers keys base to base + 3967.
   */
  private static final int RANGE_SIZE = 3968;
  /**
   * 62 entries of 8 bytes fill 496 of the 500 interior body bytes.
   */
  private static final int MAX_ENTRIES = 62;
  /**
   * Byte offset of this node's entry in the parent's nodeBytes; findSlotInParent uses it as a hint
   * before it scans.
   */
  private int slotOffset;

  protected DbfIndexNode(DBFTable dBFTable)
    throws SQLException
  {
    super(dBFTable);
    updateCase();
  }

  /**
   * A cached node whose parent is another object for the same page is moved to this parent. A node
   * cached under a different parent page is dropped and read again. A reused node keeps its old
   * slotOffset, which findSlotInParent checks again before trusting it.
   */
  private static DbfIndexNode loadChild(DbfIndexNode parent, int pageOffset, int entryOffset)
    throws SQLException
  {
    KeyNode node = parent.table.getCachedNode(pageOffset);
    if (node != null &&
      node.parent != parent)
    {
      if (node.parent.offset == parent.offset)
      {
        node.parent = parent;
      } else
      {
        node = null;
      }
    }
    if (node == null)
    {
      node = new DbfIndexNode(parent, pageOffset, entryOffset);
      parent.table.addCachedNode(node);
    }
    return(DbfIndexNode)node;
  }

  private DbfIndexNode(DbfIndexNode parentNode, int pageOffset, int entryOffset)
    throws SQLException
  {
    super(parentNode, pageOffset);
    slotOffset = entryOffset;
    updateCase();
  }

  /**
   * The flags are read first because they fix the header length: a bitmap page splits its 512
   * bytes as 16 + 496, an interior page as 12 + 500. Level is the entry count on interior pages
   * and one past the highest bit used on bitmap pages.
   */
  protected void updateCase()
    throws SQLException
  {
    byte flagBytes[] = new byte[2];
    table.getFile().read(offset, flagBytes);
    nodeFlags = ByteFormat.getInt(flagBytes, 0, 2);
    // Bit 2 of the node flags selects the bitmap layout with a 16-byte header
    boolean flag = (nodeFlags & 2) != 0;
    if (flag)
    {
      keyBytes = new byte[16];
      nodeBytes = new byte[496];
    } else
    {
      keyBytes = new byte[12];
      nodeBytes = new byte[500];
    }
    table.getFile().readPage(offset, keyBytes, nodeBytes);
    level = ByteFormat.getInt(keyBytes, 2, 2);
    firstChildPage = ByteFormat.getInt(keyBytes, 4, 4);
    lastChildPage = ByteFormat.getInt(keyBytes, 8, 4);
    if (flag)
      baseKey = BinaryCodec.readInt(keyBytes, 12, 4);
  }

  /**
   * On a bitmap page each bit offset below level is tested, skipping bit 0 when baseKey is 0.
   * Operators 25 and 32 compare the bit with keys[0][0]; every other operator runs searchKey on
   * the single bit and keeps it when bit 0 of the result is set. For example, with baseKey 3968,
   * bit 3 set and key 1, record 3971 is added. Interior pages recurse into every child in entry
   * order.
   */
  protected void collectKeys(IntList recordSet, Condition expr, byte keys[][], int i)
    throws SQLException
  {
    if ((nodeFlags & 2) != 0)
    {
      int l = 0;
      if (baseKey == 0)
        l = 1;
      switch (expr.operator)
      {
      case 25: // '\031'
      case 32: // ' '
        byte key = keys[0][0];
        for (; l < level; l++)
        {
          if (BitUtil.getBit(nodeBytes[l / 8], l % 8) == key)
            recordSet.add(baseKey + l);
        }

        break;

      default:
        for (byte bit[] = new byte[1]; l < level; l++)
        {
          bit[0] = BitUtil.getBit(nodeBytes[l / 8], l % 8);
          int i1 = searchKey(table, bit, 0, table.keyLength, keys, 0, expr);
          if ((i1 & 1) != 0)
            recordSet.add(baseKey + l);
        }

        break;
      }
    } else
    {
      int i1 = 0;
      for (int j1 = 0; j1 < level; j1++)
      {
        DbfIndexNode child = loadChild(this, BinaryCodec.readInt(nodeBytes, i1 + 4, blockSize), i1);
        child.collectKeys(recordSet, expr, keys, i);
        i1 += 8;
      }

    }
  }

  /**
   * Adds every key in the bitmap's used range without looking at the bit values; interior pages
   * recurse into each child in order.
   */
  protected void writeKey(IntList adaptor)
    throws SQLException
  {
    if ((nodeFlags & 2) != 0)
    {
      int i = 0;
      int l = 0;
      if (baseKey == 0)
        l = 1;
      for (int j = l; j < level; j++)
      {
        adaptor.add(baseKey + j);
      }

    } else
    {
      int j1 = 0;
      for (int k = 0; k < level; k++)
      {
        DbfIndexNode child = loadChild(this, BinaryCodec.readInt(nodeBytes, j1 + 4, blockSize), j1);
        child.writeKey(adaptor);
        j1 += 8;
      }

    }
  }

  /**
   * Only changes a bit that already lies inside the used range, setting it when keys[0][0] is 1
   * and clearing it otherwise. On interior pages it follows the first entry whose bound is at
   * least i; with bounds 3967 and 7935, record 5000 goes to the second child. Returns false when
   * no page covers i, and never grows the tree.
   */
  protected boolean insertKey(byte keys[][], int i)
    throws SQLException
  {
    if ((nodeFlags & 2) != 0)
    {
      int j = i - baseKey;
      if (j >= 0 && j < level)
      {
        if (keys[0][0] == 1)
          nodeBytes[j / 8] = BitUtil.setBit(nodeBytes[j / 8], j % 8);
        else
          nodeBytes[j / 8] = BitUtil.clearBit(nodeBytes[j / 8], j % 8);
        nodeDirty = true;
        flushPending();
        return true;
      }
    } else
    {
      int k = 0;
      for (int l = 0; l < level; l++)
      {
        int i1 = BinaryCodec.readInt(nodeBytes, k, blockSize);
        if (i1 >= i)
        {
          DbfIndexNode child = loadChild(this, BinaryCodec.readInt(nodeBytes, k + 4, blockSize), k);
          return child.insertKey(keys, i);
        }
        k += 8;
      }

    }
    return false;
  }

  /**
   * Writes the 12-byte header: flags (2 bytes), level (2), lower neighbour (4), higher neighbour
   * (4).
   */
  protected static final void writeHeader(byte header[], int i, int j, int k, int l)
  {
    ByteFormat.putInt(i, header, 0, 2);
    ByteFormat.putInt(j, header, 2, 2);
    ByteFormat.putInt(k, header, 4, 4);
    ByteFormat.putInt(l, header, 8, 4);
  }

  /**
   * Builds a bitmap page that holds one key j. For j = 5000 the base is 3968 and the offset is
   * 1032, so level becomes 1033, and bit 0 of byte 16 + 129 is set when key is non-null.
   */
  protected static void encodeEntry(byte page[], int i, byte key[], int j, int k, int l)
    throws SQLException
  {
    int i1 = j / 3968;
    i1 *= 3968;
    BinaryCodec.writeInt(i1, page, 12, 4);
    int j1 = j - i1;
    writeHeader(page, i, j1 + 1, k, l);
    if (key != null)
      page[16 + j1 / 8] = BitUtil.setBit(page[16 + j1 / 8], j1 % 8);
  }

  /**
   * The new page is all zero apart from the header fields and the single bit that encodeEntry
   * sets.
   */
  private int allocateAndWrite(int i, byte key[], int j, int k, int l)
    throws SQLException
  {
    byte page[] = new byte[512];
    encodeEntry(page, i, key, j, k, l);
    int i1 = table.allocatePage();
    table.getFile().write(i1, page);
    return i1;
  }

  /**
   * When no entry's bound reaches i, k1 has moved past the last entry. A new bitmap page is then
   * appended with bound equal to the end of i's window; for i = 5000 that bound is 7935.
   */
  protected boolean removeKey(byte keys[][], int i)
    throws SQLException
  {
    if ((nodeFlags & 2) != 0)
      return insertIntoBitmap(keys, i);
    int k1 = 0;
    int l = 0;
    for (int i1 = 0; i1 < level; i1++)
    {
      int j1 = BinaryCodec.readInt(nodeBytes, k1, blockSize);
      if (j1 >= i)
      {
        l = BinaryCodec.readInt(nodeBytes, k1 + 4, blockSize);
        break;
      }
      k1 += 8;
    }

    if (l == 0)
    {
      int i2 = allocateAndWrite(2, keys[1], i, -1, -1);
      int k2 = i / 3968;
      k2 *= 3968;
      insertEntryAt(k1, k2 + 3968 - 1, i2);
      return true;
    }
    DbfIndexNode dbfPage = loadChild(this, l, k1);
    return dbfPage.removeKey(keys, i);
  }

  /**
   * Flag true writes the lower-neighbour field at +4, false the higher-neighbour field at +8. The
   * cached node for page i is dropped so that it is re-read with the new link.
   */
  private boolean writePageLink(int i, int j, boolean flag)
    throws SQLException
  {
    if (i == -1)
      return false;
    table.getFile().write(i + (flag ? 4 : 8), ByteFormat.intBytes(j));
    table.removeCachedOffset(i);
    return true;
  }

  /**
   * Inserts the entry (bound j, child k) at byte offset i. A full page splits into a kept left
   * part of i1 entries and a new right page of level + 1 - i1 entries. The split point depends on
   * where the insert lands: for level 62 and entry index 10, i1 becomes 20 and the right page gets
   * 43 entries.
   */
  private void insertEntryAt(int i, int j, int k)
    throws SQLException
  {
    int entrySize = 8;
    if (62 > level)
    {
      ByteFormat.moveBytes(nodeBytes, i, i + entrySize, level * entrySize - i);
      BinaryCodec.writeInt(j, nodeBytes, i, blockSize);
      BinaryCodec.writeInt(k, nodeBytes, i + 4, blockSize);
      level++;
      ByteFormat.putInt(level, keyBytes, 2, 2);
    } else
    {
      byte splitBytes[] = new byte[nodeBytes.length];
      int i1 = i / 8;
      if (i1 == 0)
        i1++;
      else
      if (i1 == level)
        i1--;
      else
      if (i1 > (level * 2) / 3)
        i1 = (level * 2) / 3;
      else
      if (i1 > level / 3)
        i1 = level / 2;
      else
        i1 = level / 3;
      int j1 = (level + 1) - i1;
      // The new entry falls in the left part, so entries from index i1 - 1 onward move out first,
      // and the remaining left entries shift to make room.
      if (i < i1 * entrySize)
      {
        int l = (i1 - 1) * entrySize;
        ByteUtil.copy(nodeBytes, l, splitBytes, 0, j1 * entrySize);
        ByteFormat.moveBytes(nodeBytes, i, i + entrySize, l - i);
        BinaryCodec.writeInt(j, nodeBytes, i, blockSize);
        BinaryCodec.writeInt(k, nodeBytes, i + 4, blockSize);
      } else
      {
        int k1 = i1 * entrySize;
        ByteUtil.copy(nodeBytes, k1, splitBytes, 0, i - k1);
        BinaryCodec.writeInt(j, splitBytes, i - k1, blockSize);
        BinaryCodec.writeInt(k, splitBytes, (i - k1) + 4, blockSize);
        ByteUtil.copy(nodeBytes, i, splitBytes, (i - k1) + entrySize, level * entrySize - i);
      }
      // Both the new right page and the left page are written with this header, so bit 0 must be
      // cleared beforehand.
      boolean flag = (nodeFlags & 1) != 0;
      if (flag)
      {
        nodeFlags &= 0xfffe;
        ByteFormat.putInt(nodeFlags, keyBytes, 0, 2);
      }
      int i2 = table.allocatePage();
      int j2;
      // The top page keeps its offset, so its left half moves to a freshly allocated page. A lower
      // page stays where it is, and only its cache entry is dropped.
      if (parent == null)
      {
        j2 = table.allocatePage();
      } else
      {
        j2 = offset;
        table.removeCachedOffset(offset);
      }
      ByteFormat.putInt(j1, keyBytes, 2, 2);
      ByteFormat.putInt(j2, keyBytes, 4, 4);
      table.getFile().writePage(i2, keyBytes, splitBytes);
      // Relinks the neighbours: the old higher neighbour now points back to the new right page,
      // and the lower neighbour points forward to the left page.
      writePageLink(lastChildPage, i2, true);
      level = i1;
      ByteFormat.putInt(level, keyBytes, 2, 2);
      ByteFormat.putInt(firstChildPage, keyBytes, 4, 4);
      lastChildPage = i2;
      ByteFormat.putInt(lastChildPage, keyBytes, 8, 4);
      writePageLink(firstChildPage, j2, false);
      // The bounds passed up are the last keys of each half. At the top, the page is rebuilt over
      // the two halves; elsewhere the left half's bound replaces its slot in the parent, and the
      // right half is inserted after it, which can split the parent in turn.
      if (parent == null)
      {
        table.getFile().writePage(j2, keyBytes, nodeBytes);
        int l1 = BinaryCodec.readInt(nodeBytes, (i1 - 1) * entrySize, blockSize);
        int l2 = BinaryCodec.readInt(splitBytes, (j1 - 1) * entrySize, blockSize);
        initLeafNode(this, l1, j2, l2, i2);
      } else
      {
        int i3 = BinaryCodec.readInt(nodeBytes, (i1 - 1) * entrySize, blockSize);
        int k3 = findSlotInParent();
        BinaryCodec.writeInt(i3, parent.nodeBytes, k3, blockSize);
        int j4 = BinaryCodec.readInt(splitBytes, (j1 - 1) * entrySize, blockSize);
        ((DbfIndexNode)parent).insertEntryAt(k3 + entrySize, j4, i2);
      }
    }
    keyDirty = true;
    nodeDirty = true;
    flushPending();
  }

  /**
   * Tries the cached slot first, then scans the parent's child-offset fields and leaves slotOffset
   * on the match. Throws SQLException 143360 when there is no parent or no entry points at this
   * page.
   */
  private final int findSlotInParent()
    throws SQLException
  {
    if (parent == null)
      throw SQLState.SQLException(
        "Please reindex index expression " + table.expressionText + ": Failed to find his parent node for a child index node at:" + offset,
        143360);
    if (offset == BinaryCodec.readInt(parent.nodeBytes, slotOffset + 4, blockSize))
      return slotOffset;
    byte offsetBytes[] = BinaryCodec.toBytes(offset);
    slotOffset = 0;
    for (int i = 0; i < parent.level; i++)
    {
      if (ByteUtil.compare(parent.nodeBytes, slotOffset + 4, blockSize, offsetBytes) == 0)
        return slotOffset;
      slotOffset += 8;
    }

    throw SQLState.SQLException(
      "Please reindex index expression " + table.expressionText + ": Failed to find a child node at:" + offset + " in his parent node.",
      143360);
  }

  /**
   * Turns the page into a two-entry interior page, (i, j) then (k, l), with no neighbours. A
   * bitmap-layout page first switches to the 12 + 500 buffers and a blockSize of 4.
   */
  private static final void initLeafNode(DbfIndexNode dbfPage, int i, int j, int k, int l)
  {
    if (dbfPage.keyBytes.length == 16)
    {
      dbfPage.keyBytes = new byte[12];
      dbfPage.nodeBytes = new byte[500];
      dbfPage.blockSize = 4;
    }
    dbfPage.nodeFlags = 1;
    ByteFormat.putInt(dbfPage.nodeFlags, dbfPage.keyBytes, 0, 2);
    dbfPage.level = 2;
    ByteFormat.putInt(dbfPage.level, dbfPage.keyBytes, 2, 2);
    dbfPage.firstChildPage = -1;
    ByteFormat.putInt(dbfPage.firstChildPage, dbfPage.keyBytes, 4, 4);
    dbfPage.lastChildPage = -1;
    ByteFormat.putInt(dbfPage.lastChildPage, dbfPage.keyBytes, 8, 4);
    int i1 = 0;
    BinaryCodec.writeInt(i, dbfPage.nodeBytes, i1, 4);
    i1 += 4;
    BinaryCodec.writeInt(j, dbfPage.nodeBytes, i1, dbfPage.blockSize);
    int j1 = i1 + dbfPage.blockSize;
    BinaryCodec.writeInt(k, dbfPage.nodeBytes, j1, 4);
    j1 += 4;
    BinaryCodec.writeInt(l, dbfPage.nodeBytes, j1, dbfPage.blockSize);
  }

  /**
   * A key inside this page's 3968-key window sets or clears its bit and extends level when needed.
   * For example, with baseKey 0 and level 100, key 150 gives level 151. Otherwise a new bitmap
   * page for i is written as the neighbour on i's side, and this page's contents go to page k.
   */
  private boolean insertIntoBitmap(byte keys[][], int i)
    throws SQLException
  {
    int j = i - baseKey;
    if (j >= 0 && j < 3968)
    {
      if (keys[0][0] == 1)
        nodeBytes[j / 8] = BitUtil.setBit(nodeBytes[j / 8], j % 8);
      else
        nodeBytes[j / 8] = BitUtil.clearBit(nodeBytes[j / 8], j % 8);
      if (j >= level)
      {
        level = j + 1;
        ByteFormat.putInt(level, keyBytes, 2, 2);
      }
      keyDirty = true;
      nodeDirty = true;
      flushPending();
      return true;
    }

    int k;
    if (parent == null)
    {
      k = table.allocatePage();
    } else
    {
      k = offset;
      table.removeCachedOffset(offset);
    }
    int l = table.allocatePage();
    int i1 = i / 3968;
    i1 *= 3968;
    i1 += 3968 - 1;
    byte page[] = new byte[512];
    if (j < 0)
    {
      encodeEntry(page, 2, keys[1], i, firstChildPage, k);
      firstChildPage = l;
      ByteFormat.putInt(firstChildPage, keyBytes, 4, 4);
    } else
    {
      encodeEntry(page, 2, keys[1], i, k, lastChildPage);
      lastChildPage = l;
      ByteFormat.putInt(lastChildPage, keyBytes, 8, 4);
    }
    boolean flag = (nodeFlags & 1) != 0;
    if (flag)
    {
      nodeFlags &= 0xfffe;
      ByteFormat.putInt(nodeFlags, keyBytes, 0, 2);
    }
    table.getFile().writePage(k, keyBytes, nodeBytes);
    table.getFile().write(l, page);
    // At the top the two pages are ordered so that the lower window comes first, each with its
    // window's last key as bound. Below the top, the new page's entry is inserted right after this
    // node's slot in the parent.
    if (parent == null)
    {
      int j1;
      int k1;
      if (j <= 0)
      {
        int l1 = l;
        l = k;
        k = l1;
        j1 = i1;
        k1 = baseKey + 3968 - 1;
      } else
      {
        j1 = baseKey + 3968 - 1;
        k1 = i1;
      }
      initLeafNode(this, j1, k, k1, l);
      keyDirty = true;
      nodeDirty = true;
      flushPending();
    } else
    {
      int k2 = findSlotInParent();
      if (k2 >= 0)
        k2 += 8;
      ((DbfIndexNode)parent).insertEntryAt(k2, i1, l);
    }
    return true;
  }

}
