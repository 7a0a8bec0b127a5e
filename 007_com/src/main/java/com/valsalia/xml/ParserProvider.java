package com.valsalia.xml;

import com.valsalia.xml.parse.XmlParseWorker;

/** Lends parse sessions, of the first kind (true) or the second, and takes them back. */
public interface ParserProvider {
    XmlParseWorker borrowParser(boolean type);

    void returnParser(boolean type, XmlParseWorker session);
}
