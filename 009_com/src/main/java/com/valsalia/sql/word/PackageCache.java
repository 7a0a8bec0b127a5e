package com.valsalia.sql.word;

import com.dorlafen.global.ErrorFactory;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.apache.poi.openxml4j.opc.OPCPackage;
import org.apache.poi.openxml4j.opc.PackageAccess;

/**
 * The OOXML packages opened from the documents' files, one per file, kept until the file changes
 * or the cache is cleared. They are opened for reading, so the files are left as they are.
 */
final class PackageCache {
    private static final Map<String, Object[]> PACKAGES = new HashMap<>();

    private PackageCache() {
    }

    static synchronized OPCPackage get(File file) throws SQLException {
        String key = file.getAbsolutePath();
        Object[] entry = PACKAGES.get(key);
        if (entry != null && ((Long) entry[1]).longValue() == file.lastModified())
            return (OPCPackage) entry[0];
        if (entry != null)
            ((OPCPackage) entry[0]).revert();
        try {
            OPCPackage pkg = OPCPackage.open(file, PackageAccess.READ);
            PACKAGES.put(key, new Object[] { pkg, Long.valueOf(file.lastModified()) });
            return pkg;
        } catch (InvalidFormatException | RuntimeException e) {
            PACKAGES.remove(key);
            throw ErrorFactory.create("Can't open " + file + ": " + e.getMessage(), 393216);
        }
    }

    static synchronized void remove(File file) {
        Object[] entry = PACKAGES.remove(file.getAbsolutePath());
        if (entry != null)
            ((OPCPackage) entry[0]).revert();
    }

    static synchronized void clear() {
        for (Object[] entry : PACKAGES.values())
            ((OPCPackage) entry[0]).revert();
        PACKAGES.clear();
    }
}
