/*
 * Reflection helpers that check class ancestry and load classes from jar files. createUrlLoader
 * turns files into URLs for a PermissionClassLoader. The newInstance methods fall back to plain
 * Class.forName when no loader is made, which happens on null or empty input or when URL
 * conversion fails. scanJarForClasses walks jar entries, loads each .class entry without
 * initializing it, and keeps the names of concrete classes that extend a given class or implement
 * a given interface. hasSubclasses stops at the first hit; findSubclassEntries collects every hit
 * and tags it with its jar path.
 */
package com.valsalia.data.export.util;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarFile;

public class ClassUtils {
	/**
	 * Lazily filled cache of Object's Class. Each method tests it inline before use.
	 */
	static Class objectClass;

	private ClassUtils() {
	}

	/**
	 * Returns false when either side is an interface, and Object itself is a subclass of nothing.
	 * Any other class is a subclass of Object. Otherwise the method climbs the superclass chain;
	 * for ArrayList against AbstractCollection it visits AbstractList, then matches
	 * AbstractCollection. Only superclasses are compared, so a class is never its own subclass.
	 */
	public static final boolean isSubclassOf(Class clazz,
			Class parentClassOrInterface) {
		if (clazz.isInterface() || parentClassOrInterface.isInterface())
			return false;

		if (clazz.equals(objectClass == null ? (objectClass = classForName("java.lang.Object"))
				: objectClass)) {
			return false;
		}

		if (parentClassOrInterface
				.equals(objectClass == null ? (objectClass = classForName("java.lang.Object"))
						: objectClass)) {
			return true;
		}
		while (clazz.equals(objectClass == null ? (objectClass = classForName("java.lang.Object"))
				: objectClass) == false) {
			Class superClazz = clazz.getSuperclass();
			// A null superclass, as for primitive types, ends the climb with false.
			if (superClazz == null) {
				return false;
			}

			if (superClazz.equals(parentClassOrInterface)) {
				return true;
			}

			clazz = superClazz;
		}

		return false;
	}

	public static final boolean implementsInterface(Class clazz,
			Class interfaceClass) {
		// Only a non-interface class checked against an interface can qualify. Object is treated
		// as implementing nothing.
		if (!interfaceClass.isInterface() || clazz.isInterface()) {
			return false;
		}

		if (clazz
				.equals(objectClass == null ? (objectClass = classForName("java.lang.Object"))
						: objectClass)) {
			return false;
		}

		return hasInterfaceInHierarchy(clazz, interfaceClass);
	}

	/**
	 * Compares only the interfaces declared directly on each class in the chain, not the
	 * interfaces those extend. For ArrayList and Collection: ArrayList declares List,
	 * RandomAccess, Cloneable and Serializable; AbstractList declares List; AbstractCollection
	 * declares Collection, so the result is true.
	 */
	private static final boolean hasInterfaceInHierarchy(Class clazz,
			Class interfaceClass) {
		Class[] interfaces = clazz.getInterfaces();
		for (int i = 0; i < interfaces.length; i++) {
			if (interfaces[i].equals(interfaceClass))
				return true;
		}

		Class superClazz = clazz.getSuperclass();
		// The walk stops on reaching Object, so Object's own interfaces are never compared.
		if (superClazz
				.equals(objectClass == null ? (objectClass = classForName("java.lang.Object"))
						: objectClass)) {
			return false;
		} else {
			return hasInterfaceInHierarchy(superClazz, interfaceClass);
		}
	}

	private static ClassLoader createLoaderFromPaths(String[] paths) {
		// Null or empty input returns null, which callers take as a sign to use Class.forName
		// without a loader.
		if (paths == null || paths.length == 0)
			return null;

		File[] files = new File[paths.length];
		for (int i = 0; i < paths.length; i++) {
			files[i] = new File(paths[i]);
		}
		return createUrlLoader(files);
	}

	public static final ClassLoader createLoader(File[] files) {
		return createUrlLoader(files);
	}

	private static ClassLoader createUrlLoader(File[] files) {
		if (files == null || files.length == 0)
			return null;

		URL[] urls = new URL[files.length];
		try {
			URL url = null;
			for (int i = 0; i < files.length; i++) {
				urls[i] = files[i].toURL();
			}

			return new PermissionClassLoader(urls);
		} catch (Exception ex) {
			return null;
		}
	}

	public static Object newInstanceFromPaths(String classname, String[] paths)
			throws ClassNotFoundException, InstantiationException,
			IllegalAccessException {
		ClassLoader classLoader = createLoaderFromPaths(paths);
		if (classLoader == null) {
			return Class.forName(classname).newInstance();
		} else {
			// The true argument initializes the class before newInstance calls its no-argument
			// constructor.
			Object obj = Class.forName(classname, true, classLoader)
					.newInstance();
			return obj;
		}
	}

	public static Object newInstanceFromFiles(String className, File[] extendFiles)
			throws java.lang.ClassNotFoundException,
			java.lang.InstantiationException, java.lang.IllegalAccessException {
		ClassLoader classLoader = createUrlLoader(extendFiles);
		if (classLoader == null)
			return Class.forName(className).newInstance();
		else
			return Class.forName(className, true, classLoader).newInstance();
	}

	/**
	 * Derives each class name from the entry path, so com/x/Foo.class becomes com.x.Foo. Classes
	 * are loaded with initialize false, so static initializers do not run. An Exception or Error
	 * while loading an entry skips that entry. With acceptVector false the method returns at the
	 * first match. If opening or reading the jar fails, it prints the trace and returns what it
	 * found so far.
	 */
	private static List scanJarForClasses(File file, ClassLoader loader,
			Class superClazz, boolean acceptVector) {
		JarFile jfile = null;
		File actual = null;
		Enumeration e;
		List subclasses = new ArrayList();
		boolean isInterface = superClazz.isInterface();
		try {
			actual = file;
			jfile = new JarFile(actual);
			Object obj;
			for (e = jfile.entries(); e.hasMoreElements();) {
				obj = e.nextElement();
				String fullClassName = obj.toString();
				if (fullClassName.endsWith(".class")) {
					fullClassName = fullClassName.replace('/', '.');
					String className = fullClassName.substring(0,
							fullClassName.length() - 6);
					try {
						Class theClass = Class.forName(className, false,
								loader);
						// Interfaces are never reported, even when the target is an interface.
						if (theClass.isInterface()) {
							continue;
						} else if (isInterface
								&& implementsInterface(theClass, superClazz)) {
							subclasses.add(className);
							if (acceptVector)
								;
							else
								return subclasses;
						} else if (!isInterface
								&& isSubclassOf(theClass, superClazz)) {
							subclasses.add(className);
							if (acceptVector)
								;
							else
								return subclasses;
						}
					} catch (Exception ex1) {
					} catch (Error ex1) {
					}
				}
			}

			return subclasses;
		} catch (Exception ex) {
			ex.printStackTrace();
			return subclasses;
		} finally {
			// Closes the jar on every path and ignores errors from closing.
			if (jfile != null) {
				try {
					jfile.close();
				} catch (Exception closeEx) {
				}
				jfile = null;
			}
			if (actual != null) {
				actual = null;
			}
		}
	}

	public static final boolean hasSubclasses(File[] files, Class superClazz) {
		// One loader spans all files, so a class in one jar can resolve its parent class from
		// another. The scan of each file stops at its first match.
		ClassLoader loader = createUrlLoader(files);
		if (loader == null)
			return false;

		for (int i = 0; i < files.length; i++) {
			List list = scanJarForClasses(files[i], loader, superClazz, false);
			if (list.size() > 0) {
				return true;
			}
		}

		return false;
	}

	public static final List findSubclasses(File[] files, Class superClazz) {
		// Each jar is scanned completely, so every match in every file is returned.
		return findSubclassEntries(files, superClazz, false);
	}

	// Each entry has the form className@@absoluteJarPath.
	public static final List findSubclassEntries(File[] files, Class superClazz,
			boolean acceptVector) {
		ClassLoader loader = createUrlLoader(files);
		List subclasses = new ArrayList();
		// Null or empty files, or a failed URL conversion, give an empty list rather than null.
		if (loader == null)
			return subclasses;

		for (int i = 0; i < files.length; i++) {
			List list = scanJarForClasses(files[i], loader, superClazz,
					true);
			for (int j = 0; j < list.size(); j++) {
				subclasses.add(list.get(j).toString() + "@@"
						+ files[i].getAbsolutePath());
			}
		}
		return subclasses;
	}

	static Class classForName(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
