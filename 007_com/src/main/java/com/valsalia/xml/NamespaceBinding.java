package com.valsalia.xml;

/** A namespace declaration in a static context: the prefix and the URI it stands for. */
class NamespaceBinding implements java.io.Serializable {
    final String prefix;
    final String uri;

    NamespaceBinding(String prefix, String uri) {
        this.prefix = prefix;
        this.uri = uri;
    }
}
