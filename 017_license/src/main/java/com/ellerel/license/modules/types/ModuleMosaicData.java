/*
 * Stores a serial string for the license module next to the id and name kept by the base class;
 * the getter passes the serial through CommonUtils.getString.
 */
package com.ellerel.license.modules.types;

import com.ellerel.license.util.CommonUtils;

/**
 * Contains data for license module
 */
public class ModuleMosaicData extends BaseModuleData {

  /**
   * Starts as an empty string, so a default instance has a serial before setSerial is called.
   */
  private String serial = "";

  public ModuleMosaicData() {
  }

  public ModuleMosaicData(int id, String name) {
    super(id, name);
  }

  public String getSerial() {
    return CommonUtils.getString(serial);
  }

  public void setSerial(String serial) {
    this.serial = serial;
  }

  @Override
  public String toString() {
    return "{" +
            "id='" + getId() + '\'' +
            ", name='" + getId() + '\'' +
            ", serial='" + serial + '\'' +
            '}';
  }
}
