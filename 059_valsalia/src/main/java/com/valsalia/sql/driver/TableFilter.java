package com.valsalia.sql.driver;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A JDBC driver configuration: its name, the driver classes it offers and the package files that
 * hold them. Configurations built from driver classes on the class path register themselves as
 * providers under their name.
 */
public class TableFilter {

    private static final Map providers = new LinkedHashMap();

    private static Comparable providerFilter = null;

    private static Comparable driverFilter = null;

    private String name = null;

    private boolean builtIn = false;

    private final List drivers = new ArrayList();

    private final List packages = new ArrayList();

    private DriverEntry driver = null;

    /** A new, empty configuration. */
    public TableFilter() {
    }

    /** A built-in configuration over driver classes found on the class path. */
    public TableFilter(String name, List driverClasses) {
        this.name = name;
        this.builtIn = true;
        for (Iterator i = driverClasses.iterator(); i.hasNext();) {
            drivers.add(new DriverEntry(null, i.next().toString()));
        }
        if (!drivers.isEmpty()) driver = (DriverEntry) drivers.get(0);
        synchronized (providers) {
            providers.put(name, this);
        }
    }

    /** Limits which providers are offered; the filter answers 0 for a provider it accepts. */
    public static void setProviderFilter(Comparable filter) {
        providerFilter = filter;
    }

    /** Limits which driver classes are known; the filter answers 0 for a class name it accepts. */
    public static void setDriverFilter(Comparable filter) {
        driverFilter = filter;
    }

    public static boolean isKnownDriver(String className) {
        return driverFilter == null || driverFilter.compareTo(className) == 0;
    }

    public static String[] getProviderNames() {
        synchronized (providers) {
            return (String[]) providers.keySet().toArray(new String[0]);
        }
    }

    public static TableFilter getProvider(String name) {
        synchronized (providers) {
            return (TableFilter) providers.get(name);
        }
    }

    public String getName() {
        return name;
    }

    public boolean isBuiltIn() {
        return builtIn;
    }

    public DriverEntry getDriverInfo() {
        return driver;
    }

    public String toString() {
        return name;
    }
}
