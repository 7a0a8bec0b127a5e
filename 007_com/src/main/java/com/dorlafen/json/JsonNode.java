package com.dorlafen.json;

import com.dorlafen.global.ItemSequence;
import com.dorlafen.global.TreeNode;
import com.valsalia.xml.xpath.LocationStep;

/** A JSON value of a document: a scalar, an array or list, an object, or a named pair. */
public abstract class JsonNode implements TreeNode, ItemSequence {
    /**
     * The member that an XPath attribute step names, or null where the node has no members.
     */
    public Object select(String name, LocationStep step, boolean ignoreCase) {
        return null;
    }
}
