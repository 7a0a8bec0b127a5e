package com.valsalia.sql.cobol;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.valsalia.concurrent.ConnectionConfig;
import com.valsalia.concurrent.FileHandle;

class XfdDefinitionTest {

    @TempDir
    Path dir;

    @Test
    void xmlLayoutBecomesCopybook() throws Exception {
        File xfd = dir.resolve("cust.xfd").toFile();
        Files.write(xfd.toPath(), ("<xfd:xfdfile>"
                + "<xfd:identification xfd:version=\"6\" xfd:select-name=\"CUST\" xfd:table-name=\"cust\""
                + " xfd:maximum-record-size=\"26\" xfd:minimum-record-size=\"26\" xfd:number-of-keys=\"1\"/>"
                + "<xfd:keys><xfd:key xfd:segment-count=\"1\" xfd:duplicates-allowed=\"no\">"
                + "<xfd:segments xfd:segment-size=\"6\" xfd:segment-offset=\"0\"/>"
                + "<xfd:key-columns xfd:key-column-count=\"1\"><xfd:key-column xfd:key-column-name=\"CUST-ID\"/></xfd:key-columns>"
                + "</xfd:key></xfd:keys>"
                + "<xfd:conditions xfd:condition-count=\"0\"/>"
                + "<xfd:fields xfd:elementary-items=\"2\" xfd:total-items=\"2\">"
                + field("CUST-ID", 0, 6) + field("CUST-NAME", 6, 20)
                + "</xfd:fields></xfd:xfdfile>").getBytes(StandardCharsets.ISO_8859_1));

        XfdDefinition layout = new XfdDefinition(new FileHandle(xfd), new ConnectionConfig("ISO8859_1"));

        assertEquals("cust", layout.identification.tableName);
        assertEquals(6, layout.keys.keys[0].segments[0].length);
        assertEquals("CUST-ID", layout.keys.keys[0].keyColumns[0].name);
        String copybook = new String(layout.toXfdBytes(), StandardCharsets.ISO_8859_1);
        assertEquals("      *Created by Acme Cobol Driver\r\n"
                + "       01 CUST-ID PIC X(6).\r\n"
                + "       01 CUST-NAME PIC X(20).\r\n", copybook);
    }

    private static String field(String name, int offset, int bytes) {
        return "<xfd:field><xfd:field-offset>" + offset + "</xfd:field-offset><xfd:field-bytes>" + bytes
                + "</xfd:field-bytes><xfd:field-type>16</xfd:field-type><xfd:field-length>" + bytes
                + "</xfd:field-length><xfd:field-scale>0</xfd:field-scale><xfd:field-level>1</xfd:field-level>"
                + "<xfd:field-name>" + name + "</xfd:field-name></xfd:field>";
    }
}
