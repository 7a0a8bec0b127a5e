/*
 * Runs the admin window's side menu and its four panels. The menu starts with the information
 * item; the control, connections and catalog items are added when initialize finds the frame's
 * connection registered, or when dispatch gets ±100, and removed on ±101. initialize must run
 * first: it stores the frame, builds the panels, gives each the pool found for the frame's
 * connection and activates them. dispatch then forwards every code to each panel, and
 * disposePanels releases their resources.
 */
package com.valsalia.sql.admin;

import com.valsalia.sql.common.ConnectionPool;
import com.valsalia.sql.common.SessionContext;
import com.valsalia.swing.util.IconListCellRenderer;
import com.valsalia.swing.util.IconProvider;
import com.valsalia.swing.util.ImageFunc;

import java.sql.SQLException;

import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JList;

public class ServerAdminManager {
  private DefaultListModel menuItemModel = new DefaultListModel();
  /**
   * Slot i pairs with titles[i] and icons[i]; all slots stay null until initialize.
   */
  private Request panels[] = new Request[4];
  AdminFrame adminHost = null;
  private static ImageIcon infoIcon = ImageFunc.
                                            GetImageFromFile(
      "/com/valsalia/sql/admin/server_info.gif");
  private static ImageIcon controlIcon = ImageFunc.
                                               GetImageFromFile(
      "/com/valsalia/sql/admin/server_ctrl.gif");
  private static ImageIcon connectionsIcon = ImageFunc.
                                                   GetImageFromFile(
      "/com/valsalia/sql/admin/server_conn.gif");
  private static ImageIcon catalogsIcon = ImageFunc.
                                                GetImageFromFile(
      "/com/valsalia/sql/admin/server_cata.gif");
  protected static ImageIcon runIcon = ImageFunc.
                                          GetImageFromFile(
      "/com/valsalia/sql/admin/server_run.gif");
  protected static ImageIcon stopIcon = ImageFunc.
                                          GetImageFromFile(
      "/com/valsalia/sql/admin/server_stop.gif");
  protected static ImageIcon lockIcon = ImageFunc.
                                          GetImageFromFile(
      "/com/valsalia/sql/admin/server_lockicon.gif");
  protected static ImageIcon accessIcon = ImageFunc.
                                                GetImageFromFile(
      "/com/valsalia/sql/admin/server_accessicon.gif");
  protected static ImageIcon connectionIconSmall = ImageFunc.
                                                         GetImageFromFile(
      "/com/valsalia/sql/admin/server_connicon.gif");
  protected static ImageIcon runIconSmall = ImageFunc.
                                                  GetImageFromFile(
      "/com/valsalia/sql/admin/server_runicon.gif");
  protected static ImageIcon stopIconSmall = ImageFunc.
                                                   GetImageFromFile(
      "/com/valsalia/sql/admin/server_stopicon.gif");
  private final static String TITLE_INFO = "Server Information";
  private final static String TITLE_CONTROL = "Server Control";
  private final static String TITLE_CONNECTIONS = "Server Conections";
  private final static String TITLE_CATALOGS = "Server Catalogs";
  /**
   * Same order as the menu model and the panels array, so one list index selects title, icon and
   * panel together.
   */
  private static final String[] titles = new String[] {
      TITLE_INFO, TITLE_CONTROL, TITLE_CONNECTIONS, TITLE_CATALOGS};
  private static ImageIcon[] icons = new ImageIcon[] {
      infoIcon, controlIcon, connectionsIcon, catalogsIcon};
  /**
   * Shared by all instances and built lazily by getRenderer.
   */
  private static IconListCellRenderer renderer = null;

  public DefaultListModel getMenuItemModel() {
    return menuItemModel;
  }
  public ServerAdminManager() {
    this.menuItemModel.addElement(TITLE_INFO);
  }
  private void addAdminItems() {
    synchronized (menuItemModel) {
      // Size 1 means only the info item is present, so the three admin items are added once and
      // never duplicated.
      if (menuItemModel.getSize() == 1) {
        menuItemModel.addElement(TITLE_CONTROL);
        menuItemModel.addElement(TITLE_CONNECTIONS);
        menuItemModel.addElement(TITLE_CATALOGS);
      }
    }
  }
  private void removeAdminItems() {
    synchronized (menuItemModel) {
      // Only a full four-item menu is trimmed back to the info item.
      if (menuItemModel.getSize() == 4) {
        menuItemModel.removeElement(TITLE_CONTROL);
        menuItemModel.removeElement(TITLE_CONNECTIONS);
        menuItemModel.removeElement(TITLE_CATALOGS);
      }
    }
  }
  public void dispatch(int id,SessionContext sc) throws SQLException{
    // 101/-101 hide the admin items, 100/-100 show them
    switch (id){
      case -101:
      case 101:
        this.removeAdminItems();
        break;
      case -100:
      case 100:
        this.addAdminItems();
        break;
      default:
    }
    // Every code, including those that changed the menu, goes to each existing panel; before
    // initialize no slot is filled and nothing is forwarded.
    for (int i=0;i<panels.length;i++){
      if (panels[i]!=null)
        this.panels[i].doTransaction(id,sc);
    }
  }
  public Request getPanel(int selectedIndex) {
    // Precondition: initialize has filled this slot, otherwise rc is null and setTitle throws.
    Request rc = panels[selectedIndex];
    rc.setTitle(titles[selectedIndex]);
    rc.setIcon(icons[selectedIndex]);
    panels[selectedIndex] = rc;
    return rc;
  }
  public void initialize(AdminFrame frame){
    this.adminHost = frame;
    // Must come after storing the frame, since isConnected returns false while adminHost is null.
    if (isConnected() ){
      this.addAdminItems();
    }
    this.panels[0] = new ServerInfoPanel();
    this.panels[1] = new ServerControlPanel();
    this.panels[2] = new ServerConnectionsPanel();
    this.panels[3] = new SqlQueryPanel();
    for (int i=0;i<panels.length;i++){
      // Each panel gets the pool before activation, because activating ServerControlPanel
      // immediately reads the pool's statements; the pool may be null if the lookup failed.
      this.panels[i].setPool(this.getCurrentConnection());
      this.panels[i].onActivate();
      this.panels[i].setFrame(frame);
    }
  }
  public ConnectionPool getCurrentConnection(){
    try{
      // Any failure in the lookup, including a missing frame, yields null instead of an exception.
      return this.adminHost.getRegistry().findPool(this.adminHost.getConnection());
    }catch(Exception ex){
      return null;
    }
  }
  public IconListCellRenderer getRenderer() {
    if (renderer == null) {
      renderer = new IconListCellRenderer(new IconProvider() {
        public ImageIcon getIcon(JList list,
                                      Object value,
                                      int index,
                                      boolean isSelected, boolean isFocused) {
          // The list row picks the icon by index; rows beyond the four icons get none.
          try {
            return icons[index];
          }catch(ArrayIndexOutOfBoundsException ae){}
          return null;
        }
      });
    }
    return renderer;
  }
  public boolean isConnected(){
    if (this.adminHost==null)
      return false;
    // True only once a frame is stored and its registry knows the frame's current connection.
    return this.adminHost.getRegistry().isRegistered(this.adminHost.getConnection());
  }
  public void disposePanels() {
    for (int i = 0; i < panels.length; i++) {
      // Slots never filled are skipped.
      Request pc = panels[i];
      if (pc != null)
        pc.closeResources();
    }
  }
}
