/*
 * Holds one named JDBC driver setup: a selected DriverEntry plus entries grouped by classpath
 * path, stored as a child of a user Preferences node and cached in a static registry by name.
 * connect creates the driver on first use, through Class.forName when built from class names or
 * FileClassLoader over the path files otherwise, then checks acceptsURL before connecting. save
 * writes the node and clears loaded so the next connect rebuilds the driver; load reads it back,
 * registry first.
 */
package com.valsalia.sql.driver;

import com.valsalia.util.CustomList;

import java.io.File;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

public class DriverConfig {

    /**
     * Each configuration is a child node of this one, named by configName.
     */
    private static Preferences configNode = Preferences.userRoot().node(
            "ConfigJDBCDriver");

    /**
     * Set once the driver is instantiated; save clears it so the next connect reloads.
     */
    private boolean loaded = false;

    private Driver driver = null;

    /**
     * Chosen from the selected entry on first getUrlHelp or getPropertyNames call and kept for
     * later calls.
     */
    Dialect dialect = null;

    /**
     * Maps a path string to its List of DriverEntry; the paths are the files handed to the class
     * loader.
     */
    private HashMap entriesByPath = new com.valsalia.util.CustomHashMap();

    /**
     * True for configurations built from class names: files are not checked, the driver comes from
     * Class.forName and save writes nothing.
     */
    private boolean fromNames = false;

    private static String driverClassNameKey = "DriverClassName";

    private static String driverClassPathKey = "DriverClassPackagePath";

    private static String packageListKey = "DriverPackageList";

    private static String driverClassesKey = "DriverClasses";

    /**
     * Stored lists begin with a separator, e.g. paths a and b save as ",a,b" and class lists X,Y
     * and Z as ";,X,Y;,Z", which load splits back index for index.
     */
    private static String listSeparator = ",";

    private static String groupSeparator = ";";

    /**
     * True once written to or read from preferences, or built from names; a failed save removes
     * the node only while still false.
     */
    private boolean saved = false;

    /**
     * Static filter for matchesScope; null lets every name match.
     */
    private static Comparable scope = null;

    private static Comparable defaultScope = null;

    /**
     * Static cache of configurations by name, filled by load, save and the name-list constructor
     * and emptied per name by remove.
     */
    private static HashMap registry = new HashMap();

    private String configName = "";

    DriverEntry driverEntry = null;

    public String getUrlHelp() {
        if (dialect == null)
            dialect = AbstractDialect.dialectFor(this);
        return dialect.getUrlHelp(this);
    }

    public String[] getPropertyNames() {
        if (dialect == null)
            dialect = AbstractDialect.dialectFor(this);
        return dialect.getPropertyNames(this);
    }

    /**
     * A non-null string from loadDriver is its error message and becomes the SQLException text.
     */
    public Connection connect(String url, Properties info) throws SQLException {
        Connection conn = null;
        if (!loaded) {
            String es = loadDriver(true);
            if (es != null)
                throw new SQLException(es);
            else
                loaded = true;
        }
        if (!driver.acceptsURL(url))
            throw new SQLException("this driver cannot build connection for \""
                    + url + "\" ");
        conn = driver.connect(url, info);
        return conn;
    }

    /**
     * The array has one slot per path; for name-based configs it is returned unfilled, all null.
     * Otherwise the first missing path aborts with an exception.
     */
    private File[] getExistingFiles() throws Exception {
        Iterator iter = entriesByPath.keySet().iterator();
        File[] files = new File[entriesByPath.size()];
        int i = 0;
        String path;
        File f;
        if (!fromNames) {
            while (iter.hasNext()) {
                path = iter.next().toString();
                f = new File(path);
                if (!f.exists()) {
                    throw new Exception(path + " have deleted or can't access");
                }
                files[i++] = f;
            }
        }
        return files;
    }

    /**
     * Returns null on success or an error message, never throwing; with createDriver false it only
     * checks that the path files exist. Any exception, such as a class that is not a Driver, is
     * folded into the message.
     */
    public String loadDriver(boolean createDriver) {
        try {
            File[] files = getExistingFiles();
            if (createDriver) {
                if (fromNames) {
                    driver = (Driver) Class.forName(
                            driverEntry.getClassName()).newInstance();
                } else {
                    driver = (Driver) com.valsalia.loader.file.FileClassLoader.newInstance(
                        driverEntry.getClassName(), files);
                }
                loaded = true;
            }
            return null;
        } catch (Exception ie) {
            return "can't create a instance of this type:"
                    + (driverEntry == null ? null : driverEntry.getClassName()) + ",Error info: "
                    + ie.getMessage();
        }
    }

    /**
     * Null when a path file is missing, after printing the stack trace.
     */
    public final File[] getDriverFiles() {
        try {
            return getExistingFiles();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    public DriverConfig() {

    }

    public DriverConfig(String name) {
        this();
        this.setConfigName(name);
    }

    /**
     * Each name becomes an entry with group "", so all share one path key; the first is selected,
     * and an empty list selects none. The config is marked saved and registered at once under its
     * name.
     */
    public DriverConfig(String name, List jdbcNames) {
        this(name);
        this.fromNames = true;
        this.saved = true;
        for (int i = 0; i < jdbcNames.size(); i++) {
            String jdbcClassName = (String) jdbcNames.get(i);
            DriverEntry entry = new DriverEntry("", jdbcClassName);
            this.addEntry(entry);
            if (i == 0) {
                this.setDriverEntry(entry);
            }
        }
        DriverConfig.registry.put(name, this);
    }

    public boolean isFromNames() {
        return fromNames;
    }

    public boolean isUnsaved() {
        return !saved;
    }

    /**
     * Returns null on success or when nothing is written, the scope's string when a non-null scope
     * compares unequal to this config, or the caught exception. The parameter hides the static
     * scope field.
     */
    public Object save(Comparable scope) {
        if (scope != null) {
            if (scope.compareTo(this) != 0) {
                return scope.toString();
            }
        }
        if (this.fromNames)
            return null;
        Preferences thisNode;
        try {
            // Preferences.put rejects null values, so the selected entry and its group must be
            // non-null or the exception is returned.
            thisNode = configNode.node(this.configName);
            thisNode.put(driverClassNameKey, driverEntry.getClassName());
            thisNode.put(driverClassPathKey, driverEntry.getGroup());
            Iterator iter = entriesByPath.keySet().iterator();
            String pathList = "";
            String jdbcNameList = "";
            while (iter.hasNext()) {
                String path = iter.next().toString();
                pathList = pathList + listSeparator + path;
                List entries = (List) entriesByPath.get(path);
                String names = "";
                for (int i = 0; i < entries.size(); i++) {
                    DriverEntry entry = (DriverEntry) entries.get(i);
                    names = names + listSeparator + entry.getClassName();
                }
                jdbcNameList = jdbcNameList + groupSeparator + names;
            }
            thisNode.put(packageListKey, pathList);
            thisNode.put(driverClassesKey, jdbcNameList);
            thisNode.flush();
            DriverConfig.registry.put(this.configName, this);
            this.loaded = false;
            this.saved = true;
            return null;
        } catch (Exception ex) {
            // Only a never-saved config has its partly written node removed; a node saved earlier
            // is kept.
            if (!saved) {
                try {
                    configNode.node(this.configName).removeNode();
                } catch (Exception rex) {
                    rex.printStackTrace();
                }
            }
            return ex;
        }
    }

    /**
     * Deletes the node and the registry entry; returns null or the BackingStoreException.
     */
    public Object remove() {
        Preferences thisNode = configNode.node(this.configName);
        try {
            thisNode.removeNode();
            thisNode.flush();
            DriverConfig.registry.remove(this.configName);
            return null;
        } catch (BackingStoreException ex) {
            ex.printStackTrace();
            return ex;
        }
    }

    public void clear() {
        this.setDriverEntry(null);
        this.entriesByPath.clear();
    }

    /**
     * Entries with a null group are ignored; duplicates are appended, not merged.
     */
    public void addEntry(DriverEntry entry) {
        String path = entry.getGroup();
        String cn = entry.getClassName();
        if (path != null) {
            List list = (List) entriesByPath.get(path);
            if (list == null) {
                list = new ArrayList();
                entriesByPath.put(path, list);
            }
            list.add(entry);
        }
    }

    /**
     * Registers a path with an empty list if absent and leaves an existing list untouched; save
     * then writes an empty class group for it.
     */
    public void ensurePath(String path) {
        List list = (List) entriesByPath.get(path);
        if (list == null) {
            list = new ArrayList();
            entriesByPath.put(path, list);
        }
    }

    /**
     * Replaces the list for path, skipping empty names that come from the leading separators in
     * stored lists.
     */
    private void putPaths(String path, String array[]) {
        String list = "";
        List paths = new ArrayList();
        for (int i = 0; i < array.length; i++) {
            if (array[i].length() > 0) {
                DriverEntry entry = new DriverEntry(path, array[i]);
                paths.add(entry);
            }
        }
        this.entriesByPath.put(path, paths);
    }

    public static void setScope(Comparable scope) {
        DriverConfig.scope = scope;
    }

    public static boolean matchesScope(String scopeStr) {
        if (scope == null)
            return true;
        return scope.compareTo(scopeStr) == 0;
    }

    public static void setDefaultScope(Comparable scope) {
        DriverConfig.defaultScope = scope;
    }

    /**
     * Gathers stored node names and registry keys; when a scope applies, loads each one, which
     * registers it, and keeps those the scope, and a different non-null default scope, compare
     * equal to. A null target uses the default scope; a BackingStoreException gives an empty
     * array.
     */
    public static String[] listNames(Comparable targetScope) {
        if (targetScope == null)
            targetScope = defaultScope;
        try {
            List list = new CustomList();
            String[] nodes = configNode.childrenNames();
            for (int i = 0; i < nodes.length; i++) {
                list.add(nodes[i]);
            }
            Iterator iter = DriverConfig.registry.keySet().iterator();
            while (iter.hasNext()) {
                Object name = iter.next();
                list.add(name);
            }
            if (targetScope != null) {
                // Walks backwards so removing index i leaves the unvisited lower indices
                // unchanged.
                for (int i = list.size() - 1; i >= 0; i--) {
                    DriverConfig ds = (DriverConfig) load((String) list
                            .get(i));
                    if (targetScope.compareTo(ds) != 0) {
                        list.remove(i);
                        continue;
                    }
                    if (DriverConfig.defaultScope != targetScope
                            && DriverConfig.defaultScope != null) {
                        if (DriverConfig.defaultScope.compareTo(ds) != 0) {
                            list.remove(i);
                            continue;
                        }
                    }
                }
            }
            return (String[]) list.toArray(new String[0]);
        } catch (BackingStoreException ex) {
            ex.printStackTrace();
        }
        return new String[0];
    }

    public static String[] listDefaultNames() {
        return listNames(defaultScope);
    }

    /**
     * Registry hit first; a name with no node gives null, and a loaded config is marked saved and
     * registered.
     */
    public static DriverConfig load(String configName) {
        if (DriverConfig.registry.get(configName) != null)
            return (DriverConfig) DriverConfig.registry.get(configName);
        Preferences thisNode;
        try {
            if (!configNode.nodeExists(configName))
                return null;
            thisNode = configNode.node(configName);
            DriverConfig config = new DriverConfig(configName);
            String jdbcClassName = thisNode.get(driverClassNameKey, null);
            String packageName = thisNode.get(driverClassPathKey, null);
            config.setDriverEntry(new DriverEntry(packageName, jdbcClassName));
            String pathList = thisNode.get(packageListKey, null);
            String jdbcNameList = thisNode.get(driverClassesKey, null);
            // E.g. ",a,b" and ";,X,Y;,Z" split to ["", a, b] and ["", ",X,Y", ",Z"]; index 0 is
            // skipped as empty, and path a gets X and Y.
            String[] paths = pathList.split(listSeparator);
            String[] jdbcNameListForPaths = jdbcNameList.split(groupSeparator);
            for (int i = 0; i < paths.length; i++) {
                String path = paths[i];
                if (path.length() > 0) {
                    if (jdbcNameListForPaths.length > i) {
                        String[] jdbcNames = jdbcNameListForPaths[i]
                                .split(listSeparator);
                        config.putPaths(path, jdbcNames);
                    }
                }
            }
            config.saved = true;
            DriverConfig.registry.put(configName, config);
            return config;
        } catch (BackingStoreException ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Flattens every path's list into a new list; the entries themselves are shared.
     */
    public List getEntries() {
        List result = new ArrayList();
        Iterator iter = entriesByPath.keySet().iterator();
        while (iter.hasNext()) {
            String path = iter.next().toString();
            List paths = (List) entriesByPath.get(path);
            result.addAll(paths);
        }
        return result;
    }

    public String getConfigName() {
        return configName;
    }

    public void setConfigName(String configName) {
        this.configName = configName;
    }

    public void setDriverEntry(DriverEntry driverEntry) {
        this.driverEntry = driverEntry;
    }

    public DriverEntry getDriverEntry() {
        return driverEntry;
    }

    public Iterator pathIterator() {
        return entriesByPath.keySet().iterator();
    }
}
