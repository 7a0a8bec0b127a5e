package com.valsalia.xml.util;

import java.io.OutputStream;

/**
 * Where an XmlDocument is written.
 */
public class XmlWriter {
    private final OutputStream stream;

    public XmlWriter(OutputStream stream) {
        this.stream = stream;
    }

    public OutputStream getStream() {
        return stream;
    }
}
