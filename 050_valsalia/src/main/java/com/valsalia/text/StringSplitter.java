package com.valsalia.text;

import com.valsalia.global.ObjectList;
import com.valsalia.global.StringUtil;

/** A list of the parts of a text between separators (XmlDatabase's otherExtension setting). */
public final class StringSplitter {
    private StringSplitter() {
    }

    public static ObjectList split(String text, char separator) {
        String[] parts = StringUtil.split(text, separator);
        ObjectList list = new ObjectList(parts.length);
        list.addAll(parts, 0);
        return list;
    }
}
