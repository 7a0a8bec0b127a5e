/*
 * Builds the WriteContext stack used to access a database file. openBackend picks the bottom layer
 * from the path type: in-memory, resource, resolved path, virtual file, or a local file whose
 * class depends on bit 0x1000 of lockMode and on the running VM. openFiltered and openRaw then add
 * at most one layer on top. Memory files are returned as they are, crypted content gets a
 * CryptFile with the context key, and otherwise bit 0x1000 adds a buffer layer (BufferedFileLayer
 * or BlockBufferedLayer). initialize and the temp helpers use these methods to create and fill new
 * storage.
 */
package com.valsalia.concurrent;

import com.valsalia.global.SQLState;

import java.io.File;
import java.sql.SQLException;

public class FileFactory {

    public static WriteContext open(DatabaseFile path, int openMode, int lockMode, ExecutionContext e) throws SQLException {
        // Uses a default buffer size of 2048 bytes.
        return openFiltered(path, openMode, lockMode, e, 2048);
    }

    public static WriteContext openFiltered(DatabaseFile path, int openMode, int lockMode, ExecutionContext e, int bufferSize) throws SQLException {
        WriteContext ret = openBackend(path, openMode, lockMode, e, bufferSize);
        if (ret instanceof MemoryLockableFile) {
            return ret;
        }
        if (CryptFile.isCrypted(ret)) {
            try {
                // A context without crypt settings passes a null key.
                ret = new CryptFile(ret, e.crypt == null ? null : e.crypt.key);
            } catch (SQLException ee) {
                // Closing the backend before rethrowing keeps a failed CryptFile construction from
                // leaving the handle open.
                ret.close();
                throw ee;
            }
        } else if ((lockMode & 0x1000) != 0) {
            // On VM version 14 or later a CachedFile is returned without the extra buffer layer.
            if (SQLState.currentVMVersion >= 14
                    && ret instanceof CachedFile) {
                return ret;
            }
            ret = new BufferedFileLayer(ret, bufferSize);
        }
        return ret;
    }

    public static WriteContext openRaw(DatabaseFile path, int openMode, int lockMode, ExecutionContext e, int bufferSize) throws SQLException {
        // The backend gets -1 as its buffer size; openBackend only passes that value on when it
        // resolves a path.
        WriteContext ret = openBackend(path, openMode, lockMode, e, -1);
        if (ret instanceof MemoryLockableFile) {
            return ret;
        }
        if (CryptFile.isCrypted(ret)) {
            try {
                ret = new CryptFile(ret, e.crypt == null ? null : e.crypt.key);
            } catch (SQLException ee) {
                ret.close();
                throw ee;
            }
        } else if ((lockMode & 0x1000) != 0) {
            ret = new BlockBufferedLayer(ret, bufferSize);
        }
        return ret;
    }
    public static final DatabaseFile createTemp(String prefix, ExecutionContext e) throws SQLException {
        if (e.isMemoryTemp()) {
            return MemoryPath.create(false, "MEM", "TMP", e);
        } else {
            return new FilePath(
                    FilePath.newTempFile(prefix, "TMP", e.getTempDir(), true), e);
        }
    }

    public static final WriteContext createTempFile(String prefix, ExecutionContext e) throws SQLException {
        // A lockMode of 4096 is 0x1000, so for a FilePath openBackend returns a DirectLocalFile;
        // the result gets no CryptFile or buffer layer because openFiltered is not called.
        return openBackend(createTemp(prefix, e), 3, 4096, e , 2048);
    }

    protected static WriteContext openBackend(DatabaseFile path, int openMode, int lockMode, ExecutionContext e, int bufferSize) throws SQLException {
        if (path instanceof MemoryPath) {
            return new MemoryLockableFile(path.getName(), ((MemoryPath) path).getMemory(), openMode, e.timeout);
        }
        if (path instanceof ResourcePath) {
            return ResourcePath.openFile((ResourcePath) path, openMode, e);
        }
        if (path instanceof ResolvablePath) {
            // Resolves the path and starts the type checks again on the result.
            return openBackend(((ResolvablePath) path).resolve(true), openMode, lockMode, e, bufferSize);
        }
        if (path instanceof VirtualFile) {
            return new LocalFile((VirtualFile) path, openMode, e.timeout);
        }
        // Any path not matched above must be a FilePath, or the casts below throw
        // ClassCastException.
        if ((lockMode & 0x1000) == 0) {
            // NIO channel locking needs 1.5, or 1.4 without the Samba problem
            if (SQLState.currentVMVersion >= 15 || 
                    ( SQLState.currentVMVersion >= 14 && SQLState.hasLameNIO4Samba() == false)) {
                return new RandomAccessLocalFile(((FilePath) path).getFile(), openMode, e.timeout);
            }
            return new PlainLocalFile(((FilePath) path).getFile(), openMode, e.timeout);
        } else {
            return new DirectLocalFile(((FilePath) path).getFile(), openMode, e.timeout);
        }
    }

    /**
     * Writes the crypt header when a key is set, then the initial content.
     *
     * @param path storage to initialize
     * @param initString initial content, may be null or empty
     * @param lockMode
     * @param e
     * @throws SQLException
     */
    public static final void initialize(DatabaseFile path, byte[] initString, int lockMode, ExecutionContext e) throws SQLException {
        if (e.crypt != null && path instanceof FilePath) {
            // The header is written through the unwrapped backend in mode 0. That handle is closed
            // before the filtered open below checks the file with CryptFile.isCrypted.
            WriteContext raw = openBackend(path, 0, lockMode, e, 2048);
            try {
            raw.writeAt(0, CryptFile.buildHeader(e.crypt));
            } finally {
                raw.close();
            }
        }
        WriteContext file = open(path, 1, lockMode, e);
        try {
            // A null or empty initString leaves the content untouched after the open.
            if (initString != null && initString.length != 0) {
                file.writeAt(0,
                        initString);
            }
        } finally {
            file.close();
        }
        file = null;
    }

    public static DatabaseFile openPath(String path, ExecutionContext e) throws SQLException {
        int pathType = DatabaseFile.getType(path);
        DatabaseFile ret;
        switch (pathType) {
            case 1:
                // For "_memory_:abc" the name is everything after the first nine characters,
                // "abc"; a path of nine characters or fewer gives a null name.
                ret = MemoryPath.create(true, path.length() > "_memory_".length() + 1 ? path.substring("_memory_".length() + 1) : null, null, e);
                break;
            case 2:
            case 3:
            case 4:
            case 5:
                ret = ResourcePath.create(pathType, path, null, e);
                break;
            default:
                File parent = new File(path);
                try {
                    // If canonicalization throws, the path is used as given.
                    parent = parent.getCanonicalFile();
                } catch (Exception ex) {
                }
                ret = new FilePath(parent, e);
                break;
        }
        return ret;
    }
}
