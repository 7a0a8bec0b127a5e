package com.valsalia.data.export.driver;

/**
 * Jdbc driver class entry, a value object.
 */
class DriverEntry implements DriverLocation {

  private String packagePath;
  private String className;

  /**
   * 
   * Constructor.
   *
   * @param classPackagePath a jar name or class-path.
   * @param className the fully-qualified name of the driver class.
   */
  public DriverEntry(final String classPackagePath, final String className) {
    super();
    this.packagePath = classPackagePath;
    this.className = className;
  }

  /**
   * Equal when the class names match and the package paths are both null or equal strings.
   */
  public boolean equals(Object obj) {
    if (!(obj instanceof DriverLocation)) {
      return false;
    }
    DriverEntry other = (DriverEntry) obj;
    // Reference check first, so two null paths count as equal without calling equals.
    if (this.packagePath != other.packagePath) {
      if (this.packagePath == null || !this.packagePath.equals(other.packagePath)) {
        return false;
      }
      // 路径不同要比较名字
      if (!this.className.equals(other.className)) { // 名字不同
        return false;
      } else {
        return true;
      }
    } else {
      if (!this.className.equals(other.className)) { // 名字不同
        return false;
      } else {
        return true;
      }
    }

  }

  public int hashCode() {
    int h = packagePath == null ? 0 : packagePath.hashCode();
    return 31 * h + (className == null ? 0 : className.hashCode());
  }

  public String getPackagePath() {
    return packagePath;
  }

  public String getClassName() {
    return className;
  }

  /**
   * Only the class name is shown, so entries from different paths print alike.
   */
  public String toString() {
    return this.className;
  }
}
