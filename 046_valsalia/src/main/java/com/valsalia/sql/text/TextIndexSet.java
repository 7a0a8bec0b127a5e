package com.valsalia.sql.text;

import com.valsalia.concurrent.FileNode;
import com.valsalia.concurrent.OpenContext;
import com.valsalia.expression.ValueUtil;
import com.valsalia.global.NameIndexMap;
import com.valsalia.global.ObjectList;
import com.valsalia.global.SQLState;
import com.valsalia.global.TypeCandidates;
import com.valsalia.sql.ConnectionHandle;
import com.valsalia.sql.FilterColumn;
import com.valsalia.sql.FormulaEvaluator;
import com.valsalia.sql.IndexTag;
import com.valsalia.sql.TableBase;

import java.sql.SQLException;

/**
 * The index files of a text table, each holding one or more indexes (tags), kept up to date as
 * records change. An index's key and filter are SQL expressions over the record, read by the SQL
 * parser, whose tables are empty in this release: a table that has index files stops when they
 * are opened, and a table without them has no index set.
 */
class TextIndexSet {
    final FileNode[] files;
    final IndexTag[][] tags;
    /** The record the keys and filters are worked out on. */
    final FormulaEvaluator evaluator;

    /** The extension of a table's own index file: CNX beside a CSV table, TNX beside another. */
    static String extension(boolean compound) {
        return RelatedFiles.indexExtension(compound);
    }

    /**
     * The index set of a table, its index names going into found and names; null when the table
     * has no index files (no list of them and no index file of its own beside it).
     */
    static TextIndexSet open(TableBase table, ObjectList found, NameIndexMap names, int accessMode, int lockType,
                             OpenContext settings) throws SQLException {
        boolean compound = table.isCsvFormat();
        FileNode list = RelatedFiles.getTableListFile(table.getLocation(), compound);
        FileNode own = RelatedFiles.findRelatedFile(table.getLocation(), compound, accessMode);
        if (!list.isFile() && own == null) {
            return null;
        }
        return new TextIndexSet(table, found, names, new FileNode[] {list.isFile() ? list : own}, 1, lockType, settings);
    }

    TextIndexSet(TableBase table, ObjectList found, NameIndexMap names, FileNode[] files, int first, int lockType,
                 OpenContext settings) throws SQLException {
        this.files = files;
        this.tags = new IndexTag[files.length][0];
        this.evaluator = new FormulaEvaluator(table);
        if (files.length > 0) {
            throw SQLState.SQLException("Can't open index file " + files[0]
                + ": its key expressions are read by the SQL parser, whose tables are empty in this release.", 393216);
        }
    }

    /** The key of a record in an index; null when the index's filter leaves the record out. */
    private byte[] key(IndexTag tag, int recordNumber, byte[] row, int offset, String encoding) throws SQLException {
        evaluator.evaluate(recordNumber, row, offset);
        if (tag.filter != null && !ValueUtil.isTrue(tag.filter, 1, encoding)) {
            return null;
        }
        return tag.toKey(ValueUtil.evaluate(tag.expression, 1, encoding), encoding);
    }

    /** Empties the selected index files, as when every record is gone. */
    void reset(int[] which, int lockType, String encoding) {
        for (int i = 0; i < which.length; i++) {
            for (int j = 0; j < tags[which[i]].length; j++) {
                tags[which[i]][j].clear();
            }
        }
    }

    /** The index files follow the table's store mode; they hold their keys, so nothing is reopened. */
    void setAccessMode(int accessMode) {
    }

    /** A new or changed record must not repeat the key another record has in a unique index. */
    void checkChange(ConnectionHandle connection, int recordNumber, byte[] oldRow, byte[] newRow, int timeout,
                     String encoding) throws SQLException {
        for (int i = 0; i < tags.length; i++) {
            for (int j = 0; j < tags[i].length; j++) {
                IndexTag tag = tags[i][j];
                byte[] key = tag.unique ? key(tag, recordNumber, newRow, 0, encoding) : null;
                if (key == null) {
                    continue;
                }
                TypeCandidates same = new TypeCandidates(1);
                tag.getTree().search(same, new FilterColumn(FilterColumn.EQUAL), new byte[][] {key});
                for (int k = 0; k < same.size(); k++) {
                    if (same.get(k) != recordNumber) {
                        throw SQLState.SQLException("Duplicate key in unique index " + tag.name + ".", 143360);
                    }
                }
            }
        }
    }

    void addKeys(int recordNumber, byte[] row, int offset, int timeout, String encoding) throws SQLException {
        for (int i = 0; i < tags.length; i++) {
            for (int j = 0; j < tags[i].length; j++) {
                byte[] key = key(tags[i][j], recordNumber, row, offset, encoding);
                if (key != null) {
                    tags[i][j].getTree().insert(key, recordNumber);
                }
            }
        }
    }

    void removeKeys(int recordNumber, byte[] row, int offset, int timeout, String encoding) throws SQLException {
        for (int i = 0; i < tags.length; i++) {
            for (int j = 0; j < tags[i].length; j++) {
                byte[] key = key(tags[i][j], recordNumber, row, offset, encoding);
                if (key != null) {
                    tags[i][j].getTree().delete(key, recordNumber);
                }
            }
        }
    }

    void updateKeys(int recordNumber, byte[] oldRow, int oldOffset, byte[] newRow, int newOffset, int timeout,
                    String encoding) throws SQLException {
        removeKeys(recordNumber, oldRow, oldOffset, timeout, encoding);
        addKeys(recordNumber, newRow, newOffset, timeout, encoding);
    }

    /** As updateKeys, for the indexes TableBase.columnMask chose, counted over all tags in order. */
    void updateColumnKeys(int[] selected, int recordNumber, byte[] oldRow, int oldOffset, byte[] newRow,
                          int newOffset, int timeout, String encoding) throws SQLException {
        int n = 0;
        for (int i = 0; i < tags.length; i++) {
            for (int j = 0; j < tags[i].length; j++, n++) {
                for (int k = 0; k < selected.length; k++) {
                    if (selected[k] == n) {
                        IndexTag tag = tags[i][j];
                        byte[] key = key(tag, recordNumber, oldRow, oldOffset, encoding);
                        if (key != null) {
                            tag.getTree().delete(key, recordNumber);
                        }
                        key = key(tag, recordNumber, newRow, newOffset, encoding);
                        if (key != null) {
                            tag.getTree().insert(key, recordNumber);
                        }
                        break;
                    }
                }
            }
        }
    }

    /** The index files; type and includeAll choose among kinds that the files don't record here. */
    ObjectList listFiles(int type, boolean includeAll) {
        ObjectList list = new ObjectList(files.length);
        for (int i = 0; i < files.length; i++) {
            list.add(files[i]);
        }
        return list;
    }

    void close() {
    }
}
