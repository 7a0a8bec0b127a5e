package com.valsalia.xml;

/**
 * A path step that is matched against elements and attributes as a whole (XmlValueList), rather
 * than by one name.
 */
public interface XmlValue {
    boolean matchesElement(XmlElement e, boolean caseSensitive);

    boolean matchesText(AttributeNode text, boolean caseSensitive);
}
