/*
 * Pairs a prefix with a namespace URI.
 */
package com.valsalia.xml;

public class NamespaceBinding {
    protected String prefix;
    protected String uri;

    public NamespaceBinding(String prefix, String uri) {
        // A null prefix becomes "", so the constructor never leaves it null; uri may stay null.
        if (prefix == null) {
            this.prefix = "";
        } else {
            this.prefix = prefix;
        }
        this.uri = uri;
    }
}
