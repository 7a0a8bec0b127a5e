package com.valsalia.sql;

import com.valsalia.concurrent.AbstractFile;
import com.valsalia.global.IntHashTable;
import com.valsalia.global.SQLState;
import com.valsalia.sql.common.QualifiedName;

import java.sql.SQLException;

/**
 * ALTER, CREATE and DROP SEQUENCE (missing from the first commit, written from the connection,
 * which runs the commands of types 6, 7 and 8 through it): each writes or deletes the sequence's
 * file (SequenceRegistry) and returns 1, or 0 where IF [NOT] EXISTS lets it do nothing.
 */
class ColumnMetaLoader
{
    /** ALTER SEQUENCE: the options given replace the stored ones (SequenceOptions.applyAlter). */
    protected static int execute(InternalConnection connection, QualifiedName table, IntHashTable options) throws SQLException
    {
        AbstractFile file = SequenceRegistry.lookup(connection, table);
        SequenceOptions sequence = SequenceRegistry.read(file);
        SequenceOptions.applyAlter(sequence, options);
        SequenceRegistry.write(file, sequence);
        SequenceRegistry.forget(TableBackend.buildKeyPrefix(file, connection.getMaxRowsInternal()));
        return 1;
    }

    /** CREATE SEQUENCE [IF NOT EXISTS]. */
    protected static int executeWithTarget(InternalConnection connection, boolean ifNotExists, QualifiedName table, IntHashTable options) throws SQLException
    {
        AbstractFile file = SequenceRegistry.lookup(connection, table);
        if (file.exists())
        {
            if (ifNotExists)
                return 0;
            throw SQLState.SQLException("Failed to create sequence " + file + " because it exists.", 4097);
        }
        SequenceRegistry.write(file, SequenceOptions.fromOptions(options));
        SequenceRegistry.forget(TableBackend.buildKeyPrefix(file, connection.getMaxRowsInternal()));
        return 1;
    }

    /** DROP SEQUENCE [IF EXISTS]. */
    protected static int executeOnCatalog(InternalConnection connection, boolean ifExists, QualifiedName table) throws SQLException
    {
        AbstractFile file = SequenceRegistry.lookup(connection, table);
        if (!file.exists())
        {
            if (ifExists)
                return 0;
            throw SQLState.SQLException("Failed to drop sequence " + file + " because it doesn't exist.", 212992);
        }
        SequenceRegistry.forget(TableBackend.buildKeyPrefix(file, connection.getMaxRowsInternal()));
        if (!file.delete())
            throw SQLState.SQLException("Failed to drop sequence " + file + ".", 4097);
        return 1;
    }
}
