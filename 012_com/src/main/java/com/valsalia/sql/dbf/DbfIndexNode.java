/*
 * Reads, searches and edits one node of a disk-based B-tree index whose nodes are fixed-size
 * blocks: a 4-byte header followed by entries of child pointer, record number and key. Children
 * are loaded only as a walk reaches them, through childNode, which reuses a node cached by file
 * offset or loads and caches a new one. The collect methods walk entries in order, descending into
 * branch children and handing leaf record numbers to a collector or visitor. Insert descends to a
 * leaf, splitting full nodes or redistributing a full branch and then restarting from the parent;
 * remove deletes a leaf entry and removes emptied nodes from their parents in turn. Edits write
 * the header counts, mark the node dirty and commit it, while bulk loading writes whole blocks
 * bottom-up straight to the file.
 */
package com.valsalia.sql.dbf;

import com.dorlafen.global.ArrayUtil;
import com.dorlafen.global.ByteUtil;
import com.dorlafen.global.RecordCollector;
import com.dorlafen.global.RecordVisitor;
import com.dorlafen.global.SqlExceptions;
import com.valsalia.aggregate.DataSource;
import com.valsalia.io.TempRecordFile;
import com.valsalia.sql.AbstractIndexNode;
import com.valsalia.sql.FilterState;
import com.valsalia.sql.IndexImpl;
import com.valsalia.sql.KeyComparison;
import com.valsalia.sql.MathUtil;
import com.valsalia.sql.QueryFilter;
import com.valsalia.util.ArrayShifter;

import java.sql.SQLException;

/*
A node of a DBF B-tree index.
The 4-byte header holds the key count (bytes 0-1) and the tail pointer count (bytes 2-3).
Each entry holds a child node number, a record number and the key.
Child node numbers are file offsets divided by the node size.
*/
class DbfIndexNode extends AbstractIndexNode {

    /**
     * Node kinds set by load(); UNKNOWN_TYPE is only the value before the first load, and
     * LEAF_TYPE versus BRANCH_TYPE decides whether an entry's first slot is followed as a child or
     * its second slot is reported as a record number.
     */
    static final int UNKNOWN_TYPE = 0;
    private static final int LEAF_TYPE   = 1;
    private static final int BRANCH_TYPE = 2;

    private int nodeType     = UNKNOWN_TYPE;
    /**
     * Total node bytes including the 4-byte header, so content holds nodeSize-4 bytes; it is also
     * the divisor that turns file offsets into the node numbers stored in pointer slots.
     */
    private int nodeSize;
    /**
     * Non-zero when a branch has one more child pointer after its last keyed entry, at byte offset
     * keyCount*itemSize; the walks follow that pointer only when this is above zero, and the
     * shifts in removeAt and insertEntry move it along with the entries.
     */
    private int tailCount    = 0;
    private int childIndex;              //cached offset of this node's entry in its parent

    /**
     * Returns the byte offset, within the parent's content, of the slot pointing at this node,
     * which removeAt and splitNode use to edit the parent. Example: nodeOffset 2048 with nodeSize
     * 512 gives page 4, so the slot whose pointer reads 4 is returned.
     */
    private int indexInParent() throws SQLException {
        final DbfTable4Server table=(DbfTable4Server)index;
        final int itemSize=table.itemSize;
        if (parent==null) {
            throw SqlExceptions.create("Please reindex index expression "+
                index.expression+": Failed to find his parent node for a child index node at:"+nodeOffset,
                143360);
        }
        final AbstractIndexNode in=  (AbstractIndexNode)parent;
        final int dataPageNo=(int)(nodeOffset/nodeSize);
        // The cached offset can be stale after the parent's entries shift, so it is used only when
        // the pointer read there still equals this node's page number.
        if (childIndex<=in.keyCount) {//try the cached offset first
            if (dataPageNo==ByteUtil.readInt(in.content,
                    childIndex,in.pointerSize())) {
                return childIndex;
            }
        }
        // The fallback scan covers keyCount+1 slots, the extra one being the tail pointer slot;
        // childIndex advances as it goes, so a hit is cached for the next call.
        childIndex=0;
        for (int i=0;i<=in.keyCount;i++) {
            if (ByteUtil.readInt(in.content,childIndex,in.pointerSize())==dataPageNo) {
                return childIndex;
            }
            childIndex+=itemSize;
        }
        throw SqlExceptions.create("Please reindex index expression "+
            index.expression+": Failed to find a child node at:"+nodeOffset+
            " in his parent node.",143360);
    }

    /**
     * Creates the parentless node and reads its bytes at once, so keyCount, tailCount and nodeType
     * are valid on return.
     */
    protected DbfIndexNode(DbfTable4Server table,int nodeSize_) throws SQLException {
        super(table);
        nodeSize=nodeSize_;
        load();
    }

    /**
     * Turns a child number read from a pointer slot into a file offset, and loads and caches a new
     * node only on a cache miss; parentPointerIndex seeds the child's cached slot offset. Example:
     * child number 3 with nodeSize 512 is looked up at offset 1536.
     */
    private static DbfIndexNode childNode(DbfIndexNode parent,long childNodeIndex,int parentPointerIndex) throws SQLException {
        final long offset=childNodeIndex*parent.nodeSize;
        AbstractIndexNode node= (AbstractIndexNode)parent.index.findNode(parent,offset);
        if (node==null) {
            node=new DbfIndexNode(parent,childNodeIndex,parentPointerIndex);
            parent.index.cacheNode(node);
        }
        return (DbfIndexNode)node;
    }//Child nodes are cached by their file offset.

    /**
     * Children take nodeSize from their parent, so a subtree shares the block size given to its
     * root.
     */
    private DbfIndexNode(DbfIndexNode parent,long childNodeIndex,int parentPointerIndex) throws SQLException {
        super(parent,childNodeIndex*parent.nodeSize);
        childIndex=parentPointerIndex;
        nodeSize=parent.nodeSize;
        load();
    }

    @Override
    protected void load() throws SQLException {
        // Each load allocates new arrays and replaces the node's header and content with the bytes
        // read from the file.
        header=new byte[4];
        content=new byte[this.nodeSize-4];
        ((IndexImpl)index).file().readNode(nodeOffset,header,content);
        keyCount=ByteUtil.readInt(header,0,2);
        tailCount=ByteUtil.readInt(header,2,2);
        if (keyCount==0||ByteUtil.readInt(content,0,pointerSize())==0)
            //a node without keys or without a first child pointer is a leaf
            nodeType = LEAF_TYPE;
        else
            nodeType = BRANCH_TYPE;
    }

    /**
     * Recursive in-order search: each entry's key, at offset+2*pointerSize(), is tested by
     * matchKey, and the returned bits decide whether to descend, stop or report. Descent comes
     * before the stop test, so the stopping entry's child is still searched, and a stop also skips
     * the tail pointer. Returning ends only this node's loop; the parent keeps scanning its own
     * entries unless its own flag stops it.
     */
    @Override
    public void collect(final RecordCollector collector,final byte[][] keys,final int condition,
                            final Object valueArray,final int jdbcOperator) throws SQLException {
        final IndexImpl indexImpl=(IndexImpl) index;
        final int itemSize=((DbfTable4Server)indexImpl).itemSize;
        int offset=0;
        int flag;
        for (int i=0;i<keyCount;i++) {
            flag=matchKey(indexImpl,content,offset+pointerSize()+pointerSize(),jdbcOperator,
                    keys,condition,valueArray, nodeType==BRANCH_TYPE);
            //flag bits: 4 skips the child node, 2 stops the scan, 1 accepts the entry
            if ((flag & 4) == 0) {
                if (nodeType==BRANCH_TYPE) {
                    final int pointer=ByteUtil.readInt(content,offset,pointerSize());
                    // Pointers of zero or below are treated as empty slots and not followed.
                    if (pointer>0) {
                        childNode(this,pointer,offset).collect(collector,keys,
                                condition,valueArray,jdbcOperator);
                    }
                }
            }
            if ((flag & 2) != 0) {
                return;
            }
            if ((flag & 1) != 0 && nodeType==LEAF_TYPE) {
                // Leaf record numbers sit in the second pointer slot; values of zero or below are
                // not reported.
                int recNo=ByteUtil.readInt(content,offset+pointerSize(),pointerSize());
                if (recNo>0) {
                    collector.add(recNo);
                }
            }
            offset+=itemSize;
        }
        // After the loop offset equals keyCount*itemSize, which is the tail pointer's slot.
        if (nodeType==BRANCH_TYPE && tailCount>0) {
            childNode(this,ByteUtil.readInt(content,offset,pointerSize()),offset).collect(collector,keys,
                    condition,valueArray,jdbcOperator);  //childNodeIndex,parentPointerIndex
        }
    }

    /**
     * Same walk as collect, with the QueryFilter and its FilterState deciding the flag bits, so
     * state carries across nodes in visit order.
     */
    @Override
    public void collectFiltered(final RecordCollector collector,final QueryFilter filter,final FilterState state) throws SQLException {
        final IndexImpl indexImpl=(IndexImpl) index;
        final int itemSize=((DbfTable4Server)indexImpl).itemSize;
        int offset=0;
        int flag;
        for (int i=0;i<keyCount;i++) {
            flag=matchFilter(indexImpl,content,offset+pointerSize()+pointerSize(),filter,state, nodeType==BRANCH_TYPE);
            //flag bits: 4 skips the child node, 2 stops the scan, 1 accepts the entry
            if ((flag & 4) == 0) {
                if (nodeType==BRANCH_TYPE) {
                    final int pointer=ByteUtil.readInt(content,offset,pointerSize());
                    if (pointer>0) {
                        childNode(this,pointer,offset).collectFiltered(collector,filter,state);
                    }
                }
            }
            if ((flag & 2) != 0) {
                return;
            }
            if ((flag & 1) != 0 && nodeType==LEAF_TYPE) {
                int recNo=ByteUtil.readInt(content,offset+pointerSize(),pointerSize());
                if (recNo>0) {
                    collector.add(recNo);
                }
            }
            offset+=itemSize;
        }
        if (nodeType==BRANCH_TYPE && tailCount>0) {
            childNode(this,ByteUtil.readInt(content,offset,pointerSize()),offset).collectFiltered(collector,filter,state);  //childNodeIndex,parentPointerIndex
        }
    }

    /**
     * Visits every positive leaf record number of the subtree in entry order, with no key tests;
     * branch entries contribute only their children, never their own record slots.
     */
    @Override
    public final void collectAll(RecordVisitor visitor) throws SQLException {
        final int itemSize=((DbfTable4Server)index).itemSize;
        int offset=0;
        for (int i=0;i<keyCount;i++) {
            if (nodeType==BRANCH_TYPE) {
                final int pointer=ByteUtil.readInt(content,offset,pointerSize());
                if (pointer>0) {
                    childNode(this,pointer,offset).collectAll(visitor);
                }
            } else {
                final int recNo=ByteUtil.readInt(content,offset+pointerSize(),pointerSize());
                if (recNo>0) {
                    visitor.visit((long) recNo);
                }
            }
            offset+=itemSize;
        }
        if (nodeType==BRANCH_TYPE && tailCount>0) {
            childNode(this,ByteUtil.readInt(content,offset,pointerSize()),offset).collectAll(visitor);
        }
    }

    /**
     * Removes the entry holding this key and record number, returning true once any node in the
     * subtree did. Negative cmp means the stored key sorts before the target and is skipped; at
     * the first key not below it a branch searches that child first, an equal key keeps the scan
     * going so entries with other record numbers are passed over, and a larger key ends it.
     * Example: leaf keys A,B,B,C with target B pass A, check both B record numbers and stop at C.
     */
    @Override
    protected boolean remove(byte[] key,long recNo) throws SQLException {
        final DbfTable4Server table=(DbfTable4Server)index;
        final int itemSize=table.itemSize;
        int offset=0;
        int i=0;
        int cmp;
        for (;i<keyCount;i++) {
                cmp=index.compareKey(content,offset+pointerSize()+pointerSize(),key);
                if (cmp<0) {
                    offset+=itemSize;
                    continue;
                }
                if (nodeType==BRANCH_TYPE) {
                    final int pointer=ByteUtil.readInt(content,offset,pointerSize());
                    if (pointer>0 && childNode(this,pointer,offset).remove(key,recNo)) {
                        return true;
                    }
                }
            if (cmp>0) {//gone too far
                break;
            }
            if (ByteUtil.readInt(content,offset +pointerSize(),pointerSize())==recNo) {
                removeAt(offset);
                return true;
            }
            offset+=itemSize;
        }
        // The tail child is searched only when all keyed entries were passed without a break.
        if (i==keyCount && nodeType==BRANCH_TYPE && tailCount>0) {
            return childNode(this,ByteUtil.readInt(content,offset,pointerSize()),offset).remove(key,recNo);
        }
        return false;
    }

    /**
     * Deletes the entry at offset by shifting later entries one itemSize left, taking the tail
     * pointer along when tailCount is set, then clears the freed last slot. Example: keyCount 3,
     * itemSize 12 and offset 12 move the 12 bytes at 24 down to 12 and clear bytes 24 to 35.
     */
    private void removeAt(int offset) throws SQLException {
        final int itemSize=((DbfTable4Server)index).itemSize;
            if (tailCount==0) {
                ArrayShifter.shift(content,offset+itemSize,offset,
                                      ((keyCount-1)*itemSize-offset));
                ArrayUtil.clear(content,(keyCount-1)*itemSize,itemSize);
            } else {
                ArrayShifter.shift(content,offset+itemSize,offset,
                                       ((keyCount-1)*itemSize-offset+pointerSize()));
                ArrayUtil.clear(content,(keyCount-1)*itemSize +pointerSize(),itemSize);
            }
            keyCount--;
            // keyCount is decremented first so the header gets the new value, in 2 or 4 bytes
            // depending on the table's layout.
            ByteUtil.writeInt(keyCount,header,0,((DbfTable4Server)index).twoByteCounts? 2: 4);
            // A leaf left with no keys is empty; a branch counts as empty only if its count went
            // below zero.
            final boolean empty=keyCount==0 && nodeType==LEAF_TYPE
                    || keyCount<0;
            if (empty) {
                ArrayUtil.clearAll(content);
                keyCount=0;
                nodeType=LEAF_TYPE;
            }
            // This node's change is committed before the parent is touched.
            modified=true;
            dirty=true;
            commit();
            if (empty) {
                nodeType=LEAF_TYPE;
                // An emptied non-root node gives back its block, leaves the node cache and has its
                // slot removed from the parent, which can empty the parent and repeat up the tree;
                // an emptied root stays as an empty leaf.
                if (parent!=null) {//not the root node
                    final long childCursorOffset=nodeOffset;
                    ((IndexImpl)index).releaseNode((int)childCursorOffset);
                    index.removeNode(this);
                    ((DbfIndexNode)parent).removeAt(indexInParent());
                }
            }
    }


    /**
     * Rebuilds the tree under this node from the data source in one pass, then clears the index's
     * dirty flag, since the blocks were written straight to the file rather than through commit.
     */
    protected void bulkLoad(DataSource data) throws SQLException {
        final int itemSize=((DbfTable4Server)index).itemSize;
        final int itemsPerBlock=((DbfTable4Server)index).itemsPerBlock;
        bulkLoadNodes(this,data,index.keyLength,itemSize,itemsPerBlock);
        ((IndexImpl)index).setDirty(false);
    }

    /**
     * Packs entries into leaf blocks in data order, then builds each upper level from pointers to
     * the level below until one block remains, which becomes the root at this node's own offset.
     * recordFile holds one itemSize record per written block: its node number, a zero record slot
     * and the last key put in that block. Example: 250 entries with itemsPerBlock 100 give two
     * full leaves, a third leaf of 50 and a root of three entries.
     */
    private static final void bulkLoadNodes(final DbfIndexNode node,DataSource data,int keyByteCount,int itemSize,int itemsPerBlock) throws SQLException {
        final IndexImpl indexImpl = (IndexImpl) node.index;
        // array is a scratch entry laid out as child pointer at 0, record number at 4 and key at
        // 8, matching one block entry.
        byte[] array=new byte[itemSize];
        TempRecordFile recordFile=new TempRecordFile(array.length,data.bufferSize(),500);
        try {
        int entryRecNo=0;
        byte[] block=new byte[node.nodeSize];
        for (int i=0;i<data.size();i++) {
            // The record number lands in bytes 4-7, and its four bytes are then reversed in place
            // to the order stored in the file.
            data.readKey(i,array,8);
            data.readRecordNumber(i,array,4);
            ArrayUtil.reverse(array,4,4);
            // Copies record number and key into the next entry, skipping the 4-byte header and the
            // entry's 4-byte child slot, which stays zero from the cleared block so load() treats
            // the block as a leaf.
            ArrayUtil.copy(array,4,block,4+entryRecNo*itemSize+4,array.length-4);
            // A full block goes to a newly allocated node, and array, which still holds that
            // block's last key, becomes the parent entry for it.
            if (itemsPerBlock==++entryRecNo) {
                ByteUtil.writeInt(entryRecNo,block,0,4);
                long offset=indexImpl.allocateNode();
                indexImpl.file().write(offset,block);
                ArrayUtil.clearAll(block);
                // Parent pointers store node numbers, the allocated offset divided by nodeSize;
                // the record slot is zeroed while the key at byte 8 stays.
                ByteUtil.writeLong(offset/node.nodeSize,array,0,4);   //pointer to child
                ByteUtil.writeInt(0, array, 4, 4);
                recordFile.append(array);
                entryRecNo=0;
            }
        }
        long offset;
        int parentCount=recordFile.size();

        // With no full leaf written, the single leaf block is the whole tree and is written at
        // this node's offset as the root.
        if (parentCount==0) {
            offset=(int)node.nodeOffset;
            indexImpl.setRootOffset(offset);
        } else {
            offset=indexImpl.allocateNode();
            ByteUtil.writeLong(offset/node.nodeSize,array,0,4);   //pointer to child
            ByteUtil.writeInt(0, array, 4, 4);
            recordFile.append(array);
        }
        ByteUtil.writeInt(entryRecNo,block,0,4);
        indexImpl.file().write(offset,block);
        parentCount=recordFile.size();
        if (parentCount>0) {
            //build the upper levels from the child pointers collected for the level below
            for (int from=0,to=recordFile.size(),j;to>from;from=to,to=recordFile.size()) {
                entryRecNo=0;
                ArrayUtil.clearAll(block);
                for (j=from;j<to;j++) {
                    recordFile.read(j,array);
                    ArrayUtil.copy(array,0,block,4+entryRecNo*itemSize,array.length);
                    if (itemsPerBlock==++entryRecNo) {
                        ByteUtil.writeInt(entryRecNo,block,0,4);
                        offset=indexImpl.allocateNode();
                        indexImpl.file().write(offset,block);
                        ArrayUtil.clearAll(block);
                        ByteUtil.writeLong(offset/node.nodeSize,array,0,4);   //pointer to child
                        recordFile.append(array);
                        entryRecNo=0;
                    }
                }
                // No full block was written in this pass, so this block holds the whole level and
                // becomes the root at this node's offset, and the next check finds no new records.
                if (to==recordFile.size()) {
                    offset=(int)node.nodeOffset;
                    indexImpl.setRootOffset(offset);
                } else {
                    offset=indexImpl.allocateNode();
                    ByteUtil.writeLong(offset/node.nodeSize,array,0,4);   //pointer to child
                    ByteUtil.writeInt(0, array, 4, 4);
                    recordFile.append(array);
                }
                ByteUtil.writeInt(entryRecNo,block,0,4);
                indexImpl.file().write(offset,block);
            }
        }
        } finally {
            // The temporary pointer file is closed whether building succeeds or throws.
            recordFile.close();
        }
    }

    /**
     * Finds the first entry whose key satisfies the insert condition, then either places the key
     * in a leaf or descends into the chosen child. flag keeps the last comparison and stays -1
     * when the node has no keys, so an empty leaf accepts the key.
     */
    @Override
    protected boolean insert(byte[] key,long recNo) throws SQLException {
        final DbfTable4Server table=(DbfTable4Server)index;
        final int itemSize=table.itemSize;
        final int itemsPerBlock=table.itemsPerBlock;
        final int condition=index.isUnique()? 1033 : 1031;
        int offset=0;
        int flag=-1;
        int i=0;
            for (;i<keyCount;i++) {
                flag=index.compareEntry(content,offset+pointerSize()+pointerSize(),index.keyLength,key);
                if ((KeyComparison.match(flag, condition) & 1) != 0) {
                    break;
                }
                offset+=itemSize;
            }
            if (nodeType==LEAF_TYPE) {
                // A comparison result of 0, Integer.MAX_VALUE or Integer.MIN_VALUE counts as an
                // equal key, and only a unique index refuses one.
                if (flag!=0 && flag!=Integer.MAX_VALUE && flag!=Integer.MIN_VALUE || !index.isUnique()) {
                    insertEntry(offset,key,recNo);
                    return true;
                }
                //duplicate key in a unique index
                if (index.duplicateMode()==2) {
                    // Duplicate mode 2 rejects the key by returning false; any other mode throws.
                    return false;
                }
                throw SqlExceptions.create("Failed to insert a duplicate key of Record "+
                        recNo, 143360);
            } else if (i==keyCount && tailCount==0) { //End of a regular branch node, with no tail pointer
                // No key stopped the scan and there is no tail, so the new key goes under the last
                // entry.
                i--;
                offset-=itemSize;
                if (flag!=0) {//the last key of this branch must cover the new key
                    ArrayUtil.copyTo(key,content,offset+pointerSize()+pointerSize(),index.keyLength);
                    dirty=true;
                    commit();
                }
            }
            // offset now names the slot to descend into: the matching entry, the last entry, or
            // the tail slot when a tail exists and no key matched.
            int childIndex0 = ByteUtil.readInt(content, offset, pointerSize());
            if (childIndex0 > 0) {
                final DbfIndexNode childNode0 = childNode(this, childIndex0, offset);
                // When both this node and the target child are full, this node is first
                // redistributed so it has room for the entry a child split adds, and the insert
                // restarts from the parent, or here at the root, to find the path again.
                if (childNode0.keyCount == itemsPerBlock && keyCount >= itemsPerBlock) {
                    redistribute(offset);
                    return (parent==null? this: (DbfIndexNode)parent).insert(key, recNo);
                } else {
                    return childNode0.insert(key, recNo);
                }
            }
        // A non-positive child pointer ends the insert without placing the key.
        return false;
    }

    /**
     * Opens a gap at offset by shifting later entries, and the tail pointer if any, one itemSize
     * right. In a leaf recNo goes 4 bytes in, into the record slot; in a branch it goes at the
     * start, into the child slot, which is how splitNode passes a node number. A full node is
     * split instead and the insert retried from the parent, or from this node at the root.
     */
    private void insertEntry(final int offset,byte[] key,long recNo) throws SQLException {
        final int itemSize=((DbfTable4Server)index).itemSize;
        final int itemsPerBlock=((DbfTable4Server)index).itemsPerBlock;

            final int offset0=nodeType==LEAF_TYPE? 4: 0;
            if (itemsPerBlock>keyCount) {
                if (tailCount==0) {
                    ArrayShifter.shift(content,offset,offset+itemSize,keyCount*itemSize-offset);
                } else {
                    ArrayShifter.shift(content,offset,offset+itemSize,keyCount*itemSize+pointerSize()-offset);
                }
                ByteUtil.writeLong(recNo,content,offset+offset0,pointerSize());
                ArrayUtil.copyTo(key,content,offset+ pointerSize()+pointerSize(),index.keyLength);
                keyCount++;
                ByteUtil.writeInt(keyCount,header,0,((DbfTable4Server)index).twoByteCounts? 2: 4);
                modified=true;
                dirty=true;
                commit();
            } else {//split the full node, then retry from the parent
                splitNode(offset);
                (parent==null? this: (DbfIndexNode)parent).insert(key,recNo);
            }
    }

    private void splitNode(int offset) throws SQLException {
        final IndexImpl indexImpl=(IndexImpl) index;
        final int itemSize=((DbfTable4Server)indexImpl).itemSize;
        final int itemsPerBlock=((DbfTable4Server)indexImpl).itemsPerBlock;
        // Splits at the insertion slot, kept at least one entry from either end: entries before
        // it stay, and the rest move to a new node.
        // For example, keyCount 10 with offset 6*itemSize gives mid 6 and rightCount 4.
        final int mid=Math.max(1,MathUtil.min(offset/itemSize,keyCount-1));
        // rightCount is at least 1 because mid is capped at keyCount-1.
        final int rightCount=keyCount-mid;
        // The right half is rebuilt from slot 0 in a fresh array and written to a newly allocated
        // node, with the shared header array carrying its count.
        final byte[] toBeTail=new byte[content.length];
        ArrayUtil.copy(content,mid*itemSize, toBeTail,0,rightCount*itemSize);
        ByteUtil.writeInt(rightCount,header,0,4);
        long rightNodeOffset = indexImpl.allocateNode();
        indexImpl.file().writeNode(rightNodeOffset,header, toBeTail);
        // Clearing the moved bytes leaves content holding only the left half.
        ArrayUtil.clear(content,mid*itemSize,rightCount*itemSize);
        if (parent==null) {
            //the root stays in place and becomes a branch over the two halves
            ByteUtil.writeInt(mid,header,0,4);
            long leftNodeOffset = indexImpl.allocateNode();
            indexImpl.file().writeNode(leftNodeOffset,header,content);
            keyCount=2;
            nodeType=BRANCH_TYPE;
            ByteUtil.writeLong(leftNodeOffset/nodeSize,content,0, pointerSize());
            ByteUtil.writeInt(0,content,  pointerSize(), pointerSize()); //filler
            // Reads the left half's last key before entry 1 is written; with mid 1 the source is
            // entry 0's own key slot, which the two writes above leave intact.
            ArrayUtil.copy(content,(mid-1)*itemSize+ pointerSize()+pointerSize(),content, pointerSize()+pointerSize(),indexImpl.keyLength);
            ByteUtil.writeLong(rightNodeOffset/nodeSize,content,itemSize, pointerSize());
            ByteUtil.writeInt(0,content,itemSize+ pointerSize(), pointerSize()); //filler
            ArrayUtil.copy(toBeTail,(rightCount-1)*itemSize+ pointerSize()+pointerSize(),content, itemSize+ pointerSize()+ pointerSize(),indexImpl.keyLength);
            // Clears entries 2 to mid-1 left from the old left half; with mid of 2 or less nothing
            // is cleared.
            ArrayUtil.clear(content,2*itemSize,Math.max(0,mid-2)*itemSize);
        } else {
            // The parent entry's key becomes the left half's last key, and a new parent entry for
            // the right node, keyed by the right half's last key, is inserted just after it; that
            // insertEntry may split the parent in turn.
            final int pos2CurrentNode=indexInParent();
            ArrayUtil.copy(content,(mid-1)*itemSize+ pointerSize()+pointerSize(),((AbstractIndexNode)parent).content,pos2CurrentNode+ pointerSize()+pointerSize(),indexImpl.keyLength);
            ((AbstractIndexNode)parent).dirty=true;
            ((AbstractIndexNode)parent).commit();
            final byte[] keyBytes=ArrayUtil.copyRange(toBeTail,(rightCount-1)*itemSize+ pointerSize()+pointerSize(),indexImpl.keyLength);
            ((DbfIndexNode)parent).insertEntry(pos2CurrentNode+itemSize,keyBytes,
                    rightNodeOffset/nodeSize);
            keyCount=mid;
        }
        // In the 2-byte layout the split node gets a tail count of at least 1; the 4-byte layout
        // writes only the key count.
        if (((DbfTable4Server)indexImpl).twoByteCounts) {
            ByteUtil.writeInt(keyCount,header,0,2);
            if (tailCount==0) {
                tailCount=1;
            }
            ByteUtil.writeInt(tailCount,header,2,2);
        } else {
            ByteUtil.writeInt(keyCount,header,0,4);
        }
        modified=true;
        dirty=true;
        commit();
    }

    /**
     * Splits this full branch around the child slot at offset, moving the more numerous entries on
     * the far side of mid to a new node that this node keeps one pointer to. Example: keyCount 10
     * and mid 3 move entries 4-9 (rightCount 6) to a new node referenced from slot 4, leaving
     * keyCount 5; mid 7 moves entries 0-6 to a new node in slot 0 and shifts entries 7-9 to slots
     * 1-3, leaving keyCount 4.
     */
    private void redistribute(final int offset) throws SQLException {
        final IndexImpl indexImpl=(IndexImpl) index;
        final int itemSize=((DbfTable4Server)indexImpl).itemSize;

        final int mid=offset/itemSize;
        int rightCount;
        byte[] toBeTail;
        long rightNodeOffset;
        if (mid<keyCount/2) { //move the entries after mid into a new node
            rightCount=keyCount-mid-1;
            toBeTail=new byte[content.length];
            if (((DbfTable4Server)indexImpl).twoByteCounts) {
                // In the 2-byte layout the moved block also takes the tail pointer after the last
                // entry, and the new node inherits this node's tail count.
                ArrayUtil.copy(content,(mid+1)*itemSize, toBeTail,0,rightCount*itemSize+pointerSize());
                ByteUtil.writeInt(rightCount,header,0,2);
                ByteUtil.writeInt(tailCount,header,2,2);
            } else {
                ArrayUtil.copy(content,(mid+1)*itemSize, toBeTail,0,rightCount*itemSize);
                ByteUtil.writeInt(rightCount,header,0,4);
            }
            rightNodeOffset = indexImpl.allocateNode();
            indexImpl.file().writeNode(rightNodeOffset,header, toBeTail);
            if (((DbfTable4Server)indexImpl).twoByteCounts) {
                ArrayUtil.clear(content,(mid+1)*itemSize,rightCount*itemSize+pointerSize());
            } else {
                ArrayUtil.clear(content,(mid+1)*itemSize,rightCount*itemSize);
            }
            // Slot mid+1 becomes the pointer to the new node, keyed by the last moved key, so the
            // moved entries stay reachable in order.
            ByteUtil.writeLong(rightNodeOffset/nodeSize,content,(mid+1)*itemSize, pointerSize());
            ByteUtil.writeInt(0,content,(mid+1)*itemSize+ pointerSize(), pointerSize()); //filler
            ArrayUtil.copy(toBeTail,(rightCount-1)*itemSize+ pointerSize()+pointerSize(),content, (mid+1)*itemSize+ pointerSize()+ pointerSize(),indexImpl.keyLength);
            keyCount=mid+2;
        } else { //move the entries before mid into a new node
            rightCount=keyCount-mid;
            toBeTail=new byte[content.length];
            // Here the new node takes entries 0 to mid-1, and the entries from mid on shift down
            // to start at slot 1.
            ArrayUtil.copy(content,0, toBeTail,0,mid*itemSize);
            if (((DbfTable4Server)indexImpl).twoByteCounts) {
                ByteUtil.writeInt(mid,header,0,2);
                ByteUtil.writeInt(tailCount,header,2,2);
            } else {
                ByteUtil.writeInt(mid,header,0,4);
            }
            rightNodeOffset = indexImpl.allocateNode();
            indexImpl.file().writeNode(rightNodeOffset,header, toBeTail);
            if (((DbfTable4Server)indexImpl).twoByteCounts) {
                ArrayShifter.shift(content,mid*itemSize,itemSize,rightCount*itemSize+pointerSize());
                ArrayUtil.clear(content,(rightCount+1)*itemSize+pointerSize(),(mid-1)*itemSize);
            } else {
                ArrayShifter.shift(content,mid*itemSize,itemSize,rightCount*itemSize);
                ArrayUtil.clear(content,(rightCount+1)*itemSize,(mid-1)*itemSize);

            }
            // Slot 0 points to the new node and carries the key of its last entry.
            ByteUtil.writeLong(rightNodeOffset/nodeSize,content,0, pointerSize());
            ByteUtil.writeInt(0,content, pointerSize(), pointerSize()); //filler
            ArrayUtil.copy(toBeTail,(mid-1)*itemSize+ pointerSize()+pointerSize(),content, pointerSize()+ pointerSize(),indexImpl.keyLength);
            keyCount=rightCount+1;
        }

        // In the 2-byte layout the tail count grows by one after each redistribution.
        if (((DbfTable4Server)indexImpl).twoByteCounts) {
            ByteUtil.writeInt(keyCount,header,0,2);
            ++tailCount;
            ByteUtil.writeInt(tailCount,header,2,2);
        } else {
            ByteUtil.writeInt(keyCount,header,0,4);
        }
        modified=true;
        dirty=true;
        commit();
    }

}
