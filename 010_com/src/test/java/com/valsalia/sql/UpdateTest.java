package com.valsalia.sql;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dorlafen.global.ColumnRef;
import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.parser.Symbol;
import com.valsalia.aggregate.NamedValue;
import com.valsalia.aggregate.Operation;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

class UpdateTest {
    /** UPDATE cities.csv SET population = '1' WHERE name = 'Bergen', as the parser would give it, changes that one row once, and a query reads it. */
    @Test
    @Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
    void updatesTheRow(@TempDir Path dir) throws Exception {
        Files.writeString(dir.resolve("cities.csv"), "name,population\nOslo,700000\nBergen,290000\nTromso,77000\n");
        Class.forName("com.valsalia.sql.text.CSVDriver");
        Properties header = new Properties();
        header.setProperty("_CSV_Header", "true");
        try (AbstractConnection c = (AbstractConnection) DriverManager.getConnection("jdbc:csv:" + dir, header)) {
            assertEquals(1, update(c));
            ObjectArrayList from = new ObjectArrayList(1);
            from.add(new StatementInfo(null, null, "cities.csv", null));
            ObjectArrayList cols = new ObjectArrayList(2);
            cols.add(new NamedValue("name"));
            cols.add(new NamedValue("population"));
            PendingUpdates query = new PendingUpdates();
            query.items.add(new SelectIntoOutfile(null, null, cols, null).bind(from, null, null, null, null, null));
            ResultSet rs = (ResultSet) ((HxttStatement) c.createStatement()).executeStatement(65, new StatementBase(c, query, "q"), new ResultHolder());
            StringBuilder sb = new StringBuilder();
            while (rs.next()) {
                sb.append(rs.getString(1)).append('=').append(rs.getString(2)).append(';');
            }
            assertEquals("Oslo=700000;Bergen=1;Tromso=77000;", sb.toString());
        }
    }

    /** UPDATE cities.csv SET population = '1' WHERE name = 'Bergen', as the parser would give it; the rows changed. */
    private static int update(AbstractConnection c) throws Exception {
        ObjectArrayList from = new ObjectArrayList(1);
        from.add(new StatementInfo(null, null, "cities.csv", null));
        ObjectArrayList names = new ObjectArrayList(1);
        names.add(new ColumnRef("population"));
        ObjectArrayList set = new ObjectArrayList(1);
        set.add(new Object[] {names, "1"});
        PendingUpdates update = new PendingUpdates();
        update.items.add(new UpdateStatement(from, set, new Operation(1036, new Object[] {new NamedValue("name"), "Bergen"})));
        return ((Number) ((HxttStatement) c.createStatement()).executeStatement(67, new StatementBase(c, update, "u"), new ResultHolder())).intValue();
    }

    /** CREATE TABLE notes (id INTEGER, note LONGVARCHAR, _CSV_Separator CHAR(1) DEFAULT NULL) makes a variable-length table; an UPDATE that lengthens its last row keeps it readable. */
    @Test
    @Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
    void lengthensTheLastRow(@TempDir Path dir) throws Exception {
        Class.forName("com.valsalia.sql.text.CSVDriver");
        try (AbstractConnection c = (AbstractConnection) DriverManager.getConnection("jdbc:csv:" + dir)) {
            ObjectArrayList cols = new ObjectArrayList(3);
            String[] names = {"id", "note", "_CSV_Separator"};
            int[] types = {Types.INTEGER, Types.LONGVARCHAR, Types.CHAR};
            for (int i = 0; i < 3; i++) {
                SqlType col = new SqlType(types[i], i == 0 ? 10 : i == 1 ? 0 : 1, 0, null);
                col.setColumnName(names[i]);
                cols.add(col);
            }
            execute(c, new CreateTableStatement(new Symbol(0, null), null, new StatementInfo(null, null, "notes", null), cols, null, null));
            for (int i = 1; i <= 2; i++) {
                ObjectArrayList rows = new ObjectArrayList(1);
                rows.add(new Object[] {Integer.valueOf(i), "n" + i});
                execute(c, new InsertStatement(new StatementInfo(null, null, "notes", null), null, rows));
            }
            ObjectArrayList from = new ObjectArrayList(1);
            from.add(new StatementInfo(null, null, "notes", null));
            ObjectArrayList note = new ObjectArrayList(1);
            note.add(new ColumnRef("note"));
            ObjectArrayList set = new ObjectArrayList(1);
            set.add(new Object[] {note, "n2long"});
            assertEquals(1, ((Number) execute(c, new UpdateStatement(from, set, new Operation(1036, new Object[] {new NamedValue("id"), Integer.valueOf(2)})))).intValue());
            ObjectArrayList shown = new ObjectArrayList(2);
            shown.add(new NamedValue("id"));
            shown.add(new NamedValue("note"));
            PendingUpdates query = new PendingUpdates();
            query.items.add(new SelectIntoOutfile(null, null, shown, null).bind(from, null, null, null, null, null));
            ResultSet rs = (ResultSet) ((HxttStatement) c.createStatement()).executeStatement(65, new StatementBase(c, query, "q"), new ResultHolder());
            StringBuilder sb = new StringBuilder();
            while (rs.next()) {
                sb.append(rs.getString(1)).append('=').append(rs.getString(2)).append(';');
            }
            assertEquals("1=n1;2=n2long;", sb.toString());
        }
    }

    /** UPDATE cities.csv, towns.csv SET population = '1' WHERE name = tname, with the statement's default max rows of 0, changes the row that a town names. */
    @Test
    @Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
    void updatesThroughTwoTables(@TempDir Path dir) throws Exception {
        Files.writeString(dir.resolve("cities.csv"), "name,population\nOslo,700000\nBergen,290000\n");
        Files.writeString(dir.resolve("towns.csv"), "tname,pop\nBergen,1\nVoss,2\n");
        Class.forName("com.valsalia.sql.text.CSVDriver");
        Properties header = new Properties();
        header.setProperty("_CSV_Header", "true");
        try (AbstractConnection c = (AbstractConnection) DriverManager.getConnection("jdbc:csv:" + dir, header)) {
            ObjectArrayList from = new ObjectArrayList(2);
            from.add(new StatementInfo(null, null, "cities.csv", null));
            from.add(new StatementInfo(null, null, "towns.csv", null));
            ObjectArrayList names = new ObjectArrayList(1);
            names.add(new ColumnRef("population"));
            ObjectArrayList set = new ObjectArrayList(1);
            set.add(new Object[] {names, "1"});
            assertEquals(1, ((Number) execute(c, new UpdateStatement(from, set, new Operation(1036, new Object[] {new NamedValue("name"), new NamedValue("tname")})))).intValue());
        }
    }

    private static Object execute(AbstractConnection c, Object statement) throws Exception {
        PendingUpdates parsed = new PendingUpdates();
        parsed.items.add(statement);
        return ((HxttStatement) c.createStatement()).executeStatement(67, new StatementBase(c, parsed, "s"), new ResultHolder());
    }

    /** In a read-committed transaction the UPDATE is kept apart from the file, and a rollback leaves the file as it was. */
    @Test
    @Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
    void rollbackLeavesTheFile(@TempDir Path dir) throws Exception {
        String text = "name,population\nOslo,700000\nBergen,290000\n";
        Files.writeString(dir.resolve("cities.csv"), text);
        Class.forName("com.valsalia.sql.text.CSVDriver");
        Properties header = new Properties();
        header.setProperty("_CSV_Header", "true");
        try (AbstractConnection c = (AbstractConnection) DriverManager.getConnection("jdbc:csv:" + dir, header)) {
            c.setAutoCommit(false);
            c.setTransactionIsolation(2);
            assertEquals(1, update(c));
            c.rollback();
        }
        assertEquals(text, Files.readString(dir.resolve("cities.csv")));
    }
}
