package com.valsalia.xml;

/**
 * A namespace prefix bound to its URI in a static context.
 */
class NamespaceBinding {
    final String prefix;
    final String uri;

    NamespaceBinding(String prefix, String uri) {
        this.prefix = prefix;
        this.uri = uri;
    }
}
