package com.valsalia.data.export.mapping;

import com.valsalia.data.export.jdbc.config.DriverInfo;
import com.valsalia.data.export.metadata.MetaReader;
import java.sql.SQLException;
import java.util.Properties;

/**
 * Source and target connections with their metadata readers; open and reopen report a failed
 * connection as SQLException.
 */
public interface ConnectionOptions {

  public void close();

  public void   setFlags(final boolean  cancelDisable,  final boolean cancelEnable);

  public boolean   hasFlags();

  public boolean isConnected();


  /**
   * 获得源数据的Meta信息源
   * @return MetaReader
   */
  public MetaReader getMetaSource();

  /**
   * 获得目标数据库的Meta信息源
   * @return MetaReader
   */
  public MetaReader getMetaTarget();

  /**
   * 打开数据库连接
   * @param driver DriverInfo
   * @param url String
   * @param info Properties
   * @throws SQLException
   */
  public void open(DriverInfo driver, String url, Properties info) throws SQLException;

  /**
   * 重用 这个数据库连接对象<br>
   * 会抛出SQLException说明数据库连接失败
   * @param driver DriverInfo
   * @param url String
   * @param info Properties
   * @throws SQLException
   */
   public void reopen(DriverInfo driver, String url, Properties info) throws SQLException ;

  public String getUrl();

  public String getDriverName();


}
