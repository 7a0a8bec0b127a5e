package com.valsalia.sql;

import com.valsalia.concurrent.FileNode;
import com.valsalia.concurrent.OpenContext;
import com.valsalia.sql.common.DriverInfo;

import java.sql.Connection;
import java.sql.SQLWarning;
import java.util.Properties;

/**
 * The base of the drivers' connections to a database folder: the open settings, the warnings, and
 * the finding of folders and files by name and pattern.
 * The java.sql.Connection methods are left to the database classes for now.
 */
public abstract class DatabaseBase implements Connection {
    private final OpenContext openContext;
    private final DriverInfo driverInfo;
    private SQLWarning warnings;

    protected DatabaseBase(OpenContext openContext, Properties props, DriverInfo driverInfo) {
        this.openContext = openContext;
        this.driverInfo = driverInfo;
        // the path is final once the driver has trimmed it
        openContext.rootFile = new FileNode(openContext.path == null ? "." : openContext.path);
    }

    public OpenContext getOpenContext() {
        return openContext;
    }

    /**
     * The flags the database's files are opened with (StoreFactory's fsyncMode; 0x1000 asks for
     * mapped, buffered stores). No connection property sets them, so files open as plain file
     * stores.
     */
    protected int getOpenFlags() {
        return 0;
    }

    /** Character set of the database's files (null: the platform's). */
    public String getEncoding() {
        return openContext.charset;
    }

    /** Chains a warning to the connection's warnings. */
    public synchronized void addWarning(SQLWarning warning) {
        if (warnings == null) warnings = warning;
        else warnings.setNextWarning(warning);
    }

    public synchronized SQLWarning getWarnings() {
        return warnings;
    }

    public synchronized void clearWarnings() {
        warnings = null;
    }

    /**
     * A name as a metadata call passes it: null stays null (any), surrounding spaces go, and a name
     * in double quotes loses them.
     */
    protected String normalizeName(String name) {
        if (name == null) return null;
        name = name.trim();
        if (name.length() >= 2 && name.charAt(0) == '"' && name.charAt(name.length() - 1) == '"') {
            name = name.substring(1, name.length() - 1);
        }
        return name;
    }

    /**
     * Whether name fits the search pattern, without regard to case: '%' stands for any text, '_'
     * for any one character, '\' makes the next character plain. A null pattern fits every name.
     */
    protected static boolean matchesPattern(String name, String pattern) {
        if (pattern == null) return true;
        return matches(name.toUpperCase(), 0, pattern.toUpperCase(), 0);
    }

    private static boolean matches(String s, int i, String p, int j) {
        while (j < p.length()) {
            char c = p.charAt(j);
            if (c == '%') {
                for (int k = i; k <= s.length(); k++) {
                    if (matches(s, k, p, j + 1)) return true;
                }
                return false;
            }
            if (c == '\\' && j + 1 < p.length()) c = p.charAt(++j);
            else if (c == '_') c = i < s.length() ? s.charAt(i) : c;
            if (i >= s.length() || s.charAt(i) != c) return false;
            i++;
            j++;
        }
        return i == s.length();
    }

    /** The folder that schema names below folder, or folder itself when schema is null or empty. */
    protected static FileNode findTableFile(FileNode folder, String schema) {
        if (schema == null || schema.length() == 0) return folder;
        return folder.getChild(schema);
    }

    /**
     * A file by the name a setting gives: an absolute path as it is, another path below the
     * context's database folder.
     */
    protected static FileNode findFile(String name, OpenContext openContext) {
        java.io.File f = new java.io.File(name);
        return f.isAbsolute() ? new FileNode(f) : openContext.rootFile.getChild(name);
    }
}
