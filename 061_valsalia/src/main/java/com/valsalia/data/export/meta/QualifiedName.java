package com.valsalia.data.export.meta;

/**
 * Recursive qualifier naming concepts for table
 */
public interface QualifiedName
        extends Named
{

    /**
     * Catalog existance flag
     *
     * @return catalog existance flag
     */
    public boolean hasCatalog();

    /**
     * Gets catalog qualifier of current object
     *
     * @return catalog qualifier of current object
     */
    public String getCatalog();

    /**
     * Gets schema qualifier of current object
     *
     * @return schema qualifier of current object
     */
    public String getSchema();
}

/**
 * In QualifiedNameImpl, hasCatalog is true exactly when a non-null catalog was given, even if the
 * schema is null.
 */
;
