package com.valsalia.xml;

import java.util.HashMap;
import java.util.Map;

/**
 * Element declaration
 */
public final class ElementDecl3 extends QName {

    AttributeDecl[] attributes;    // of this element
    Map attributeMap;
    int attributeCount = 0;

    /**
     * Construct an element Decl with name
     * @param name The element QName
     * @throws XmlException if element is invalid
     */
    public ElementDecl3(String name) throws XmlException {
        super(QName.parse(name));
        attributes = new AttributeDecl[4];
        attributeMap = new HashMap();
        attributeCount = 0;
    }

    /**
     * Get the local name
     * @return The element local name
     */
    public final String getName() {
        return localPart;
    }

    /**
     * Set the local name
     * @param name    The element local name
     */
    @Override
    public final void setLocalName(String name) {
        this.localPart = name;
    }

    /**
     * Get the attribute array of this element; it may be longer than the attribute count
     * @return Attributes of this element
     */
    public final AttributeDecl[] getAttributes() {
        return attributes;
    }

    /**
     * Get the count of attributes of this element
     * @return Attributes count of this element
     */
    public final int getAttributeCount() {
        return attributeCount;
    }

    /**
     * Get attribute use information (i.e. index, attribute) from qname
     * @param qname  QName of the attribute
     * @return Attribute use information
     */
    public final IndexedValue getAttributeUse(String qname) {
        return (IndexedValue) attributeMap.get(qname);
    }

    /**
     * Get the attribute at an offset
     * @param offset     0-based offset of the attribute fetched
     * @return The attribute
     */
    public final AttributeDecl getAttributeAt(int offset) {
        return attributes[offset];
    }

    public final void addAttribute(AttributeDecl attr) throws XmlException {
        IndexedValue iv = new IndexedValue(attributeCount, attr);
        Object v0 = attributeMap.put(attr.getQName(), iv);
        if (null != v0) {
            attributeMap.put(attr.getQName(), v0);
            throw new XmlException(2, "", "attribute '" + attr.getQName() + "' is already defined for element '" + localPart + "'.");
        }
        if (attributeCount >= attributes.length) { // increase array size
            AttributeDecl[] temp = new AttributeDecl[attributeCount * 2];
            System.arraycopy(attributes, 0, temp, 0, attributeCount);
            attributes = temp;
        }
        attributes[attributeCount++] = attr;
    }

}
