package com.valsalia.xml.xquery;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valsalia.concurrent.CharArrayStream;
import com.valsalia.concurrent.FileFactory;
import com.valsalia.concurrent.ScratchBuffer;
import com.valsalia.concurrent.Utf16BeFilter;
import com.valsalia.concurrent.Utf16LeFilter;
import com.valsalia.concurrent.XmlUtf8Decoder;
import com.valsalia.concurrent.StorageConfig;
import com.valsalia.xml.CDataSection;
import com.valsalia.xml.XmlElement;
import com.valsalia.xml.XmlException;
import com.valsalia.xml.xpath.XPathContext;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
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
    void base64TextAsTheWriterStoresItIsDecoded() throws Exception {
        String text = "base64s" + Base64.getEncoder().encodeToString("h\u00e9llo".getBytes("UTF-8"));
        assertEquals("h\u00e9llo", XPathContext.resolveStep(new XmlElement("c", new CDataSection(text)), 100003, false));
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

    @Test
    void strictDecodersTakeCharactersAboveTheBasicPlane() throws Exception {
        String text = "a\uD83D\uDE00";
        ScratchBuffer sb = new ScratchBuffer();
        byte[] utf8 = text.getBytes("UTF-8");
        System.arraycopy(utf8, 0, sb.bytes, 0, utf8.length);
        new XmlUtf8Decoder(true).fillBlock(sb, 0, utf8.length, 0, 2);
        assertEquals(1, sb.charEnd);
        assertEquals(1, sb.byteEnd);

        for (String encoding : new String[] {"UTF-16BE", "UTF-16LE"}) {
            byte[] utf16 = text.getBytes(encoding);
            System.arraycopy(utf16, 0, sb.bytes, 0, utf16.length);
            (encoding.endsWith("BE") ? new Utf16BeFilter(true) : new Utf16LeFilter(true))
                    .fillBlock(sb, 0, utf16.length, 0, sb.chars.length);
            assertEquals(text, new String(sb.chars, 0, sb.charEnd));
        }
    }
}
