/*
 * Manages sequences stored as files holding a 39-byte header, along with a shared table of their
 * in-memory generators. For a given key, the static lock table holds a loaded generator, a wait
 * marker or nothing. loadSequence fills an entry from the file. Create, drop and alter first claim
 * the entry through isSequenceUnlocked and release it in a finally block. The private serialize
 * and deserialize pair writes and reads the header bytes.
 */
package com.valsalia.sql;

import java.sql.SQLException;

import com.dorlafen.concurrent.ConnectOptions;
import com.dorlafen.concurrent.FileHandle;
import com.dorlafen.concurrent.FileObject;
import com.dorlafen.global.ByteCodec;
import com.dorlafen.global.ExceptionFactory;
import com.dorlafen.global.Expression;
import com.dorlafen.global.LockTable;
import com.dorlafen.global.OptionList;
import com.dorlafen.global.WaitMarker;

public	class SequenceHelper{
	/**
	 * Static, so every connection sees the same generators and markers for a given name.
	 */
	private static transient LockTable sequenceLocks=new LockTable(200,true);

  protected static SequenceGenerator loadSequence(SequenceFunction f) throws SQLException{
    for(;;){
      // A null result is treated as a free entry that this caller now fills, and a cached
      // generator is reused. Any other object makes the caller sleep 5 ms and try again, with no
      // overall limit.
      Object o=sequenceLocks.acquire(f.sequenceName,2000);
      if(o==null){
        try{
          SequenceGenerator g=new SequenceGenerator();
          readCurrentValue(f,g);
          sequenceLocks.put(f.sequenceName,g);
          return g;
        }catch(SQLException x){
          // Putting null back before rethrowing leaves no half-built generator in the table.
          sequenceLocks.put(f.sequenceName,null);
          throw x;
        }
      }else if(o instanceof SequenceGenerator){
        return(SequenceGenerator)o;
      }else{
        try{
          Thread.sleep(5);
        }catch(InterruptedException x){}
      }
    }
  }

  /**
   * Returns true once the entry is free, or once a loaded generator has been taken over by
   * replacing it with a WaitMarker that carries the remaining timeout. While a WaitMarker is
   * found, it sleeps 5 ms and counts the timeout down, returning false at zero. For example, a
   * timeout of 20 allows four waits.
   */
  protected static final boolean isSequenceUnlocked(LockTable locks,String name,int timeout){
    for(;;){
      Object o=locks.acquire(name,timeout);
      if(o instanceof WaitMarker){
        try{
          Thread.sleep(5);
          timeout-=5;
        }catch(InterruptedException x){}
      }else if(o==null){
        return true;
      }else if(o instanceof SequenceGenerator){
        locks.put(name,new WaitMarker(timeout));
        return true;
      }
      if(timeout<=0){
        return false;
      }
    }
  }

  private static byte[] serializeHeader(Sequence q) throws SQLException{
      // Fixed layout: the type takes 4 bytes at 0; increment, start, minimum and maximum take 8
      // bytes each at 4, 12, 20 and 28; the cache takes 2 bytes at 36; and the cycle flag sits at
      // 38, making 39 bytes in all.
      final byte[] data=new byte[39];
      ByteCodec.putNumber(q.sqlType,data,0,4);
      ByteCodec.putNumber(q.increment,data,4,8);
      ByteCodec.putNumber(q.start,data,12,8);
      ByteCodec.putNumber(q.minValue,data,20,8);
      ByteCodec.putNumber(q.maxValue,data,28,8);
      ByteCodec.putNumber(q.cache,data,36,2);
      if(q.cycle)data[38]=1;
      return data;
    }

    private static void deserializeHeader(Sequence q,byte[] data) throws SQLException{
      q.sqlType=ByteCodec.getInt(data,0,4);
      q.increment=ByteCodec.getLong(data,4,8);
      q.start=ByteCodec.getLong(data,12,8);
      q.minValue=ByteCodec.getLong(data,20,8);
      q.maxValue=ByteCodec.getLong(data,28,8);
      q.cache=ByteCodec.getInt(data,36,2);
      // A stored cache of zero or less is read as 1.
      if(q.cache<=0){
        q.cache=1;
      }
      q.cycle=(data[38]!=0);
    }

  protected static FileObject getSequenceMetadata(BaseConnection conn,Expression name) throws SQLException{
    FileObject path=conn.getLinkState().rootDirectory;
    // When the root directory setting names a file, its parent directory is searched instead.
    if(path!=null && path.isFile()){
      path=path.getParentFile();
    }
    return BaseConnection.resolveTable(conn,path,name,new String[]{"SEQ"},false);
  }

  protected static int createSequence(BaseConnection conn,boolean  required,Expression name,OptionList options) throws SQLException{
    Sequence q=Sequence.fromOptions(options);

    FileObject path=getSequenceMetadata(conn,name);
    // Returns 0 without touching the file when checkCreatable rejects creation; a return of 1
    // means the header was written.
    if(!AbstractTable.checkCreatable(6,required,path,false)){
      return 0;
    }

    String key=RowKeyUtil.buildRowKey(path,conn.getAccessFlags());
    try{
      if(!isSequenceUnlocked(sequenceLocks,key,conn.getLinkState().lockTimeout)){
        throw ExceptionFactory.create("Failed to create sequence "+
          path+" because it's open.",4097);
      }

      com.dorlafen.concurrent.FileAccess.prepare(path,null,conn.getAccessFlags(),conn.getLinkState());

      FileHandle fh=com.dorlafen.concurrent.FileAccess.open(path,
        1,
        conn.getAccessFlags(),
        new ConnectOptions(0,null,null,null));
      try{
        fh.write(0,serializeHeader(q));
      }finally{
        fh.close();
        fh=null;
      }

      return 1;
    }finally{
      // The entry is released in every outcome, including when it could not be claimed.
      sequenceLocks.release(key);
    }
  }

  protected final static int dropSequence(BaseConnection conn,boolean  required,Expression name) throws SQLException{
    FileObject path=getSequenceMetadata(conn,name);
    if(!AbstractTable.checkExists(26,required,path)){
      return 0;
    }

    String key=RowKeyUtil.buildRowKey(path,conn.getAccessFlags());
    try{
      if(!isSequenceUnlocked(sequenceLocks,key,conn.getLinkState().lockTimeout)){
        throw ExceptionFactory.create("Failed to drop sequence "+
          path+" because it's open.",4097);
      }

      path.delete();

      return 1;
    }finally{
      sequenceLocks.release(key);
    }
  }

  protected static int alterSequence(BaseConnection conn,Expression name,OptionList options) throws SQLException{
    Sequence q;

    FileObject path=getSequenceMetadata(conn,name);
    if(!AbstractTable.checkExists(13,false,path)){
      return 0;
    }

    String key=RowKeyUtil.buildRowKey(path,conn.getAccessFlags());
    try{
      if(!isSequenceUnlocked(sequenceLocks,key,conn.getLinkState().lockTimeout)){
        throw ExceptionFactory.create("Failed to alter sequence "+
          path+" because it's open.",4097);
      }

      FileHandle fh=com.dorlafen.concurrent.FileAccess.open(path,
        1,
        conn.getAccessFlags(),
        new ConnectOptions(0,null,null,null));
      try{
        byte data[]=new byte[39];
        // A short read means the file does not hold a full header, so nothing is altered.
        if(fh.read(0,data)<data.length){
            throw ExceptionFactory.create("An invalid sequence file",147456);
        }
        q=new Sequence();
        deserializeHeader(q,data);

        Sequence.applyOptions(q,options);

        // The whole header is rewritten in place at offset 0.
        fh.write(0,serializeHeader(q));
      }finally{
        fh.close();
        fh=null;
      }

      return 1;
    }finally{
      sequenceLocks.release(key);
    }
  }

  protected static void readCurrentValue(SequenceFunction f,SequenceGenerator g) throws SQLException{
     if(f.sequence.isFile()){
        FileHandle fh=com.dorlafen.concurrent.FileAccess.open(f.sequence,
          1,
          f.sequenceId,
          new ConnectOptions(0,null,null,null));
        try{
                    final byte data[]=new byte[39];
           if(fh.read(0,data)<data.length){
            throw ExceptionFactory.create("An invalid sequence file",147456);
           }
           Sequence q=new Sequence();
        deserializeHeader(q,data);
        // The stored type code goes into g.offset, and the current value comes from the whole
        // header; nothing is written back.
        g.offset=q.sqlType;
        g.lastValue=SequenceGenerator.toNumber(q);
        }finally{
          fh.close();
          fh=null;
        }
      }else if(f.sequence.isDirectory()){
        // A directory with the sequence's name and a missing file produce different error codes.
        throw ExceptionFactory.create("Failed to get current sequence "+f.sequence+
          " because there is a directory with the same name.",245760);
      }else{
        throw ExceptionFactory.create("Failed to get current sequence "+f.sequence+
          " because it doesn't exist.",212992);
      }
  }

  protected static void readSequence(SequenceFunction f,SequenceGenerator g) throws SQLException{
    if(f.sequence.isFile()){
      FileHandle fh=com.dorlafen.concurrent.FileAccess.open(f.sequence,
        1,
        f.sequenceId,
        new ConnectOptions(0,null,null,null));
      try{
        final byte data[]=new byte[39];
        if(fh.read(0,data)<data.length){
          throw ExceptionFactory.create("An invalid sequence file",147456);
        }
        Sequence q=new Sequence();
        deserializeHeader(q,data);
        g.offset=q.sqlType;
        g.generateValues(q);
        // only the start value is written back
        ByteCodec.putNumber(q.start,data,12,8);
        // Only bytes 12 to 19 are rewritten, so type, increment, bounds, cache and cycle stay as
        // stored.
        fh.writeRange(12,data,12,8);
      }finally{
        fh.close();
        fh=null;
      }
    }else if(f.sequence.isDirectory()){
      throw ExceptionFactory.create("Failed to get sequence "+f.sequence+
        " because there is a directory with the same name.",245760);
    }else{
      throw ExceptionFactory.create("Failed to get sequence "+f.sequence+
        " because it doesn't exist.",212992);
    }
  }
}
