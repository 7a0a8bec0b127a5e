package com.valsalia.sql.dbf;

import com.valsalia.bytes.BinaryCodec;
import com.valsalia.cache.BinaryExpr;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.IntList;
import com.valsalia.global.IntSink;
import com.valsalia.global.RecordList;
import com.valsalia.global.SQLState;

import java.sql.SQLException;

/**
 * One 1024-byte index page. It holds a 2-byte little-endian entry count, then a table of 2-byte
 * page-relative entry offsets, then fixed-length entries. Each entry is a 4-byte child page, a
 * 4-byte record number and the key. A node with count entries uses count+1 slots, and the last
 * slot only carries the right-most child pointer. data excludes the header, so every page-relative
 * offset is reduced by header.length before it indexes data.
 */
class IndexNode2 extends com.valsalia.sql.dbf.BaseIndexNode implements com.valsalia.global.SlotTable {
    static final int ROOT_PAGE = 0;
    private static final int NODE_SIZE = 1024;

    /**
     * Writes the table of (n+1) slot offsets, stride bytes apart, into
     * the slot area of a new page buffer.
     */
    protected static final void copyPointers(byte[] dst, int n, int stride) {
        // The first entry starts right after the (n+1)-slot table. For n=4 and stride 16 the table
        // fills bytes 2..11 and the offsets written are 12, 28, 44, 60, 76.
        int tableStart = 2;
        int pos = 0;
        int slotOff = 2 + n * 2 + 2;
        // pos runs 0..2n inclusive, so n+1 slots are written: one per entry plus one for the
        // right-most child pointer.
        while (pos <= n * 2) {
            BinaryCodec.writeIntLE(slotOff, dst, tableStart + pos, 2);
            pos += 2;
            slotOff += stride;
        }
    }

    private int slotIndex = 0;

    /**
     * Returns the slot in the parent whose child pointer equals this node's page offset. The
     * cached slotIndex is tried first. The linear scan assigns the field itself, so a found index
     * is cached for the next call. Throws when there is no parent or no slot points here.
     */
    private final int findChildIndex() throws SQLException {
        if (parent == null)
            throw SQLState.SQLException("Please reindex index expression " + file.expression
                    + ": Failed to find its parent node"
                    + " for a child index node at:" + offset, 143360);

        com.valsalia.sql.dbf.IndexNode2 p = (com.valsalia.sql.dbf.IndexNode2) parent;
        // The cached slot goes stale once entries shift in the parent, so its pointer is checked
        // against this node's offset before it is trusted.
        int pOff = p.getSlotOffset(slotIndex);
        // fast: check cached slot index
        if (slotIndex <= parent.count
                && offset == BinaryCodec.readIntLE(parent.data,
                pOff - header.length, 4))
            return slotIndex;

        // slow: search linearly
        byte[] childPtr = BinaryCodec.intToBytes(offset);
        // Scans slots 0..count inclusive, so the right-most child pointer is checked too.
        for (slotIndex = 0; slotIndex <= parent.count; ++slotIndex) {
            pOff = p.getSlotOffset(slotIndex);
            if (ArrayUtil
                    .compareRange(parent.data, pOff - header.length,
                            4, childPtr) == 0)
                return slotIndex;
        }

        throw SQLState.SQLException("Please reindex index expression " + file.expression
                + ": Failed to find a child node " + "at:" + offset
                + " in his parent node.", 143360);
    }

    protected IndexNode2(NtxIndexFile file) throws SQLException {
        super(file);
        load();
    }

    /** Load-or-create a cached child at logical byte offset childOffset (multiple of NODE_SIZE). */
    private static com.valsalia.sql.dbf.IndexNode2 loadChild(com.valsalia.sql.dbf.IndexNode2 parent, int childOffset, int slotIdx)
            throws SQLException {
        com.valsalia.sql.dbf.BaseIndexNode n = parent.file.getCachedNode(childOffset);
        // A cached node may still refer to an older object for the same parent page; it is
        // reattached to the current one. A cached node whose parent is a different page is dropped
        // and reloaded.
        if (n != null && n.parent != parent) {
            if (n.parent.offset == parent.offset)
                n.parent = parent;
            else
                n = null;
        }
        // A fresh node remembers slotIdx as its cached position in the parent.
        if (n == null) {
            n = new com.valsalia.sql.dbf.IndexNode2(parent, childOffset, slotIdx);
            parent.file.addCachedNode(n);
        }
        return (com.valsalia.sql.dbf.IndexNode2) n;
    }

    private IndexNode2(com.valsalia.sql.dbf.IndexNode2 parent, int offset, int slotIdx)
            throws SQLException {
        super(parent, offset);
        // Child pages must be page-aligned and never the first page, so a zero or mid-page pointer
        // is reported as a broken index.
        if (offset % NODE_SIZE != 0 || offset < NODE_SIZE) {
            throw SQLState.SQLException("Please reindex index expression " + file.expression
                    + ": Failed to find a child node " + "at:" + offset
                    + " in his parent node.", 143360);
        }
        slotIndex = slotIdx;
        load();
    }

    protected void load() throws SQLException {
        // read node header
        header = new byte[2];
        // data is the page after the 2-byte header, so data[k] is page byte k+2.
        data = new byte[NODE_SIZE-2];
        file.getFile().readPairAt(offset, header, data);
        // read count info from node header
        count = readCount(header);
    }

    private static final int readCount(byte[] d) {
        return BinaryCodec.readIntLE(d,0,2);
    }

    protected static final void writeCount(byte[] d, int count) {
        BinaryCodec.writeIntLE(count,d,0,2);
    }

    private void setCount(int newCount) {
        count = newCount;
        writeCount(header, count);
        headerDirty = true;
    }

    /**
     * Traverses all the nodes and adds the matching logical record numbers
     * to a IntSink.
     */
    protected void collect(IntSink sink, BinaryExpr keyJoin, byte[][] keys, int pass) throws SQLException {
        // Each entry's child is visited before the entry itself, so the sink receives record
        // numbers in index order.
        if(hasChildren()) {
            // non-leaf
            int i_start=0;
            int i_stop=count;

            // Only operator 0x19 narrows the scan, by binary search on keys[1]. Any other join scans
            // every slot.
            if(keyJoin.operator == 0x19) {
                // locate i_start via traditional binary search :
                int i_ = file.descending ? ArrayUtil.binarySearchDescending(
                        data, 8-header.length, count, this,
                        keys[1])
                        : ArrayUtil.binarySearch(
                        data, 8-header.length, count, this,
                        keys[1]);

                // A negative result encodes an absent key as -1-insertPoint; for example, -3
                // starts the scan at slot 2.
                i_start = i_<0 ? -1-i_ : i_;

                // a unique key of full length matches one entry at most
                if ((file.duplicateMode != 1) && (i_start < count) &&
                        (file.keyLength == keys[1].length))
                    i_stop = 1 + i_start;
            }

            int i = i_start;
            for (; i < i_stop; ++i) {
                int pOff = getSlotOffset(i);
                if (pOff == 0)
                    continue;
                // compare record
                int rel = search(file,data, pOff-header.length+8,
                        pass,keys,0,keyJoin);
                // The result bits are used as follows. Bit 4 skips this entry's child, bit 2 ends
                // the scan of this node, and bit 1 means the entry matches.
                if ((rel&4) == 0) {
                    // child branch may hold matches
                    int childOffset = getChildPage(pOff);
                    if(childOffset != 0)
                        loadChild(this, childOffset, i).collect(sink,keyJoin,keys,pass);
                }

                // Returning here also skips the trailing child. The parent then goes on to test
                // its own entry.
                if ( (rel& 2)!=0 ) { // Exceeds...
                    return;
                }

                if ( (rel & 1)==0 ) { // Unmatched
                    continue;
                }
                
                // ok, record matches keys
                int rmNo = getRecordNo(pOff);
                // Record numbers of 0 or below are never reported.
                if(rmNo > 0)
                    sink.add(rmNo);
            }
            {
                // then the right-most child branch
                int pOff = getSlotOffset(i);
                // After the loop i equals i_stop. With the unique shortcut this is the child of
                // the slot after the match, not the right-most pointer.
                if (pOff != 0) {
                    int childOffset = getChildPage(pOff);
                    if(childOffset != 0)
                        loadChild(this, childOffset, i).collect(sink,keyJoin,keys,pass);
                }
            }
        }
        else { // leaf node
            int i_start=0;
            int i_stop=count;

            // Leaves narrow the scan with keys[0], not keys[1].
            if ((keyJoin.operator == 0x19)) {
                // locate i_start via traditional binary search :
                int i_ = file.descending ?
                    ArrayUtil.binarySearchDescending(
                            data,        // data
                            8-header.length,
                            count,       // i_max
                            this,        // comparator
                            keys[0]                     // keys
                    ) :
                    ArrayUtil.binarySearch(
                            data,        // data
                            8-header.length,
                            count,       // i_max
                            this,        // comparator
                            keys[0]                     // keys
                    ) ;

                // Same decoding as above: -1-i_ turns an absent key's result into its insert
                // point.
                i_start = i_<0 ? -1-i_ : i_;

                // a unique key of full length matches one entry at most
                if ((file.duplicateMode != 1)
                        && (i_start < count)
                        && (file.keyLength == keys[0].length))
                    i_stop = 1 + i_start;
            }

            for (int i = i_start; i < i_stop; ++i) {
                int pOff = getSlotOffset(i);
                if (pOff == 0)
                    continue;

                int rel = search(file,data, pOff-header.length+8,
                        pass,keys,0,keyJoin);

                // Leaf entries have no children, so only the stop and match bits matter.
                if( (rel&2)!=0 ) {
                    // exceeds
                    return;
                }

                // Examine matching onto initial conditions
                if( (rel&1)==0 ) {
                    continue; // skip unmatching
                }

                // add to sink
                int rmNo = getRecordNo(pOff);
                if(rmNo > 0)
                    sink.add(rmNo);
            }
        }
    }

    /**
     * Traverses all the nodes and adds the logical record numbers into the
     * IntList.
     */
    protected final void writeTo(IntList list) throws SQLException {
        // In-order walk: each child subtree, then its entry, then the right-most subtree.
        if (hasChildren()) {
            int i=0;
            for (;i<count;++i) {
                int pOff = getSlotOffset(i);
                if (pOff == 0)
                    continue;
                int childOffset = getChildPage(pOff);
                if(childOffset != 0)
                    loadChild(this, childOffset,i).writeTo(list);
                    // This add runs whether or not a child was visited; only the call above
                    // belongs to the if.
                    int rmNo = getRecordNo(pOff);
                    if(rmNo > 0)
                        list.add(rmNo);
            }
            // then the right-most child branch
            int pOff = getSlotOffset(i);
            if (pOff != 0) {
                int childOffset = getChildPage(pOff);
                if(childOffset != 0)
                    loadChild(this, childOffset,i).writeTo(list);
            }
        }
        else {
            // leaf node
            for (int i = 0; i < count; ++i) {
                int pOff = getSlotOffset(i);
                if (pOff == 0)
                    continue;
                int rmNo = getRecordNo(pOff);
                if(rmNo > 0)
                    list.add(rmNo);
            }
        }
    }

    /**
     * Traverses all the nodes and adds the key values to a ArrayBase.
     */
    protected com.valsalia.global.ArrayBase toList()  throws SQLException {
        RecordList ll = new RecordList();
        collectInto(ll);
        return ll;
    }

    /**
     * Serves leaves and internal nodes alike, since zero child pointers are skipped. Keys are
     * decoded with the platform default charset, keyLength bytes each.
     */
    private final void collectInto(com.valsalia.global.ArrayBase ll)  throws SQLException {
        int i = 0;
        for (; i < count; ++i) {
            int pOff = getSlotOffset(i);
            if (pOff == 0)
                continue;

            // first child branch
            int childOffset = getChildPage(pOff);
            // Leaf entries carry a zero child pointer.
            if(childOffset != 0)
                loadChild(this, childOffset, i).collectInto(ll);

            // then the key value of this entry
            ll.add( new String(data, pOff - header.length + 8,
                    file.keyLength) );
        }
        // then right-most branch
        int pOff = getSlotOffset(i);
        if (pOff != 0) {
            int childOffset = getChildPage(pOff);
            if(childOffset != 0)
                loadChild(this, childOffset,i).collectInto(ll);
        }
    }
    
    /**
     * Searches for the entry that matches keys[0] and RecordNo(four-bytes-digits),
     * if found, then delete it and return true.
     */
    protected boolean find(byte[][] keys, int RecordNo) throws SQLException {
        // The record number is matched as the 4 bytes from intToBytes against entry bytes 4..7.
        return removeEntry(keys,BinaryCodec.intToBytes(RecordNo), RecordNo);
    }
    
    /**
     * Recursive delete. Non-leaf nodes position with keys[1] and leaves with keys[0], but an entry
     * must match both keys[0] and find_ptr. In unique mode (duplicateMode != 1) only the slot at
     * the search position is examined. Otherwise slots up to count are tried.
     */
    private boolean removeEntry(byte[][] keys, byte[] find_ptr, int RecordNo) throws SQLException {
        int entryLen = ((NtxIndexFile)file).recordLength;
    
        // Non-leaf: find the matching entry; if it has a child, replace it
        // with the last entry of the right-most leaf below that child and
        // delete that entry instead.
        if (hasChildren()) {
            int s = file.descending ? ArrayUtil.binarySearchDescending(
                    data, 8-header.length, count, this,
                    keys[1])
                    : ArrayUtil.binarySearch(
                    data, 8-header.length, count, this,
                    keys[1]);

            int i = count;
            if (s < 0)
                s = -1 - s;
            if ((file.duplicateMode != 1) && (s < count))
                i = s+1;

            for (; s < i; ++s) {
                int pOff = getSlotOffset(s);
                if (pOff == 0)
                    continue;
                int rel = ArrayUtil.compareBytes(data,
                        pOff-header.length+8,keys[0]);
                // Entries ordered before the key are skipped: rel<0 for ascending indexes, rel>0
                // for descending ones.
                if(!file.descending && rel<0 || file.descending && rel>0)
                    continue;
    
                int childOffset = getChildPage(pOff);
    
                // unconditionally compare record number:
                if ( (rel==0) && (0 ==
                        ArrayUtil.compareBytes(data,pOff-header.length+4,
                                find_ptr)) ) {
                    // delete record, fill hole
                    if (childOffset == 0) {
                        // No children. Simply delete.
                        deleteAt(s);
                    }
                    else {
                        // The entry just before this one in order is the last entry of the
                        // right-most leaf under its child. Copying that entry up keeps the tree
                        // ordered.
                        com.valsalia.sql.dbf.IndexNode2 child = loadChild(this, childOffset, s);
                        // Follow each node's last child pointer down to a leaf.
                        while (child.hasChildren()) {
                            childOffset = child.getChildPage(
                                    child.getSlotOffset(child.count) );
                            child = loadChild(child, childOffset, child.count);
                        }
                        // copy that leaf's last entry over this one,
                        // keeping this slot's child pointer
                        ArrayUtil.copyBytes(child.data,
                                child.getSlotOffset(child.count-1)
                                -header.length+4,
                                data, pOff-header.length+4, entryLen-4);
                        // This node is flushed before the leaf delete, because that delete may
                        // merge or rebalance nodes up to and including this one.
                        dataDirty = true;
                        this.flush();
                        child.deleteAt(child.count-1);
                    }
                    return true;
                }
                // rel may be <0 or >0 here.

                // maybe child page is worth searching
                if(childOffset != 0 && loadChild(this, childOffset, s).removeEntry(keys,find_ptr,RecordNo)){
                    return true;
                }
    
                // past the key: stop
                if(!file.descending && rel>0 || file.descending && rel<0)
                    break;
            }
            // then the right-most child branch
            int pOff = getSlotOffset(s);
            if (pOff != 0) {
                int childOffset = getChildPage(pOff);
                if(childOffset != 0)
                    return loadChild(this, childOffset,s).removeEntry(keys,find_ptr,RecordNo);
                else
                    return false;
            }
            return false;
        }

        // In a leaf, one key may occupy several slots. Slots are tried until the key is passed or
        // the record number matches.
        int s = file.descending ? ArrayUtil.binarySearchDescending(
                data, 8-header.length, count, this,
                keys[0])
                : ArrayUtil.binarySearch(
                data, 8-header.length, count, this,
                keys[0]);

        int i = count;
        if (s < 0)
            s = -1 - s;
        if ((file.duplicateMode != 1) && (s < count))
            i = s+1;

        for ( ; s < i; ++s) {
            int pOff = getSlotOffset(s);
            if (pOff == 0)
                continue;

            int rel = ArrayUtil.compareBytes(data,pOff-header.length+8,
                    keys[0]);
            if(!file.descending && rel>0 || file.descending && rel<0)
                break;
            // same key and same record number
            if((rel==0) && (0 == ArrayUtil.compareBytes(data,
                    pOff-header.length+4,find_ptr)) ){
                // ok
                deleteAt(s);
                return true;
            }
        }
        return false;
    }

    /**
     * Deletes the given slot from this node, then collapses an empty
     * parent or rebalances with a sibling when this node gets too small.
     */
    private void deleteAt(int s) throws SQLException {
        int entryLen = ((NtxIndexFile)file).recordLength;
        int order = ((NtxIndexFile)file).order;

        // delete the slot, and shift left from 's+1'
        int poffto = getSlotOffset(s);
        // Each move shifts a whole entry, child pointer included, one slot down. The slot table
        // itself never changes.
        for (int i = s + 1; i < count; ++i) {
            int poffFrom = getSlotOffset(i);
            // move the next entry down
            ArrayUtil.copyBytes(data, poffFrom-header.length,
                    data, poffto-header.length, entryLen);
            poffto = poffFrom;
        }
        // copy last ptr.
        if (s < count) {
            // The pointer in slot count (the right-most child) moves into the last freed position,
            // which becomes the new right-most slot. When s equals count, the removed pointer is
            // the right-most one and is cleared.
            ArrayUtil.copyBytes(data, getSlotOffset(count) - header.length,
                    data, poffto-header.length, 4);
        }
        else {
            // clear the last child ptr.
            ArrayUtil.clearRange(data, poffto-header.length, 4);
        }
        setCount(count-1);
        dataDirty = true;
        this.flush();

        // optimized case: collapse a 1-child root.
        if ((parent!=null) && (parent.count == 0)) {
            // the parent takes over this node's contents
            file.seekRecord(offset);
            // This node's offset goes to seekRecord and the node leaves the cache. Afterwards the
            // parent and this node share the same header and data arrays.
            file.evictNode(this);

            // A parent without entries holds only a pointer to this node. It adopts this node's
            // count and buffers, so the tree loses a level.
            parent.count = count;
            parent.header = header;
            parent.data = data;
            parent.dataDirty = true;
            parent.flush();
        }
        // otherwise, possible rebalance with sibling
        else if ( (count < order/2) && (parent != null && parent.count > 0) ) {
            // locate this and a sibling
            int i=findChildIndex();
            com.valsalia.sql.dbf.IndexNode2 left, right;
            // The right-most child has no right sibling, so it pairs with its left neighbour;
            // every other child pairs with its right one. rebalanceWith runs on the parent because
            // the separator between the two lives there.
            if (i == parent.count) {
                left = loadChild((com.valsalia.sql.dbf.IndexNode2)parent,
                        ((com.valsalia.sql.dbf.IndexNode2) parent).getChildPage(((com.valsalia.sql.dbf.IndexNode2) parent).getSlotOffset(i-1)), i-1);
                right = this;
            }
            else {
                right = loadChild((com.valsalia.sql.dbf.IndexNode2)parent,
                        ((com.valsalia.sql.dbf.IndexNode2) parent).getChildPage(((com.valsalia.sql.dbf.IndexNode2) parent).getSlotOffset(i+1)), i+1);
                left = this;
            }
            ((com.valsalia.sql.dbf.IndexNode2) parent).rebalanceWith( left, right );
        }
    }

    /**
     * Merges two adjacent sibling nodes into g1 if they fit, otherwise
     * redistributes their entries evenly.
     */
    private void rebalanceWith(com.valsalia.sql.dbf.IndexNode2 g1, com.valsalia.sql.dbf.IndexNode2 g2) throws SQLException {
        int entryLen = ((NtxIndexFile)file).recordLength;
        int order = ((NtxIndexFile)file).order;
        // The separator from this node counts as one entry. With order 10, children of 3 and 4
        // entries join to 8 and merge, while 8 and 4 join to 13 and are redistributed.
        int joined = g1.count + 1 + g2.count;

        // Collapse...
        if ( joined<=order ) {
            // find g1's slot in this node
            int i = g1.findChildIndex();

            // the separator moves down into g1's last slot
            ArrayUtil.copyBytes(data, getSlotOffset(i)-header.length+4,
                    g1.data,
                    g1.getSlotOffset(g1.count)-header.length+4,
                    entryLen-4);

            // move all of g2 to g1
            for (int k = 0; k < g2.count; ++k) {
                // copy g2's entries
                ArrayUtil.copyBytes(g2.data, g2.getSlotOffset(k)-header.length,
                        g1.data, g1.getSlotOffset(g1.count + 1 + k)-header.length,
                        entryLen);
            }
            // g2's last pointer
            ArrayUtil.copyBytes(g2.data, g2.getSlotOffset(g2.count)-header.length,
                    g1.data, g1.getSlotOffset(g1.count + 1 + g2.count)-header.length,
                    4);
            // After the merge g1 holds 3+1+4 = 8 entries: its own at 0..2, the separator at 3,
            // g2's at 4..7, and g2's last pointer in slot 8.
            g1.setCount(g1.count + 1 + g2.count);
            g1.dataDirty = true;
            g1.flush();

            // remove g2's slot from this node
            int j = g2.findChildIndex();

            // g1's slot takes the entry of g2's slot
            if ( j < count ) {
                // j is g1's slot plus one. Moving entry j's record and key into slot i keeps g1's
                // pointer there, and deleting j then drops the pointer to g2. When j == count,
                // deleteAt instead turns slot i into the right-most pointer.
                ArrayUtil.copyBytes(data, getSlotOffset(j)-header.length+4,
                        data, this.getSlotOffset(i)-header.length+4,
                        entryLen - 4);
            }
            
            // This may cascade, since deleteAt can rebalance or collapse this node against its own
            // parent.
            this.deleteAt(j);
            
            // release g2's page
            file.seekRecord( g2.offset );
            file.evictNode(g2);
        }
        else {
            // ePage is ceil(joined/2), one more than the entry count g1 ends with. For 8 and 4
            // entries, joined is 13, ePage 7 and emig 2, and both end with 6. For 3 and 9, emig is
            // -3 and both end with 6.
            int ePage = joined / 2;
            if ( (joined % 2)!=0 )
                ++ePage;

            // A positive emig is how many slots g1 hands over, the separator counted; a negative
            // one is how many it takes. When g1 gives, g2 is shifted right first, last pointer
            // before entries and from the end backwards, so no entry is overwritten before it is
            // copied.
            int emig = g1.count + 1 - ePage;

            if (emig == 0) {
                // already balanced/distributed
                return;
            }
            else if (emig > 0) {
                // shift left to right
                // move g2's last child ptr
                ArrayUtil.copyBytes(g2.data, g2.getSlotOffset(g2.count)-header.length,
                        g2.data, g2.getSlotOffset(g2.count+emig)-header.length,
                        4);

                // shift whole data to the right
                for (int i_=g2.count-1; i_ >= 0; --i_)
                    ArrayUtil.copyBytes(g2.data,g2.getSlotOffset(i_)-header.length,
                            g2.data,g2.getSlotOffset(i_+emig)-header.length,
                            entryLen);

                // the separator moves down into g2
                ArrayUtil.copyBytes(data,getSlotOffset(g1.findChildIndex())-header.length+4,
                        g2.data,g2.getSlotOffset(emig-1)-header.length+4,
                        entryLen-4);

                // move g1's tail entries into g2
                for (int i_=0; i_ < emig - 1; ++i_)
                    ArrayUtil.copyBytes(g1.data,g1.getSlotOffset(g1.count+1 -emig + i_)-header.length,
                            g2.data,g2.getSlotOffset(i_)-header.length,
                            entryLen);

                // g1's last child ptr goes to g2, and a g1 entry becomes the new separator
                ArrayUtil.copyBytes(g1.data,g1.getSlotOffset(g1.count)-header.length,
                        g2.data,g2.getSlotOffset(emig-1)-header.length,4);
                // The pointer of g1's entry count-emig stays in g1 as its new right-most child;
                // only that entry's record and key move up as the new separator.
                ArrayUtil.copyBytes(g1.data,g1.getSlotOffset(g1.count-emig)-header.length+4,
                        data,getSlotOffset(g1.findChildIndex())-header.length+4,
                        entryLen-4);
            }
            else {
                // shift right to left
                emig = -emig;
                // the separator moves down into g1
                ArrayUtil.copyBytes(data,getSlotOffset(g1.findChildIndex())-header.length+4,
                        g1.data,g1.getSlotOffset(g1.count)-header.length+4,
                        entryLen-4);

                // move g2's head entries into g1
                for (int i_=0; i_ < emig - 1; ++i_)
                    ArrayUtil.copyBytes(g2.data,g2.getSlotOffset(i_)-header.length,
                            g1.data,g1.getSlotOffset(g1.count + 1+i_)-header.length,
                            entryLen);

                // emigrate separator
                ArrayUtil.copyBytes(g2.data,g2.getSlotOffset(emig-1)-header.length,
                        g1.data,g1.getSlotOffset(g1.count+emig)-header.length,4);
                // The pointer of g2's entry emig-1 has just become g1's right-most child. Its
                // record and key become the new separator, and the rest of g2 then moves down in
                // forward order.
                ArrayUtil.copyBytes(g2.data,g2.getSlotOffset(emig-1)-header.length+4,
                        data,getSlotOffset(g1.findChildIndex())-header.length+4,
                        entryLen-4);

                // shift the rest of g2 down
                for (int i_=0; i_ < g2.count - emig; ++i_)
                    ArrayUtil.copyBytes(g2.data,g2.getSlotOffset(i_+emig)-header.length,
                            g2.data,
                            g2.getSlotOffset(i_)-header.length,
                            entryLen);
                // and its last child ptr
                ArrayUtil.copyBytes(g2.data,g2.getSlotOffset(g2.count)-header.length,
                        g2.data,
                        g2.getSlotOffset(g2.count-emig)-header.length,
                        4);

                // emig returns to its negative value so the count updates below serve both
                // directions.
                emig = -emig;
            }
            // g1 g2 new counts
            g1.setCount(g1.count-emig);
            g1.dataDirty = true;
            g1.flush();

            g2.setCount(g2.count+emig);
            g2.dataDirty = true;
            g2.flush();
            
            // the separator in this node changed
            this.dataDirty = true;
            this.flush();
        }
    }

    // ========================================================================
    // Slot address helpers
    // ========================================================================

    private static int entryOffset(byte[] dA, int index) {
        // Reads the slot table from a full page buffer, where it starts at byte 2. getSlotOffset
        // reads the same table from data, which already starts after the header.
        return BinaryCodec.readIntLE(dA, 2 + (index << 1), 2);
    }

    public int getSlotOffset(int index) {
        return BinaryCodec.readIntLE(data, index << 1, 2);
    }

    private int getChildPage(int slotOff) {
        // Entry bytes 0..3 hold the child page offset, which is 0 in leaves.
        return BinaryCodec.readIntLE(data, slotOff-header.length, 4);
    }

    private int getRecordNo(int slotOff) {
        // Entry bytes 4..7 hold the record number.
        return BinaryCodec.readIntLE(data, slotOff-header.length+4, 4);
    }

    private boolean hasChildren() {
        // A node counts as a leaf when its first child pointer is zero.
        return getChildPage(getSlotOffset(0)) != 0;
    }
    
    /**
     * New entries enter only at leaves; internal nodes gain entries only as separators from
     * splits. Non-leaf nodes position with keys[1] and leaves with keys[0].
     */
    protected boolean insert(byte[][] keys, int RecordNo) throws SQLException {
        if (hasChildren()) { // if non leaf node
            int pos= file.duplicateMode==1 ?
                ( file.descending ? ArrayUtil.insertPointDescending(
                        data, 8-header.length, count,
                        this, keys[1]
                ) : ArrayUtil.insertPoint(
                        data, 8-header.length, count,
                        this, keys[1]
                ) ) :
                ( file.descending ? ArrayUtil.uniqueInsertPointDescending(
                        data, 8-header.length, count,
                        this, keys[1]
                ) : ArrayUtil.uniqueInsertPoint(
                        data, 8-header.length, count,
                        this, keys[1]
                ) );

            boolean dup = (file.duplicateMode==1);

            if (pos < 0) {
                dup = true;
                pos = -1 - pos;
            }

            if(!dup && (file.duplicateMode!=1)) {
                throw SQLState.SQLException("Failed to insert a duplicate key of Record "
                        + RecordNo, 143360);
            }
            
            // pos may equal count, which selects the right-most child.
            int childOffset = getChildPage(getSlotOffset(pos));
            // descend into the child
            return loadChild(this,childOffset,pos).insert(keys,RecordNo);
        }
        /*-----------------------------------
         *   otherwise, a leaf node:
         *                                    */
        int pos= file.duplicateMode==1 ?
                ( file.descending ? ArrayUtil.insertPointDescending(
                        data, 8-header.length, count,
                        this, keys[0]
                ) : ArrayUtil.insertPoint(
                        data, 8-header.length, count,
                        this, keys[0]
                ) ) :
                ( file.descending ? ArrayUtil.uniqueInsertPointDescending(
                        data, 8-header.length, count,
                        this, keys[0]
                ) : ArrayUtil.uniqueInsertPoint(
                        data, 8-header.length, count,
                        this, keys[0]
                ) );

        boolean dup = (file.duplicateMode==1);

        if(pos<0) {
            dup = true;
            pos = -1-pos;
        }

    
        if(!dup && (file.duplicateMode!=1)) {
            throw SQLState.SQLException("Failed to insert a duplicate key of Record "
                    + RecordNo, 143360);
        }

        // insert at pos
        insertAt(pos,keys,RecordNo);
        return true;//Should always return true
    }
    
    /**
     * Inserts a leaf entry at pos, splitting when the node already holds order entries. sizes[0]
     * is the key.
     */
    private void insertAt(int pos, byte[][] sizes, int rmNo) throws SQLException {
        int entryLen = ((NtxIndexFile)file).recordLength;
        int order = ((NtxIndexFile)file).order;
        // While there is room, the right-most pointer and entries pos..count-1 move one slot
        // right, walking backwards so nothing is overwritten before it is copied.
        if(order>count) {
            // move the last child ptr. one slot right
            ArrayUtil.copyBytes(data, getSlotOffset(count) - header.length, data, getSlotOffset(count + 1) - header.length, 4);
            // shift entries right from pos to open a hole
            for (int i = count - 1; i >= pos; --i) {
                ArrayUtil.copyBytes(data, getSlotOffset(i)-header.length, data, getSlotOffset(i + 1)-header.length, entryLen);
            }

            // copy new data
            int off = getSlotOffset(pos);
            // New entries are leaf entries, so their child pointer is 0.
            BinaryCodec.writeIntLE(0,data,off - header.length, 4);
            BinaryCodec.writeIntLE(rmNo,data,off - header.length + 4, 4);
            ArrayUtil.copyTo(sizes[0],data,off - header.length+8);

            setCount(count + 1);
            dataDirty = true;
            this.flush();
        }
        else {
            // need to split
            splitAndInsert( pos, sizes, rmNo );
            return;
        }
    }
    
    /**
     * Splits a full leaf plus the new entry into two nodes of order/2 entries, with one entry
     * pushed up as the separator (moves). With order 10 and pos 3, entries 5..9 go to the new
     * page, entry 4 goes up, and 0..3 plus the new entry stay here. With pos 8, entry 5 goes up,
     * 0..4 stay here, and the new page gets 6, 7, the new entry, 8 and 9. In the parent, the slot
     * that pointed here is repointed to the new page, and the separator, now pointing at this
     * node, is inserted before it.
     */
    private void splitAndInsert(int pos, byte[][] keys, int RecordNo) throws SQLException {
        int entryLen = ((NtxIndexFile)file).recordLength;
        int order = ((NtxIndexFile)file).order;
        // new sibling page with its slot table
        byte[] pagesArr=new byte[NODE_SIZE];
        // The new page is a full page buffer, so entryOffset addresses it and writeCount puts its
        // header at byte 0.
        copyPointers(pagesArr,order,entryLen);

        byte[] moves;

        if (pos <= order / 2) {
            // upper half goes to the new page
            for (int i = 0; i < order / 2; ++i) {
                ArrayUtil.copyBytes(data, getSlotOffset(order / 2 + i)-header.length,
                        pagesArr, entryOffset(pagesArr, i), entryLen);
            }

            // When the new entry falls exactly in the middle it becomes the separator itself.
            if (pos == order / 2) {
                moves = new byte[entryLen];
                BinaryCodec.writeIntLE(RecordNo,moves,4,4);
                ArrayUtil.copyFixed(keys[0], moves, 8,
                        keys[0].length);

                setCount(order / 2);
                dataDirty = true;
                this.flush();
            }
            else {
                int s = getSlotOffset(order / 2-1);
                moves = ArrayUtil.copyRange(data, s-header.length,entryLen);
                // insert into the remaining lower half
                count = order / 2 - 1;
                // count is lowered without setCount to cut off entry order/2-1 and above. insertAt
                // then has room, writes the header and flushes, leaving order/2 entries.
                this.insertAt(pos, keys, RecordNo);
            }
        }
        else {
            // else, pos > order/2
            // the middle entry becomes the separator
            {
                int s = getSlotOffset(order / 2);
                moves = ArrayUtil.copyRange(data, s-header.length, entryLen);
            }

            int i = pos - (order / 2 + 1);
            if(i>0) {
                // entries before pos
                for (int j = 0; j < i; ++j) {
                    ArrayUtil.copyBytes(data, getSlotOffset(order/2 +1+j)-header.length, pagesArr, entryOffset(pagesArr, j), entryLen);
                }
            }

            // the new entry
            int s = entryOffset(pagesArr, i);
            BinaryCodec.writeIntLE(0,pagesArr,s,4);
            BinaryCodec.writeIntLE(RecordNo,pagesArr,s+4,4);
            ArrayUtil.copyTo(keys[0], pagesArr,
                    s+8);

            // entries after pos
            for (int j=0; j < (order/2-1) - i; ++j) {
                ArrayUtil.copyBytes(data, getSlotOffset(order/2 +1+i + j)-header.length, pagesArr, entryOffset(pagesArr, i + 1 + j), entryLen);
            }
            setCount(order/2);
            dataDirty = true;
            this.flush();
        }

        // write the new page
        writeCount(pagesArr, order / 2);
        // The sibling is written before any parent points at it.
        int G2P = file.allocatePage();
        file.getFile().writeAt(G2P,pagesArr);

        // insert the separator into the parent, or make a new root
        if (parent == null) {
            // reinsert as new root
            // 1. allocate a new page
            int G1P = file.allocatePage();
            // 2. write this node's contents to the new page
            file.getFile().writePairAt(G1P, header, data);
            // 3. this page becomes the new root
            BinaryCodec.writeIntLE(G1P,moves,0, 4);

            // The root keeps its offset. Its old contents were just copied to G1P, and it is
            // rewritten as a single entry whose child is G1P, with G2P as the right-most pointer.
            int offset = getSlotOffset(0);

            ArrayUtil.copyFixed(moves, data,
                    offset-header.length,entryLen);

            setCount(1);

            offset = getSlotOffset(count);

            // right most child:  G2P
            BinaryCodec.writeIntLE(G2P,data,offset - header.length, 4);

            dataDirty = true;
            this.flush();
        }
        else {
            // insert the separator into the parent
            int i = findChildIndex();
            // write new 2nd half ptr. as new child slot:

            BinaryCodec.writeIntLE(G2P,parent.data,
                    ((com.valsalia.sql.dbf.IndexNode2) parent).getSlotOffset(i)-header.length,4);
            
            // This is NEW separator record:
            BinaryCodec.writeIntLE(offset,moves,0, 4);

            ((com.valsalia.sql.dbf.IndexNode2) parent).insertSeparator(
                    i, moves);
        }
    }
    
    /**
     * Inserts a whole entry, child pointer included, at pos in an internal node, and splits when
     * the node is full.
     */
    private void insertSeparator(int pos, byte[] moves)  throws SQLException {
        int entryLen = ((NtxIndexFile)file).recordLength;
        int order = ((NtxIndexFile)file).order;
        if(order>count) {
            // move the last child ptr. one slot right
           ArrayUtil.copyBytes(data, getSlotOffset(count) - header.length, data, getSlotOffset(count + 1) - header.length, 4);

            // shift entries right from pos to open a hole
            for (int i = count - 1; i >= pos; --i) {
                ArrayUtil.copyBytes(data, getSlotOffset(i)-header.length, data, getSlotOffset(i + 1)-header.length, entryLen);
            }
            ArrayUtil.copyTo(moves, data, getSlotOffset(pos)-header.length);

            setCount(count + 1);
            dataDirty = true;
            this.flush();
        }
        else {
            // full: split this node
            splitInternal(pos,moves);
        }
    }
    
    /**
     * Works like splitAndInsert for internal nodes, with one difference: the right-most pointer in
     * slot order travels with the upper half.
     */
    private void splitInternal(int pos, byte[] moves) throws SQLException {
        int entryLen = ((NtxIndexFile)file).recordLength;
        int order = ((NtxIndexFile)file).order;
        byte[] pagesArr=new byte[NODE_SIZE];
        copyPointers(pagesArr,order,entryLen);
        byte[] separator;

        if (pos <= order / 2) {
            // upper half goes to the new page
            for (int i = 0; i < order / 2; ++i) {
                ArrayUtil.copyBytes(data, getSlotOffset(order / 2 +i)-header.length, pagesArr, entryOffset(pagesArr, i), entryLen);
            }

            // the last child ptr. goes too
            ArrayUtil.copyBytes(data, getSlotOffset(order)-header.length, pagesArr, entryOffset(pagesArr, order / 2), 4);

            // A separator arriving in the middle carries the pointer to the lower half, and that
            // pointer becomes this node's right-most pointer in slot order/2.
            if (pos == order / 2) {
                // the separator's child ptr. becomes this node's last child ptr.
                ArrayUtil.copyBytes(
                        moves, 0, data, getSlotOffset(order / 2)-header.length, 4);
                separator = moves;
                setCount(order / 2);
                dataDirty = true;
                this.flush();
            }
            else {
                // Entry order/2-1 goes up. Its pointer stays in slot order/2-1, which becomes the
                // right-most pointer once count is lowered.
                int s = getSlotOffset(order / 2-1);
                separator = ArrayUtil.copyRange(data, s-header.length,entryLen);
                // insert into the remaining lower half
                count = order / 2 - 1;
                // count is lowered without setCount, so insertSeparator has room and writes the
                // header.
                this.insertSeparator(pos, moves);
            }
        }
        else {
            // the middle entry becomes the separator
            {
                int s = getSlotOffset(order / 2);
               separator = ArrayUtil.copyRange(data, s-header.length, entryLen);
            }

            int i = pos - (order / 2 + 1);
            if(i>0) {
                // entries before pos
                for (int j = 0; j < i; ++j) {
                    ArrayUtil.copyBytes(data, getSlotOffset(order/2 +1+j)-header.length,
                            pagesArr,
                            entryOffset(pagesArr,j),
                            entryLen);
                }
            }

            ArrayUtil.copyFixed(moves, pagesArr, entryOffset(pagesArr, i), entryLen);

            // entries after pos
            for (int j=0; j < (order/2-1) - i; ++j) {
                ArrayUtil.copyBytes(data, getSlotOffset(order/2 +1+i+j)-header.length, pagesArr, entryOffset(pagesArr, i + 1 +j), entryLen);
            }

            // The right-most pointer follows the upper half.
            ArrayUtil.copyBytes(data, getSlotOffset(order)-header.length, pagesArr, entryOffset(pagesArr, order / 2), 4);

            setCount(order / 2);
            dataDirty = true;
            this.flush();
        }

        writeCount(pagesArr, order / 2);
        // New sibling page
        int G2P = file.allocatePage();
        file.getFile().writeAt(G2P,pagesArr);

        // insert the separator into the parent, or make a new root
        if (parent == null) {
            // reinsert as new root
            // 1. allocate a new page
            int G1P = file.allocatePage();
            // 2. write this node's contents to the new page
            file.getFile().writePairAt(G1P, header, data);
            // 3. this page becomes the new root
            BinaryCodec.writeIntLE(G1P,separator,0, 4);

            // the separator becomes the only entry of the new root
            int offset = getSlotOffset(0);

            // As with a leaf split, the root stays put and becomes one separator between G1P and
            // G2P.
            ArrayUtil.copyFixed(separator, data,
                    offset-header.length,entryLen);

            setCount(1);

            offset = getSlotOffset(count);

            BinaryCodec.writeIntLE(G2P,data,offset - header.length, 4);

            dataDirty = true;
            this.flush();
        }
        else {
            // insert the separator into the parent
            int i = findChildIndex();
            // write new 2nd half ptr. as new child slot:

            BinaryCodec.writeIntLE(G2P,parent.data,
                    ((com.valsalia.sql.dbf.IndexNode2) parent).getSlotOffset(i)-header.length,4);

            // This is NEW separator record:
            BinaryCodec.writeIntLE(offset,separator,0, 4);

            ((com.valsalia.sql.dbf.IndexNode2) parent).insertSeparator(
                    i, separator);
        }
    }
}
