package com.valsalia.data.export.connection;

/**
 * One source entry joined to one target entry of a conversion pair; ConversionRegistry.find looks
 * it up by its toString.
 */
class ConversionLink implements ConnectionInfo {
  private final ConversionPair pair;
  private final DatabaseDescriptor source;
  private final DatabaseDescriptor target;
  private final ConversionEntry sourceEntry;
  private final ConversionEntry targetEntry;

  ConversionLink(ConversionPair pair, DatabaseDescriptor source, DatabaseDescriptor target,
      ConversionEntry sourceEntry, ConversionEntry targetEntry) {
    this.pair = pair;
    this.source = source;
    this.target = target;
    this.sourceEntry = sourceEntry;
    this.targetEntry = targetEntry;
  }

  public DatabaseDescriptor getSourceDatabase() {
    return source;
  }

  public DatabaseDescriptor getTargetDatabase() {
    return target;
  }

  public String toString() {
    return sourceEntry + "-" + targetEntry;
  }
}
