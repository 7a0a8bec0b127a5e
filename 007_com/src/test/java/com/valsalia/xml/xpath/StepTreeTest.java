package com.valsalia.xml.xpath;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.dorlafen.global.IntList;
import org.junit.jupiter.api.Test;

class StepTreeTest {
    /** A step two levels below the root hangs under its parent, not under the root. */
    @Test
    void aGrandchildStepIsAttachedUnderItsParent() {
        LocationStep a = new LocationStep(0, null, "a", null);
        LocationStep b = new LocationStep(1, a, "b", "/");
        LocationStep c = new LocationStep(2, b, "c", "/");
        IntList order = new IntList();
        order.add(0);
        order.add(1);
        order.add(2);
        StepTree tree = StepTree.build(new LocationStep[] {a, b, c}, order);
        assertEquals(1, tree.children.length);
        assertSame(c, tree.children[0].children[0].step);
    }
}
