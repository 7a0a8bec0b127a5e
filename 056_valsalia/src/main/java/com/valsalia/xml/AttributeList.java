package com.valsalia.xml;

import org.w3c.dom.Element;

/**
 * The attributes of one XML element, looked up by their qualified names.
 */
public class AttributeList {

    private final Element element;

    public AttributeList(Element element) {
        this.element = element;
    }

    /** The value of the named attribute, or null when the element has none. */
    public String getValue(String name) {
        return element.hasAttribute(name) ? element.getAttribute(name) : null;
    }
}
