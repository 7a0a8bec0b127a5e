package com.valsalia.data.export.exporter;

import com.valsalia.data.export.schema.Link;

public interface ExportSettings2 {

  /**
   * These are separate queries; nothing here makes one the negation of the other.
   */
  public boolean isOpen();
  public boolean isClosed();

  /**
   * 获取当前迁移设置的名字。
   *
   * @return String
   */
  public java.lang.String getOutputDir();

  /**
   * 获取该迁移设置的配置类
   *
   * @return Link
   */
  public Link getConfig();

  /**
   * 设置设置的名字。
   *
   * @param _s String
   */
  public void setName(java.lang.String _s);

  /**
   * @param _hasXMap boolean
   * @param _enabled boolean
   */
  public void setFlags(boolean _hasXMap,boolean _enabled);

  /**
   * 设置该迁移设置的配置类
   *
   * @param _config Link
   */
  public void setConfig(com.valsalia.data.export.schema.Link _config);
}
