/*
 * Backs the left list of an AdminFrame with a list model of tab labels, one panel per tab and a
 * shared icon renderer. The info tab is always listed; the other three are listed only while the
 * frame's service is running. dispatchEvent adds or removes those three tabs as running or stopped
 * events arrive, then passes each event to every panel built so far. selectTab hands the frame the
 * panel for a row, building it on first use.
 */
package com.valsalia.sql.admin;

import com.dorlafen.msg.ConnectionPool;
import com.dorlafen.msg.Endpoint;
import com.valsalia.swing.IconListCellRenderer;
import com.valsalia.swing.IconLoader;
import com.valsalia.swing.ListIconProvider;

import java.sql.SQLException;

import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JList;

/**
 * Holds the list entries, icons and panels shown in an admin frame's
 * server list.
 */

public class ServerNavigator {
  private DefaultListModel listModel = new DefaultListModel();
  /**
   * The owning frame; its server and connection are read whenever a panel or the pool is needed.
   */
  AdminFrame frame = null;
  /**
   * Slot 0 is always filled. Slots 1 to 3 are filled when the navigator is built with the service
   * running, or else when their tab is first selected.
   */
  private AbstractAdminPanel[] panels = new AbstractAdminPanel[4];

  private static ImageIcon serverInfoIcon = IconLoader.loadIcon(
      "/com/valsalia/sql/admin/server_info.gif");
  private static ImageIcon serverControlIcon = IconLoader.loadIcon(
      "/com/valsalia/sql/admin/server_ctrl.gif");
  protected static ImageIcon serverConnIcon = IconLoader.loadIcon(
      "/com/valsalia/sql/admin/server_conn.gif");
  private static ImageIcon serverCatalogIcon = IconLoader.loadIcon(
      "/com/valsalia/sql/admin/server_cata.gif");
  protected static ImageIcon serverRunIcon = IconLoader.loadIcon(
      "/com/valsalia/sql/admin/server_run.gif");
  protected static ImageIcon serverStopIcon = IconLoader.loadIcon(
      "/com/valsalia/sql/admin/server_stop.gif");
  protected static ImageIcon serverLockIcon = IconLoader.loadIcon(
      "/com/valsalia/sql/admin/server_lockicon.gif");
  protected static ImageIcon serverAccessIcon = IconLoader.loadIcon(
      "/com/valsalia/sql/admin/server_accessicon.gif");

  protected static ImageIcon serverConnIconSmall = IconLoader.loadIcon(
      "/com/valsalia/sql/admin/server_connicon.gif");
  /**
   * The small run and stop icons are also used by AdminFrame for its menu items.
   */
  protected static ImageIcon serverRunIconSmall = IconLoader.loadIcon(
      "/com/valsalia/sql/admin/server_runicon.gif");
  protected static ImageIcon serverStopIconSmall = IconLoader.loadIcon(
      "/com/valsalia/sql/admin/server_stopicon.gif");

  private static final String SERVER_INFO_LABEL = "Server Information";
  private static final String SERVER_CONTROL_LABEL = "Server Control";
  private static final String SERVER_CONNECTIONS_LABEL = "Server Conections";
  private static final String SERVER_CATALOGS_LABEL = "Server Catalogs";
  /**
   * Row i of the list uses TAB_LABELS[i] and TAB_ICONS[i], and this order matches the order in
   * which addTabs adds the rows.
   */
  private static final String[] TAB_LABELS = {
      SERVER_INFO_LABEL, SERVER_CONNECTIONS_LABEL,
      SERVER_CONTROL_LABEL, SERVER_CATALOGS_LABEL
  };
  private static ImageIcon[] TAB_ICONS = {
      serverInfoIcon, serverConnIcon, serverControlIcon, serverCatalogIcon
  };

  public DefaultListModel getListModel() {
    return listModel;
  }

  public ServerNavigator(AdminFrame frame) {
    // getServerInfo reads the frame's connection, so the pool given to each panel here depends on
    // setConnection having run first.
    this.frame = frame;
    this.listModel.addElement(SERVER_INFO_LABEL);
    this.panels[0] = new ServerStatusPanel(frame.getServer(),
        getServerInfo());
    this.panels[0].refresh();
    this.panels[0].setFrame(frame);

    // When the service is running, all four panels are built and refreshed now. Otherwise only the
    // info panel exists, and the others wait for selectTab.
    if (isManageable()) {
      addTabs();

      this.panels[1] = new ConnectionPanel(frame.getServer(),
                                           getServerInfo());
      this.panels[2] = new DatabaseInfoPanel(frame.getServer(),
                                             getServerInfo());
      this.panels[3] = new SqlConsolePanel(frame.getServer(),
                                           getServerInfo());

      for (int i = 1; i < panels.length; i++) {
        this.panels[i].refresh();
        this.panels[i].setFrame(this.frame);
      }
    }
  }

  private void addTabs() {
    synchronized (listModel) {
      // Rows are added only when the info row is the sole entry, so repeated running events do not
      // add duplicates.
      if (listModel.getSize() == 1) {
        listModel.addElement(SERVER_CONNECTIONS_LABEL);
        listModel.addElement(SERVER_CONTROL_LABEL);
        listModel.addElement(SERVER_CATALOGS_LABEL);
      }
    }
  }

  private void removeTabs() {
    synchronized (listModel) {
      // Rows are removed only when all four are present, and the info row stays.
      if (listModel.getSize() == 4) {
        listModel.removeElement(SERVER_CONNECTIONS_LABEL);
        listModel.removeElement(SERVER_CONTROL_LABEL);
        listModel.removeElement(SERVER_CATALOGS_LABEL);
      }
    }
  }

  public void dispatchEvent(int eventType, Endpoint server) throws SQLException {
    // -101/101: server stopped, -100/100: server running
    switch (eventType) {
      case -101:
      case 101:
        removeTabs();
        break;
      case -100:
      case 100:
        addTabs();
        break;
    }
    // Every built panel gets the event, including panels whose rows were just removed.
    for (int i = 0; i < panels.length; i++) {
      if (panels[i] != null) {
        panels[i].handleEvent(eventType, server);
      }
    }
  }

  public AbstractAdminPanel selectTab(int index) {
    // index must lie in 0 to 3, since it indexes both panels and the tab arrays. The title and
    // icon are set again on every selection.
    AbstractAdminPanel panel = panels[index];
    if (panel == null) {
      panel = createPanel(index);
      panel.refresh();
      panel.setFrame(this.frame);
    }
    panel.setTitle(TAB_LABELS[index]);
    panel.setTitleIcon(TAB_ICONS[index]);
    panels[index] = panel;

    return panel;
  }

  private AbstractAdminPanel createPanel(int index) {
    // Index 1 gives a ConnectionPanel, 2 a DatabaseInfoPanel, and any other index, in practice 3,
    // a SqlConsolePanel. Index 0 never reaches here because its slot is filled in the constructor.
    switch (index) {
      case 1:
        return new ConnectionPanel(frame.getServer(), getServerInfo());
      case 2:
        return new DatabaseInfoPanel(frame.getServer(), getServerInfo());
      default:
        return new SqlConsolePanel(frame.getServer(), getServerInfo());
    }
  }

  public ConnectionPool getServerInfo() {
    // Any exception while looking up the pool gives null, and panels are then built with a null
    // pool.
    try {
      return frame.getServer().getServiceFor(frame.getConnection());
    }
    catch (Exception e) {
      return null;
    }
  }

  /**
   * Static, so one renderer is shared by every navigator and made on the first call.
   */
  private static IconListCellRenderer cellRenderer = null;
  public IconListCellRenderer getCellRenderer() {
    if (cellRenderer == null) {
      cellRenderer = new IconListCellRenderer(new ListIconProvider() {
        public ImageIcon getIcon(JList list, Object value, int index,
                                 boolean isSelected, boolean cellHasFocus) {

          try {
            // The icon is chosen by row index, and rows past the last icon get none.
            return TAB_ICONS[index];
          }
          catch (ArrayIndexOutOfBoundsException e) {
            return null;
          }
        }
      });
    }
    return cellRenderer;
  }

  public boolean isManageable() {
    // Without a frame, the service is treated as not running; otherwise the host reports whether
    // the frame's service is running.
    if (frame == null) {
      return false;
    }
    return frame.getServer().isServiceRunning(frame.getConnection());
  }

  public void refreshAll() {
    // Calls onHide on each panel built so far; slots never filled are skipped.
    for (int i = 0; i < panels.length; i++) {
      AbstractAdminPanel panel = panels[i];
      if (panel != null) {
        panel.onHide();
      }
    }

  }

}
