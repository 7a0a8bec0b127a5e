package com.valsalia.json.page;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valsalia.global.HashBucketBase;
import com.valsalia.json.ObjectNode;

import org.junit.jupiter.api.Test;

class PageFormatTest {

    @Test
    void bindsFieldsByNameIgnoringCaseAndConvertsThemToTheirTypes() throws Exception {
        ObjectNode source = new ObjectNode(new HashBucketBase());
        source.put("ROTATE", "90");
        source.put("leftmargin", "12.5");
        source.put("size", null);
        source.put("other", "x");
        PageFormat format = new PageFormat();
        assertTrue(format.bindFrom(source, null));
        assertEquals(90, format.getRotate());
        assertEquals(12.5f, format.getLeftMargin());
        // a null member removes the field, so its default comes back
        assertEquals("", format.getSize());
        assertFalse(format.setField("other", "x", null));
        assertEquals(25.4f, format.getHead());
    }
}
