package com.ellerel.license.modules.config;

/**
 * Module config the application supplies; a module whose config is not enabled is not loaded.
 */
public class BaseModuleConfigData {
  private boolean enabled;

  public BaseModuleConfigData() {
  }

  public BaseModuleConfigData(boolean enabled) {
    this.enabled = enabled;
  }

  public boolean isEnabled() {
    return enabled;
  }
}
