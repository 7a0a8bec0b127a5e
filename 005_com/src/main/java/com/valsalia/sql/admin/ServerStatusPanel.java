package com.valsalia.sql.admin;

import com.dorlafen.msg.ConnectionPool;
import com.dorlafen.msg.Endpoint;
import com.dorlafen.msg.server.ServiceHost;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.sql.SQLException;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The "Server Information" page: name, URL, state and start time of the selected service.
 */
public class ServerStatusPanel extends AbstractAdminPanel {
  private final JLabel titleLabel = new JLabel("Server Information");
  private final JLabel nameLabel = new JLabel();
  private final JLabel urlLabel = new JLabel();
  private final JLabel stateLabel = new JLabel();
  private final JLabel timeLabel = new JLabel();

  public ServerStatusPanel(ServiceHost server, ConnectionPool connection) {
    super(server, connection);
    setLayout(new BorderLayout());
    add(titleLabel, BorderLayout.NORTH);
    JPanel fields = new JPanel(new GridLayout(4, 2));
    fields.add(new JLabel("Name:"));
    fields.add(nameLabel);
    fields.add(new JLabel("URL:"));
    fields.add(urlLabel);
    fields.add(new JLabel("State:"));
    fields.add(stateLabel);
    fields.add(new JLabel("Started:"));
    fields.add(timeLabel);
    add(fields, BorderLayout.CENTER);
  }

  protected JLabel getTitleLabel() {
    return titleLabel;
  }

  /** Shows the service's current values; with no service selected the fields stay empty. */
  public void refresh() {
    if (connection == null) {
      return;
    }
    nameLabel.setText(connection.getName());
    urlLabel.setText(connection.getUrl());
    try {
      stateLabel.setText(connection.getStateName());
    } catch (SQLException e) {
      showError(e);
    }
    timeLabel.setText(String.valueOf(connection.getTime()));
  }

  protected void onServerEvent(int eventId, Endpoint source) {
    refresh();
  }
}
