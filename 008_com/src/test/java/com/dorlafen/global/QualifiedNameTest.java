package com.dorlafen.global;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** A qualified name through object streams. */
class QualifiedNameTest {
    @Test
    void userDataSurvivesObjectStreams() throws Exception {
        QualifiedName name = new QualifiedName("db", "s", "t", "q");
        name.setUserData("data");
        QualifiedName back = (QualifiedName) ValueConverter.deserialize(ValueConverter.serialize(name, 256));
        assertEquals("data", back.getUserData());
        assertEquals("t", back.getName());
    }
}
