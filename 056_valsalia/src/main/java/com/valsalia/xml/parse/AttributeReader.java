package com.valsalia.xml.parse;

import com.valsalia.xml.AttributeList;

/**
 * Typed reads of an element's attributes. An absent attribute reads as null for a string and 0
 * for a number, unless a default is given.
 */
public final class AttributeReader {

    private AttributeReader() {
    }

    public static String getString(AttributeList list, String name) {
        return list.getValue(name);
    }

    public static String getStringOrDefault(AttributeList list, String name, String def) {
        String v = list.getValue(name);
        return v == null ? def : v;
    }

    public static int getIntOrDefault(AttributeList list, String name, int def) {
        String v = list.getValue(name);
        return v == null || v.trim().length() == 0 ? def : Integer.parseInt(v.trim());
    }

    public static int getInt(AttributeList list, String name) {
        return getIntOrDefault(list, name, 0);
    }

    public static int getNumber(AttributeList list, String name) {
        return getInt(list, name);
    }
}
