package com.valsalia.concurrent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;

/**
   表示有 URL 标识的文件或数据项.
 */
public abstract class FileHandle extends ResourcePath{

  /**类型.
   */
  final int type;

  Url url;

  /**底层访问对象,打开后为FileAccessor.
  */
  private Object stream;

  private boolean dirty=false;

  private long expiry=-1;

  /**过期时间间隔(毫秒).*/
  private int timeout;

  /**上次打开底层流的时间(毫秒).*/
  protected long lastAccess=0;

  /**File or data association. The key is the URL string for this object.
   */
  private static com.dorlafen.global.CircularLinkedList cache = new com.dorlafen.global.CircularLinkedList();

  /**Returns the URL identifying this file with user name and password masked.
   */
  public String toString(){
    return url.toString();
  }

  /**Returns the type of this handle.
   *@return Type number
   */
  public int getHandleType(){
    return type;
  }

  FileHandle(int type, StorageConfig options){
    this.type = type;
    this.timeout = options.refreshInterval;
  }

  /**返回本对象的关键字（URL字符串）.
  */
  public String getKey() {
    // The key uses the unmasked URL, so handles that differ only in user or password are
    // different.
    return url.toCachedString();
  }

  /**
  * Hash code getter.
  */
  public int hashCode(){
    return getKey().hashCode();
  }

  /**
   *@param v Object
   *@return Object is equal to this object
   */
  public boolean equals(Object v){
    if(this==v){
      return true;
    }else
    if(v instanceof FileHandle){
      return EntryBase.namesEqual(getKey(), ((FileHandle)v).getKey());
    }else
    if(v instanceof String){
      return EntryBase.namesEqual(getKey(), (String)v);
    }else{
      return false;
    }
  }

  /**Whether this is a file, a path, or an item and is under some path.
   *@return Whether this object is under the given file or path */
  public boolean isUnderPath(ResourcePath filePath){
    if(this==filePath){
      return true;
    }else
    if(filePath instanceof FileHandle){
      return EntryBase.startsWithIgnoreCase(((FileHandle)filePath).getKey(), getKey());
    }else{
      return false;
    }
  }

  /**Returns the URL identifying this file.
   *@return String Implemented by the base class
   */
  public String getUri(){
    return getKey();
  }

  /**Returns the input stream associated with this item.
   *@return Input stream associated with this item
   *@throws SQLException
   */
  protected InputStream openInputStream( ) throws SQLException{
    switch(type){
      default:
        FileAccessor file = getOrOpenStream(3);
        return new LobInputStream(file);
    }
  }

  /**Returns the output stream associated with this item.
   *@return Output stream associated with this item
   *@throws SQLException
   */
  protected OutputStream openOutputStream( ) throws SQLException{
    switch(type){
      default:
        FileAccessor file = getOrOpenStream(0);
        return new StoreOutputStream(file);
    }
  }

  /**返回缓存中与handle关键字相同的对象;若无,把handle加入缓存并返回它.
   * 缓存超过180项时删除多余的项.
   */
  protected static FileHandle intern(FileHandle handle) {
    synchronized(cache){
      // A hit is not moved to the front, so eviction follows insertion order.
      int p = cache.indexOf(handle.getKey());
      if(p>=0){
        return (FileHandle)cache.getAt(p);
      }else{
        // Once there are more than 180 entries, the entry at index 180 is dropped before the new
        // one is added, which keeps at most 181.
        if(cache.length()>180){
          cache.removeIndex(180);
        }
        cache.addFirst(handle);
      }
      return handle;
    }
  }

  /**获取本对象的java.io.File形式.只有底层流为FileAccessor时才会返回非null值.
   *@return File
   */
  public File toFile(){
    if(stream instanceof FileAccessor){
      return ((FileAccessor)stream).getFile();
    }else{
      return null;
    }
  }

  /**打开或重新打开文件的具体操作，由实现类覆盖.
  */
  protected abstract FileAccessor openStream(FileAccessor stream, int mode) throws IOException, SQLException;

  /**Returns the stream associated with this item, opening it if absent or expired.
   *@param mode 打开方式
   *@return FileAccessor associated with this item
   */
  protected FileAccessor getOrOpenStream(int mode) throws SQLException{
    boolean expired = stream==null;
    // Mode 4 reuses an open stream without checking expiry. An absent stream is always opened.
    if(!expired && mode!=4){ //方式4不检查是否过期
      expired = isExpired(false);
    }
    if(expired){
      try{
        // The old stream is passed in so that the implementation can reopen it.
        stream = openStream((FileAccessor)stream, mode);
        this.lastAccess = com.dorlafen.global.DateUtils.currentMillis();
      }catch(IOException ex){
        // Clearing the stream makes the next call try to open it again.
        stream = null;
        // The message uses the masked URL, so credentials are not put into the exception.
        String msg = ex.getClass().getName()+": "+url.toString();
        int code = 393216;
        // FileNotFoundException gets its own code, and other IOExceptions fall back to the general
        // one.
        if(ex instanceof FileNotFoundException){
          code = 212992;
        }else if(ex.getMessage()!=null && ex.getMessage().indexOf("Can't change directory to")>=0 ){
          code = 249856;
        }
        throw com.dorlafen.global.SqlErrors.createSqlExceptionWithCause(msg, null, code);
      }
    }
    return (FileAccessor)stream;
  }

  /**设置文件是否发生过写入动作.
   *@param isDirty whether this File is dirty
   */
  public void setDirty(boolean isDirty){
    this.dirty = isDirty;
  }

  /**获得本对象是否被标记为发生过写入动作.
   *@see setDirty()
   *@return File是否发生过写入动作
   */
  public boolean isDirty(){
    return this.dirty;
  }

  /**对类型2到5,判断底层流是否过期;过期时把lastAccess更新为当前时间.
   *@param checkTime 为true时总视为过期
   */
  protected boolean isExpired(boolean checkTime) throws SQLException {
    // Only types 2 to 5 expire. The stream of any other type is kept once it is open.
    switch(type){
      case 2: case 3: case 4:
      case 5:{
        long now = com.dorlafen.global.DateUtils.currentMillis();
        // timeout is in milliseconds. Resetting lastAccess here makes the check itself start a new
        // interval.
        if(now - lastAccess > timeout || checkTime){
          lastAccess = now;
          return true;
        }
      }
    }
    return false;
  }
}
