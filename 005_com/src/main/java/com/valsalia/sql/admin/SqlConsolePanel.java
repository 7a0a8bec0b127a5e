package com.valsalia.sql.admin;

import com.dorlafen.msg.ConnectionPool;
import com.dorlafen.msg.server.ServiceHost;

import java.awt.BorderLayout;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;

/**
 * The "Server Catalogs" page: the catalogs of the selected service's database, read through its
 * JDBC URL.
 */
public class SqlConsolePanel extends AbstractAdminPanel {
  private final JLabel titleLabel = new JLabel("Server Catalogs");
  private final DefaultListModel catalogs = new DefaultListModel();

  public SqlConsolePanel(ServiceHost server, ConnectionPool connection) {
    super(server, connection);
    setLayout(new BorderLayout());
    add(titleLabel, BorderLayout.NORTH);
    add(new JScrollPane(new JList(catalogs)), BorderLayout.CENTER);
  }

  protected JLabel getTitleLabel() {
    return titleLabel;
  }

  public void refresh() {
    catalogs.clear();
    if (connection == null) {
      return;
    }
    try (Connection db = DriverManager.getConnection(connection.getUrl());
        ResultSet rs = db.getMetaData().getCatalogs()) {
      while (rs.next()) {
        catalogs.addElement(rs.getString(1));
      }
    } catch (SQLException e) {
      showError(e);
    }
  }
}
