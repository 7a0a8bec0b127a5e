package com.valsalia.sql.admin;

import com.valsalia.sql.common.SessionContext;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * The "Server Conections" page: one row per connection of the pool (ConnectionTableModel's
 * columns), rebuilt on every transaction event.
 */
public class ServerConnectionsPanel extends Request {
  private JLabel titleLabel = new JLabel("Server Conections");
  private JTable connectionTable = new JTable();

  public ServerConnectionsPanel() {
    setLayout(new BorderLayout());
    setBackground(new Color(214, 211, 206));
    add(titleLabel, BorderLayout.NORTH);
    add(new JScrollPane(connectionTable), BorderLayout.CENTER);
  }

  protected JLabel getTitleLabel() {
    return titleLabel;
  }

  public void onActivate() {
    super.onActivate();
    refreshConnections();
  }

  protected void onTransaction(int id, SessionContext sc) {
    refreshConnections();
  }

  protected void onTransactionDone(int id, SessionContext sc) {
    refreshConnections();
  }

  private void refreshConnections() {
    if (pool == null)
      connectionTable.setModel(new DefaultTableModel());
    else
      connectionTable.setModel(new ResultTableModel(new ConnectionRegistryImpl(pool),
          new ConnectionTableModel()));
  }
}
