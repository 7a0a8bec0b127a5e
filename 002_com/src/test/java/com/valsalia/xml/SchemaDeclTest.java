package com.valsalia.xml;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.jupiter.api.Test;

class SchemaDeclTest {

    @Test
    void operandOfTheGroupsKindIsFlattenedIntoItsMembers() {
        ChoiceGroup group = new ChoiceGroup(12, new Object[] {"x"});
        ParticleRef other = new ParticleRef(11, "c", "d");
        group.collectMatching(12, new ParticleRef(12, "a", new ParticleRef(12, "b", other)), false);
        assertArrayEquals(new Object[] {"x", "a", "b", other}, group.members);
        group.collectMatching(12, "y", true);
        assertArrayEquals(new Object[] {"y", "x", "a", "b", other}, group.members);
    }

    @Test
    void elementDeclarationKeepsItsFixedValueThroughSerialization() throws Exception {
        XsdElementDecl decl = new XsdElementDecl(null);
        decl.setStringValue(2, "e");
        decl.setStringValue(24, "one");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(decl);
        }
        XsdElementDecl back;
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
            back = (XsdElementDecl) in.readObject();
        }
        assertArrayEquals(new String[] {"e", "one"}, new String[] {back.name, back.fixedValue});
    }
}
