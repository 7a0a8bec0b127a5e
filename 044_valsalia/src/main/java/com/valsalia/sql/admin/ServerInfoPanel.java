package com.valsalia.sql.admin;

import com.valsalia.global.SQLState;
import com.valsalia.sql.common.Carrier;

import java.awt.GridLayout;
import java.sql.SQLException;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The first page of a service's window: its name, database, URL and state.
 */
class ServerInfoPanel extends BaseAdminPanel {
  private final JLabel titleLabel = new JLabel();
  final JLabel nameLabel = new JLabel();
  final JLabel databaseLabel = new JLabel();
  final JLabel urlLabel = new JLabel();
  final JLabel stateLabel = new JLabel();

  ServerInfoPanel() {
    setLayout(new GridLayout(5, 1));
    add(titleLabel);
    add(nameLabel);
    add(databaseLabel);
    add(urlLabel);
    add(stateLabel);
  }

  protected JLabel getTitleLabel() {
    return titleLabel;
  }

  public void refresh() {
    if (connection == null) {
      return;
    }
    nameLabel.setText("Service: " + connection.getName());
    databaseLabel.setText("Database: " + connection.getLongName());
    urlLabel.setText("URL: " + connection.getInfo().properties.getProperty(SQLState.OLD_JDBC_URL));
    try {
      stateLabel.setText("State: " + connection.getStateName());
    }
    catch (SQLException e) {
      stateLabel.setText("State: " + e.getMessage());
    }
  }

  protected void onCommandEvent(int eventType, Carrier event) {
    refresh();
  }
}
