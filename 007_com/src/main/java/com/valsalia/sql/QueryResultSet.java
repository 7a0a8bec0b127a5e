package com.valsalia.sql;

import java.sql.ResultSet;
import java.sql.SQLException;

import com.dorlafen.concurrent.ConnectOptions;
import com.dorlafen.global.ExprList;
import com.dorlafen.global.Expression;
import com.dorlafen.sql.BaseResultSet;
import com.dorlafen.sql.Column;

/**
 * QueryResultSet represents <code>java.sql.ResultSet</code> implementation.
 * <p>
 * @see BaseStatement
 */
public class QueryResultSet
    extends ResultSetDataSet {

    /**
     * Statement whose result this set holds.
     */
    private QueryStatement statementSource;

    /**
     * Underlying result set.
     */
    private ResultSet resultSet;

    /**
     * Statement closed together with this result set.
     */
    private BaseStatement parentStatement;

    /**
     * Creates a result set over the given rows, renaming the columns to the
     * given names when they are given.
     */
    public QueryResultSet(Expression sql,
                            ExprList columns,
                            BaseResultSet rows,
                            BaseStatement control,
                            ConnectOptions data,
                            String Id) {
        super(sql.getText(), data);
        super.setFlags(sql.getFlags());
        // Entries of the array returned by getColumns are replaced in place when names are
        // given.
        Object[] values = rows.getColumns();
        if (columns != null) {
            // Name i renames column i. columns must not hold more names than there are values, and
            // any extra values keep their own names.
            for (int i = 0; i < columns.size(); ++i) {
                Column element =
                    ResultValue.toColumn(values[i], Id);
                // Each name must be a String.
                element.setLabel( (String) columns.get(i));
                values[i] = element;
            }
        }
          super.setColumns(values,true,Id);
        this.resultSet =rows;
        this.parentStatement = control;
    }

    /**
     * Works on a clone of the statement's result, which must be a BaseResultSet. Closing this
     * set closes the clone, not the statement's own result.
     */
    protected QueryResultSet(Expression sql,
                             QueryStatement statement,
                            ConnectOptions data,
                            String Id)throws SQLException {
        super(sql.getText(), data);
        super.setFlags(sql.getFlags());
        this.statementSource=statement;
        BaseResultSet rs=(BaseResultSet)
            ((BaseResultSet)statement.getResult()).clone();
        super.setColumns(rs.getColumns(),true,Id);
        this.resultSet=rs;
    }

    protected ResultSet getResultSet()throws SQLException{
        return this.resultSet;
    }

    /**
     * Order: the base class closes first, then the statement state is set to 6, then the result
     * set and the parent statement are closed.
     */
    protected void closeWithState(int state)throws SQLException{
        super.closeWithState(state);
        if (this.statementSource != null) {
            try {
                // An exception from setState propagates, but finally still clears the field, so a
                // later close skips this step.
                this.statementSource.setState(6, 0);
            }
            finally {
                this.statementSource = null;
            }
        }


        // A close failure here is swallowed, so the parent statement below is still closed.
        if (this.resultSet != null) {
            try {
                this.resultSet.close();
            }catch (SQLException e) {}
            finally {
                this.resultSet = null;
            }
        }

        if (this.parentStatement != null) {
            try {
                this.parentStatement.close();
            }
            catch (SQLException e) {
            }
            finally {
                this.parentStatement = null;
            }
        }
    }
}
