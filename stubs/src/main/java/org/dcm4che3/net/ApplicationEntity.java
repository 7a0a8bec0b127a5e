package org.dcm4che3.net;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the dcm4che3 toolkit's application entity (not served by the registries here):
 * its AE title and connections.
 */
public class ApplicationEntity {
    private final String aeTitle;
    private final List<Connection> connections = new ArrayList<>();
    private Device device;

    public ApplicationEntity(String aeTitle) {
        this.aeTitle = aeTitle;
    }

    public String getAETitle() {
        return aeTitle;
    }

    public void addConnection(Connection connection) {
        connections.add(connection);
    }

    public List<Connection> getConnections() {
        return connections;
    }

    public Device getDevice() {
        return device;
    }

    void setDevice(Device device) {
        this.device = device;
    }
}
