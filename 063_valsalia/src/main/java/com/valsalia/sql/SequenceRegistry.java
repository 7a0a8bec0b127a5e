package com.valsalia.sql;

import com.valsalia.concurrent.AbstractFile;
import com.valsalia.global.SQLState;
import com.valsalia.sql.common.QualifiedName;
import com.valsalia.sql.common.TableName;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.sql.SQLException;
import java.util.HashMap;

/**
 * The sequences NEXTVAL and CURRVAL read (missing from the first commit, written from
 * SequenceFunction and from ColumnMetaLoader, which creates, alters and drops them): a sequence is
 * a .SEQ file beside the tables holding its options (SequenceOptions: type, increment, the last
 * value given out, bounds, cache, cycle); one SequenceGenerator per file and connection key hands
 * out the values it took from the file in one step of cache values.
 */
class SequenceRegistry
{
    private static final HashMap generators = new HashMap();

    /** The sequence's file, resolved as a table named fqn with the extension SEQ. */
    protected static AbstractFile lookup(InternalConnection session, QualifiedName fqn) throws SQLException
    {
        TableName name = fqn instanceof TableName ? (TableName) fqn
                : new TableName(fqn.getUrl(), fqn.getHostName(), fqn.getDatabaseName(), null);
        return InternalConnection.resolveTable(session, session.getConfig().rootDir, name, "SEQ", true);
    }

    protected static SequenceGenerator getGenerator(SequenceFunction function) throws SQLException
    {
        synchronized (generators)
        {
            SequenceGenerator gen = (SequenceGenerator) generators.get(function.key);
            if (gen == null)
            {
                gen = new SequenceGenerator();
                gen.index = read(function.sequence).dataType;
                generators.put(function.key, gen);
            }
            return gen;
        }
    }

    /** Takes the next cache values into gen and writes the last of them back as the file's start. */
    protected static void refresh(SequenceFunction function, SequenceGenerator gen) throws SQLException
    {
        synchronized (generators)
        {
            SequenceOptions options = read(function.sequence);
            gen.index = options.dataType;
            gen.generateValues(options);
            write(function.sequence, options);
        }
    }

    /** Forgets the generator of a sequence that was created, altered or dropped. */
    protected static void forget(String key)
    {
        synchronized (generators)
        {
            generators.remove(key);
        }
    }

    protected static SequenceOptions read(AbstractFile file) throws SQLException
    {
        if (!file.exists())
            throw SQLState.SQLException("Failed to get sequence " + file + " because it doesn't exist.", 212992);
        try
        {
            RandomAccessFile in = file.open("r");
            try
            {
                SequenceOptions options = new SequenceOptions();
                options.dataType = in.readInt();
                options.increment = in.readLong();
                options.start = in.readLong();
                options.minValue = in.readLong();
                options.maxValue = in.readLong();
                options.cache = Math.max(1, in.readInt());
                options.cycle = in.readBoolean();
                return options;
            }
            finally
            {
                in.close();
            }
        }
        catch (IOException e)
        {
            throw SQLState.SQLException("An invalid sequence file " + file + ": " + e, 147456);
        }
    }

    protected static void write(AbstractFile file, SequenceOptions options) throws SQLException
    {
        try
        {
            RandomAccessFile out = file.open("rw");
            try
            {
                out.setLength(0);
                out.writeInt(options.dataType);
                out.writeLong(options.increment);
                out.writeLong(options.start);
                out.writeLong(options.minValue);
                out.writeLong(options.maxValue);
                out.writeInt(options.cache);
                out.writeBoolean(options.cycle);
            }
            finally
            {
                out.close();
            }
        }
        catch (IOException e)
        {
            throw SQLState.SQLException("Failed to write sequence " + file + ": " + e, 147456);
        }
    }
}
