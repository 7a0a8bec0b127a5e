package com.valsalia.xml.parse;

import com.dorlafen.concurrent.ConnectOptions;
import com.valsalia.sql.NodeTreeBuilder;
import com.valsalia.sql.ParserPool;

/** A parse session of the first kind, which a pool lends for buffered and ranged parses. */
public class XmlStreamParser extends NodeTreeBuilder {
    public XmlStreamParser(ParserPool pool, ConnectOptions options) {
        super(pool, options);
    }
}
