package com.valsalia.xml;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import com.dorlafen.global.ByteBuilder;
import com.dorlafen.global.ReadPosition;

import org.junit.jupiter.api.Test;

/** Document nodes and schema definitions as Java serialization keeps them. */
class XmlSerializationTest {
    private static Object copy(Object o) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(o);
        }
        return new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
    }

    @Test
    void aSerializedElementAndAttributeDefinitionKeepTheirNamesAndContent() throws Exception {
        XmlNode row = new XmlNode("row", "Ann");
        XmlNode read = (XmlNode) copy(row);
        assertEquals("<row>Ann</row> " + row.hashCode(), read + " " + read.hashCode());
        assertEquals(row, read);
        AttDef def = new AttDef(new QualifiedName("urn:x", "id", "p"), AttDef.TYPE_CDATA, null, AttDef.DEFAULT_IMPLIED, null);
        assertEquals("p:id CDATA", ((AttDef) copy(def)).getName() + " " + ((AttDef) copy(def)).getTypeName());
    }

    @Test
    void anAttributeKeepsItsPathAndValueInBytesAndObjectStreams() throws Exception {
        AttributeNameTest attr = new AttributeNameTest(null, "id", "", "/row/@id", "7");
        ByteBuilder bytes = new ByteBuilder();
        attr.writeTo(bytes);
        ReadPosition pos = new ReadPosition();
        pos.set(1);
        AttributeNameTest read = new AttributeNameTest(bytes.getBuffer(), pos);
        assertEquals("id 7 /row/@id", read.getName() + " " + read.getTrueValue() + " " + read.getPath());
        assertEquals("/row/@id", ((AttributeNameTest) copy(attr)).getPath());
    }
}
