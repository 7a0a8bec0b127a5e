/*
 * Collects the parts of a SELECT (source tables, output columns, conditions, limits, grouping,
 * ordering or an output file, or a compound query) and lists them as descriptor arrays. The
 * constructor records the columns and either the order columns or an output file. setup then adds
 * the remaining clauses and may hand the whole builder to a single SequenceQuery or
 * PseudoColumnQuery source, so callers must keep setup's return value. writeTo emits the table
 * entries, then the column, outfile and compound entries, and the base class's entries last.
 */
package com.valsalia.sql;

import java.sql.SQLException;

class SelectBuilder extends BaseDdl {

    protected com.dorlafen.global.ObjectArrayList tables;

    protected Object leftOperand;
    protected Object rightOperand;
    protected com.dorlafen.global.ObjectArrayList columns;
    protected com.dorlafen.global.ObjectArrayList orderColumns;
    protected String outFile;

    protected com.dorlafen.global.ObjectArrayList conditions;
    protected Object[] limitArgs;
    protected com.dorlafen.global.ObjectArrayList groupColumns;
    protected Boolean ascending;
    protected com.dorlafen.global.ObjectArrayList orderBy;
    protected com.dorlafen.global.ObjectArrayList groupBy;
    protected Object hints;

    /**
     * Query Expression
     */

    protected CompoundSelect options;


    /**
     * orderOrOutFile is either the ORDER BY column list or an output file name. Any other type is ignored.
     */
    protected SelectBuilder(Object leftOperand, Object rightOperand, com.dorlafen.global.ObjectArrayList columns, Object orderOrOutFile) {
        // 65 marks a query
        this.type = 65;
        this.leftOperand = leftOperand;
        this.rightOperand = rightOperand;
        this.columns = columns;

        if (orderOrOutFile instanceof com.dorlafen.global.ObjectArrayList) {
            this.orderColumns = (com.dorlafen.global.ObjectArrayList) orderOrOutFile;
        } else if (orderOrOutFile instanceof String) {
            this.outFile = (String) orderOrOutFile;
        }
    }

    protected SelectBuilder setup(com.dorlafen.global.ObjectArrayList tables, Object conds, Object[] limits, com.dorlafen.global.ObjectArrayList groups, Boolean ascending, Object order)
            throws SQLException {
        this.tables = tables;

        this.conditions = com.valsalia.data.RowUtil.splitConditions(conds, 1042);
        this.limitArgs = limits;
        this.groupColumns = groups;

        // Without a grouping list, ascending and orderBy stay null even when values are passed.
        if (groups != null) {
            this.ascending = ascending;
            this.orderBy = com.valsalia.data.RowUtil.splitConditions(order, 1042);
        }

        // tables must not be null. With exactly one source of either special kind, that source
        // builds the plan and may return a different builder.
        if (tables.size() == 1) {
            Object obj = tables.get(0);
            if (obj instanceof SequenceQuery) {
                return ((SequenceQuery) obj).plan(this);
            } else if (obj instanceof PseudoColumnQuery) {
                return ((PseudoColumnQuery) obj).buildPlan(this);
            }
        }
        return this;
    }

    /**
     * Setup a select query on top of a compound query.
     *
     * @param tail
     */
    protected SelectBuilder(CompoundSelect tail) {
        type = 65;
        this.options = tail;


    }

    /**
     * Adds one entry {forClause, "TABLE", table name, item, last} to dest. The last slot normally
     * holds lock.
     */
    protected static void appendSource(com.dorlafen.global.ObjectArrayList dest, BaseDdl source, String forClause, Object src, String item, String lock) {

        if (src instanceof ColumnPosition) {
            ColumnPosition pt = (ColumnPosition) src;
            SelectTreeNode eNameType = source.tree[pt.tableIndex];
            // With no explicit table name, the name comes from the tree node at tableIndex. With
            // one, that node's name takes the last slot in place of lock.
            if (pt.getTableName() == null)
                dest.add(new Object[]{forClause, "TABLE",
                        eNameType.handler.name, item, lock});
            else
                dest.add(new Object[]{forClause, "TABLE",
                        pt.getTableName(), item, eNameType.handler.name});
        } else if (src instanceof ColumnQuery) {
            ColumnQuery tString = (ColumnQuery) src;
            dest.add(new Object[]{forClause, "TABLE",
                    tString.getTableName(), item, lock});
        } else if (src instanceof JoinTable) {
            JoinTable jt = (JoinTable) src;
            // Joins write their own entries instead of a single table entry.
            jt.describeJoin(dest, source, forClause, item);
        } else if (src instanceof SequenceQuery) {
            SequenceQuery sub = (SequenceQuery) src;
            dest.add(new Object[]{forClause, "TABLE",
                    sub.getTableName(), item, lock});
        } else if (src instanceof PseudoColumnQuery) {
            PseudoColumnQuery sub = (PseudoColumnQuery) src;
            dest.add(new Object[]{forClause, "TABLE",
                    sub.getTableName(), item, lock});
        } else {
            // Any other source object is stored as the table name as it is.
            dest.add(new Object[]{forClause, "TABLE",
                    src, item, lock});
        }



    }


    protected void writeTo(com.dorlafen.global.ObjectArrayList SbSql) {
        int i;
        if (this.tables != null)
            for (i = 0; i < this.tables.size(); i++) {
                appendSource(SbSql, this, "SELECT", this.tables.get(i), name, null);
            }


        if (columns != null) {
            for (i = 0; i < columns.size(); i++) {
                Object obj = columns.get(i);
                // A String[] entry is written as "*"; column entries carry four elements and no
                // lock slot.
                if (obj instanceof String[]) {
                    obj = "*";
                }
                SbSql.add(new Object[]{"SELECT",
                        "COLUMN",
                        obj,
                        name});
            }

        }

        if (outFile != null) {
            SbSql.add(new Object[]{"SELECT",
                    "OUTFILE",
                    outFile,
                    name});
        }

        if (options != null) {
            this.options.appendSql(SbSql, name);
        }

        // The base class appends its entries after this builder's table, column, outfile and
        // compound entries.
        super.writeTo(SbSql);

    }

}
