package com.valsalia.sql;

import com.valsalia.global.SQLState;

import java.sql.SQLException;

/**
 * Provides records buffering for a specified table.
 */
public class RecordCache extends BaseRecordCache {
    /**
     * Holds entries whose key ordinal is negative, that is new records under temporary keys, in
     * insertion order. Cursor moves index into this list, so order matters.
     */
    private com.valsalia.global.ObjectList mainRecords = new com.valsalia.global.ObjectList();
    /**
     * Holds entries whose key ordinal is zero or more, overriding the values the base table holds
     * for that key.
     */
    private com.valsalia.global.ObjectList dirtyRecords = new com.valsalia.global.ObjectList();
    /**
     * When undoMode is 1, keeps new records moved or cleared out of mainRecords, so cursors still
     * on their old temporary keys can be placed.
     */
    private com.valsalia.global.ObjectList undoRecords = new com.valsalia.global.ObjectList();
    /**
     * Shared lookup probe; indexOf locks it while its key is swapped.
     */
    private CacheEntry probeKey = new CacheEntry(null, null,
            null);
    /**
     * Always one below the last issued temporary key. moveAfterLast and moveToRecord use it as the
     * after-last position.
     */
    private int nextTempKey = -1;

    RecordCache(CacheOwner owner, String name, com.valsalia.sql.common.TableDescriptor table,
            int maxSize, com.valsalia.concurrent.Clock clock) {
        super(owner, name, table, maxSize, clock);
    }

    /**
     * Call this method notify the cache that a new record has been appeared.
     * A record already cached under the same key takes the new values.
     * 
     * @param record
     *            The record to cache.
     */
    public void putRecord(CacheEntry record) {
        // Existing entries keep their identity and only take the new values, so holders of the old
        // entry see the change.
        if (keyOrdinal(record.key) < 0) {
            int index = mainRecords.indexOf(record);
            if (index >= 0) {
                ((CacheEntry) mainRecords.get(index)).values = record.values;
            } else {
                mainRecords.add(record);
            }
        } else {
            int index = dirtyRecords.indexOf(record);
            if (index >= 0) {
                ((CacheEntry) dirtyRecords.get(index)).values = record.values;
            } else {
                dirtyRecords.add(record);
            }
        }
    }

    /**
     * Applies an update to the cached record with the update's key. A cached
     * new record is dropped, a cached dirty record takes the update's value.
     * 
     * @param preUpdate
     *            The update to apply.
     */
    public void updateRecord(RecordUpdate preUpdate) {
        // A new record under a temporary key is dropped from mainRecords and not kept in
        // undoRecords. An uncached key is ignored.
        if (keyOrdinal(preUpdate.newKey) < 0) {
            int index = indexOf(mainRecords, probeKey,
                    preUpdate.newKey);
            if (index >= 0) {
                mainRecords.remove(index);
            }
        } else {
            int index = indexOf(dirtyRecords, probeKey,
                    preUpdate.newKey);
            if (index >= 0) {
                ((CacheEntry) dirtyRecords.get(index)).values = preUpdate.value;
            }
        }
    }

    protected static int indexOf(com.valsalia.global.ObjectList list, CacheEntry probe, byte[] key) {
        // The probe is shared across calls. Setting its key and searching must happen as one step,
        // or another thread could swap the key in between.
        synchronized (probe) {
            probe.key = key;
            return list.indexOf(probe);
        }
    }

    protected static CacheEntry findRecord(com.valsalia.global.ObjectList list,
            CacheEntry probe, byte[] key) {
        int index = indexOf(list, probe, key);
        return index >= 0 ? (CacheEntry) list.get(index) : null;
    }

    /**
     * Return a copy of the record values previously buffered into cache.
     * 
     * @param key
     *            The primary key for the specified record.
     * @return The copied values, or <tt>ledger</tt> for an uncached
     *         permanent key.
     */
    public Object[] getRecordValues(byte[] key, Object[] ledger)
            throws SQLException {
        // Temporary keys are looked up in mainRecords, permanent keys in dirtyRecords.
        CacheEntry entry = findRecord(keyOrdinal(key) < 0 ? mainRecords
                : dirtyRecords, probeKey, key);
        if (entry == null) {
            // An uncached permanent key returns ledger itself, uncopied and unchecked.
            if (keyOrdinal(key) >= 0) {
                return ledger;
            }
            // A temporary key may have been moved or cleared. Fall back to undoRecords before
            // failing.
            entry = findRecord(undoRecords, probeKey, key);
            if (entry == null) {
                throw SQLState.SQLException(
                        "Failed to go Record " + com.valsalia.global.KeyFormatter.format(key, null)
                                + " of table " + getTableName()
                                + "! For more information, please use SQLException.getNextException().",
                        393216);
            }
        }
        // Callers get a copy, so editing the result leaves the cache alone.
        return com.valsalia.global.ArrayUtil.copyValues(entry.values);
    }

    /**
     * Return the base row count plus the count of new records in cache.
     */
    public int getRowCount(boolean allowFilter) throws SQLException {
        // Dirty records are already counted by the base, so only new records are added.
        return baseRowCount(allowFilter) + mainRecords.size();
    }

    protected void moveRecord(byte[] key, RecordUpdate stmx) {
        int index = indexOf(mainRecords, probeKey, key);
        if (index >= 0) {
            // Example: removing index 1 of three new records shifts the third to index 1.
            CacheEntry entry = (CacheEntry) mainRecords.remove(index);
            if (settings.undoMode == 1) {
                // A separate entry is stored because entry.key is reassigned just below, and the
                // undo copy must keep the old temporary key.
                undoRecords.add(new CacheEntry(entry.key,
                        entry.state, entry.values));
            }
            entry.key = stmx.newKey;
            dirtyRecords.add(entry);
        }
    }

    public void clearCaches() {
        // clearCaches and discardCaches do the same. undoRecords is not cleared here, so it keeps
        // growing across clears.
        if (settings.undoMode == 1) {
            undoRecords.addAll(mainRecords);
        }
        mainRecords.clear();
        dirtyRecords.clear();
    }

    public void discardCaches() {
        if (settings.undoMode == 1) {
            undoRecords.addAll(mainRecords);
        }
        mainRecords.clear();
        dirtyRecords.clear();
    }

    /**
     * Find a cached record whose where signature equals the specified raw
     * value and returns its key if found, otherwise returns <tt>null</tt>.
     * A given key is checked first against the dirty cache.
     * 
     * @param key
     *            The key for the record, may be <tt>null</tt>.
     * @param value
     *            The raw value for the comparison.
     * @param whereLock
     *            Lock held while a record is bound for comparison.
     * @param whereSpec
     *            Where specification for the queried table.
     * @param demandSpec
     *            Passed on to the filter and expression evaluation.
     * @param like
     *            Passed on to the filter and expression evaluation.
     * 
     * @return The key for the record found. Returns null if not found.
     */
    public byte[] findMatchingRecord(byte[] key, byte[] value,
            WhereLock whereLock, WhereSpec whereSpec, int demandSpec,
            String like) throws SQLException {
        // A given key found in the dirty cache is checked alone. A given key not in the dirty
        // cache is returned unchanged, with no evaluation.
        Object whereSignature = null;
        if (key != null) {
            // search in dirty cache
            CacheEntry entry = findRecord(dirtyRecords, probeKey, key);
            if (entry != null) {
                if (getDeleteChecker().isDeleted(entry.values)) { // deleted
                    key = null;
                } else {
                    // Evaluation reads the record bound to whereLock. Binding and evaluation stay
                    // in one block so no other thread rebinds in between.
                    synchronized (whereLock) {
                        whereLock.bind(entry.key, entry.values);
                        if (whereSpec.condition != null) {
                            if (com.valsalia.data.Evaluator.matches(whereSpec.condition, demandSpec, like)) {
                                whereSignature = com.valsalia.data.Evaluator.evaluate(whereSpec.expression, demandSpec,
                                        like);
                            } else {
                                key = null; // rejected by whereSpec
                            }
                        } else {
                            whereSignature = com.valsalia.data.Evaluator.evaluate(whereSpec.expression, demandSpec,
                                    like);
                        }
                    }
                    if (key != null) {
                        if (!com.valsalia.global.ArrayUtil.bytesEqual(whereSpec.signature(whereSignature, like),
                                value)) {
                            key = null;
                        }
                    }
                }
            }
        }

        // First match wins, dirty records before new ones. Deleted entries and those failing
        // whereSpec.condition are skipped.
        if (key == null) { // not matched by key, scan the caches
            // scanning dirty cache
            for (int i = 0; i < dirtyRecords.size(); i++) {
                CacheEntry entry = (CacheEntry) dirtyRecords
                        .get(i);
                if (getDeleteChecker().isDeleted(entry.values)) // deleted
                    continue;

                synchronized (whereLock) {
                    whereLock.bind(entry.key, entry.values);
                    if (whereSpec.condition != null) {
                        if (com.valsalia.data.Evaluator.matches(whereSpec.condition, demandSpec, like)) {
                            whereSignature = com.valsalia.data.Evaluator
                                    .evaluate(whereSpec.expression, demandSpec, like);
                        } else {
                            continue;
                        }
                    } else {
                        whereSignature = com.valsalia.data.Evaluator
                                .evaluate(whereSpec.expression, demandSpec, like);
                    }
                }

                if (com.valsalia.global.ArrayUtil.bytesEqual(whereSpec.signature(whereSignature, like),
                        value)) {
                    key = entry.key;
                    break;
                }
            }
            if (key == null) {
                // scan main cache
                for (int i = 0; i < mainRecords.size(); i++) {
                    CacheEntry entry = (CacheEntry) mainRecords
                            .get(i);
                    if (getDeleteChecker().isDeleted(entry.values)) // deleted
                        continue;

                    synchronized (whereLock) {
                        whereLock.bind(entry.key, entry.values);
                        if (whereSpec.condition != null) {
                            if (com.valsalia.data.Evaluator.matches(whereSpec.condition,
                                    demandSpec, like)) {
                                whereSignature = com.valsalia.data.Evaluator.evaluate(
                                        whereSpec.expression, demandSpec, like);
                            } else {
                                continue;
                            }
                        } else {
                            whereSignature = com.valsalia.data.Evaluator.evaluate(
                                    whereSpec.expression, demandSpec, like);
                        }
                    }

                    if (com.valsalia.global.ArrayUtil.bytesEqual(whereSpec.signature(whereSignature, like),
                            value)) {
                        key = entry.key;
                        break;
                    }
                }
            }
        }
        return key;
    }

    /**
     * Fill the first row of the specified cursor with the cache entry.
     * 
     * @param entry
     *            The cache entry to fill from.
     * @param cursor
     *            The cursor storage to fill with.
     */
    protected static void copyRecordTo(CacheEntry entry, RowCursor cursor)
    {
        // Writes slot 0 only and shares the entry's key array.
        cursor.keys[0] = entry.key;
        cursor.setRow(0, entry.values);
    }

    /**
     * Calls the base count directly, skipping this class's getRowCount, which adds new records.
     */
    protected int baseRowCount(boolean allowFilter) throws SQLException {
        return super.getRowCount(allowFilter);
    }

    protected boolean isCacheEmpty() {
        return dirtyRecords.size() == 0 && mainRecords.size() == 0;
    }

    protected ResultCursor openCursor(TableHandle stmt, Object[] values,
            int[] dropId, int mode) throws SQLException {
        // With nothing cached, the base cursor needs no merging.
        if (isCacheEmpty()) // nothing cached
            return super.openCursor(stmt, values, dropId, mode);

        FilterCondition filter = (FilterCondition) values[dropId[0]];
        // filterSet is overridden here, so the first set already includes matching cached records.
        KeySet set = filterSet(stmt, filter, mode, true);
        int firstColId = filter.columnId;
        for (int i = 1; i < dropId.length; i++) {
            // Once the set is empty, further filters cannot add rows.
            if (set.size() == 0)
                break;
            set = chainFilter(firstColId, stmt, set,
                    (FilterCondition) values[dropId[i]], mode);
        }
        return set.toCursor(filter.sortOrder);
    }

    private final KeySet chainFilter(int firstColId, TableHandle stmt,
            KeySet set, FilterCondition filter, int mode) throws SQLException {
        String setName = null;
        // Up to 8 keys are checked row by row. Larger sets are combined with a separately filtered
        // set for this filter.
        if (set.size() <= 8) {
            com.valsalia.keys.KeyList stmx = collectMatches((RowCursor) stmt,
                    set, filter, mode);
            return new KeyListSet(setName, stmx, set.ordering);
        } else {
            return KeySetOps.combine(setName, firstColId, set, filterSet(
                    stmt, filter, mode, true));
        }
    }

    private com.valsalia.keys.KeyList collectMatches(RowCursor cursor,
            KeySet set, com.valsalia.data.Condition filter, int mode) throws SQLException {
        com.valsalia.keys.KeyList stmx = new com.valsalia.keys.KeyList(set
                .size());
        set.reset();
        while (set.next()) {
            // Keys that cannot be reached are dropped, as are deleted rows.
            if (moveToRecord(set.key(), cursor, 1)) {
                if (getDeleteChecker().isDeleted(cursor.rows[0])) { // deleted
                    continue;
                }
                if (com.valsalia.data.Evaluator.matches(filter, mode, alias)) {
                    stmx.add(set.key());
                }
            }
        }
        return stmx;
    }

    /**
     * Create a sub-set with specified filter and apply the cached records to
     * it.
     * 
     * @param stmt
     *            The handle for the query.
     * @param filter
     *            The filter to apply
     * @param filterMode
     *            The filter mode passed to the base implementation.
     * @param keylized
     *            Passed to the base implementation.
     */
    protected KeySet filterSet(TableHandle stmt, FilterCondition filter,
            int filterMode, boolean keylized) throws SQLException {
        return applyCacheFilter(super.filterSet(stmt, filter, filterMode,
                keylized), (RowCursor) stmt, filter, alias);
    }

    /**
     * Apply a filter to the cached records and merge them with the set.
     * 
     * @param set
     *            The original base dynamic set to append results from.
     * @param cursor
     *            The cursor used to evaluate cached records.
     * @param filter
     *            The filter to apply.
     * @param LIKE
     *            Passed on to the filter evaluation.
     * 
     * @return The original set if nothing changed, otherwise a new set.
     */
    protected KeySet applyCacheFilter(KeySet set, RowCursor cursor,
            FilterCondition filter, String LIKE) throws SQLException {
        // Returns the same set object when nothing is cached, so callers may see no new set.
        if (dirtyRecords.size() == 0 && mainRecords.size() == 0)
            return set;

        // Evaluation reads the cursor's current row. copyRecordTo fills slot 0, so index 0 and
        // count 1 make that row current.
        cursor.index = 0;
        cursor.count = 1;
        com.valsalia.keys.KeyList filterPart = new com.valsalia.keys.KeyList(set
                .size());
        if (dirtyRecords.size() > 0) { // filter dirty records for the query
            // Turns false when a dirty record leaves the set or a dirty record outside the set
            // joins it.
            boolean nochange = true;
            set.reset();
            while (set.next()) {
                byte[] key = set.key();
                CacheEntry entry = findRecord(dirtyRecords,
                        probeKey, key);
                // Keys not in the dirty cache stay in the set without evaluation.
                if (entry != null) { // dirty record
                    if (getDeleteChecker().isDeleted(entry.values)) { // deleted
                        nochange = false;
                        continue;
                    }
                    copyRecordTo(entry, cursor);
                    if (!com.valsalia.data.Evaluator.matches(filter, 0,
                            LIKE)) {
                        nochange = false;
                        continue;
                    }
                }
                filterPart.add(key);
            }

            // copy the residue of dirty cache
            for (int i = 0; i < dirtyRecords.size(); i++) {
                CacheEntry entry = (CacheEntry) dirtyRecords
                        .get(i);
                // Dirty keys already taken from the set are not added twice.
                if (filterPart.indexOf(entry.key) >= 0) { // already copied
                    continue;
                }
                if (getDeleteChecker().isDeleted(entry.values)) { // deleted
                    continue;
                }
                copyRecordTo(entry, cursor);
                if (com.valsalia.data.Evaluator.matches(filter, 0, LIKE)) {
                    nochange = false;
                    filterPart.add(entry.key);
                }
            }
            // Unchanged set and no new records: the original set is reused.
            if (nochange && mainRecords.size() == 0)
                return set;
        } else {
            set.reset();
            while (set.next()) // copy the complete src
                filterPart.add(set.key());
        }
        // New records are appended after all base and dirty keys.
        if (mainRecords.size() > 0) { // filter main records for the query
            for (int i = 0; i < mainRecords.size(); i++) {
                CacheEntry entry = (CacheEntry) mainRecords
                        .get(i);
                if (getDeleteChecker().isDeleted(entry.values)) { // deleted
                    continue;
                }
                copyRecordTo(entry, cursor); // copy to cursor and check with
                                             // filter
                if (com.valsalia.data.Evaluator.matches(filter, 0, LIKE)) {
                    filterPart.add(entry.key);
                }
            }
        }
        return new KeyListSet(set.name, filterPart, set.ordering);
    }

    /**
     * Return a new temporary cache record key; each call yields the next
     * lower temporary key.
     */
    public byte[] nextTempRecord() {
        // Post-decrement. The first call yields tempKey(-1), the next tempKey(-2), and so on.
        return tempKey(nextTempKey--);
    }

    /**
     * Returns the position of the specified statement.
     * 
     * @return the position of the cursor.
     */
    protected int getCursorPosition(RowHandle stmt)
            throws SQLException {
        // stmt must be an IndexedRowHandle. Its position comes from positions at stmt.index.
        return ((IndexedRowHandle) stmt).positions[stmt.index];
    }

    protected void moveBeforeFirst(RowCursor cursor)
            throws SQLException {
        // count 0 marks the cursor empty. keys[0] keeps the position for later relative moves.
        cursor.keys[0] = beforeFirstKey();
        cursor.index = 0;
        cursor.count = 0;
    }

    protected void moveAfterLast(RowCursor cursor) throws SQLException {
        cursor.keys[0] = tempKey(nextTempKey);
        cursor.index = 0;
        cursor.count = 0;
    }

    protected boolean moveRelative(RowCursor curs, int stmx)
            throws SQLException {
        // stmx becomes an offset from the start of the buffered rows. Moves inside the buffered
        // window change only index.
        stmx += curs.index;
        if (stmx >= 0 && stmx < curs.count) {
            curs.index = stmx;
            byte[] foo = curs.keys[curs.index];
            return true;
        } else {
            com.valsalia.global.ObjectList mem;
            byte[] foo;
            int index;
            // Left move from the first buffered key.
            if (stmx <= 0) {
                foo = curs.keys[0];
                if (keyOrdinal(foo) < 0) { // not a permanent key
                    mem = mainRecords;
                    index = indexOf(mem, probeKey, foo);
                    if (index < 0) {
                        mem = undoRecords;
                        index = indexOf(mem, probeKey, foo);
                    }
                    if (index < 0 && keyOrdinal(foo) == nextTempKey && stmx < 0) {
                        // after-last position: one past the last new record
                        mem = mainRecords;
                        index = mainRecords.size();
                    }
                    // Example: at new record index 1, a move of -3 gives stmx -2. That is one step
                    // to new record 0, one to the last permanent key, and one more via skip with
                    // the remaining -1.
                    if (index >= 0) {
                        stmx += index;
                        if (stmx >= 0) {
                            foo = ((CacheEntry) mem.get(stmx)).key;
                        } else {
                            foo = skip(afterLastKey(), -1);
                            if (foo == beforeFirstKey()) {
                                moveBeforeFirst(curs);
                                return false;
                            }
                            stmx++;
                        }
                    } else {
                        foo = skip(afterLastKey(), -1);
                        if (foo == beforeFirstKey()) {
                            moveBeforeFirst(curs);
                            return false;
                        }
                        stmx++;
                    }
                }
                // Walks back among permanent keys. Hitting before-first empties the cursor.
                if (keyOrdinal(foo) > 0) { // search for permanent keys
                    foo = skip(foo, stmx);
                    if (foo == beforeFirstKey()) {
                        moveBeforeFirst(curs);
                        return false;
                    }
                }
            } else { // right search
                if (curs.count > 0) {
                    // Right move from the last buffered key. Example: count 5, index 3, offset 2
                    // gives stmx 5, then 1 step from keys[4].
                    stmx -= (curs.count - 1);
                    foo = curs.keys[curs.count - 1];
                } else {
                    foo = curs.keys[0];
                }
                // The cursor is already at the after-last position.
                if (keyOrdinal(foo) == nextTempKey) {
                    moveAfterLast(curs);
                    return false;
                }
                if (keyOrdinal(foo) >= 0) { // search for permanent keys
                    while (stmx > 0) {
                        foo = skip(foo, 1);
                        if (foo == afterLastKey())
                            break;
                        stmx--;
                    }
                    // The step onto afterLastKey counts as the step onto mainRecords[0]. Example:
                    // 2 steps left there lands on mainRecords.get(1).
                    if (foo == afterLastKey()) { // continue into the main cache
                        if (stmx > mainRecords.size()) {
                            moveAfterLast(curs);
                            return false;
                        }
                        foo = ((CacheEntry) mainRecords.get(stmx - 1))
                                .key;
                    }
                } else {
                    mem = mainRecords;
                    index = indexOf(mem, probeKey, foo);
                    if (index < 0) {
                        mem = undoRecords;
                        index = indexOf(mem, probeKey, foo);
                        if (index < 0) {
                            moveAfterLast(curs);
                            return false;
                        }
                    }
                    stmx += index;
                    if (stmx >= mem.size()) {
                        moveAfterLast(curs);
                        return false;
                    }
                    foo = ((CacheEntry) mem.get(stmx)).key;
                }
            }
            // Fills the cursor from the key reached, up to fetchSize rows.
            return moveToRecord(foo, curs, curs.fetchSize);
        }
    }

    /**
     * Keys stay; only rows with a dirty entry take the cached values.
     */
    protected void fillFromDirty(RowCursor curs) throws SQLException {
        if (dirtyRecords.size() > 0) {
            for (int i = 0; i < curs.count; i++) {
                CacheEntry foo = findRecord(dirtyRecords,
                        probeKey, curs.keys[i]);
                if (foo != null) { // replace with dirty record
                    curs.setRow(i, foo.values);
                }
            }
        }
    }

    /**
     * Move to the specified record and fill the cursor with successive rows.
     */
    protected boolean moveToRecord(byte[] foo, RowCursor curs, int zip)
            throws SQLException {
        // Ordinal 0 is before first. Ordinals at or below nextTempKey are not issued yet. Positive
        // ordinals are permanent, other negatives are issued temporary keys.
        int index = keyOrdinal(foo);
        if (index == 0) {
            moveBeforeFirst(curs);
            return false;
        } else if (index <= nextTempKey) {
            moveAfterLast(curs);
            return false;
        } else if (index > 0) {
            super.moveToRecord(foo, curs, zip);
            if (curs.count > 0) {
                fillFromDirty(curs);
            }

            // append new records from the main cache
            if (zip > curs.count) {
                int extra = zip - curs.count;
                if (extra > mainRecords.size()) {
                    extra = mainRecords.size();
                }
                for (int i = 0; i < extra; i++) {
                    CacheEntry x = (CacheEntry) mainRecords.get(i);
                    curs.keys[curs.count] = com.valsalia.global.ArrayUtil.copyBytes(x.key);
                    curs.setRow(curs.count, x.values);
                    curs.count++;
                }
            }
        } else {
            // Temporary keys start a fresh window: index, count and row storage are reset before
            // filling.
            curs.index = 0;
            curs.count = 0;
            curs.prepare(0, zip);
            com.valsalia.global.ObjectList mem = mainRecords;
            int key = indexOf(mem, probeKey, foo);
            if (key < 0) {
                mem = undoRecords;
                key = indexOf(mem, probeKey, foo);
                if (key < 0) {
                    moveAfterLast(curs);
                    return false;
                }
            }
            if (zip > mem.size() - key) { // not enough
                zip = mem.size() - key;
            }
            for (int i = 0; i < zip; i++) {
                CacheEntry x = (CacheEntry) mem.get(key + i);
                curs.keys[curs.count] = x.key;
                curs.setRow(curs.count, x.values);
                curs.count++;
            }
        }
        // True only if at least one row was filled.
        return curs.count > 0;
    }

}
