package com.valsalia.concurrent;

import com.valsalia.global.SQLState;

import java.sql.SQLException;

/**
 * Factory for opening stores for a source.
 */
public class StoreFactory{

  /**
   * Opens a store with a buffer of 2048 bytes.
   *
   * @param source StoreSource
   * @param mode int
   * @param fsyncMode int
   * @param config StoreConfig
   * @throws SQLException
   * @return AccessBase
   */
  public static AccessBase open(StoreSource source,
                                            int mode, int fsyncMode,
                                            StoreConfig config) throws
      SQLException{
    return openBuffered(source, mode, fsyncMode, config, 2048);
  }

  /**
   * Opens a store, wrapping it as needed.
   *
   * @param store StoreSource
   * @param mode int
   * @param fsyncMode int
   * @param config StoreConfig
   * @param buffSize int size of allocated buffer to absorb io access.
   * @throws SQLException
   * @return AccessBase
   */
  public static AccessBase openBuffered(StoreSource store,
                                        int mode, int fsyncMode,
                                        StoreConfig config, int buffSize) throws SQLException{
    // Bit 0x1000 of fsyncMode selects the mapped/buffered path.
    boolean mapped = (fsyncMode & 0x1000) != 0;
    AccessBase value = openRaw(store, mode, fsyncMode, config, buffSize);

    // Proxy stores are returned without any wrapping.
    if(!(value instanceof ProxyStore)){

      // Encrypted content is checked first and is never combined with the 0x1000 wrappers. With no
      // cryptInfo the key passed is null.
      if(CryptStore.isEncrypted(value)){
        try{
          value = new CryptStore(value,
                                              config.cryptInfo == null ? null : config.cryptInfo.key);
        }
        catch(SQLException ex){
          //close before rethrowing.
          value.release();
          throw ex;
        }
      }
      else if(mapped){
        // On VM version 14 or later a DirectStore is returned as it is, without a BufferedStore.
        if(SQLState.currentVMVersion >= 14 && value instanceof DirectStore){
          return value;
        }

        value = new BufferedStore(value, buffSize);
      }
    }
    return value;
  }

  /**
   * openLimited
   *
   * @param source StoreSource
   * @param mode int
   * @param fsyncMode int
   * @param config StoreConfig
   * @param MAX_BLOCK int
   * @throws SQLException
   * @return AccessBase
   */
  public static AccessBase openLimited(StoreSource source,
                                      int mode,
                                      int fsyncMode,
                                      StoreConfig config,
                                      int MAX_BLOCK) throws SQLException{
    // openRaw does not use buffSize, so -1 here changes nothing.
    AccessBase value = openRaw(source, mode, fsyncMode, config, -1);

    if(!(value instanceof ProxyStore)){

      if(CryptStore.isEncrypted(value)){
        try{
          value = new CryptStore(value,
              config.cryptInfo == null ? null : config.cryptInfo.key);
        }
        catch(SQLException ex){
          //close before rethrowing.
          value.release();
          throw ex;
        }
      }
      else if((fsyncMode & 0x1000) != 0){
        value = new BlockLimitedStore(value, MAX_BLOCK);
      }
    }
    return value;
  }
  /**
   * Get a store without buffer.
   *
   * @param source StoreSource
   * @param mode int
   * @param fsyncMode int
   * @param config StoreConfig
   * @param buffSize int
   * @throws SQLException
   * @return AccessBase
   */
  protected static AccessBase openRaw(StoreSource source,
                                            int mode, int fsyncMode,
                                            StoreConfig config, int buffSize) throws
      SQLException{
    // The specialised sources are checked first. Anything else is cast to FileSource, and any
    // other type throws ClassCastException.
    if(source instanceof ProxySource){
      return new ProxyStore(source.getFileName(),
                                                   ( (ProxySource)source).getStore(), mode, config.timeout);
    }

    if(source instanceof NestedSource){
      return NestedSource.open((NestedSource)source, mode, config);
    }

    if(source instanceof MappedSource){
      return new MappedStore( ( (MappedSource)source).getFile(),
                                          mode, config.timeout);
    }

    if(source instanceof StreamSource){
      return new StreamStore( (StreamSource)source, mode, config.timeout);
    }

    boolean mapped = (fsyncMode & 0x1000) != 0;

    // Without the 0x1000 bit: FileStore on VM 15 or later, or on 14 when hasLameNIO4Samba is
    // false. Every other case uses RandomFileStore.
    if(!mapped){
      boolean isBufferedAdaptableVM = SQLState.currentVMVersion >= 15
          || SQLState.currentVMVersion >= 14 && (!SQLState.hasLameNIO4Samba());

      if(!isBufferedAdaptableVM){
        return new RandomFileStore(
          ( (FileSource)source).getFile(), mode, config.timeout);
      }
      return new FileStore(
            ( (FileSource)source).getFile(), mode, config.timeout);
    }
    return new MappedStore(
        ( (FileSource)source).getFile(), mode, config.timeout);

  }

  /**
   * Initializes the store with its initial content.
   * <p/>
   *
   * @param source StoreSource
   * @param defaultSource byte[]
   * @param fsyncMode int
   * @param config StoreConfig
   * @throws SQLException
   */
  public static final void initializeStore(StoreSource source,
                                           byte[] defaultSource,
                                           int fsyncMode, StoreConfig config) throws
      SQLException{

    // The crypt header is written at offset 0 through an unwrapped store opened with mode 0. This
    // happens before open runs, which checks CryptStore.isEncrypted.
    if( (config.cryptInfo != null) && source instanceof FileSource) {
      AccessBase dst = openRaw(source, 0, fsyncMode, config,
                               2048);
      try{
        dst.readFully(0, CryptStore.getHeader(config.cryptInfo));
      }
      finally{
        dst.release(); //cleanup
      }
    }

    AccessBase ab = open(source, 1, fsyncMode, config);
    try{
      // A null or empty defaultSource leaves the store as opened. release runs in either case.
      if(defaultSource != null && defaultSource.length != 0){
        ab.readFully(0, defaultSource);
      }
    }
    finally{
      ab.release(); //cleanup
    }
  }
}
