/*
 * Configurable driver that loads its selected class from package files, keyed by path in
 * packageEntries. Paths are added through addPackage, or addEntries with class names, and listed
 * by getPackages. On loadDriver, collectFiles checks that each path exists and passes the File
 * array with the selected entry's class name to ClassUtils.newInstanceFromFiles. Any failure
 * during loading becomes a returned error message rather than a thrown exception.
 */
package com.valsalia.data.export.driver;

import com.valsalia.data.export.util2.OrderedMap;
import com.valsalia.data.export.util.ClassUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.sql.Driver;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * A driver class, used to load the specified driver class in class-path/lib/xyz.jar.
 */
class FileDriver extends AbstractDriver implements ConfigurableDriver {
  /**
   * Maps each package path to its list of DriverEntry objects; addPackage stores an empty list.
   */
  protected HashMap packageEntries = new OrderedMap();

  /**
   * Constructor.
   *
   */
  public FileDriver() {
    super();
  }

  /**
   * Constructor.
   *
   */
  public FileDriver(String name) {
    this();
    this.setName(name);
  }

  private final File[] collectFiles() throws FileNotFoundException {
    Iterator iter = this.packageEntries.keySet().iterator();
    File[] files = new File[this.packageEntries.size()];
    int index = 0;
    // With the system loader no files are needed, so no existence check runs and the array stays
    // unfilled.
    if (!this.usesSystemLoader()) {
      while (iter.hasNext()) {
        String driverClassPackage = iter.next().toString();
        File f = new File(driverClassPackage);
        // One missing path aborts the whole collection; loadDriver turns the exception into its
        // error message.
        if (!f.exists()) {
          throw new FileNotFoundException(driverClassPackage
              + " have deleted or can't access");
        }
        files[index++] = f;
      }
    }
    return files;
  }

  protected void addEntries(String classPackagePath, String[] className) {
    String packageName = "";
    List entries = new ArrayList();
    for (int j = 0; j < className.length; j++) {
      // Empty class names are skipped, so {"", "A"} yields one entry; put then replaces any list
      // already stored for the path.
      if (className[j].length() > 0) {
        DriverEntry entry = new DriverEntry(classPackagePath, className[j]);
        entries.add(entry);
      }
    }
    this.packageEntries.put(classPackagePath, entries);
  }

  protected String loadDriver(boolean regDriver) {
    try {
      File[] files = this.collectFiles();
      if (regDriver) {
        // entry must be set before loading; a null entry throws here and is reported with class
        // name null.
        if (this.usesSystemLoader()) {
          this.driver = (Driver) Class.forName(this.entry.getClassName())
              .newInstance();
        } else {
          this.driver = (Driver) ClassUtils.newInstanceFromFiles(this.entry
              .getClassName(), files);
        }
        this.initialized=true;
      }
      return null;
    } catch (Exception e) {
      return "can't create a instance of this type:"
          + (this.entry == null ? null : this.entry.getClassName()) + ",Error info: " + e.getMessage();
    }

  }

  public void addPackage(final String classPackagePath) {
    // An existing path keeps its entry list, so adding the same path twice leaves one key
    // unchanged.
    List list = (List) this.packageEntries.get(classPackagePath);
    if (list == null) {// 不存在时添加
      list = new ArrayList();
      this.packageEntries.put(classPackagePath, list);
    }
  }

  public void clear() {
    // Clears the selection too, so setEntry is needed again before loading.
    this.setEntry(null);
    this.packageEntries.clear();
  }

  public List getEntries() {
    throw new UnsupportedOperationException("Don't support this operation");
  }

  public String[] getPackages() {
    return (String[]) this.packageEntries.keySet().toArray(new String[0]);
  }

  public boolean usesSystemLoader() {
    return false;
  }

}
