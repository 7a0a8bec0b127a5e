package com.valsalia.sql;

import com.healthmarketscience.jackcess.ColumnBuilder;
import com.healthmarketscience.jackcess.DataType;
import com.healthmarketscience.jackcess.Database;
import com.healthmarketscience.jackcess.DatabaseBuilder;
import com.healthmarketscience.jackcess.IndexBuilder;
import com.healthmarketscience.jackcess.RelationshipBuilder;
import com.healthmarketscience.jackcess.TableBuilder;

import java.io.File;
import java.io.RandomAccessFile;

/** Writes the .mdb files the tests open: People (Id primary key, Name) with Ann and Bob, and Orders (OrderNo, PersonId referencing People.Id, deletes cascaded, Note a memo; index PersonOrder on PersonId, OrderNo descending). */
public class TestDatabases {
    public static File writeShop(File file) throws Exception {
        return writeShop(file, db -> { });
    }

    /** Tables a test adds before the file is closed. */
    public interface Tables {
        void addTo(Database db) throws Exception;
    }

    public static File writeShop(File file, Tables more) throws Exception {
        try (Database db = DatabaseBuilder.create(Database.FileFormat.V2000, file)) {
            new TableBuilder("People").addColumn(new ColumnBuilder("Id", DataType.LONG))
                    .addColumn(new ColumnBuilder("Name", DataType.TEXT))
                    .addIndex(new IndexBuilder("PrimaryKey").addColumns("Id").setPrimaryKey()).toTable(db)
                    .addRow(1, "Ann");
            db.getTable("People").addRow(2, "Bob");
            new TableBuilder("Orders").addColumn(new ColumnBuilder("OrderNo", DataType.LONG))
                    .addColumn(new ColumnBuilder("PersonId", DataType.LONG)).addColumn(new ColumnBuilder("Note", DataType.MEMO))
                    .addIndex(new IndexBuilder("PersonOrder").addColumns(true, "PersonId").addColumns(false, "OrderNo")).toTable(db).addRow(7, 1, "first order");
            new RelationshipBuilder("People", "Orders").addColumns("Id", "PersonId").setReferentialIntegrity()
                    .setCascadeDeletes().toRelationship(db);
            more.addTo(db);
        }
        // This release's header key tables are blank: a file reads as not encrypted where its key field is zero.
        try (RandomAccessFile raw = new RandomAccessFile(file, "rw")) {
            raw.seek(0x3e);
            raw.write(new byte[4]);
        }
        return file;
    }
}
