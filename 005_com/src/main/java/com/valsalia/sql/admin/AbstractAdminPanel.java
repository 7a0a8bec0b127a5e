/*
 * Base Swing panel for the admin views, holding the service host, the monitored pool and a column
 * indexer built from the host's factory. handleEvent sorts incoming event ids into groups and
 * calls one overridable hook per group; every hook here is empty, so a subclass only overrides the
 * groups it reacts to. The title text and icon go to whatever label the subclass returns from
 * getTitleLabel. showError prints the stack trace and also opens an error dialog once a frame has
 * been supplied.
 */
package com.valsalia.sql.admin;

import com.dorlafen.msg.Endpoint;
import com.dorlafen.msg.EventTarget;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

public abstract class AbstractAdminPanel extends JPanel implements EventTarget {
    /**
     * Service host used for the column indexer and by subclasses for remote requests.
     */
    protected com.dorlafen.msg.server.ServiceHost server;
    protected com.dorlafen.msg.ConnectionPool connection = null;

    protected com.valsalia.c.monitor.ListSource columnIndexer;
    /**
     * Owner of the error dialog; showError opens no dialog until setFrame supplies a non-null
     * frame.
     */
    JFrame frame = null;

    public void setFrame(JFrame f) {
        frame = f;
    }

    protected void showError(Exception e) {
        e.printStackTrace();
        if (frame != null) {
            new ParseTable(frame, true, e).setVisible(true);
        }
    }

    protected AbstractAdminPanel(com.dorlafen.msg.server.ServiceHost server, com.dorlafen.msg.ConnectionPool connection) {
        this.server = server;
        this.connection = connection;

        // Needs a non-null server, because the indexer is built from server.getFactory().
        columnIndexer = new com.valsalia.c.monitor.ResultColumns(server.getFactory());
    }

    public void refresh() {
    }

    public void onHide() {
    }

    protected void onConnectionEvent(int eventId, Endpoint source) {
    }

    protected void onSqlEvent(int eventId, Endpoint source) {
    }


    protected void onTableEvent(int eventId, Endpoint source) {
    }

    protected void onOtherEvent(int eventId, Endpoint source) {
    }

    protected void onServerEvent(int eventId, Endpoint source) {
    }

    /**
     * Ids -101, -100, 100 and 101 go to the server hook, 200/201 to connections, 202/203 to SQL
     * and 300/301 to tables. Any other id, 999 included, falls to the default and is dropped;
     * onOtherEvent is not called from here.
     */
    public void handleEvent(int eventId, Endpoint source) {
        switch (eventId) {
            case -101:
            case -100:
            case 100:
            case 101:
                onServerEvent(eventId, source);
                break;
            case 200:
            case 201:
                onConnectionEvent(eventId, source);
                break;
            case 202:
            case 203:
                onSqlEvent(eventId, source);
                break;
            case 300:
            case 301:
                onTableEvent(eventId, source);
                break;
            default:
                break;
        }
    }

    /**
     * Must return a non-null label before setTitle or setTitleIcon is called.
     */
    protected abstract JLabel getTitleLabel();

    public void setTitle(String title) {
        this.getTitleLabel().setText(title);
    }

    public void setTitleIcon(ImageIcon icon) {
        this.getTitleLabel().setIcon(icon);
    }

    private void reset() {
    }
}
