/*
 * Singleton DriverStore that keeps each driver entry as a child node, named after the entry, under
 * the user preference node ConfigJDBCDriver. Entries that are read back are rebuilt as
 * EditableDriver objects and kept in a static cache keyed by name. Later getEntry calls therefore
 * return the same object, including any edits made to it. All state is static, so every caller
 * shares one cache.
 */
package com.valsalia.data.export.jdbc.config;

import com.valsalia.data.export.util.ObjectArrayList;
import com.valsalia.data.export.util.StringUtils;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

class PreferencesDriverStore implements DriverStore {
	private static DriverStore INSTANCE = new PreferencesDriverStore();
	private static Preferences userPrefs = Preferences.userRoot().node("ConfigJDBCDriver");
	private static HashMap entryCache = new HashMap();
	private static Comparable filter = null;
	private static Comparable defaultFilter = null;

	private PreferencesDriverStore() {
	}

	public static DriverStore getInstance() {
		return INSTANCE;
	}

	/**
	 * Collects names from the preference children and the cache without duplicates. When a filter
	 * applies, it walks the list backward so that removals don't shift indices it has not visited
	 * yet. Each filter check goes through getEntry, so listing loads and caches every entry.
	 */
	public String[] listNames(Comparable filter) {
		if (filter == null)
			filter = PreferencesDriverStore.defaultFilter;
		try {
			List result = new ObjectArrayList();
			String children[] = userPrefs.childrenNames();
			for (int i = 0; i < children.length; i++) {
				result.add(children[i]);
			}
			for (Iterator iterator = entryCache.keySet().iterator(); iterator.hasNext();) {
				Object cachedName = iterator.next();
				if (!result.contains(cachedName))
					result.add(cachedName);
			}
			if (filter != null)
				for (int i = result.size() - 1; i >= 0; i--) {
					String entryName = (String) result.get(i);
					if (filter.compareTo(getEntry(entryName)) != 0)
						result.remove(i);
				}

			return (String[]) result.toArray(new String[0]);
		} catch (BackingStoreException e) {
			e.printStackTrace();
			return new String[0];
		}
	}

	/**
	 * Returns null for a null name or a name with no node. The package list is split on commas and
	 * empty pieces are skipped, so "a.jar,,b.jar" adds two packages.
	 */
	public DriverEntry getEntry(String name) {
		if (name == null)
			return null;
		if (entryCache.get(name) != null)
			return (DriverEntry) entryCache.get(name);
		DriverEntry entry = null;
		try {
			if (!userPrefs.nodeExists(name))
				return null;
			Preferences subNode = userPrefs.node(name);
			EditableDriver driver = new EditableDriver(name);
			String dName = subNode.get("DriverClassName", null);
			String dPath = subNode.get("DriverClassPackagePath", null);
			driver.setClassRef(new DriverClassRef(dPath, dName));
			String packageList = subNode.get("DriverPackageList", null);
			// the stored class list is read but not used
			subNode.get("DriverClasses", null);
			String packages[] = null;
			if (packageList != null) {
				packages = packageList.split(",");
				for (int i = 0; i < (packages != null ? packages.length : 0); i++) {
					if (packages[i].length() != 0)
						driver.addPackage(packages[i]);
				}

			}
			entry = driver;
			entryCache.put(name, entry);
			return entry;
		} catch (BackingStoreException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Writes the class name, the package path and the comma-joined package list, flushes, then
	 * caches the entry. If any step throws and the node did not exist beforehand, the half-written
	 * node is removed so a failed save leaves no new entry. The exception message is returned.
	 */
	public String saveEntry(DriverEntry driverEntry) {
		ClassRef classRef = driverEntry.getClassRef();
		String name = driverEntry.getName();
		boolean nodeExists = false;
		try {
			nodeExists = userPrefs.nodeExists(name);
			Preferences subNode = userPrefs.node(name);
			subNode.put("DriverClassName", classRef.getClassName());
			subNode.put("DriverClassPackagePath", classRef.getPackagePath());
			subNode.put("DriverPackageList", StringUtils.join(driverEntry.getPackages(), ","));
			subNode.flush();
			entryCache.put(name, driverEntry);
			return null;
		} catch (Exception e) {
			if (!nodeExists)
				try {
					userPrefs.node(name).removeNode();
				} catch (BackingStoreException e2) {
					e2.printStackTrace();
				}
			return e.getMessage();
		}
	}

	/**
	 * A name without a node is not an error and returns null.
	 */
	public String removeEntry(DriverEntry entry) {
		String name = entry.getName();
		try {
			if (userPrefs.nodeExists(name)) {
				Preferences subNode = userPrefs.node(name);
				subNode.removeNode();
				subNode.flush();
				entryCache.remove(name);
			}
			return null;
		} catch (BackingStoreException e) {
			e.printStackTrace();
			return e.getMessage();
		}
	}

	/**
	 * A null name becomes an empty string. The new entry is neither cached nor stored until
	 * saveEntry is called.
	 */
	public DriverEntry createEntry(String name) {
		if (name == null)
			name = "";
		return new EditableDriver(name);
	}

	public ClassRef createDriverClassRef(String driverClassPackagePath, String driverClassName) {
		return new DriverClassRef(driverClassPackagePath, driverClassName);
	}
}
