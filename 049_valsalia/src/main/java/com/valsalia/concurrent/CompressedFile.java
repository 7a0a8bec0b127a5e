package com.valsalia.concurrent;

import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

/**
 * An open archive shared by its users: the archive file (accessor) and its index (worker), opened
 * on the first acquire and dropped once no user holds it for the options' delayed close time.
 */
class CompressedFile {
    private static final Hashtable open = new Hashtable();
    private static Timer closer;

    AbstractFile accessor;
    ArchiveStorage worker;
    private int users;

    private CompressedFile(AbstractFile accessor, ArchiveStorage worker) {
        this.accessor = accessor;
        this.worker = worker;
    }

    static CompressedFile acquire(AbstractFile accessor) throws SQLException {
        synchronized (open) {
            CompressedFile pf = (CompressedFile) open.get(accessor.getPath());
            if (pf == null) {
                pf = new CompressedFile(accessor, ArchiveStorage.openArchive(accessor));
                open.put(accessor.getPath(), pf);
            }
            pf.users++;
            return pf;
        }
    }

    static void releaseHandle(final CompressedFile pf, FileOptions options) {
        if (pf == null) {
            return;
        }
        synchronized (open) {
            if (--pf.users > 0) {
                return;
            }
            int delay = options == null ? -1 : options.delayedCloseMillis;
            if (delay <= 0) {
                open.remove(pf.accessor.getPath());
                return;
            }
            if (closer == null) {
                closer = new Timer(true);
            }
            closer.schedule(new TimerTask() {
                public void run() {
                    synchronized (open) {
                        if (pf.users == 0 && open.get(pf.accessor.getPath()) == pf) {
                            open.remove(pf.accessor.getPath());
                        }
                    }
                }
            }, delay);
        }
    }
}
