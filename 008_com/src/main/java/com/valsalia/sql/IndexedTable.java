/*
 * Base for tables backed by a file whose indexes live in sibling files, plus the shared logic to
 * create, merge, rebuild and verify those index files. createIndex checks whether the index file
 * already exists and, for some functions, merges the requested key columns into it through
 * mergeIndexes. It then sizes each key, rewrites the file through the subclass's buildIndex and
 * checks it with verifyIndexes. reindex switches to index set 1 to rebuild and verify, then
 * restores the caller's set. setValue routes each column value to one of three write paths by
 * column kind.
 */
package com.valsalia.sql;

import java.sql.SQLException;

import com.dorlafen.global.ArrayUtil;
import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.global.SqlErrors;
import com.dorlafen.sql.Column;
import com.dorlafen.sql.ResultColumn;
import com.dorlafen.sql.SqlTypeUtil;
import com.dorlafen.io.AbstractLobStream;
import com.dorlafen.io.ArchiveNode;
import com.dorlafen.io.ConnectionSettings;
import com.dorlafen.io.StorageFactory;
import com.valsalia.expression.ExpressionUtil;

public abstract class IndexedTable extends QueryExecutor {
    protected IndexSet indexSet;
    /**
     * The table's own file; getFile returns it, and createIndex derives each index file name from
     * it.
     */
    protected ArchiveNode table = null;

    protected IndexedTable(String command, ArchiveNode table, int pageSize, int options, int fetchSize, int timeout) throws SQLException {
        super(command, table.getBaseName(), pageSize, options, fetchSize, timeout);
        this.table = table;
    }

    /**
     * Reads the existing index columns from tableFile and merges marks into them. Function 5 adds
     * marks whose expression text, compared case-insensitively, is new, and function 24 removes
     * matching entries. Returns marks unchanged when buildColumns yields no array, null when the
     * merged count equals the length of the array read, and otherwise the merged array. Example:
     * existing A and B plus mark C gives [A, B, C]; adding A again with allowsFunctionIndex gives
     * null.
     */
    protected final static ColumnDef[] mergeIndexes(int function, boolean allowsFunctionIndex, IndexedTable database, int verb, ArchiveNode tableFile, ColumnDef[] marks, int flags, ConnectionSettings con) throws SQLException {
        AbstractLobStream[] streams = new AbstractLobStream[1];
        streams[0] = StorageFactory.openForRead(tableFile, 1, flags, con);
        try {
            // get existed indexes.
            BaseNode[] columns = database.buildColumns(verb, streams, 0, con);
            if (columns == null) {
                return marks;
            }

            // merge marks.
            ObjectArrayList list = new ObjectArrayList();
            for (int i = 0; i < columns.length; i++) {
                if (columns[i] != null) {
                    ColumnDef column = new ColumnDef();
                    column.copyFrom(columns[i]);
                    list.append(column);
                }
            }
            for (int i = 0; i < marks.length; i++) {
                for (int j = 0; j < list.size(); j++) {
                    ColumnDef matched = (ColumnDef) list.get3(j);
                    if (marks[i].getExpressionText(con.charsetName).equalsIgnoreCase(matched.getExpressionText(con.charsetName))) {
                        // On add, a match either skips the mark or fails with 274193; on function
                        // 24 it drops the existing entry.
                        if (function == 5) {
                            if (allowsFunctionIndex) {
                                break;
                            }
                            throw SqlErrors.create("Failed to add index " + marks[i].getExpressionText(con.charsetName) + " into "
                                    + tableFile + " because it exists.", 274193);
                        } else if (function == 24) {
                            list.removeAt(j);
                            break;
                        }
                    } else {
                        // A mark is appended only after it has been compared with the last entry
                        // and matched none; the break stops it from then being compared with
                        // itself.
                        if (function == 5 && (j + 1) == list.size()) {
                            list.append(marks[i]);
                            break;
                        }
                    }
                }
            }

            // not change.
            if (list.size() == columns.length) {
                // The merged size equals the length of the array read, so the caller returns
                // without rebuilding.
                return null;
            }

            marks = new ColumnDef[list.size()];
            list.fillArray(marks);
            return marks;
        } finally {
            // The read stream is closed on every path, including the early return and thrown
            // errors.
            streams[0].close();
            streams[0] = null;
        }
    }

    /**
     * Returns the built index file, or null when the file already exists and either the merge adds
     * nothing or, for functions other than 101, 103, 201 and 2021, allowsFunctionIndex tolerates
     * it.
     */
    public static final ArchiveNode createIndex(int function, boolean allowsFunctionIndex, IndexedTable database, String type, String command, boolean unique, ColumnDef[] marks, int extraStorageFlags, int flags, ConnectionSettings con) throws SQLException {
        ArchiveNode indexFile = database.getFile().getSiblingWithExtension(command);
        // A writable index file is treated as existing: it is either merged into or rejected,
        // depending on function.
        if (indexFile.isWritable()) {
            switch (function) {
            case 101:
            case 103:
            case 201:
            case 2021:
                marks = mergeIndexes(5, allowsFunctionIndex, database, function, indexFile, marks, flags, con);
                if (marks == null) {
                    return null;
                }
                break;
            default:
                if (allowsFunctionIndex) {
                    return null;
                }
                throw SqlErrors.create("Failed to create index " + indexFile + " because it exists.", 274193);
            }
        }

        int scales = 0;
        for (int i = 0; i < marks.length; i++) {
            // Zero length means the key size is not yet known and is derived from the expression's
            // SQL type.
            if (marks[i].length == 0) {
                // resolve expressions.
                marks[i].resolveExpression();

                // pre-check and calc.
                ExpressionResolver.prepareExpression(null, database, command, null, null, marks[i].getValue(), marks[i].getExtraValue(), con);
                int ct = SqlTypeUtil.getSqlType(marks[i].getValue());
                marks[i].length = IndexSet.keyLength(ct);
                // For function 104 with type code 2, precision and decimal digits come from the
                // source column; scales keeps the value from the last such mark only.
                if (function == 104 && ct == 2) {
                    ResultColumn counter = SourceColumn.findColumn(marks[i].getValue(), con.charsetName);
                    marks[i].length = counter.getPrecision();
                    scales = counter.getDecimalDigits();
                }

                // If the type gives no fixed key length, ExpressionUtil.query supplies one.
                if (marks[i].length == 0) {
                    marks[i].length = ExpressionUtil.query(marks[i].getValue(), ct, con.pageCacheSize, con.charsetName);
                }
            }

            // Keys longer than 100 bytes are allowed only for function 101 up to 255 and function
            // 201 up to 1016, all failures using code 139264. Example: a 300-byte key passes for
            // 201 but fails for 101, and fails for any other function.
            if (marks[i].length > 100) {
                switch (function) {
                case 101:
                    if (marks[i].length > 255) {
                        throw SqlErrors.create("Failed to create index " + indexFile + " because the length of " + marks[i].getValue() + " expression is " + marks[i].length + " and beyond 240 bytes limitation.", 139264);
                    }
                    break;
                case 201:
                    if (marks[i].length > 1016) {
                        throw SqlErrors.create("Failed to create index " + indexFile + " because the length of " + marks[i].getValue() + " expression is " + marks[i].length + " and beyond 1016 bytes limitation.", 139264);
                    }
                    break;
                default:
                    throw SqlErrors.create("Failed to create index " + indexFile + " because the length of " + marks[i].getValue() + " expression is " + marks[i].length + " and beyond 100 bytes limitation.", 139264);
                }
            }
        }

        // The file is written empty and the stream truncated to zero before buildIndex fills it,
        // so no earlier bytes survive.
        StorageFactory.writeAll(indexFile, null, flags, con);
        AbstractLobStream index = StorageFactory.openForRead(indexFile, 1, flags, con);
        try {
            index.truncate(0L);
            database.buildIndex(function, type, indexFile, index, unique, marks, scales, flags, con);
        } finally {
            index.close();
        }

        // verify
        ArchiveNode[] indexes = new ArchiveNode[1];
        indexes[0] = indexFile;
        try {
            // Only the newly built file is checked; a failure is rethrown with the index file name
            // added to the cause's message.
            database.verifyIndexes(indexes, con);
            return indexFile;
        } catch (SQLException e) {
            throw SqlErrors.create("Failed to create index " + indexFile + " because " + e.getMessage(), e);
        }
    }

    protected abstract void buildIndex(int function, String type, ArchiveNode tableFile, AbstractLobStream index, boolean unique, ColumnDef[] marks, int scales, int flags, ConnectionSettings con) throws SQLException;

    /**
     * Returns the number of index files rebuilt and verified. With no index set or no files, it
     * returns 0 when expressions is null and otherwise fails with 393216.
     */
    public final int reindex(String schema, ObjectArrayList expressions, int flags, ConnectionSettings con) throws SQLException {
        IndexSet set = getIndexSet(flags, con);
        if (set == null || set.indexFiles.length == 0) {
            if (expressions == null) {
                return 0;
            }
            throw SqlErrors.create("Failed to reindex " + schema + " because it hasn't any index files.", 393216);
        }

        // flags doubles as the id of the caller's index set, and set 1 is used while rebuilding.
        int from = flags;

        int to = 1;
        switchIndexSet(from, to);
        ArchiveNode[] indexes;
        try {
            activateIndexSet(to);

            // do rebuild.
            set.rebuildIndexes(schema, expressions, this);

            // verify
            indexes = set.selectIndexFiles(schema, expressions);
            verifyIndexes(indexes, con);
        } finally {
            // Switching back in finally restores the caller's set even when rebuilding or
            // verification fails.
            switchIndexSet(to, from);
        }
        getIndexSet(from, con); // reload.
        return indexes.length;
    }

    protected abstract void verifyIndexes(ArchiveNode[] indexes, ConnectionSettings con) throws SQLException;

    protected abstract IndexSet getIndexSet(int flags, ConnectionSettings con) throws SQLException;

    @Override
    public final ArchiveNode getFile() {
        return this.table;
    }

    protected final BinaryValue newBuffer() {
        return new BinaryValue(getDataType());
    }

    protected final BinaryValue wrapBuffer(byte[] bs) {
        return new BinaryValue(ArrayUtil.copyBytes(bs));
    }

    /**
     * columns and values are parallel arrays; values needs at least columns.length entries.
     */
    protected void setValues(BinaryValue buffer, Column[] columns, Object[] values, int flags, String encoding) throws SQLException {
        for (int i = 0; i < columns.length; i++) {
            setValue(buffer, columns[i], values[i], flags, encoding);
        }
    }

    protected final void setValue(BinaryValue buffer, Column column, Object value, int flags, String encoding) throws SQLException {
        // Dispatch uses the column returned by self(), not the one passed in: kind 2 goes to
        // setValueAt, kind 4 is written as a ColumnRef, and all others go to setPlainValue.
        Column _column = column.self();
        switch (_column.getColumnKind()) {
        case 2:
            setValueAt(buffer, _column, value, flags, encoding);
            break;
        case 4:
            writeDataValueTo(buffer, (ColumnRef) _column, value);
            break;
        default:
            setPlainValue(buffer, _column, value, encoding);
            break;
        }
    }

    protected abstract void setValueAt(BinaryValue buffer, Column column, Object value, int flags, String encoding) throws SQLException;

    protected abstract void setPlainValue(BinaryValue buffer, Column column, Object value, String encoding) throws SQLException;
}
