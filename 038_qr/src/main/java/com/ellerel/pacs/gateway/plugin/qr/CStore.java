/*
 * Sends one DICOM image to a remote PACS by C-STORE. The input stream is copied to a temporary
 * file, and that file's absolute path is passed to CStoreSCUFactory.executeCStore with the
 * configured host, port and AE titles. The temporary file is deleted in a finally block whatever
 * the outcome.
 */
package com.ellerel.pacs.gateway.plugin.qr;

import com.garberex.dicom.scu.CStoreSCUFactory;
import com.ellerel.pacs.gateway.sdk.StorageAPI;
import com.ellerel.pacs.gateway.sdk.model.ExtraParameters;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Image sender to external pacs.
 */
public class CStore implements StorageAPI {
    private static final Logger LOG = LoggerFactory.getLogger(CStore.class);

    // Configuration
    private String localAET;
    private String remoteAET;
    private String remoteHost;
    private int remotePort;


    @Override
    public void store(InputStream imageInputStream, ExtraParameters extraParameters) {
        // The extra parameters are ignored, so both overloads store the same way.
        store(imageInputStream);
    }

    @Override
    public void store(InputStream imageInputStream) {
        Path tmpPath = null;
        try {
            tmpPath = Files.createTempFile("qr", "cstore");
            try (OutputStream out = Files.newOutputStream(tmpPath)) {
                // The input is read to its end but not closed here; the caller keeps ownership.
                copy(imageInputStream, out, new byte[4096]);
            }
            CStoreSCUFactory.executeCStore(remoteHost, remotePort, localAET, remoteAET,
                    tmpPath.toAbsolutePath().toString());
        } catch (Exception e) {
            LOG.error("Failed to store local AET:{}, remote:{}@{}:{}",
                    localAET, remoteAET, remoteHost, remotePort);
            throw new QRPluginException("Failed to store", e);
        } finally {
            removeTemp(tmpPath);
        }
    }

    /**
     * tmpPath is null when createTempFile itself failed. A delete error is only logged, so it
     * cannot replace an exception already thrown from store.
     */
    private static void removeTemp(Path tmpPath) {
        if (tmpPath != null) {
            try {
                Files.delete(tmpPath);
            } catch (IOException e) {
                LOG.error("Files delete failed in path={} with error", tmpPath, e);
            }
        }
    }

    private static void copy(InputStream input, OutputStream output, byte[] buffer) throws IOException {
        int n;
        // read returns -1 at end of stream; only the n bytes actually read are written.
        while (-1 != (n = input.read(buffer))) {
            output.write(buffer, 0, n);
        }
    }
}
