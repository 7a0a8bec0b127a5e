/*
 * Describes a SELECT command, command type 74, built either from sources, a condition, columns and
 * an order list or output file, or from a UnionQuery alone. prepareSelect later stores the parsed
 * sources and clauses and, for a single pivot or auto-key source, lets that source build the plan.
 * writeSql appends Object[] entries to the buffer in a fixed order: one table clause per source,
 * one per column, the output file, the union query, then the base class's entries.
 */
package com.valsalia.sql;

import com.valsalia.collect.ObjectList;
import com.valsalia.aggregate.ExprUtil;

import java.sql.SQLException;

class SelectCommand extends BaseSqlCommand {
    protected ObjectList sources;
    protected Object condition;
    protected Object joinCondition;

    protected ObjectList columns;
    protected ObjectList orderList;
    protected String outFile;

    protected ObjectList whereClause;

    protected Object[] parameters;

    protected ObjectList groupBy;
    /**
     * The ORDER BY keys, as the parser's last action on a query gives them (a select value's
     * position, a name or an expression; one wrapped in an Object[] descending); null without.
     */
    protected ObjectList orderKeys;
    protected Boolean groupByDistinct;
    protected ObjectList orderBy;
    protected Object[] having;
    protected Object[] bindValues;
    protected UnionQuery limit;

    protected SelectCommand(Object sources, Object condition,
                            ObjectList columns, Object orderOrFile) {
        commandType = 74;
        this.condition = condition;
        // The constructor's sources argument is kept as joinCondition; the sources list itself is
        // only set by prepareSelect.
        this.joinCondition = sources;
        this.columns = columns;
        // An ObjectList is taken as the order list and a String as the output file; anything else,
        // null included, sets neither.
        if (orderOrFile instanceof ObjectList) {
            orderList = (ObjectList) orderOrFile;
        }
        else if (orderOrFile instanceof String) {
            outFile = (String) orderOrFile;
        }

    }

    /**
     * Only this constructor sets limit, which writeSql appends last before the base entries.
     */
    protected SelectCommand(UnionQuery limit) {
        commandType = 74;
        this.limit = limit;
    }

    protected SelectCommand prepareSelect(final ObjectList sources, final Object whereSrcNode,
                                       final Object[] parameters,
                                       final ObjectList groupBy,
                                       final Boolean groupByDistinct,
                                       final Object orderBySrcNode) throws SQLException {
        this.sources=sources;
        this.whereClause=ExprUtil.toList(whereSrcNode,63);
        this.parameters=parameters;
        this.groupBy=groupBy;
        // GROUP BY distinctness and the ORDER BY list are only kept when groupBy is present;
        // otherwise orderBySrcNode is ignored.
        if(groupBy!=null){
            this.groupByDistinct=groupByDistinct;
            this.orderBy=ExprUtil.toList(orderBySrcNode,63);
        }
        // Only a single source can take over: a pivot or auto-key table returns the command to use
        // in place of this one, and every other case returns this.
        if (sources.size() == 1) {
            Object table=sources.get(0);
            if (table instanceof PivotAggregate) {
                return ((PivotAggregate) table).buildPlan(this);
            }
            if(table instanceof AutoKeyResult){
                return ((AutoKeyResult) table).prepareQuery(this);
            }
        }
        return this;
    }

    /**
     * Each entry is an Object array of the clause, the word TABLE, the table, the alias and a last
     * slot; a joined table writes its own entries instead.
     */
    protected static void appendTableClause(ObjectList buf,
                                            BaseSqlCommand cmd,
                                            String clause, Object table,
                                            String alias,
                                            String skippedAlias) {
        if (table instanceof IndexedResult) {
            IndexedResult tr = (IndexedResult) table;
            // The table's node is looked up by the result's tableIndex in the command's tables
            // array.
            SelectCommandNode tnode = cmd.tables[tr.tableIndex];
            // Without its own table name, the entry's SQL text is written as the table and skippedAlias
            // fills the last slot. With a name, the entry's SQL text takes that last slot instead.
            if (tr.getTableName() == null) {
                buf.add(new Object[] {clause, "TABLE",
                                    tnode.entry.sqlText,
                                    alias,
                                    skippedAlias});
            }
            else {
                buf.add(new Object[] {clause, "TABLE",
                                    tr.getTableName(),
                                    alias,
                                    tnode.entry.sqlText});
            }
        }
        else if (table instanceof InsertValuesResult) {
            buf.add(new Object[] {clause, "TABLE",
                                ( (InsertValuesResult) table).getTableName(),
                                alias,
                                skippedAlias});
        }
        else if (table instanceof JoinedTable) {
            ( (JoinedTable) table).appendJoinSql(buf, cmd, clause,
                                                 alias);
        }
        else if(table instanceof PivotAggregate){
          buf.add(new Object[] {clause, "TABLE", ((PivotAggregate)table).getTableName(),alias,skippedAlias});
        }
        else if(table instanceof AutoKeyResult){
          buf.add(new Object[] {clause, "TABLE", ((AutoKeyResult)table).getTableName(),alias,skippedAlias});
        }
        else {
            // Any other table object is written as it is.
            buf.add(new Object[] {clause, "TABLE", table,
                                alias,
                                skippedAlias});
        }

    }

    protected void writeSql(ObjectList buf) {
        if (sources != null) {
            for (int i = 0; i < sources.size(); i++) {
                // Each source is written with sqlText in the alias slot and no skipped alias.
                appendTableClause(buf, this, "SELECT",
                                  sources.get(i),
                                  sqlText,
                                  null);
            }
        }

        if (columns != null) {
            for (int i = 0; i < columns.size(); i++) {
                Object column = columns.get(i);
                // A String[] column entry is written as *.
                if (column instanceof String[]) {
                    column = "*";
                }
                buf.add(new Object[] {"SELECT", "COLUMN",
                                    column,
                                    sqlText});
            }
        }

        if (outFile != null) {
            buf.add(new Object[] {"SELECT", "OUTFILE",
                                outFile,
                                sqlText});
        }
        if(limit!=null){
            limit.appendSql(buf,sqlText);
        }

        // Base class entries come after all SELECT entries.
        super.writeSql(buf);
    }
}
