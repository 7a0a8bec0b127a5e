package com.valsalia.xml;

import com.valsalia.collect.ObjectList;

/**
 * Writes back an element declaration's content model as the parser's actions keep it: a keyword
 * or mixed model as its text, a name, a particle with its suffix as {particle, suffix}, and a
 * group as the list of its particles.
 */
public class ContentSpec {
    public static String format(Object spec, char separator) {
        if (spec instanceof XmlName) return ((XmlName)spec).getName();
        if (spec instanceof Object[]) {
            Object[] pair = (Object[])spec;
            return format(pair[0], separator) + pair[1];
        }
        if (spec instanceof ObjectList) {
            ObjectList group = (ObjectList)spec;
            StringBuilder sb = new StringBuilder("(");
            for (int i = 0; i < group.size(); i++) {
                if (i > 0) sb.append(separator);
                sb.append(format(group.get(i), separator));
            }
            return sb.append(')').toString();
        }
        return String.valueOf(spec);
    }
}
