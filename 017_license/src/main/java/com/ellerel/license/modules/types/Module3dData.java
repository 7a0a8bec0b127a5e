/*
 * Carries the values used to check the 3D module: an update date, a validity date, a connection
 * limit, a current connection count and a label for the limit. The id and name are kept by the
 * base class. The three string getters pass the stored values through CommonUtils.escapeDateValue,
 * while toString prints the raw fields.
 */
package com.ellerel.license.modules.types;

import com.ellerel.license.util.CommonUtils;

/**
 * Contains parameters to check current module
 */
public class Module3dData extends BaseModuleData {

  private String updateTo;
  private String validTo;
  private int maxConnection;
  private int connected;
  /**
   * Defaults to "0", while updateTo and validTo stay null until their setters run.
   */
  private String maxConnectionName = "0";

  public Module3dData() {
  }

  public Module3dData(int id, String name) {
    super(id, name);
  }

  /**
   * Returns the stored value after escapeDateValue has processed it, so a caller may not get back
   * exactly what setUpdateTo stored.
   */
  public String getUpdateTo() {
    return CommonUtils.escapeDateValue(updateTo);
  }

  public void setUpdateTo(String updateTo) {
    this.updateTo = updateTo;
  }

  public String getValidTo() {
    return CommonUtils.escapeDateValue(validTo);
  }

  public void setValidTo(String validTo) {
    this.validTo = validTo;
  }

  public int getMaxConnection() {
    return maxConnection;
  }

  public void setMaxConnection(int maxConnection) {
    this.maxConnection = maxConnection;
  }

  public int getConnected() {
    return connected;
  }

  public void setConnected(int connected) {
    this.connected = connected;
  }

  public String getMaxConnectionName() {
    return CommonUtils.escapeDateValue(maxConnectionName);
  }

  public void setMaxConnectionName(String maxConnectionName) {
    this.maxConnectionName = maxConnectionName;
  }

  @Override
  public String toString() {
    return "{" +
            "id='" + getId() + '\'' +
            ", name='" + getId() + '\'' +
            ", updateTo='" + updateTo + '\'' +
            ", validTo='" + validTo + '\'' +
            ", maxConnection=" + maxConnection +
            ", connected=" + connected +
            ", maxConnectionName='" + maxConnectionName + '\'' +
            '}';
  }
}
