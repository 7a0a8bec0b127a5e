/*
 * A registry subclass whose only constructor always throws InvalidTypeException, so no instance
 * can ever be completed.
 */
package com.valsalia.data.export.jdbc.types;

import java.sql.DatabaseMetaData;

class UnsupportedTypeRegistry extends AbstractTypeRegistry {
    protected UnsupportedTypeRegistry(DatabaseMetaData meta) {
        throw new InvalidTypeException("You shouldn't never use this class,if you use,it is a error");
    }
}
