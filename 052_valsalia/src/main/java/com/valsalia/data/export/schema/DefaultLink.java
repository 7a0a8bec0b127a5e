/*
 * Pairs a source entry and a target entry of two databases inside a DatabaseLink, and builds their
 * type mapping on demand.
 */
package com.valsalia.data.export.schema;

import com.valsalia.data.export.typemapping.TypeMapping;
import com.valsalia.data.export.typemapping.TypeMappingFactory;

class DefaultLink implements Link {
    private Database source;
    private Database target;

    private ColumnInfo sourceColumn;
    private ColumnInfo targetColumn;

    private DatabaseLink link;

    private TypeMapping mapping = null;

    public DefaultLink(DatabaseLink link, Database source, Database target,
            ColumnInfo sourceColumn, ColumnInfo targetColumn) {
        this.link = link;

        this.source = source;
        this.target = target;

        this.sourceColumn = sourceColumn;
        this.targetColumn = targetColumn;
    }

    public TypeMapping getMapping() {
        // Created on the first call through TypeMappingFactory with this link; after that the same
        // mapping is returned each time.
        if (mapping == null) {
            mapping = TypeMappingFactory.create(this);
        }
        return mapping;
    }

    public DatabaseLink getLink() {
        return link;
    }

    public String getSourceName() {
        // This is the qualifier label, not the entry name: Catalog for TextDatabase, Schema for
        // DB2 or Oracle.
        return source.getQualifierName();
    }

    public Database getSource() {
        return source;
    }

    public ColumnInfo getSourceColumn() {
        return sourceColumn;
    }

    public String getTargetName() {
        return target.getQualifierName();
    }

    public Database getTarget() {
        return target;
    }

    public ColumnInfo getTargetColumn() {
        return targetColumn;
    }

    /**
     * This text, for example TEXT(CSV) to DB2, is the key DatabaseLink stores the link under, so
     * LinkRegistry.findLink expects the same form.
     */
    public String toString() {
        return new StringBuffer().append(sourceColumn.getName())
                .append(" to ")
                .append(targetColumn.getName())
                .toString();
    }
}
