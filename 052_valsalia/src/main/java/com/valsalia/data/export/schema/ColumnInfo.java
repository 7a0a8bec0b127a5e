/*
 * Read-only view of one entry of a Database: its name, enabled and required flags, type registry
 * and property names.
 */
package com.valsalia.data.export.schema;

import com.valsalia.data.export.jdbc.types.TypeRegistry;

public interface ColumnInfo {
    public boolean isEnabled();

    public boolean isRequired();

    public TypeRegistry getTypeDescriptor();

    public String getName();

    public String[] getPropNames();

    public String[] getRawPropNames();

    public String getTypeName();
}
