package com.dorlafen.common;

/** Column names of text files as SQL shows them. */
public final class NameUtil {
    private NameUtil() {
    }

    /**
     * The name with each hyphen replaced by hyphenName (the connection's hyphenInColumName), or
     * the name unchanged when hyphenName is null.
     */
    public static String replaceHyphen(String name, String hyphenName) {
        if (name == null || hyphenName == null) {
            return name;
        }
        return name.replace("-", hyphenName);
    }
}
