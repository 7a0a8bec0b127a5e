package com.valsalia.xml;

/**
 * Builds the errors of the XML layer.
 */
public final class XmlErrors {
    private XmlErrors() {
    }

    /**
     * An error of the given code, at the level the scanners report an ill-formed text with.
     */
    public static SchemaException create(String code, String message) {
        return new SchemaException(2, code, message);
    }
}
