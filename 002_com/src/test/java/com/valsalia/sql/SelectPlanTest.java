package com.valsalia.sql;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.valsalia.aggregate.AggregateFunction;
import com.valsalia.aggregate.BinaryValue;
import com.valsalia.aggregate.NamedExpression;
import com.valsalia.collect.ObjectList;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A query the parser would hand the connection (its grammar tables are empty in this release),
 * built as its actions build it and run as a statement runs it: planned (compileSelect), opened
 * (openQuery) and read from a CSV file through the text table's record view, its columns typed by
 * a scan of the rows (maxScanRows): all rows, a WHERE, an ORDER BY ... DESC and a COUNT(*).
 */
class SelectPlanTest {
    @TempDir
    Path db;

    private static SelectCommand select(Object column) {
        ObjectList columns = new ObjectList();
        columns.add(column);
        return from(columns, "fruit");
    }

    private static SelectCommand from(ObjectList columns, String... tables) {
        SelectCommand select = new SelectCommand(null, null, columns, null);
        select.sources = new ObjectList();
        for (String table : tables)
            select.sources.add(new com.valsalia.sql.common.ColumnDef(table));
        return select;
    }

    private List<String> run(RemoteConnection c, BaseSqlCommand select) throws Exception {
        CacheSlot parsed = new CacheSlot();
        parsed.values.add(select);
        ParsedStatement state = new ParsedStatement(c, parsed, "SELECT ... FROM fruit");
        List<String> rows = new ArrayList<>();
        try {
            Object result = c.executeStatement((StatementImpl) c.createStatement(), 74, state, null, null);
            if (!(result instanceof ResultSet))
                return List.of(String.valueOf(result));
            ResultSet rs = (ResultSet) result;
            int n = rs.getMetaData().getColumnCount();
            while (rs.next()) {
                StringBuilder row = new StringBuilder();
                for (int i = 1; i <= n; i++)
                    row.append(i > 1 ? "," : "").append(rs.getString(i));
                rows.add(row.toString());
            }
            rs.close();
        } finally {
            state.close(-1);
        }
        return rows;
    }

    @Test
    void selectsFiltersSortsAndCountsTheRows() throws Exception {
        Files.write(db.resolve("fruit.csv"), "id,name\n1,apple\n2,pear\n".getBytes());
        Class.forName("com.valsalia.sql.text.TextDriver");
        Properties info = headerAndScan();
        try (java.sql.Connection connection = DriverManager.getConnection("jdbc:text:" + db, info)) {
            RemoteConnection c = (RemoteConnection) connection;
            assertEquals(List.of("1,apple", "2,pear"), run(c, select(new String[0])));
            SelectCommand where = select(new NamedExpression("name"));
            where.whereClause = new ObjectList();
            where.whereClause.add(new BinaryValue(37, new NamedExpression("id"), Integer.valueOf(2)));
            assertEquals(List.of("pear"), run(c, where));
            // a prepared statement's plan, run again with each row of parameter values
            SelectCommand prepared = select(new NamedExpression("name"));
            prepared.whereClause = new ObjectList();
            prepared.whereClause.add(new BinaryValue(37, new NamedExpression("id"), new com.valsalia.aggregate.ParameterValue(0)));
            CacheSlot parsed = new CacheSlot();
            parsed.values.add(prepared);
            ParsedStatement state = new ParsedStatement(c, parsed, "SELECT name FROM fruit WHERE id = ?");
            state.batching = true;
            state.batch = new com.valsalia.aggregate.BatchState();
            state.batch.valueRows = new Object[][] {{Integer.valueOf(2)}, {Integer.valueOf(1)}};
            for (int row = 0; row < 2; row++) {
                state.batch.count = row;
                ResultSet rs = (ResultSet) c.executeStatement((StatementImpl) c.createStatement(), 74, state, null, null);
                assertEquals(true, rs.next());
                assertEquals(row == 0 ? "pear" : "apple", rs.getObject(1));
                rs.close();
            }
            state.close(-1);
            // a scrollable result read block by block (fetch size 1) from its end backward
            parsed = new CacheSlot();
            parsed.values.add(select(new NamedExpression("name")));
            state = new ParsedStatement(c, parsed, "SELECT name FROM fruit");
            java.sql.Statement scrolling = c.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
            scrolling.setFetchSize(1);
            ResultSet rs = (ResultSet) c.executeStatement((StatementImpl) scrolling, 74, state, null, null);
            assertEquals(true, rs.last());
            assertEquals("pear", rs.getString(1));
            rs.afterLast();
            List<String> backward = new ArrayList<>();
            while (rs.previous())
                backward.add(rs.getString(1));
            assertEquals(List.of("pear", "apple"), backward);
            rs.close();
            state.close(-1);
            SelectCommand ordered = select(new String[0]);
            ordered.orderKeys = new ObjectList();
            ordered.orderKeys.add(new Object[] {new NamedExpression("name")});
            assertEquals(List.of("2,pear", "1,apple"), run(c, ordered));
            // ... LIMIT 1, 1: the sorted rows kept reach past the offset
            ordered.having = new Object[] {Integer.valueOf(1), Integer.valueOf(1)};
            assertEquals(List.of("1,apple"), run(c, ordered));
            ordered.having = null;
            // SELECT name AS n FROM fruit ORDER BY n DESC: a key naming a select value's alias
            NamedExpression n = new NamedExpression("name");
            n.setAlias("n");
            SelectCommand byAlias = select(n);
            byAlias.orderKeys = new ObjectList();
            byAlias.orderKeys.add(new Object[] {new NamedExpression("n")});
            assertEquals(List.of("pear", "apple"), run(c, byAlias));
            assertEquals(List.of("2"), run(c, select(AggregateFunction.create("COUNT", false, new Object[] {null}))));
        }
    }

    @Test
    void insertsUpdatesAndDeletesRows() throws Exception {
        Files.write(db.resolve("fruit.csv"), "id,name\n2,apple\n1,pear\n".getBytes());
        Class.forName("com.valsalia.sql.text.TextDriver");
        Properties info = headerAndScan();
        com.valsalia.sql.common.ColumnDef fruit = new com.valsalia.sql.common.ColumnDef("fruit");
        try (java.sql.Connection connection = DriverManager.getConnection("jdbc:text:" + db, info)) {
            RemoteConnection c = (RemoteConnection) connection;
            ObjectList columns = new ObjectList();
            columns.add("id");
            columns.add("name");
            ObjectList rows = new ObjectList();
            rows.add(new Object[] {Integer.valueOf(3), "plum"});
            assertEquals(List.of("1"), run(c, new InsertStatement(fruit, columns, rows)));
            ObjectList name = new ObjectList();
            name.add("name");
            ObjectList set = new ObjectList();
            set.add(new Object[] {name, "kiwi"});
            // the rows are found by value, not by their place in the file
            assertEquals(List.of("1"), run(c, new TableUpdateWriter(fruit, set, new BinaryValue(37, new NamedExpression("id"), Integer.valueOf(1)))));
            assertEquals(List.of("1"), run(c, new DeleteStatement(fruit, new BinaryValue(37, new NamedExpression("id"), Integer.valueOf(2)))));
            // INSERT ... VALUES (4), (5, 'fig'): a row shorter than the column list is refused, though the last one fits
            rows.set(0, new Object[] {Integer.valueOf(4)});
            rows.add(new Object[] {Integer.valueOf(5), "fig"});
            assertThrows(java.sql.SQLException.class, () -> run(c, new InsertStatement(fruit, columns, rows)));
            // a row rewritten at its length (an LF file's terminator fits) stays in its place
            assertEquals(List.of("1,kiwi", "3,plum"), run(c, select(new String[0])));
        }
    }

    @Test
    void joinsTwoFilesSumsGroupsAndRunsASubquery() throws Exception {
        Files.write(db.resolve("fruit.csv"), "id,name\n1,apple\n2,pear\n3,plum\n".getBytes());
        Files.write(db.resolve("price.csv"), "fid,cost\n2,30\n1,10\n2,35\n".getBytes());
        Class.forName("com.valsalia.sql.text.TextDriver");
        Properties info = headerAndScan();
        try (java.sql.Connection connection = DriverManager.getConnection("jdbc:text:" + db, info)) {
            RemoteConnection c = (RemoteConnection) connection;
            ObjectList columns = new ObjectList();
            columns.add(new NamedExpression("name"));
            columns.add(new NamedExpression("cost"));
            SelectCommand join = from(columns, "fruit", "price");
            join.whereClause = new ObjectList();
            join.whereClause.add(new BinaryValue(37, new NamedExpression("id"), new NamedExpression("fid")));
            assertEquals(List.of("apple,10", "pear,30", "pear,35"), run(c, join));
            join.orderKeys = new ObjectList();
            join.orderKeys.add(new Object[] {new NamedExpression("cost")});
            assertEquals(List.of("pear,35", "pear,30", "apple,10"), run(c, join));
            // fruit LEFT JOIN price ON id = fid keeps a fruit without a price
            SelectCommand left = from(columns, "price");
            left.sources.set(0, new JoinedTable(new com.valsalia.sql.common.ColumnDef("fruit"), new com.valsalia.sql.common.ColumnDef("price"), 53,
                    false, new BinaryValue(37, new NamedExpression("id"), new NamedExpression("fid"))));
            assertEquals(List.of("apple,10", "pear,30", "pear,35", "plum,null"), run(c, left));
            // fruit JOIN price USING (id) over two files that share a column name: the pair of
            // columns the join makes is read from both sources
            Files.write(db.resolve("tag.csv"), "id,tag\n2,sweet\n".getBytes());
            ObjectList id = new ObjectList();
            id.add("id");
            ObjectList named = new ObjectList();
            named.add(new NamedExpression("name"));
            named.add(new NamedExpression("tag"));
            SelectCommand using = from(named, "fruit");
            using.sources.set(0, new JoinedTable(new com.valsalia.sql.common.ColumnDef("fruit"), new com.valsalia.sql.common.ColumnDef("tag"), 48, false, id));
            assertEquals(List.of("pear,sweet"), run(c, using));
            columns = new ObjectList();
            columns.add(new NamedExpression("fid"));
            columns.add(AggregateFunction.create("SUM", false, new Object[] {new NamedExpression("cost")}));
            SelectCommand grouped = from(columns, "price");
            grouped.groupBy = new ObjectList();
            grouped.groupBy.add(new NamedExpression("fid"));
            assertEquals(List.of("1,10", "2,65"), run(c, grouped));
            // ... HAVING COUNT(*) > 1, an aggregate function of HAVING's own
            grouped.orderBy = new ObjectList();
            grouped.orderBy.add(new BinaryValue(32, AggregateFunction.create("COUNT", false, new Object[] {null}), Integer.valueOf(1)));
            assertEquals(List.of("2,65"), run(c, grouped));
            grouped.orderBy = null;
            // ... GROUP BY fid ORDER BY SUM(cost) DESC LIMIT 0, 1: the groups ordered once made
            grouped.orderKeys = new ObjectList();
            grouped.orderKeys.add(new Object[] {AggregateFunction.create("SUM", false, new Object[] {new NamedExpression("cost")})});
            grouped.having = new Object[] {Integer.valueOf(0), Integer.valueOf(1)};
            assertEquals(List.of("2,65"), run(c, grouped));
            grouped.orderKeys = null;
            grouped.having = null;
            // SELECT fid, GROUP_CONCAT(cost SEPARATOR ';'), COUNT(DISTINCT cost) ... GROUP BY fid: the
            // lists of values kept with each group
            ObjectList lists = new ObjectList();
            lists.add(new NamedExpression("fid"));
            lists.add(AggregateFunction.create("GROUP_CONCAT", false, new Object[] {new Object[] {new Object[] {new NamedExpression("cost")}, null, ";"}}));
            lists.add(AggregateFunction.create("COUNT", true, new Object[] {new NamedExpression("cost")}));
            SelectCommand concat = from(lists, "price");
            concat.groupBy = new ObjectList();
            concat.groupBy.add(new NamedExpression("fid"));
            assertEquals(List.of("1,10,1", "2,30;35,2"), run(c, concat));
            // SELECT fid FROM price GROUP BY fid: one row a group without aggregate functions
            ObjectList key = new ObjectList();
            key.add(new NamedExpression("fid"));
            SelectCommand keys = from(key, "price");
            keys.groupBy = key;
            assertEquals(List.of("1", "2"), run(c, keys));
            // no row read: no group, while an aggregate without groups gives its one row
            grouped.whereClause = new ObjectList();
            grouped.whereClause.add(new BinaryValue(37, new NamedExpression("fid"), Integer.valueOf(9)));
            assertEquals(List.of(), run(c, grouped));
            ObjectList count = new ObjectList();
            count.add(AggregateFunction.create("COUNT", false, new Object[] {null}));
            SelectCommand none = from(count, "price");
            none.whereClause = grouped.whereClause;
            assertEquals(List.of("0"), run(c, none));
            ObjectList fid = new ObjectList();
            fid.add(new NamedExpression("fid"));
            SelectCommand distinct = new SelectCommand(Boolean.TRUE, null, fid, null);
            distinct.sources = new ObjectList();
            distinct.sources.add(new com.valsalia.sql.common.ColumnDef("price"));
            assertEquals(List.of("1", "2"), run(c, distinct));
            // WHERE id = (SELECT MAX(fid) FROM price): the subquery opens the file the query reads
            ObjectList max = new ObjectList();
            max.add(AggregateFunction.create("MAX", false, new Object[] {new NamedExpression("fid")}));
            SubqueryValue value = new SubqueryValue("(SELECT MAX(fid) FROM price)");
            SelectCommand outer = select(new NamedExpression("name"));
            outer.whereClause = new ObjectList();
            outer.whereClause.add(new BinaryValue(37, new NamedExpression("id"), value));
            outer.subqueries = new SubqueryCommand[] {new SubqueryCommand(from(max, "price"))};
            outer.subqueryValues = new SubqueryValue[] {value};
            assertEquals(List.of("pear"), run(c, outer));
            // WHERE id IN (SELECT fid FROM price): the subquery's rows are the list
            SubqueryValue fids = new SubqueryValue("(SELECT fid FROM price)");
            SelectCommand in = select(new NamedExpression("name"));
            in.whereClause = new ObjectList();
            in.whereClause.add(new BinaryValue(40, new NamedExpression("id"), fids));
            in.subqueries = new SubqueryCommand[] {new SubqueryCommand(from(fid, "price"))};
            in.subqueryValues = new SubqueryValue[] {fids};
            assertEquals(List.of("apple", "pear"), run(c, in));
            // WHERE NOT EXISTS (SELECT * FROM price WHERE fid = 3)
            ObjectList star = new ObjectList();
            star.add(new String[0]);
            SelectCommand fid3 = from(star, "price");
            fid3.whereClause = new ObjectList();
            fid3.whereClause.add(new BinaryValue(37, new NamedExpression("fid"), Integer.valueOf(3)));
            SubqueryValue rows = new SubqueryValue("(SELECT * FROM price WHERE fid = 3)");
            SelectCommand notExists = select(new NamedExpression("name"));
            notExists.whereClause = new ObjectList();
            notExists.whereClause.add(new BinaryValue(43, Boolean.TRUE, rows));
            notExists.subqueries = new SubqueryCommand[] {new SubqueryCommand(fid3)};
            notExists.subqueryValues = new SubqueryValue[] {rows};
            assertEquals(List.of("apple", "pear", "plum"), run(c, notExists));
            // WHERE id >= ALL (SELECT fid FROM price), the subquery marked as the parser marks it
            SubqueryValue every = new SubqueryValue("(SELECT fid FROM price)");
            every.nullMarker = 140;
            SelectCommand all = select(new NamedExpression("name"));
            all.whereClause = new ObjectList();
            all.whereClause.add(new BinaryValue(34, new NamedExpression("id"), every));
            all.subqueries = new SubqueryCommand[] {new SubqueryCommand(from(fid, "price"))};
            all.subqueryValues = new SubqueryValue[] {every};
            assertEquals(List.of("pear", "plum"), run(c, all));
            // SELECT name, (SELECT SUM(cost) FROM price WHERE fid = fruit.id) FROM fruit: a
            // correlated subquery, run again for each outer row
            ObjectList sum = new ObjectList();
            sum.add(AggregateFunction.create("SUM", false, new Object[] {new NamedExpression("cost")}));
            SelectCommand perFruit = from(sum, "price");
            perFruit.whereClause = new ObjectList();
            perFruit.whereClause.add(new BinaryValue(37, new NamedExpression("fid"), new NamedExpression("fruit.id")));
            SubqueryValue total = new SubqueryValue("(SELECT SUM(cost) FROM price WHERE fid = fruit.id)");
            ObjectList withTotal = new ObjectList();
            withTotal.add(new NamedExpression("name"));
            withTotal.add(total);
            SelectCommand correlated = from(withTotal, "fruit");
            correlated.subqueries = new SubqueryCommand[] {new SubqueryCommand(perFruit)};
            correlated.subqueryValues = new SubqueryValue[] {total};
            assertEquals(List.of("apple,10", "pear,65", "plum,null"), run(c, correlated));
        }
    }

    @Test
    void createsPacksAndDropsATable() throws Exception {
        Class.forName("com.valsalia.sql.text.TextDriver");
        try (java.sql.Connection connection = DriverManager.getConnection("jdbc:text:" + db)) {
            RemoteConnection c = (RemoteConnection) connection;
            ObjectList columns = new ObjectList();
            ColumnInfo id = new ColumnInfo(java.sql.Types.INTEGER, 10, 0, "INTEGER");
            id.setColumnName("id");
            id.setName("id");
            columns.add(id);
            assertEquals(List.of("1"), run(c, new CreateTableCommand(new com.valsalia.parser.Holder(0, null),
                    new com.valsalia.sql.common.ColumnDef("made.csv"), null, columns, null, null)));
            assertEquals(true, Files.exists(db.resolve("made.csv")));
            assertEquals(List.of("1"), run(c, new PackTableCommand(new com.valsalia.sql.common.ColumnDef("made"), null)));
            // PACK DATABASE packs each table of the folder, made.csv the one
            assertEquals(List.of("1"), run(c, new PackDatabaseStatement(null, null)));
            assertEquals(List.of("1"), run(c, new DropTableCommand(new com.valsalia.sql.common.ColumnDef("made"), null)));
            assertEquals(false, Files.exists(db.resolve("made.csv")));
            assertEquals(List.of("0"), run(c, new DropTableCommand(new com.valsalia.sql.common.ColumnDef("made"), Boolean.TRUE)));
        }
    }

    @Test
    void pivotsAndUnpivots() throws Exception {
        Files.write(db.resolve("sales.csv"), "region,quarter,amount\nnorth,1,10\nnorth,2,20\nsouth,1,5\nnorth,1,7\n".getBytes());
        Files.write(db.resolve("wide.csv"), "region,q1,q2\nnorth,10,20\nsouth,5,\n".getBytes());
        Class.forName("com.valsalia.sql.text.TextDriver");
        Properties info = headerAndScan();
        try (java.sql.Connection connection = DriverManager.getConnection("jdbc:text:" + db, info)) {
            RemoteConnection c = (RemoteConnection) connection;
            // sales PIVOT (SUM(amount) FOR quarter IN (1, 2)) p
            PivotAggregate pivot = new PivotAggregate(new com.valsalia.sql.common.ColumnDef("sales"), "SUM", new NamedExpression("amount"),
                    new BinaryValue(37, new NamedExpression("quarter"), new Object[] {Integer.valueOf(1), Integer.valueOf(2)}), "p", c.getOptions());
            ObjectList all = new ObjectList();
            all.add(new String[0]);
            SelectCommand pivoted = from(all);
            pivoted.sources.add(pivot);
            assertEquals(List.of("north,17,20", "south,5,null"), run(c, pivot.buildPlan(pivoted)));
            // wide UNPIVOT (amount FOR quarter IN (q1, q2)) u
            ObjectList quarters = new ObjectList();
            quarters.add("q1");
            quarters.add("q2");
            AutoKeyResult unpivot = new AutoKeyResult(new com.valsalia.sql.common.ColumnDef("wide"), "amount", "quarter", quarters, "u", c.getOptions());
            ObjectList columns = new ObjectList();
            columns.add(new NamedExpression("region"));
            columns.add(new NamedExpression("quarter"));
            columns.add(new NamedExpression("amount"));
            SelectCommand unpivoted = from(columns);
            unpivoted.sources.add(unpivot);
            assertEquals(List.of("north,q1,10", "north,q2,20", "south,q1,5"), run(c, unpivot.prepareQuery(unpivoted)));
        }
    }

    @Test
    void changesRowsThroughAnUpdatableResult() throws Exception {
        Files.write(db.resolve("fruit.csv"), "id,name\n1,apple\n2,pear\n3,plum\n".getBytes());
        Class.forName("com.valsalia.sql.text.TextDriver");
        Properties info = headerAndScan();
        try (java.sql.Connection connection = DriverManager.getConnection("jdbc:text:" + db, info)) {
            RemoteConnection c = (RemoteConnection) connection;
            CacheSlot parsed = new CacheSlot();
            parsed.values.add(select(new String[0]));
            ParsedStatement state = new ParsedStatement(c, parsed, "SELECT * FROM fruit");
            java.sql.Statement updatable = c.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE);
            ResultSet rs = (ResultSet) c.executeStatement((StatementImpl) updatable, 74, state, null, null);
            assertEquals(ResultSet.CONCUR_UPDATABLE, rs.getConcurrency());
            // the longest name, measured in the file, is the column's display size
            assertEquals(5, rs.getMetaData().getColumnDisplaySize(2));
            rs.next();
            rs.next();
            rs.updateString(2, "kiwi");
            rs.updateRow();
            rs.next();
            rs.deleteRow();
            rs.moveToInsertRow();
            rs.updateInt(1, 9);
            rs.updateString(2, "fig");
            rs.insertRow();
            rs.close();
            state.close(-1);
            assertEquals(List.of("1,apple", "2,kiwi", "9,fig"), run(c, select(new String[0])));
        }
    }

    @Test
    void growsARowBeforeTheRowsAfterItAreRead() throws Exception {
        // typed from ten rows, so rows 11 to 13 are not yet indexed when row 1 outgrows its place
        StringBuilder text = new StringBuilder("id,name\n");
        List<String> expected = new ArrayList<>();
        for (int i = 1; i <= 13; i++) {
            text.append(i).append(",n").append(i).append('\n');
            if (i > 1)
                expected.add(i + ",n" + i);
        }
        expected.add("1,a longer name");
        Files.write(db.resolve("fruit.csv"), text.toString().getBytes());
        Class.forName("com.valsalia.sql.text.TextDriver");
        try (java.sql.Connection connection = DriverManager.getConnection("jdbc:text:" + db, headerAndScan())) {
            RemoteConnection c = (RemoteConnection) connection;
            CacheSlot parsed = new CacheSlot();
            parsed.values.add(select(new String[0]));
            ParsedStatement state = new ParsedStatement(c, parsed, "SELECT * FROM fruit");
            java.sql.Statement updatable = c.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_UPDATABLE);
            ResultSet rs = (ResultSet) c.executeStatement((StatementImpl) updatable, 74, state, null, null);
            rs.next();
            rs.updateString(2, "a longer name");
            rs.updateRow();
            // the row moves after every row of the file, which the open result still reads
            List<String> rest = new ArrayList<>();
            while (rs.next())
                rest.add(rs.getString(1) + "," + rs.getString(2));
            rs.close();
            state.close(-1);
            assertEquals(expected, rest);
        }
    }

    @Test
    void joinsTheRowsOfCompoundQueries() throws Exception {
        Files.write(db.resolve("fruit.csv"), "id,name\n1,apple\n2,pear\n3,plum\n".getBytes());
        Files.write(db.resolve("price.csv"), "fid,cost\n2,30\n1,10\n2,35\n".getBytes());
        Class.forName("com.valsalia.sql.text.TextDriver");
        Properties info = headerAndScan();
        try (java.sql.Connection connection = DriverManager.getConnection("jdbc:text:" + db, info)) {
            RemoteConnection c = (RemoteConnection) connection;
            // SELECT fid FROM price <operator> SELECT id FROM fruit, the operators as SymbolID names them
            int[] operators = {SymbolID.UNION, SymbolID.UNION_ALL, SymbolID.INTERSECT, SymbolID.INTERSECT_ALL, SymbolID.EXCEPT, SymbolID.EXCEPT_ALL};
            List<List<String>> expected = List.of(List.of("2", "1", "3"), List.of("2", "1", "2", "1", "2", "3"), List.of("2", "1"),
                    List.of("2", "1"), List.of(), List.of("2"));
            for (int i = 0; i < operators.length; i++)
                assertEquals(expected.get(i), run(c, new SelectCommand(new UnionQuery(select("fid", "price"), operators[i], select("id", "fruit")))));
            // ... UNION ... ORDER BY 1 DESC LIMIT 0, 2
            SelectCommand ordered = new SelectCommand(new UnionQuery(select("fid", "price"), SymbolID.UNION, select("id", "fruit")));
            ordered.orderKeys = new ObjectList();
            ordered.orderKeys.add(new Object[] {Integer.valueOf(1)});
            ordered.having = new Object[] {Integer.valueOf(0), Integer.valueOf(2)};
            assertEquals(List.of("3", "2"), run(c, ordered));
            // (... UNION ALL ...) EXCEPT ALL SELECT fid FROM price
            UnionQuery all = new UnionQuery(select("fid", "price"), SymbolID.UNION_ALL, select("id", "fruit"));
            assertEquals(List.of("1", "2", "3"), run(c, new SelectCommand(new UnionQuery(all, SymbolID.EXCEPT_ALL, select("fid", "price")))));
        }
    }

    @Test
    void commitsAndRollsBackATransaction() throws Exception {
        Class.forName("com.valsalia.sql.text.TextDriver");
        Properties info = headerAndScan();
        ObjectList name = new ObjectList();
        name.add("name");
        ObjectList set = new ObjectList();
        set.add(new Object[] {name, "kiwi"});
        // READ UNCOMMITTED writes at once and undoes; READ COMMITTED holds the changes until COMMIT
        for (int level : new int[] {java.sql.Connection.TRANSACTION_READ_UNCOMMITTED, java.sql.Connection.TRANSACTION_READ_COMMITTED}) {
            // a file of its own for each level: the table the last connection read may still be open
            String table = "fruit" + level;
            com.valsalia.sql.common.ColumnDef fruit = new com.valsalia.sql.common.ColumnDef(table);
            Files.write(db.resolve(table + ".csv"), "id,name\n1,apple\n2,pear\n".getBytes());
            try (java.sql.Connection connection = DriverManager.getConnection("jdbc:text:" + db, info)) {
                RemoteConnection c = (RemoteConnection) connection;
                // START TRANSACTION ISOLATION LEVEL level, as the parser's action builds it
                com.valsalia.collect.IntObjectMap options = new com.valsalia.collect.IntObjectMap();
                options.set(173, Integer.valueOf(level));
                assertEquals(List.of("0"), run(c, new RevokeCommand(TransactionOptions.readOptions(173, options))));
                assertEquals(false, c.getAutoCommit());
                assertEquals(level, c.getTransactionIsolation());
                ObjectList columns = new ObjectList();
                columns.add("id");
                columns.add("name");
                ObjectList rows = new ObjectList();
                rows.add(new Object[] {Integer.valueOf(3), "plum"});
                assertEquals(List.of("1"), run(c, new InsertStatement(fruit, columns, rows)));
                assertEquals(List.of("1"), run(c, new TableUpdateWriter(fruit, set, new BinaryValue(37, new NamedExpression("id"), Integer.valueOf(1)))));
                assertEquals(List.of("0"), run(c, new RollbackToSavepoint(null)));
                assertEquals(java.util.Set.of("1,apple", "2,pear"), new java.util.HashSet<>(run(c, from(all(), table))));
                assertEquals(List.of("1"), run(c, new TableUpdateWriter(fruit, set, new BinaryValue(37, new NamedExpression("id"), Integer.valueOf(1)))));
                assertEquals(List.of("1"), run(c, new DeleteStatement(fruit, new BinaryValue(37, new NamedExpression("id"), Integer.valueOf(2)))));
                assertEquals(List.of("0"), run(c, new CommitStatement()));
                assertEquals(List.of("1,kiwi"), run(c, from(all(), table)));
            }
        }
    }

    @Test
    void evaluatesConditionsAndAggregatesOnUntypedColumns() throws Exception {
        // no type scan: every column is LONGVARCHAR, its values read as bytes
        Files.write(db.resolve("price.csv"), "fid,cost,label\n2,30,big pear\n1,10,apple\n2,35,\n3,,plum\n".getBytes());
        Class.forName("com.valsalia.sql.text.TextDriver");
        Properties info = new Properties();
        info.setProperty("_CSV_Header", "true");
        try (java.sql.Connection connection = DriverManager.getConnection("jdbc:text:" + db, info)) {
            RemoteConnection c = (RemoteConnection) connection;
            // WHERE label LIKE '%pear' OR fid = 1
            SelectCommand where = select("label", "price");
            where.whereClause = new ObjectList();
            where.whereClause.add(new BinaryValue(64, new BinaryValue(38, new NamedExpression("label"), "%pear"),
                    new BinaryValue(37, new NamedExpression("fid"), Integer.valueOf(1))));
            assertEquals(List.of("big pear", "apple"), run(c, where));
            // WHERE cost > 15 AND cost < 33, a number compared with the text of a number
            SelectCommand range = select("cost", "price");
            range.whereClause = new ObjectList();
            range.whereClause.add(new BinaryValue(63, new BinaryValue(32, new NamedExpression("cost"), Integer.valueOf(15)),
                    new BinaryValue(33, new NamedExpression("cost"), Integer.valueOf(33))));
            assertEquals(List.of("30"), run(c, range));
            // AVG and MIN pass over the nulls
            ObjectList columns = new ObjectList();
            columns.add(AggregateFunction.create("AVG", false, new Object[] {new NamedExpression("cost")}));
            columns.add(AggregateFunction.create("MIN", false, new Object[] {new NamedExpression("label")}));
            columns.add(new BinaryValue(26, new NamedExpression("label"), "!"));
            assertEquals(List.of("25,apple,plum!"), run(c, from(columns, "price")));
            // ... GROUP BY fid: MIN and AVG(DISTINCT) pass over a group's nulls, and a group of
            // nulls gives null
            columns = new ObjectList();
            columns.add(new NamedExpression("fid"));
            columns.add(AggregateFunction.create("MIN", false, new Object[] {new NamedExpression("cost")}));
            columns.add(AggregateFunction.create("AVG", true, new Object[] {new NamedExpression("cost")}));
            SelectCommand grouped = from(columns, "price");
            grouped.groupBy = new ObjectList();
            grouped.groupBy.add(new NamedExpression("fid"));
            assertEquals(List.of("1,10,10", "2,30,32.5", "3,null,null"), run(c, grouped));
            // UPPER(SUBSTRING(label, 1, 3)), COALESCE(cost, -1)
            columns = new ObjectList();
            columns.add(com.valsalia.aggregate.ExprUtil.function("UPPER", new Object[] {
                    com.valsalia.aggregate.ExprUtil.function("SUBSTRING", new Object[] {new NamedExpression("label"), 1, 3})}));
            columns.add(com.valsalia.aggregate.ExprUtil.function("COALESCE", new Object[] {new NamedExpression("cost"), -1}));
            assertEquals(List.of("BIG,30", "APP,10", "null,35", "PLU,-1"), run(c, from(columns, "price")));
            assertEquals(List.of("-3", "-2", "-3", "-4"), run(c, select(com.valsalia.aggregate.ExprUtil.unary(72, new NamedExpression("fid")), "price")));
            // CAST(cost AS DECIMAL(10, 2)), CAST(label AS VARCHAR(3)), as the parser makes a CAST
            columns = new ObjectList();
            columns.add(com.valsalia.aggregate.IndexedValue.create(new NamedExpression("cost"), "DECIMAL", 10, 2));
            columns.add(com.valsalia.aggregate.IndexedValue.create(new NamedExpression("label"), "VARCHAR", 3, 0));
            assertEquals(List.of("30.00,big", "10.00,app", "35.00,null", "null,plu"), run(c, from(columns, "price")));
            assertEquals(List.of("12", "12", "12", "12"),
                    run(c, select(com.valsalia.aggregate.ExprUtil.function("MONTH", new Object[] {"2020-12-02"}), "price")));
            // an expression's column is named by the expression as it reads
            CacheSlot parsed = new CacheSlot();
            parsed.values.add(select(new BinaryValue(22, new NamedExpression("fid"), Integer.valueOf(1)), "price"));
            ParsedStatement state = new ParsedStatement(c, parsed, "SELECT fid+1 FROM price");
            ResultSet rs = (ResultSet) c.executeStatement((StatementImpl) c.createStatement(), 74, state, null, null);
            assertEquals("fid+1", rs.getMetaData().getColumnName(1));
            rs.close();
            state.close(-1);
        }
    }

    @Test
    void readsAFileOfCrlfLines() throws Exception {
        Files.write(db.resolve("fruit.csv"), "id,name\r\n1,apple\r\n2,pear\r\n".getBytes());
        Class.forName("com.valsalia.sql.text.TextDriver");
        Properties info = headerAndScan();
        info.setProperty("_CSV_EOL", "\\r\\n");
        try (java.sql.Connection connection = DriverManager.getConnection("jdbc:text:" + db, info)) {
            // the first row starts right after the header's CRLF
            assertEquals(List.of("1,apple", "2,pear"), run((RemoteConnection) connection, select(new String[0])));
        }
    }

    @Test
    void readsQuotedValues() throws Exception {
        Files.write(db.resolve("fruit.csv"), "\"id\",\"name\"\n1,\"big, pear\"\n2,\"say \"\"hi\"\"\"\n3,\"two\nlines\"\n".getBytes());
        Class.forName("com.valsalia.sql.text.TextDriver");
        Properties info = new Properties();
        info.setProperty("_CSV_Header", "true");
        try (java.sql.Connection connection = DriverManager.getConnection("jdbc:text:" + db, info)) {
            // a quoted header names two columns, no empty third after its closing quote
            java.sql.ResultSet columns = connection.getMetaData().getColumns(null, null, "fruit", null);
            List<String> names = new ArrayList<>();
            while (columns.next())
                names.add(columns.getString("COLUMN_NAME"));
            assertEquals(List.of("id", "name"), names);
            assertEquals(List.of("1,big, pear", "2,say \"hi\"", "3,two\nlines"), run((RemoteConnection) connection, select(new String[0])));
        }
    }

    @Test
    void readsSameNamedFilesOfTwoFolders() throws Exception {
        Class.forName("com.valsalia.sql.text.TextDriver");
        Properties info = new Properties();
        info.setProperty("_CSV_Header", "true");
        for (String folder : new String[] {"a", "b"}) {
            Files.createDirectories(db.resolve(folder));
            Files.write(db.resolve(folder).resolve("fruit.csv"), ("id,name\n1," + folder + "\n").getBytes());
            // each folder's file is a table of its own (the open tables are kept by path)
            try (java.sql.Connection connection = DriverManager.getConnection("jdbc:text:" + db.resolve(folder), info)) {
                assertEquals(List.of("1," + folder), run((RemoteConnection) connection, select(new String[0])));
            }
        }
    }

    private static ObjectList all() {
        ObjectList columns = new ObjectList();
        columns.add(new String[0]);
        return columns;
    }

    private static SelectCommand select(String column, String table) {
        return select(new NamedExpression(column), table);
    }

    private static SelectCommand select(Object column, String table) {
        ObjectList columns = new ObjectList();
        columns.add(column);
        return from(columns, table);
    }

    /** Names from the header line, types from a scan of up to ten rows. */
    private static Properties headerAndScan() {
        Properties info = new Properties();
        info.setProperty("_CSV_Header", "true");
        info.setProperty("maxScanRows", "10");
        return info;
    }
}
