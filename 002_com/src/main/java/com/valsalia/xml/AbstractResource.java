package com.valsalia.xml;

/**
 * A source of XML text (CharArraySource, NodeBase): gives a cursor over its characters, and is
 * closed and reset.
 */
abstract class AbstractResource {
    protected boolean closed;

    public abstract Declaration getCursor();

    public abstract void close() throws XmlException;

    public abstract void reset() throws XmlException;
}
