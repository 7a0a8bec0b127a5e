package com.valsalia.xml.xquery;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valsalia.concurrent.CharArrayStream;
import com.valsalia.concurrent.FileFactory;
import com.valsalia.concurrent.StorageConfig;
import com.valsalia.xml.XmlException;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The XQuery suite's evaluator as its main runs it, on a query file the test writes: the file
 * opens and the query stops at the parser, whose tables are empty; a missing file is refused.
 */
class XQueryTestSuiteTest {
    @TempDir
    Path dir;

    @Test
    void queryFileReachesTheParser() throws Exception {
        StorageConfig cfg = new StorageConfig(0, null, null, null);
        XQueryEvaluator evaluator = new XQueryEvaluator(cfg);
        Path query = dir.resolve("test.xq");
        Files.write(query, "for $x in doc(\"a.xml\")//b return $x".getBytes("UTF-8"));

        XmlException stop = assertThrows(XmlException.class,
                () -> evaluator.evaluate(FileFactory.fromPath(query.toString(), cfg), null));
        assertTrue(stop.getMessage().contains("Syntax error"), stop.getMessage());

        XmlException missing = assertThrows(XmlException.class,
                () -> evaluator.evaluate(FileFactory.fromPath(dir.resolve("none.xq").toString(), cfg), null));
        assertTrue(missing.getMessage().contains("none.xq"), missing.getMessage());
    }

    @Test
    void aSliceOfTheDocumentReadsOnlyItsOwnChars() throws Exception {
        CharArrayStream slice = new CharArrayStream("<a><b/></a>".toCharArray()).slice(3, 4);
        char[] got = new char[8];
        assertEquals(4, slice.readChars(got, 0, 8));
        assertEquals("<b/>", new String(got, 0, 4));
        assertEquals(-1, slice.readChars(got, 0, 8));
        assertEquals(2, slice.readAt(2, got, 0, 8));
        assertEquals(4, slice.readInt(8));
    }
}
