package com.valsalia.sql.word;

import com.dorlafen.cache.CacheConfig;
import com.dorlafen.cache.DatabaseOpener;
import com.dorlafen.cache.RandomAccessStore;
import com.dorlafen.cache.VirtualFile;
import com.dorlafen.global.ErrorFactory;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.apache.poi.openxml4j.opc.OPCPackage;

/**
 * The OOXML packages of the documents, one per file, read whole through the file's store
 * (DatabaseOpener) and kept until the file's length changes or the cache is cleared. They are
 * read into memory, so the files are left as they are.
 */
final class PackageCache {
    private static final Map<String, Object[]> PACKAGES = new HashMap<>();

    private PackageCache() {
    }

    static synchronized OPCPackage get(VirtualFile file, CacheConfig config) throws SQLException {
        String key = file.getAbsolutePath();
        long length = file.getLength();
        Object[] entry = PACKAGES.get(key);
        if (entry != null && ((Long) entry[1]).longValue() == length)
            return (OPCPackage) entry[0];
        if (entry != null)
            ((OPCPackage) entry[0]).revert();
        RandomAccessStore store = DatabaseOpener.openReader(file, 0, 0, config);
        try {
            byte[] bytes = new byte[(int) store.length()];
            store.readFully(0, bytes, 0, bytes.length);
            OPCPackage pkg = OPCPackage.open(new ByteArrayInputStream(bytes));
            PACKAGES.put(key, new Object[] { pkg, Long.valueOf(length) });
            return pkg;
        } catch (InvalidFormatException | IOException | RuntimeException e) {
            PACKAGES.remove(key);
            throw ErrorFactory.create("Can't open " + file + ": " + e.getMessage(), 393216);
        } finally {
            store.close();
        }
    }

    static synchronized void remove(VirtualFile file) {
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
