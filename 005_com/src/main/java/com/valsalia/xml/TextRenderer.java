/*
 * Declares toText, which returns a String for a boolean includeTags flag.
 */
package com.valsalia.xml;

public interface TextRenderer {

    public String toText(boolean includeTags);
}
