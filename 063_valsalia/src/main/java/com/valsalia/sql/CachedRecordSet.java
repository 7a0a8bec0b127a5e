package com.valsalia.sql;

import com.valsalia.concurrent.OpenOptions;
import com.valsalia.expr.ExpressionUtil;
import com.valsalia.expr.SqlPredicate;
import com.valsalia.global.ArrayUtils;
import com.valsalia.global.ProtocolConstants;
import com.valsalia.global.ObjectArrayList;
import com.valsalia.global.ObjectUtils;
import com.valsalia.global.SQLState;
import com.valsalia.binary.BinaryData;
import com.valsalia.sql.common.QualifiedName;

import java.sql.SQLException;

/**
 * Caches the records updated or added in a table.
 */
public class CachedRecordSet extends RecordStatement
{
    /**
     * Cached rows for keys where compareKeys gives a negative result, meaning records added in
     * this table and not yet in the base data.
     */
    private ObjectArrayList newRows = new ObjectArrayList();
    /**
     * Cached data for existing records, where compareKeys is zero or more.
     */
    private ObjectArrayList updatedRows = new ObjectArrayList();
    /**
     * Filled only when source.mode is 1: it keeps entries that left newRows, so their keys still
     * resolve in getValue and seekSlow.
     */
    private ObjectArrayList deletedRows = new ObjectArrayList();

    /**
     * Shared search probe for findEntryIndex; only its key is changed, and only while the probe is
     * locked.
     */
    private BytePairKey lookupKey = new BytePairKey(null, ProtocolConstants.emptyBytes, ProtocolConstants.emptyBytes);

    /**
     * Starts at -1; previousKey reads at this position and then decrements it, and seekSlow treats
     * results at or below it as the end.
     */
    private int keyCursor = -1;

    CachedRecordSet(Database database, String s, QualifiedName qualifiedName, int i, OpenOptions openOptions)
    {
        super(database, s, qualifiedName, i, openOptions);
    }

    /**
     * A negative compareKeys result routes the node to newRows, anything else to updatedRows. A
     * repeated key only refreshes upperBound, so the node stored first stays in the list.
     */
    public void storeEntry( BytePairKey rowNode )
    {
        int index;
        if( compareKeys( rowNode.key ) < 0 ) {
            index = newRows.indexOf( rowNode );
            if( index >= 0 ) {
                // the record was added before, so replace it with the new data
                ((BytePairKey)newRows.get(index)).upperBound = rowNode.upperBound;
            } else {
                newRows.add( rowNode );
            }
        } else {
            index = updatedRows.indexOf( rowNode );
            if( index >= 0 ) {
                // the record was updated before, so replace it with the new data
                ((BytePairKey)updatedRows.get(index)).upperBound = rowNode.upperBound;
            } else {
                updatedRows.add( rowNode );
            }
        }
    }

    /**
     * For a new record the cached row is dropped. For an existing record the cached data is
     * overwritten only if it was cached before; otherwise nothing is recorded.
     */
    public void removeEntry( BytesLobValue bytesLobValue )
    {
        if( compareKeys( bytesLobValue.data ) < 0 ) { // new records
            int index = findEntryIndex( newRows, lookupKey, bytesLobValue.data );
            if( index >= 0 ) {
                // the record was added before, so drop it from the cache
                newRows.removeAt( index );
            }
        } else { // get the updated record
            int index = findEntryIndex( updatedRows, lookupKey, bytesLobValue.data );
            if( index >= 0 ) {
                // the record was updated before, so replace it with the new data
                ((BytePairKey)updatedRows.get(index)).upperBound = bytesLobValue.value;
            }
        }
    }

    /**
     * Setting the probe key and searching happen under one lock, because every caller passes the
     * same probe. The probe still holds data after the call.
     */
    protected static int findEntryIndex( ObjectArrayList entries, BytePairKey key, byte[] data )
    {
        int index;
        synchronized( key ) {
            key.key = data;
            index = entries.indexOf( key );
        }
        return index;
    }

    protected static BytePairKey findEntry( ObjectArrayList entries, BytePairKey key, byte[] data )
    {
        int index = findEntryIndex( entries, key, data );
        return index >= 0 ? (BytePairKey)entries.get(index) : null;
    }

    
    /**
     * Returns the cached record data for the given key, or data if an existing record has no cached change.
     */
    public byte[] getValue( byte[] key, byte[] data ) throws SQLException
    {
        // first lookup in the cache that belongs to the kind of the key
        BytePairKey entry = findEntry( compareKeys( key ) < 0 ? newRows : updatedRows, lookupKey, key );

        // An existing record with no cached change gives back data itself, not a copy. A new key
        // is looked up again in deletedRows before failing with code 393216.
        if( entry == null ) {
            if( compareKeys( key ) >= 0 ) { return data; }
            
            if( (entry = findEntry( deletedRows, lookupKey, key )) == null ) {
                throw SQLState.SQLException( "Failed to go Record "+ObjectUtils.toDisplayString(key,null)+" of table "+getDatabaseName()+"! For more information, please use SQLException.getNextException().", 393216 );
            }
        }

        // return a copy of the cached data
        return ArrayUtils.copyBytes( entry.upperBound );
    }

    /**
     * Returns the number of rows within the table
     */
    public int getSize()
    {
        // Only added rows change the count; updated rows are already counted by the base table.
        return countBaseRows() + newRows.size();
    }

    /**
     * Returns the number of rows within the table
     */
    public int setTransaction( boolean stopOnInvalid ) throws SQLException
    {
        return countBaseRowsChecked( stopOnInvalid ) + newRows.size();
    }

    /**
     * Internal method for #getSize()
     */
    protected int countBaseRows()
    {
        return super.getSize();
    }

    /**
     * Internal method for #setTransaction(boolean)
     */
    protected int countBaseRowsChecked( boolean stopOnInvalid ) throws SQLException
    {
        return super.setTransaction( stopOnInvalid );
    }

    protected boolean isEmptyBuffer()
    {
        // deletedRows is not checked, so it can be non-empty while this still returns true.
        return updatedRows.size() == 0 && newRows.size() == 0;
    }

    /**
     * Moves an added row from newRows to updatedRows under its new key; an old key not in newRows
     * is ignored.
     */
    protected void markUpdated( byte[] oldKey, BytesLobValue bytesLobValue )
    {
        int index = findEntryIndex( newRows, lookupKey, oldKey );
        if( index >= 0 ) {
            BytePairKey entry = (BytePairKey)newRows.removeAt( index );
            // The copy is built before entry.key is overwritten below, so it keeps the old key.
            if( source.kind == 1 ) {
                // keep a copy of the entry under its old key
                deletedRows.add( new BytePairKey( entry.key, entry.lowerBound, entry.upperBound ) );
            }
            entry.key = bytesLobValue.data;
            updatedRows.add( entry );
        }
    }

    public void commitChanges()
    {
        // Committed added rows stay findable through deletedRows when mode is 1; updated rows are
        // dropped.
        if( source.kind == 1 ) {
            deletedRows.appendAll( newRows );
        }
        newRows.clear();
        updatedRows.clear();
    }

    public void resetChanges()
    {
        // Same steps as commitChanges: added rows move to deletedRows in mode 1, and both caches
        // are emptied.
        if( source.kind == 1 ) {
            deletedRows.appendAll( newRows );
        }
        newRows.clear();
        updatedRows.clear();
    }

    public byte[] previousKey()
    {
        // Post-decrement: each call returns the key one step below the previous one.
        return readBytes( keyCursor--, 0 );
    }

    protected void initFirstKey( SeekState seekState ) throws SQLException
    {
        seekState.keys[0] = getFirstKey();
        seekState.position = 0;
        seekState.count = 0;
    }

    protected void initLastKey( SeekState seekState ) throws SQLException
    {
        seekState.keys[0] = readBytes( keyCursor, 0 );
        seekState.position = 0;
        seekState.count = 0;
    }

    /**
     * Moves the position of the seek state by offset, reloading the window when it leaves the current one.
     */
    protected boolean seekRelative( SeekState seekState, int offset ) throws SQLException
    {
        // pos is the wanted index relative to the loaded window. Example: position 3, offset 2,
        // count 10 gives pos 5, still inside.
        int pos = offset + seekState.position;
        if( pos >= 0 && pos < seekState.count ) {
            // still inside the loaded window
            seekState.position = pos;
            byte[] key = seekState.keys[seekState.position];
            return true;
        }
        byte[] key;
        if( pos <= 0 ) {
            key = seekState.keys[0];
            // For an added record, pos + index is the target index in the same list. A negative
            // result steps back from the added rows into the base records.
            if( compareKeys( key ) < 0 ) {
                // the key belongs to a record added recently
                ObjectArrayList rows = this.newRows;
                int index = findEntryIndex( rows, lookupKey, key );
                if( index < 0 ) {
                    rows = deletedRows;
                    index = findEntryIndex( rows, lookupKey, key );
                }
                if( index >= 0 ) {
                    pos += index;
                    if( pos >= 0 ) {
                        key = ((BytePairKey)rows.get(pos)).key;
                    } else {
                        key = transformBytes( getLastKey(), -1 );
                        if( key == getFirstKey() ) {
                            initFirstKey( seekState );
                            return false;
                        }
                        pos++;
                    }
                } else {
                    key = transformBytes( getLastKey(), -1 );
                    if( key == getFirstKey() ) {
                        initFirstKey( seekState );
                        return false;
                    }
                    pos++;
                }
            }
            // Base keys are moved pos steps from the window's first key.
            if( compareKeys( key ) > 0 ) {
                key = transformBytes( key, pos );
                if( key == getFirstKey() ) {
                    initFirstKey( seekState );
                    return false;
                }
            }
        } else {
            if( seekState.count > 0 ) {
                // Makes pos relative to the last loaded key. Example: count 10, position 8, offset
                // 4 gives pos 12, and 12 - 9 = 3 steps past it.
                pos -= seekState.count - 1;
                key = seekState.keys[seekState.count - 1];
            } else {
                key = seekState.keys[0];
            }
            if( compareKeys( key ) == keyCursor ) {
                initLastKey( seekState );
                return false;
            }
            // Steps forward one record at a time. On reaching the last base key, the remaining
            // steps continue into newRows at index pos - 1, or go to the end if newRows is
            // shorter.
            if( compareKeys( key ) >= 0 ) {
                for( ; pos > 0; pos-- ) {
                    key = transformBytes( key, 1 );
                    if( key == getLastKey() ) {
                        break;
                    }
                }
                if( key == getLastKey() ) {
                    // continue with the records added recently
                    if( pos > this.newRows.size() ) {
                        initLastKey( seekState );
                        return false;
                    }
                    key = ((BytePairKey)this.newRows.get(pos - 1)).key;
                }
            } else {
                ObjectArrayList rows = this.newRows;
                int index = findEntryIndex( rows, lookupKey, key );
                if( index < 0 ) {
                    rows = deletedRows;
                    index = findEntryIndex( rows, lookupKey, key );
                }
                if( index < 0 ) {
                    initLastKey( seekState );
                    return false;
                }
                // Target past the end of the list means the end of the table.
                int target = pos + index;
                if( target >= rows.size() ) {
                    initLastKey( seekState );
                    return false;
                }
                key = ((BytePairKey)rows.get(target)).key;
            }
        }
        // Reloads a full window starting at the resolved key.
        return seekSlow( key, seekState, seekState.capacity );
    }

    protected void loadBufferedRows( SeekState seekState ) throws SQLException
    {
        // Overlays cached updates onto the values just loaded from the base; skipped when nothing
        // is updated.
        if( updatedRows.size() > 0 ) {
            getBackend().ensureLoaded();
            // loop to get the records buffered
            for(int i=0; i<seekState.count; i++) {
                BytePairKey entry = findEntry( updatedRows, lookupKey, seekState.keys[i] );
                if( entry != null ) {
                    seekState.setValue(i,entry.upperBound);
                }
            }
        }
    }

    protected boolean seekSlow( byte[] key, SeekState seekState, int captureCount ) throws SQLException
    {
        // Zero means the first position, and any result at or below keyCursor means the end. Both
        // load nothing and return false.
        int comp = compareKeys( key );
        if( comp == 0 ) { // move to the first position
            initFirstKey( seekState );
            return false;
        }
        if( comp <= keyCursor ) {
            // move to the end of the table
            initLastKey( seekState );
            return false;
        }
        getBackend().ensureLoaded();
        if( comp > 0 ) {
            // the key is inside the range of the database

            // firstly get the result from the parent db
            super.seekSlow( key, seekState, captureCount );

            if( seekState.count > 0 ) {
                loadBufferedRows( seekState );
            }

            // append the buffered records
            if( captureCount > seekState.count ) {
                // append some of the new data at the end of the result
                int appendCount = captureCount - seekState.count;
                // Free window slots are filled from the start of newRows. Example: captureCount
                // 10, 7 base rows and 5 new rows give 3 appended rows.
                if( appendCount > newRows.size() ) {
                    appendCount = newRows.size();
                }
                for(int i=0; i<appendCount; i++) {
                    BytePairKey entry = (BytePairKey)newRows.get( i );
                    // Keys are copied here, while the branch below stores the list's own key
                    // arrays.
                    seekState.keys[seekState.count] = ArrayUtils.copyBytes(entry.key);
                    seekState.setValue(seekState.count,entry.upperBound);
                    seekState.count++;
                }
            }
        } else {
            // the key belongs to a record added recently
            seekState.position = 0;
            seekState.count = 0;
            seekState.setWindow(0,captureCount);
            ObjectArrayList rowList = this.newRows;
            int index = findEntryIndex( rowList, lookupKey, key );
            if( index < 0 ) {
                rowList = deletedRows;
                index = findEntryIndex( rowList, lookupKey, key );
                if( index < 0 ) {
                    // if the index is still not found, we have to shift the position to the end of the table
                    initLastKey( seekState );
                    return false;
                }
            }
            if( captureCount > rowList.size()-index ) {
                captureCount = rowList.size()-index;
            }
            for(int i=0; i<captureCount; i++) {
                BytePairKey entry = (BytePairKey)rowList.get(index+i);
                seekState.keys[seekState.count] = entry.key;
                seekState.setValue(seekState.count,entry.upperBound);
                seekState.count++;
            }
        }

        // true only when at least one row was loaded.
        return seekState.count > 0;
    }

    /**
     * Collects the keys whose records are found, not deleted and match the condition.
     */
    private BinaryData collectMatches( SeekState ss, ColumnCursor pageKeys, SqlPredicate where, int queryId ) throws SQLException {
        // Each key is loaded into a one-row window, so the condition is evaluated against that
        // record. Keys not found or marked deleted are skipped.
        BinaryData result = new BinaryData( pageKeys.getRowCountValue() );
        pageKeys.reset();
        while( pageKeys.next() ) {
            if( seekSlow( pageKeys.getBytes(), ss, 1 ) && !getRowStatus().isDeleted( ss.records[0] ) ) {
                if( ExpressionUtil.checkCondition( where, queryId, tableAlias ) ) result.add( pageKeys.getBytes() );
            }
        }
        return result;
    }

    /**
     * Narrows the current keys by another condition.
     */
    private final ColumnCursor chainCursor( int joinType, UpdateCallback cc, ColumnCursor keysBefore, Condition where, int queryId ) throws SQLException {
        ColumnCursor ccc;
        // With 8 keys or fewer each key is checked directly; larger sets open a cursor for the
        // condition and join it with the current keys.
        if( keysBefore.getRowCountValue() <= 8 ) {
            BinaryData keysAfter = collectMatches( (SeekState) cc, keysBefore, where, queryId );
            ccc = new ConcatExpression( null, keysAfter, keysBefore.type );
        } else {
            // candidate keys for the condition, joined with the current ones
            ColumnCursor keysOnPage = openCursor( cc, where, queryId, true );
            ccc = QueryPlanner.joinTableSources( null, joinType, keysBefore, keysOnPage );
        }
        return ccc;
    }

    /**
     * Like AbstractTableStatement.prepareCursor but communicating also with cached records
     */
    protected BaseValue prepareCursor( UpdateCallback sr, Object[] conds, int[] sorted, int queryId ) throws SQLException
    {
        // Without cached updates or inserts the base evaluation is used unchanged.
        if( isEmptyBuffer() ) {
            return super.prepareCursor( sr, conds, sorted, queryId );
        } else {
            // sorted must hold at least one index. Its first condition opens the cursor and
            // supplies the join type and result cell for all later ones.
            Condition cond = (Condition) conds[sorted[0]];
            ColumnCursor keysBefore = openCursor( sr, cond, queryId, true );
            int joinType = cond.joinType;
            int i = 1;
            // if the keysBefore has resulted empty, so quit
            while( i < sorted.length && keysBefore.getRowCountValue() != 0 ) {
                keysBefore = chainCursor( joinType, sr, keysBefore, (Condition) conds[sorted[i]], queryId );
                i++;
            }
            return keysBefore.getCell( cond.valueIndex );
        }
    }

    /**
     * Returns a sub set of keys where the records identified by the returned keys matches this expression
     */
    protected ColumnCursor openCursor( UpdateCallback sr, Condition w, int queryId, boolean removeDeleted ) throws SQLException
    {
        ColumnCursor keysAfter = super.openCursor( sr, w, queryId, removeDeleted );
        // sr must be a SeekState, because filterCursor uses it as the evaluation window.
        return filterCursor( keysAfter, (SeekState)sr, w, this.tableAlias );
    }

    /**
     * Apply cached row modifications (updates, inserts, deletes) on a raw key cursor,
     * yielding WHERE-matched keys as visible from within this transaction.
     */
    protected ColumnCursor filterCursor( ColumnCursor keysInBase, SeekState wors, Condition where, String from ) throws SQLException {
        // Without cached changes the base keys are already exact.
        if( updatedRows.size() == 0 && newRows.size() == 0 ) return keysInBase;

        // copyEntryTo writes slot 0, and the conditions read the record from that slot.
        wors.position = 0;
        // the size of the window is set to 1 that a record can be evaluated immediately.
        wors.count = 1;

        final BinaryData keysAfter = new BinaryData( keysInBase.getRowCountValue() );
        // Stays true only if no base key was dropped and no extra key was added, so the base
        // cursor can be returned as is.
        boolean whole = true;

        // check the records updated recently
        if( updatedRows.size() > 0 ) {
            keysInBase.reset();
            while( keysInBase.next() ) {
                final byte[] key = keysInBase.getBytes();
                BytePairKey entry = findEntry( updatedRows, lookupKey, key );
                if( entry != null ) {
                    // if the updated record is deleted
                    if( getRowStatus().isDeleted(entry.upperBound) ) { whole = false; continue; }
                    // move to the this record data
                    copyEntryTo( entry, wors );
                    // exclude this record if it doesn't satisfy the where conditon
                    if( !ExpressionUtil.checkCondition( where, 0, from ) ) { whole = false; continue; }
                }
                keysAfter.add( key );
            }

            // add the updated records that now match but were not among the base keys
            for(int ui=0; ui<updatedRows.size(); ui++) {
                BytePairKey entry = (BytePairKey)updatedRows.get( ui );
                // Updated records whose key is already taken from the base keys are not added
                // twice.
                if( keysAfter.indexOf(entry.key) < 0 ) {
                    // skip deleted record
                    if( getRowStatus().isDeleted(entry.upperBound) ) continue;
                    // move to the this record data
                    copyEntryTo( entry, wors );
                    if( ExpressionUtil.checkCondition( where, 0, from ) ) {
                        // add the extra records to the result
                        whole = false;
                        keysAfter.add( entry.key );
                    }
                }
            }

            if( whole && newRows.size() == 0 ) return keysInBase;
        }

        // add the new records that match
        if( newRows.size() > 0 ) {
            for(int i=0; i<newRows.size(); i++) {
                BytePairKey key = (BytePairKey)newRows.get( i );
                // skip the data deleted
                if( getRowStatus().isDeleted(key.upperBound) ) continue;
                copyEntryTo( key, wors );
                if( ExpressionUtil.checkCondition( where, 0, from ) ) {
                    keysAfter.add( key.key );
                }
            }
        }

        // The result keeps the base cursor's label and type.
        return new ConcatExpression( keysInBase.label, keysAfter, keysInBase.type );
    }

    /**
     * Puts the entry into window slot 0 without copying its arrays.
     */
    protected static void copyEntryTo( BytePairKey entry, SeekState wors )
    {
        wors.keys[0] = entry.key;
        wors.setValue( 0, entry.upperBound );
    }

    protected int getKeyOf( RecordBuffer sbs ) throws SQLException
    {
        // sbs must be a NullableIntBuffer; the value is read at its current position.
        return ((NullableIntBuffer)sbs).nullFlags[sbs.position];
    }

    /**
     * Returns the key of a cached record whose evaluated value equals recordData.
     * The record of key is checked first, then the updated and the added records.
     */
    public byte[] findMatchingKey( byte[] key, byte[] recordData, RecordCursor cnt, ByteCodec cacheSpace, int queryId, String from ) throws SQLException
    {
        // A key with no cached update is returned unchanged. key is dropped if its record is
        // deleted, fails the filter or serializes differently, and then the search moves on to all
        // updated and added records.
        byte[] matchingKey = key;
        if( key != null ) {
            BytePairKey entry = findEntry( updatedRows, lookupKey, key );
            if( entry != null ) {
                // skip the data deleted
                if( getRowStatus().isDeleted(entry.upperBound) ) {
                    matchingKey = null;
                } else {
                    Object ref = null;
                    // setRecord and the evaluations share cnt, so they run under its lock.
                    synchronized( cnt ) {
                        cnt.setRecord( entry.key, entry.upperBound );
                        // A null filter lets every record through.
                        if( cacheSpace.filter == null || ExpressionUtil.checkCondition( cacheSpace.filter, queryId, from ) ) {
                            ref = ExpressionUtil.evaluate( cacheSpace.expression, queryId, from );
                        } else {
                            matchingKey = null;
                        }
                    }
                    // the evaluated value must match recordData
                    if( matchingKey != null && ArrayUtils.compareBytes( cacheSpace.serialize(ref,from), recordData ) != 0 ) {
                        matchingKey = null;
                    }
                }
            }
        }

        if( matchingKey == null ) {
            // first examine the updated records having been made
            for(int i=0; i<updatedRows.size(); i++) {
                BytePairKey entry = (BytePairKey)updatedRows.get( i );
                // skip the data deleted
                if( getRowStatus().isDeleted(entry.upperBound) ) continue;
                Object ref = null;
                synchronized( cnt ) {
                    cnt.setRecord( entry.key, entry.upperBound );
                    if( cacheSpace.filter == null || ExpressionUtil.checkCondition( cacheSpace.filter, queryId, from ) ) {
                        ref = ExpressionUtil.evaluate( cacheSpace.expression, queryId, from );
                    } else {
                        // continue leaves the synchronized block, which releases the lock before
                        // the next record.
                        continue;
                    }
                }
                if( ArrayUtils.compareBytes( cacheSpace.serialize(ref,from), recordData ) == 0 ) {
                    matchingKey = entry.key;
                    // leave this for() loop
                    break;
                }
            }

            if( matchingKey == null ) {
                // then examine the added records but not yet be written to disk
                for(int i=0; i<newRows.size(); i++) {
                    BytePairKey entry = (BytePairKey)newRows.get( i );
                    // skip the data deleted
                    if( getRowStatus().isDeleted(entry.upperBound) ) continue;
                    Object ref = null;
                    synchronized( cnt ) {
                        cnt.setRecord( entry.key, entry.upperBound );
                        if( cacheSpace.filter == null || ExpressionUtil.checkCondition( cacheSpace.filter, queryId, from ) ) {
                            ref = ExpressionUtil.evaluate( cacheSpace.expression, queryId, from );
                        } else {
                            continue;
                        }
                    }
                    if( ArrayUtils.compareBytes( cacheSpace.serialize(ref,from), recordData ) == 0 ) {
                        matchingKey = entry.key;
                        // leave this for() loop
                        break;
                    }
                }
            }
        }

        return matchingKey;
    }
}
