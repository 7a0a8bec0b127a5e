/*
 * Keeps each sequence in its own small file holding a fixed 39-byte record of its settings, and
 * creates, drops, alters, reads and advances those files. A static cache shared by all callers
 * serves two roles: getSequence stores a SequenceValue under the sequence's qualified name, and
 * the create, drop and alter paths use acquireLock to put a TimedValue marker under the file's
 * cache key, then remove that key in a finally block. toBytes and fromBytes fix the record layout,
 * and readSequence rewrites only the start field in place.
 */
package com.valsalia.sql;

import com.dorlafen.global.ByteUtils;
import com.dorlafen.global.ErrorFactory;
import com.dorlafen.global.IntObjectMap;
import com.dorlafen.global.ObjectHashtable;
import com.dorlafen.global.TimedValue;
import com.valsalia.concurrent.AbstractStore;
import com.valsalia.concurrent.ConnectionConfig;
import com.valsalia.concurrent.DatabaseFile;
import com.valsalia.concurrent.StoreFactory;

import java.sql.SQLException;

/**
 * Sequence file support
 */
public class SequenceHelper
{
  /**
   * Holds ready SequenceValue objects, TimedValue lock markers, or entries still being built, each
   * under a key for a sequence.
   */
  private static transient ObjectHashtable cache = new ObjectHashtable(200, true);

  /**
   * Get a sequence cache
   */
  protected static SequenceValue getSequence(SequenceFunction function) throws SQLException
  {
    while(true)
    {
      // As the loop reads it, null means nothing is cached yet, a SequenceValue is a ready entry,
      // and any other object is an entry another caller is still building, so the loop waits 5 ms
      // and asks again.
      Object obj = cache.getOrCompute(function.qualifiedName, 2000);
      if(obj == null) break;//Not cached yet
      if(obj instanceof SequenceValue) return (SequenceValue)obj;
      //try again util the cache object is computed
      try
      {
        Thread.sleep(5);
      }
      catch(InterruptedException x)
      {
      }
    }
    // Reading the file fills the value, which is then cached; if reading fails, null is stored
    // under the key and the error is rethrown.
    try
    {
      SequenceValue value = new SequenceValue();
      readCurrentValue(function, value);
      cache.put(function.qualifiedName, value);
      return value;
    }
    catch(SQLException x)
    {
      cache.put(function.qualifiedName, null);
      throw x;
    }
  }

  /**
   * Obtain the permission to operate the sequence file
   * @param lockCache the cache holding open files
   * @param file the cache key of the file
   * @param timeout milliseconds to wait
   * @return Returns false if timeout
   */
  protected final static boolean acquireLock(ObjectHashtable lockCache, String file, int timeout)
  {
    // A TimedValue means another operation holds the file, so the loop waits 5 ms and takes 5 off
    // the budget; null means no entry and is granted at once; a SequenceValue is replaced by a
    // TimedValue marker and granted. With a timeout of 1000, up to 200 waits of 5 ms come before
    // false.
    do
    {
      Object obj = lockCache.getOrCompute(file, timeout);
      if(obj instanceof TimedValue)
      {
        try
        {
          Thread.sleep(5);
          timeout -= 5;
        }
        catch(InterruptedException x)
        {
        }
      }
      else if(obj == null)
      {//Wasn't opened
        return true;
      }
      else if(obj instanceof SequenceValue)
      {//Is opened
        lockCache.put(file, new TimedValue(timeout));
        return true;
      }
    }
    while(timeout > 0);
    return false;
  }

  private static byte[] toBytes(SequenceOptions value) throws SQLException
  {
    // Layout: sqlType in bytes 0 to 3, increment 4 to 11, start 12 to 19, minValue 20 to 27,
    // maxValue 28 to 35, cache 36 to 37, and the cycle flag in byte 38 as 1 or 0.
    byte[] bytes = new byte[39];
    ByteUtils.writeInt(value.sqlType, bytes, 0, 4);
    ByteUtils.writeInt(value.increment, bytes, 4, 8);
    ByteUtils.writeInt(value.start, bytes, 12, 8);
    ByteUtils.writeInt(value.minValue, bytes, 20, 8);
    ByteUtils.writeInt(value.maxValue, bytes, 28, 8);
    ByteUtils.writeInt(value.cache, bytes, 36, 2);
    if(value.cycle) bytes[38] = 1;
    return bytes;
  }

  private static void fromBytes(SequenceOptions options, byte[] bytes) throws SQLException
  {
    // Reads the same offsets toBytes writes; a stored cache of zero or less is read as 1.
    options.sqlType = ByteUtils.getIntSwapped(bytes, 0, 4);
    options.increment = ByteUtils.readLong(bytes, 4, 8);
    options.start = ByteUtils.readLong(bytes, 12, 8);
    options.minValue = ByteUtils.readLong(bytes, 20, 8);
    options.maxValue = ByteUtils.readLong(bytes, 28, 8);
    options.cache = ByteUtils.getIntSwapped(bytes, 36, 2);
    if(options.cache <= 0) options.cache = 1;
    options.cycle = (bytes[38] != 0);
  }

  protected static DatabaseFile getSequenceFile(AbstractConnection conn, ConnectionProperties name) throws SQLException
  {
    // When the root is a file, sequence files live in its parent directory; the lookup is given
    // the single string SEQ.
    DatabaseFile dir = conn.getConfig().rootFile;
    if(dir != null && dir.isFile()) dir = dir.getParent();
    return AbstractConnection.getCachedTableFile(conn, dir, name, new String[]{"SEQ"}, false);
  }

  protected static int createSequence(AbstractConnection conn,
                                      boolean orReplace,
                                      ConnectionProperties name,
                                      IntObjectMap options) throws SQLException
  {
    // Options are parsed first, so bad options fail before the file is looked up.
    SequenceOptions seq = SequenceOptions.fromOptions(options);
    DatabaseFile dbf = getSequenceFile(conn, name);
    // An existing file yields 0 when orReplace is set and an error otherwise; an existing
    // directory with the name is always an error.
    if(dbf.exists())
    {
      if(dbf.isFile())
      {
        if(orReplace)
          return 0;
        else
          throw ErrorFactory.create("Failed to create sequence " + dbf + " because it exists.", 786710);
      }
      else
      {
        throw ErrorFactory.create("Failed to create sequence " + dbf + " because there is a directory with the same name.", 245760);
      }
    }

    // The key is the one SequenceFunction caches the sequence under, so the lock clears a cached
    // sequence.
    String file = AbstractTable.buildCacheKey(dbf, conn.getBufferSize());
    try
    {
      if(!acquireLock(cache, file, conn.getConfig().lockTimeout))
        throw ErrorFactory.create("Failed to create sequence " + dbf + " because it's open.", 4097);

      // The file is created, then opened, and its record written at offset 0; the store is closed
      // in finally even if the write fails.
      StoreFactory.createFile(dbf, null, conn.getBufferSize(), conn.getConfig());
      AbstractStore tableData = StoreFactory.openStore(dbf, 1, conn.getBufferSize(),
          new ConnectionConfig(0, null, null, null));
      try
      {
        tableData.writeAt(0, toBytes(seq));
      }
      finally
      {
        tableData.close();
        tableData = null;
      }
    }
    finally
    {
      // Clears the lock marker and any cached entry under this key.
      cache.remove(file);
    }
    return 1;
  }

  protected final static int dropSequence(AbstractConnection conn, boolean ifExists, ConnectionProperties name) throws SQLException
  {
    DatabaseFile dbf = getSequenceFile(conn, name);
    // A missing file yields 0 with ifExists and an error otherwise; a directory with the name is
    // an error in both cases.
    if(!dbf.exists())
    {//There is not a database file with this name
      if(ifExists) return 0;
      throw ErrorFactory.create("Failed to drop sequence " + dbf + " because it doesn't exist.", 212992);
    }
    if(!dbf.isFile())
    {
      throw ErrorFactory.create("Failed to drop sequence " + dbf + " because it is a directory, not a file.", 212992);
    }

    String file = AbstractTable.buildCacheKey(dbf, conn.getBufferSize());
    try
    {
      if(!acquireLock(cache, file, conn.getConfig().lockTimeout))
        throw ErrorFactory.create("Failed to drop sequence " + dbf + " because it's open.", 4097);
      // The file is dropped only while this call holds the lock marker.
      dbf.drop();
      return 1;
    }
    finally
    {
      cache.remove(file);
    }
  }

  protected static int alterSequence(AbstractConnection conn, ConnectionProperties nam, IntObjectMap options) throws SQLException
  {
    DatabaseFile dbf = getSequenceFile(conn, nam);
    // For an existing file, the record is read under the lock, the new options are merged into it
    // by applyOptions, and the whole record is written back.
    if(dbf.isFile())
    {//Exist
      String file = AbstractTable.buildCacheKey(dbf, conn.getBufferSize());
      try
      {
        if(!acquireLock(cache, file, conn.getConfig().lockTimeout))
          throw ErrorFactory.create("Failed to alter sequence " + dbf + " because it's open.", 4097);
        AbstractStore tableData = StoreFactory.openStore(dbf, 1, conn.getBufferSize(),
            new ConnectionConfig(0, null, null, null));
        try
        {
          byte[] bytes = new byte[39];
          int length = tableData.readAt(0, bytes);
          // A record shorter than 39 bytes is rejected as an invalid sequence file.
          if(length < bytes.length)
            throw ErrorFactory.create("An invalid sequence file", 147456);
          SequenceOptions oldOptions = new SequenceOptions();
          fromBytes(oldOptions, bytes);
          SequenceOptions.applyOptions(oldOptions, options);
          tableData.writeAt(0, toBytes(oldOptions));
        }
        finally
        {
          tableData.close();
          tableData = null;
        }
        return 1;
      }
      finally
      {
        // Removing the key clears the marker, so a later reader of this key rebuilds its value
        // from the altered file.
        cache.remove(file);
      }
    }
    else if(dbf.isDirectory())
    {
      throw ErrorFactory.create("Failed to alter sequence " + dbf + " because there is a directory with the same name.", 245760);
    }
    else
    {
      throw ErrorFactory.create("Failed to alter sequence " + dbf + " because it doesn't exist.", 786710);
    }
  }
  
  /**
   * Reads without writing: takes the stored sqlType and the current value that
   * SequenceValue.currentValueOf computes from the stored options. The store is opened with the
   * function's transactionId as its third argument.
   */
  protected static void readCurrentValue(SequenceFunction function, SequenceValue value) throws SQLException
  {
    if(function.sequence.isFile())
    {
      AbstractStore tableData = StoreFactory.openStore(function.sequence, 1, function.transactionId,
          new ConnectionConfig(0, null, null, null));
      try
      {
        byte[] bytes = new byte[39];
        int length = tableData.readAt(0, bytes);
        if(length < bytes.length)
          throw ErrorFactory.create("An invalid sequence file", 147456);
        SequenceOptions opts = new SequenceOptions();
        fromBytes(opts, bytes);
        value.sqlType = opts.sqlType;
        value.current = SequenceValue.currentValueOf(opts);
      }
      finally
      {
        tableData.close();
        tableData = null;
      }
    }
    else if(function.sequence.isDirectory())
    {
      throw ErrorFactory.create("Failed to get current sequence " + function.sequence + " because there is a directory with the same name.", 245760);
    }
    else
    {
      throw ErrorFactory.create("Failed to get current sequence " + function.sequence + " because it doesn't exist.", 786710);
    }
  }
  
  /**
   * Advances the sequence and writes the new start value back to the file
   */
  protected static void readSequence(SequenceFunction function, SequenceValue value) throws SQLException
  {
    if(function.sequence.isFile())
    {
      AbstractStore tableData = StoreFactory.openStore(function.sequence, 1, function.transactionId,
          new ConnectionConfig(0, null, null, null));
      try
      {
        byte[] bytes = new byte[39];
        int length = tableData.readAt(0, bytes);
        if(length < bytes.length)
          throw ErrorFactory.create("An invalid sequence file", 147456);
        SequenceOptions opts = new SequenceOptions();
        fromBytes(opts, bytes);
        value.sqlType = opts.sqlType;
        // The start field that opts holds after advance is encoded into bytes 12 to 19, and only
        // those 8 bytes are written back, so the other stored settings stay as they were.
        value.advance(opts);
        ByteUtils.writeInt(opts.start, bytes, 12, 8);
        tableData.writeBytesAt(12, bytes, 12, 8);
      }
      finally
      {
        tableData.close();
        tableData = null;
      }
    }
    else if(function.sequence.isDirectory())
    {
      throw ErrorFactory.create("Failed to get sequence " + function.sequence + " because there is a directory with the same name.", 245760);
    }
    else
    {
      throw ErrorFactory.create("Failed to get sequence " + function.sequence + " because it doesn't exist.", 212992);
    }
  }
}
