package com.valsalia.concurrent;

import com.valsalia.global.SQLState;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;

/** A database folder or file on the local disk that the file opener opens by its File. */
public class FilePath extends DatabaseFile {
    private final ExecutionContext context;

    public FilePath(File file, ExecutionContext context) {
        super(file);
        this.context = context;
    }

    public File getFile() {
        return file;
    }

    @Override
    public DatabaseFile getChild(String name) {
        return new FilePath(new File(file, name), context);
    }

    @Override
    public DatabaseFile getParent() {
        File parent = file.getAbsoluteFile().getParentFile();
        return parent == null ? null : new FilePath(parent, context);
    }

    /** A new empty file prefix...suffix in dir; removed when the VM exits if deleteOnExit. */
    public static File newTempFile(String prefix, String suffix, File dir, boolean deleteOnExit) throws SQLException {
        try {
            File f = File.createTempFile(prefix.length() < 3 ? prefix + "___" : prefix, "." + suffix, dir);
            if (deleteOnExit)
                f.deleteOnExit();
            return f;
        } catch (IOException e) {
            throw SQLState.SQLException("Failed to create a temporary file in " + dir, e, 393216);
        }
    }
}
