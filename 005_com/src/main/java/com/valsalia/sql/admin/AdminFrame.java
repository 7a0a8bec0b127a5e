/*
 * Builds a window for one configured connection: a split pane whose left list comes from a
 * ServerNavigator and whose right side shows the panel of the selected list row. The Name List and
 * URL List menus hold one item per configured service, labelled by name and by url, each with a
 * running or stopped icon. Picking an item focuses the frame already showing that service, or
 * opens a new offset frame for it. handleEvent keeps the icons in step with running and stopped
 * events and passes events about this frame's own connection on to the navigator.
 */
package com.valsalia.sql.admin;

import com.dorlafen.msg.ConnectionPool;
import com.dorlafen.msg.Endpoint;
import com.dorlafen.msg.ServiceConfig;
import com.valsalia.c.monitor.BaseFrame;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.sql.SQLException;

import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Admin window showing the panels of one connection, with menus listing
 * all known connections by name and by url.
 */
public class AdminFrame
    extends BaseFrame {
  /**
   * initComponents has to run first because it creates the two list menus that addMenuItems fills.
   * The frame has no connection until setConnection is called.
   */
  public AdminFrame(com.dorlafen.msg.server.ServiceHost server) {
    super(server);
    initComponents();
    addMenuItems();

  }

  /**
   * Add items to menu
   */
  private void addMenuItems() {

    // Each service of the host yields two items, one in each list menu, so both menus hold the
    // same services in the same order.
    for (int i = 0; i < getServer().size(); i++) {
      ServiceConfig ci = getServer().getHandlerAt(i);
      nameListMenu.add(createMenuItem(ci, true));
      urlListMenu.add(createMenuItem(ci, false));
    }
  }

  /**
   * Find a menuItem with name or url
   */
  private JMenuItem findMenuItem(String key, boolean byName) {
    // Returns the first item whose text equals key exactly, or null when none matches. Names and
    // urls are looked up in separate menus, so a name that equals some url cannot match the wrong
    // item.
    JMenu list = byName ? nameListMenu : urlListMenu;
    for (int i = 0; i < list.getMenuComponentCount(); i++) {
      if ( ( (JMenuItem) list.getMenuComponent(i)).getText().equals(key)) {
        return (JMenuItem) list.getMenuComponent(i);
      }
    }

    return null;
  }

  private JMenuItem createMenuItem(ServiceConfig ci, boolean byName) {
    JMenuItem item = new JMenuItem();
    // The label is the service name or url. The icon reflects the service's state when the item is
    // made, and handleEvent updates it later.
    item.setText(byName ? ci.getName() : ci.getUrl());
    item.setIcon(
        getServer().isServiceRunning(ci)
        ? ServerNavigator.serverRunIconSmall
        : ServerNavigator.serverStopIconSmall);
    item.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        onMenuItemAction(e);
      }
    });
    return item;
  }

  private void onMenuItemAction(ActionEvent e) {
    JMenuItem menu = (JMenuItem) e.getSource();
    String thekey = menu.getText();
    ServiceConfig ci = null;
    // The source menu is told apart by the item's parent. Items in the URL List sit in that menu's
    // popup, so their text is looked up as a key; all other items are looked up by name.
    if (menu.getParent() == urlListMenu.getPopupMenu()) { //by url
      ci = getServer().getHandlerByKey(thekey);
    }
    else { //byname
      ci = getServer().getHandlerByName(thekey);
    }

    // An unknown name or url does nothing.
    if (ci != null) {
      if (findWindow(ci) != null) {
        findWindow(ci).requestFocus();
      }
      else {
        AdminFrame frame = new AdminFrame(getServer());
        // The new frame is offset by 10 pixels from this one. Example: with this frame at (100,
        // 50), the new frame opens at (110, 60), sized 780 by 580.
        frame.setBounds(this.getLocation().x + 10, this.getLocation().y + 10, 780, 580);
        frame.setConnection(ci);
        frame.setVisible(true);
      }
    }
  }

  public void onConnectionChanged(int connectionid, ServiceConfig ci) {
    // Id 1 adds a name item and a url item for the service. Id 2 removes the first item matching
    // its name and the first matching its url. Other ids are ignored.
    if (connectionid == 1) {
      nameListMenu.add(createMenuItem(ci, true));
      urlListMenu.add(createMenuItem(ci, false));
    }
    else if (connectionid == 2) {
      JMenuItem byName = findMenuItem(ci.getName(), true);
      if (byName != null) {
        nameListMenu.remove(byName);
      }
      JMenuItem byUrl = findMenuItem(ci.getUrl(), false);
      if (byUrl != null) {
        urlListMenu.remove(byUrl);
      }
    }
  }

  public void handleEvent(int eventType, Endpoint server) throws
      SQLException {

    // -101/101 marks the server stopped, -100/100 marks it running
    switch (eventType) {
      case -101:
      case 101:
        // The endpoint is cast to ConnectionPool, so these event types expect a pool. Both menus
        // are searched because the service appears once under its name and once under its url.
        ConnectionPool pool = (ConnectionPool) server;
        JMenuItem item = this.findMenuItem(pool.getName(), true);

        if (item != null) {
          item.setIcon(ServerNavigator.serverStopIconSmall);
        }
        item = findMenuItem(pool.getUrl(), false);
        if (item != null) {
          item.setIcon(ServerNavigator.serverStopIconSmall);
        }
        break;

      case -100:
      case 100:
        pool = (ConnectionPool) server;
        item = this.findMenuItem(pool.getName(), true);

        if (item != null) {
          item.setIcon(ServerNavigator.serverRunIconSmall);
        }
        item = findMenuItem(pool.getUrl(), false);
        if (item != null) {
          item.setIcon(ServerNavigator.serverRunIconSmall);
        }
        break;
    }
    // Only events whose pool equals this frame's connection reach the navigator. No event reaches
    // it before setConnection has built the navigator.
    if (serverModel != null && server.getPool().equals(getConnection())) {
      serverModel.dispatchEvent(eventType, server);
    }
  }

  protected void onClosed(WindowEvent e) {

  }

  private void refreshServerList() {
    // The listener is detached while the model and renderer are replaced, so the selection change
    // caused by setModel does not call onServerSelected part-way through.
    serverList.removeListSelectionListener(selectionListener);
    // The navigator is made once, on the first setConnection. Later calls reuse it and only
    // reinstall its model and renderer.
    if (serverModel == null) {
      serverModel = new ServerNavigator(this);
    }
    serverList.setModel(serverModel.getListModel());
    serverList.setCellRenderer(serverModel.getCellRenderer());
    serverList.addListSelectionListener(selectionListener);
  }

  public ServiceConfig getConnection() {
    return connection;
  }

  public void setConnection(ServiceConfig connection) {
    // The field is set before refreshServerList because the navigator's constructor reads
    // getConnection. The connection must not be null, since its name and url form the title.
    this.connection = connection;
    setTitle(connection.getName() + ": " + connection.getUrl());
    refreshServerList();
  }

  private void onServerSelected(ListSelectionEvent e) {
    int index = serverList.getSelectedIndex();
    // A cleared selection gives -1 and leaves the current right panel in place. Otherwise the
    // navigator returns the row's panel, building it on first use, and the divider moves from the
    // initial 150 to 180.
    if (index >= 0) {
      AbstractAdminPanel panel = serverModel.selectTab(index);
      splitPane.setRightComponent(panel);
      splitPane.setDividerLocation(180);
    }
  }

  private void initComponents() {
    splitPane = new JSplitPane();
    listScroll = new JScrollPane();
    serverList = new JList();
    contentPanel = new JPanel();
    menuBar = new JMenuBar();
    fileMenu = new JMenu();
    newInstanceItem = new JMenuItem();
    menuSeparator = new JSeparator();
    closeItem = new JMenuItem();
    nameListMenu = new JMenu();
    urlListMenu = new JMenu();
    helpMenu = new JMenu();
    websiteItem = new JMenuItem();
    aboutItem = new JMenuItem();

    // DISPOSE_ON_CLOSE releases only this window when it is closed.
    setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    setBackground(new Color(214, 211, 206));
    splitPane.setBackground(new Color(214, 211, 206));
    // The starting divider of 150 matches the list's minimum width; onServerSelected later moves
    // it to 180.
    splitPane.setDividerLocation(150);
    splitPane.setDividerSize(2);
    listScroll.setMinimumSize(new Dimension(150, 24));
    listScroll.setPreferredSize(new Dimension(180, 132));
    serverList.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
    listScroll.setViewportView(serverList);

    splitPane.setLeftComponent(listScroll);

    contentPanel.setBackground(new Color(214, 211, 206));
    splitPane.setRightComponent(contentPanel);

    getContentPane().add(splitPane, "Center");

    menuBar.setBackground(new Color(214, 211, 206));
    menuBar.setBorder(null);
    menuBar.setBorderPainted(false);
    fileMenu.setText("File");
    fileMenu.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        onFileMenu(e);
      }
    });

    newInstanceItem.setText("New Instance Connection...");
    newInstanceItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        openNewInstance(e);
      }
    });

    fileMenu.add(newInstanceItem);

    fileMenu.add(menuSeparator);

    closeItem.setText("Close");
    closeItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        closeWindow(e);
      }
    });

    fileMenu.add(closeItem);

    menuBar.add(fileMenu);

    // Both list menus are left empty here; the constructor fills them through addMenuItems once
    // they exist.
    nameListMenu.setText("Name List");
    menuBar.add(nameListMenu);

    urlListMenu.setText("URL List");
    menuBar.add(urlListMenu);

    helpMenu.setText("Help");
    websiteItem.setText("Launch vendor.example website");
    websiteItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        launchWebsite(e);
      }
    });

    helpMenu.add(websiteItem);

    aboutItem.setText("About");
    aboutItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        showAbout(e);
      }
    });

    helpMenu.add(aboutItem);

    menuBar.add(helpMenu);

    setJMenuBar(menuBar);
    pack();
  }

  private void showAbout(ActionEvent e) {
    JOptionPane.showMessageDialog(this,
                                  "Welcome to Example Database Admin V1.2",
                                  "WELCOME",
                                  JOptionPane.INFORMATION_MESSAGE);
  }

  private void launchWebsite(ActionEvent e) {
  }

  private void closeWindow(ActionEvent e) {
    // The window is hidden first, then the base class close handling runs with no event.
    setVisible(false);
    super.handleWindowClosed(null);
  }

  private void openNewInstance(ActionEvent e) {
    BaseFrame frame = null;
    // The first Admin found in the host's service list is reused. A new Admin is made and shown
    // only when none exists. If creating it throws, the error is shown and nothing gets focus.
    for (int i = 0; i < getServer().getServiceList().size(); i++) {
      if (getServer().getServiceList().elementAt(i) instanceof
          com.valsalia.sql.admin.Admin) {
        frame = (BaseFrame) getServer().getServiceList().elementAt(i);
        break;
      }
    }
    if (frame == null) {
      try {
        frame = new com.valsalia.sql.admin.Admin();
      }
      catch (SQLException ex) {
        JOptionPane.showMessageDialog(this, ex.getMessage(), "Error",
                                      JOptionPane.ERROR_MESSAGE);
        return;
      }
      frame.setVisible(true);
    }
    frame.requestFocus();
  }

  private void onFileMenu(ActionEvent e) {

  }

  /**
   * Null until setConnection, so getConnection returns null on a fresh frame.
   */
  private ServiceConfig connection = null;
  /**
   * Kept in a field so that refreshServerList can remove and re-add the same listener instance.
   */
  private javax.swing.event.ListSelectionListener selectionListener = new
      javax.swing.event.ListSelectionListener() {
    public void valueChanged(javax.swing.event.ListSelectionEvent e) {
      onServerSelected(e);
    }
  };
  /**
   * Created by the first refreshServerList; handleEvent checks it for null before use.
   */
  public ServerNavigator serverModel = null;
  private JMenuItem aboutItem;
  private JMenuItem closeItem;
  private JMenuItem newInstanceItem;
  private JMenu helpMenu;
  private JList serverList;
  private JMenuBar menuBar;
  private JPanel contentPanel;
  private JScrollPane listScroll;
  private JSeparator menuSeparator;
  private JSplitPane splitPane;
  private JMenu nameListMenu;
  private JMenuItem websiteItem;
  private JMenu fileMenu;
  private JMenu urlListMenu;
}
