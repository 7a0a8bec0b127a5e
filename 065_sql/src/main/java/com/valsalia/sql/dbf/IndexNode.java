/*
 * Keeps a tree index in fixed-size pages of a DBFMemoFile. Each page holds a 4-byte entry count,
 * then fixed-stride entries of child page number, record number and key, and a branch entry's key
 * is its child's last key. Traversals walk entries in order and recurse through loadChild, which
 * reuses nodes from the table cache and keeps each node's parent link current. insertKey removes
 * the entry matching a key and record number, and removeKey inserts one, splitting or rebalancing
 * full nodes and restarting from the parent. Every change sets the dirty flags and calls
 * flushPending at once, and buildIndex bulk-loads a sorted KeySource bottom-up, writing the root
 * at this node's own offset.
 */
package com.valsalia.sql.dbf;

import com.valsalia.expression.Condition;
import com.valsalia.file.RecordBuffer;
import com.valsalia.global.ByteUtil;
import com.valsalia.global.IntList;
import com.valsalia.global.SQLState;
import com.valsalia.query.KeySource;
import com.valsalia.sql.OperatorCompare;
import com.valsalia.util.NumberBytes;

import java.sql.SQLException;

// 索引节点：分支节点的条目依次保存子节点编号、记录编号和键，
// 叶子节点的条目保存记录编号和键
class IndexNode extends KeyNode
{
    /** 空节点 */
    static final int EMPTY_TYPE = 0;
    // 叶子节点保存的是记录编号
    private static final int LEAF_TYPE = 1;
    // 非叶子节点保存的是子节点指针、子节点关键字
    private static final int BRANCH_TYPE = 2;

    /** 节点类型 */
    private int nodeType = EMPTY_TYPE;
    
    /**
     * Byte size of one node page: offsets are page numbers times nodeSize, and child fields store
     * offset / nodeSize.
     */
    private int nodeSize;
    
    /** 本节点在父节点中的条目偏移 */
    private int childPos;

    // 重新定位当前 child 节点在父节点中的编号
    private final int findChildIndex()
    throws SQLException
    {
        // entryCount is the byte stride of one entry, so childPos advances by whole entries and is
        // returned as a byte offset into the parent.
        int count = ((DBFMemoFile) table).entryCount;

        if (parent == null)
        {
            throw SQLState.SQLException("Please reindex index expression " + table.expression + ": Failed to find his parent node for a child index node at:" + offset, 143360);
        }
        else
        {
            // 假如记录的位置仍指向此子节点，则直接返回即可
            if (childPos < parent.level && offset / nodeSize == NumberBytes.readInt(parent.nodeBytes, childPos, parent.blockSize))
            {
                // Fast path: the cached childPos is reused while that parent slot still holds this
                // page number; it can go stale when the parent shifts entries on insert or
                // removal.
                return childPos;
            }
            
            // This page number as bytes, so each child field of the parent can be compared
            // byte-wise.
            byte[] rn = NumberBytes.toBytes(offset / nodeSize);
            
            // The rescan resets childPos to 0 and leaves it at the matching entry, which refreshes
            // the hint for later calls.
            for (int i = childPos = 0; i < parent.level; i++, childPos += count)
            {
                if (ByteUtil.compare(parent.nodeBytes, childPos, parent.blockSize, rn) == 0)
                {
                    return childPos;
                }
            }
        }
        
        // No parent entry points to this page, so the tree structure and this node disagree and
        // the index has to be rebuilt.
        throw SQLState.SQLException("Please reindex index expression " + table.expression + ": Failed to find a child node at:" + offset + " in his parent node.", 143360);
    }
    
    /**
     * Reads the page at the offset set by the table-based super constructor; buildIndex later
     * treats this node's offset as the root page.
     */
    protected IndexNode(DBFMemoFile table, int ns)
    throws SQLException
    {
        super(table);
        this.nodeSize = ns;
        updateCase();
    }
    
    private static IndexNode loadChild(IndexNode parent, int cp, int childPos)
    throws SQLException
    {
        // Child fields hold page numbers, so the byte offset used as the cache key is the page
        // number times nodeSize.
        int offset = cp * parent.nodeSize;
        KeyNode child = parent.table.getCachedNode(offset);
        // A cached node reached through another parent object is relinked if that parent sits at
        // the same offset; otherwise it is dropped and reloaded so later splits and removals
        // update the parent actually used.
        if (child != null && child.parent != parent)
        {
            if (child.parent.offset == parent.offset)
            {
                child.parent = parent;
            }
            else
            {
                child = null;
            }
        }
        if (child == null)
        {
            // childPos is the parent entry's byte offset, the hint findChildIndex checks first.
            child = new IndexNode(parent, cp, childPos);
            parent.table.addCachedNode(child);
        }
        return (IndexNode) child;
    }
    
    private IndexNode(IndexNode parent, int sn, int childPos)
    throws SQLException
    {
        super(parent, sn * parent.nodeSize);
        this.childPos = childPos;
        nodeSize = parent.nodeSize;
        updateCase();
    }

    protected void updateCase()
    throws SQLException
    {
        // Page layout: a 4-byte header holding the entry count, followed by nodeSize - 4 bytes of
        // entries.
        keyBytes = new byte[4];
        nodeBytes = new byte[nodeSize - 4];
        table.getFile().readNode(offset, keyBytes, nodeBytes);
        level = NumberBytes.readInt(keyBytes, 0, 4);
        // A node counts as a leaf when it is empty or its first child field is zero; bulkLoad
        // leaves leaf child fields zero.
        nodeType = (level == 0 || NumberBytes.readInt(nodeBytes, 0, blockSize) == 0) ? LEAF_TYPE : BRANCH_TYPE;
    }
    
    protected void collectKeys(IntList tag, Condition extend, byte[][] condition, int fieldIndexhh)
    throws SQLException
    {
        int count = ((DBFMemoFile) table).entryCount;
        
        int position = 0;
        
        // 遍历本节点的每一个条目
        for (int i = 0; i < level; i++, position += count)
        {
            // 获得比较结果 (compare with expression result)
            int result = searchKey(table, nodeBytes, position + blockSize + blockSize, fieldIndexhh, condition, nodeType == BRANCH_TYPE ? 1 : 0, extend);

            // searchKey's result is read as bit flags: without bit 4 a branch entry's subtree is
            // searched, bit 2 ends the scan, and bit 1 marks a matching leaf entry.
            if ((result & 4) == 0 && nodeType == BRANCH_TYPE)
            {
                int cp = NumberBytes.readInt(nodeBytes, position, blockSize);
                if (cp > 0)
                {
                    loadChild(this, cp, position).collectKeys(tag, extend, condition, fieldIndexhh);
                }
            }
            
            // The descent above runs before this stop check, so the subtree of the entry that ends
            // the scan is still searched; its key is that child's last key, so earlier keys inside
            // it may still match.
            if ((result & 2) != 0)
            {
                break;
            }

            // 叶子节点中匹配的记录编号
            if ((result & 1) != 0 && nodeType == LEAF_TYPE)
            {
                int rn = NumberBytes.readInt(nodeBytes, position + blockSize, blockSize);
                if (rn > 0)
                {
                    // Record number zero is treated as an unused slot and skipped.
                    tag.add(rn);
                }
            }
        }
    }
    
    // 遍历子节点，收集所有记录编号
    protected final void writeKey(IntList out)
    throws SQLException
    {
        // In-order walk of the whole subtree: branches only recurse, leaves only append, so out
        // receives every nonzero record number in key order.
        int count = ((DBFMemoFile) table).entryCount;
        
        int position = 0;
        
        for (int i = 0; i < level; i++)
        {
            if (nodeType == BRANCH_TYPE)
            {
                int sn = NumberBytes.readInt(nodeBytes, position, blockSize);
                if (sn > 0)
                {
                    IndexNode child = loadChild(this, sn, position);
                    child.writeKey(out);
                }
            }
            else
            {
                int rn = NumberBytes.readInt(nodeBytes, position + blockSize, blockSize);
                if (rn > 0)
                {
                    out.add(rn);
                }
            }
            
            position += count;
        }
    }

    /**
     * Removes the one entry whose key matches values and whose record field equals rn; returns
     * false when no such entry is found.
     */
    protected boolean insertKey(byte[][] values, int rn)
    throws SQLException
    {
        // 按记录编号查找并移除对应的键 (remove the key)
        return removeFromSubtree(values, NumberBytes.toBytes(rn), rn);
    }
    
    // 从每一个 sub-child 节点移除 (remove the child)
    private boolean removeFromSubtree(byte[][] values, byte[] need, int rn)
    throws SQLException
    {
        int count = ((DBFMemoFile) table).entryCount;
        
        int position = 0;
        for (int i = 0; i < level; i++, position += count)
        {
            // 获得比较结果 (compare with expression result)
            int result = ByteUtil.compareAt(nodeBytes, position + blockSize + blockSize, values[nodeType == BRANCH_TYPE ? 1 : 0]);

            // 分支节点，递归到子节点中查找
            if (result >= 0 && nodeType == BRANCH_TYPE)
            {
                // Every child whose separator compares zero or above is tried in order until one
                // reports the removal, since equal keys can span several children.
                int cp = NumberBytes.readInt(nodeBytes, position, blockSize);
                if (cp > 0)
                {
                    IndexNode child = loadChild(this, cp, position);
                    if (child.removeFromSubtree(values, need, rn))
                    {
                        return true;
                    }
                }
            }
            
            // 当前大了，直接返回即可
            if (result > 0)
            {
                // A positive result ends the scan after the descent above, since entries are kept
                // in key order.
                break;
            }

            // 比较字节是相等时，记录编号也必须是相等的 (compare records with value equals key)
            if (result == 0 && ByteUtil.compareAt(nodeBytes, position + blockSize, need) == 0)
            {
                removeAt(position);
                return true;
            }
        }
        
        return false;
    }
    
    private void removeAt(int position)
    throws SQLException
    {
        int count = ((DBFMemoFile) table).entryCount;
        
        // Moves the entries after position left by one stride: with level 3, stride 20 and
        // position 20, 20 bytes move from offset 40 to 20.
        NumberBytes.move(nodeBytes, position + count, position, (level - 1) * count - position);
        // Zeroes the freed last slot so it reads as child 0 and record 0.
        ByteUtil.clearRange(nodeBytes, (level - 1) * count, count);
        
        level--;
        NumberBytes.writeInt(level, keyBytes, 0, 4);
        keyDirty = nodeDirty = true;
        flushPending();

        // 假如没有任何条目就变成叶子节点，并从父节点中移除
        if (level == 0)
        {
            nodeType = LEAF_TYPE;
            if (parent != null)
            {
                // An emptied non-root page passes its offset to setRecordCount, leaves the cache,
                // and has its entry removed from the parent, which can empty and unlink the parent
                // in turn; an empty root stays.
                table.setRecordCount(offset);
                table.removeCachedNode(this);
                ((IndexNode) parent).removeAt(findChildIndex());
            }
        }
    }
    
    /** 根据给定的 rs 有序键集构建此索引 */
    protected void buildIndex(KeySource rs)
    throws SQLException
    {
        // entryCount is the byte stride of one entry; entrySize is the maximum number of entries
        // per page.
        int entryCount = ((DBFMemoFile) table).entryCount;
        int entrySize = ((DBFMemoFile) table).entrySize;
        
        bulkLoad(this, rs, table.keyLength, entryCount, entrySize);
        
        table.seekIndex(false);
    }
    
    private static final void bulkLoad(IndexNode node, KeySource rs, int keyLength, int entryCount, int entrySize)
    throws SQLException
    {
        // One entry image: child field at 0, record number at 4, key at 8.
        byte[] tbuf = new byte[entryCount];
        // Collects the separator entries for pages already written; the upper-level passes below
        // consume them range by range.
        RecordBuffer indices = new RecordBuffer(tbuf.length, rs.getTempStore(), 500);
        
        int entries = 0, i;

        // 先从 rs 中获取每一个 record 的 value
        byte[] buf = new byte[node.nodeSize];
        for (i = 0; i < rs.size(); i++)
        {
            rs.getKey(i, tbuf, 8);
            rs.getRecordNumber(i, tbuf, 4);
            // Reverses the four record-number bytes in place, changing their byte order before
            // they are stored.
            ByteUtil.reverse(tbuf, 4, 4);
            // 超过 max entries，则创建下一个 block
            if (entrySize > entries)
            {
                // Copies the record number and key into slot entries, past the 4-byte header and
                // the slot's child field, so leaf child fields stay zero.
                ByteUtil.copy(tbuf, 4, buf, 4 + entries * entryCount + 4, tbuf.length - 4);
                entries++;
            }
            else
            {
                NumberBytes.writeInt(entries, buf, 0, 4);
                // 写出已满的 block，并把它的最后一个键记入上一层
                int rn = node.table.allocatePage();
                node.table.getFile().writePage(rn, buf);
                
                ByteUtil.clear(buf);
                
                // The separator for the written page is its last key (index i - 1), paired with
                // the page number and record number 0.
                rs.getKey(i - 1, tbuf, 8);
                NumberBytes.writeInt(rn / node.nodeSize, tbuf, 0, 4);
                NumberBytes.writeInt(0, tbuf, 4, 4);
                
                indices.append(tbuf);
                // Steps back so the current key, not yet stored, is placed first on the cleared
                // page.
                i--;
                entries = 0;
            }
        }
        
        // 保存最后一个节点
        int sn;
        // The whole input fit in one leaf, which is written at this node's offset as the root; its
        // cached entry is dropped since the page is rewritten. Empty input writes a root with
        // count 0.
        if (indices.size() == 0)
        {
            sn = node.offset;
            node.table.removeCachedOffset(sn);
        }
        else
        {
            // Otherwise the last leaf goes to a new page, and its separator reuses tbuf, which
            // still holds the final key.
            sn = node.table.allocatePage();
            NumberBytes.writeInt(sn / node.nodeSize, tbuf, 0, 4);
            NumberBytes.writeInt(0, tbuf, 4, 4);
            indices.append(tbuf);
        }

        NumberBytes.writeInt(entries, buf, 0, 4);
        node.table.getFile().writePage(sn, buf);
        
        // 逐层构建上层节点，直到只剩根节点
        if (indices.size() > 0)
        {
            // Each pass packs the entries indices[i, to) appended by the previous level into
            // branch pages and appends their separators. With entrySize 3 and 10 keys, leaves of
            // 3,3,3,1 give 4 separators, the next pass gives pages of 3 and 1, and the pass after
            // fits both in the root.
            i = 0;
            while (true)
            {
                entries = 0;
                int to = indices.size();
                if (to > i)
                {
                    ByteUtil.clear(buf);
                    int j;
                    for (j = i; j < to; j++)
                    {
                        indices.read(j, tbuf);
                        if (entrySize > entries)
                        {
                            // Branch entries are copied whole: child page number, record number 0
                            // and key.
                            ByteUtil.copy(tbuf, 0, buf, 4 + entries * entryCount, tbuf.length);
                            entries++;
                        }
                        else
                        {
                            NumberBytes.writeInt(entries, buf, 0, 4);
                            sn = node.table.allocatePage();
                            node.table.getFile().writePage(sn, buf);
                            
                            ByteUtil.clear(buf);
                            // A full branch page's separator key comes from its last entry j - 1,
                            // whose record field is already 0.
                            indices.read(j-1, tbuf);
                            
                            NumberBytes.writeInt(sn / node.nodeSize, tbuf, 0, 4);
                            indices.append(tbuf);
                            // Retries entry j on the cleared page.
                            j--;
                            entries = 0;
                        }
                    }
                    
                    // Nothing was appended during this pass, so the level fit in one page, which
                    // becomes the root at this node's offset; the next pass then finds i == size
                    // and stops.
                    if (to == indices.size())
                    {
                        sn = node.offset;
                        node.table.removeCachedOffset(sn);
                    }
                    else
                    {
                        sn = node.table.allocatePage();
                        
                        NumberBytes.writeInt(sn / node.nodeSize, tbuf, 0, 4);
                        NumberBytes.writeInt(0, tbuf, 4, 4);
                        indices.append(tbuf);
                    }
                    NumberBytes.writeInt(entries, buf, 0, 4);
                    node.table.getFile().writePage(sn, buf);
                    i = to;
                }
                else
                {
                    break;
                }
            }
        }
        
        // Releases the temporary store behind indices once all levels are written.
        indices.close();
    }

    protected boolean removeKey(byte[][] values, int rn)
    throws SQLException
    {
        int entryCount = ((DBFMemoFile) table).entryCount;
        int entrySize = ((DBFMemoFile) table).entrySize;
        // The mask for OperatorCompare.ascendingResult depends on table.type; the scan stops at
        // the first entry whose masked result has bit 1 set.
        int foundMask = table.type != 1 ? 29 : 27;
        // 将 values 插入到本节点中的某一 page
        int result = -1;
        int position = 0;
        int i;
        
        // 在当前节点找到合适的插入位置
        for (i = 0; i < level; i++, position += entryCount)
        {
            // Compares exactly keyLength bytes of the stored key, with values[1] for branches and
            // values[0] for leaves.
            result = ByteUtil.compare(nodeBytes, position + blockSize + blockSize, table.keyLength, values[nodeType == BRANCH_TYPE ? 1 : 0]);
            
            if ((OperatorCompare.ascendingResult(result, foundMask) & 1) != 0)
            {
                break;
            }
        }

        // empty node / leaf node
        if (nodeType == LEAF_TYPE)
        {
            // 重复的键：按模式返回 false 或抛出异常
            if (table.type != 1 &&
                (result == 0 || result == Integer.MAX_VALUE || result == Integer.MIN_VALUE))
            {
                // type 2 skips a duplicate with false; every mode except 1 and 2 throws.
                if (table.type == 2)
                {
                    return false;
                }
                throw SQLState.SQLException("Failed to insert a duplicate key of Record " + rn, 143360);
            }
            // result is the comparison at the entry where the scan stopped, or at the last entry;
            // in an empty leaf it stays -1 and the key goes to position 0.
            insertAt(position, values, rn);
            return true;
        }
        else
        {
            // 更新为最大值
            if (i == level)
            {
                // The key lies beyond every entry: it goes to the last child, and unless that key
                // compared equal, the entry's key is widened to values[1] so it stays the child's
                // maximum.
                i--;
                position -= entryCount;
                if (result != 0)
                {
                    ByteUtil.copyKey(values[1], nodeBytes, position + blockSize + blockSize, table.keyLength);
                    nodeDirty = true;
                    flushPending();
                }
            }
            // 插入到合适的子节点
            int sn = NumberBytes.readInt(nodeBytes, position, blockSize);
            if (sn > 0)
            {
                IndexNode child = loadChild(this, sn, position);
                // When both the child and this node are full, this node is rebalanced first and
                // the insertion restarts from the parent, or from this node at the root, because
                // entry positions have changed.
                if (child.level == entrySize && level >= entrySize)
                {
                    rebalance(position);
                    return (parent == null ? this : (IndexNode) parent).removeKey(values, rn);
                }
                return child.removeKey(values, rn);
            }
        }
        // A zero child field ends the insertion with false.
        return false;
    }
    
    private void insertAt(int position, byte[][] values, int rn)
    throws SQLException
    {
        int entryCount = ((DBFMemoFile) table).entryCount;
        int entrySize = ((DBFMemoFile) table).entrySize;
        // A leaf writes rn into the record field at offset 4; a branch writes it, there a child
        // page number, into the child field at offset 0.
        int leafOffset = nodeType == LEAF_TYPE ? 4 : 0;
        
        // 本节点未满
        if (entrySize > level)
        {
            // 准备好插入的数据块
            NumberBytes.move(nodeBytes, position, position + entryCount, level * entryCount - position);
            // The entries from position onward were moved right by one stride, opening this slot.
            NumberBytes.writeInt(rn, nodeBytes, position + leafOffset, blockSize);
            ByteUtil.copyKey(values[nodeType == LEAF_TYPE ? 0 : 1], nodeBytes, position + blockSize + blockSize, table.keyLength);
            
            level++;
            NumberBytes.writeInt(level, keyBytes, 0, 4);
            keyDirty = true;
            nodeDirty = true;
            flushPending();
        }
        // 分节点
        else
        {
            // After the split the key's target may be either half, so the insertion restarts from
            // the parent, or from this node at the root.
            split(position);
            
            (parent == null ? this : (IndexNode) parent).removeKey(values, rn);
        }
    }
    
    private void split(int position)
    throws SQLException
    {
        int entryCount = ((DBFMemoFile) table).entryCount;
        int entrySize = ((DBFMemoFile) table).entrySize;
        // mid is the insert entry index, adjusted so both halves keep entries: with level 4, index
        // 0 gives 1, index 1 gives 2, index 3 stays 3, index 4 gives 3.
        int mid = position / entryCount;
        
        if (mid == 0)
        {
            mid++;
        }
        else if (mid == level)
        {
            mid--;
        }
        else if (mid < level - 1)
        {
            mid++;
        }
        
        int distance = level - mid;

        byte[] data = new byte[nodeBytes.length];
        // Entries mid..level-1 move to a new page nn whose header is set to distance.
        ByteUtil.copy(nodeBytes, mid * entryCount, data, 0, distance * entryCount);
        
        NumberBytes.writeInt(distance, keyBytes, 0, 4);
        int nn = table.allocatePage();
        table.getFile().writeNode(nn, keyBytes, data);

        ByteUtil.clearRange(nodeBytes, mid * entryCount, distance * entryCount);

        // 根节点的 split
        if (parent == null)
        {
            NumberBytes.writeInt(mid, keyBytes, 0, 4);
            int on = table.allocatePage();
            table.getFile().writeNode(on, keyBytes, nodeBytes);

            level = 2;
            nodeType = BRANCH_TYPE;

            // 是子节点号
            NumberBytes.writeInt(on / nodeSize, nodeBytes, 0, blockSize);
            // 记录编号置 0，并复制子节点的最后一个键
            NumberBytes.writeInt(0, nodeBytes, blockSize, blockSize);
            // Reads the key of entry mid - 1 before slot 1 is overwritten below.
            ByteUtil.copy(nodeBytes, (mid - 1) * entryCount + blockSize + blockSize, nodeBytes, blockSize + blockSize, table.keyLength);
            // 是子节点号
            NumberBytes.writeInt(nn / nodeSize, nodeBytes, entryCount, blockSize);
            // 记录编号置 0，并复制子节点的最后一个键
            NumberBytes.writeInt(0, nodeBytes, entryCount + blockSize, blockSize);
            ByteUtil.copy(data, (distance - 1) * entryCount + blockSize + blockSize, nodeBytes, entryCount + blockSize + blockSize, table.keyLength);
            // Clears the lower-half entries still left from slot 2 upward.
            ByteUtil.clearRange(nodeBytes, 2 * entryCount, (mid - 2) * entryCount);
        }
        else
        {
            // The parent's entry for this node takes the lower half's last key, and a new entry
            // for page nn, keyed by the upper half's last key, goes right after it; this insert
            // can split the parent too.
            int childIndex = findChildIndex();
            ByteUtil.copy(nodeBytes, (mid - 1) * entryCount + blockSize + blockSize, parent.nodeBytes, childIndex + blockSize + blockSize, table.keyLength);
            parent.nodeDirty = true;
            parent.flushPending();
            
            byte[][] values = new byte[2][];
            // Both slots share one key so the parent's insertAt finds it for either node type.
            values[0] = values[1] = ByteUtil.subArray(data, (distance - 1) * entryCount + blockSize + blockSize, table.keyLength);
            ((IndexNode) parent).insertAt(childIndex + entryCount, values, nn / nodeSize);
            level = mid;
        }
        
        // The header held distance for the new page and is reset to this node's own count.
        NumberBytes.writeInt(level, keyBytes, 0, 4);
        keyDirty = nodeDirty = true;
        flushPending();
    }
    
    /**
     * Frees room in a full branch by moving a run of its entries into a new child page and putting
     * one entry pointing at it in their place; position decides which side moves.
     */
    private void rebalance(int position)
    throws SQLException
    {
        int entryCount = ((DBFMemoFile) table).entryCount;
        int mid = position / entryCount;
        int distance;
        int node;
        
        // With level 4, index 1 moves entries 2 and 3 down, leaving 3 entries; index 3 moves
        // entries 0 to 2 down, leaving 2.
        if (mid < level / 2)
        {
            mid++;
            distance = level - mid;

            byte[] data = new byte[nodeBytes.length];
            ByteUtil.copy(nodeBytes, mid * entryCount, data, 0, distance * entryCount);
            
            NumberBytes.writeInt(distance, keyBytes, 0, 4);
            node = table.allocatePage();
            table.getFile().writeNode(node, keyBytes, data);

            ByteUtil.clearRange(nodeBytes, mid * entryCount, distance * entryCount);

            // 是子节点号
            NumberBytes.writeInt(node / nodeSize, nodeBytes, mid * entryCount, blockSize);
            // 记录编号置 0，并复制新节点的最后一个键
            NumberBytes.writeInt(0, nodeBytes, mid * entryCount + blockSize, blockSize);
            ByteUtil.copy(data, (distance - 1) * entryCount + blockSize + blockSize, nodeBytes, mid * entryCount + blockSize + blockSize, table.keyLength);
            
            // Keeps entries 0..mid-1 plus the new pointer entry at slot mid.
            level = mid + 1;            
        }
        else
        {
            distance = level - mid;

            byte[] data = new byte[nodeBytes.length];
            ByteUtil.copy(nodeBytes, 0, data, 0, mid * entryCount);
            
            NumberBytes.writeInt(mid, keyBytes, 0, 4);
            node = table.allocatePage();
            table.getFile().writeNode(node, keyBytes, data);

            // Shifts the remaining entries to start at slot 1, leaving slot 0 for the pointer to
            // the new page.
            NumberBytes.move(nodeBytes, mid * entryCount, entryCount, distance * entryCount);
            ByteUtil.clearRange(nodeBytes, (distance + 1) * entryCount, (mid - 1) * entryCount);

            // 是子节点号
            NumberBytes.writeInt(node / nodeSize, nodeBytes, 0, blockSize);
            // 记录编号置 0，并复制新节点的最后一个键
            NumberBytes.writeInt(0, nodeBytes, blockSize, blockSize);
            ByteUtil.copy(data, (mid - 1) * entryCount + blockSize + blockSize, nodeBytes, blockSize + blockSize, table.keyLength);
            
            // The shifted entries plus the pointer in slot 0.
            level = distance + 1;
        }

        NumberBytes.writeInt(level, keyBytes, 0, 4);
        keyDirty = nodeDirty = true;
        flushPending();
    }
}
