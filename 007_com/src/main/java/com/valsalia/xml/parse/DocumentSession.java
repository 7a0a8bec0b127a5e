package com.valsalia.xml.parse;

import com.dorlafen.concurrent.FileObject;
import com.valsalia.xml.XmlNode;
import java.sql.SQLException;

/**
 * The document of an XML database (AbstractDatabase) with the files it is read from: the
 * document, saving it, the level it is held at, the files added to it, and letting it go.
 */
public interface DocumentSession {
    XmlNode getDocument();

    void save(boolean force) throws SQLException;

    void setLevel(int level) throws SQLException;

    void addFile(FileObject file) throws SQLException;

    void release(FileObject file) throws SQLException;

    void close() throws SQLException;
}
