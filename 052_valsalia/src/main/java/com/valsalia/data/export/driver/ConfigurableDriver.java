/*
 * Driver handle whose package paths and name can be edited and reset.
 */
package com.valsalia.data.export.driver;

public interface ConfigurableDriver extends JdbcDriver {

  public void addPackage(String packagePath);

  public void clear();

  public void setName(String name);

}
