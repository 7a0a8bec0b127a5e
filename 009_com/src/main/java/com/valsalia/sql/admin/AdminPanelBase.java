/*
 * Swing panel base that receives transaction events and routes them by code to empty hook methods
 * that subclasses override. Codes 100, 101, -100 and -101 go to onServerEvent, 200 and 201 to
 * onConnectionEvent, 202 and 203 to onSqlEvent, and 300 and 301 to onTableEvent; other codes get
 * no call. It keeps the host and service instance it was built for, plus a column spec made from
 * the host's service factory. Subclasses supply the label that setTitle and setIcon2 change.
 */
package com.valsalia.sql.admin;

import com.dorlafen.msg.Endpoint;
import com.dorlafen.msg.ServiceInstance;
import com.dorlafen.msg.TransactionListener;
import com.dorlafen.msg.server.ServiceHost;
import com.valsalia.msg.admin.ConnectionColumns;
import com.valsalia.msg.admin.ServerColumns;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

public abstract class AdminPanelBase
        extends JPanel
        implements TransactionListener {
    
    protected ServiceHost server;
    
    protected ServiceInstance serverEntity = null;
    
    protected ConnectionColumns columnSpec;
    
    protected AdminPanelBase(ServiceHost server, ServiceInstance serverEntity) {
        
        this.server = server;
        this.serverEntity = serverEntity;
        
        // Built before any subclass constructor body runs, so subclass component setup can already
        // read the column names and key column.
        columnSpec = new ServerColumns(
                server.getServiceFactory());
    }
    
    JFrame ownerFrame = null;

    public void setOwnerFrame(JFrame owner) {
        ownerFrame = owner;
    }
    
    /**
     * Always prints the stack trace. The dialog appears only after setOwnerFrame has supplied a
     * parent frame.
     */
    protected void showError(Exception ex) {
        ex.printStackTrace();
        if (ownerFrame != null) {
            new ErrorDialog(ownerFrame, true, ex).setVisible(true);
        }
    }

    public void onOpen() {
    }

    public void onClose() {
    }

    protected void onConnectionEvent(int eventType, Endpoint source) {
    }

    protected void onSqlEvent(int eventType, Endpoint source) {
    }

    protected void onTableEvent(int eventType, Endpoint source) {
    }

    protected void onOtherEvent(int eventType, Endpoint source) {
    }

    protected void onServerEvent(int eventType, Endpoint source) {
    }

    /**
     * Each routed call passes the original code along, so a hook can tell apart the two or four
     * codes it receives.
     */
    @Override
    public void doTransaction(int eventType, Endpoint transaction) {
        switch (eventType) {
            case -101:
            case -100:
            case 100:
            case 101:
                onServerEvent(eventType, transaction);
                break;
            case 200:
            case 201:
                onConnectionEvent(eventType, transaction);
                break;
            case 202:
            case 203:
                onSqlEvent(eventType, transaction);
                break;
            case 300:
            case 301:
                onTableEvent(eventType, transaction);
                break;
        }
    }
    
    private void cleanup() {
    }

    protected abstract JLabel getTitleLabel();

    public void setTitle(String title) {
        getTitleLabel().setText(title);
    }

    public void setIcon2(ImageIcon icon) {
        getTitleLabel().setIcon(icon);
    }
}
