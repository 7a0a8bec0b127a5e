package com.valsalia.xml;

/** The version and encoding that a query's version declaration names (ByteDetector fills them). */
class Source {
    String version;
    String encoding;
}
