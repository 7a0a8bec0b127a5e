package com.valsalia.sql.word;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.dorlafen.cache.CacheConfig;
import com.dorlafen.cache.SevenZSource;

import java.io.File;
import java.sql.SQLException;
import java.util.Properties;

import org.junit.jupiter.api.Test;

/** The object names a document's tables and other parts go by, as the driver names its tables. */
class ObjectTypeTest {
    private final SevenZSource doc = new SevenZSource(new File("orders.docx"), new CacheConfig("jdbc:word:", ".", new Properties()));

    @Test
    void namesParseToKindAndIndexAndBack() throws SQLException {
        ObjectType second = ObjectType.fromName(doc, "Table2");
        assertEquals(ObjectType.TABLE, second.kind);
        assertEquals(1, second.index);
        assertEquals("table2", second.toString());
        // A plural means every object of the kind; the layouts fold to their base kind's name.
        assertEquals(-1, ObjectType.fromName(doc, "paragraphs").index);
        assertEquals("tables", ObjectType.fromName(doc, "tables").toString());
        assertEquals(ObjectType.TABLE, ObjectType.normalizeKind(ObjectType.fromName(doc, "vtable1").kind));
        // The document's own base name stands for its whole content.
        assertEquals(ObjectType.CONTENT, ObjectType.fromName(doc, "ORDERS").kind);
        assertThrows(SQLException.class, () -> ObjectType.fromName(doc, "chapter1"));
    }
}
