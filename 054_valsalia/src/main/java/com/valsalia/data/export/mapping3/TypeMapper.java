package com.valsalia.data.export.mapping3;

import com.valsalia.data.export.dialect2.Dialect;

/**
 * <p>
 * Title: Column Type Mapper
 * </p>
 * 
 * <p>
 * Description: Create type map according to specified Dialect
 * </p>
 */
public final class TypeMapper {

    protected TypeMapper() {
    }

    /**
     * EXCEL gets the shared DB2Types instance and SYBASE a new registry on each call. Any other
     * dialect, or null, returns null, so callers must check.
     */
    public static final TypeProvider forDialect(Dialect dialect) {
        if (dialect == Dialect.EXCEL)  {
            return DB2Types.getInstance();
        } else if (dialect == Dialect.SYBASE) {
            return SybaseTypes.create();
        }
        else{
            return null;
        }
    }
}
