/*
 * Builds a four-column listing (id, table, expression, key) of the cursors held by a
 * QueryResources owner and the constraint values tied to each, then recurses into the child
 * writers. collect appends one Object[] per row and returns the running id, which each child
 * continues from, so ids never go down across the tree. toResultSet wraps the collected rows in a
 * cached result set.
 */
package com.valsalia.sql;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Types;

class ReferenceRowWriter {

    transient QueryResources owner;

    transient com.dorlafen.global.ObjectArrayList children;

    transient ConstraintSet descriptor;

    public ReferenceRowWriter(final QueryResources owner) {
        this.owner = owner;
    }

    /**
     * The child list is created on the first add; collect visits children in the order they were
     * added.
     */
    protected void addChild(final ReferenceRowWriter child) {
        if (children == null) {
            children = new com.dorlafen.global.ObjectArrayList();
        }
        children.append(child);
    }

    /**
     * @return the last row index written
     */
    public int collect(final com.dorlafen.global.AbstractObjectList result, int rowIndex) {
        if (owner.cursors != null) {
            for (int i = 0; i < owner.cursors.length; i++) {
                // hasRow is reset for each cursor, so rowIndex grows by one for each cursor that
                // emits at least one row, and all rows of that cursor share that id.
                boolean hasRow = false;
                // With no descriptor, each cursor yields one row with no expression and no key.
                if (descriptor == null) {
                    if (!hasRow) {
                        hasRow = true;
                        rowIndex++;
                    }
                    emitRow(result, rowIndex, owner.cursors[i], null, null);

                } else if (descriptor.isConstant) {
                    if (!hasRow) {
                        hasRow = true;
                        rowIndex++;
                    }
                    emitRow(result, rowIndex, owner.cursors[i], "false", null);

                } else {
                    // valueIndexes[i][j] holds indexes into descriptor.values for the value rows
                    // of cursor i against cursor j. Each such row is labelled with table j, not
                    // table i.
                    for (int j = 0; j < descriptor.valueIndexes[i].length; j++) {
                        if (descriptor.valueIndexes[i][j] != null) {
                            final BaseTable t = owner.cursors[j];
                            for (int k = 0; k < descriptor.valueIndexes[i][j].length; k++) {
                                final Object value = descriptor.values[descriptor.valueIndexes[i][j][k]];
                                if (!hasRow) {
                                    hasRow = true;
                                    rowIndex++;
                                }
                                emitRow(result, rowIndex, t, value, null);
                            }
                        }
                    }
                    // The range scan starts at j = i, so only cursors at or after i are visited.
                    // Each range condition also fills the key column from its displayName.
                    for (int j = i; j < descriptor.rangeIndexes[i].length; j++) {
                        if (descriptor.rangeIndexes[i][j] != null) {
                            final BaseTable t = owner.cursors[j];
                            for (int k = 0; k < descriptor.rangeIndexes[i][j].length; k++) {
                                final FilterCondition value = (FilterCondition) descriptor.values[descriptor.rangeIndexes[i][j][k]];
                                if (!hasRow) {
                                    hasRow = true;
                                    rowIndex++;
                                }
                                emitRow(result, rowIndex, t, value, value.displayName);
                            }
                        }
                    }
                }
            }
        }
        // Children continue numbering from the id this writer reached; null entries are skipped.
        if (children != null) {
            for (int i = 0; i < children.size(); i++) {
                final ReferenceRowWriter rw = (ReferenceRowWriter) children.get(i);
                if (rw != null) {
                    rowIndex = rw.collect(result, rowIndex);
                }
            }
        }
        return rowIndex;
    }

    private static void emitRow(final com.dorlafen.global.AbstractObjectList result, final int rowIndex,
            final BaseTable table, final Object value, final Object name) {
        // An array name is joined with ", ", so {"a","b"} gives "a, b"; any other non-null name
        // uses its toString.
        String refcols = null;
        if (name != null) {
            if (name instanceof Object[]) {
                final Object[] arr = (Object[]) name;
                refcols = arr[0].toString();
                for (int i = 1; i < arr.length; i++) {
                    refcols += ", " + arr[i].toString();
                }
            } else {
                refcols = name.toString();
            }
        }
        // The row layout matches the columns built in toResultSet: id, table display name,
        // expression text, key text.
        result.append(new Object[] { new Integer(rowIndex), table == null ? null : table.getDisplayName(),
                value == null ? null : value.toString(), refcols });
    }

    ResultSet toResultSet() {
        final com.dorlafen.sql.ResultColumn[] columns = new com.dorlafen.sql.ResultColumn[4];
        final String alias = null;
        int i = 0;
        // The index i++ is evaluated before the constructor arguments, so the second argument is
        // already the 1-based column position, e.g. 1 for "id".
        columns[i++] = new com.dorlafen.sql.ResultColumn(null, i, "id", Types.INTEGER,
                ResultSetMetaData.columnNullable, 8, 0, 0, alias);
        columns[i++] = new com.dorlafen.sql.ResultColumn(null, i, "table", Types.VARCHAR, ResultSetMetaData.columnNullable,
                40, 0, 0, alias);
        columns[i++] = new com.dorlafen.sql.ResultColumn(null, i, "expression", Types.VARCHAR,
                ResultSetMetaData.columnNullable, 40, 0, 0, alias);
        columns[i++] = new com.dorlafen.sql.ResultColumn(null, i, "key", Types.VARCHAR, ResultSetMetaData.columnNullable,
                40, 0, 0, alias);

        final com.dorlafen.global.ObjectArrayList result = new com.dorlafen.global.ObjectArrayList();
        // Numbering starts at 0, so the rows of the first emitting cursor get id 1.
        this.collect(result, 0);
        return new com.dorlafen.sql.CachedResultSet(columns, result, alias);
    }

}
