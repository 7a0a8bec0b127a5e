package com.valsalia.data.export.meta;

/**
 * Qualified name, we consider the nameing of qualified name is
 * goverened by the rule:
 * <pre class="code">
 *           QNameWCat?::= Catalog? Schema? Name
 *                      |  [Catalog]if Schema? Name
 *           QNameWoCat::= Schema?  Name
 *
 *                      |  Name
 * </pre>
 *
 * @see Named
 */
final class QualifiedNameImpl implements QualifiedName
{

    /**
     * Catalog part of the name
     */
    private String catalog = null;

    /**
     * Schema part of the name
     */
    private String schema = null;

    /**
     * Catalog set flag used by equals
     */
    private boolean catalogSet = false;

    /**
     * Holder for precalculated name property
     */
    private String cachedName = null;

    /**
     * Constructor QualifiedNameImpl
     *
     * @param catalog catalog part of qualified name
     * @param schema  schema part of qualified name
     */
    public QualifiedNameImpl(String catalog, String schema)
    {
        this.catalog   = catalog;
        this.schema    = schema;
        // The flag is fixed at construction. A name built with a catalog never equals one built
        // without it, even when both names render as the same text.
        this.catalogSet = (catalog != null);
    }

    public boolean equals(Object o)
    {
        if (o instanceof QualifiedNameImpl)
        {
            QualifiedNameImpl obj = (QualifiedNameImpl) o;

            // Equality compares the catalog flag and the rendered name, not the separate parts.
            // For example, ("C", "S") and ("C.S", null) both render as "C.S" and both have a
            // catalog, so they are equal.
            return((this.catalogSet
                    == obj.catalogSet) && ((this.getName() == null)
                    ? (obj.getName() == null)
                    : this.getName().equals(obj.getName())));
        }

        return false;
    }

    public int hashCode()
    {
        return (this.getName() == null) ? 0 : this.getName().hashCode();
    }

    public boolean hasCatalog()
    {
        return catalogSet;
    }

    public String getCatalog()
    {
        return catalog;
    }

    public String getSchema()
    {
        return schema;
    }

    /**
     * The name is computed once and cached. "C" and "S" give "C.S", a null catalog gives "S", and
     * a null schema gives "C". If both are null the result stays null, so it is recomputed on each
     * call.
     */
    public String getName()
    {
        if (cachedName != null)
        {
            return cachedName;
        }

        cachedName = this.catalog;

        if ((cachedName != null) && (this.schema != null))
        {
            cachedName += ("." + this.schema);
        }
        else if ((cachedName == null) && (this.schema != null))
        {
            cachedName = this.schema;
        }
        return cachedName;
    }

    public String toString()
    {
        return this.getName();
    }
}

;
