/*
 * Backs the admin window's tab list for one server: a list model of tab titles, a static icon for
 * each title, and four content panels held by position. The list starts with only the information
 * title. The other three titles are added when the server is active at init or on events 100/-100,
 * and removed on events 101/-101. Each server event is also passed to every panel, and disposeAll
 * ends them. init must run before getPanel, which relies on the panels init creates.
 */
package com.valsalia.sql.admin;

import com.valsalia.sql.common.Carrier;
import com.valsalia.sql.common.ConnectionEntry;
import com.valsalia.swing.util.IconListCellRenderer;
import com.valsalia.swing.util.IconProvider;
import com.valsalia.swing.util.ImageFunc;

import java.sql.SQLException;

import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JList;

/**
 * <p/>
 * for UI,UrlListModel
 * <p/>
 * <p/>
 * data source group;
 */
public class UrlListModel {
  //composites
  private DefaultListModel tabNames = new DefaultListModel();
  /**
   * Indexed like titles and icons: position i gets titles[i] and icons[i] in getPanel.
   */
  private BaseAdminPanel[] panels = new BaseAdminPanel[4];
  AdminFrame server = null;



  //consts
  private static ImageIcon infoIcon = ImageFunc.GetImageFromFile(
      "/com/valsalia/sql/admin/server_info.gif");
  private static ImageIcon controlIcon = ImageFunc.GetImageFromFile(
      "/com/valsalia/sql/admin/server_ctrl.gif");
  private static ImageIcon serverConnIcon = ImageFunc.GetImageFromFile(
      "/com/valsalia/sql/admin/server_conn.gif");
  private static ImageIcon catalogIcon = ImageFunc.GetImageFromFile(
      "/com/valsalia/sql/admin/server_cata.gif");
  protected static ImageIcon runIcon = ImageFunc.GetImageFromFile(
      "/com/valsalia/sql/admin/server_run.gif");
  protected static ImageIcon stopIcon = ImageFunc.GetImageFromFile(
      "/com/valsalia/sql/admin/server_stop.gif");
  protected static ImageIcon lockIcon = ImageFunc.GetImageFromFile(
      "/com/valsalia/sql/admin/server_lockicon.gif");
  protected static ImageIcon accessIcon = ImageFunc.GetImageFromFile(
      "/com/valsalia/sql/admin/server_accessicon.gif");
  protected static ImageIcon connIcon = ImageFunc.GetImageFromFile(
      "/com/valsalia/sql/admin/server_connicon.gif");
  protected static ImageIcon runSmallIcon = ImageFunc.GetImageFromFile(
      "/com/valsalia/sql/admin/server_runicon.gif");
  protected static ImageIcon stopSmallIcon = ImageFunc.GetImageFromFile(
      "/com/valsalia/sql/admin/server_stopicon.gif");

  private static final String infoTitle = "Server Information";
  private static final String controlTitle = "Server Control";
  private static final String connectionsTitle = "Server Conections";
  private static final String catalogsTitle = "Server Catalogs";
  private static final String[] titles = {
      infoTitle, controlTitle, connectionsTitle, catalogsTitle};
  /**
   * Kept in the same order as titles, so the list renderer can pick an icon by row index.
   */
  private static ImageIcon[] icons = {
      infoIcon, controlIcon, serverConnIcon, catalogIcon};

  /**
   * Shared by every instance and created on first use in getListRenderer.
   */
  private static IconListCellRenderer listRenderer = null;

  public DefaultListModel getTabModel() {
    return this.tabNames;
  }

  public UrlListModel() {
    tabNames.addElement(infoTitle);
  }

  /**
   * add all tabs except the first;
   */

  private void addTabs() {
    synchronized (tabNames) {
      // Runs only from the one-title state, so repeated add events cannot duplicate titles.
      if (tabNames.getSize() != 1) {
        return;
      }
      tabNames.addElement(controlTitle);
      tabNames.addElement(connectionsTitle);
      tabNames.addElement(catalogsTitle);
    }
  }

  /**
   * remove all tabs except the first;
   */

  private void removeTabs() {
    synchronized (tabNames) {
      // Runs only when all four titles are present, so repeated remove events do nothing and the
      // first title always stays.
      if (tabNames.getSize() != 4) {
        return;
      }
      tabNames.removeElement(controlTitle);
      tabNames.removeElement(connectionsTitle);
      tabNames.removeElement(catalogsTitle);
    }
  }

  /**
   * Server data source access point. Events 100/-100 add the tabs,
   * events 101/-101 remove them; every event is passed on to the panels.
   *
   * @param eventCode int
   * @see Carrier
   * @throws SQLException
   */

  public void onServerEvent(int eventCode ,Carrier carrier) throws SQLException {
    switch (eventCode) {
    case -100:
    case 100:
      addTabs();
      break;
    case -101:
    case 101:
      removeTabs();
      break;
    }
    // Panels get the event after the tab list changes, whatever the code; null slots before init
    // are skipped.
    for (int i = 0; i < panels.length; i++) {
      if (panels[i] != null) {
        panels[i].doTransaction(eventCode,carrier);
      }
    }
  }

  /**
   * fetch content panel by index and set its title and icon;
   *
   * @param index int
   * @return BaseAdminPanel
   */
  public BaseAdminPanel getPanel(int index) {
    // Requires init to have filled the slot; index must be 0 to 3.
    BaseAdminPanel result = panels[index];
    result.setTitleText(titles[index]);
    result.setTitleIcon(icons[index]);
    panels[index] = result;
    return result;
  }

  public void init(AdminFrame s) {
    server = s;
    // Uses the frame just stored; an inactive server keeps only the information tab until event
    // 100 or -100.
    if (this.isAvailable()) {
      addTabs();
    }

    panels[0] = new ServerInfoPanel();
    panels[1] = new ServerControlPanel();
    panels[2] = new ServerConnectionPanel();
    panels[3] = new  SqlExecutePanel();

    for (int i = 0; i < panels.length; i++) {
      // getHandler is called once per panel and can return null, which that panel then receives as
      // its connection.
      panels[i].setConnection(getHandler());
      panels[i].refresh();
      panels[i].setFrame(s);
    }
  }

  /**
   * connection handle of the server, or null if it cannot be fetched
   *
   * @return ConnectionEntry
   */
  public ConnectionEntry getHandler() {
    try {
      // Any failure, including no frame yet, gives null instead of an exception.
      return server.getWatcher().getServiceFor(server.getConnection());
    }
    catch (Exception ex) {
      return null;
    }
  }

  public IconListCellRenderer getListRenderer() {
    if (listRenderer == null) {
      listRenderer = new IconListCellRenderer(new IconProvider() {
        public ImageIcon getIcon(JList list, Object value,
                                              int index, boolean isSelected,
                                              boolean cellHasFocus) {
          try {
            // A row past the fourth, or a negative index, gets no icon instead of an error.
            return UrlListModel.icons[index];
          }
          catch (ArrayIndexOutOfBoundsException ex) {
            return null;
          }
        }
      });
    }

    return listRenderer;
  }

   public boolean isAvailable() {
    // False before init, so the state right after construction has only the first tab.
    if (server == null) {
      return false;
    }
    return server.getWatcher().isActive(
        server.getConnection());
  }


  public void disposeAll() {
    for (int i = 0; i < panels.length; i++) {
      BaseAdminPanel item = panels[i];
      // Null slots are skipped, so disposeAll does nothing harmful before init.
      if (item != null) {
        item.onDestroy();
      }
    }
  }
}
