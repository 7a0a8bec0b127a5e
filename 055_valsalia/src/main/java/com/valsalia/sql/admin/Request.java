package com.valsalia.sql.admin;

import com.valsalia.sql.common.ConnectionPool;
import com.valsalia.sql.common.SessionContext;
import com.valsalia.support.ErrorFormatter;

import java.sql.SQLException;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * A page of the admin window (server control, SQL query, ...): it works on the pool of the data
 * source that the window shows, and its title label carries the page's title and icon.
 */
public abstract class Request extends JPanel {
  protected ConnectionPool pool;
  protected JFrame frame;

  protected abstract JLabel getTitleLabel();

  public void setPool(ConnectionPool pool) {
    this.pool = pool;
  }

  public void setFrame(JFrame frame) {
    this.frame = frame;
  }

  public void setTitle(String title) {
    getTitleLabel().setText(title);
  }

  public void setIcon(ImageIcon icon) {
    getTitleLabel().setIcon(icon);
  }

  /** Called when the page is shown. */
  public void onActivate() {
  }

  /** A transaction event of the pool's connections: ids above 0 are finished ones. */
  public void doTransaction(int id, SessionContext sc) throws SQLException {
    if (id > 0)
      onTransactionDone(id, sc);
    else
      onTransaction(id, sc);
  }

  protected void onTransaction(int id, SessionContext sc) {
  }

  protected void onTransactionDone(int id, SessionContext sc) {
  }

  /** Releases what the page holds open. */
  public void closeResources() {
  }

  protected void showError(Exception ex) {
    JOptionPane.showMessageDialog(this, ErrorFormatter.format(ex), "Error", JOptionPane.ERROR_MESSAGE);
  }
}
