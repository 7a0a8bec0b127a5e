package com.valsalia.sql.admin;

import com.valsalia.msg.ConnectionHandle;
import com.valsalia.msg.GetServerInterface;
import com.valsalia.msg.channel.ServiceRegistry;

import java.awt.BorderLayout;
import java.sql.SQLException;
import java.util.TreeSet;

import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;

/** The catalogs the server's connections are using, and the database its URL names. */
public class CatalogsPanel extends AdminPanel {
    private final JLabel titleLabel = new JLabel("Server Catalogs");
    final DefaultListModel catalogs = new DefaultListModel();

    public CatalogsPanel(ServiceRegistry registry) {
        super(registry);
        setLayout(new BorderLayout());
        add(titleLabel, BorderLayout.NORTH);
        add(new JScrollPane(new JList(catalogs)), BorderLayout.CENTER);
    }

    protected JLabel getTitleLabel() {
        return titleLabel;
    }

    public void onOpen() {
        refresh();
    }

    protected void onConnectionEvent(int event, GetServerInterface source) {
        refresh();
    }

    public void refresh() {
        catalogs.clear();
        if (server == null)
            return;
        TreeSet<String> names = new TreeSet<>();
        if (server.getConfig().database != null)
            names.add(server.getConfig().database);
        Object[] connections = server.getConnections();
        for (int i = 0; i < connections.length; i++) {
            try {
                String c = ((ConnectionHandle) connections[i]).getCatalog();
                if (c != null)
                    names.add(c);
            } catch (SQLException e) {
                // a closed connection has no catalog
            }
        }
        for (String n : names)
            catalogs.addElement(n);
    }
}
