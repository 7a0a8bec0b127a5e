/*
 * Builds URL class loaders over jar files and uses them to create an instance of a named class, or
 * to scan jars for concrete classes that extend a given class or implement a given interface.
 * Loader creation returns null for null, empty or unconvertible input, and both instantiation
 * methods then fall back to Class.forName with the default loader. Scanning opens each file as a
 * jar, turns entry names into class names, loads each class without initializing it, and tests it
 * with isSubclassOf or implementsInterface. objectClass caches java.lang.Object and is filled
 * lazily on first use by the hierarchy checks.
 */
package com.valsalia.data.export.loader;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarFile;

/**
 * 
 * Make ClassLoader object from certain class path. Find out sub classes or
 * Interface implements classes from certain class path.
 * 
 */
public class ClassFinder {

	private ClassFinder() {
	}

	/**
	 * Strict subclass test that walks getSuperclass from subclass up to Object. Integer against
	 * Number matches on the first step, while a class tested against itself returns false. Any
	 * class other than Object counts as a subclass of Object.
	 */
	public static final boolean isSubclassOf(Class subclass, Class superclass) {
		if (subclass.isInterface() || superclass.isInterface())
			return false;
		if (subclass.equals(objectClass == null ? (objectClass = classForName("java.lang.Object")) : objectClass))
			return false;
		if (superclass.equals(objectClass == null ? (objectClass = classForName("java.lang.Object")) : objectClass))
			return true;
		for (Class temp = subclass; !temp.equals(objectClass == null ? (objectClass = classForName("java.lang.Object"))
				: objectClass);) {
			temp = temp.getSuperclass();
			if (temp == null)
				return false;
			if (temp.equals(superclass))
				return true;
		}

		return false;
	}

	/**
	 * Returns false unless superInterface is an interface and subclass is not.
	 */
	public static final boolean implementsInterface(Class subclass, Class superInterface) {
		if (!superInterface.isInterface() || subclass.isInterface())
			return false;
		if (subclass.equals(objectClass == null ? (objectClass = classForName("java.lang.Object")) : objectClass))
			return false;
		else
			return hasInterface(subclass, superInterface);
	}

	/**
	 * Checks the direct interfaces, then their superinterfaces recursively, then the superclass
	 * chain, so ArrayList reaches Collection through List.
	 */
	private static final boolean hasInterface(Class _class, Class _interface) {
		Class interfaces[] = _class.getInterfaces();
		for (int i = 0; i < interfaces.length; i++)
			if (interfaces[i].equals(_interface))
				return true;

		for (int i = 0; i < interfaces.length; i++)
			if (hasInterface(interfaces[i], _interface))
				return true;

		Class superclass = _class.getSuperclass();
		if (superclass != null
				&& !superclass.equals(objectClass == null ? (objectClass = classForName("java.lang.Object"))
						: objectClass))
			return hasInterface(superclass, _interface);
		else
			return false;
	}

	private static ClassLoader buildLoader(String paths[]) {
		if (paths == null || paths.length == 0)
			return null;
		File files[] = new File[paths.length];
		for (int i = 0; i < paths.length; i++)
			files[i] = new File(paths[i]);

		return createLoaderFromFiles(files);
	}

	public static final ClassLoader createLoader(File files[]) {
		return createLoaderFromFiles(files);
	}

	/**
	 * A failure converting any file to a URL makes the whole result null, which callers treat like
	 * having no jars.
	 */
	private static ClassLoader createLoaderFromFiles(File files[]) {
		if (files == null || files.length == 0)
			return null;
		URL urls[] = new URL[files.length];
		try {
			Object obj = null;
			for (int i = 0; i < files.length; i++)
				urls[i] = files[i].toURL();

			return new java.net.URLClassLoader(urls);
		} catch (Exception e) {
			return null;
		}
	}

	public static Object newInstanceFromPaths(String className, String paths[])
			throws ClassNotFoundException, InstantiationException, IllegalAccessException {
		ClassLoader loader = buildLoader(paths);
		if (loader == null) {
			return Class.forName(className).newInstance();
		} else {
			Class clazz = Class.forName(className, true, loader);
			return clazz.newInstance();
		}
	}

	/**
	 * A null loader means there are no usable files, so the class is loaded with the caller's
	 * loader. Otherwise it is loaded and initialized through the new loader and built with its
	 * no-arg constructor.
	 */
	public static Object newInstanceFromFiles(String className, File files[])
			throws ClassNotFoundException, InstantiationException, IllegalAccessException {
		ClassLoader loader = createLoaderFromFiles(files);
		if (loader == null) {
			return Class.forName(className).newInstance();
		} else {
			Class clazz = Class.forName(className, true, loader);
			return clazz.newInstance();
		}
	}

	/**
	 * Classes are loaded without initialization, and load errors are swallowed so one broken class
	 * doesn't stop the scan. An entry such as com/x/Y.class becomes com.x.Y. With forceLoop false
	 * the scan stops at the first match. A file that is not a jar is printed and yields an empty
	 * list.
	 */
	private static List findClasses(File target, ClassLoader loader, Class superClass, boolean forceLoop) {
		JarFile jarFile = null;
		File file = null;
		List result = new ArrayList();
		boolean isInterface = superClass.isInterface();
		try {
			file = target;
			jarFile = new JarFile(file);
			for (Enumeration enumeration = jarFile.entries(); enumeration.hasMoreElements();) {
				String temp = enumeration.nextElement().toString();
				if (temp.endsWith(".class")) {
					temp = temp.replace('/', '.');
					String className = temp.substring(0, temp.length() - 6);
					try {
						Class loadedClass = Class.forName(className, false, loader);
						if (!loadedClass.isInterface())
							if (isInterface && implementsInterface(loadedClass, superClass)) {
								result.add(className);
								if (!forceLoop)
									break;
							} else if (!isInterface && isSubclassOf(loadedClass, superClass)) {
								result.add(className);
								if (!forceLoop)
									break;
							}
					} catch (Exception e) {
					} catch (Error e) {
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (jarFile != null) {
				try {
					jarFile.close();
				} catch (Exception e) {
				}
				jarFile = null;
			}
			if (file != null)
				file = null;
		}
		return result;
	}

	public static final boolean hasImplementation(File files[], Class superClass) {
		ClassLoader loader = createLoaderFromFiles(files);
		if (loader == null)
			return false;
		for (int i = 0; i < files.length; i++)
			if (findClasses(files[i], loader, superClass, false).size() > 0)
				return true;

		return false;
	}

	public static final List findClasses(File files[], Class superClass) {
		return findClasses(files, superClass, false);
	}

	/**
	 * Each match is reported as the class name, "@@", then the jar's absolute path, for example
	 * com.x.Y@@/lib/a.jar. Every jar is scanned in full.
	 */
	public static final List findClasses(File files[], Class superClass, boolean forceRead) {
		ClassLoader loader = createLoaderFromFiles(files);
		List result = new ArrayList();
		if (loader == null)
			return result;
		for (int i = 0; i < files.length; i++) {
			List temp = findClasses(files[i], loader, superClass, true);
			for (int j = 0; j < temp.size(); j++) {
				String text = (new StringBuffer()).append(temp.get(j).toString()).append("@@")
						.append(files[i].getAbsolutePath()).toString();
				result.add(text);
			}
		}

		return result;
	}

	/**
	 * Wraps ClassNotFoundException in an unchecked NoClassDefFoundError so the lazy objectClass
	 * lookups need no try block.
	 */
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	static Class objectClass;
}
