package com.valsalia.sql;

import com.valsalia.global.IntAppender;
import com.valsalia.global.ObjectArrayList;

import java.sql.SQLException;

/**
 * The temporary indexes a table builds for one statement (missing from the first commit; written
 * from AbstractTable, which adds them here and binds their keys to context, RowScanner, which
 * registers itself when it opens, and TextTableHandle, which hands it every record it adds, changes and
 * removes, and empties, searches and closes them). Each is an TemporaryIndex (RowScanner); as
 * IndexManager does for the index files, a record is put in context and each index reads its key
 * from there: setValue files the record under its key, setValueAt takes it out.
 */
public class TempIndexHolder {
    protected final ObjectArrayList indexes = new ObjectArrayList();
    protected final RecordCache context;

    public TempIndexHolder(AbstractTable table) {
        context = new RecordCache(table);
    }

    /** A scanner that opened: it takes the table's record changes from now on. */
    protected void register(TemporaryIndex index, int options) {
        if (!indexes.contains(index))
            indexes.add(index);
    }

    public synchronized void addRecord(int recordNumber, byte[] record, int offset, String encoding) throws SQLException {
        context.resetRecord(recordNumber, record, offset);
        for (int i = 0; i < indexes.size(); i++)
            ((TemporaryIndex) indexes.get(i)).setValue(context, recordNumber, encoding);
    }

    public synchronized void removeRecord(int recordNumber, byte[] record, int offset, String encoding) throws SQLException {
        context.resetRecord(recordNumber, record, offset);
        for (int i = 0; i < indexes.size(); i++)
            ((TemporaryIndex) indexes.get(i)).setValueAt(context, recordNumber, encoding);
    }

    /** The record's old image leaves every index and its new one comes in. */
    public void updateRecord(int recordNumber, byte[] oldRecord, int oldOffset, byte[] newRecord, int newOffset, String encoding) throws SQLException {
        updateColumns(indexes, recordNumber, oldRecord, oldOffset, newRecord, newOffset, encoding);
    }

    /** As updateRecord, for the indexes given only (those over the columns that changed). */
    public synchronized void updateColumns(ObjectArrayList changed, int recordNumber, byte[] oldRecord, int oldOffset, byte[] newRecord, int newOffset, String encoding) throws SQLException {
        for (int i = 0; i < changed.size(); i++) {
            TemporaryIndex index = (TemporaryIndex) changed.get(i);
            context.resetRecord(recordNumber, oldRecord, oldOffset);
            index.setValueAt(context, recordNumber, encoding);
            context.resetRecord(recordNumber, newRecord, newOffset);
            index.setValue(context, recordNumber, encoding);
        }
    }

    /** Empties every index, as the table's rows were rewritten (pack, zap). */
    public void reset() {
        for (int i = 0; i < indexes.size(); i++)
            ((TemporaryIndex) indexes.get(i)).clear();
    }

    /** Closes the indexes; the holder is not used again. */
    public void close() {
        reset();
        indexes.clear();
    }

    /** Adds the record numbers the index holds for the condition and key bounds to store. */
    public void search(TemporaryIndex index, IntAppender store, Condition condition, byte[][] keys, int timeout)
            throws SQLException {
        index.readFrom(store, condition, keys);
    }
}
