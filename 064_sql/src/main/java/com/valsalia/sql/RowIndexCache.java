/*
 * Keeps per-slot lists of record objects for tables, where a table's slot is its owner or table
 * index plus one, and returns them filtered by whether they are ExclusiveRecord instances. Its
 * static helpers treat a resource file as a list of file names, one per line. importFromFile reads
 * the names into VirtualFiles, exportToFile appends names to the file, and removeFileEntry deletes
 * one name by moving the following lines up.
 */
package com.valsalia.sql;

import com.valsalia.concurrent.FileAccess;
import com.valsalia.concurrent.RandomFile;
import com.valsalia.concurrent.RemoteFile;
import com.valsalia.concurrent.StatementOptions;
import com.valsalia.concurrent.VirtualFile;
import com.valsalia.util.ByteBuilder;
import com.valsalia.util.ObjectList;
import com.valsalia.util.StringCodec;

import java.sql.SQLException;

public abstract class RowIndexCache {
    /**
     * Each slot is an ObjectList with no duplicate entries. The array is created by the first
     * addToIndex call.
     */
    protected transient ObjectList[] indexes = null;

    /**
     * Closing also runs when the object is finalized.
     */
    protected void finalize() throws SQLException {
        this.close();
    }

    public abstract void close() throws SQLException;

    /**
     * Nothing happens for a null recordNo. The array length is taken from the first table seen, as
     * its slot plus one. An object already in the list is not added again.
     */
    protected void addToIndex(Object table, int fieldId, Object recordNo) throws SQLException {
        if (recordNo != null) {
            int slotCount = (table instanceof TableReference ? ((TableReference)table).getOwnerIndex() : ((BaseTable)table).getTableIndex()) + 1;
            synchronized(this) {
                if (this.indexes == null) {
                    this.indexes = new ObjectList[slotCount + 1];
                }

                if (this.indexes[fieldId] == null) {
                    this.indexes[fieldId] = new ObjectList(8);
                }

                if (!this.indexes[fieldId].contains(recordNo)) {
                    this.indexes[fieldId].add(recordNo);
                }

            }
        }
    }

    /**
     * Collects the table's own slot first and then each listed column slot. With exclusive true
     * only ExclusiveRecord items are returned, and with false only the others. An item found in
     * several column slots is added once.
     */
    public synchronized ObjectList collectIndex(Object table, int[] columnIds, boolean exclusive) throws SQLException {
        ObjectList collected = new ObjectList();
        if (this.indexes != null) {
            int slot = (table instanceof TableReference ? ((TableReference)table).getOwnerIndex() : ((BaseTable)table).getTableIndex()) + 1;
            if (this.indexes[slot] != null) {
                for(int n = 0; n < this.indexes[slot].size(); ++n) {
                    Object item = this.indexes[slot].get(n);
                    if (item instanceof ExclusiveRecord) {
                        if (exclusive) {
                            collected.add(item);
                        }
                    } else if (!exclusive) {
                        collected.add(item);
                    }
                }
            }

            for(int k = 0; k < columnIds.length; ++k) {
                int columnId = columnIds[k];
                if (this.indexes[columnId] != null) {
                    for(int n = 0; n < this.indexes[columnId].size(); ++n) {
                        Object item = this.indexes[columnId].get(n);
                        if (!collected.contains(item)) {
                            if (item instanceof ExclusiveRecord) {
                                if (exclusive) {
                                    collected.add(item);
                                }
                            } else if (!exclusive) {
                                collected.add(item);
                            }
                        }
                    }
                }
            }
        }

        return collected;
    }

    /**
     * Reads the resource file line by line, resolves each non-blank name against it, and adds each
     * file that exists and is not already in rows. Returns how many were added. If the resource
     * file is missing, it returns 0.
     */
    public static final int importFromFile(ObjectList rows, VirtualFile resourceFile, int format, String encoding) throws SQLException {
        int added = 0;
        if (resourceFile.exists()) {
            RandomFile file = FileAccess.open(resourceFile, 6, format, new StatementOptions(0, null, null, null));
            int offset = 0;
            ByteBuilder lineBuffer = new ByteBuilder(100);
            byte[] readBuffer = new byte[512];

            int read;
            while((read = file.readLine(offset, lineBuffer, readBuffer)) > 0) {
                // The offset moves by the count readLine returns, so the next read starts where
                // this line ended.
                offset += read;
                String entryName = lineBuffer.getString(encoding);
                lineBuffer.reset();
                if (entryName != null && entryName.length() != 0) {
                    VirtualFile entryFile = resourceFile.resolve(entryName);
                    // In a cgp resource, a name with no extension is resolved with the ntx
                    // extension.
                    if (entryFile.getExtension() == null && "cgp".equalsIgnoreCase(resourceFile.getExtension())) {
                        entryFile = resourceFile.resolveWithExtension(entryName, "ntx");
                    }

                    if (entryFile.exists() && !rows.contains(entryFile)) {
                        rows.add(entryFile);
                        ++added;
                    }
                }
            }

            file.close();
            file = null;
        }

        return added;
    }

    /**
     * Appends one name per line, each ending in CR LF, to the end of baseDir's file, skipping
     * remote and missing entries. Does nothing for a remote baseDir. Returns 1 only when lines
     * were written and the file already had content, otherwise 0.
     */
    public static final int exportToFile(ObjectList rows, VirtualFile baseDir, int format, String encoding) throws SQLException {
        int written = 0;
        if (!(baseDir instanceof RemoteFile)) {
            ByteBuilder listBuffer = new ByteBuilder(100);

            for(int n = 0; n < rows.size(); ++n) {
                VirtualFile entry = (VirtualFile)rows.get(n);
                if (!(entry instanceof RemoteFile) && entry.exists()) {
                    String entryName;
                    // Entries in the same directory as baseDir are written by bare name. Other
                    // entries are written as a path made as short as possible.
                    if (java.util.Objects.equals(baseDir.getParent(), entry.getParent())) {
                        entryName = entry.getName();
                    } else {
                        entryName = entry.getPath();
                        String prefix = baseDir.getPathPrefix();
                        if (prefix != null && entryName.startsWith(prefix)) {
                            entryName = entryName.substring(prefix.length());
                        } else {
                            String basePath = baseDir.getParent().getFile().getPath();
                            String entryPath = entry.getFile().getPath();
                            if (entryPath.startsWith(basePath)) {
                                // If the base directory's path is /d and the entry is
                                // /d/sub/x.ntx, the name written is sub/x.ntx. The extra 1 skips
                                // the separator.
                                entryName = entryPath.substring(basePath.length() + 1);
                            }
                        }
                    }

                    listBuffer.write(StringCodec.encode(entryName, encoding));
                    listBuffer.append((byte)13);
                    listBuffer.append((byte)10);
                }
            }

            if (listBuffer.length() > 0) {
                RandomFile file = FileAccess.open(baseDir, 3, format, new StatementOptions(0, null, null, null));
                long end = file.length();
                file.write(end, listBuffer.toByteArray(listBuffer.length()), 0, listBuffer.length());
                file.close();
                if (end > 0L) {
                    written = 1;
                }
            }
        }

        return written;
    }

    /**
     * Finds the first line whose resolved file equals removeFile. Each later line is written back
     * starting at that line's offset, and the leftover tail is cut off. If the match was the first
     * line of the file, the resource file is deleted instead. Without a match the file is left as
     * it was.
     */
    public static final void removeFileEntry(VirtualFile resourceFile, VirtualFile removeFile, int format, String encoding) throws SQLException {
        if (resourceFile.exists()) {
            RandomFile file = FileAccess.open(resourceFile, 1, format, new StatementOptions(0, null, null, null));
            int offset = 0;
            ByteBuilder lineBuffer = new ByteBuilder(100);
            byte[] readBuffer = new byte[512];
            long writePos = -1L;

            int read;
            while((read = file.readLine(offset, lineBuffer, readBuffer)) > 0) {
                String entryName;
                // After the match, later lines are copied without being compared to removeFile.
                if (writePos >= 0L) {
                    // shift the following lines over the removed entry
                    lineBuffer.append((byte)13);
                    lineBuffer.append((byte)10);
                    file.write(writePos, lineBuffer.getBuffer(), 0, lineBuffer.length());
                    writePos += (long)lineBuffer.length();
                    lineBuffer.reset();
                } else {
                    entryName = lineBuffer.getString(encoding);
                    lineBuffer.reset();
                    if (entryName == null || entryName.length() == 0) {
                        offset += read;
                        continue;
                    }

                    VirtualFile entryFile = resourceFile.resolve(entryName);
                    if (entryFile.getExtension() == null && "cgp".equalsIgnoreCase(resourceFile.getExtension())) {
                        entryFile = resourceFile.resolveWithExtension(entryName, "ntx");
                    }

                    if (entryFile.equals(removeFile)) {
                        writePos = (long)offset;
                    }
                }

                offset += read;
            }

            // When writePos is 0, the file is neither truncated nor kept, since it is deleted
            // below once closed.
            if (writePos > 0L) {
                file.truncate(writePos);
            }

            file.close();
            file = null;
            if (writePos == 0L) {
                resourceFile.delete();
            }
        }

    }
}
