/*
 * Chooses a type mapping from the database types at the two ends of a link. Only a TEXT source
 * with a DB2 target is supported, which returns the shared DefaultTypeMapping; every other pair
 * throws UnsupportedOperationException.
 */
package com.valsalia.data.export.typemapping;

import com.valsalia.data.export.jdbc.util.DbType;
import com.valsalia.data.export.schema.Database;
import com.valsalia.data.export.schema.Link;

public class TypeMappingFactory {

    private TypeMappingFactory() {
        //Cannot instantiate
    }

    public static TypeMapping create(Link link) {
        Database source = link.getSource();
        Database target = link.getTarget();
        DbType sourceType = source.getType();
        DbType targetType = target.getType();
        if (sourceType == DbType.TEXT && targetType == DbType.DB2) {
            return DefaultTypeMapping.getInstance();
        }
        throw new UnsupportedOperationException("Unknown source database and target database");
    }
}
