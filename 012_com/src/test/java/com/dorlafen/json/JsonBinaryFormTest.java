package com.dorlafen.json;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dorlafen.global.JsonNode;
import com.dorlafen.global.ObjectList;
import org.junit.jupiter.api.Test;

class JsonBinaryFormTest {
    @Test
    void aDocumentReadsBackFromItsBinaryForm() throws Exception {
        JsonObject doc = new JsonObject();
        doc.put("name", "rain");
        doc.put("days", 31);
        ObjectList values = new ObjectList();
        values.add(new JsonValue(1.5));
        values.add("a\"b");
        doc.put("values", new JsonArray(values));

        JsonNode back = JsonWriter.parse(JsonWriter.serialize(doc, JsonSerializer.getInstance()),
                JsonSerializer.getInstance());

        assertEquals(doc.toString(), back.toString());
        assertEquals(31, ((JsonObject) back).getInt("days"));
        assertEquals("a\"b", ((JsonObject) back).getArray("values").getString(1));
    }

    @Test
    void aTrueThatIsNotTheSharedConstantIsWrittenAsTrue() throws Exception {
        JsonObject doc = new JsonObject();
        doc.put("ok", new Boolean(true));
        assertEquals("{\"ok\":true}", doc.toString());
    }
}
