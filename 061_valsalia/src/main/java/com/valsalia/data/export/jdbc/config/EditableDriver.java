/*
 * Driver entry whose class may live in external jar files. It keeps a map from each jar path to a
 * list of class references, and on the first connection builds a class loader over those jars to
 * create the driver instance. PreferencesDriverStore creates and reads back entries of this type,
 * and they are edited through reset, addPackage and setName.
 */
package com.valsalia.data.export.jdbc.config;

import com.valsalia.data.export.loader.ClassFinder;
import com.valsalia.data.export.util.StringKeyMap;
import java.io.File;
import java.io.FileNotFoundException;
import java.sql.Driver;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

class EditableDriver extends BaseDriver implements DriverEntry {
	/**
	 * Keyed by jar path; each value is a list of DriverClassRef that stays empty until setClasses
	 * fills it.
	 */
	protected HashMap packages;

	public EditableDriver() {
		packages = new StringKeyMap();
	}

	public EditableDriver(String name) {
		this();
		setName(name);
	}

	/**
	 * Any exception, including a missing jar reported by getPackageFiles, is caught and turned
	 * into a message naming the class. With no packages the file array is empty, so ClassFinder
	 * falls back to Class.forName.
	 */
	protected String loadDriver(boolean fromOldRef) {
		try {
			File files[] = getPackageFiles();
			if (fromOldRef) {
				if (isSystemClassPath())
					driver = (Driver) Class.forName(classRef.getClassName()).newInstance();
				else
					driver = (Driver) ClassFinder.newInstanceFromFiles(classRef.getClassName(), files);
				initialized = true;
			}
			return null;
		} catch (Exception e) {
			return new StringBuffer().append("can't create a instance of this type:").append(classRef.getClassName())
					.append(",Error info: ").append(e.getMessage()).toString();
		}
	}

	public void reset() {
		setClassRef((ClassRef) null);
		packages.clear();
	}

	/**
	 * An existing path keeps its class list; a new path starts with an empty one.
	 */
	public void addPackage(String packagePath) {
		if ((List) packages.get(packagePath) == null) {
			ArrayList classList = new ArrayList();
			packages.put(packagePath, classList);
		}
	}

	public String[] getPackages() {
		return (String[]) packages.keySet().toArray(new String[0]);
	}

	/**
	 * Empty names are dropped, so {"a", "", "b"} gives two references, and the path's previous
	 * list is replaced.
	 */
	protected void setClasses(String packagePath, String classList[]) {
		String className = "";
		List list = new ArrayList();
		for (int i = 0; i < classList.length; i++)
			if (classList[i].length() > 0)
				list.add(new DriverClassRef(packagePath, classList[i]));

		packages.put(packagePath, list);
	}

	private final File[] getPackageFiles() throws FileNotFoundException {
		Iterator iter = packages.keySet().iterator();
		File result[] = new File[packages.size()];
		int cursor = 0;
		if (!isSystemClassPath()) {
			while (iter.hasNext()) {
				String packagePath = iter.next().toString();
				File file = new File(packagePath);
				if (!file.exists())
					throw new FileNotFoundException(
							new StringBuffer().append(packagePath).append(" have deleted or can't access").toString());
				result[cursor++] = file;
			}

		}
		return result;
	}

	public boolean isSystemClassPath() {
		return false;
	}

	public List getClassRefs() {
		throw new UnsupportedOperationException("Don't support this operation");
	}
}
