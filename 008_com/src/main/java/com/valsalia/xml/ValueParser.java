package com.valsalia.xml;

/**
 * Reads the values of schema attributes.
 */
class ValueParser {
    private ValueParser() {
    }

    /** Only "true" or "1", after trimming, is true; null and anything else is false. */
    static boolean parseBoolean(String text) throws XmlException2 {
        if (text == null)
            return false;
        text = text.trim();
        return text.equals("true") || text.equals("1");
    }

    /** A non-negative integer; null gives 1, the default occurrence bound. */
    static int parseNonNegativeInt(String text) throws XmlException2 {
        if (text == null)
            return 1;
        text = text.trim();
        int value;
        try {
            value = Integer.parseInt(text);
        } catch (NumberFormatException e) {
            throw new XmlException2(XmlException2.CODE_DEFAULT, "err:FOAR0002", e.getMessage());
        }
        if (value < 0)
            throw new XmlException2(XmlException2.CODE_DEFAULT, "err:FOAR0002",
                    "Need a NonNegativeInteger, but met " + text);
        return value;
    }
}
