package com.valsalia.sql.admin;

import com.valsalia.msg.GetServerInterface;
import com.valsalia.msg.channel.ServiceRegistry;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.sql.SQLException;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/** Starts and stops the server. */
public class ServerControlPanel extends AdminPanel {
    private final JLabel titleLabel = new JLabel("Server Control");
    final JButton startButton = new JButton("Start Server");
    final JButton stopButton = new JButton("Stop Server");
    private final JLabel state = new JLabel();

    public ServerControlPanel(ServiceRegistry registry) {
        super(registry);
        setLayout(new BorderLayout());
        add(titleLabel, BorderLayout.NORTH);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
        buttons.add(startButton);
        buttons.add(stopButton);
        buttons.add(state);
        add(buttons, BorderLayout.CENTER);
        startButton.addActionListener(e -> apply(false));
        stopButton.addActionListener(e -> apply(true));
    }

    private void apply(boolean stop) {
        try {
            serverHost.applyServiceState(server, stop);
        } catch (SQLException e) {
            showError(e);
        }
        refresh();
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

    public void refresh() {
        boolean running = server != null && server.isRunning();
        state.setText(server == null ? "" : running ? "running" : "stopped");
        startButton.setEnabled(server != null && !running);
        stopButton.setEnabled(running);
    }
}
