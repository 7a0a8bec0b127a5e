package com.valsalia.sql.admin;

import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.JFrame;

import com.valsalia.sql.common.TransactionCallback;
import com.valsalia.sql.server.ConnectionRegistry;

/**
 * Base of the admin windows: every open window is listed, hears the transactions of the
 * running admin service (AdminState) and looks its data sources up in the service's registry.
 */
public abstract class BaseFrame extends JFrame implements TransactionCallback {
    private static final Vector frames = new Vector();

    protected BaseFrame() {
        enableEvents(WindowEvent.WINDOW_EVENT_MASK);
        frames.addElement(this);
        if (AdminState.serverContext != null)
            AdminState.serverContext.addListener(this);
    }

    /** The open admin windows. */
    protected Vector getFrameList() {
        return frames;
    }

    /** The open window with the given title, else null. */
    protected BaseFrame findFrame(String title) {
        for (int i = 0; i < frames.size(); i++) {
            BaseFrame f = (BaseFrame) frames.elementAt(i);
            if (title.equals(f.getTitle()))
                return f;
        }
        return null;
    }

    /** The data sources of the running admin service. */
    protected ConnectionRegistry getUrlList() {
        return AdminState.server;
    }

    protected ConnectionRegistry getRegistry() {
        return AdminState.server;
    }

    protected ConnectionRegistry getServerMonitor() {
        return AdminState.server;
    }

    /** Takes this window off the list and the service, and disposes it. */
    protected void detach(Object reason) {
        frames.removeElement(this);
        if (AdminState.serverContext != null)
            AdminState.serverContext.removeListener(this);
        dispose();
    }

    protected void processWindowEvent(WindowEvent e) {
        super.processWindowEvent(e);
        onWindowEvent(e);
        if (e.getID() == WindowEvent.WINDOW_CLOSED && frames.contains(this))
            detach(e);
    }

    protected abstract void onWindowEvent(WindowEvent e);
}
