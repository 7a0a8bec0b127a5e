/*
 * Shared base for PIVOT and UNPIVOT result tables. The constructor turns each (key, column name)
 * entry into one pivot value and one result name. A key containing '%' whose predicate is not
 * constant becomes a derived predicate. Derived predicates are kept at the tail of pivotValues and
 * counted by derivedCount, and plain keys stay in front of them in entry order. findColumn maps a
 * column name to a position in pivotValues. It first compares the name with each plain key. Unless
 * exact matching is requested, it then evaluates the derived predicates against that name.
 */
package com.valsalia.sql;

import java.sql.SQLException;

/**
 * Common super class for PIVOT and UNPIVOT queries
 */
abstract class PivotQuery extends ResultSetTable {


    protected Object source;
    protected SelectQuery context;

    protected ResourceHandle rowStore;
    protected com.dorlafen.sql.CachedResultSet sqlSession;

    protected NameMap nameMap = new NameMap();
    protected com.valsalia.expr.ColumnRef nameColumn;
    protected com.valsalia.expr.ColumnRef pivotColumn;
    protected com.valsalia.expr.ColumnRef valueColumn;
    protected int derivedCount = 0;
    protected Object[] pivotValues; //Object as string or expression
    protected Object[] resultNames;

    protected boolean hasDerived = false;

    public PivotQuery(boolean isPivot, Object source,
                      String name, com.dorlafen.global.CompoundName value,
                      com.dorlafen.global.ObjectArrayList entries, com.dorlafen.io.ConnectionSettings settings) throws SQLException {
        // Without a given name, the table is named PIVOT or UNPIVOT followed by the current time
        // in milliseconds.
        super((name == null) ? (isPivot ? "PIVOT" : "UNPIVOT") + System.currentTimeMillis() : name, settings);

        this.source = source;
        nameColumn = new com.valsalia.expr.ColumnRef(isPivot ? "__value__" : "__name__");
        valueColumn = new com.valsalia.expr.ColumnRef(value);
        // pivotColumn is the column whose name indexOfName rewrites before predicates are
        // evaluated. For PIVOT it is the value column, and for UNPIVOT it is the synthetic name
        // column.
        pivotColumn = isPivot ? valueColumn : nameColumn;

        // The synthetic column is registered so that resolveColumn can look it up by name.
        nameMap.register(nameColumn);

        com.dorlafen.global.ObjectArrayList valueList = new com.dorlafen.global.ObjectArrayList(entries.size());
        com.dorlafen.global.ObjectArrayList nameList = new com.dorlafen.global.ObjectArrayList(entries.size());

        for (int i = 0; i < entries.size(); i++) {
            Object pair[] = (Object[]) entries.get3(i);

            Object key = pair[0];
            Object columnNameExp = pair[1];

            // A column reference used as a key stands for its value.
            if (key instanceof com.valsalia.expr.ColumnRef) {
                key = ((com.valsalia.expr.ColumnRef) key).getValue();
            }

            // UNPIVOT keys are compared as text, so any key that is not a string is converted with
            // the session charset.
            if (!isPivot && (!(key instanceof String))) {
                key = com.dorlafen.global.ValueConverter.toStringValue(key, settings.charsetName);
            }

            //a key containing '%' becomes a filter expression
            com.valsalia.expr.Predicate callExp = null;

            if ((key instanceof String) && (((String) key).indexOf('%') >= 0)) {
                callExp = com.valsalia.expr.Predicate.create(1072, isPivot ? valueColumn : nameColumn, key, null, null);
            }

            // Inserting at size - derivedCount keeps constant keys ahead of all derived
            // predicates. For entries 'a', 'x%' (not constant) and 'b', the list grows as [a],
            // then [a, pred], then [a, b, pred], and derivedCount ends at 1.
            if ((callExp == null) || com.valsalia.expr.Predicate.isConstant(callExp)) {
                valueList.insert(valueList.size() - derivedCount, key);
            } else {
                derivedCount++;
                valueList.append(callExp);
            }


            //associated column name
            if (pair[0] == pair[1]) {
                Object name2;

                if (isPivot) {
                    name2 = com.dorlafen.global.ValueConverter.toStringValue(key, settings.charsetName);
                } else {
                    name2 = nameColumn;
                }

                nameList.append(name2);
            } else {
                nameList.append(resolveColumn(columnNameExp));
            }
        }

        pivotValues = valueList.toArray();
        resultNames = nameList.toArray();

        hasDerived = (derivedCount > 0);
    }

    /**
     * An unqualified column reference resolves to the registered entry of that name, or to its own
     * value when nothing is registered. Any other value is bound against nameMap and returned as
     * it is.
     */
    private Object resolveColumn(Object value2) throws SQLException {
        if (value2 instanceof com.valsalia.expr.ColumnRef) {
            com.valsalia.expr.ColumnRef column2 = (com.valsalia.expr.ColumnRef) value2;

            if (column2.getOwner() == null) {
                com.dorlafen.parser2.QueryRunner table2 = nameMap.lookup(column2.getName());
                return (table2 == null) ? column2.getValue() : table2;
            }
        }

        CursorOps.bindColumn(null, value2, nameMap, null, null, getSettings());

        return value2;
    }

    protected int findColumn(String name, boolean matchEquals) throws SQLException {
        return indexOfName(name, matchEquals, getSettings().pageCacheSize, getSettings().charsetName);
    }

    /**
     * Returns the index in pivotValues, or -1. Plain keys are checked first, using their text in
     * the given encoding.
     */
    private int indexOfName(String columnName, boolean exactEquals, int pageSize, String encoding) throws SQLException {
        pivotColumn.setName(columnName);

        for (int i = 0; i < pivotValues.length - derivedCount; i++) {
            if (com.dorlafen.global.ValueConverter.stringEquals(com.dorlafen.global.ValueConverter.toStringValue(pivotValues[i], encoding),
                    columnName, true)) {
                return i;
            }
        }

        // Derived predicates are tried only for non-exact lookups. Only a Boolean.TRUE result
        // counts, and the first match wins.
        if (!exactEquals) {
            for (int i = pivotValues.length - derivedCount; i < pivotValues.length; i++) {
                if (com.valsalia.expr.ExprEvaluator.evaluate(pivotValues[i], pageSize, encoding) == Boolean.TRUE) {
                    return i;
                }
            }
        }

        return -1;
    }

}
