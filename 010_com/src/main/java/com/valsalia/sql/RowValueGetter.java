/*
 * ValueGetter that forwards evaluate to its ValueFetcher together with its ColumnValue. With no
 * fetcher set, the resulting NullPointerException yields null.
 */
package com.valsalia.sql;

import com.dorlafen.global.ErrorFactory;
import com.dorlafen.value.ValueGetter;
import java.sql.SQLException;

public class RowValueGetter implements ValueGetter {
    protected transient ValueFetcher connection = null;
    protected transient ColumnValue table;

    public Column getTable() {
        return this.table;
    }

    public RowValueGetter(ValueFetcher connection, ColumnValue table) {
        this.connection = connection;
        this.table = table;
    }

    @Override
    public Object evaluate(int position, String key) throws SQLException {
        try {
            return this.connection.fetch(this.table, position, key);
        } catch (NullPointerException e) {
            // With a fetcher present, the exception came from fetch itself and is wrapped as an
            // SQLException with code 393216.
            if (this.connection == null) {
                return null;
            }
            throw ErrorFactory.create(e, 393216);
        }
    }
}
