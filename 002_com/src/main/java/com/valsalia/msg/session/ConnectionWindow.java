package com.valsalia.msg.session;

import com.valsalia.msg.GetServerInterface;
import com.valsalia.msg.ServerInfo;
import com.valsalia.msg.TransactionListener;
import com.valsalia.msg.channel.ServiceConfigHandler;
import com.valsalia.msg.channel.ServiceRegistry;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.JFrame;

/**
 * A window of the admin program over one registry. While open it is signed on with the registry,
 * for its transactions and for the changes of its server list, and it is one of the registry's
 * windows.
 */
public abstract class ConnectionWindow extends JFrame implements TransactionListener, ServiceConfigHandler {
    private final ServiceRegistry service;

    protected ConnectionWindow(ServiceRegistry service) {
        this.service = service;
        service.onOpen(this);
        service.getConfigHandles().add(this);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                onClosing(e);
                close(e);
            }
        });
    }

    public ServiceRegistry getService() {
        return service;
    }

    /** The registry's window that shows the server, or null. */
    public ConnectionWindow findWindow(ServerInfo server) {
        Vector windows = service.getConfigHandles();
        for (int i = 0; i < windows.size(); i++) {
            Object w = windows.elementAt(i);
            if (w instanceof ConnectionWindow && w != this && server.equals(((ConnectionWindow) w).getServerInfo()))
                return (ConnectionWindow) w;
        }
        return null;
    }

    /** The server the window shows, or null for a window of the whole registry. */
    public ServerInfo getServerInfo() {
        return null;
    }

    protected abstract void onClosing(WindowEvent event);

    /** Signs the window off the registry and disposes of it. */
    public void close(Object reason) {
        service.onClose(this);
        service.getConfigHandles().remove(this);
        dispose();
    }

    public abstract void doTransaction(int event, GetServerInterface source) throws SQLException;

    public abstract void onServiceEvent(int eventKind, ServerInfo service);
}
