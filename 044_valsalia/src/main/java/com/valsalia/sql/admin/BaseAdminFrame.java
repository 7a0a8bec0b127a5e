package com.valsalia.sql.admin;

import com.valsalia.sql.common.Carrier;
import com.valsalia.sql.common.NamedElement;
import com.valsalia.sql.common.Packet;
import com.valsalia.sql.common.TransactionCallback;
import com.valsalia.sql.server.ServerHandlePool;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.JFrame;

/**
 * A window of the admin program: it is told of the server's events while it is open, and it
 * reaches the services of the server this admin runs or controls.
 */
public abstract class BaseAdminFrame extends JFrame implements TransactionCallback {
  private static final Vector openFrames = new Vector();

  protected BaseAdminFrame() {
    openFrames.addElement(this);
    if (AdminState.dispatcher != null) {
      AdminState.dispatcher.addWatcher(this);
    }
    addWindowListener(new WindowAdapter() {
      public void windowClosed(WindowEvent e) {
        onWindowEvent(e);
        detach(null);
      }
    });
  }

  /** The service this window shows, or null for a window of no service. */
  public NamedElement getConnection() {
    return null;
  }

  protected void onWindowEvent(WindowEvent e) {
  }

  public void doTransaction(int state, Carrier with) throws SQLException {
  }

  public static Vector getOpenFrames() {
    return openFrames;
  }

  /** The open window of the service with that long name, or null. */
  public static BaseAdminFrame findOpenFrame(String longName) {
    for (int i = 0; i < openFrames.size(); i++) {
      BaseAdminFrame frame = (BaseAdminFrame) openFrames.elementAt(i);
      if (frame.getConnection() != null && frame.getConnection().getLongName().equals(longName)) {
        return frame;
      }
    }
    return null;
  }

  /** Stops being told of events and closes; reason is not used. */
  public void detach(Object reason) {
    openFrames.removeElement(this);
    if (AdminState.dispatcher != null) {
      AdminState.dispatcher.removeWatcher(this);
    }
    dispose();
  }

  public ServerHandlePool getRegistry() {
    return AdminState.server;
  }

  public AbstractTransactionWatcher getWatcher() {
    return AdminState.dispatcher;
  }

  /** Whether this admin controls a server on another machine. */
  public static boolean isRemote() {
    return AdminState.remoteClient != null;
  }

  /** Sends a command with its ids to the controlled server. */
  public static void sendRemoteCommand(int command, int[] ids) throws SQLException {
    AdminState.remoteClient.send(new Packet(command, ids, null));
  }
}
