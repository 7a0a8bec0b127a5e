package com.valsalia.sql.word;

import com.dorlafen.cache.CacheConfig;
import com.dorlafen.cache.VirtualFile;
import com.dorlafen.global.ErrorFactory;

import java.io.IOException;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.apache.poi.openxml4j.opc.OPCPackage;
import org.apache.poi.xwpf.usermodel.XWPFDocument;

/**
 * The Word documents read from the packages of PackageCache, one per file, as the TableContexts
 * their nodes work on; a document is read again when its file's package is opened anew.
 */
final class DocumentCache {
    private static final Map<String, Object[]> DOCUMENTS = new HashMap<>();

    private DocumentCache() {
    }

    static synchronized TableContext get(VirtualFile file, CacheConfig config) throws SQLException {
        OPCPackage pkg = PackageCache.get(file, config);
        String key = file.getAbsolutePath();
        Object[] entry = DOCUMENTS.get(key);
        if (entry != null && entry[0] == pkg)
            return (TableContext) entry[1];
        try {
            TableContext document = new TableContext(new XWPFDocument(pkg));
            DOCUMENTS.put(key, new Object[] { pkg, document });
            return document;
        } catch (IOException | RuntimeException e) {
            throw ErrorFactory.create("Can't read " + file + ": " + e.getMessage(), 393216);
        }
    }

    /** Drops the file's document and its package. */
    static synchronized void remove(VirtualFile file) {
        DOCUMENTS.remove(file.getAbsolutePath());
        PackageCache.remove(file);
    }

    static synchronized void clear() {
        DOCUMENTS.clear();
    }
}
