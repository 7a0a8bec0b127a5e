/*
 * Singleton DriverStore that persists each configurable driver as a child node, named after the
 * driver, under a ConfigJDBCDriver node of the user Preferences root. A static map caches drivers
 * by name: saveDriver and readDriver fill it, removeDriver evicts it, and readDriver checks it
 * before the backing store. Stored values are the selected class name, its package path and the
 * comma-joined package list, and reading rebuilds a FileDriver from them. listDrivers merges saved
 * and cached names and can narrow them with a Comparable filter.
 */
package com.valsalia.data.export.driver;

import com.valsalia.data.export.util2.FastList;
import com.valsalia.data.export.util2.StringArrays;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

class PreferencesDriverStore implements DriverStore {

  private static DriverStore instance = new PreferencesDriverStore();
  private static Preferences prefs = Preferences.userRoot().node(
      "ConfigJDBCDriver");
  private static HashMap cache = new HashMap();
  private static Comparable defaultFilter=null;
  private static Comparable fallbackFilter=null;

  private PreferencesDriverStore() {
  }

  public ConfigurableDriver createDriver(String name) {
    // A null name becomes the empty string so the driver always has a name.
    if (name == null) {
      name = "";
    }
    return new FileDriver(name);
  }

  public DriverLocation createEntry(String packagePath, String className) {
    return new DriverEntry(packagePath, className);
  }

  public String removeDriver(ConfigurableDriver driver) {
    final String name = driver.getName();
    try {
      // Only an existing node is removed, so removing an unsaved driver returns null and leaves
      // the cache unchanged.
      boolean hasNode = prefs.nodeExists(name);
      if (hasNode) {
        Preferences node = prefs.node(name);
        node.removeNode();
        node.flush();
        cache.remove(name);
      }
      return null;
    } catch (BackingStoreException e) {
      e.printStackTrace();
      return e.getMessage();
    }
  }

  public ConfigurableDriver readDriver(final String name) {
    if (name == null) {
      return null;
    }
    // A cached driver is returned as the same instance, so edits to it are seen by later reads
    // even before saving.
    if (cache.get(name) != null) {
      return (ConfigurableDriver) cache.get(name);
    }
    try {
      if (prefs.nodeExists(name)) {
        Preferences node = prefs.node(name);
        FileDriver driver = new FileDriver(name);

        String className = node.get(classNameKey, null);
        String classPackagePath = node.get(classPackagePathKey, null);
        // Missing keys give an entry with null class name and path.
        DriverEntry entry = new DriverEntry(classPackagePath, className);
        driver.setEntry(entry);

        String packages = node.get(packageListKey, null);
        String classes = node.get(classesKey, null);
        if (packages != null) {
          String[] split = packages.split(listSeparator);
          for (int i = 0; i < split.length; i++) {
            // Empty pieces are skipped, so "a.jar,,b.jar" adds only the two real paths.
            if (split[i].length() == 0) {
              continue;
            }
            driver.addPackage(split[i]);
          }
        }
        cache.put(name, driver);
        return driver;
      }
    } catch (BackingStoreException e) {
      e.printStackTrace();
    }
    return null;
  }

  public String[] listDrivers(Comparable filter) {
    if (filter == null) {
      // fallbackFilter starts as null in this class, so by default no filtering happens.
      filter = fallbackFilter;
    }
    try {
      List list = new FastList();
      String[] savedDrivers = prefs.childrenNames();
      for (int i = 0; i < savedDrivers.length; i++) {
        list.add(savedDrivers[i]);
      }
      // A name that is both saved and cached is added once: FastList keeps no duplicates.
      for (Iterator iterator = cache.keySet().iterator(); iterator.hasNext();) {
        Object name = iterator.next();
        list.add(name);
      }

      if (filter != null) {// adjust the list use the filter
        // Walking from the end lets remove(i) drop items without shifting those still to visit.
        for (int i = list.size() - 1; i >= 0; i--) {
          String name = (String) list.get(i);
          ConfigurableDriver driver = this.readDriver(name);
          // The filter is compared with the driver object, not its name; any nonzero result drops
          // it.
          if (filter.compareTo(driver) != 0) {// 筛选出需要的driver
            list.remove(i);
          }
        }
      }
      savedDrivers = (String[]) list.toArray(new String[0]);
      return savedDrivers;
    } catch (BackingStoreException e) {
      e.printStackTrace();
    }
    return new String[0];
  }

  public static DriverStore getInstance() {
    return instance;
  }

  public String saveDriver(final ConfigurableDriver driver) {
    DriverLocation entry = driver.getEntry();
    final String name = driver.getName();
    boolean hasNode = false;
    try {
      hasNode = prefs.nodeExists(name);
      // node creates the child if absent; hasNode records whether it existed so a failed save
      // removes only a node it created.
      Preferences node = prefs.node(name);
      String className = entry.getClassName();
      String classPackagePath = entry.getPackagePath();
      node.put(classNameKey, className);
      node.put(classPackagePathKey, classPackagePath);
      String[] packages = driver.getPackages();
      node.put(packageListKey, StringArrays.join(packages, listSeparator));
      node.flush();
      // The cache is updated only after the flush succeeds.
      cache.put(name, driver);
      return null;
    } catch (Exception e) {
      if (!hasNode) {
        try {
          prefs.node(name).removeNode();
          prefs.flush();
        } catch (Exception ex) {
          ex.printStackTrace();
        }
      }
      return e.getMessage();
    }
  }
}
