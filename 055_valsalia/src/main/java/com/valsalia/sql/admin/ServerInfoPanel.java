package com.valsalia.sql.admin;

import com.valsalia.sql.common.SessionContext;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.sql.SQLException;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The "Server Information" page: the address, URL, state, creation time and timeout of the pool
 * the window shows, read again on every transaction event.
 */
public class ServerInfoPanel extends Request {
  private static final String[] NAMES = {"Server address", "URL", "Status", "Created", "Timeout"};
  private JLabel titleLabel = new JLabel("Server Information");
  private JLabel[] values = new JLabel[NAMES.length];

  public ServerInfoPanel() {
    setLayout(new BorderLayout());
    setBackground(new Color(214, 211, 206));
    add(titleLabel, BorderLayout.NORTH);
    JPanel grid = new JPanel(new GridLayout(NAMES.length, 2));
    for (int i = 0; i < NAMES.length; i++) {
      grid.add(new JLabel(NAMES[i]));
      grid.add(values[i] = new JLabel());
    }
    add(grid, BorderLayout.CENTER);
  }

  protected JLabel getTitleLabel() {
    return titleLabel;
  }

  public void onActivate() {
    super.onActivate();
    refreshInfo();
  }

  protected void onTransactionDone(int id, SessionContext sc) {
    refreshInfo();
  }

  private void refreshInfo() {
    if (pool == null)
      return;
    values[0].setText(pool.getProtocol());
    values[1].setText(pool.getUrl());
    try {
      values[2].setText(pool.getStateName());
    } catch (SQLException ex) {
      values[2].setText(" error ");
    }
    values[3].setText(String.valueOf(pool.getCreateDate()));
    values[4].setText(String.valueOf(pool.getTimeout()));
  }
}
