package com.valsalia.sql;

import com.valsalia.storage.ConnectionConfig;
import com.valsalia.sql.common.TableName;
import com.valsalia.storage.StorageFile;

/**
 * The metadata side of a file database connection: its settings and database folder, and the
 * name rules that the metadata lookups share (catalog and schema folders, LIKE patterns).
 */
public abstract class BaseMetaData {
    private ConnectionConfig context;

    /** Takes the connection's settings; their database folder becomes root ("." when no path is given). */
    protected void setContext(ConnectionConfig context) {
        if (context.root == null)
            context.root = new StorageFile(new java.io.File(context.databasePath == null ? "." : context.databasePath));
        this.context = context;
    }

    public ConnectionConfig getContext() {
        return context;
    }

    /** The lock type the connection opens and creates tables with (ConnectionConfig.fileType). */
    public int getFileType() {
        return context.fileType;
    }

    /**
     * The text encoding that names and keys are compared and written in (ParadoxIndexHelper takes
     * it as its charset).
     */
    public String getCollation() {
        return context.encoding;
    }

    /** A name as given, without the quotes ("", [], ``) that may enclose it; null stays null. */
    protected static String normalizeName(String name) {
        if (name == null || name.length() < 2)
            return name;
        char first = name.charAt(0);
        char last = name.charAt(name.length() - 1);
        if ((first == '"' && last == '"') || (first == '[' && last == ']') || (first == '`' && last == '`'))
            return name.substring(1, name.length() - 1);
        return name;
    }

    /**
     * Whether name matches a JDBC pattern: '%' any run of characters, '_' one character, case
     * ignored; a null pattern matches every name.
     */
    protected static boolean matchesPattern(String name, String pattern) {
        if (pattern == null)
            return true;
        return matches(name.toUpperCase(), 0, pattern.toUpperCase(), 0);
    }

    private static boolean matches(String name, int n, String pattern, int p) {
        while (p < pattern.length()) {
            char c = pattern.charAt(p);
            if (c == '%') {
                for (int k = n; k <= name.length(); k++)
                    if (matches(name, k, pattern, p + 1))
                        return true;
                return false;
            }
            if (n >= name.length() || (c != '_' && c != name.charAt(n)))
                return false;
            n++;
            p++;
        }
        return n == name.length();
    }

    /**
     * The folder that a catalog or schema names under dir: dir itself for a null or empty name,
     * else each '/' or '\' separated part looked up in turn, whatever its case.
     */
    protected static StorageFile resolveDirectory(StorageFile dir, String name) {
        if (name == null || name.length() == 0)
            return dir;
        for (String part : name.split("[/\\\\]"))
            if (part.length() > 0)
                dir = dir.getChild(part);
        return dir;
    }

    /** The folder a path setting names (NETDIR): itself when absolute, else under the database folder. */
    protected StorageFile resolvePath(String path) {
        java.io.File f = new java.io.File(path);
        return f.isAbsolute() ? new StorageFile(f) : resolveDirectory(context.root, path);
    }

    /**
     * The file of a table: its qualifier names the folder under root, and a name without an
     * extension gets the driver's extension; found whatever the case of its name. The metadata and
     * the last flag are not needed to find it.
     */
    protected static StorageFile locateTableFile(BaseMetaData meta, StorageFile root, TableName table,
            String extension, boolean option) {
        StorageFile dir = resolveDirectory(root, normalizeName(table.getQualifier()));
        String name = normalizeName(table.getName());
        if (name.indexOf('.') < 0)
            name = name + "." + extension;
        return dir.getFile(name, extension);
    }
}
