package com.valsalia.sql.driver;

/**
 * A JDBC driver class and the package file it comes from (null when it is on the class path).
 */
public class DriverEntry {

    private final String packagePath;

    private final String className;

    public DriverEntry(String packagePath, String className) {
        this.packagePath = packagePath;
        this.className = className;
    }

    public String getPackagePath() {
        return packagePath;
    }

    public String getClassName() {
        return className;
    }

    public String getDriverClass() {
        return className;
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof DriverEntry)) return false;
        DriverEntry other = (DriverEntry) obj;
        return className.equals(other.className)
                && (packagePath == null ? other.packagePath == null : packagePath.equals(other.packagePath));
    }

    public int hashCode() {
        return className.hashCode();
    }

    public String toString() {
        return className;
    }
}
