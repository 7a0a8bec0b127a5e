package com.valsalia.sql.paradox;

import com.valsalia.buffer.ByteArrayList;
import com.valsalia.buffer.ByteCodec;
import com.valsalia.concurrent.PageFile;
import com.valsalia.global.BaseBlock;
import com.valsalia.global.Bytes;
import com.valsalia.global.NumericBytes;
import com.valsalia.global.SQLState;
import com.valsalia.global.ShortList;
import com.valsalia.sql.Comparisons;
import com.valsalia.sql.IndexCondition;
import com.valsalia.text.PatternMatcher;

import java.sql.SQLException;

/**
 * A paradox index data block. This representation is used to make complex
 * index operations easier like insert and delete.
 */
class IndexBlock extends BaseBlock {

    static final int HEADER_SIZE = 6; // four bytes for sibling pointers and two
                                      // bytes for data size

    byte[] data; // current block data

    int prevBlock; // block number of the preceding sibling (if any)

    int nextBlock; // block number of the following sibling (if any)

    int recordSize; // record length of the block

    int cursor = -1;

    int blockNumber = 0; // current block number

    int recordCount; // number of records in this block

    /**
     * Makes an index data block object.
     */
    IndexBlock(int blockSize, int recordSize) {
        data = new byte[blockSize];
        this.recordSize = recordSize;
    }

    /* Equality and hash code are based on the block number */
    public boolean equals(Object o) {

        /* Compare the block numbers */
        if ((o instanceof IndexBlock))
            return (blockNumber == ((IndexBlock) o).blockNumber);

        /* Compare with a number */
        if ((o instanceof Number))
            return blockNumber == ((Number) o).intValue();

        return false;
    }

    public int hashCode() {

        /* Hash code is block number */
        return blockNumber;
    }

    /* Error while parsing data block */
    private SQLException invalidBlockError(ParadoxIndex index, String message)
            throws SQLException {
        // Returns the exception rather than throwing it; callers throw it themselves.
        return SQLState.SQLException(message + " at position "
                + index.header.blockOffset(blockNumber) + " of " + index.file,
                139264);
    }

    /* Validate block, and throw exception if corrupt */
    protected void validate(ParadoxIndex index) throws SQLException {

        /* Read block data */
        if (index.header.readBlockData(blockNumber, data, index.pageFile) < 1024)
            throw invalidBlockError(index, "An invalid data block");

        /* Read block header */
        prevBlock = ByteCodec.readUnsigned(data, 0, 2); // numbers of siblings
        
        nextBlock = ByteCodec.readUnsigned(data, 2, 2);

        int dataSize = ByteCodec.readShort(data, 4, 2);

        /* Validate block data */
        recordCount = (dataSize / recordSize) + 1;
        // The count must fit the block, the size must be a whole number of records, and siblings
        // must lie within the file and not point to the block itself. Both siblings may be equal
        // only when they are both 0.
        if (recordCount < 0 || recordCount > index.header.recordsPerBlock
                // validate data size
                || (dataSize % recordSize) != 0 || nextBlock > index.header.fileBlockCount
                || prevBlock > index.header.fileBlockCount || blockNumber == nextBlock
                || blockNumber == prevBlock
                || (nextBlock == prevBlock && nextBlock != 0))
            throw invalidBlockError(index, "An invalid data block");
    }

    /**
     * Fills buffer with data records. Returns the number of records copied to
     * buffer 
     */
    protected int copyRecords(int position, byte[][] buffer, int offset,
            int maxRecords) {

        /* Do copy into the records */
        int count = recordCount - position;
        if (count <= 0)
            return 0;

        else if (count > maxRecords)
            count = maxRecords;

        /* Copy the data stored in the buffer */
        for (int from = HEADER_SIZE + position * recordSize, to = offset;
             to < offset + count;
             from += recordSize, to++) {
            System.arraycopy(data, from, buffer[to], 0, recordSize);
        }
        return count;
    }

    /**
     * Create an empty data block holding only its header.
     */
    protected static final byte[] createHeader(ParadoxHeader header)
            throws SQLException {

        /* Create new data block of the correct size */
        byte[] block = new byte[header.blockSize];

        /* Data size is the negative of record length */
        ByteCodec.write(-header.recordSize, block, 4, 2);

        /* Block header complete */
        return block;
    }

    /* Append record to the data block */
    protected void append2(byte[] record) {

        /* Add record to the data */
        Bytes.copy(record, 0, data, HEADER_SIZE + (recordCount * recordSize),
                recordSize);

        /* Count the new record */
        recordCount++;
    }

    /* Insert new record into the block */
    protected void insert(int position, byte[] record) {

        int from = HEADER_SIZE + position * recordSize;
        int to = from + recordSize;
        // The tail from position on is shifted up by one record before the new one is copied in;
        // position equal to recordCount moves nothing and appends. The caller must ensure the
        // block has room for one more record.
        int remainingSize = (recordCount - position) * recordSize;

        /* Create space for the insert */
        ByteCodec.move(data, from, to, remainingSize);

        /* Fill space with new values */
        Bytes.copy(record, 0, data, from, recordSize);

        /* Count the new record */
        recordCount++;
    }

    /* Find value in the block and remove it */
    protected Object find(ParadoxIndex index, int hint, byte[] pk,
            int pkSize, boolean getStackInfo) {

        /* Check the hint */
        if (hint >= 0) {
            int keyOffset = HEADER_SIZE + hint * recordSize;
            if (Bytes.compare(pk, 0, pkSize, data, keyOffset, pkSize) == 0)
                return removeAt(index, this, hint, keyOffset, getStackInfo);
        }

        int keyOffset = HEADER_SIZE;

        /* Iterate over the leaf records looking for a key match */
        for (int position = 0; position < recordCount; position++) {

            if (Bytes.compare(pk, 0, pkSize, data, keyOffset, pkSize) == 0)
                return removeAt(index, this, position, keyOffset,
                        getStackInfo);

            /* Move key and pointer offsets to next position on node */
            keyOffset += recordSize;
        }
        return null;
    }

    /* Find record reference and remove it */
    protected Object[] findRecord(ParadoxIndex index, byte[] pk,
            int pkSize) {

        int keyOffset = HEADER_SIZE;

        /* Iterate over the leaf records looking for a key match */
        for (int position = 0; position < recordCount; position++) {
            if (Bytes.compare(pk, 0, pkSize, data, keyOffset, pkSize) == 0)
                return (Object[]) removeAt(index, this, position, keyOffset, true);

            /* Move key and pointer offsets to next position on node */
            keyOffset += recordSize;
        }
        return null;
    }

    /**
     * Removes the record from the position within the node.
     */
    private static Object // either record or [record, stack info] array
    removeAt(ParadoxIndex index, IndexBlock node, int position, int keyAddress,
            boolean getStackInfo) {

        /* Retrieve required information */
        BlockRef stackInfo = null;
        // The stack entry is taken before the removal, so its keyBytes hold the node's former
        // first record, while fillEntry later stores the new first record in recordBytes.
        if (getStackInfo)
            stackInfo = IndexBlock.firstEntry(node);

        /* Get required data and move remaining values */
        byte[] oldRecord = new byte[node.recordSize];
        System.arraycopy(node.data, keyAddress, oldRecord, 0,
                node.recordSize);

        /* Shift the following records down */
        ByteCodec.move(node.data, keyAddress + node.recordSize, keyAddress,
                (node.recordCount - position - 1) * node.recordSize);

        /* Clean up unused data */
        Bytes.clear(node.data, keyAddress
                + (node.recordCount - position - 1) * node.recordSize,
                node.recordSize);

        /* Decrease records counter */
        node.recordCount--;

        /* Fill the stack information */
        if (getStackInfo)
            IndexBlock.fillEntry(stackInfo, node, ParadoxHeader
                    .isIndexedType(index.header.fileType));

        // Returns the removed record alone, or a two-element array of the record and its stack
        // entry when getStackInfo is set.
        return (getStackInfo ? new Object[] { oldRecord,
                stackInfo } : (Object) oldRecord);
    }

    /* Overwrite the record at the position */
    protected void getRecord(int position, byte[] record) {

        /* Set data */
        Bytes.copy(record, 0, data, HEADER_SIZE + (position * recordSize),
                recordSize);
    }

    /* Write header to data block */
    protected void writeHeader(PageFile pageFile,
            ParadoxHeader header) throws SQLException {

        /* Write block header */
        ByteCodec.write(prevBlock, data, 0, 2);
        ByteCodec.write(nextBlock, data, 2, 2);
        // Inverse of the decoding in validate: an empty block stores -recordSize, and 4 records of
        // size 10 store 30.
        ByteCodec.write((recordCount - 1) * recordSize, data, 4, 2);

        /* Write to file */
        header.writeBlockData(blockNumber, data, pageFile);
    }

    /**
     * Moves the records from the position on into the next block
     */
    protected void splitInto(int position, IndexBlock next) {

        /* Copy the tail of the block to next block */
        int count = recordCount - position;
        if (count > 0) {
            int sourceOffset = HEADER_SIZE + (recordCount - count)
                    * recordSize;
            Bytes.copy(data, sourceOffset, next.data, HEADER_SIZE, count
                    * recordSize);
            Bytes.clear(data, sourceOffset, count * recordSize);

            /* Adjust block record counters */
            next.recordCount = count;
            recordCount -= count;

        } else {
            next.recordCount = 0;
        }
    }

    /*
     * Searches for the value starting from the middle and branching down using
     * binary search.
     */
    private static final int search(byte[] key, int offset, int length,
            byte[][] criteria, int testCode, Object marker) throws SQLException {
        // Result bits: 1 = matches, 2 = key is above the criteria, 4 = key is below them, 0 = no
        // match but not outside the range either.
        return searchRange(key, offset, length, criteria, testCode, marker,
                (criteria.length - 1) / 2, 0, criteria.length - 1);
    }

    /* Do a search within a range */
    private static final int searchRange(byte[] key, int offset, int length,
            byte[][] criteria, int testCode, Object marker, int median,
            int min, int max) throws SQLException {

        /* Condition always true */
        if (testCode == 76)
            return 1;

        /* Compare with middle key */
        int order = Bytes.compareKey(key, offset, length, criteria[median]);

        switch (testCode) {

        case 33:

            /* Not exact match; so definitely not found */
            if ((order != 0) && (order != Integer.MAX_VALUE)) {
                if (order > 0)
                    return 2;
                else
                    return 4;
            }

            /* Match the value against the operands */
            Object criterion2 = Bytes.toObject(key, offset, length);
            Boolean test = PatternMatcher.matches(criterion2,
                    (Object[]) marker, 0, null);
            return (test instanceof Boolean && test.booleanValue()) ? 1
                    : 0;

        case 35:

            /* Test if specified is within */
            if (order == 0)
                return 1;

            /* Search upper half */
            if (order > 0)
                min = median + 1;

            /* Search lower half */
            else
                max = median - 1;

            /* Divide bisection */
            int middle = (min + max) / 2;
            // Stops when the range is empty or the bisection no longer moves. A key above the last
            // criterion gives 2 and one below the first gives 4. Anything in between gives 0, so
            // scans continue past it.
            if (min > max || middle == median)
                return (order > 0) ? ((median >= (criteria.length - 1)) ? 2
                        : 0)
                        : ((median <= 0) ? 4 : 0);

            /* Search again, this time on smaller halves */
            return searchRange(key, offset, length, criteria, testCode, marker,
                    middle, min, max);

        case 36:

            /* Test if specified is within */
            if (order == 0)
                return 1;

            /* Move on while the key is not below the value */
            if (median < max) {
                if (order < 0)
                    return 4;
                return searchRange(key, offset, length, criteria, testCode,
                        marker, median + 1, min, max);
            }

            /* Last position reached */
            return (order > 0) ? 2 : 1;

        default:

            /* All others test the comparison against the operator */
            return Comparisons.test(order, testCode);
        }
    }

    /* Evaluate index value compared to criteria */
    private static int evaluate(byte[] data, int valueOffset,
            ParadoxIndex index, IndexCondition criteria) throws SQLException {

        /* key comparison */
        int position; // field position within the data block

        ParadoxField fieldInfo; // field header

        // Bit 1 means all criteria match. Example: if the first column returns 2 (past range, no
        // match), result becomes 3 and is then cleared to 2.
        int result = 1; // result of search

        /* Test each condition */
        for (int criterionIndex = 0; criterionIndex < criteria.fields.length;
                criterionIndex++) {

            /* Map condition field to index column */
            position = index.fieldToPosition[criteria.fields[criterionIndex]];
            fieldInfo = index.header.columns[position];

            /* Test criterion */
            int andNode = search(data, valueOffset + fieldInfo.offset,
                    fieldInfo.dataType(),
                    criteria.values[criterionIndex],
                    criteria.operators[criterionIndex],
                    criteria.operands[criterionIndex]);

            /* Keep the result of the first index column */
            if (position == 0)
                result |= andNode;

            /* Condition failed */
            if ((andNode & 1) == 0) {

                /* Clear the match bit */
                if ((result & 1) != 0)
                    result -= 1;

                break;
            }

            /* Stop when past the range */
            if ((andNode & 2) != 0)
                break;
        }

        return result;
    }

    /* Scan from the index position determined by criteria */
    protected void scan(Object output, ParadoxIndex index,
            IndexCondition criteria) throws SQLException {

        /* Initialize search in the node */
        int recordOffset = HEADER_SIZE;

        /* Iterate through all values in the node */
        for (int slot = 0; slot < recordCount; slot++) {

            /* Evaluate record */
            int searchCode = evaluate(data, recordOffset, index, criteria);

            /* Test if criteria boundaries were trespassed */
            if ((searchCode & 2) != 0)
                return;

            /* Test if criteria are fulfilled */
            if ((searchCode & 1) != 0) {

                /* No primary index - collect entry references */
                if (index.primaryIndex == null) {
                    int key = index.header.keyLength;
                    ((ByteArrayList) output).add(ParadoxIndex
                            .buildEntryRef(this, slot, key));
                }

                /* Otherwise collect the record pointer */
                else {
                    short recordPointer = readPointer(data, recordOffset
                            + index.header.keyLength);
                    ((ShortList) output).add(recordPointer);
                }
            }

            /* Move to next record to test */
            recordOffset += recordSize;
        }
    }

    /**
     * Reads a two-byte pointer whose sign bit is stored inverted: a negative stored value loses
     * the bit (0x8005 reads as 5), a positive non-zero one gains it and becomes negative, and zero
     * stays zero. Zero and negative results are rejected as child pointers by the "<= 0" checks.
     */
    private static final short readPointer(byte[] data, int recordOffset) {
        short recno = NumericBytes.readShort(data, recordOffset, 2);

        /* Flip the sign bit */
        if (recno < 0)
            recno = (short) (recno & 0x7FFF);
        else if (recno != 0)
            recno = (short) (recno | 0x8000);

        return recno;
    }

    /* Write pointer at position */
    protected static final void writePointer(int pointer, byte[] data, int address) {

        NumericBytes.readShort(data, address, 2);

        /* Set new pointer */
        NumericBytes.write(pointer, data, address, 2);

        /* Fix bit sign */
        if (data[address] >= 0)
            data[address] |= 128;
        else
            data[address] &= 127;
    }

    /* Retrieve the first record within node */
    private static final byte[] firstRecord(IndexBlock node) {

        /* Get the first key */
        byte[] firstKey = new byte[node.recordSize];
        System.arraycopy(node.data, HEADER_SIZE, firstKey, 0,
                firstKey.length);

        return firstKey;
    }

    /* Make a stack entry holding the first record within node */
    protected static final BlockRef firstEntry(IndexBlock node) {
        BlockRef entry = new BlockRef();
        entry.keyBytes = firstRecord(node);
        return entry;
    }

    /* Produce an index stack info from node */
    protected static final BlockRef toEntry(IndexBlock node, boolean pureIndex) {
        BlockRef entry = new BlockRef();
        entry.recordBytes = firstRecord(node);
        entry.blockNumber = node.blockNumber;
        if (pureIndex)
            entry.count = node.recordCount;
        else
            entry.count = totalPointers(node);
        return entry;
    }

    /* Fill a stack information with values for this node */
    protected static final void fillEntry(BlockRef info,
            IndexBlock node, boolean pureIndex) {

        /* Fill information data */
        info.recordBytes = firstRecord(node);
        info.blockNumber = node.blockNumber;

        // Pure index nodes report their record count; other nodes report the sum of the per-record
        // pointer values.
        if (pureIndex)
            info.count = node.recordCount;
        else
            info.count = totalPointers(node);
    }

    /* Sums the values stored at the end of each record */
    protected static final int totalPointers(IndexBlock node) {

        /* Offset of the value in the first record */
        int pointerOffset = HEADER_SIZE + node.recordSize - 4;
        int total = 0;

        for (int slot = 0; slot < node.recordCount; slot++) {
            total += readPointer(node.data, pointerOffset);
            pointerOffset += node.recordSize;
        }
        return total;
    }

    /**
     * Scans all index entries below this node.
     */
    protected void traverse(Object output, ParadoxIndex index, 
            int depth, IndexCondition criteria) throws SQLException {

        /* Empty node */
        if (recordCount == 0)
            return;

        /* Descend through the node */
        int keyAddress = HEADER_SIZE;
        // Each record pairs a key with the child holding keys from that key up to the next
        // record's key, so the next key decides whether this child can be skipped or ends the
        // scan. The last child has no successor and is always visited.
        for (int slot = 0; slot < recordCount - 1; slot++) {

            /* Evaluate the key of the next record */
            int valueCode = evaluate(data, keyAddress + recordSize, index,
                    criteria);

            /* Child may hold matching entries */
            if ((valueCode & 4) == 0) {

                /* Get child pointer and visit node */
                int child = readPointer(data, keyAddress
                        + index.header.keyLength);
                descend(child, output, index, depth, this, criteria);
            }

            /* Stop once past the range */
            if ((valueCode & 2) != 0)
                return;

            /* Go to next record */
            keyAddress += recordSize;
        }
        int child = readPointer(data, keyAddress + index.header.keyLength);
        descend(child, output, index, depth, this, criteria);
    }

    /* Descend into a child node or the primary index */
    private static void descend(int child, Object output,
            ParadoxIndex index, int depth, IndexBlock node, IndexCondition criteria)
            throws SQLException {

        /* Check calculated child block */
        if (child <= 0) {
            throw node.invalidBlockError(index,
                    "An invalid index data block");
        }

        /* Inner node */
        if (depth > 1) {
            index.getNode(child).traverse(output, index, depth - 1,
                    criteria);
        }

        /* Primary index */
        else
            index.primaryIndex.setValue(child, output, criteria);
    }

    /**
     * Goes down within the index and returns a structure holding the required
     * record and the stack information required to branch the index again.
     */
    protected Object[] locate(ParadoxIndex index, int depth,
            byte[] criterion, int keySize, ParadoxIndex[] indexes)
            throws SQLException {

        int comparison;
        int locationOffset;

        int targetIndex = 0;

        /* Get index information */
        locationOffset = HEADER_SIZE + targetIndex * recordSize;

        /* Empty block */
        if (recordCount == 0) {

            /* Something is wrong */
            if (index.primaryIndex.header.recordCount > 0
                    || index.header.recordCount > 0 || depth > 1)
                throw invalidBlockError(index, "An invalid index data block");

            /* Add the first pointer */
            writePointer(index.primaryIndex.header.fileStatus, data,
                    locationOffset + keySize);
            recordCount++;
            index.header.recordCount++;
        }

        /* cursor while not end of block */
        for (; targetIndex < recordCount - 1; targetIndex++) {

            /* Break out if the next key is greater than the criterion */
            comparison = Bytes.compare(data, locationOffset + recordSize,
                    keySize, criterion, 0, keySize);
            if (comparison > 0)
                break;

            locationOffset += recordSize;
        }

        /* cursor */
        int child = readPointer(data, locationOffset + keySize);
        return locateIn(child, index, depth, this, targetIndex, criterion,
                keySize, indexes);
    }

    /* Do the record location */
    private static Object[] locateIn(int pointer,
            ParadoxIndex index, int depth, IndexBlock node, int position,
            byte[] criterion, int keySize, ParadoxIndex[] indexes)
            throws SQLException {

        /* Check validity of found locator */
        Object[] info;
        if (pointer <= 0)
            throw node.invalidBlockError(index,
                    "An invalid index data block");

        /* Nested index */
        if (depth > 1)
            info = index.getNode(pointer).locate(index, depth - 1, criterion,
                    keySize, indexes);

        /* Record value */
        else
            info = index.primaryIndex.fetchRecords(pointer, criterion,
                    keySize, indexes);

        /* Copy location data */
        node.getRecord(position, ParadoxIndex.buildBlockBytes(
                (BlockRef) info[1], keySize));
        node.writeHeader(index.pageFile, index.header);

        // A non-null info[2] means the child was split. The new sibling's entry goes right after
        // the child's slot, and readEntry's own stack info replaces the child's, since this node
        // may split in turn.
        if (info[2] != null) {

            /* Child was split - add its new entry */
            Object[] tempInfo = (Object[]) index.readEntry(node,
                    position + 1, ParadoxIndex.buildBlockBytes(
                            (BlockRef) info[2], keySize), indexes, true);

            info[1] = tempInfo[1];
            info[2] = tempInfo[2];
        }

        /* Fill the node */
        else {
            BlockRef stackEntry = firstEntry(node);
            fillEntry(stackEntry, node, false);
            info[1] = stackEntry;
        }

        return info;
    }

    /**
     * Finds the insert position of the key within this block and adds it there.
     */
    protected Object[] insertRecord(ParadoxIndex index, byte[] key,
            int keySize, ParadoxIndex[] indexes) throws SQLException {

        int position = 0;
        int locationOffset = HEADER_SIZE;
        // Breaks at the first key greater than the new one, so an equal key is inserted after the
        // existing ones where duplicates are allowed.
        for (; position < recordCount; position++) {
            int comparison = Bytes.compare(data, locationOffset, keySize, key,
                    0, keySize);
            if (comparison > 0)
                break;

            /* Duplicate keys are not allowed here */
            if (comparison == 0
                    && ParadoxHeader.isFixedType(index.header.fileType))
                throw invalidBlockError(index,
                        "Failed to insert new data for primary key violation ");

            locationOffset += recordSize;
        }
        return (Object[]) index.readEntry(this, position, key, indexes, true);
    }

    /**
     * Removes the required record and makes the stack information required to
     * branch the index again.
     */
    protected Object[] deleteRecord(ParadoxIndex index, int depth,
            byte[] pk, int sourceKeySize) throws SQLException {

        int comparison;
        int locationOffset;

        int targetIndex = 0;

        /* Get index information */
        locationOffset = HEADER_SIZE + targetIndex * recordSize;

        /* Empty block */
        if (recordCount == 0)
            return null;

        /* cursor while not end of block */
        for (; targetIndex < recordCount - 1; targetIndex++) {

            /* Break out if the next key is greater than the criterion */
            comparison = Bytes.compare(data, locationOffset + recordSize,
                    sourceKeySize, pk, 0, sourceKeySize);
            if (comparison > 0)
                break;

            locationOffset += recordSize;
        }

        /* cursor */
        int pointer = readPointer(data, locationOffset + sourceKeySize);
        return deleteIn(pointer, index, depth, this, targetIndex,
                locationOffset, pk, sourceKeySize);
    }

    /* Do the record deletion traversal */
    private static Object[] 
    deleteIn(int pointer, ParadoxIndex index, int depth, IndexBlock node,
            int position, int locationOffset, byte[] pk, int sourceKeySize)
            throws SQLException {

        /* Check validity of found locator */
        Object[] info;
        if (pointer <= 0)
            throw node.invalidBlockError(index,
                    "An invalid index data block");

        /* Nested index */
        if (depth > 1)
            info = index.getNode(pointer).deleteRecord(index, depth - 1,
                    pk, sourceKeySize);

        /* Record value */
        else {

            if (ParadoxHeader.isFixedType(
                    index.primaryIndex.header.fileType))
                info = (Object[]) index.primaryIndex
                        .findValue(pointer, pk, true);

            else
                info = (Object[]) index.primaryIndex.getValues(pointer, pk);
        }

        /* Not found pointer */
        if (info == null)
            return null;

        BlockRef entryRef = (BlockRef) info[1];
        // A child that still has entries only needs its separator refreshed; a child left with
        // none has its entry removed from this node.
        if (entryRef.count > 0) {

            /* Copy location data */
            node.getRecord(position, ParadoxIndex.buildBlockBytes(entryRef,
                    sourceKeySize));
            node.writeHeader(index.pageFile, index.header);

            /* Fill the node */
            BlockRef stackEntry = firstEntry(node);
            fillEntry(stackEntry, node, false);
            info[1] = stackEntry;
        }

        /* Child is empty */
        else {

            /* Remove record from node */
            entryRef = (BlockRef) ((Object[]) removeAt(index, node, position,
                    locationOffset, true))[1];
            index.releaseNode(node);

            /* Set the latest value */
            info[1] = entryRef;

            // The index record count is decremented per removed entry, and when it reaches zero
            // the sort order id is reset to 1.
            index.header.recordCount--;
            if (index.header.recordCount <= 0)
                index.header.sortOrderId = 1;

            /* Release page buffer */
            index.releaseBuffer();
        }

        return info;
    }

    /**
     * Update the required criterion record. Returns null if record is not found
     * or its reference if the record is found and updated.
     */
    protected byte[] updateRecord(ParadoxIndex index, int position,
            byte[] criterion, int keySize, byte[] newKey) {

        /* Check the precalculated value */
        if (position >= 0) {
            int key2Offset = HEADER_SIZE + (position * recordSize);
            // The hinted slot is tried before the full scan. newKey replaces the whole record, so
            // it must be at least recordSize bytes.
            if (Bytes.compare(criterion, 0, keySize, data, key2Offset, keySize) == 0) {

                /* Replace record */
                getRecord(position, newKey);
                return ParadoxIndex.buildEntryRef(this, position,
                        keySize);
            }
        }

        /* Search key on leaf */
        int key2Offset = HEADER_SIZE;
        for (int slot = 0; slot < recordCount; slot++) {
            if (Bytes.compare(criterion, 0, keySize, data, key2Offset, keySize) == 0) {

                /* Replace record */
                getRecord(slot, newKey);
                return ParadoxIndex.buildEntryRef(this, slot, keySize);
            }

            /* Move key and pointer offsets to next position on node */
            key2Offset += recordSize;
        }
        return null;
    }

    /* Update a single record on the given node */
    protected static byte[] updateIn(IndexBlock node,
            byte[] criterion, int keySize) {
        int locationOffset = HEADER_SIZE;

        for (int slot = 0; slot < node.recordCount; slot++) {
            if (Bytes.compare(criterion, 0, keySize, node.data, locationOffset,
                    keySize) == 0) {

                // The criterion itself overwrites the matching record, so it must be a full record
                // of recordSize bytes.
                node.getRecord(slot, criterion);
                return ParadoxIndex.buildEntryRef(node, slot, keySize);
            }

            /* Next address */
            locationOffset += node.recordSize;
        }

        return null;
    }

    /**
     * Update the required criterion record. Returns null if record is not found
     * or its reference if the record is found and updated.
     */
    protected byte[] updateChild(ParadoxIndex index, int depth,
            byte[] pk, int sourceKeySize, byte[] primaryKey)
            throws SQLException {

        int comparison;
        int locationOffset;

        int targetIndex = 0;

        /* Get index information */
        locationOffset = HEADER_SIZE + targetIndex * recordSize;

        /* Empty block */
        if (recordCount == 0)
            return null;

        /* cursor while not end of block */
        for (; targetIndex < recordCount - 1; targetIndex++) {

            /* Break out if the next key is greater than the criterion */
            comparison = Bytes.compare(data, locationOffset + recordSize,
                    sourceKeySize, pk, 0, sourceKeySize);
            if (comparison > 0)
                break;

            locationOffset += recordSize;
        }

        /* cursor */
        int child = readPointer(data, locationOffset + sourceKeySize);
        return updateChildIn(child, index, depth, this, targetIndex,
                locationOffset, pk, sourceKeySize, primaryKey);
    }

    /* Do the record update */
    private static byte[] 
    updateChildIn(int child, ParadoxIndex index, int depth, IndexBlock node,
            int position, int locationOffset, byte[] pk, int sourceKeySize,
            byte[] primaryKey) throws SQLException {

        /* Check validity of found locator */
        if (child <= 0)
            throw node.invalidBlockError(index,
                    "An invalid index data block");

        /* Nested index */
        if (depth > 1)
            return index.getNode(child).updateChild(index, depth - 1, pk,
                    sourceKeySize, primaryKey);

        if (ParadoxHeader.isFixedType(index.primaryIndex.header.fileType)) {

            /* The located block must be the one holding the key */
            int valuesPointer = index.getBlockNumber(pk);
            // For fixed types the descent must land on the same block that getBlockNumber computes
            // for the key; any other block means the index disagrees with the data.
            if (child != valuesPointer)
                throw node.invalidBlockError(index,
                        "An invalid index data block");

            return index.primaryIndex.lookupBytes(child, pk, primaryKey);
        } else
            return index.primaryIndex.getIndexBytes(child, primaryKey);
    }
}
