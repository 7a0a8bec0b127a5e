package com.valsalia.data.export.jdbc.config;

/**
 * Accepts (compareTo gives 0) a driver config whose driver class is one of the given names.
 */
final class CacheRecord implements Comparable {

    private final String[] classNames;

    CacheRecord(String[] classNames) {
        this.classNames = classNames;
    }

    public int compareTo(Object object) {
        if (object instanceof DriverInfo) {
            ClassRef ref = ((DriverInfo) object).getClassRef();
            if (ref != null) {
                for (int i = 0; i < classNames.length; i++) {
                    if (classNames[i].equals(ref.getClassName())) {
                        return 0;
                    }
                }
            }
        }
        return 1;
    }
}
