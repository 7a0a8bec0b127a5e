package com.valsalia.xml.parse;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.valsalia.xml.ComplexTypeDef;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.jupiter.api.Test;

/** XML text as documents are kept and as a declared encoding decodes it. */
class XmlTextTest {
    @Test
    void aSerializedDocumentKeepsItsDeclarationAndElements() throws Exception {
        ComplexTypeDef document = XmlParser.parseString("<?xml version=\"1.0\"?><sheet xmlns=\"urn:x\"><row r=\"1\"><c t=\"s\">v</c><c/></row></sheet>");
        document.prefix.encoding = "UTF-8";
        document.prefix.standalone = Boolean.TRUE;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(document);
        }
        Object read = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?><sheet xmlns=\"urn:x\"><row r=\"1\"><c t=\"s\">v</c><c/></row></sheet>",
                read.toString());
    }

    @Test
    void aDeclaredEncodingLeavesACutCharacterAndPassesSurrogatePairs() throws Exception {
        EncodingDecoder decoder = new EncodingDecoder("GB18030");
        char[] chars = new char[8];
        int[] counts = new int[2];
        byte[] cut = "a\u4e2d".getBytes("GB18030");
        decoder.decodeStrict(cut, 0, 2, chars, 0, chars.length, counts);
        assertEquals("1 1 a", counts[0] + " " + counts[1] + " " + new String(chars, 0, counts[1]));
        byte[] beyondFFFF = "a\uD83D\uDE00".getBytes("GB18030");
        decoder.decodeStrict(beyondFFFF, 0, beyondFFFF.length, chars, 0, chars.length, counts);
        assertEquals("a\uD83D\uDE00", new String(chars, 0, counts[1]));
    }
}
