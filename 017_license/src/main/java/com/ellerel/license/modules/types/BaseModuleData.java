package com.ellerel.license.modules.types;

import com.ellerel.license.util.CommonUtils;

/**
 * Id and name of a license module, as handed to callers.
 */
public class BaseModuleData {

  private int id;
  private String name;

  public BaseModuleData() {
  }

  public BaseModuleData(int id, String name) {
    this.id = id;
    this.name = name;
  }

  public int getId() {
    return id;
  }

  public String getName() {
    return CommonUtils.getString(name);
  }

  @Override
  public String toString() {
    return "{" +
            "id='" + id + '\'' +
            ", name='" + name + '\'' +
            '}';
  }
}
