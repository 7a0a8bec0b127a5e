package com.valsalia.common.scan;

import java.io.File;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Finds the classes in jar or zip packages that implement a type.
 */
public class ClassScanner {

    /**
     * Each found class as "className@@packagePath". Only concrete classes count when
     * concreteOnly is true; classes that fail to load are skipped.
     */
    public static List findImplementations(File[] packages, Class type, boolean concreteOnly) {
        List found = new ArrayList();
        for (int p = 0; p < packages.length; p++) {
            try (ZipFile zip = new ZipFile(packages[p]);
                 URLClassLoader loader = new URLClassLoader(new URL[] { packages[p].toURI().toURL() },
                         ClassScanner.class.getClassLoader())) {
                for (Enumeration e = zip.entries(); e.hasMoreElements();) {
                    String name = ((ZipEntry) e.nextElement()).getName();
                    if (!name.endsWith(".class") || name.indexOf('$') >= 0) continue;
                    String className = name.substring(0, name.length() - 6).replace('/', '.');
                    try {
                        Class c = Class.forName(className, false, loader);
                        if (!type.isAssignableFrom(c) || c == type) continue;
                        if (concreteOnly && (c.isInterface() || Modifier.isAbstract(c.getModifiers()))) continue;
                        found.add(className + "@@" + packages[p].getAbsolutePath());
                    } catch (Throwable t) {
                    }
                }
            } catch (Exception e) {
            }
        }
        return found;
    }
}
