package com.valsalia.xml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import com.dorlafen.global.ByteBuilder;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.time.Duration;
import org.junit.jupiter.api.Test;

/** XML values as they are stored: in the tagged byte form, through object streams, as UTF-8. */
class XmlValuesTest {
    static Object copy(Object o) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(o);
        }
        return new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
    }

    @Test
    void attributeReadsBackFromItsBytes() throws Exception {
        ByteBuilder b = new ByteBuilder();
        new NameTest("", "a", "p", "loc", "v").execute(b);
        NameTest back = (NameTest) ValueCodec.getInstance().readCustom(b.rawBuffer(), new int[] {0});
        assertEquals("p:a", back.asText());
        assertEquals("loc", back.getLocalPart());
        assertEquals("v", back.getValue2());
    }

    @Test
    void schemaDeclarationsKeepTheirFieldsThroughObjectStreams() throws Exception {
        AlternativeDecl alt = new AlternativeDecl(null);
        alt.setStringAttribute(SchemaConstants.ATTR_TEST, "@a > 1");
        assertEquals("@a > 1", ((AlternativeDecl) copy(alt)).test);
        SequenceDecl seq = new SequenceDecl(null);
        seq.setStringAttribute(SchemaConstants.ATTR_MAX_OCCURS, "unbounded");
        assertEquals(-1, ((SequenceDecl) copy(seq)).maxOccurs);
        XmlElement2 el = new XmlElement2(null);
        el.setStringAttribute(2, "n");
        assertEquals("n", ((XmlElement2) copy(el)).name);
        DeclGroup group = new DeclGroup(null);
        group.setStringAttribute(2, "g");
        DeclGroup groupBack = (DeclGroup) copy(group);
        assertEquals(23, groupBack.kind);
        assertEquals("g", groupBack.name);
        DoctypeNode doctype = new DoctypeNode(null);
        doctype.addChild(group);
        assertEquals("g", ((DeclGroup) ((DoctypeNode) copy(doctype)).children.get(0)).name);
        AttributeList list = new AttributeList();
        list.appendAttribute(new NameTest("", "a", "p", "loc", "v"));
        assertEquals("loc", ((AttributeList) copy(list)).getAttributeAt(0).getLocalPart());
    }

    @Test
    void utf8DecodingSkipsBytesThatStartNoCharacter() {
        byte[] text = {'a', (byte) 0x80, 'b', (byte) 0xF0, 'c'};
        assertEquals("abc", assertTimeoutPreemptively(Duration.ofSeconds(5),
                () -> XmlCodec.decodeUtf8(text, 0, text.length).toString()));
    }
}
