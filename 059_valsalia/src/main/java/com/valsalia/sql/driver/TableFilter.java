package com.valsalia.sql.driver;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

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

    private boolean isNew = true;

    private String url = null;

    /** The loader over the package files, kept while they stay the same. */
    private URLClassLoader packageLoader = null;

    private List loaderPackages = null;

    /** Configurations saved by the user, by name. */
    private static final Map configs = new LinkedHashMap();

    /** A new, empty configuration. */
    public TableFilter() {
    }

    /** A built-in configuration over driver classes found on the class path. */
    public TableFilter(String name, List driverClasses) {
        this.name = name;
        this.builtIn = true;
        this.isNew = false;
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

    /** Names of the saved and built-in configurations that the filter accepts (all when null). */
    public static String[] getConfigNames(Comparable filter) {
        List names = new ArrayList();
        synchronized (providers) {
            addAccepted(names, providers, filter);
        }
        synchronized (configs) {
            addAccepted(names, configs, filter);
        }
        return (String[]) names.toArray(new String[0]);
    }

    private static void addAccepted(List names, Map from, Comparable filter) {
        for (Iterator i = from.values().iterator(); i.hasNext();) {
            TableFilter config = (TableFilter) i.next();
            if ((filter == null || filter.compareTo(config) == 0) && !names.contains(config.getName())) {
                names.add(config.getName());
            }
        }
    }

    public static TableFilter getConfig(String name) {
        synchronized (configs) {
            TableFilter config = (TableFilter) configs.get(name);
            if (config != null) return config;
        }
        return getProvider(name);
    }

    public boolean isNew() {
        return isNew;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void clearEntries() {
        drivers.clear();
        packages.clear();
    }

    public void setDriver(DriverEntry driver) {
        this.driver = driver;
    }

    public void addDriver(DriverEntry entry) {
        if (!drivers.contains(entry)) drivers.add(entry);
    }

    public void addPackage(String path) {
        if (!packages.contains(path)) packages.add(path);
    }

    public List getPackages() {
        return packages;
    }

    public List getDrivers() {
        return drivers;
    }

    /**
     * Keeps this configuration under its name. Returns null, or the error when the filter does
     * not accept it.
     */
    public Object save(Comparable filter) {
        if (filter != null && filter.compareTo(this) != 0) {
            return new SQLException(filter.toString());
        }
        synchronized (configs) {
            configs.put(name, this);
        }
        isNew = false;
        return null;
    }

    /** Forgets this configuration. Returns null, or the error when it is built in. */
    public Object remove() {
        if (builtIn) {
            return new SQLException("A built-in config can't be removed: " + name);
        }
        synchronized (configs) {
            configs.remove(name);
        }
        return null;
    }

    /** The URL prefix the driver accepts, as a start for the user's URL. */
    public String getUrlPattern() {
        return "jdbc:";
    }

    /** The URL of the last connection opened, else the pattern. */
    public String getUrl() {
        return url != null ? url : getUrlPattern();
    }

    /** The driver's own properties with their default values. */
    public Properties getDefaultProperties() {
        Properties p = new Properties();
        try {
            DriverPropertyInfo[] infos = loadDriver().getPropertyInfo(getUrl(), new Properties());
            for (int i = 0; infos != null && i < infos.length; i++) {
                p.setProperty(infos[i].name, infos[i].value == null ? "" : infos[i].value);
            }
        } catch (Exception e) {
        }
        return p;
    }

    /** Null when the driver class can be loaded, else why not. */
    public String verify(boolean loadClass) {
        if (driver == null) {
            return "No JDBC Driver Class is chosen.";
        }
        if (!loadClass) return null;
        try {
            loadDriver();
            return null;
        } catch (Exception e) {
            return "Failed to load the JDBC Driver Class " + driver.getClassName() + ": " + e;
        }
    }

    /** Opens a connection through the chosen driver, loaded from the packages when it has any. */
    public Connection connect(String url, Properties properties) throws Exception {
        Driver d = loadDriver();
        Connection c = d.connect(url, properties == null ? new Properties() : properties);
        if (c == null) {
            throw new SQLException(driver.getClassName() + " does not accept the URL " + url);
        }
        this.url = url;
        return c;
    }

    private Driver loadDriver() throws Exception {
        if (driver == null) throw new SQLException("No JDBC Driver Class is chosen.");
        ClassLoader loader = TableFilter.class.getClassLoader();
        if (!packages.isEmpty()) {
            if (packageLoader == null || !packages.equals(loaderPackages)) {
                URL[] urls = new URL[packages.size()];
                for (int i = 0; i < urls.length; i++) {
                    urls[i] = new File(packages.get(i).toString()).toURI().toURL();
                }
                packageLoader = new URLClassLoader(urls, loader);
                loaderPackages = new ArrayList(packages);
            }
            loader = packageLoader;
        }
        return (Driver) Class.forName(driver.getClassName(), true, loader).getDeclaredConstructor().newInstance();
    }
}
