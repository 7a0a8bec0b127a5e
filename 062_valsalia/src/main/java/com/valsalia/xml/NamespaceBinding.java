package com.valsalia.xml;

/**
 * A namespace prefix bound to its URI in a static context. Written from StaticContext, which
 * keeps its bindings by prefix and by URI.
 */
class NamespaceBinding {

    final String prefix;

    final String uri;

    NamespaceBinding(String prefix, String uri) {
        this.prefix = prefix;
        this.uri = uri;
    }
}
