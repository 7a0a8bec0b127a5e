package com.valsalia.sql.cobol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valsalia.concurrent.ConnectionConfig;
import com.valsalia.global.ParseList;

import org.junit.jupiter.api.Test;

class CobolRecordLayoutTest {

    private static CobolDataItem item(int level, String name, PictureNode picture) throws Exception {
        CobolDataItem d = new CobolDataItem();
        d.level = level;
        d.name = name;
        ParseList clauses = new ParseList();
        if (picture != null)
            clauses.add(new CobolClause(7, picture));
        d.applyClauses(clauses);
        return d;
    }

    @Test
    void parsedItemsBecomeTheRecordsColumnsAndAreWrittenBackAsACopybook() throws Exception {
        // the items as the copybook parser hands them: 01 REC. 05 ID PIC 9(4). 05 NAME PIC X(10).
        ParseList items = new ParseList();
        items.add(item(1, "REC", null));
        items.add(item(5, "ID", new PictureNode(10, 4)));
        items.add(item(5, "NAME", new PictureNode(7, 10)));
        CopybookSource source = new CopybookSource();
        source.addStatements(items);

        CobolRecordLayout layout = new CobolRecordLayout(null, 0);
        CobolRecordLayout.bindLayout(layout, source, new ConnectionConfig("ISO8859_1"));
        assertEquals(2, layout.flatColumns.length);
        assertEquals("ID", layout.flatColumns[0].name2);
        assertEquals(4, layout.flatColumns[0].getLength());
        assertEquals("NAME", layout.flatColumns[1].name2);
        assertEquals(10, layout.flatColumns[1].getLength());
        assertEquals(14, layout.recordLength);

        String copybook = new String(layout.buildHeader(), "ISO-8859-1");
        // the header is a comment line of its own, so the items stay outside it
        assertTrue(copybook.startsWith("      *Created by Sample Record Tool\r\n       01 REC USAGE IS DISPLAY.\r\n"), copybook);
        assertTrue(copybook.contains("\r\n             05 ID PIC 9(4) USAGE IS DISPLAY.\r\n"), copybook);
        assertTrue(copybook.contains("\r\n             05 NAME PIC X(10) USAGE IS DISPLAY.\r\n"), copybook);
    }

    @Test
    void anIndexSegmentFindsItsColumnByItsOffsetInTheRecord() throws Exception {
        // 01 REC. 05 ID PIC 9(4). 05 GRP. 10 A PIC X(2). 10 B PIC X(3).
        ParseList items = new ParseList();
        items.add(item(1, "REC", null));
        items.add(item(5, "ID", new PictureNode(10, 4)));
        items.add(item(5, "GRP", null));
        items.add(item(10, "A", new PictureNode(7, 2)));
        items.add(item(10, "B", new PictureNode(7, 3)));
        CopybookSource source = new CopybookSource();
        source.addStatements(items);
        CobolRecordLayout layout = new CobolRecordLayout(null, 0);
        CobolRecordLayout.bindLayout(layout, source, new ConnectionConfig("ISO8859_1"));
        CobolTable table = new CobolTable("REC.dat", null, layout, 0, 0, 0, 0, null);

        // B starts at byte 6 of the record (GRP at 4, B at 2 inside it)
        assertEquals(2, table.locateColumn(6, 3));
        assertEquals("B", table.findColumn(2).name2);
        assertEquals(-1, table.locateColumn(2, 3));
        assertEquals(-1, table.locateColumn(6, 2));
        assertEquals(1, table.indexOfColumn(table.findColumn(1)));
    }
}
