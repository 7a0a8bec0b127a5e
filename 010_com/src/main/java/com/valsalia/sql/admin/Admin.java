package com.valsalia.sql.admin;

import com.dorlafen.msg.Server;
import com.valsalia.monitor.ui.ServerManagerFrame;

import java.awt.BorderLayout;
import java.sql.SQLException;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;

/**
 * The server administration window: the services of this machine's host (kept in
 * urlconfig.properties in the user's home), one row each; its button starts or stops the selected
 * one. ConnectionFrame opens it, or brings an open one forward.
 */
public class Admin extends ServerManagerFrame {
    private JList servers;
    private JButton action;

    public Admin() throws SQLException {
        super(AdminUtils.openConnection(0, "localhost", null, null, null, null, new ConnectionTableModel()));
        setTitle("Servers");
        servers = new JList(serverList);
        action = new JButton("Start Server");
        servers.addListSelectionListener(this::onSelectionChanged);
        action.addActionListener(e -> toggleSelectedServer());
        Object[] services = getServerManager().getServices();
        for (int i = 0; i < services.length; i++) {
            serverList.addElement(((Server) services[i]).getName());
        }
        getContentPane().add(new JScrollPane(servers), BorderLayout.CENTER);
        getContentPane().add(action, BorderLayout.SOUTH);
        onSelectionChanged(null);
        setSize(400, 300);
    }

    @Override
    protected JList getServerJList() {
        return servers;
    }

    @Override
    protected JButton getActionButton() {
        return action;
    }

    /** The button names what it would do to the selected server, and is off when none is selected. */
    @Override
    protected void onSelectionChanged(ListSelectionEvent e) {
        if (action == null) {
            return;
        }
        Server selected = getSelectedServer();
        action.setEnabled(selected != null);
        boolean active = false;
        try {
            active = selected != null && selected.isActive();
        } catch (SQLException ex) {
            // a server whose state can't be read is offered a start
        }
        action.setText(active ? "Stop Server" : "Start Server");
    }

    public static void main(String[] args) throws SQLException {
        new Admin().setVisible(true);
    }
}
