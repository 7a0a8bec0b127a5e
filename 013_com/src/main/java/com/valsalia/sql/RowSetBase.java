package com.valsalia.sql;

import com.valsalia.table.TableInfo;

import java.sql.SQLException;

/**
 * The values of one source (a column, or a row set picked by a condition) over the rows of a
 * cursor. As an expression it is the source's value in the cursor's current row.
 */
public class RowSetBase implements ColumnExpression, Evaluator {
    private final QueryContext connection;
    private final TableInfo table;
    private final int index;
    private final Object condition;
    private Evaluator evaluator;
    private final String encoding;
    private int state;

    /**
     * @param index the position of the source column in the cursor's table
     * @param encoding the charset the values are read in; null for the caller's
     */
    public RowSetBase(QueryContext connection, TableInfo table, int index, Object condition, Evaluator evaluator,
            String encoding) {
        this.connection = connection;
        this.table = table;
        this.index = index;
        this.condition = condition;
        this.evaluator = evaluator;
        this.encoding = encoding;
    }

    public void setEvaluator(Evaluator evaluator) {
        this.evaluator = evaluator;
    }

    /** The source: a column or a row set. */
    public Evaluator getSource() {
        return evaluator;
    }

    public Object getCondition() {
        return condition;
    }

    public ColumnDefinition getColumn() {
        return evaluator instanceof ColumnDefinition ? (ColumnDefinition) evaluator
                : evaluator instanceof ColumnExpression ? ((ColumnExpression) evaluator).getColumn() : null;
    }

    /** 1 once open. */
    public void setState(int state) {
        this.state = state;
    }

    /** The rows of the cursor, when it counts them. */
    public int getRecordCount() {
        try {
            return connection instanceof TableCursor ? ((TableCursor) connection).getCurrentPosition() : 0;
        } catch (SQLException e) {
            return 0;
        }
    }

    public Object evaluate(int flags, String encoding) throws SQLException {
        return connection.getValue(this, flags, this.encoding != null ? this.encoding : encoding);
    }
}
