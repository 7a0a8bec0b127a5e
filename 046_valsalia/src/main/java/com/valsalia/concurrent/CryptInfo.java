package com.valsalia.concurrent;

import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * The encryption the connection properties ask new files for: the cipher (cryptType), the key
 * (cryptKey) and whether the key is kept in the file's header (storeCryptKey).
 */
public class CryptInfo{
  public final String type;
  public final byte[] key;
  public final boolean storeKey;

  public CryptInfo(String type, byte[] key, boolean storeKey){
    this.type = type;
    this.key = key;
    this.storeKey = storeKey;
  }

  /** The encryption the properties name, or null when they name no cryptType. */
  public static CryptInfo fromProperties(Properties properties){
    String type = properties == null ? null : properties.getProperty("cryptType");
    if(type == null || type.trim().length() == 0){
      return null;
    }
    String key = properties.getProperty("cryptKey");
    return new CryptInfo(type.trim(), key == null ? null : key.getBytes(StandardCharsets.UTF_8),
                         "true".equalsIgnoreCase(properties.getProperty("storeCryptKey")));
  }
}
