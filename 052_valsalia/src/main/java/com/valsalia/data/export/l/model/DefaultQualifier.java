/*
 * A qualifier holding one name, taken from the catalog when given and otherwise from the schema,
 * with a flag recording which was used.
 */
package com.valsalia.data.export.l.model;

/**
 * 只保存一个名称和一个标志，表示 catalog 或 schema
 */

final class DefaultQualifier extends AbstractDataObject
        implements Qualifier {
    private final boolean catalogFlag;

    public DefaultQualifier(String catalog, String schema) {
        // When both are given, the schema is dropped: catalog "db" and schema "public" give the
        // name "db" with isCatalog true.
        super( (catalog != null) ? catalog : schema);
        catalogFlag = catalog != null;
    }

    /**
     * 额外比较了catalogFlag
     * @param obj Object
     * @return boolean
     */

    public boolean equals(Object obj) {
        if (obj instanceof DefaultQualifier) {
            DefaultQualifier o = (DefaultQualifier) obj;
            // Both the flag and the name must match, so a catalog and a schema with the same name
            // are unequal.
            return catalogFlag == o.catalogFlag &&
                    getName().equals(o.getName());
        }
        else {
            return false;
        }
    }

    public int hashCode() {
        // Hashes only the name, which stays consistent with equals because equal qualifiers share
        // a name.
        return getName().hashCode();
    }

    public boolean isCatalog() {
        return catalogFlag;
    }

    public String getCatalogName() {
        return (isCatalog()) ? getName() : null;
    }

    public String getSchemaName() {
        return (isCatalog()) ? null : getName();
    }
}
