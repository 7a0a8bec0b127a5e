/*
 * Supplies column values by passing its descriptor, a file index and a table name to a
 * ResultSource reader.
 */
package com.valsalia.sql;

import com.dorlafen.expr.ValueSource;
import com.dorlafen.global.ExceptionFactory;
import java.sql.SQLException;

public class ValueAccessor implements ValueSource {

    protected transient ResultSource reader = null;
    protected transient ResultValue descriptor;

    public com.dorlafen.sql.Column getDescriptor() {
        return descriptor;
    }

    public ValueAccessor( ResultSource reader, ResultValue descriptor ) {

        this.reader = reader;
        this.descriptor = descriptor;
    }

    public Object getValue( int fileIndex, String tableName )
            throws SQLException {

        // A NullPointerException with no reader yields null; when a reader is present, the
        // exception is wrapped as an SQLException with code 393216 and rethrown.
        try {
            return reader.fetchValue( descriptor, fileIndex, tableName );
        } catch ( NullPointerException e ) {

            if ( reader == null ) {
                return null;
            } else {
                throw ExceptionFactory.wrap( e, 393216 );
            }
        }
    }
}
