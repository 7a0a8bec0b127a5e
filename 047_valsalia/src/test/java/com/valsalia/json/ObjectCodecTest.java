package com.valsalia.json;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.valsalia.global.ByteBuilder;
import com.valsalia.global.HashBucketBase;
import com.valsalia.global.ObjectArrayList;

import org.junit.jupiter.api.Test;

class ObjectCodecTest {

    @Test
    void readsBackNestedNodesAsWritten() throws Exception {
        ObjectArrayList items = new ObjectArrayList();
        items.add(new PairNode("a", 1));
        items.add(null);
        ObjectNode object = new ObjectNode(new HashBucketBase());
        object.put("list", new ArrayNode(items));
        ByteBuilder builder = new ByteBuilder();
        ObjectCodec.getInstance().encode(builder, object);
        builder.appendObject("tail", null);
        int[] position = {0};
        ObjectNode read = (ObjectNode) ObjectCodec.getInstance().decode(builder.toByteArray(), position);
        ObjectArrayList readItems = ((ArrayNode) read.lookup("list", false)).items;
        PairNode pair = (PairNode) readItems.get(0);
        assertEquals("a", pair.getName());
        assertEquals(1, pair.getValue());
        assertEquals(null, readItems.get(1));
        assertEquals("tail", ByteBuilder.readObject(builder.toByteArray(), position, null));
    }
}
