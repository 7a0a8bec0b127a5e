package com.valsalia.data.export.l.model;

import com.valsalia.data.export.util2.Preconditions;
import com.valsalia.data.export.jdbc.types.ColumnType;

/**
 * Fixed set of four constants with a private constructor, so they can be compared by identity.
 */
public class ObjectKind {
    public static final ObjectKind CATALOG = new ObjectKind("CATALOG");
    public static final ObjectKind SCHEMA = new ObjectKind("SCHEMA");
    public static final ObjectKind TABLE = new ObjectKind("TABLE");
    public static final ObjectKind COLUMN = new ObjectKind("COLUMN");

    private final String label;

    private ObjectKind(String label) {
        this.label = label;
    }

    /**
     * 创建一个新列对象
     *
     * @param name String
     * @param type ColumnType
     * @param canNull boolean
     * @param precision int
     * @param scale int
     * @return ColumnDefinition
     */
    public static ColumnDefinition createColumn(String name, ColumnType type, boolean canNull, int precision, int
                                                scale,int ordinal) {
        // Type must be non-null because the column getters call type.getTypeSpec().
        Preconditions.check(type != null, "Illegal paramater");
        // Returns the same mutable class as createMutableColumn, typed as the read-only interface.
        return new MutableNamedColumn(name, type, canNull, precision, scale,ordinal);
    }

    /**
     * 创建一个可变化的逻辑列
     *
     * @param name String
     * @param type ColumnType
     * @param canNull boolean
     * @param precision int
     * @param scale int
     * @return MutableColumn
     */
    public static MutableColumn createMutableColumn(String name, ColumnType type, boolean canNull, int precision, int
                                                    scale,int ordinal) {
        Preconditions.check(type != null, "Illegal paramater");
        return new MutableNamedColumn(name, type, canNull, precision, scale,ordinal);
    }

    /**
     * 创建一个默认限定名对象
     *
     * @param catalog String
     * @param schema String
     * @return Qualifier
     */
    public static Qualifier createQualifier(String catalog, String schema) {
        // A non-null catalog takes precedence and the schema is dropped. A null catalog makes this
        // a schema qualifier.
        return new StandardQualifier(catalog, schema);
    }

    public static Table createTable(Qualifier own, String table, boolean includ) {
        // The includ argument becomes the table's enabled flag.
        return new NamedTable(own, table, includ);
    }

    public String toString() {
        return label;
    }
}
