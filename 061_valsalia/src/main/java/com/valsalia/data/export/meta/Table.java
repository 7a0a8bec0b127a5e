package com.valsalia.data.export.meta;

import java.util.List;

/**
 * Interface describes common table metadata operations.
 */
public interface Table extends Named
{

    /**
     * Gets schema qualifier of current object
     *
     * @return schema qualifier of current object
     */
    public QualifiedName getSchema();

    /**
     * Table flag, false means the object is a view.
     *
     * @return table flag
     */
    public boolean isTable();

    /**
     * System object flag.
     *
     * @return system object flag
     */
    public boolean isSystem();

    /**
     * Returns the column definitions of the table.
     *
     * @return column definitions
     */
    public List getColumns();
}

/**
 * TableMeta throws UnsupportedOperationException from getColumns and always returns false from
 * isSystem.
 */
;
