package com.valsalia.xml;

/** Reads the boolean and integer attribute values of XML schema components. */
final class IntParser {
    private IntParser() {
    }

    /** An xs:boolean: "true" or "1" (surrounding blanks aside) is true, anything else false. */
    static boolean parseBoolean(String value) {
        String v = value.trim();
        return v.equals("true") || v.equals("1");
    }

    /** An xs:integer such as minOccurs="0". */
    static int parseInt(String value) {
        return Integer.parseInt(value.trim());
    }
}
