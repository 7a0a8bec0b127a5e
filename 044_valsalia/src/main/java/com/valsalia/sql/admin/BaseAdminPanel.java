/*
 * Admin panel base that receives transaction events and routes each event code to one of several
 * overridable hooks, all of which do nothing by default. It holds the connection, an optional
 * parent frame for error dialogs, and a title label that the subclass supplies.
 */
package com.valsalia.sql.admin;

import com.valsalia.sql.common.Carrier;
import com.valsalia.sql.common.ConnectionEntry;
import com.valsalia.sql.common.TransactionCallback;

import javax.swing.ImageIcon;
import javax.swing.JFrame;

public abstract class BaseAdminPanel extends javax.swing.JPanel implements TransactionCallback  {

  protected ConnectionEntry connection = null;
  /**
   * Column specification shared with subclasses, defaulting to a ConnectionTableModel;
   * ServerConnectionPanel reads its column names and passes it to its table model.
   */
  protected ConnectionColumnModel columnSpec = new ConnectionTableModel();
  JFrame frame = null;

  public BaseAdminPanel() { }

  public void setConnection(ConnectionEntry connection) {
    this.connection = connection;
  }

  public void setFrame(javax.swing.JFrame frame) {
    this.frame = frame;
  }

  /**
   * The stack trace is always printed, but the ErrorDialog appears only after setFrame has
   * supplied a frame.
   */
  protected void showError(Exception ex) {
    ex.printStackTrace();
    if (frame != null) new ErrorDialog(frame, true, ex).setVisible(true);
  }

  public void refresh() { }

  public void onDestroy() { }

  protected void onConnectionEvent(int eventType, Carrier event) { }

  protected void onSqlEvent(int eventType, Carrier event) { }

  protected void onTableEvent(int eventType, Carrier event) { }

  protected void onRemoteEvent(int eventType, Carrier event) { }

  protected void onCommandEvent(int eventType, Carrier event) { }

  /**
   * Codes -101, -100, 100 and 101 go to onCommandEvent, 200 and 201 to onConnectionEvent, 202 and
   * 203 to onSqlEvent, and 300 and 301 to onTableEvent; any other code is ignored.
   */
  public void doTransaction(int eventType, Carrier event) {
    switch (eventType) {
      case -101:
      case -100:
      case 100:
      case 101:
        onCommandEvent(eventType, event);
        break;

      case 200:
      case 201:
        onConnectionEvent(eventType, event);
        break;

      case 202:
      case 203:
        onSqlEvent(eventType, event);
        break;

      case 300:
      case 301:
        onTableEvent(eventType, event);
        break;
    }
  }

  private void reset() {

  }

  protected abstract javax.swing.JLabel getTitleLabel();

  public void setTitleText(String text) {
    getTitleLabel().setText(text);
  }

  public void setTitleIcon(ImageIcon icon) {
    getTitleLabel().setIcon(icon);
  }
}
