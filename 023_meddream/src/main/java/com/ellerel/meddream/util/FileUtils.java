/*
 * A null-tolerant existence check: a null File counts as absent instead of throwing.
 */
package com.ellerel.meddream.util;

import java.io.File;

public class FileUtils {
    private FileUtils() {
    }

    public static boolean exists(File file) {
        if (file == null) {
            return false;
        }
        return file.exists();
    }
}
