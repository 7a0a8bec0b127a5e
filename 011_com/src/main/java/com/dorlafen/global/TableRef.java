package com.dorlafen.global;

import java.io.Serializable;
import java.sql.SQLException;

/**
 * A table as a statement names it: catalog (a database file or folder), schema (a subfolder),
 * table name and an optional alias that qualifies its columns.
 */
public class TableRef implements ByteValue, BinaryWritable, Cloneable, Serializable {
    private static final long serialVersionUID = 1L;

    private String catalog;
    private String schema;
    private String name;
    private String alias;

    public TableRef(String name) {
        this(null, null, name, null);
    }

    public TableRef(String catalog, String schema, String name, String alias) {
        this.catalog = catalog;
        this.schema = schema;
        this.name = name;
        this.alias = alias;
    }

    /** Reads what writeTo wrote, its tag byte first. */
    public TableRef(byte[] bytes, ByteReader reader) throws SQLException {
        reader.skip();
        this.catalog = BinaryWriter.readString(bytes, reader);
        this.schema = BinaryWriter.readString(bytes, reader);
        this.name = BinaryWriter.readString(bytes, reader);
        this.alias = BinaryWriter.readString(bytes, reader);
    }

    public byte getByte() {
        return 71;
    }

    public void writeTo(BinaryWriter out) throws SQLException {
        out.writeByte(getByte());
        BinaryWriter.writeString(out, catalog);
        BinaryWriter.writeString(out, schema);
        BinaryWriter.writeString(out, name);
        BinaryWriter.writeString(out, alias);
    }

    public String getCatalog() {
        return catalog;
    }

    public String getCatalogName() {
        return catalog;
    }

    public String getSchema() {
        return schema;
    }

    public String getSchemaName() {
        return schema;
    }

    public String getName() {
        return name;
    }

    public String getTableName() {
        return name;
    }

    public String getSourceName() {
        return name;
    }

    /** The name columns are shown under: the alias when there is one. */
    public String getLabelName() {
        return alias != null ? alias : name;
    }

    public String getQualifierName() {
        return getLabelName();
    }

    public Object clone() {
        return new TableRef(catalog, schema, name, alias);
    }

    public String toString() {
        return qualify(this, name);
    }

    /** The catalog a schema lives in: the schema folder inside the catalog folder. */
    public static String create(String catalog, String schema) {
        if (schema == null || schema.length() == 0) {
            return catalog;
        }
        return catalog == null ? schema : catalog + "/" + schema;
    }

    /** SQL text naming the table in the reference's catalog and schema: "cat"."schema".table. */
    public static String qualify(TableRef ref, String table) {
        return qualify(ref == null ? null : ref.catalog, ref == null ? null : ref.schema, table);
    }

    public static String qualify(String catalog, String schema, String table) {
        StringBuilder sb = new StringBuilder();
        if (catalog != null && catalog.length() > 0) {
            sb.append('"').append(catalog).append("\".");
        }
        if (schema != null && schema.length() > 0) {
            sb.append('"').append(schema).append("\".");
        }
        return sb.append(table).toString();
    }
}
