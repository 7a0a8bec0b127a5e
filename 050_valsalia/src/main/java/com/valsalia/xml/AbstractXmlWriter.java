package com.valsalia.xml;

import com.valsalia.concurrent.ConnectionContext;
import com.valsalia.concurrent.ExecutionContext;

/**
 * Base for writers over a connection. createReader hands out the writer field, which is null
 * unless assigned.
 */
abstract class AbstractXmlWriter extends ResourceHandle {
    protected ConnectionContext connection;
    public XmlDeclaration declaration = new XmlDeclaration();

    protected CharsetReader writer = null;

    @Override
    public CharSource createReader() {
        return writer;
    }

    private ExecutionContext executor;

    protected AbstractXmlWriter(ConnectionContext connection, ExecutionContext executor) {
        this.connection = connection;
        this.executor = executor;
    }
}
