package com.valsalia.sql;

import com.dorlafen.concurrent.ConnectOptions;
import com.dorlafen.concurrent.FileAccess;
import com.dorlafen.global.ObjectStore;
import com.dorlafen.msg.MessageHandler;
import com.valsalia.xml.parse.FileSource;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The XML documents a connection has opened by name, a relative name taken from its database
 * path, each parsed once through this pool; flush gives them back.
 */
public class XmlStore extends ParserPool {
    private final ConnectOptions options;
    private final Map documents = new HashMap();

    public XmlStore(MessageHandler dispatcher, ConnectOptions options) {
        super(new ObjectStore(0, 16), options);
        this.options = options;
    }

    /** A document to load is parsed at once; otherwise a large one is parsed in the background. */
    public synchronized FileSource open(boolean load, String name) throws SQLException {
        FileSource document = (FileSource) documents.get(name);
        if (document == null) {
            document = parse(FileAccess.resolve(name, options.databasePath, options), null, !load);
            documents.put(name, document);
        }
        return document;
    }

    public synchronized void flush() throws SQLException {
        for (Iterator i = documents.values().iterator(); i.hasNext();) {
            ((FileSource) i.next()).release();
        }
        documents.clear();
    }
}
