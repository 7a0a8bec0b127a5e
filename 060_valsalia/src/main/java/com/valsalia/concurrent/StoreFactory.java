package com.valsalia.concurrent;

/**
 * A StoreFactory creates FileContent caches in memory, sized with 8M
 * (8388608 bytes).
 */
class StoreFactory extends CacheFactoryBase
{
  private static StoreFactory instance = new StoreFactory();

  protected static StoreFactory getInstance(MemoryFile memFile)
  {
    // Every caller shares one instance; memFile is not consulted.
    return instance;
  }

  protected FileContent newCache(FileConfig config)
  {
    // 8388608 bytes is 8 MB.
    return new FileContent(config.getTmpDir(), 8388608);
  }
}
