/*
 * Exposes one set of statement parameters as a row. setParams stores a 0-based index and a value
 * array, and column reads return the array entry at the column's index. The row counts as null
 * until parameters are set, or when they are set to null.
 */
package com.valsalia.sql;

import java.sql.SQLException;

public class ParameterRow
    implements SessionContext {

    private transient QueryBase owner;
    public transient int index;
    private transient Object[] params;

    private QueryBase getOwner() throws SQLException {
        return (this.owner);
    }

    public int getIndex() {
        return (this.index);
    }

    @Override
    public int getKeyIndex() {
        // The key index is the stored 0-based index.
        return getIndex();
    }

	public ParameterRow(QueryBase ow) {
        this.owner = ow;
    }

    /**
     * Until this is called, getColumnValue returns null; the array reference is stored as given.
     */
    public void setParams(int index0Based, Object[] params) {
        this.index = index0Based;
        this.params = params;
    }

	@Override
	public boolean isNullRow() throws SQLException {
        return this.params == null;
    }

	@Override
	public Object getColumnValue(ColumnValue c, final int flags,
            String encoding) throws SQLException {
		final int index = c.getColumnIndex();
        Object value = null;
        if (this.params != null) {
            // An index past the end of the array yields null instead of throwing, e.g. column
            // index 3 against a 2-element array.
            if (this.params.length > index) { // for virtual
                // parameters.
                value = this.params[index];
            }
        }
        return value;
    }

}
