package com.valsalia.data.export.l.model;

/**
 * 限定对象是用来表达这个表在数据库那个schema 或者 catalog
 */

public interface Qualifier extends DataObject {

  //catalog名称
  String getCatalogName();
  //由数据库提供的schema
  String getSchemaName();
  /**
   * True when built from a non-null catalog. Then getSchemaName returns null, and the reverse
   * holds otherwise.
   */
  boolean isCatalog();

}
