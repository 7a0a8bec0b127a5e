/*
 * Looks up column types by name and lists the supported types and names.
 */
package com.valsalia.data.export.jdbc.types;

import java.util.List;

public interface TypeRegistry 
{
    ColumnType getType(String typeName);
    
    List getSupportedTypes();
    
    List getTypeNames();
}
