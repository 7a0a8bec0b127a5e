package com.valsalia.sql;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.Types;
import org.junit.jupiter.api.Test;

public class DataTypeTest {
    @Test
    void keepsItsRawTypeNameThroughSerialization() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(new DataType(Types.OTHER, 10, 0, "GEOMETRY"));
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
            assertEquals("GEOMETRY", ((DataType) in.readObject()).getRawTypeName());
        }
    }
}
