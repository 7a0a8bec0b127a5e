package com.valsalia.sql.word;

import java.sql.SQLException;

/**
 * A place holder for an unsupported object in any document format.
 *
 */
public class UnsupportedValue extends CellValue {
    Object value;

    /**
     * @param value an unsupported object.
     */
    public UnsupportedValue(Object value) {
        this.value = value;
        setType(208);
    }

    /**
     * @assert.return a english description about the object.
     *         Its class name.
     */
    @Override
    public String getText() {
        // The wrapped value must be non-null, or getClass throws NullPointerException.
        return "Unsupported " + value.getClass().getName();
    }

    /**
     *
     * @assert.return an empty JSON list.
     */
    @Override
    public com.dorlafen.json.JsonObject toJson() {
        // Nothing of the wrapped object is written to JSON, and applyTo reports 0 as well.
        return new com.dorlafen.json.JsonList();
    }

    /**
     * @assert.return 0.
     */
    @Override
    public int applyTo(SqlContext ctx) throws SQLException {
        return 0;
    }

    @Override
    protected Object getElement() {
        return value;
    }
}
