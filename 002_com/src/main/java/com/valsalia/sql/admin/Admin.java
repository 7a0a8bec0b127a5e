package com.valsalia.sql.admin;

import com.valsalia.msg.GetServerInterface;
import com.valsalia.msg.ServerInfo;
import com.valsalia.msg.channel.ServiceRegistry;
import com.valsalia.msg.session.ConnectionWindow;
import com.valsalia.msg.support.RegistryFactory;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.sql.SQLException;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JScrollPane;

/**
 * The window of a whole registry: the servers it holds, one row each; a double click opens the
 * server's AdminFrame. It shows the registry of this JVM, made when there is none.
 */
public class Admin extends ConnectionWindow {
    final DefaultListModel servers = new DefaultListModel();
    final JList list = new JList(servers);

    public Admin() throws SQLException {
        super(registry());
        setTitle("Server Instance");
        getContentPane().add(new JScrollPane(list), BorderLayout.CENTER);
        list.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2)
                    openSelected();
            }
        });
        refresh();
        setSize(400, 300);
    }

    private static ServiceRegistry registry() throws SQLException {
        ServiceRegistry r = ServiceRegistry.getRegistered();
        if (r == null) {
            r = RegistryFactory.create(0, null, null, null, null, null, new ServiceEventHandler());
            ServiceRegistry.register(r);
        }
        return r;
    }

    /** Opens the AdminFrame of the selected server, or brings its open one forward. */
    void openSelected() {
        int i = list.getSelectedIndex();
        if (i < 0)
            return;
        ServerInfo server = getService().getServer(i);
        ConnectionWindow open = findWindow(server);
        if (open != null) {
            open.requestFocus();
            return;
        }
        AdminFrame frame = new AdminFrame(getService());
        frame.setBounds(getLocation().x + 10, getLocation().y + 10, 780, 580);
        frame.showServer(server);
        frame.setVisible(true);
    }

    private void refresh() {
        servers.clear();
        for (int i = 0; i < getService().getServerCount(); i++) {
            ServerInfo s = getService().getServer(i);
            servers.addElement(s.getName() + "  " + s.getUrl());
        }
    }

    protected void onClosing(WindowEvent event) {
    }

    public void doTransaction(int event, GetServerInterface source) {
        if (event == 102 || event == 103 || event == 104)
            refresh();
    }

    public void onServiceEvent(int eventKind, ServerInfo service) {
        refresh();
    }
}
