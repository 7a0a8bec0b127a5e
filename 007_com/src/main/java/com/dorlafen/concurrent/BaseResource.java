package com.dorlafen.concurrent;

import java.sql.SQLException;

/**
 * A resource opened on a file and shared through a pool: a session with a server, a compressed
 * file, a database. {@link #obtain} gets it from the pool of its class, {@link #close} hands it
 * back; the last user's close releases it.
 */
public abstract class BaseResource extends OpenableResource {
    /** The access mode the resources open their files with. */
    protected static int accessMode = 0;

    protected FileObject target;
    protected final ConnectOptions options;

    protected BaseResource(String name, FileObject file, int mode, int flags, ConnectOptions options, int idleTimeout)
            throws SQLException {
        super(name, file == null ? null : file.getPath(), mode, flags, idleTimeout);
        this.target = file;
        this.options = options;
    }

    /** What the resource is, for messages. */
    protected abstract String describe();

    /** The pool the resources of this class are shared through. */
    protected abstract ObjectPool getPool();

    /** Lets go of what the resource holds open. */
    public abstract void release() throws SQLException;

    public FileObject getTarget() {
        return target;
    }

    public String getDisplayName() {
        return describe() + " " + type;
    }

    /** The resource of pool for file, opened when the pool holds no open one. */
    protected static BaseResource obtain(ObjectPool pool, FileObject file) throws SQLException {
        Object got = pool.acquire(file.getKey(), accessMode, file, 0, file.getOptions());
        if (!(got instanceof BaseResource)) {
            throw com.dorlafen.global.ExceptionFactory.create("ExecutionContext Interrupted Exception: failed to open "
                    + file + ".", 721152);
        }
        return (BaseResource) got;
    }

    protected void onClose() throws SQLException {
        getPool().remove(target == null ? name : target.getKey(), this);
        release();
    }

    /** Hands a resource back; null is ignored. */
    public static void close(BaseResource resource) throws SQLException {
        if (resource != null) {
            resource.releaseHandle();
        }
    }
}
