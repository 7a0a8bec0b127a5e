package com.ellerel.meddream.util.pacs;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import org.dcm4che3.net.ApplicationEntity;
import org.dcm4che3.net.Connection;
import org.dcm4che3.net.Device;
import org.dcm4che3.tool.storescu.StoreSCU;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A utility for testing if a connection can be established to a remote PACS.
 * <p>
 * This utility creates an association with the remote PACS and sends C-ECHO
 * command.
 */
@Deprecated
public class PacsEchoUtil {
    private static final Logger LOGGER = LoggerFactory.getLogger(PacsEchoUtil.class);

    private PacsEchoUtil() {
    }

    /**
     * Verifies if configured PACS is accessible and responds to C-ECHO command
     * correctly. The local node is given as {@code AET} or {@code AET@host:port};
     * the remote node is given as {@code AET@host:port}.
     *
     * @param bind the local SCU client configuration (can not be null)
     * @param connect the remote PACS node configuration (can not be null)
     * @return {@code true} if PACS is accessible, {@code false} otherwise
     * @throws PacsConfigurationException if either configuration is missing or malformed
     */
    public static boolean echo(String bind, String connect) throws IOException {
        // Both strings are parsed before any network objects exist, so bad configuration throws
        // rather than returning false.
        PacsNode remoteNode = PacsNode.createRemotePacsNode(connect);

        PacsNode localNode = PacsNode.createLocalPacsNode(bind);

        Device device = new Device("MedDreamStoreSCU");
        Connection conn = new Connection();
        device.addConnection(conn);
        ApplicationEntity ae = new ApplicationEntity(localNode.getAet());
        device.addApplicationEntity(ae);
        ae.addConnection(conn);
        StoreSCU storeSCU = new StoreSCU(ae);

        // The remote AET goes into the association request as the called title, while the local
        // AET names the calling application entity.
        storeSCU.getAAssociateRQ().setCalledAET(remoteNode.getAet());

        storeSCU.getRemoteConnection().setHostname(remoteNode.getHost());
        storeSCU.getRemoteConnection().setPort(remoteNode.getPort());

        // Each call gets its own executors. Both are shut down in finally, so no threads outlive
        // the echo.
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        ScheduledExecutorService scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        device.setExecutor(executorService);
        device.setScheduledExecutor(scheduledExecutorService);

        try {
            // Any failure while opening or echoing is logged and becomes a false result, not an
            // exception.
            storeSCU.open();
            storeSCU.echo();
            LOGGER.info("ECHO successfully sent to {}", connect);
            return true;
        } catch (Exception e) {
            // The guard skips building the concatenated message when error logging is off.
            if (LOGGER.isErrorEnabled()) {
                LOGGER.error("ECHO failed to " + connect, e);
            }
        } finally {
            try {
                storeSCU.close();
            } catch (InterruptedException e) {
                LOGGER.info("Created association to {} can not be closed", connect);
                Thread.currentThread().interrupt();
            } finally {
                executorService.shutdown();
                scheduledExecutorService.shutdown();
            }
        }

        return false;
    }
}
