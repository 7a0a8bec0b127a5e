package com.valsalia.xml.parse;

import com.valsalia.concurrent.ConnectionInfo;
import com.valsalia.concurrent.FileAccess;
import com.valsalia.concurrent.FileOpener;
import com.valsalia.concurrent.VirtualFile;
import com.valsalia.global.KeyEquality;
import com.valsalia.global.TextBuffer;
import com.valsalia.xml.ComplexTypeDef;
import com.valsalia.xml.SchemaException;

import java.sql.SQLException;

/**
 * A parsed XML document together with the file it came from. setOpened(true) marks the document
 * changed; openForRead then gives its text as a new file for the caller to store.
 */
public class FileSource {
    private ComplexTypeDef document;
    private VirtualFile file;
    private FileAccess access;
    private ConnectionInfo config;
    private String encoding;
    private boolean opened;

    public FileSource(ComplexTypeDef document, VirtualFile file, FileAccess access, ConnectionInfo config, String encoding) {
        this.document = document;
        this.file = file;
        this.access = access;
        this.config = config;
        this.encoding = encoding;
    }

    public ComplexTypeDef getDocument() {
        return this.document;
    }

    /**
     * What the document's relative system ids resolve against: this source, through resolve.
     */
    public FileSource getLocator() {
        return this;
    }

    /**
     * The file a system id names, beside the document's own file.
     */
    public VirtualFile resolve(String systemId) throws SQLException {
        return this.file.getFile(systemId);
    }

    public void setOpened(boolean opened) {
        this.opened = opened;
    }

    /** Whether the document was changed since it was read (setOpened), so it is to be written. */
    public boolean isOpened() {
        return this.opened;
    }

    /**
     * Null while the document is unchanged. Otherwise the document is written, in its declared
     * encoding (else the one it was created with, else UTF-8), into a temporary file named after
     * path, which is returned open.
     */
    public FileAccess openForRead(VirtualFile path) throws SQLException {
        if (!this.opened || this.document == null) {
            return null;
        }
        String charset = this.document.prefix != null && this.document.prefix.encoding != null ? this.document.prefix.encoding : this.encoding;
        if (charset == null) {
            charset = "UTF-8";
        }
        TextBuffer buffer = new TextBuffer();
        this.document.handle(null, buffer, null);
        byte[] bytes = KeyEquality.toBytes(buffer, XmlParser.canonicalEncoding(charset));
        FileAccess target = FileOpener.openPath(path.getPath(), this.config);
        try {
            target.write(0L, bytes);
        } catch (SQLException e) {
            try {
                target.release();
            } catch (SQLException suppressed) {
                e.addSuppressed(suppressed);
            }
            throw e;
        }
        return target;
    }

    /**
     * Releases the file the document was read from; the document stays, to be changed and
     * written later (openForRead), as XlsxWorkbook keeps its parts.
     */
    public void close() throws SchemaException {
        FileAccess held = this.access;
        this.access = null;
        if (held != null) {
            try {
                held.release();
            } catch (SQLException e) {
                throw new SchemaException(2, "", e.getMessage());
            }
        }
    }
}
