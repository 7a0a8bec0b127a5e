package com.valsalia.xml.parse;

import com.valsalia.concurrent.ConnectionInfo;
import com.valsalia.concurrent.VirtualFile;

/**
 * An unparsed external entity: its name, system id, notation and the file the system id names.
 */
public class NDataSource {
    public final String name;
    public final String systemId;
    public final String notationName;
    public final VirtualFile file;
    public final ConnectionInfo config;

    public NDataSource(String name, String systemId, String notationName, VirtualFile file, ConnectionInfo config) {
        this.name = name;
        this.systemId = systemId;
        this.notationName = notationName;
        this.file = file;
        this.config = config;
    }
}
