/*
 * Read side of an entry-to-entry link: the owning DatabaseLink, both databases and entries, their
 * qualifier names and the type mapping.
 */
package com.valsalia.data.export.schema;

import com.valsalia.data.export.typemapping.TypeMapping;

public interface Link {
    public TypeMapping getMapping();

    public DatabaseLink getLink();

    public String getSourceName();

    public Database getSource();

    public ColumnInfo getSourceColumn();

    public String getTargetName();

    public Database getTarget();

    public ColumnInfo getTargetColumn();
}
