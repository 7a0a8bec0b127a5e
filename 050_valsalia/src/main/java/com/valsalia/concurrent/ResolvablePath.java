package com.valsalia.concurrent;

import java.io.File;
import java.sql.SQLException;

/** A path that stands for another one, which the file opener opens instead. */
public abstract class ResolvablePath extends DatabaseFile {
    protected ResolvablePath(File file) {
        super(file);
    }

    public abstract DatabaseFile resolve(boolean forOpen) throws SQLException;
}
