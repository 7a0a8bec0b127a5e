/*
 * Base for the sections shown in the admin frame's right pane. It holds the registry, the server
 * and an owning frame, and sends each transaction code to one of several empty hooks that
 * subclasses override. Subclasses supply the title label that setTitle and setIcon write to.
 */
package com.valsalia.sql.admin;

import com.valsalia.msg.GetServerInterface;
import com.valsalia.msg.RemoteService;
import com.valsalia.msg.TransactionListener;
import com.valsalia.msg.channel.ServiceRegistry;
import com.valsalia.msg.session.RowSource;
import com.valsalia.msg.session.RowSourceAdapter;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

public abstract class AdminPanel extends JPanel
    implements TransactionListener {

    protected ServiceRegistry serverHost;
    protected RemoteService server;
    /**
     * Built from the registry's factory in the constructor, so every panel has one whether or not
     * a server is set.
     */
    protected RowSource eventSource;
    /**
     * Null until setFrame. showError shows a dialog only once this is set.
     */
    JFrame frame;

    protected AdminPanel(ServiceRegistry aadminhost) {
        frame = null;
        server = null;

        serverHost = aadminhost;
        eventSource = new RowSourceAdapter(aadminhost.getFactory());
    }

    public void setServer(RemoteService remoteServer) {
        server = remoteServer;
    }

    protected abstract JLabel getTitleLabel();

    private void reset() {
    }

    public void setTitle(String ss) {
        getTitleLabel().setText(ss);
    }

    protected void showError(Exception so) {
        // The stack trace is always printed. The dialog appears only when a frame is set, and it
        // is modal (the true argument).
        so.printStackTrace();
        if (frame != null) {
            ErrorDialog aerrordialog = new ErrorDialog(frame,
                                                           true, so);
            aerrordialog.setVisible(true);
        }
    }

    public void setFrame(JFrame wgindow) {
        frame = wgindow;
    }

    public void onOpen() {
    }

    public void onClose() {
    }

    protected void onConnectionEvent(int event, GetServerInterface source) {
    }

    protected void onSqlEvent(int event, GetServerInterface source) {
    }

    protected void onTableEvent(int event, GetServerInterface source) {
    }

    protected void onServerEvent(int event, GetServerInterface source) {
    }

    protected void onServerStatus(int event, GetServerInterface source) {
    }

    public void doTransaction(int event, GetServerInterface source) {
        // Start and stop codes (100, -100, 101, -101) go to onServerStatus, 200/201 to
        // onConnectionEvent, 202/203 to onSqlEvent and 300/301 to onTableEvent. Every other code,
        // such as 9999, is ignored.
        switch (event) {
          case 100:
          case -100:
          case 101:
          case -101:
          onServerStatus(event, source);
          break;

          case 200:
          case 201:
          onConnectionEvent(event, source);
          break;

          case 202:
          case 203:
          onSqlEvent(event, source);
          break;

          case 300:
          case 301:
          onTableEvent(event, source);
          break;
        }
    }

    public void setIcon(ImageIcon imageicon) {
        getTitleLabel().setIcon(imageicon);
    }

}
