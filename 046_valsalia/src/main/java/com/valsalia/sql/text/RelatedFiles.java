package com.valsalia.sql.text;

import com.valsalia.concurrent.FileNode;

/**
 * The index files beside a table file. A list file named like the table, with extension CNS for a
 * CSV table (compound indexes) and TNS otherwise, names the table's index files one a line; an
 * index file named like the table, CNX or TNX, is the table's own.
 */
final class RelatedFiles {
    private RelatedFiles() {
    }

    /** The extension of a table's own index file. */
    static String indexExtension(boolean compound) {
        return compound ? "CNX" : "TNX";
    }

    /** The table's list of index files. */
    static FileNode getTableListFile(FileNode table, boolean compound) {
        return table.withExtension(compound ? "CNS" : "TNS");
    }

    /** The table's own index file, or null when there is none. */
    static FileNode findRelatedFile(FileNode table, boolean compound, int storageType) {
        FileNode index = table.withExtension(indexExtension(compound));
        return index.isFile() ? index : null;
    }
}
