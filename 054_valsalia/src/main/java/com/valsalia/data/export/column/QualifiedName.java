/*
 * A name split into schema and table parts, with a flag telling whether it is qualified.
 */
package com.valsalia.data.export.column;

public interface QualifiedName extends Named {
    String getSchema();
    String getTableName();
    boolean isQualified();
}
