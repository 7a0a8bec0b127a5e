/*
 * Defines four fixed object-kind labels and static factories that build schema names, tables and
 * columns. Each factory returns a package-private implementation behind a public interface, so
 * callers outside the package never construct these classes directly.
 */
package com.valsalia.data.export.meta;

import com.valsalia.data.export.util.Preconditions;
import com.valsalia.data.export.model2.DataType;

/**
 * Object category modeling
 * All constants are declared here instead of their
 * seperate classes in order to facilitate the developer
 * to view all subtypes of the object supported
 * just in just one class unit
 */
public class ObjectKind
{
    final private String label;

    public final static ObjectKind  CATALOG_KIND =
        new ObjectKind("CATALOG");
    public final static ObjectKind  SCHEMA_KIND  =
        new ObjectKind("SCHEMA");
    public final static ObjectKind  TABLE_KIND   =
        new ObjectKind("TABLE");

    public final static ObjectKind  COLUMN_KIND  =
        new ObjectKind("COLUMN");

    /**
     * A private constructor means the four constants above are the only instances that can exist.
     */
    private ObjectKind(String label)
    {
        this.label = label;
    }

    public String toString()
    {
        return this.label;
    }

    public static QualifiedName createQualifiedName(String catlog,
                                                    String schema)
    {
        // A null catalog makes hasCatalog return false, and the name then equals the schema alone.
        return new QualifiedNameImpl(catlog, schema);
    }

    public static Table createTable(QualifiedName schema,
                                           String name,
                                           boolean isTable)
    {
        return new TableMeta(schema, name, isTable);
    }

    public static ColumnMeta createColumn(
            String name,
            DataType type,
            boolean nullable,
            int precision,
            int scale,
            int pos)
    {
        // Rejects a null type up front, because the column's precision and scale getters call
        // methods on the type.
        Preconditions.check(type != null, "Illegal paramater");

        // Both column factories build the same ColumnSetter class, so they differ only in the
        // interface type they expose.
        return new ColumnSetter(name, type, nullable,
                                          precision, scale, pos);
    }

    public static MutableColumn
    createMutableColumn(
            String name,
            DataType type,
            boolean nullable,
            int precision,
            int scale,
            int pos)
    {
        Preconditions.check(type != null, "Illegal paramater");

        return new ColumnSetter(name, type, nullable,
                                          precision, scale, pos);
    }

    ;

}

;
