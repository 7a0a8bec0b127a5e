package com.valsalia.concurrent;

/**
 * A store source that is another, already open store under a file name: StoreFactory opens a
 * ProxyStore over it.
 */
public class ProxySource extends StoreSource{
  private final String fileName;
  private final AccessBase store;

  public ProxySource(String fileName, AccessBase store){
    this.fileName = fileName;
    this.store = store;
  }

  public String getFileName(){
    return fileName;
  }

  public AccessBase getStore(){
    return store;
  }
}
