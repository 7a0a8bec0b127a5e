/*
 * Evaluates a subquery held as a BaseResultSet as an expression: a scalar, a value list, an
 * existence test, or a comparison against key values. Results are memoized in values once loaded
 * is true; when cached is set, loaded never becomes true, so each call rescans after
 * refreshCursor. matchAll and matchOne fill values in steps: until loaded it holds an ObjectList
 * of rows seen so far and a one-element count of them, so a later call checks those first and
 * resumes the scan after them.
 */
package com.valsalia.sql;

import com.valsalia.expr.Expression;
import com.valsalia.global.SQLState;
import com.valsalia.sql.common.BaseResultSet;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

public class SubqueryResult implements Expression {
    /**
     * matchOne branches on this field being 25; its initial value is also what getColumnType
     * returns when no single column type can be read.
     */
    public int type = -80298029;
    protected boolean cached;
    protected BaseResultSet resultSet;

    /**
     * Only result sets implementing CursorRefresher are reconfigured; others are rescanned as they
     * are.
     */
    private void refreshCursor() throws SQLException {
        if (resultSet instanceof CursorRefresher) {
            ((CursorRefresher) resultSet).configureFetch();
        }
    }

    protected void setResultSet(BaseResultSet qrs) throws SQLException {
        resultSet = qrs;
    }

    protected SubqueryResult() {
    }

    /**
     * Needs exactly one column and one row. More columns throw 5160 before any row is read, zero
     * rows throw 5168, and a second row throws 5159.
     */
    public Object evaluate(int base, String format) throws SQLException {
        if (!loaded) {
            if (resultSet.getColumnCount() > 1) {
                throw SQLState.SQLException("single-column subquery returns more than one column", 5160);
            }
            if (cached) {
                refreshCursor();
            }
            resultSet.beforeFirst();
            if (!resultSet.next()) {
                throw SQLState.SQLException("single-row subquery returns none row", 5168);
            }
            // Kept so that a loaded, uncached subquery returns values[0] later without touching
            // the result set.
            values = new Object[]{resultSet.getObject(1)};
            if (resultSet.next()) {
                throw SQLState.SQLException("single-row subquery returns more than one row", 5159);
            }
            loaded = !cached;
        }
        return values[0];
    }

    /**
     * Reads every row's first column in order; unlike evaluate, an empty subquery is not an error.
     */
    public Object[] getValues(int base, String format) throws SQLException {
        if (!loaded) {
            if (resultSet.getColumnCount() > 1) {
                throw SQLState.SQLException("single-column subquery returns more than one column", 5160);
            }
            com.valsalia.global.ObjectList list = new com.valsalia.global.ObjectList(resultSet.getFetchSize());
            if (cached) {
                refreshCursor();
            }
            resultSet.beforeFirst();
            while (resultSet.next()) {
                list.add(resultSet.getObject(1));
            }
            values = list.toArray();
            loaded = !cached;
        }
        return values;
    }

    /**
     * Keys are converted in place to each result column's SQL type, so the caller's array changes.
     * With type 25 the answer is TRUE once some row compares true on every column, FALSE
     * otherwise; with any other type it is FALSE once some row compares false on every column,
     * TRUE otherwise. A key count unequal to the column count throws 5161.
     */
    public Boolean matchAll(int type, Object key[], int kind, String format) throws SQLException {
        if (resultSet.getColumnCount() != key.length) {
            throw SQLState.SQLException("subquery returns mismatch column number", 5161);
        }
        for (int i = 0; i < key.length; i++) {
            key[i] = com.valsalia.expr.ValueOps.convertToType(com.valsalia.sql.common.SqlTypes.getSqlType(resultSet.getRawValue(i + 1)), key[i], kind, format);
        }
        if (loaded) {
            if (com.valsalia.global.ArrayUtils.indexOf(values, key.length == 1 ? key[0] : key, format) >= 0) {
                return (type == 25 ? Boolean.TRUE : Boolean.FALSE);
            }
        } else {
            com.valsalia.global.ObjectList list = null;
            int counter[] = null;
            if (cached) {
                refreshCursor();
            } else {
                if (values == null) {
                    list = new com.valsalia.global.ObjectList(500);
                    counter = new int[1];
                    values = new Object[]{list, counter};
                } else {
                    list = (com.valsalia.global.ObjectList) values[0];
                    counter = (int[]) values[1];
                }
            }
            if (list != null && list.size() > 0) {
                if (list.indexOf(key.length == 1 ? key[0] : key, format) >= 0) {
                    return (type == 25 ? Boolean.TRUE : Boolean.FALSE);
                }
                // counter holds the rows already copied into the list, so absolute(counter[0])
                // leaves the cursor on the last copied row and next() continues with the first
                // unread one; e.g. after 3 rows, scanning resumes at row 4.
                resultSet.absolute(counter[0]);
            } else {
                resultSet.beforeFirst();
            }
            Object value[] = new Object[key.length];
            while (resultSet.next()) {
                for (int i = 0; i < key.length; i++) {
                    value[i] = resultSet.getObject(i + 1);
                }
                // Rows are stored only when uncached and while the list holds under 100000
                // entries; past that the scan still runs, but loaded is never set.
                if (!cached && list.size() < 100000) {
                    counter[0]++;
                    if (key.length == 1) {
                        list.addIndexed(value[0], format);
                    } else {
                        list.addIndexed(value, format);
                        // Multi-column rows store the value array itself, and value is reassigned
                        // from copyArray before the loop fills it for the next row.
                        value = com.valsalia.global.ArrayUtils.copyArray(value);
                    }
                }
                for (int i = 0; i < key.length; i++) {
                    Boolean result = (Boolean) com.valsalia.expr.ValueOps.applyOperator(type, key[i], value[i], kind, format);
                    if (type == 25) {
                        if (!result.booleanValue()) {
                            break;
                        }
                        if (i == key.length - 1) {
                            return Boolean.TRUE;
                        }
                    } else {
                        if (result.booleanValue()) {
                            break;
                        }
                        if (i == key.length - 1) {
                            return Boolean.FALSE;
                        }
                    }
                }
            }
            // Reaching here means every remaining row was read without settling the answer, so the
            // gathered list covers the whole result and becomes values.
            if (!cached && list.size() < 100000) {
                values = list.toArray();
                loaded = true;
            }
        }
        return (type == 25 ? Boolean.FALSE : Boolean.TRUE);
    }

    /**
     * Reads at most one row; the answer is whether next() succeeds after beforeFirst.
     */
    public boolean hasAnyRow() throws SQLException {
        if (!loaded) {
            if (cached) {
                refreshCursor();
            }
            resultSet.beforeFirst();
            values = new Boolean[]{resultSet.next() ? Boolean.TRUE : Boolean.FALSE};
            loaded = !cached;
        }
        return ((Boolean[]) values)[0].booleanValue();
    }

    /**
     * Compares one object with the single result column. Quantifier 0x80 returns TRUE at the first
     * row comparing true and FALSE if none does; 0x7F returns FALSE at the first row comparing
     * false and TRUE otherwise; any other quantifier ends with TRUE after the scan.
     */
    public Boolean matchOne(int quantifier, Object object, int operator, String format) throws SQLException {
        // The target SQL type comes from getRawValue(1) of the result set, before any comparison
        // is made.
        object = com.valsalia.expr.ValueOps.convertToType(com.valsalia.sql.common.SqlTypes.getSqlType(resultSet.getRawValue(1)), object, operator, format);
        if (loaded) {
            if (type == 25) {
                if (com.valsalia.global.ArrayUtils.indexOf(values, object, format) >= 0) {
                    if (quantifier == 0x80) {
                        return Boolean.TRUE;
                    }
                } else if (quantifier == 0x7F) {
                    return Boolean.FALSE;
                }
            } else {
                for (int i = 0; i < values.length; i++) {
                    if (((Boolean) com.valsalia.expr.ValueOps.applyOperator(type, object, values[i], operator, format)).booleanValue()) {
                        if (quantifier == 0x80) {
                            return Boolean.TRUE;
                        }
                    } else if (quantifier == 0x7F) {
                        return Boolean.FALSE;
                    }
                }
            }
        } else {
            if (resultSet.getColumnCount() > 1) {
                throw SQLState.SQLException("single-column subquery returns more than one column", 5160);
            }
            com.valsalia.global.ObjectList list = null;
            int counter[] = null;
            if (cached) {
                refreshCursor();
            } else {
                if (values == null) {
                    list = new com.valsalia.global.ObjectList(500);
                    counter = new int[1];
                    values = new Object[]{list, counter};
                } else {
                    list = (com.valsalia.global.ObjectList) values[0];
                    counter = (int[]) values[1];
                }
            }
            if (list != null && list.size() > 0) {
                if (type == 25) {
                    if (list.indexOf(object, format) >= 0) {
                        if (quantifier == 0x80) {
                            return Boolean.TRUE;
                        }
                    } else if (quantifier == 0x7F) {
                        return Boolean.FALSE;
                    }
                } else {
                    for (int i = 0; i < list.size(); i++) {
                        if (((Boolean) com.valsalia.expr.ValueOps.applyOperator(type, object, list.get(i), operator, format)).booleanValue()) {
                            if (quantifier == 0x80) {
                                return Boolean.TRUE;
                            }
                        } else if (quantifier == 0x7F) {
                            return Boolean.FALSE;
                        }
                    }
                }
                resultSet.absolute(counter[0]);
            } else {
                resultSet.beforeFirst();
            }
            while (resultSet.next()) {
                Object value = resultSet.getObject(1);
                // Storage mirrors the later search: addIndexed when type is 25, matched with
                // indexOf, and plain add otherwise, walked with applyOperator.
                if (!cached && list.size() < 100000) {
                    counter[0]++;
                    if (type == 25) {
                        list.addIndexed(value, format);
                    } else {
                        list.add(value);
                    }
                }
                Boolean result = (Boolean) com.valsalia.expr.ValueOps.applyOperator(type, object, value, operator, format);
                if (result.booleanValue()) {
                    if (quantifier == 0x80) {
                        return Boolean.TRUE;
                    }
                } else if (quantifier == 0x7F) {
                    return Boolean.FALSE;
                }
            }
            if (!cached && list.size() < 100000) {
                values = list.toArray();
                loaded = true;
            }
        }
        if (quantifier == 0x80) {
            return Boolean.FALSE;
        } else {
            return Boolean.TRUE;
        }
    }

    /**
     * Without a result set, with a column count other than one, or on a metadata error, the
     * estimate is 1.
     */
    public int estimateSize(int maxRows) {
        if (resultSet != null) {
            try {
                ResultSetMetaData rsmd = resultSet.getMetaData();
                if (rsmd.getColumnCount() != 1) {
                    return 1;
                }
                return rsmd.getColumnDisplaySize(1);
            } catch (SQLException e) {
                return 1;
            }
        }
        return 1;
    }

    public int getColumnType() {
        if (resultSet != null) {
            try {
                ResultSetMetaData rsmd = resultSet.getMetaData();
                if (rsmd.getColumnCount() != 1) {
                    return -80298029;
                }
                return rsmd.getColumnType(1);
            } catch (SQLException e) {
                return -80298029;
            }
        }
        return -80298029;
    }

    public StringBuffer appendTo(StringBuffer buffer) {
        return buffer.append(toString());
    }

    protected void finalize() {
        releaseResources();
    }

    /**
     * Children are released before the own result set is closed; a close failure is swallowed, and
     * resultSet is nulled in finally either way, so a repeat call does nothing.
     */
    protected void releaseResources() {
        if (children != null) {
            releaseAll(children);
            children = null;
        }
        if (resultSet != null) {
            try {
                resultSet.close();
            } catch (SQLException e) {
            } finally {
                resultSet = null;
            }
        }
    }

    private boolean loaded = false;
    private Object values[] = null;

    protected static final void releaseAll(SubqueryResult[] table) {
        if (table != null) {
            for (int i = 0; i < table.length; i++) {
                if (table[i] != null) {
                    table[i].releaseResources();
                    table[i] = null;
                }
            }
        }
    }

    /**
     * A null or empty list gives null, not an empty array.
     */
    protected static SubqueryResult[] createArray(com.valsalia.global.ObjectList list) {
        SubqueryResult array[] = null;
        if (list != null && list.size() > 0) {
            array = new SubqueryResult[list.size()];
            list.toArray(array);
        }
        return array;
    }

    /**
     * Entries from list come first and the old table follows; e.g. a table of 2 plus a list of 3
     * gives 5 slots, the list items in 0..2 and the old entries in 3..4.
     */
    protected static SubqueryResult[] appendArray(SubqueryResult[] table, com.valsalia.global.ObjectList list) {
        if (list == null || list.size() == 0) {
            return table;
        } else if (table == null) {
            return createArray(list);
        } else {
            SubqueryResult newTable[] = new SubqueryResult[table.length + list.size()];
            list.toArray(newTable);
            System.arraycopy(table, 0, newTable, list.size(), table.length);
            return newTable;
        }
    }

    SubqueryResult children[];
}
