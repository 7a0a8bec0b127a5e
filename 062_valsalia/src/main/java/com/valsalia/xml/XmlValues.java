package com.valsalia.xml;

/**
 * The schema's attribute values read from their text forms, as XML Schema writes booleans and
 * integers. Written from the schema nodes that call it.
 */
final class XmlValues {

    private XmlValues() {
    }

    /** "true" or "1" is true, "false" or "0" is false; anything else is an error. */
    static boolean parseBoolean(String value) throws SchemaException {
        String v = value == null ? "" : value.trim();
        if (v.equals("true") || v.equals("1")) {
            return true;
        }
        if (v.equals("false") || v.equals("0")) {
            return false;
        }
        throw new SchemaException(2, "err:FORG0001", "invalid boolean: " + value);
    }

    /** A decimal integer, surrounding white space ignored. */
    static int parseInt(String value) throws SchemaException {
        try {
            return Integer.parseInt(value.trim());
        } catch (RuntimeException e) {
            throw new SchemaException(2, "err:FORG0001", "invalid integer: " + value);
        }
    }
}
