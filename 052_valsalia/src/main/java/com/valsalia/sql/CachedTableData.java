/*
 * Keeps an in-memory overlay of row changes on top of the rows TableResultSet reads, and merges it
 * into fetches, cursor moves and condition filtering. Each cached record goes into one of two
 * lists, chosen by the sign of getRowPosition for its key. Negative-position records are counted
 * and read after the base rows. Non-negative ones overlay the values of rows the base class
 * already returns. When the owner's holdability is 1, records leaving the primary list are also
 * kept in backupRecords, which fetchRow, seekRow and moveRelative search as a fallback. Key
 * lookups share one probe record, searchKey, and match through the list's indexOf, so matching
 * follows how CacheRecord equality compares records.
 */
package com.valsalia.sql;

import com.valsalia.util.ByteArrayStore;
import com.valsalia.storage.DriverConfig;
import com.valsalia.expr.Condition;
import com.valsalia.expr.ValueOps;
import com.valsalia.global.ArrayUtils;
import com.valsalia.global.Charsets;
import com.valsalia.global.ObjectList;
import com.valsalia.global.SQLState;
import com.valsalia.sql.common.QualifiedName;

import java.sql.SQLException;

public class CachedTableData extends TableResultSet {
    // cached records whose row position is negative
    private ObjectList primaryRecords;
    // cached records whose row position is not negative
    private ObjectList secondaryRecords;
    // copies kept when the owner's holdability is 1
    private ObjectList backupRecords;
    /**
     * Reusable probe record whose key locateIndex overwrites under the probe's own lock; its
     * bookmark and values stay null.
     */
    private CacheRecord searchKey;
    /**
     * Starts at -1 and is decremented by nextKey. seekRow treats a bookmark whose position is at
     * or below it as past the end and calls resetToLast.
     */
    private int lastIndex;

    CachedTableData(TransactionManager txnManager, String name,
                    QualifiedName qn,
                    int ioMode, DriverConfig config) {
        super(txnManager, name, qn, ioMode, config);
        this.primaryRecords = new ObjectList();
        this.secondaryRecords = new ObjectList();
        this.backupRecords = new ObjectList();
        this.searchKey = new CacheRecord(null, null, null);
        this.lastIndex = -1;
    }

    /**
     * Stores or replaces a record in the list chosen by the sign of its key's row position. If an
     * equal record is already there, only its values are overwritten, so the existing object keeps
     * its slot and identity; otherwise the new record is appended.
     */
    public void putRecord(CacheRecord record) {
        if (getRowPosition(record.key) < 0) {
            int index = this.primaryRecords.indexOf(record);
            if (index >= 0) {
                CacheRecord existing = (CacheRecord)this.primaryRecords.get(index);
                existing.values = record.values;
            } else {
                this.primaryRecords.add(record);
            }
        } else {
            int index = this.secondaryRecords.indexOf(record);
            if (index >= 0) {
                CacheRecord existing = (CacheRecord)this.secondaryRecords.get(index);
                existing.values = record.values;
            } else {
                this.secondaryRecords.add(record);
            }
        }
    }

    /**
     * For a negative-position key the cached record is removed from primaryRecords. For a
     * non-negative key the secondary record takes the new values. A key with no cached record is
     * ignored in both cases.
     */
    public void applyUpdate(CacheRecord update) {
        int pos = -1;
        if (getRowPosition(update.key) < 0) {
            pos = locateIndex(this.primaryRecords, this.searchKey, update.key);
            if (pos >= 0) {
                this.primaryRecords.removeAt(pos);
            }
        } else {
            pos = locateIndex(this.secondaryRecords, this.searchKey, update.key);
            if (pos >= 0) {
                CacheRecord existing = (CacheRecord)this.secondaryRecords.get(pos);
                existing.values = update.values;
            }
        }
    }

    /**
     * Returns the index of the entry equal to a probe carrying key, or -1. Locking tmp stops two
     * callers sharing the same probe from overwriting its key between the assignment and the
     * search.
     */
    protected static int locateIndex(ObjectList list, CacheRecord tmp, byte[] key) {
        int idx;
        synchronized (tmp) {
            tmp.key = key;
            idx = list.indexOf(tmp);
        }
        return idx;
    }

    /**
     * Same lookup as locateIndex, but returns the entry itself, or null when it is absent.
     */
    protected static CacheRecord findRecord(ObjectList list, CacheRecord tmp,
                                            byte[] key) {
        int pos = locateIndex(list, tmp, key);
        return (pos >= 0) ? (CacheRecord)list.get(pos) : null;
    }

    /**
     * Moves a primary record found under oldKey into secondaryRecords under update's key; nothing
     * happens if oldKey is not cached. With holdability 1, a copy still holding the old key is
     * kept in backupRecords so lookups by the old bookmark keep working.
     */
    protected void relocateRecord(byte[] oldKey, CacheRecord update) {
        int pos = locateIndex(this.primaryRecords, this.searchKey, oldKey);
        if (pos >= 0) {
            CacheRecord entry = (CacheRecord)this.primaryRecords.removeAt(pos);
            if (this.owner.holdability == 1) {
                this.backupRecords.add(new CacheRecord(entry.key, entry.bookmark,
                        entry.values));
            }
            // The same object is moved, so its bookmark and values carry over; only the key is
            // replaced.
            entry.key = update.key;
            this.secondaryRecords.add(entry);
        }
    }

    /**
     * Empties both lists. With holdability 1, the primary records are first kept in backupRecords
     * so they can still be fetched or scrolled to by key.
     */
    public void onOpen() {
        if (this.owner.holdability == 1) {
            this.backupRecords.addAll(this.primaryRecords);
        }
        this.primaryRecords.clear();
        this.secondaryRecords.clear();
    }

    /**
     * Clears the lists exactly as onOpen does.
     */
    public void onClose() {
        if (this.owner.holdability == 1) {
            this.backupRecords.addAll(this.primaryRecords);
        }
        this.primaryRecords.clear();
        this.secondaryRecords.clear();
    }

    /**
     * Returns a copy of the cached values, so callers can change the array without touching the
     * cache. A non-negative key with no secondary record gets defaultValue. A negative key must be
     * found in primaryRecords or backupRecords; otherwise an SQLException with code 393216 is
     * thrown.
     */
    public Object[] fetchRow(byte[] key, Object[] defaultValue) throws SQLException {
        CacheRecord record;
        if (getRowPosition(key) < 0) {
            record = findRecord(this.primaryRecords, this.searchKey, key);
        } else {
            record = findRecord(this.secondaryRecords, this.searchKey, key);
        }
        if (record == null) {
            if (getRowPosition(key) >= 0) {
                return defaultValue;
            }
            record = findRecord(this.backupRecords, this.searchKey, key);
            if (record == null) {
                throw SQLState.SQLException(
                        "Failed to go Record " +
                        Charsets.toStringValue(key, null) +
                        " of table " + getName()
                        +
                        "! For more information, please use SQLException.getNextException().",
                        393216);
            }
        }
        return ArrayUtils.copyArray(record.values);
    }

    /**
     * Primary records are counted on top of the base rows, while secondary records only replace
     * existing rows. For example, 10 base rows and 2 primary records give 12.
     */
    public int countRows(boolean scroll) throws SQLException {
        return countBaseRows(scroll) + this.primaryRecords.size();
    }

    /**
     * Calls the base countRows directly, without adding the primary records.
     */
    protected int countBaseRows(boolean scroll) throws SQLException {
        return super.countRows(scroll);
    }

    /**
     * Leaves the buffer empty, with slot 0 holding the bookmark at lastIndex; seekRow and
     * moveRelative use this to report a move past the end.
     */
    protected void resetToLast(BindBuffer buffer) throws SQLException {
        buffer.charBuffers[0] = getBookmarkByIndex(this.lastIndex);
        buffer.position = 0;
        buffer.count = 0;
    }

    /**
     * Leaves the buffer empty in the same way, anchored at the first bookmark, for a move before
     * the start.
     */
    protected void resetToFirst(BindBuffer buffer) throws SQLException {
        buffer.charBuffers[0] = getFirstBookmark();
        buffer.position = 0;
        buffer.count = 0;
    }

    /**
     * Reads the bookmark at the current lastIndex, then decrements it. From the initial -1, the
     * first call reads index -1 and leaves -2.
     */
    public byte[] nextKey() {
        return getBookmarkByIndex(this.lastIndex--);
    }

    /**
     * Looks only at the primary and secondary lists, not at backupRecords.
     */
    protected boolean isEmpty() {
        return this.secondaryRecords.size() == 0 &&
                this.primaryRecords.size() == 0;
    }
    
    /**
     * Casts the buffer to IntRecord and reads the int at its current position, so any other buffer
     * type raises ClassCastException.
     */
    protected int getRecordId(ByteColumnBuffer buffer) throws SQLException {
        return ((IntRecord)buffer).values[buffer.position];
    }    

    /**
     * Each of the buffer's count bookmarks is looked up in secondaryRecords. A match replaces the
     * fetched row with the cached values; other rows keep what the base fetch loaded.
     */
    protected void fillFromCache(BindBuffer buffer) throws SQLException {
        if (this.secondaryRecords.size() > 0) {
            for (int i = 0; i < buffer.count; i++) {
                byte[] key = buffer.charBuffers[i];
                CacheRecord record = findRecord(this.secondaryRecords,
                                                searchKey, key);
                if (record != null) {
                    buffer.setRow(i, record.values);
                }
            }
        }
    }

    /**
     * Places one record in slot 0 of the buffer before a condition is evaluated against it.
     */
    protected static void loadRecord(CacheRecord record, BindBuffer buffer) {
        buffer.charBuffers[0] = record.key;
        buffer.setRow(0, record.values);
    }

    /**
     * Fills up to offset rows starting at bookmark and reports whether any were loaded. Position 0
     * and positions at or below lastIndex act as boundary markers. A positive position reads base
     * rows, overlays secondary values and tops up from primaryRecords. A negative position reads
     * consecutive records from primaryRecords, or from backupRecords if the key is only there.
     */
    protected boolean seekRow(byte[] bookmark, BindBuffer buffer,
                              int offset) throws SQLException {
        int pos = getRowPosition(bookmark);
        if (pos == 0) {
            resetToFirst(buffer);
            return false;
        } else if (pos <= this.lastIndex) {
            resetToLast(buffer);
            return false;
        } else if (pos > 0) {
            super.seekRow(bookmark, buffer, offset);
            if (buffer.count > 0) {
                fillFromCache(buffer);
            }
            // The base fetch returned fewer rows than requested, so the shortfall is taken from
            // the start of primaryRecords. For example, offset 10 with 7 base rows and 2 primary
            // records asks for 3, is capped at 2, and leaves count 9.
            if (offset > buffer.count) {
                int records = offset - buffer.count;
                if (records > this.primaryRecords.size()) {
                    records = this.primaryRecords.size();
                }
                for (int i = 0; i < records; i++) {
                    CacheRecord cr = (CacheRecord)this.primaryRecords.get(i);
                    buffer.charBuffers[buffer.count] =
                            ArrayUtils.copyBytes(cr.key);
                    buffer.setRow(buffer.count, cr.values);
                    buffer.count++;
                }
            }
        } else {
            // Negative position: the buffer is reset and filled straight from the list that holds
            // the bookmark.
            buffer.position = 0;
            buffer.count = 0;
            buffer.markRange(0, offset);
            ObjectList list = this.primaryRecords;
            int idx = locateIndex(list, this.searchKey, bookmark);
            if (idx < 0) {
                list = this.backupRecords;
                idx = locateIndex(list, this.searchKey, bookmark);
                if (idx < 0) {
                    resetToLast(buffer);
                    return false;
                }
            }
            // Clamps to the records left after idx. For example, a list of 5 with idx 3 allows at
            // most 2 rows.
            if (offset > list.size() - idx) {
                offset = list.size() - idx;
            }
            for (int i = 0; i < offset; i++) {
                CacheRecord cr = (CacheRecord)list.get(idx + i);
                buffer.charBuffers[buffer.count] = cr.key;
                buffer.setRow(buffer.count, cr.values);
                buffer.count++;
            }
        }
        return buffer.count > 0;
    }

    /**
     * Moves amount rows from the current buffer position. If the target stays inside the loaded
     * block, only position changes. Otherwise a new anchor bookmark is derived from the first or
     * last loaded row: cached lists are walked by index for negative positions, and
     * advanceBookmark is used for base rows. seekRow then reloads a full block from that anchor.
     */
    protected boolean moveRelative(BindBuffer buffer,
                                   int amount) throws SQLException {
        byte[] bookmark = null;
        // width is the target index relative to slot 0. For example, position 2 and amount 3 give
        // 5, which stays in the block only when count is above 5.
        int width = amount + buffer.position;
        if (width >= 0 && width < buffer.count) {
            buffer.position = width;
            bookmark = buffer.charBuffers[buffer.position];
            return true;
        }
        // Backward move or a move to the block start: the anchor is the first loaded row.
        if (width <= 0) {
            bookmark = buffer.charBuffers[0];
            // For a cached row the step is taken inside its list. If the index falls before the
            // list start, or the key is not found, the anchor becomes the bookmark one step back
            // from the last base bookmark, and width is raised by one to account for that step.
            if (getRowPosition(bookmark) < 0) {
                ObjectList list = this.primaryRecords;
                int idx = locateIndex(list, this.searchKey, bookmark);
                if (idx < 0) {
                    list = this.backupRecords;
                    idx = locateIndex(list, this.searchKey, bookmark);
                }
                if (idx >= 0) {
                    // For example, idx 4 with width -2 selects list entry 2.
                    width += idx;
                    if (width >= 0) {
                        CacheRecord record = (CacheRecord)list.get(width);
                        bookmark = record.key;
                    } else {
                        bookmark = advanceBookmark(getLastBookmark(), -1);
                        if (bookmark == getFirstBookmark()) {
                            resetToFirst(buffer);
                            return false;
                        }
                        width++;
                    }
                } else {
                    bookmark = advanceBookmark(getLastBookmark(), -1);
                    if (bookmark == getFirstBookmark()) {
                        resetToFirst(buffer);
                        return false;
                    }
                    width++;
                }
            }
            // Base rows move by the remaining width; landing on the first bookmark means the move
            // went before the start.
            if (getRowPosition(bookmark) > 0) {
                bookmark = advanceBookmark(bookmark, width);
                if (bookmark == getFirstBookmark()) {
                    resetToFirst(buffer);
                    return false;
                }
            }
        } else {
            // Forward move past the block: the anchor is the last loaded row, and the rows already
            // passed are subtracted. For example, count 5, position 1 and amount 6 give width 7,
            // reduced to 3.
            if (buffer.count > 0) {
                width -= buffer.count - 1;
                bookmark = buffer.charBuffers[buffer.count - 1];
            } else {
                bookmark = buffer.charBuffers[0];
            }
            if (getRowPosition(bookmark) == this.lastIndex) {
                resetToLast(buffer);
                return false;
            }
            // Base rows are stepped one at a time. If the last base bookmark is reached, the
            // leftover width indexes into primaryRecords, so a leftover of 2 picks the second
            // primary record.
            if (getRowPosition(bookmark) >= 0) {
                while (width > 0) {
                    bookmark = advanceBookmark(bookmark, 1);
                    if (bookmark == getLastBookmark()) {
                        break;
                    }
                    width--;
                }
                if (bookmark == getLastBookmark()) {
                    if (width > this.primaryRecords.size()) {
                        resetToLast(buffer);
                        return false;
                    }
                    CacheRecord record = (CacheRecord)this.primaryRecords.get(width -
                            1);
                    bookmark = record.key;
                }
            } else {
                // A cached row moves by index within its own list; stepping past that list's end
                // resets to last.
                ObjectList list = this.primaryRecords;
                int idx = locateIndex(list, this.searchKey, bookmark);
                if (idx < 0) {
                    list = this.backupRecords;
                    idx = locateIndex(list, this.searchKey, bookmark);
                }
                if (idx < 0) {
                    resetToLast(buffer);
                    return false;
                }
                idx += width;
                if (idx >= list.size()) {
                    resetToLast(buffer);
                    return false;
                }
                CacheRecord record = (CacheRecord)list.get(idx);
                bookmark = record.key;
            }
        }
        // Reloads a whole block from the new anchor.
        return seekRow(bookmark, buffer, buffer.blockSize);
    }

    /**
     * Without cached records the base implementation is used. Otherwise the first indexed
     * condition builds a merged row set and each further condition narrows it, stopping early once
     * the set is empty. The stream is taken using the first condition's streamIndex.
     */
    protected ResultSetHandle prepareRow(BaseBuffer context,
                                        Object[] conditions, int[] indices,
                                        int options) throws SQLException {
        if (isEmpty()) {
            return super.prepareRow(context, conditions, indices,
                                          options);
        }
        ColumnRef primaryCondition = (ColumnRef)conditions[indices[0]];
        CacheEntry rowset = prepareStatement(context, primaryCondition, options,
                                                 true);
        int tableIndex = primaryCondition.joinKind;
        for (int i = 1; (i < indices.length) && (rowset.size() != 0); i++) {
            ColumnRef condition = (ColumnRef)conditions[indices[i]];
            rowset = chainRow(tableIndex, context, rowset, condition, options);
        }
        return rowset.getStream(primaryCondition.streamIndex);
    }

    /**
     * Sets of at most 8 rows are filtered one row at a time through collectMatches. Larger sets
     * are combined, via StatementUtils.combineSets, with a merged set built for the new condition.
     */
    private final CacheEntry chainRow(int tableIndex, BaseBuffer context,
                                           CacheEntry rowset,
                                           ColumnRef condition,
                                           int options) throws SQLException {
        String description = null;
        CacheEntry result = null;
        if (rowset.size() <= 8) {
            ByteArrayStore set = collectMatches((BindBuffer)context, rowset, condition,
                    options);
            result = new CursorResult(description, set, rowset.mode);
        } else {
            result = StatementUtils.combineSets(description, tableIndex, rowset,
                    prepareStatement(context, condition, options, true));
        }
        return result;
    }

    /**
     * Keeps each key whose row seekRow can load, whose loaded values the cursor does not treat as
     * null, and for which the condition evaluates true.
     */
    private ByteArrayStore collectMatches(BindBuffer buffer, CacheEntry rowset,
                                      Condition condition,
                                      int options) throws SQLException {
        ByteArrayStore set = new ByteArrayStore(rowset.size());
        rowset.reset();
        while (rowset.hasNext()) {
            if ((seekRow(rowset.current(), buffer, 1)) &&
                    (!getCursor().isNull(buffer.valueRows[0])) &&
                    (ValueOps.toBoolean(condition, options, this.tableName))) {
                set.append(rowset.current());
            }
        }
        return set;
    }

    /**
     * Every row set the base class builds here is passed through mergeWithCaches before it is
     * returned.
     */
    protected CacheEntry prepareStatement(BaseBuffer buffer,
                                                  ColumnRef ref,
                                                  int tableIndex,
                                                  boolean copyValue) throws
            SQLException {
        CacheEntry result = super.prepareStatement(buffer, ref, tableIndex,
                                                           copyValue);
        return mergeWithCaches(result, (BindBuffer)buffer, ref, this.tableName);
    }

    /**
     * Rebuilds a row set to match the cached state. A base key with a secondary record stays only
     * if its cached values are not null and pass ref. A secondary record not yet in the set is
     * added when it passes. Passing primary records are appended. The original set is returned
     * when no records are cached, or when nothing was dropped or added and primaryRecords is
     * empty.
     */
    protected CacheEntry mergeWithCaches(CacheEntry rowset,
                                                 BindBuffer buffer, ColumnRef ref,
                                                 String tableName) throws
            SQLException {
        if ((this.secondaryRecords.size() == 0) &&
                (this.primaryRecords.size() == 0)) {
            return rowset;
        }
        // Single-row buffer that loadRecord fills for each condition check.
        buffer.position = 0;
        buffer.count = 1;
        ByteArrayStore set = new ByteArrayStore(rowset.size());
        // Cleared whenever a key is dropped or a secondary record is added; it decides whether the
        // original set can be returned.
        boolean unmodified = true;
        if (this.secondaryRecords.size() > 0) {
            rowset.reset();
            while (rowset.hasNext()) {
                byte[] key = rowset.current();
                CacheRecord record = findRecord(this.secondaryRecords,
                                                this.searchKey, key);
                if (record != null) {
                    if (getCursor().isNull(record.values)) {
                        unmodified = false;
                    } else {
                        loadRecord(record, buffer);
                        if (!ValueOps.toBoolean(ref,
                                                0, tableName)) {
                            unmodified = false;
                        } else {
                            set.append(key);
                        }
                    }
                } else {
                    set.append(key);
                }
            }
            for (int i = 0; i < this.secondaryRecords.size(); i++) {
                CacheRecord record = (CacheRecord)this.secondaryRecords.get(i);
                if ((set.indexOf(record.key) < 0) &&
                        (!getCursor().isNull(record.values))) {
                    loadRecord(record, buffer);
                    if (ValueOps.toBoolean(ref, 0,
                                                   tableName)) {
                        unmodified = false;
                        set.append(record.key);
                    }
                }
            }
            if ((unmodified) && (this.primaryRecords.size() == 0)) {
                return rowset;
            }
        } else {
            // With no secondary records, every base key is copied before the primary records are
            // appended.
            rowset.reset();
            while (rowset.hasNext()) {
                set.append(rowset.current());
            }
        }
        if (this.primaryRecords.size() > 0) {
            for (int i = 0; i < this.primaryRecords.size(); i++) {
                CacheRecord record = (CacheRecord)this.primaryRecords.get(i);
                if (!getCursor().isNull(record.values)) {
                    loadRecord(record, buffer);
                    if (ValueOps.toBoolean(ref, 0,
                                                   tableName)) {
                        set.append(record.key);
                    }
                }
            }
        }
        // The new set keeps the original rowset's key and mode.
        return new CursorResult(rowset.key, set,
                                             rowset.mode);
    }

    /**
     * Returns bookmark when its secondary record is live, passes searchDef.filter and yields
     * targetKey. A bookmark not in secondaryRecords is returned unchecked. Otherwise the first
     * qualifying secondary record is used, then the first primary one; null if none qualifies.
     */
    public byte[] findMatchingRecord(byte[] bookmark,
                                     byte[] targetKey,
                                     RowHandle rowHandle,
                                     KeyProvider searchDef,
                                     int mode, String table) throws
            SQLException {
        Object key = null;
        if (bookmark != null) {
            CacheRecord current = findRecord(this.secondaryRecords,
                                             this.searchKey,
                                             bookmark);
            if (current != null) {
                if (getCursor().isNull(current.values)) {
                    bookmark = null;
                } else {
                    // The lock covers loading the record into rowHandle and evaluating both filter
                    // and expression, so no other holder of rowHandle can change its data in
                    // between.
                    synchronized (rowHandle) {
                        rowHandle.setData(current.key, current.values);
                        if ((searchDef.filter != null) &&
                                (!ValueOps.toBoolean(searchDef.filter, mode, table))) {
                            bookmark = null;
                        } else {
                            key = ValueOps.convertValue(searchDef.
                                                        expression, mode,
                                                        table);
                        }
                    }
                    // The key bytes of the converted value must equal targetKey exactly; the
                    // comparison runs after the lock is released.
                    if ((bookmark != null) &&
                            (ArrayUtils.compareBytes(
                                    searchDef.getKeyBytes(key, table),
                                    targetKey) != 0)) {
                        bookmark = null;
                    }
                }
            }
        }
        if (bookmark == null) {
            // Records with null values are skipped. A continue inside the synchronized block
            // releases the lock before the next record is tried.
            for (int i = 0; i < this.secondaryRecords.size(); i++) {
                CacheRecord n = (CacheRecord)this.secondaryRecords.get(i);
                if (!getCursor().isNull(n.values)) {
                    synchronized (rowHandle) {
                        rowHandle.setData(n.key, n.values);
                        if ((searchDef.filter != null) &&
                                (!ValueOps.toBoolean(searchDef.filter, mode, table))) {
                            continue;
                        }
                        key = ValueOps.convertValue(searchDef.expression, mode,
                                table);
                    }
                    if (ArrayUtils.compareBytes(
                                                   searchDef.getKeyBytes(key,
                            table), targetKey) == 0) {
                        bookmark = n.key;
                        break;
                    }
                }
            }
            if (bookmark == null) {
                for (int i = 0; i < this.primaryRecords.size(); i++) {
                    CacheRecord n = (CacheRecord)this.primaryRecords.get(i);
                    if (!getCursor().isNull(n.values)) {
                        synchronized (rowHandle) {
                            rowHandle.setData(n.key, n.values);
                            if ((searchDef.filter != null) &&
                                    (!ValueOps.toBoolean(searchDef.filter, mode,
                                    table))) {
                                continue;
                            }
                            key = ValueOps.convertValue(searchDef.expression,
                                    mode, table);
                        }
                        if (ArrayUtils.compareBytes(
                                                       searchDef.getKeyBytes(key,
                                table),
                                targetKey) == 0) {
                            bookmark = n.key;
                            break;
                        }
                    }
                }
            }
        }
        return bookmark;
    }
}
