package com.valsalia.xml;

import com.valsalia.concurrent.DatabaseFile;
import com.valsalia.concurrent.ExecutionContext;
import com.valsalia.concurrent.WriteContext;
import com.valsalia.concurrent.FileFactory;
import com.valsalia.global.ObjectList;
import com.valsalia.global.ObjectStack;
import java.sql.SQLException;

public class XmlSession {
    protected boolean opened = false;
    protected DatabaseFile connection;
    private StaticContext stackTop;
    private ObjectStack pool;
    protected Source buffer = new Source();

    protected CharsetReader writer = null;
    protected ExecutionContext lock;
    ObjectList valueStack;

    DocType bufferList;
    ObjectList tokenStack;
    XmlElement element;
    ObjectList nameStack;

    private String encoding;
    private WriteContext sink;
    private FullTextOptions cache;

    public boolean isOpened() {
        return opened;
    }

    public boolean isBuffered() {
        return true;
    }

    /**
     * Returns the current scope.
     */
    protected StaticContext getTop() {
        return stackTop;
    }

    /**
     * Pushes a new scope, saving the current one, and returns the new scope.
     */
    protected StaticContext push() {
        // The new scope is linked to the current one. The current scope is saved only when one
        // exists, so the first push saves nothing.
        StaticContext stackTop2 = new StaticContext(stackTop);
        if (stackTop != null) {
            if (pool == null)
                pool = new ObjectStack();
            pool.push(stackTop);
        }
        return stackTop = stackTop2;
    }

    /**
     * Restores the previously saved scope.
     */
    private void pop() {
        // Does nothing when there is no current scope or nothing has ever been saved.
        if (stackTop != null && pool != null)
            stackTop = (StaticContext) pool.pop();
    }

    public CharSource getWriter() {
        return writer;
    }

    public String getElementName() {
        return element.localPart;
    }

    public XmlElement findElement(String elementName) {
        return element;
    }

    public void onElement(XmlElement element) {
    }

    public XmlSession(DatabaseFile connection,
                           WriteContext sink, ExecutionContext lock, String encoding)
            throws XmlException {
        this.connection = connection;
        this.lock = lock;
        this.encoding = encoding;
        // With no sink given, one is opened through FileFactory. Its SQLException is
        // rethrown as an XmlException that carries only the message.
        if (sink == null) {
            try {
                this.sink = FileFactory.open(
                        connection, 6, 4096, lock);
            } catch (SQLException e) {
                throw new XmlException(2,
                        "8", e.getMessage());
            }
        }
        else
            this.sink = sink;
    }

    /**
     * Closes the writer if the session is open.
     */
    public void close() throws XmlException {
        // A session not marked opened keeps its writer untouched.
        if (opened) {
            writer.close();
            writer = null;
            opened = false;
        }
    }

    /**
     * Creates the writer over the buffer and the sink.
     */
    public void open() throws XmlException {
        // Each call builds a new writer over the same buffer and sink.
        writer = new CharsetReader(buffer, sink, encoding);
        opened = true;
    }

    protected FullTextOptions getCache() {
        // Created lazily on first use and kept until takeCache clears it.
        return cache == null ? cache = new FullTextOptions() : cache;
    }

    /**
     * Returns the cache and clears it.
     */
    protected FullTextOptions takeCache() {
        // The finally clears the field only after the value is read. The caller then owns the
        // returned cache, and the next getCache creates a fresh one. Returns null if none was
        // created.
        try {
            return cache;
        } finally {
            cache = null;
        }
    }
}
