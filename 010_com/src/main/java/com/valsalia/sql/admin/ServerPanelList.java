/*
 * Keeps the four admin panels of a ConnectionFrame together with the titles shown in its list.
 * Index 0, server information, is always listed. The other three titles are added while the
 * frame's profile is running and removed when it stops, driven by events 100/-100 and 101/-101 in
 * onEvent, which then forwards every event to each panel already built. getPanel builds missing
 * panels on demand and labels each with the title and icon of the same index, since titles, icons,
 * list entries and panel slots share one order. Panels read the frame's service through
 * getCurrentInfo, so the frame's connection should be set before this list is created.
 */
package com.valsalia.sql.admin;

import com.dorlafen.msg.Event;
import com.dorlafen.msg.Server;
import com.valsalia.swing.util.IconListRenderer;
import com.valsalia.swing.util.IconProvider;
import com.valsalia.swing.util.ImageFunc;

import java.sql.SQLException;

import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JList;

public class ServerPanelList {

    private DefaultListModel listModel = new DefaultListModel();
    ConnectionFrame frame = null;
    /**
     * Slots by list index: 0 status, 1 connection monitor, 2 server control, 3 SQL console; each
     * is null until built.
     */
    private AbstractAdminPanel[] panels = new AbstractAdminPanel[4];

    public DefaultListModel getListModel() {
        return listModel;
    }

    public ServerPanelList(ConnectionFrame frame) {
        this.frame = frame;

        // The information title is the first entry and is never removed.
        listModel.addElement(infoTitle);
        // Panel 0 is always built. Panels 1 to 3 are built here if the service is running when
        // this list is created, otherwise when first selected.
        panels[0] = new ServerStatusPanel(frame.getServerManager(), getCurrentInfo());
        panels[0].onActivated();
        panels[0].setFrame(frame);

        if (isConnected()) {
            addServerTitles();
            panels[1] = new ConnectionMonitorPanel(frame.getServerManager(), getCurrentInfo());
            panels[2] = new ServerControlPanel(frame.getServerManager(), getCurrentInfo());
            panels[3] = new SqlConsolePanel(frame.getServerManager(), getCurrentInfo());
            for (int i = 1; i < panels.length; i++) {

                panels[i].onActivated();
                panels[i].setFrame(frame);
            }
        }

    }

    private void addServerTitles() {
        synchronized (listModel) {
            // The size guard means repeated start events add the three titles only once, and only
            // when the information entry is the sole entry.
            if (listModel.getSize() == 1) {
                listModel.addElement(connectionsTitle);
                listModel.addElement(controlTitle);
                listModel.addElement(catalogsTitle);
            }
        }
    }

    private void removeServerTitles() {
        synchronized (listModel) {
            // Removes titles only when all four entries are present, so a second stop event does
            // nothing.
            if (listModel.getSize() == 4) {
                listModel.removeElement(connectionsTitle);
                listModel.removeElement(controlTitle);
                listModel.removeElement(catalogsTitle);
            }
        }
    }

    /**
     *
     * @param eventType int
     * @param e Event
     */
    public void onEvent(int eventType, Event e) throws SQLException {
        switch (eventType) {
            case -101:
            case 101:
                // The list titles change before any panel sees the event.
                removeServerTitles();
                break;
            case -100:
            case 100:
                addServerTitles();
                break;
        }

        // Every built panel receives every event, including panels built while running after the
        // service stops. An SQLException from one panel ends the loop and reaches the caller.
        for (int i = 0; i < panels.length; i++) {
            if (panels[i] != null) {
                panels[i].dispatch(eventType, e);
            }
        }
    }

    /**
     *
     * @param selectedIndex int
     * @return AbstractAdminPanel
     */
    public AbstractAdminPanel getPanel(int selectedIndex) {
        // selectedIndex must be 0 to 3; a panel not yet built is built on first use.
        AbstractAdminPanel panel = panels[selectedIndex];
        if (panel == null) {
            // New panels are activated and given the frame before use, as in the constructor.
            panel = createServerPanel(selectedIndex);
            panel.onActivated();
            panel.setFrame(frame);
        }
        // Title and icon are reapplied on every call, and the panel is stored so later events
        // reach it.
        panel.setTitle(titles[selectedIndex]);
        panel.setTitleIcon(icons[selectedIndex]);
        panels[selectedIndex] = panel;
        return panel;
    }

    private AbstractAdminPanel createServerPanel(int index) {
        switch (index) {
            case 1:
                return new ConnectionMonitorPanel(frame.getServerManager(), getCurrentInfo());
            case 2:
                return new ServerControlPanel(frame.getServerManager(), getCurrentInfo());
            // Index 3 falls to the default; index 0 never reaches here because the constructor
            // always builds it.
            default:
                return new SqlConsolePanel(frame.getServerManager(), getCurrentInfo());
        }
    }

    /**
     *
     * @return Server
     */
    public Server getCurrentInfo() {
        try {
            // Any exception from the lookup yields null, which is then passed to new panels.
            return frame.getServerManager().getServiceOf(frame.getConnection());
        }
        catch (Exception ex) {
            return null;
        }
    }

    protected static ImageIcon runIcon = ImageFunc.GetImageFromFile("/com/valsalia/sql/admin/server_run.gif");
    protected static ImageIcon stopIcon = ImageFunc.GetImageFromFile("/com/valsalia/sql/admin/server_stop.gif");
    protected static ImageIcon lockIcon = ImageFunc.GetImageFromFile("/com/valsalia/sql/admin/server_lockicon.gif");
    protected static ImageIcon accessIcon = ImageFunc.GetImageFromFile("/com/valsalia/sql/admin/server_accessicon.gif");

    protected static ImageIcon connectionIconSmall = ImageFunc.GetImageFromFile("/com/valsalia/sql/admin/server_connicon.gif");
    protected static ImageIcon runIconSmall = ImageFunc.GetImageFromFile("/com/valsalia/sql/admin/server_runicon.gif");
    protected static ImageIcon stopIconSmall = ImageFunc.GetImageFromFile("/com/valsalia/sql/admin/server_stopicon.gif");

    private static final String infoTitle = "Server Information";
    private static final String controlTitle = "Server Control";
    private static final String connectionsTitle = "Server Conections";
    private static final String catalogsTitle = "Server Catalogs";
    /**
     * Same order as the list entries and panel slots, so getPanel(i) labels slot i with titles[i].
     */
    private static final String[] titles = new String[] {
                                           infoTitle, connectionsTitle, controlTitle, catalogsTitle};

    private static ImageIcon infoIcon = ImageFunc.GetImageFromFile("/com/valsalia/sql/admin/server_info.gif");
    private static ImageIcon controlIcon = ImageFunc.GetImageFromFile("/com/valsalia/sql/admin/server_ctrl.gif");
    private static ImageIcon connectionsIcon = ImageFunc.GetImageFromFile("/com/valsalia/sql/admin/server_conn.gif");
    private static ImageIcon catalogsIcon = ImageFunc.GetImageFromFile("/com/valsalia/sql/admin/server_cata.gif");
    private static ImageIcon[] icons = new ImageIcon[] {
                                       infoIcon, connectionsIcon, controlIcon, catalogsIcon};

    /**
     *
     * @return IconListRenderer
     */
    public IconListRenderer getRenderer() {
        if (renderer == null) {
            renderer = new IconListRenderer(new IconProvider() {
                @Override
                public ImageIcon getIcon(JList list, Object value, int index, boolean isSelected, boolean hasFocus) {
                    try {
                        // Icons are picked by row index, and rows beyond the four icons get none.
                        return icons[index];
                    }
                    catch (ArrayIndexOutOfBoundsException ex) {
                        return null;
                    }
                }
            }
            );
        }
        return renderer;
    }

    /**
     * Static, so the first getRenderer call builds one renderer that every list then shares.
     */
    private static IconListRenderer renderer = null;

    /**
     *
     * @return boolean
     */
    public boolean isConnected() {
        // Without a frame there is no profile to check.
        if (frame == null) {
            return false;
        }
        return frame.getServerManager().isServiceRunning(frame.getConnection());
    }

    public void refreshPanels() {
        // Calls onDeactivated on each built panel and skips slots not yet built.
        for (int i = 0; i < panels.length; i++) {
            AbstractAdminPanel panel = panels[i];
            if (panel != null) {
                panel.onDeactivated();
            }
        }
    }

}
