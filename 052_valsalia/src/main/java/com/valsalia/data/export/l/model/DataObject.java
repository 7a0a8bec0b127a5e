package com.valsalia.data.export.l.model;

/**
 * 它提供了一种关于用户自定义的组合结构信息
 * 其实描述了一个逻辑关系 数据库名 数据的表名 列名
 */

public interface DataObject {
  String getName();
  /**
   * Implementations derive the kind from the interfaces the object implements.
   */
  ObjectKind getKind();

}
