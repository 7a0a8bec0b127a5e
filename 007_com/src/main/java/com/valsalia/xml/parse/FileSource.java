package com.valsalia.xml.parse;

import com.dorlafen.concurrent.ConnectOptions;
import com.dorlafen.concurrent.FileAccess;
import com.dorlafen.concurrent.FileHandle;
import com.dorlafen.concurrent.FileObject;
import com.dorlafen.concurrent.RangeSource;
import com.dorlafen.concurrent.TextReader;
import com.valsalia.sql.ParserPool;
import com.valsalia.xml.DelegatingSequence;
import com.valsalia.xml.XmlNode;

import java.sql.SQLException;

/**
 * A document read from a file: the file's characters in its encoding are the handle, and the
 * nodes parsed from them go into the document. The file is opened for reading when no handle on
 * it is given, and is then closed on release.
 */
public class FileSource extends ResultHolder {
    private final DelegatingSequence document;
    private final FileObject source;
    private FileHandle file;
    private final boolean ownsFile;
    private final ConnectOptions context;
    private final String encoding;

    public FileSource(DelegatingSequence document, FileObject source, FileHandle file, ConnectOptions context,
            String encoding) {
        this.document = document;
        this.source = source;
        this.file = file;
        this.ownsFile = file == null;
        this.context = context;
        this.encoding = encoding;
    }

    /** The document's root node, once the parse has set it. */
    public XmlNode getRoot() {
        return document.getDelegate();
    }

    public void open(boolean b, ParserPool cn) throws SQLException {
        if (file == null) {
            file = FileAccess.open(source, FileHandle.READ_ONLY, 4096, context);
        }
        handle = new TextReader(new RangeSource(file, 0, file.length()), false, false, encoding);
    }

    public void release() throws SQLException {
        if (ownsFile && file != null) {
            file.close();
            file = null;
        }
        closed = true;
    }
}
