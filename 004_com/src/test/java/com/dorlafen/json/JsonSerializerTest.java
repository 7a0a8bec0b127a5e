package com.dorlafen.json;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.dorlafen.global.JsonBase;
import com.dorlafen.global.ObjectList;
import java.sql.SQLException;
import org.junit.jupiter.api.Test;

class JsonSerializerTest {

    @Test
    void writesJsonTextAndRoundTripsThroughTheSerialBuffer() throws SQLException {
        JsonMap map = new JsonMap();
        map.putValue("Name", "a \"b\"\n");
        ObjectList items = new ObjectList();
        items.add(Integer.valueOf(1));
        items.add(Double.valueOf(2));
        items.add(null);
        items.add(Boolean.TRUE);
        map.putValue("items", new JsonArray(items));
        assertEquals("{\"Name\":\"a \\\"b\\\"\\n\",\"items\":[1,2.0,null,true]}", map.toString());
        assertEquals("a \"b\"\n", map.getString("NAME"));

        JsonBase back = JsonSerializer.fromBytes(JsonSerializer.toBytes(map));
        assertEquals(map.toString(), back.toString());
        assertEquals("7", JsonSerializer.fromBytes(JsonSerializer.toBytes(new JsonPrimitive("7"))).toString().replace("\"", ""));
    }

    @Test
    void refusesValuesJsonCannotHold() {
        assertThrows(SQLException.class, () -> JsonSerializer.writeValue(new StringBuffer(), new java.util.Date()));
    }
}
