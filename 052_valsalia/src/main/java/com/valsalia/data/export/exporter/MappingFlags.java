package com.valsalia.data.export.exporter;

public interface MappingFlags {
  //If is empty, return true
  public boolean isEmpty();
  //If is ready, return true;
  public boolean isReady();
  //If is valid, return true
  public boolean isValid();

  public boolean isDirty();

  /**
   * Pending allows only the destination-column factory and blocks column edits.
   */
  public boolean isPending();

  public CompatibilityLevel getStatus();

}
