/*
 * Holds what one document needs while it is processed: a FileAccess driver, a reader that decodes
 * it, a stack of nested StaticContexts and a reusable Declaration. The constructor opens a driver
 * from the VirtualFile only when none is passed in. openConnector creates the reader, and getInput
 * returns null until it has been called. pushState and popState nest static contexts; getBuffer
 * and takeBuffer lend out one Declaration at a time.
 */
package com.valsalia.xml.parse;

import com.valsalia.concurrent.ConnectionInfo;
import com.valsalia.concurrent.FileAccess;
import com.valsalia.concurrent.FileOpener;
import com.valsalia.concurrent.VirtualFile;
import com.valsalia.global.ObjectArrayList;
import com.valsalia.global.ObjectStack;
import com.valsalia.xml.Declaration;
import com.valsalia.xml.DocType;
import com.valsalia.xml.SchemaException;
import com.valsalia.xml.StaticContext;
import com.valsalia.xml.XmlElement;

import java.sql.SQLException;

public class XmlDocumentContext {
    protected boolean open = false;
    protected VirtualFile connection;
    private StaticContext top; // current context
    private ObjectStack stack; // outer contexts saved by pushState()
    protected XmlEncodingReader connector = null;
    protected ConnectionInfo pool;
    ObjectArrayList stringCache;
    DocType lockManager;
    ObjectArrayList byteCache;
    XmlElement document;
    ObjectArrayList charCache;
    private String encoding;
    private FileAccess driver;
    private Declaration buffer;

    public boolean isOpen() {
        return this.open;
    }

    /**
     * @return Always returns true.
     */
    public boolean isReusable() {
        return true;
    }

    public StaticContext getTop() {
        return top;
    }

    /**
     * The new context is built from the current one, and the current one is saved on the stack,
     * which is created lazily. With no current context there is nothing to save.
     */
    protected StaticContext pushState() {
        StaticContext next = new StaticContext(top);
        if (top != null) {
            if (stack == null) {
                stack = new ObjectStack();
            }
            stack.add(top);
        }
        top = next;
        return top;
    }

    /**
     * Does nothing when no context was ever saved, so an unmatched pop keeps the current context.
     */
    private void popState() {
        if (top != null && stack != null) {
            top = (StaticContext) stack.pop();
        }
    }

    public CharInput getInput() { return connector; }

    public String getDocumentText() { return document.getText(); }

    public XmlElement getDocumentFor(String name) { return document; }

    public void setDocument(XmlElement doc) {}

    /**
     * When conn is null, a driver is opened for col, and any SQLException is rethrown as a
     * SchemaException carrying its message.
     */
    public XmlDocumentContext(VirtualFile col, FileAccess conn, ConnectionInfo pool, String encoding)
            throws SchemaException
    {
        this.connection = col;
        this.pool = pool;
        this.encoding = encoding;
        if (conn == null) {
            try {
                this.driver = FileOpener.open(col, 6, 4096, pool);
            } catch (SQLException e) {
                throw new SchemaException(2, "8", e.getMessage());
            }
        } else {
            this.driver = conn;
        }
    }

    public void closeConnector() throws SchemaException {
        if (open) {
            connector.close();
            connector = null;
            open = false;
        }
    }

    /**
     * When the reader reports a different encoding than requested (ignoring case), that encoding
     * replaces the stored one.
     */
    public void openConnector() throws SchemaException {
        connector = new XmlEncodingReader(false, driver, encoding);
        if (connector.getEncoding() != null && !connector.getEncoding().equalsIgnoreCase(encoding)) {
            encoding = connector.getEncoding();
        }
    }

    /**
     * Created lazily and then handed out again on each call until takeBuffer clears it.
     */
    public Declaration getBuffer() {
        if (this.buffer == null) {
            this.buffer = new Declaration();
        }
        return this.buffer;
    }

    /**
     * Returns the current Declaration, or null if none exists, and forgets it, so the next
     * getBuffer starts a new one.
     */
    public Declaration takeBuffer() {
        try {
            return this.buffer;
        } finally {
            this.buffer = null;
        }
    }


}
