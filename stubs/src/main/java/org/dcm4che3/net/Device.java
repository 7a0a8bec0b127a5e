package org.dcm4che3.net;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledExecutorService;

/**
 * Stand-in for the dcm4che3 toolkit's device (not served by the registries here): a named holder
 * of connections, application entities and the executors they run on.
 */
public class Device {
    private final String deviceName;
    private final List<Connection> connections = new ArrayList<>();
    private final List<ApplicationEntity> applicationEntities = new ArrayList<>();
    private Executor executor;
    private ScheduledExecutorService scheduledExecutor;

    public Device(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void addConnection(Connection connection) {
        connections.add(connection);
    }

    public void addApplicationEntity(ApplicationEntity ae) {
        applicationEntities.add(ae);
        ae.setDevice(this);
    }

    public void setExecutor(Executor executor) {
        this.executor = executor;
    }

    public Executor getExecutor() {
        return executor;
    }

    public void setScheduledExecutor(ScheduledExecutorService scheduledExecutor) {
        this.scheduledExecutor = scheduledExecutor;
    }

    public ScheduledExecutorService getScheduledExecutor() {
        return scheduledExecutor;
    }
}
