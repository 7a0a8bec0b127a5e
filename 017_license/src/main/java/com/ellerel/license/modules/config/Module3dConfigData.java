/*
 * Holds a module's enabled flag, which is passed to the base class, together with a release date
 * and a client expiry in seconds, each with a getter and a setter.
 */
package com.ellerel.license.modules.config;

import com.ellerel.license.util.CommonUtils;

public class Module3dConfigData extends BaseModuleConfigData {
  /**
   * Starts as an empty string, so a default-constructed instance has a release date until
   * setReleaseDate is called; the getter passes the stored value through CommonUtils.getString.
   */
  private String releaseDate = "";
  private int clientExpireInSeconds;

  public Module3dConfigData() {
  }

  public Module3dConfigData(boolean enabled, String releaseDate, int clientExpireInSeconds) {
    super(enabled);
    this.releaseDate = releaseDate;
    this.clientExpireInSeconds = clientExpireInSeconds;
  }

  public String getReleaseDate() {
    return CommonUtils.getString(releaseDate);
  }

  public void setReleaseDate(String releaseDate) {
    this.releaseDate = releaseDate;
  }

  public int getClientExpireInSeconds() {
    return clientExpireInSeconds;
  }

  public void setClientExpireInSeconds(int clientExpireInSeconds) {
    this.clientExpireInSeconds = clientExpireInSeconds;
  }

  @Override
  public String toString() {
    return "{" +
            "releaseDate='" + releaseDate + '\'' +
            ", clientExpireInSeconds=" + clientExpireInSeconds +
            '}';
  }
}
