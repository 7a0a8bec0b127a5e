package com.valsalia.expr;

import com.valsalia.global.SQLState;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.SQLException;

/**
 * This class is used to represent a numberic parameter
 * placeholder, e.g a questition mark in a SELECT statement:
 * <P><pre><code>
 * SELECT * FROM tblName WHERE col2=?
 * </code></pre>
 * In <code>OperatorExpr</code>, a Placeholder occur sometimes.
 */

public final class Placeholder
        implements Expression, Serializable {
    /**
     * This index is zero-based.
     */
    private int index;

    /**
     * Returns the zero-based parameter index.
     */
    public int getIndex() {
        return index;
    }

    /**
     * Creates a placeholder for the zero-based parameter index.
     */
    public Placeholder(int nParam) {
        index = nParam;
    }

    private ParamSource params = null;

    /**
     * Sets the source that supplies the parameter values.
     */
    public void setParams(ParamSource ps) {
        params = ps;
    }

    public Object evaluate(int row, String enc) throws SQLException {
        // A NullPointerException, including one from unset params, becomes an SQLException with
        // the one-based number, so index 0 reports parameter 1.
        try {
            return params.valueAt(index);
        } catch (NullPointerException exc) {
            throw SQLState.SQLException("Please set value for parameter " + (index + 1) + ".", 139299);
        }
    }

    public int getByteSize(int enc)
            throws SQLException {
        // Unlike evaluate, this needs params to be set already.
        return ExprUtil.sizeOfValue(params.valueAt(index), enc);
    }

    public String toString() {
        // toString returns null for a null value, while getKeyName returns "null", so hashCode
        // never sees null.
        if (params == null) return "?";
        else if (params.valueAt(index) == null) return null;
        return params.valueAt(index).toString();
    }

    public String getKeyName() {
        if (params == null) return "?";
        if (params.valueAt(index) == null)
            return "null";
        return ExprUtil.toSqlString(params.valueAt(index));
    }

    public int hashCode() {
        return getKeyName().hashCode();
    }

    public boolean equals(Object object) {
        if (object instanceof Placeholder && params == null && ((Placeholder) object).params == null)
            return index == ((Placeholder) object).index;
        if (object instanceof Expression)
            return getKeyName().equals(((Expression) object).getKeyName());
        return false;
    }

    /**
     * Type of the current parameter value.
     */
    public int size() {
        return ExprUtil.typeOf(params.valueAt(index));
    }

/****************************** Object Streaming **********************************/

    private void writeState(ObjectOutputStream oo) throws IOException {
        // Only the index is streamed. params must be set again after reading.
        oo.writeInt(index);
    }

    private void readState(ObjectInputStream oi) throws IOException, ClassNotFoundException {
        index = oi.readInt();
    }
}
