/*
 * Builds the section list and the section panels for one AdminFrame. An information panel is
 * always made. The connections, control and catalogs panels, and their list rows, are added only
 * when the frame's server is running, either here at construction or later when dispatchEvent
 * receives a start event. Row i of the list model matches slot i of the panel array and of TITLES
 * and ICONS, so getPanel(i) can label a panel from its row index alone. Stop events remove the
 * three rows but keep their panels, and every event is passed to each panel that exists.
 */
package com.valsalia.sql.admin;

import com.valsalia.msg.GetServerInterface;
import com.valsalia.msg.RemoteService;
import com.valsalia.swing.util.IconListRenderer;
import com.valsalia.swing.util.IconProvider;
import com.valsalia.swing.util.ImageFunc;

import java.sql.SQLException;

import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JList;

public class AdminNavigator {

    /**
     * Shared with the frame's JList as its model. addSubTitles and removeSubTitles lock on it
     * while they check its size and change it.
     */
    private DefaultListModel listModel;
    AdminFrame frame;
    /**
     * Slot i matches list row i. Slot 0 is filled at construction; slots 1 to 3 stay null until
     * the server is running.
     */
    private AdminPanel[] panels;
    /**
     * The icons are static, so they are loaded once when the class is loaded and shared by every
     * navigator.
     */
    private static ImageIcon serverInfoIcon = ImageFunc.
        GetImageFromFile("/com/valsalia/sql/admin/server_info.gif");
    private static ImageIcon serverCtrlIcon = ImageFunc.
        GetImageFromFile("/com/valsalia/sql/admin/server_ctrl.gif");
    private static ImageIcon serverConnIcon = ImageFunc.
        GetImageFromFile("/com/valsalia/sql/admin/server_conn.gif");
    private static ImageIcon serverCataIcon = ImageFunc.
        GetImageFromFile("/com/valsalia/sql/admin/server_cata.gif");
    protected static ImageIcon runIcon = ImageFunc.
        GetImageFromFile("/com/valsalia/sql/admin/server_run.gif");
    protected static ImageIcon stopIcon = ImageFunc.
        GetImageFromFile("/com/valsalia/sql/admin/server_stop.gif");
    protected static ImageIcon lockIcon = ImageFunc.
        GetImageFromFile("/com/valsalia/sql/admin/server_lockicon.gif");
    protected static ImageIcon accessIcon = ImageFunc.
        GetImageFromFile("/com/valsalia/sql/admin/server_accessicon.gif");
    protected static ImageIcon connIcon = ImageFunc.
        GetImageFromFile("/com/valsalia/sql/admin/server_connicon.gif");
    /**
     * The small run and stop icons are the ones AdminFrame puts on its menu items.
     */
    protected static ImageIcon runIconSmall = ImageFunc.
        GetImageFromFile("/com/valsalia/sql/admin/server_runicon.gif");
    protected static ImageIcon stopIconSmall = ImageFunc.
        GetImageFromFile("/com/valsalia/sql/admin/server_stopicon.gif");
    private static final String INFORMATION_TITLE = "Server Information";
    private static final String CONTROL_TITLE = "Server Control";
    private static final String CONNECTIONS_TITLE = "Server Conections";
    private static final String CATALOGS_TITLE = "Server Catalogs";

    /**
     * This order must match both the row order in the list model and the slot order in panels:
     * information, connections, control, catalogs.
     */
    private static final String[] TITLES = new String[] {
        INFORMATION_TITLE, CONNECTIONS_TITLE,
        CONTROL_TITLE, CATALOGS_TITLE
    };
    private static ImageIcon[] ICONS = new ImageIcon[] {
        serverInfoIcon, serverConnIcon,
        serverCtrlIcon, serverCataIcon
    };
    /**
     * Static, so one renderer is shared by every navigator. getRenderer creates it on first use.
     */
    private static IconListRenderer iconRenderer = null;

    public DefaultListModel getListModel() {
        return listModel;
    }

    public AdminNavigator(AdminFrame jaeeadminwindow) {
        frame = jaeeadminwindow;
        // The array always has four slots. Slots 1 to 3 are filled once the server is running,
        // either when the navigator is built or on a later start event.
        panels = new AdminPanel[4];
        listModel = new DefaultListModel();

        listModel.addElement(INFORMATION_TITLE);
        // getServer reads frame.getServerInfo, so the frame must already hold its server.
        // AdminFrame.showServer stores it before building the navigator. Each panel gets its
        // server before onOpen and its frame after.
        panels[0] = new ServerInfoPanel(jaeeadminwindow.
                                         getService());
        panels[0].setServer(getServer());
        panels[0].onOpen();
        panels[0].setFrame(jaeeadminwindow);
        frame = jaeeadminwindow;

        if (isConnected()) {
            addSubTitles();
            panels[1] = new ConnectionsPanel(
                jaeeadminwindow.getService());
            panels[2] = new ServerControlPanel(jaeeadminwindow.
                getService());
            panels[3] = new CatalogsPanel(jaeeadminwindow.
                getService());

            for (int i = 1; i < panels.length; i++) {
                panels[i].setServer(getServer());
                panels[i].onOpen();
                panels[i].setFrame(jaeeadminwindow);
            }

        }
    }

    /**
     * The size check means the method acts only when the information row is the only row. The
     * three rows are then appended in slot order 1 to 3, and a repeat call at size 4 changes
     * nothing.
     */
    private void addSubTitles() {
        synchronized (listModel) {
            if (listModel.getSize() == 1) {
                listModel.addElement(
                    CONNECTIONS_TITLE);
                listModel.addElement(
                    CONTROL_TITLE);
                listModel.addElement(
                    CATALOGS_TITLE);
            }
        }
    }

    private void createSubPanels() {
        // A filled slot 1 marks that all three panels already exist. After a stop and a restart,
        // the earlier panels are reused and not rebuilt.
        if (panels[1] != null) {
            return;
        }
        panels[1] = new ConnectionsPanel(frame.getService());
        panels[2] = new ServerControlPanel(frame.getService());
        panels[3] = new CatalogsPanel(frame.getService());
        for (int i = 1; i < panels.length; i++) {
            panels[i].setServer(getServer());
            panels[i].onOpen();
            panels[i].setFrame(frame);
        }
    }

    private void removeSubTitles() {
        synchronized (listModel) {
            // Acts only when all four rows are present. Each removeElement drops the first row
            // equal to that title.
            if (listModel.getSize() == 4) {
                listModel.removeElement(
                    CONNECTIONS_TITLE);
                listModel.removeElement(
                    CONTROL_TITLE);
                listModel.removeElement(
                    CATALOGS_TITLE);
            }
        }
    }

    public void dispatchEvent(int event, GetServerInterface source) throws
        SQLException {
        // On start codes, the rows and panels are created first, so the new panels also receive
        // this same event in the loop below. Stop codes only remove rows.
        switch (event) {
          case 100:
          case -100:
          addSubTitles();
          createSubPanels();
          break;

          case 101:
          case -101:
          removeSubTitles();
          break;
        }
        // Panels are notified in slot order, and empty slots are skipped.
        for (int j = 0; j < panels.length; j++) {
            if (panels[j] != null) {
                panels[j].doTransaction(event, source);
            }
        }
    }

    public AdminPanel getPanel(int i) {
        // i must be 0 to 3 and its slot must be filled. The title and icon are set again on every
        // call.
        panels[i].setTitle(TITLES[i]);
        panels[i].setIcon(ICONS[i]);
        return panels[i];
    }

    public RemoteService getServer() {
        try {
            // Any failure in the lookup gives null, so panels can be handed a null server.
            return frame.getService().
                getServiceFor(frame.getServerInfo());
        } catch (Exception exception) {
            return null;
        }
    }

    public IconListRenderer getRenderer() {
        if (iconRenderer == null) {
            iconRenderer = new IconListRenderer(
                new IconProvider() {

                public ImageIcon getIcon(JList jlist, Object obj, int i, boolean flag,
                    boolean flag1) {
                    try {
                        // Uses the int argument as an index into ICONS. Any value outside 0 to 3
                        // gives no icon instead of throwing.
                        return ICONS[i];
                    } catch (ArrayIndexOutOfBoundsException exception) {
                        return null;
                    }
                }
            }
            );
        }
        return iconRenderer;
    }

    public boolean isConnected() {
        // False when there is no frame. Otherwise the registry is asked whether the frame's server
        // is running.
        if (frame == null) {
            return false;
        } else {
            return frame.getService().isServiceRunning(
                frame.getServerInfo());
        }
    }

    public void notifyPanelsClosed() {
        for (int i = 0; i < panels.length; i++) {
            AdminPanel adminpanel = panels[i];
            // Slots that were never filled are skipped, so a navigator for a server that never ran
            // closes only the information panel.
            if (adminpanel != null) {
                adminpanel.onClose();
            }
        }

    }
}
