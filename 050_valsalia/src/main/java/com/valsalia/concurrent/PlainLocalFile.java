package com.valsalia.concurrent;

import java.io.File;
import java.sql.SQLException;

/** The local file opened on VMs whose channel locks can't be used: a RandomAccessLocalFile. */
public class PlainLocalFile extends RandomAccessLocalFile {
    public PlainLocalFile(File path, int mode, int timeout) throws SQLException {
        super(path, mode, timeout);
    }
}
