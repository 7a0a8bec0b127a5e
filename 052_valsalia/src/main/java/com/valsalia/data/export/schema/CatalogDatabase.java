/*
 * Database base whose qualifier name is Catalog; subclasses supply type and URL prefix.
 */
package com.valsalia.data.export.schema;

import com.valsalia.data.export.jdbc.util.DbType;

abstract class CatalogDatabase extends AbstractDatabase {
    CatalogDatabase(DbType type, String urlPrefix) {
        super(type, urlPrefix);
    }

    public String getQualifierName() {
        return "Catalog";
    }
}
