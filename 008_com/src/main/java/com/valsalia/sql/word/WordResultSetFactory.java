/*
 * Produces the WordTable for an entry, or hands back an existing table unchanged. userArg must be
 * a four-slot array: ArchiveNode, CellPosition, SqlContext and WordDatabase. The handle is opened
 * with mode 6, and the columns are built from its document at the given position.
 */
package com.valsalia.sql.word;

import com.dorlafen.io.ArchiveNode;
import com.dorlafen.io.ConnectionSettings;
import com.dorlafen.io.EntryFactory;
import com.valsalia.sql.AbstractTable;

import java.sql.SQLException;

/**
 * Builds a WordTable for an entry. An existing table is returned as is.
 */
class WordResultSetFactory implements EntryFactory
{

    @Override
    public Object create(String url, int openMode, Object userArg, int entryId, ConnectionSettings settings, Object existingEntry)
            throws SQLException
    {
        AbstractTable oldSet = null;
        // Any other kind of existing entry is ignored, and a new table is built.
        if (existingEntry instanceof AbstractTable)
            oldSet = (AbstractTable) existingEntry;
        if (oldSet != null)
            return oldSet;
        ArchiveNode archiveNode;
        CellPosition position;
        SqlContext userInfo;
        WordDatabase link;
        Object args[] = (Object[]) userArg;
        archiveNode = (ArchiveNode) args[0];
        position = (CellPosition) args[1];
        userInfo = (SqlContext) ((Object[]) userArg)[2];
        link = (WordDatabase) args[3];
        WordDocumentHandle db = WordDocumentHandle.open(openMode, archiveNode, null,
                link, 6, settings);
        try
        {
            ColumnSet columns = ColumnSet.build(db.document, position, link);
            return new WordTable(url, db, columns, userInfo,
                    link.getExtensionRegistry(), entryId, openMode, settings.timeoutMillis,
                    settings.delayedCloseMillis);
        }
        finally
        {
            // Runs whether or not building the columns or the table throws, so the handle's range
            // is always acquired with the delayed-close time.
            db.acquireRange(6, settings.delayedCloseMillis);
        }
    }

    protected WordResultSetFactory()
    {

    }
}
