/*
 * Keeps a lazily created map from a value to the collectors registered for it. Static helpers
 * maintain a text file of related file names, one per line ending in CR LF. writeNamesTo appends
 * names, readNamesInto resolves each line to an existing sibling path, and truncateAfter cuts one
 * entry out by shifting later lines over it. Subclasses supply release, which finalization also
 * calls.
 */
package com.valsalia.sql;

import com.dorlafen.global.ByteBuilder;
import com.dorlafen.global.ObjectHashMap;
import com.dorlafen.global.ObjectList;
import com.dorlafen.global.StringUtil;
import com.dorlafen.global.ValueConverter;
import com.dorlafen.global.ValueList;
import com.dorlafen.sql.DbValue;
import com.valsalia.concurrent.AbstractByteStore;
import com.valsalia.concurrent.FileFactory;
import com.valsalia.concurrent.FileObject;
import com.valsalia.concurrent.ResourcePath;
import com.valsalia.concurrent.StorageConfig;
import java.sql.SQLException;

public abstract class ItemCollector extends RowBuffers {

    protected void finalize() throws SQLException {
        release();
    }

    public abstract void release() throws SQLException;

    /**
     * Keys are DbValue objects or null; each maps to an ObjectList of collectors without
     * duplicates.
     */
    transient protected ObjectHashMap cache = null;

    protected void addToCache(Object key, DbValue value, Object collector) throws
            SQLException {
        // A null collector registers nothing. The map is created and filled under the lock on this
        // object, and each collector is listed at most once per value.
        if (collector != null) {
            synchronized (this) {
                if (cache == null)
                    cache = new ObjectHashMap();

                ObjectList keyList = (ObjectList) cache.get(value);
                if (keyList == null) {
                    keyList = new ObjectList(8);
                    cache.put(value, keyList);
                }
                if ((!keyList.contains(collector)))
                    keyList.add(collector);
            }
        }
    }

    public ObjectList collectCached(Object provider, DbValue[] originals,
                                    boolean virtualGroup) throws
            SQLException {
        ObjectList newIndice = new ObjectList();
        if (cache != null) {
            // Collectors under the null key come first, then those for each original in order.
            // ByteArrayComparator instances are kept only for a virtual group, and all others only
            // otherwise.
            final ObjectList noCondition = (ObjectList) cache.get(null);
            if (noCondition != null) {
                for (int i = 0; i < noCondition.length(); i++) {
                    Object ind = noCondition.get3(i);
                    if (ind instanceof ByteArrayComparator) {
                        if (virtualGroup)
                            newIndice.add(ind);
                    } else {
                        if (!virtualGroup)
                            newIndice.add(ind);
                    }
                }
            }
            {
                for (int i = 0; i < originals.length; i++) {

                    ObjectList indice = (ObjectList)
                                              cache.get(originals[i]);
                    if (indice == null)
                        continue;
                    for (int j = 0; j < indice.length(); j++) {
                        Object ind = indice.get3(j);
                        // A collector already gathered under an earlier value is skipped, so each
                        // appears once in the result.
                        if (newIndice.contains(ind)) {
                        } else if (ind instanceof ByteArrayComparator) {
                            if (virtualGroup)
                                newIndice.add(ind);
                        } else {
                            if (!virtualGroup)
                                newIndice.add(ind);
                        }
                    }
                }
            }
        }
        return newIndice;
    }

    public boolean containsIn(ColumnInfo
                                 indiceBuffer, DbValue keyColumn) {
        // Expects cache to exist; only the first addToCache with a non-null collector creates it.
        ObjectList ol = (ObjectList) cache.get(keyColumn);

        return ol != null && ol.contains(indiceBuffer);
    }

    public static final int writeNamesTo(ValueList nameList,
                                         ResourcePath tblDir, int cnnHint, String encoding) throws
            SQLException {
        int rst = 0;
        // Only a FileObject target is written; for any other target the method returns 0 without
        // touching anything.
        if (tblDir instanceof FileObject) {
            ByteBuilder sb = new ByteBuilder(100);
            String filename;
            ResourcePath file;
            for (int i = 0; i < nameList.length(); i++) {
                // Every element must be a ResourcePath; only existing FileObject entries are
                // written.
                file = (ResourcePath) nameList.get3(i);
                if (file instanceof FileObject &&
                        file.exists()) {
                    // A file beside the target keeps its full path. Elsewhere the URI loses the
                    // target's parent path as a prefix, or else the file system path loses the
                    // parent directory and its separator. If neither prefix fits, the URI is
                    // written as is.
                    if (ValueConverter.valuesEqual(tblDir.getParent(),
                            file.getParent(),false))
                        filename = file.getFullPath();
                    else {
                        filename = file.getUri();
                        String prefix = tblDir.getParentPath();
                        if (prefix != null && filename.startsWith(prefix))
                            filename = filename.substring(prefix.length());
                        else {
                            String dirPath = ( ( FileObject ) tblDir.getParent() ).toFile().getPath();
                            String filePath = ( ( FileObject ) file ).toFile().getPath();
                            if (filePath.startsWith(dirPath))
                                filename = filePath.substring(dirPath.length() + 1);
                        }
                    }
                    sb.write(StringUtil.getBytes(filename,encoding));
                    sb.writeRawByte((byte) 13);
                    sb.writeRawByte((byte) 10);
                }
            }
            if (sb.size() > 0) {
                AbstractByteStore raf = FileFactory.open(tblDir,
                    3, cnnHint,
                    new StorageConfig(0,
                                          null, null, null));
                long pos;
                // All lines go in one write at the current end, so existing entries are kept.
                try {
                    pos = raf.getEnd();
                    raf.writeBytesAt(pos, sb.ensureCapacity(sb.size()), 0, sb.size());
                } finally {
                    raf.close();
                }
                raf = null;
                // The result is 1 only when the file already had content before this append;
                // writing into an empty file returns 0.
                if (pos > 0)
                    rst = 1;
            }

        }
        return rst;
    }

    public static final int readNamesInto(ValueList rowBuffers,ResourcePath tblDir,int cnnHint,
                                          String encoding) throws SQLException {
        int nRows = 0;
        if (tblDir.exists()) {
            AbstractByteStore raf = FileFactory.open(tblDir,
                    6, cnnHint,
                    new StorageConfig(0, null, null, null));
            int ps = 0;
            ByteBuilder sb = new ByteBuilder(100);
            byte[] buff = new byte[512];
            String sqls = null;
            int offset = 0;
            try {
            // readLine gets the running offset ps, and its result advances ps; a result of 0 or
            // less ends the loop.
            while ( (offset = raf.readLine(ps,sb, buff)) > 0) {
                ps += offset;

                sqls = sb.decode(encoding);
                sb.clear();

                if (sqls == null || sqls.length() == 0)
                    continue;

                ResourcePath nf = tblDir.resolveSibling(sqls);
                // A name without an extension, next to a target whose extension is cgp in any
                // case, resolves with extension ntx instead.
                if (nf.getExtension() == null
                    && "cgp". equalsIgnoreCase(
                        tblDir.getExtension())) {
                    nf = tblDir.resolveWith(sqls, "ntx");
                }
                if (nf.exists()) {
                    // Only existing paths not already in rowBuffers are added and counted, so the
                    // return is the number of new entries.
                    if (!rowBuffers.contains(nf)) {
                        rowBuffers.add(nf);
                        nRows++;
                    }
                }

            }
            } finally {
            raf.close();
            }
            raf = null;
        }
        return nRows;
    }

    public static final void truncateAfter(ResourcePath tblDir,
                                           ResourcePath nf, int cnnHint,String encoding) throws SQLException {
        if (tblDir.exists()) {
            AbstractByteStore raf = FileFactory.open(tblDir,
                    1, cnnHint,
                    new StorageConfig(0, null, null, null));
            int ps = 0;
            ByteBuilder sb = new ByteBuilder(100);
            byte[] buff = new byte[512];
            String sqls = null;
            int offset = 0;
            long truncateBeginningFrom = -1;
            try {
            while ( (offset = raf.readLine(ps,sb, buff)) > 0) {
                // After the match, every later line, including any further copy of nf, is written
                // back with CR LF at truncateBeginningFrom, moving it down over the removed line.
                if (truncateBeginningFrom >= 0) {
                    sb.writeRawByte((byte) 13);
                    sb.writeRawByte((byte) 10);
                    raf.writeBytesAt(truncateBeginningFrom,sb.rawBuffer(),0,sb.size());
                    truncateBeginningFrom += sb.size();
                    sb.clear();
                } else {
                    sqls = sb.decode(encoding);
                    sb.clear();

                    if (sqls == null || sqls.length() == 0) {
                        ps += offset;
                        continue;
                    }

                    ResourcePath uri2 = tblDir.resolveSibling(sqls);
                    if (uri2.getExtension() == null
                        &&"cgp". equalsIgnoreCase(
                            tblDir.getExtension())) {
                        uri2 = tblDir.resolveWith(sqls, "ntx");
                    }
                    // Only the first line that resolves to nf is recorded; its start offset is
                    // where the shift begins.
                    if (uri2.equals(nf))
                        truncateBeginningFrom = ps;
                }
                ps += offset;

            }
            // A positive end marks what remains. If the match was the first line and nothing
            // followed, the offset stays 0 and the file is deleted after closing. With no match
            // the file is left unchanged.
            if (truncateBeginningFrom > 0L) {
                raf.truncate(truncateBeginningFrom);
            }
            } finally {
            raf.close();
            }
            raf = null;
            if (truncateBeginningFrom == 0L) {
                tblDir.delete();
            }
        }
    }

}
