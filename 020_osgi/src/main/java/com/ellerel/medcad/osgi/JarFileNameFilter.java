/*
 * Accepts file names ending in .jar in any letter case, so "plugin.JAR" passes too.
 */
package com.ellerel.medcad.osgi;

import java.io.File;
import java.io.FilenameFilter;

public class JarFileNameFilter implements FilenameFilter {
    private static String JAR_EXTENSION = ".jar";

    @Override
    public boolean accept(File dir, String name) {
        return name.toLowerCase().endsWith(JAR_EXTENSION);
    }
}
