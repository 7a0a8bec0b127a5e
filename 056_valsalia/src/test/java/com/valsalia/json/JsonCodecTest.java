package com.valsalia.json;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.valsalia.global.JsonNode;
import com.valsalia.global.ParseList;
import com.valsalia.json.page.PageSetup;

import java.sql.SQLException;

import org.junit.jupiter.api.Test;

class JsonCodecTest {

    @Test
    void nodesGoToBytesAndBackAndAreWrittenAsJsonText() throws Exception {
        JsonObject obj = new JsonObject();
        obj.addEntry("name", "a \"b\"");
        ParseList list = new ParseList();
        list.add(Integer.valueOf(1));
        list.add(Long.valueOf(1L << 40));
        list.add(Boolean.TRUE);
        list.add(null);
        obj.addEntry("list", new JsonArray(list));
        JsonTable table = new JsonTable();
        table.put("x", Double.valueOf(1.5), true);
        obj.addEntry("table", table);

        JsonNode back = JsonCodec.parse(JsonCodec.serialize(obj));
        assertEquals(obj, back);
        StringBuffer text = new StringBuffer();
        JsonCodec.writeValue(text, back);
        assertEquals("{\"name\":\"a \\\"b\\\"\",\"list\":[1,1099511627776,true,null],\"table\":{\"x\":1.5}}", text.toString());
        assertEquals(1, ((JsonObject) back).requireElement("LIST").getInt(0));
        assertThrows(SQLException.class, () -> ((JsonObject) back).requireInt("name"));
    }

    @Test
    void specFieldsAreConvertedToTheirTypes() throws Exception {
        PageSetup page = new PageSetup();
        page.setField("LEFTMARGIN", "20.5", null);
        page.setField("rotate", "90", null);
        assertEquals(20.5f, page.getLeftMargin());
        assertEquals(90, page.getRotate());
        assertEquals(25.4f, page.getHead());
    }
}
