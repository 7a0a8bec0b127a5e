package com.valsalia.sql.cobol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valsalia.concurrent.ConnectionConfig;
import com.valsalia.concurrent.FileHandle;
import com.valsalia.global.ParseList;
import com.valsalia.global.ValueStack;
import com.valsalia.parser.ParseValue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.SQLException;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CobolParserTest {

    @Test
    void parsingACopybookStopsAtTheEmptyGrammarTables(@TempDir Path dir) throws Exception {
        Files.write(dir.resolve("REC.cpy"), "000100 01 REC.\r\n000200     05 ID PIC 9(4).\r\n"
                .getBytes(StandardCharsets.ISO_8859_1));
        CobolParser parser = new CobolParser(new ConnectionConfig("ISO8859_1"));
        SQLException e = assertThrows(SQLException.class,
                () -> parser.parseFile(new FileHandle(new File(dir.toFile(), "REC.cpy")), 6, 72, false));
        assertTrue(e.getMessage().contains("grammar tables of this parser are empty"), e.getMessage());
    }

    @Test
    void reductionsBuildADataItemWithItsClausesAndARenamesList() throws Exception {
        CobolParserActions actions = new CobolParserActions();
        ValueStack stack = new ValueStack();
        PictureNode picture = new PictureNode(1);
        stack.push(new ParseValue(0, picture));
        ParseValue clause = actions.reduce(102, null, stack, 0);

        ParseList clauses = new ParseList();
        clauses.add(clause.value);
        stack.clear();
        stack.push(new ParseValue(0, Integer.valueOf(5)));
        stack.push(new ParseValue(0, "ID"));
        stack.push(new ParseValue(0, clauses));
        stack.push(new ParseValue(0, "."));
        CobolDataItem item = (CobolDataItem) actions.reduce(98, null, stack, 3).value;
        assertEquals(5, item.level);
        assertEquals("ID", item.name);
        assertSame(picture, item.picture);

        // a second VALUE group turns the clause's single group into a list of groups
        CobolClause values = new CobolClause(2, new DefaultValue[] {new DefaultValue(0, "A")});
        stack.clear();
        stack.push(new ParseValue(0, values));
        stack.push(new ParseValue(0, new DefaultValue(0, "B")));
        actions.reduce(131, null, stack, 1);
        assertEquals(2, ((ParseList) values.data).size());
    }
}
