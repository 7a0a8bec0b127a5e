package com.dorlafen.concurrent;

import com.dorlafen.global.ExceptionFactory;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A lock on a byte range of a file, held by an owner (a transaction, a statement or null). The
 * ranges of every file are kept in one table of this JVM, so two connections of one JVM see each
 * other's locks. Shared locks go together; an exclusive lock keeps out every other lock of an
 * overlapping range, except one of the same owner.
 */
public class LockHandle {
    private static final Map<String, List<LockHandle>> table = new HashMap<String, List<LockHandle>>();

    private final String file;
    private final Object owner;
    private final long start;
    private final long length;
    private final boolean shared;
    private boolean released;

    private LockHandle(String file, Object owner, long start, long length, boolean shared) {
        this.file = file;
        this.owner = owner;
        this.start = start;
        this.length = length;
        this.shared = shared;
    }

    /** A lock kept by its owner outside the file table, such as a row range of a document. */
    protected LockHandle(Object owner) {
        this(null, owner, 0L, 0L, false);
    }

    public Object getOwner() {
        return owner;
    }

    public long getStart() {
        return start;
    }

    public long getLength() {
        return length;
    }

    public boolean isShared() {
        return shared;
    }

    /** 1 for a shared lock, 2 for an exclusive one. */
    public int getMode() {
        return shared ? 1 : 2;
    }

    private boolean overlaps(long s, long len) {
        return s < start + length && start < s + len;
    }

    private static boolean conflicts(List<LockHandle> held, Object owner, long start, long len, boolean shared) {
        for (int i = 0; i < held.size(); i++) {
            LockHandle h = held.get(i);
            if (h.overlaps(start, len) && !(shared && h.shared) && (owner == null || h.owner != owner)) {
                return true;
            }
        }
        return false;
    }

    /** Locks the range, waiting up to timeout milliseconds while another holder has it. */
    public static LockHandle acquire(String file, Object owner, long start, long len, boolean shared, int timeout)
            throws SQLException {
        long deadline = System.currentTimeMillis() + Math.max(timeout, 0);
        synchronized (table) {
            while (true) {
                List<LockHandle> held = table.get(file);
                if (held == null) {
                    held = new ArrayList<LockHandle>();
                    table.put(file, held);
                }
                if (!conflicts(held, owner, start, len, shared)) {
                    LockHandle lock = new LockHandle(file, owner, start, len, shared);
                    held.add(lock);
                    return lock;
                }
                long wait = deadline - System.currentTimeMillis();
                if (wait <= 0) {
                    throw ExceptionFactory.create("Failed to lock " + file + " at " + start + " in " + timeout
                            + " msecs: another connection holds it.", 721152);
                }
                try {
                    table.wait(wait);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    throw ExceptionFactory.create("Interrupted while waiting for a lock on " + file, 721152);
                }
            }
        }
    }

    /** Whether a lock of the range is held (a shared check ignores shared locks). */
    public static boolean isLocked(String file, long start, long len, boolean shared) {
        synchronized (table) {
            List<LockHandle> held = table.get(file);
            return held != null && conflicts(held, null, start, len, shared);
        }
    }

    public void release() {
        synchronized (table) {
            if (released) {
                return;
            }
            released = true;
            List<LockHandle> held = table.get(file);
            if (held != null) {
                held.remove(this);
                if (held.isEmpty()) {
                    table.remove(file);
                }
            }
            table.notifyAll();
        }
    }

    public static void release(LockHandle lock) throws SQLException {
        if (lock != null) {
            lock.release();
        }
    }

    public static void releaseAll(LockHandle[] locks) throws SQLException {
        if (locks != null) {
            for (int i = 0; i < locks.length; i++) {
                release(locks[i]);
            }
        }
    }
}
