package com.valsalia.data.export.exporter;

import java.sql.SQLException;
import java.util.Properties;

/**
 * 用于创建 export session。
 */
public class ExportFactory {

  /**
   * The constructor is private, so only the static factories can be used.
   */
  private ExportFactory() {
  }

  /**
   * Not supported in this version; always throws UnsupportedOperationException.
   *
   * @param _p Properties
   * @return ExportSession
   */
  public static ExportSession createFromProperties(Properties _p) throws
      UnsupportedOperationException, IllegalArgumentException, SQLException {
    throw new UnsupportedOperationException(
        "This version doesn't support this function, please order the Enterprise version");
  }

  /**
   * 创建相关的迁移会话类用于对数据库进行迁移。
   *
   * @param _dryRun boolean
   * @return ExportSession
   */
  public static ExportSession create(boolean _dryRun) {
      // Every session is an ExportTask, and the dry-run flag is passed through unchanged.
      return new ExportTask(_dryRun);
  }

}
