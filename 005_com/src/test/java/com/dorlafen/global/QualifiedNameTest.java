package com.dorlafen.global;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import org.junit.jupiter.api.Test;

/** A qualified name through object streams. */
class QualifiedNameTest {
    @Test
    void payloadSurvivesObjectStreams() throws Exception {
        QualifiedName name = new QualifiedName("db", "s", "t", "q");
        name.setPayload("data");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(name);
        }
        QualifiedName back = (QualifiedName) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals("data", back.getPayload());
        assertEquals("t", back.getLabel());
    }
}
