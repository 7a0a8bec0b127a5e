/*
 * Layers buffered row entries over the rows the parent cursor reads, sorting them into two maps by
 * the sign of their id. Non-negative ids overlay base rows of the same id; negative ids are extra
 * rows that come after the last base row. applyRecord and applyRowChange keep the maps and the
 * optional indexes in step, and openRows and fetchChain merge buffered rows into predicate
 * results. moveTo and moveRelative translate positions across both kinds of row, with id 0 in slot
 * 0 meaning before the first row and tempIdCounter meaning after the last. At
 * handle.isolationLevel 1, ids of discarded negative rows are redirected through indexMap.
 */
package com.valsalia.sql;

import java.sql.SQLException;

import com.dorlafen.global.ByteArrayUtil;
import com.dorlafen.global.ErrorFactory;
import com.dorlafen.global.IntList;
import com.dorlafen.global.IntIntMap;
import com.valsalia.concurrent.ConnectionConfig;
import com.valsalia.data.RowSource;
import com.valsalia.data.RowUtil;

public class ScrollableResultSet extends ResultSetCursor {

    /**
     * Entries with negative typeCode, keyed by that id; fetchNext counts them after the base rows,
     * and moveTo serves them in this map's order.
     */
    private ResultSlotMap negativeRows = new ResultSlotMap();
    /**
     * Entries with non-negative typeCode; fillRowBuffer lays them over loaded base rows, and
     * mergeBufferedRows adds or drops their ids in results.
     */
    private ResultSlotMap positiveRows = new ResultSlotMap();
    /**
     * Maps a discarded negative id to the request.caseIndex given at discard time; it is written
     * and read only when handle.isolationLevel is 1.
     */
    private IntIntMap indexMap = new IntIntMap( 16 );
    /**
     * Next id that nextTempId hands out. It starts at -1 and only decreases, so its current value
     * belongs to no id issued yet and can mark the after-last position.
     */
    private int tempIdCounter = -1;

    ScrollableResultSet( Transaction transaction, String name, ConnectionProperties properties, int timeout, ConnectionConfig config ) {
        super( transaction, name, properties, timeout, config );
    }

    /**
     * The entry is buffered whatever the type. If indexes exist, types -68 and 64 send right to
     * dispatchStream, 67 sends left and right as a pair, and 68 sends left to
     * dispatchUpdateStream; other types only buffer.
     */
    public void applyRecord( int type, KeyEntry entry ) throws SQLException {
        if( entry.typeCode < 0 ) negativeRows.add( entry, entry.typeCode );
        else positiveRows.add( entry, entry.typeCode );
        if( indexes == null ) return;
        switch( type ) {
        case -68:
        case 64:
            indexes.dispatchStream( entry.typeCode, entry.right, config.flags, config.charSet );
            break;

        case 67:
            indexes.dispatchPairStreams( entry.typeCode, entry.left, entry.right, config.flags, config.charSet );
            break;

        case 68:
            indexes.dispatchUpdateStream( entry.typeCode, entry.left, config.flags, config.charSet );
            break;

        default:break;
        }
    }

    /**
     * Removes the entry with id request.caseIndex and mirrors applyRecord for request.mode, with
     * the stream calls exchanged and the pair order swapped. An id that is not buffered leaves the
     * indexes untouched.
     */
    public void applyRowChange( LobRequest request ) throws SQLException {
        KeyEntry entry = null;
        if( request.caseIndex < 0 ) {
            entry = (KeyEntry)negativeRows.removeById( request.caseIndex );
        }
        else {
            entry = (KeyEntry)positiveRows.removeById( request.caseIndex );
        }
        if( entry == null ) return;
        if( indexes == null ) return;
        switch( request.mode ) {
        case -68:
        case 64:
            indexes.dispatchUpdateStream( entry.typeCode, entry.right, config.flags, config.charSet );
            break;
        case 67:
            indexes.dispatchPairStreams( entry.typeCode, entry.right, entry.left, config.flags, config.charSet );
            break;
        case 68:
            indexes.dispatchStream( entry.typeCode, entry.left, config.flags, config.charSet );
            break;
        default:break;
        }
    }

    /**
     * A buffered row is copied into writer, and copyFrom's return replaces the incoming bitmap. A
     * non-negative id with no entry returns bitmap unchanged. A missing negative id is followed
     * through indexMap at isolationLevel 1; failing that, it raises error code 393216.
     */
    public int fetchValue( int idx, BinaryContent writer, int bitmap ) throws SQLException {
        KeyEntry entry = (KeyEntry)( ( idx < 0 ) ? negativeRows : positiveRows ).getOrdered( idx );
        if( entry == null ) {
            if( idx < 0 ) {
                if( handle.isolationLevel == 1 ) {
                    int tdi = indexMap.get( idx );
                    if( tdi != Integer.MIN_VALUE ) {
                        return fetchValue( tdi, writer, bitmap );
                    }
                }
                if( entry == null )
                    throw ErrorFactory.create( "Failed to go Record " + idx + " of table " + describe(), 393216 );
            }
        }
        else bitmap = writer.copyFrom( entry.right );
        return bitmap;
    }

    /**
     * Base count plus every buffered negative row; for example, 10 base rows and 3 negative rows
     * give 13.
     */
    public int fetchNext( boolean asc ) throws SQLException {
        return baseRowCount( asc ) + negativeRows.size();
    }

    /**
     * Drops the first negative entry matching rowId and sends its right stream to
     * dispatchUpdateStream. At isolationLevel 1, rowId is then mapped to request.caseIndex, so
     * later lookups of that id in fetchValue and moveTo land on that row.
     */
    protected void discardRow( int rowId, LobRequest request ) throws SQLException {
        KeyEntry entry = (KeyEntry)negativeRows.removeFirstMatch( rowId );
        if( entry == null ) return;
        if( indexes != null )
            indexes.dispatchUpdateStream( entry.typeCode, entry.right, config.flags, config.charSet );
        if( handle.isolationLevel == 1 ) {
            indexMap.put( rowId, request.caseIndex );
        }
    }

    public void onOpen() {
        super.onOpen();
        // Buffered rows are discarded after the parent's open handling, so the cursor starts with
        // empty maps.
        clearBuffers();
    }

    public void onClose() {
        super.onClose();
        clearBuffers();
    }

    /**
     * Each entry's count() is passed to invalidateRow before its map is cleared, because clearing
     * drops the entries that carry those values. indexes, if present, is deactivated last.
     */
    private void clearBuffers() {
        for( int i = 0; i < negativeRows.size(); i++ ) {
            invalidateRow( negativeRows.get( i ).count() );
        }
        negativeRows.clear();
        for( int i = 0; i < positiveRows.size(); i++ ) {
            invalidateRow( positiveRows.get( i ).count() );
        }
        positiveRows.clear();
        if( indexes != null ) indexes.deactivate();
    }

    /**
     * Writes every non-deleted buffered row, negative ids first, to indexes. Rows that pass the
     * buffer's filter, or all rows when it has none, go through the duplicate check, with the
     * entry's position inside its own map. indexes is used here without a null check, so it must
     * be set beforehand.
     */
    protected void flushPendingRows( BaseStream buffer ) throws SQLException {
        for( int i = 0; i < negativeRows.size(); i++ ) {
            KeyEntry entry = (KeyEntry)negativeRows.get( i );
            if( getHandler().isDeleted( entry.right ) ) continue;
            indexes.writeStream( entry.typeCode, entry.right );
            if( buffer.getFilter() == null || RowUtil.matches( buffer.getFilter(), config.flags, config.charSet ) ) {
                buffer.checkDuplicate( RowUtil.convert( buffer.getOwner(), config.flags, config.charSet ), i, config.flags, config.charSet );
            }
        }
        for( int i = 0; i < positiveRows.size(); i++ ) {
            KeyEntry entry = (KeyEntry)positiveRows.get( i );
            if( getHandler().isDeleted( entry.right ) ) continue;
            indexes.writeStream( entry.typeCode, entry.right );
            if( buffer.getFilter() == null || RowUtil.matches( buffer.getFilter(), config.flags, config.charSet ) ) {
                buffer.checkDuplicate( RowUtil.convert( buffer.getOwner(), config.flags, config.charSet ), i, config.flags, config.charSet );
            }
        }
    }

    /**
     * A positive rowId is kept only when its buffered entry is live, passes codec.condition if one
     * is set, and encodes to exactly data. Otherwise, or when rowId arrives as 0, the id comes
     * from indexes.fetchValue. A positive id with no entry, or a negative id, is returned as
     * given. Example: rowId 5 whose buffered row now encodes differently becomes 0 and is resolved
     * through the index.
     */
    public int verifyRow( int rowId, byte[] data, Object buffer, TableRef chunkSize, CachedCodec codec, int options, String name ) throws SQLException {
        Object row = null;
        if( rowId > 0 ) {
            KeyEntry entry = (KeyEntry)positiveRows.getOrdered( rowId );
            if( entry != null ) {
                if( getHandler().isDeleted( entry.right ) ) {
                    rowId = 0;
                }
                else {
                    // Binding and the condition and expression evaluation happen under one lock,
                    // so no other thread synchronizing on chunkSize can bind a different row
                    // between them.
                    synchronized( chunkSize ) {
                        chunkSize.bind( entry.typeCode, entry.right );
                        if( codec.condition != null && !RowUtil.matches( codec.condition, options, name ) ) {
                            rowId = 0;
                        }
                        else {
                            row = RowUtil.convert( codec.expression, options, name );
                        }
                    }
                    if( rowId > 0 && !ByteArrayUtil.areEqual( codec.encode( row, options, name ), data ) ) {
                        rowId = 0;
                    }
                }
            }
        }
        if( rowId == 0 ) {
            BaseStream stream = getStream( codec );
            rowId = indexes.fetchValue( stream, buffer, config, config.charSet );
        }
        return rowId;
    }

    /**
     * Loads the entry into slot 0 of dataBlock, putting its id in buffer[0] and its right data in
     * block 0 with the copied length recorded. mergeBufferedRows calls this before each predicate
     * test.
     */
    protected static void bindRow( IntBlockBuffer dataBlock, KeyEntry entry ) {
        dataBlock.buffer[0] = entry.typeCode;
        dataBlock.blockLengths[0] = dataBlock.blocks[0].copyFrom( entry.right );
        dataBlock.clearRows( 0, 1 );
    }

    /**
     * Parent's row count alone; moveTo and moveRelative use it as the boundary where negative rows
     * begin.
     */
    protected int baseRowCount( boolean asc ) throws SQLException {
        return super.fetchNext( asc );
    }

    protected boolean isBufferEmpty() {
        return positiveRows.size() == 0 && negativeRows.size() == 0;
    }

// each further condition filters the rows left by the previous ones
    protected SequenceCursor fetchChain( AbstractGrid eid, Object[] predicates, int[] order, int options ) throws SQLException {
        if( isBufferEmpty() ) return super.fetchChain( eid, predicates, order, options );
        ColumnCondition esegs = (ColumnCondition)predicates[order[0]];
        // This is the overriding openRows, so the first result already holds buffered rows. The
        // loop stops once a result is empty.
        RowIterator r1 = openRows( eid, esegs, options );
        int columnIndex = esegs.prefixChar;
        for( int i = 1; i < order.length && r1.getLength() != 0; i++ ) {
            ColumnCondition seg2 = (ColumnCondition)predicates[order[i]];
            r1 = buildResult( columnIndex, (BlockArray)eid, r1, seg2, options );
        }
        return r1.createCursor( esegs.defaultWidth );
    }

    /**
     * Results over 8 rows are joined on columnIndex with a fresh openRows for seg, which merges
     * buffered rows too. The name passed on is null in both branches.
     */
    private final RowIterator buildResult( int columnIndex, BlockArray buf, RowIterator result, ColumnCondition seg, int options ) throws SQLException {
        final String message = null;
        if( result.getLength() <= 8 ) { // small results are checked row by row
            IntList rows = collectMatches( buf, result, seg, options );
            return new ResultRows( message, rows, result.direction );
        }
        return ColumnKeys.join( message, columnIndex, result, openRows( buf, seg, options ) );
    }

    /**
     * Loads each incoming id into buf with moveTo, so buffered overlays apply. Rows that fail to
     * load or are marked deleted are skipped. Ids whose row matches seg are kept in the incoming
     * order.
     */
    private IntList collectMatches( BlockArray buf, RowIterator in, RowSource seg, int options ) throws SQLException {
        IntList out = new IntList( in.getLength() );
        in.reset();
        while( in.hasNext() ) {
            if( moveTo( in.getIndex(), buf, 1 ) && !getHandler().isDeletedAt( buf, 0 ) ) {
                if( RowUtil.matches( seg, options, config.charSet ) ) out.add( in.getIndex() );
            }
        }
        return out;
    }

    /**
     * The cast in the merge call requires eid to be an IntBlockBuffer.
     */
    protected RowIterator openRows( AbstractGrid eid, ColumnCondition seg, int options ) throws SQLException {
        RowIterator result = super.openRows( eid, seg, options );
        result = mergeBufferedRows( result, (IntBlockBuffer)eid, seg, options, config.charSet );
        return result;
    }

    /**
     * Each live positive entry is bound into slot 0 of block and tested against pred. A match
     * missing from base is appended; a non-match or deleted entry present in base is removed.
     * Matching live negative entries are appended after that. This work happens only when positive
     * rows meet a non-empty base or negative rows exist; otherwise, or when nothing changes, base
     * itself is returned.
     */
    protected RowIterator mergeBufferedRows( RowIterator base, IntBlockBuffer block, ColumnCondition pred, int flags, String context ) throws SQLException {
        if( ( positiveRows.size() != 0 && base.getLength() != 0 ) || negativeRows.size() != 0 ) {
            block.position = 0;
            block.rowCount = 1;
            IntList buffer = new IntList();
            IntList remove1 = new IntList();
            IntList add = new IntList();
            if( positiveRows.size() > 0 ) {
                IntIntMap idx;
                // ResultRows supplies its id-to-position map through getCachedRows; for other
                // results the ids are written into buffer first and mapped from there.
                if( base instanceof ResultRows ) {
                    idx = ( (ResultRows)base ).getCachedRows();
                }
                else {
                    base.writeTo( buffer );
                    idx = buffer.toIndexMap();
                }
                for( int i = 0; i < positiveRows.size(); i++ ) {
                    KeyEntry entry = (KeyEntry)positiveRows.get( i );
                    // index is the id's position in base, and a negative value means the id is
                    // absent.
                    int index = idx.get( entry.typeCode );
                    if( getHandler().isDeleted( entry.right ) ) {
                        if( index >= 0 ) remove1.add( index );
                        continue;
                    }
                    bindRow( block, entry );
                    if( RowUtil.matches( pred, flags, context ) ) {
                        if( index < 0 ) add.add( entry.typeCode );
                    }
                    else if( index >= 0 ) remove1.add( index );
                }
                if( remove1.size() == 0 && add.size() == 0 && negativeRows.size() == 0 ) return base;
                // On the ResultRows path buffer has not been filled yet, so the base ids are
                // written now.
                if( buffer.size() == 0 ) base.writeTo( buffer );
                if( remove1.size() > 0 ) {
                    // Positions are removed from the highest down so each removal leaves lower
                    // positions valid. For example, when removing 2 and 5, taking 5 first keeps
                    // position 2 on the same id.
                    remove1.sort();
                    for( int i = remove1.size() - 1; i >= 0; i-- ) {
                        buffer.removeAt( remove1.get( i ) );
                    }
                }
                if( add.size() > 0 ) {
                    buffer.addAll( add );
                }
            }
            else {
                base.writeTo( buffer );
            }
            if( negativeRows.size() > 0 ) {
                for( int i = 0; i < negativeRows.size(); i++ ) {
                    KeyEntry entry = (KeyEntry)negativeRows.get( i );
                    if( getHandler().isDeleted( entry.right ) ) continue;
                    bindRow( block, entry );
                    if( RowUtil.matches( pred, flags, context ) ) buffer.add( entry.typeCode );
                }
            }
            return new ResultRows( base.name, buffer, base.direction );
        }
        return base;
    }

    /**
     * Returns -1, -2, -3 and so on; the post-decrement leaves the counter one below the id just
     * returned.
     */
    public int nextTempId() {
        return tempIdCounter--;
    }

    protected int getPosition( BlockArray buffer ) throws SQLException {
        return ( (IntBlockBuffer)buffer ).buffer[buffer.position];
    }

    /**
     * Id 0 in slot 0 with no loaded rows marks the before-first position, which moveTo also gives
     * for id 0.
     */
    protected void resetPosition( BlockArray buffer ) {
        ( (IntBlockBuffer)buffer ).buffer[0] = 0;
        buffer.position = 0;
        buffer.rowCount = 0;
    }

    /**
     * tempIdCounter in slot 0 with no loaded rows marks the after-last position; moveRelative
     * recognises it and stays there.
     */
    protected void moveAfterLast( BlockArray buffer ) throws SQLException {
        ( (IntBlockBuffer)buffer ).buffer[0] = tempIdCounter;
        buffer.position = 0;
        buffer.rowCount = 0;
    }

    /**
     * A target inside the loaded rows only shifts position. Otherwise the target id is worked out
     * from the last loaded row going forward, or the first going back, crossing between base and
     * negative rows, and loaded by moveTo with buf.state rows. Returns false when the move ends
     * before the first row or after the last.
     */
    protected boolean moveRelative( BlockArray buffer, int number ) throws SQLException {
        IntBlockBuffer buf = (IntBlockBuffer)buffer;
        if( number == 1 && getPosition( buf ) >= 0 && getPosition( buf ) + 1 == baseRowCount( false ) ) {
            baseRowCount( true );
        }
        int i0 = number + buf.position;
        if( i0 >= 0 && i0 < buf.rowCount ) {
            buf.position = i0;
            int idx = buf.buffer[buf.position];
            return true;
        }
        int go = 0;
        if( number > 0 ) {
            if( buf.rowCount > 0 ) {
                // i0 becomes the distance past the last loaded row. For example, position 2, 4
                // rows and number 3 give i0 5, then 5 - 3 = 2.
                i0 -= buf.rowCount - 1;
                go = buf.buffer[buf.rowCount - 1];
            }
            else go = buf.buffer[0];
            if( go == tempIdCounter ) {
                moveAfterLast( buf );
                return false;
            }
            if( go >= 0 ) {
                go += i0;
                if( !doRelease( go ) ) {
                    moveAfterLast( buf );
                    return false;
                }
                // Ids past the base count continue into negative rows in map order; with 10 base
                // rows, id 12 becomes negativeRows entry 1.
                if( go > baseRowCount( false ) ) {
                    go = ( (KeyEntry)negativeRows.get( go - baseRowCount( false ) - 1 ) ).typeCode;
                }
            }
            else {
                int j = negativeRows.lookupIndex( go );
                if( j >= 0 ) {
                    j += i0;
                    if( j >= negativeRows.size() ) {
                        moveAfterLast( buf );
                        return false;
                    }
                    go = ( (KeyEntry)negativeRows.get( j ) ).typeCode;
                }
                else {
                    boolean pos1 = true;
                    if( handle.isolationLevel == 1 ) {
                        // For an id that is not buffered, at isolationLevel 1 the target go - i0
                        // is looked up in indexMap; a miss, or any other level, moves after the
                        // last row.
                        go = indexMap.get( go - i0 );
                        pos1 = go == Integer.MIN_VALUE;
                    }
                    if( pos1 ) {
                        moveAfterLast( buf );
                        return false;
                    }
                }
            }
        }
        else {
            go = buf.buffer[0];
            if( go < 0 ) {
                int j = negativeRows.lookupIndex( go );
                if( j >= 0 ) {
                    // Going back past the first negative row continues into base rows. With 10
                    // base rows, j 0 and i0 -2, go becomes 11 and then 11 - 2 = 9.
                    i0 += j;
                    if( i0 >= 0 ) {
                        go = ( (KeyEntry)negativeRows.get( i0 ) ).typeCode;
                    }
                    else go = baseRowCount( false ) + 1;
                }
                else {
                    boolean pos1 = true;
                    if( handle.isolationLevel == 1 ) {
                        go = indexMap.get( go + i0 );
                        pos1 = go == Integer.MIN_VALUE;
                    }
                    if( pos1 )
                        go = baseRowCount( false ) + 1;
                }
            }
            if( go > 0 ) {
                go += i0;
                if( go <= 0 ) { // moved before the first row
                    resetPosition( buf );
                    return false;
                }
            }
        }
        return moveTo( go, buf, buf.state );
    }

    /**
     * Slot k is taken to hold id idx + k. Its data is replaced by the buffered positive entry for
     * that id where one exists, so buffered data wins over base data.
     */
    protected void fillRowBuffer( int idx, IntBlockBuffer buf ) throws SQLException {
        if( positiveRows.size() > 0 )
            for( int k = 0; k < buf.rowCount; k++ ) {
                KeyEntry entry = (KeyEntry)positiveRows.getOrdered( idx + k );
                if( entry != null ) {
                    buf.blockLengths[k] = buf.blocks[k].copyFrom( entry.right );
                }
            }
    }

    /**
     * Id 0 resets to before the first row. Ids that doRelease rejects, or that are at or below
     * tempIdCounter, move after the last row. Positive ids read base rows, overlay buffered data
     * and run on into negative rows from their start; negative ids read along negativeRows from
     * their position. Returns true when at least one row was loaded.
     */
    protected boolean moveTo( int idx, BlockArray buffer, int count ) throws SQLException {
        if( idx == 0 ) {
            resetPosition( buffer );
            return false;
        }
        if( doRelease( idx ) && idx > tempIdCounter ) {
            IntBlockBuffer buf = (IntBlockBuffer)buffer;
            if( idx > 0 ) {
                // count is cut so the base read stops at the last base row. With 10 base rows, idx
                // 9 and count 5, only ids 9 and 10 are read.
                super.moveTo( idx, buf, ( idx + count > baseRowCount( false ) + 1 ) ? ( baseRowCount( false ) + 1 - idx ) : count );
                if( buf.rowCount > 0 ) {
                    fillRowBuffer( idx, buf );
                }
                // The remaining rows come from the start of negativeRows, capped at its size; in
                // the example, 3 negative rows follow.
                if( count > buf.rowCount ) {
                    int j = count - buf.rowCount;
                    if( j > negativeRows.size() ) j = negativeRows.size();
                    for( int k = 0; k < j; k++ ) {
                        KeyEntry entry = (KeyEntry)negativeRows.get( k );
                        buf.buffer[buf.rowCount] = entry.typeCode;
                        buf.setBlock( buf.rowCount, ByteArrayUtil.copy( entry.right.getData() ) );
                        buf.rowCount++;
                    }
                }
            }
            else {
                int j = negativeRows.lookupIndex( idx );
                if( j < 0 ) {
                    // An unknown negative id is redirected through indexMap at isolationLevel 1
                    // and loaded under the mapped id.
                    if( handle.isolationLevel == 1 ) {
                        idx = indexMap.get( idx );
                        if( idx != Integer.MIN_VALUE ) {
                            return moveTo( idx, buf, count );
                        }
                    }
                    moveAfterLast( buf );
                    return false;
                }
                buf.position = 0;
                buf.rowCount = 0;
                buf.clearRows( 0, count );
                // Capped at the entries from position j onward; for example, 5 entries, j 3 and
                // count 4 load 2 rows.
                if( count > negativeRows.size() - j ) {
                    count = negativeRows.size() - j;
                }
                for( int k = 0; k < count; k++ ) {
                    KeyEntry entry = (KeyEntry)negativeRows.get( j + k );
                    buf.buffer[buf.rowCount] = entry.typeCode;
                    buf.setBlock( buf.rowCount, ByteArrayUtil.copy( entry.right.getData() ) );
                    buf.rowCount++;
                }
            }
            return buf.rowCount > 0;
        }
        else {
            moveAfterLast( buffer );
            return false;
        }
    }
}
