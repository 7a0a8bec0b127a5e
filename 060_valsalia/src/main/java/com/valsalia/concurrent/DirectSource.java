package com.valsalia.concurrent;

import java.io.File;

/**
 * A file opened through a file service rather than the local file system; ProxyFile reads and
 * writes it through the service's client.
 */
public class DirectSource extends PhysicalFile {
    final FileProxyClient client;

    public DirectSource(File file, FileConfig config, FileProxyClient client) {
        super(file, config);
        this.client = client;
    }
}
