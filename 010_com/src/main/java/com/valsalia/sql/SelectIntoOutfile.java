/*
 * Holds the parts of a SELECT and emits them as tokens, each an array of prefix, kind, value and
 * position. One constructor takes source, output, columns and a fourth argument that is either a
 * list of column sources or an outfile name; the other wraps a CompoundSelect. bind then attaches
 * the buffered results with the table, window and measure parts, and may hand this object to a
 * PivotQuery or IndexResultSet to rewrite.
 */
package com.valsalia.sql;

import com.dorlafen.global.ObjectArrayList;
import com.valsalia.aggregate.Operators;
import java.sql.SQLException;

class SelectIntoOutfile extends ResultBufferBase {
    protected Boolean flag;
    protected Object[] names;
    protected Object context;
    protected Object target;
    protected ObjectArrayList columns;
    protected ObjectArrayList columnSource;
    protected ObjectArrayList charset;
    protected ObjectArrayList encodedTable;
    protected ObjectArrayList encodedAlias;
    protected ObjectArrayList conditions;
    protected CompoundSelect limitClause;
    protected Object[] values;
    protected String outfile;

    protected SelectIntoOutfile(Object source, Object output, ObjectArrayList cols, Object joinTypes) {
        this.type = 65;
        this.target = source;
        this.context = output;
        this.columns = cols;
        // The fourth argument's runtime type picks the field: a list fills columnSource, a String
        // sets outfile, and anything else, null included, sets neither.
        if (joinTypes instanceof ObjectArrayList) {
            this.columnSource = (ObjectArrayList)joinTypes;
        } else if (joinTypes instanceof String) {
            this.outfile = (String)joinTypes;
        }
    }

    protected SelectIntoOutfile bind(ObjectArrayList rightId,
                                     Object joinKey,
                                     Object[] windowSpecs,
                                     ObjectArrayList measuresList,
                                     Boolean flag,
                                     Object aliasName) throws SQLException {
        this.buffer = rightId;
        this.encodedTable = Operators.toList(joinKey, 1042);
        this.values = windowSpecs;
        this.conditions = measuresList;
        // flag and encodedAlias are set only when a measures list is given; otherwise they are
        // left unchanged.
        if (measuresList != null) {
            this.flag = flag;
            this.encodedAlias = Operators.toList(aliasName, 1042);
        }
        // With exactly one buffered result, a PivotQuery or IndexResultSet there returns its own
        // rewrite instead of this object; rightId must not be null, since its size is read.
        if (rightId.getSize() == 1) {
            Object firstResult = rightId.getElement(0);
            if (firstResult instanceof PivotQuery) {
                return ((PivotQuery)firstResult).rewriteSelect(this);
            }
            if (firstResult instanceof IndexResultSet) {
                return ((IndexResultSet)firstResult).prepareTable(this);
            }
        }
        return this;
    }

    protected SelectIntoOutfile(CompoundSelect filterResult) {
        this.type = 65;
        this.limitClause = filterResult;
    }

    /** The SQL type its tokens report. */
    protected String getPrefix() {
        return "SELECT";
    }

    /** Adds a TABLE token for each table the query reads from. */
    protected void emitTokens(ObjectArrayList sqlTokens, ObjectArrayList tables) {
        if (tables != null) {
            for (int i = 0; i < tables.getSize(); ++i) {
                sqlTokens.add(new Object[]{getPrefix(), "TABLE", tables.getElement(i), this.position});
            }
        }
    }

    @Override
    protected void emitTo(ObjectArrayList sqlTokens) {
        String prefix = getPrefix();
        super.emitTo(sqlTokens);
        if (this.columns != null) {
            for (int i = 0; i < this.columns.getSize(); ++i) {
                Object column = this.columns.getElement(i);
                // A String[] entry is emitted as the single column "*".
                if (column instanceof String[]) {
                    column = "*";
                }
                sqlTokens.add(new Object[]{prefix, "COLUMN", column, this.position});
            }
        }
        if (this.outfile != null) {
            sqlTokens.add(new Object[]{prefix, "OUTFILE", this.outfile, this.position});
        }
        // The limit clause appends its own tokens, and one TABLE token per encoded table follows.
        if (this.limitClause != null) this.limitClause.appendSql(sqlTokens, this.position);
        emitTokens(sqlTokens, this.encodedTable);
    }
}
