/*
 * The qualifier that ObjectKind.createQualifier returns. It keeps the catalog name when one is
 * given, otherwise the schema name, and flags which of the two it holds.
 */
package com.valsalia.data.export.l.model;

/**
 * 表所属的catalog或schema限定名
 */
final class StandardQualifier extends NamedDataObject implements Qualifier {

    private final boolean catalogFlag;

    public StandardQualifier(String catalog, String schema) {
        // A non-null catalog wins: catalog "db" with schema "public" yields name "db" and
        // isCatalog true.
        super((catalog != null) ? catalog : schema);
        catalogFlag = (catalog != null);
    }

    public boolean equals(Object obj) {
        if (obj instanceof StandardQualifier) { //类型相同
            StandardQualifier o = (StandardQualifier) obj;
            // A catalog and a schema sharing a name are unequal, because their flags differ.
            if (catalogFlag == o.catalogFlag && getName().equals(o.getName())) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    public String getCatalogName() {
        return (isCatalog()) ? getName() : null;
    }

    public String getSchemaName() {
        return (isCatalog()) ? null : getName();
    }

    //名称的hashcode
    public int hashCode() {
        // Equal objects share a name, so they also share this hash.
        return getName().hashCode();
    }

    public boolean isCatalog() {
        return catalogFlag;
    }
}
