package com.valsalia.concurrent;

import java.io.File;

/**
 * A file made for the time an operation runs (a table or memo being rebuilt); it goes away with
 * the VM unless it is renamed into place.
 */
public class TransientFile extends FileEntry {
    public TransientFile(File file) {
        super(file);
    }
}
