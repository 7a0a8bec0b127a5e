/*
 * Pair of a group, which DriverConfig uses as the path key, and a driver class name, both set once
 * in the constructor; toString shows only the class name.
 */
package com.valsalia.sql.driver;

public class DriverEntry {

    private String group;

    private String className;

    public boolean equals(Object o) {
        if (!(o instanceof DriverEntry))
            return false;
        DriverEntry e = (DriverEntry) o;
        // Groups match when both are null or equal, then class names are compared, so equal
        // entries also get equal hash codes.
        if (group == e.group || (group != null && group.equals(e.group))) {
            if (className.equals(e.className))
                return true;
        }
        return false;

    }

    public int hashCode() {
        int h = group == null ? 0 : group.hashCode();
        return 31 * h + (className == null ? 0 : className.hashCode());
    }

    public DriverEntry(String group, String className) {
        this.group = group;
        this.className = className;
    }

    public String toString() {
        return this.className;
    }

    public String getGroup() {
        return group;
    }

    public String getClassName() {
        return className;
    }
}
