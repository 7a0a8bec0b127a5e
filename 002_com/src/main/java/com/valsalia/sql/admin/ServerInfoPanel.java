package com.valsalia.sql.admin;

import com.valsalia.msg.GetServerInterface;
import com.valsalia.msg.channel.ServiceRegistry;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

/** The server's settings and state: name, URL, state, autorun and log. */
public class ServerInfoPanel extends AdminPanel {
    private final JLabel titleLabel = new JLabel("Server Information");
    private final JLabel name = new JLabel();
    private final JLabel url = new JLabel();
    private final JLabel state = new JLabel();
    private final JLabel autorun = new JLabel();
    private final JLabel log = new JLabel();

    public ServerInfoPanel(ServiceRegistry registry) {
        super(registry);
        setLayout(new BorderLayout());
        add(titleLabel, BorderLayout.NORTH);
        JPanel grid = new JPanel(new GridLayout(5, 2));
        String[] labels = {" Name", " URL", " State", " Auto run", " Log file"};
        JLabel[] values = {name, url, state, autorun, log};
        for (int i = 0; i < labels.length; i++) {
            grid.add(new JLabel(labels[i]));
            grid.add(values[i]);
        }
        add(grid, BorderLayout.CENTER);
    }

    protected JLabel getTitleLabel() {
        return titleLabel;
    }

    public void onOpen() {
        refresh();
    }

    protected void onServerStatus(int event, GetServerInterface source) {
        refresh();
    }

    /** Shows the server's current settings and state. */
    public void refresh() {
        if (server == null)
            return;
        name.setText(server.getName());
        url.setText(server.getUrl());
        state.setText(server.isRunning() ? "running" : "stopped");
        autorun.setText(String.valueOf(server.isAutorun()));
        log.setText(server.isLogEnabled() ? server.getLogFile() : "");
    }
}
