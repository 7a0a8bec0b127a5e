package com.valsalia.sql.word;

import com.dorlafen.io.ArchiveNode;
import com.dorlafen.io.ConnectionSettings;
import com.dorlafen.io.EntryFactory;

import java.sql.SQLException;

/**
 * Each call builds a new WordDocumentHandle from userArg {ArchiveNode, AbstractDocumentNode,
 * WordDatabase}; oldEntry is not used.
 */
class WordHandleFactory implements EntryFactory
{

    @Override
    public Object create(String name, int openMode, Object userArg, int entryID, ConnectionSettings settings, Object oldEntry)
            throws SQLException
    {
        Object args[] = (Object[]) userArg;
        return new WordDocumentHandle(name, (ArchiveNode) args[0],
                (AbstractDocumentNode) args[1],
                (WordDatabase) args[2], entryID, openMode,
                settings);
    }
}
