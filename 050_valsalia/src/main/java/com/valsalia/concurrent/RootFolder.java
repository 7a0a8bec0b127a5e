package com.valsalia.concurrent;

import java.io.File;

/**
 * The root a connection takes when its URL names no database path (DatabaseConnection.openDatabase):
 * tables are then named by their own paths, a relative one read from the given folder (the working
 * folder when none is given), and every path lies in it.
 */
public class RootFolder extends FilePath {
    private final ExecutionContext context;

    public RootFolder(File file, ExecutionContext context) {
        super(file == null ? new File("").getAbsoluteFile() : file, context);
        this.context = context;
    }

    @Override
    public DatabaseFile getChild(String name) {
        File child = new File(name);
        return child.isAbsolute() ? new FilePath(child, context) : super.getChild(name);
    }

    @Override
    public boolean contains(DatabaseFile other) {
        return true;
    }
}
