/*
 * Shows one server's admin window: a split pane with a list of sections on the left and the chosen
 * section's panel on the right, plus two menus that list every server, one by name and one by URL.
 * showServer stores the ServerInfo, sets the title and, on first use, builds the AdminNavigator
 * whose list model and renderer fill the left list. Picking a row swaps in the navigator's panel
 * for that row. Service events add or remove menu entries. Transaction events update the running
 * and stopped icons and, for the server this window shows, are passed on to the navigator.
 */
package com.valsalia.sql.admin;

import com.valsalia.msg.GetServerInterface;
import com.valsalia.msg.RemoteService;
import com.valsalia.msg.ServerInfo;
import com.valsalia.msg.channel.ServiceRegistry;
import com.valsalia.msg.session.ConnectionWindow;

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
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class AdminFrame extends ConnectionWindow {

    /**
     * Null until showServer runs. doTransaction compares it with the event source's server to
     * decide whether to forward the event.
     */
    private ServerInfo serverInfo;
    /**
     * One listener object is kept so refreshList can remove and re-add the same instance. Building
     * a new one on each call would stack listeners on the list.
     */
    private ListSelectionListener selectionListener;
    /**
     * Null until the first refreshList. doTransaction checks it before dispatching, so events that
     * arrive before showServer only touch the menu icons.
     */
    public AdminNavigator navigator;
    private JMenuItem aboutItem;
    private JMenuItem closeItem;
    private JMenuItem newItem;
    private JMenu helpMenu;
    private JList serverList;
    private JMenuBar menuBar;
    private JPanel rightPanel;
    private JScrollPane leftScroll;
    private JSeparator separator;
    private JSplitPane splitPane;
    private JMenu nameMenu;
    private JMenuItem websiteItem;
    private JMenu fileMenu;
    private JMenu urlMenu;

    /**
     * The server menus are filled from the registry here, while the section list stays empty until
     * showServer is called.
     */
    public AdminFrame(ServiceRegistry aadminhost) {
        super(aadminhost);

        serverInfo = null;
        selectionListener = new ListSelectionListener() {

            public void valueChanged(ListSelectionEvent e) {
                onSelectionChanged(e);
            }
        }
        ;
        navigator = null;

        // Must run before addMenuItems, because nameMenu and urlMenu are created here and
        // addMenuItems adds to them.
        initComponents();

        addMenuItems();
    }

    private void initComponents() {
        splitPane = new JSplitPane();
        leftScroll = new JScrollPane();
        serverList = new JList();
        rightPanel = new JPanel();
        menuBar = new JMenuBar();
        fileMenu = new JMenu();
        newItem = new JMenuItem();
        separator = new JSeparator();
        closeItem = new JMenuItem();
        nameMenu = new JMenu();
        urlMenu = new JMenu();
        helpMenu = new JMenu();
        websiteItem = new JMenuItem();
        aboutItem = new JMenuItem();
        // 2 is WindowConstants.DISPOSE_ON_CLOSE, so closing the window disposes this frame instead
        // of hiding it or exiting.
        setDefaultCloseOperation(2);
        setBackground(new Color(214, 211, 206));
        splitPane.setBackground(new Color(214, 211, 206));
        // Starts at 150 px, the scroll pane's minimum width. onSelectionChanged later moves it to
        // 180, the preferred width.
        splitPane.setDividerLocation(150);
        splitPane.setDividerSize(2);
        leftScroll.setMinimumSize(new Dimension(150, 24));
        leftScroll.setPreferredSize(new Dimension(180, 132));
        // 1 is ListSelectionModel.SINGLE_INTERVAL_SELECTION. onSelectionChanged reads only
        // getSelectedIndex, which is the first selected row.
        serverList.setSelectionMode(1);
        leftScroll.setViewportView(serverList);

        splitPane.setLeftComponent(leftScroll);

        rightPanel.setBackground(new Color(214, 211, 206));

        splitPane.setRightComponent(rightPanel);

        // "Center" is BorderLayout.CENTER, which is the layout a JFrame content pane uses by
        // default.
        getContentPane().add(splitPane, "Center");

        menuBar.setBackground(new Color(214, 211, 206));
        menuBar.setBorder(null);
        menuBar.setBorderPainted(false);
        fileMenu.setText("File");
        fileMenu.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                onFileMenu(evt);
            }
        }
                                   );
        newItem.setText("New Instance Connection...");
        newItem.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                openNewConnection(evt);
            }
        }
                                  );
        fileMenu.add(newItem);
        fileMenu.add(separator);

        closeItem.setText("Close");
        closeItem.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                closeWindow(evt);
            }
        }
                                    );

        fileMenu.add(closeItem);

        menuBar.add(fileMenu);

        // Each server gets one item in this menu and one in the URL List menu. The item's text
        // (the name here, the URL there) is the key that findMenuItem and onMenuItemClicked use to
        // match it.
        nameMenu.setText("Name List");
        menuBar.add(nameMenu);

        urlMenu.setText("URL List");
        menuBar.add(urlMenu);

        helpMenu.setText("Help");
        websiteItem.setText("Launch acme.example website");
        websiteItem.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                openWebsite(evt);
            }
        }
                                      );
        helpMenu.add(websiteItem);

        aboutItem.setText("About");
        aboutItem.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                showAbout(evt);
            }
        }
                                    );
        helpMenu.add(aboutItem);

        menuBar.add(helpMenu);

        setJMenuBar(menuBar);

        // Sizes the frame to its components. Frames opened from onMenuItemClicked override this
        // with setBounds at 780x580.
        pack();

    }

    public ServerInfo getServerInfo() {
        return serverInfo;
    }

    /**
     * info must not be null, because its name is read at once. A server named "main" with URL
     * "jdbc:x" gives the title "main: jdbc:x".
     */
    public void showServer(ServerInfo info) {
        serverInfo = info;
        setTitle("" + info.getName() + ": " + info.getUrl());
        refreshList();
    }

    private void refreshList() {
        // The listener is taken off so that replacing the model, which clears the selection, does
        // not call onSelectionChanged against a half-built list.
        serverList.removeListSelectionListener(selectionListener);
        if (navigator == null) {
            // The navigator is built only once; later showServer calls reuse it and only reset the
            // model and renderer.
            navigator = new AdminNavigator(this);
        }

        serverList.setModel(navigator.getListModel());
        serverList.setCellRenderer(navigator.getRenderer());

        serverList.addListSelectionListener(selectionListener);
    }

    private void onSelectionChanged(ListSelectionEvent e) {
        // Returns -1 when nothing is selected. In that case the right pane keeps whatever panel it
        // last showed.
        int index = serverList.getSelectedIndex();
        if (index >= 0) {
            // A row index is also a panel slot: 0 information, 1 connections, 2 control, 3
            // catalogs, matching the order the navigator adds rows.
            AdminPanel jaeeadminpanel = navigator.getPanel(
                index);
            // Replacing the right component can move the divider, so the location is set again
            // right after.
            splitPane.setRightComponent(jaeeadminpanel);
            splitPane.setDividerLocation(180); // hardcode
        }
    }

    private void showAbout(ActionEvent evt) {
            // 1 is JOptionPane.INFORMATION_MESSAGE.
            JOptionPane.showMessageDialog(this,
                                          "Welcome to Acme Database Admin V1.2",
                                          "WELCOME", 1);
    }

    private void openNewConnection(ActionEvent evt) {
        ConnectionWindow connwindow = null;
        // Walks the registry's config handles and takes the first one that is an Admin. The cast
        // assumes an Admin is a ConnectionWindow.
        for (int i = 0; i < getService().getConfigHandles().size();
             i++) {
            if (getService().getConfigHandles().elementAt(
                i) instanceof Admin) {
                connwindow = (ConnectionWindow)
                             getService().getConfigHandles().
                    elementAt(i);
                break;
            }
        }
        // No Admin window exists yet, so one is created. If the constructor throws SQLException,
        // the message is shown and the method returns without focusing anything.
        if (connwindow == null) {
            try {
                connwindow = new Admin();
            } catch (SQLException sqle) {
                JOptionPane.showMessageDialog(this, sqle.getMessage(),
                                              "Error", JOptionPane.ERROR_MESSAGE);
                return;
            }

            // Only a newly created window is made visible. An existing one just gets focus on the
            // next line.
            connwindow.setVisible(true);
        }
        connwindow.requestFocus();
    }

    private void openWebsite(ActionEvent evt) {
    }

    private void addMenuItems() {
        // Covers servers 0 to getServerCount()-1. With no servers, both menus stay empty.
        for (int i = 0; i < getService().getServerCount();
             i++) {
            ServerInfo server = getService().
                                getServer(i);
            nameMenu.add(createMenuItem(server, true));
            urlMenu.add(createMenuItem(server, false));
        }
    }

    /**
     * Searches the chosen menu in order and returns the first item whose text exactly equals s, or
     * null. If two items share a text, only the first is found. The cast holds because this class
     * adds only JMenuItems, from createMenuItem.
     */
    private JMenuItem findMenuItem(String s, boolean byName) {

        JMenu menu = byName ? nameMenu : urlMenu;
        JMenuItem findItem = null;

        for (int i = 0; i < menu.getMenuComponentCount();
             i++) {
            if ( ( (JMenuItem) menu.getMenuComponent(
                    i)).getText().equals(s)) {
                findItem = (JMenuItem) menu.
                           getMenuComponent(i);
                break;
            }
        }
        return findItem;
    }

    private JMenuItem createMenuItem(ServerInfo serverinfo, boolean byname) {
        JMenuItem createItem = new JMenuItem();
        createItem.setText(byname ?
                           serverinfo.getName() : serverinfo.getUrl());
        // The icon shows the running status at the moment the item is made. doTransaction updates
        // it on later start and stop events.
        createItem.setIcon(getService().isServiceRunning(
            serverinfo) ? AdminNavigator.runIconSmall :
                           AdminNavigator.stopIconSmall);
        createItem.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent actionevent) {
                onMenuItemClicked(actionevent);
            }
        }
                                     );
        return createItem;
    }

    private void onMenuItemClicked(ActionEvent actionevent) {
        JMenuItem sourceMenu = (JMenuItem)
                               actionevent.getSource();
        String which = sourceMenu.getText();
        ServerInfo serverinfo2 = null;
        // Finds which menu the item came from by comparing its parent with the URL menu's popup.
        // URL items are resolved by display name and name items by name.
        if (sourceMenu.getParent() ==
            urlMenu.getPopupMenu()) {
            serverinfo2 = getService().getServiceByDisplayName(
                which);
        } else {
            serverinfo2 = getService().getServiceByName(
                which);
        }
        // A text that resolves to no server does nothing. Otherwise an existing window for that
        // server is focused, or a new AdminFrame is opened.
        if (serverinfo2 != null) {
            if (findWindow(serverinfo2) != null) {
                findWindow(serverinfo2).requestFocus();
            } else {
                AdminFrame admin = new
                    AdminFrame(getService());
                // The new window is offset 10 px right and down from this one, so a frame at (100,
                // 50) opens a new one at (110, 60), sized 780x580.
                admin.setBounds(getLocation().x + 10,
                                getLocation().y + 10, 780, 580);
                admin.showServer(serverinfo2);
                admin.setVisible(true);
            }
        }
    }

    public void onServiceEvent(int i, ServerInfo serverInfo) {
        JMenuItem menuItem = null;
        // Code 1 adds a name item and a URL item for a new server. Code 2 removes the items whose
        // text matches the server's name and URL. Any other code is ignored.
        if (i == 1) {
            nameMenu.add(createMenuItem(serverInfo, true));
            urlMenu.add(createMenuItem(serverInfo, false));
        } else if (i == 2) {
            menuItem = findMenuItem(serverInfo.getName(),
                                    true);
            if (menuItem != null) {
                nameMenu.remove(menuItem);
            }
            menuItem = findMenuItem(serverInfo.getUrl(),
                                    false);
            if (menuItem != null) {
                urlMenu.remove(menuItem);
            }
        }
    }

    /**
     * Codes 100 and -100 set the running icon in both menus; 101 and -101 set the stopped icon.
     * For these codes source must be a RemoteService.
     */
    public void doTransaction(int event, GetServerInterface source) throws SQLException {
        JMenuItem menuItem = null;
        switch (event) {
          case 100:
          case -100:
          menuItem = findMenuItem( ( (
              RemoteService) source).getName(),
                                  true);
          if (menuItem != null) {
              menuItem.setIcon(AdminNavigator.runIconSmall);
          }
          menuItem = findMenuItem( ( (
              RemoteService) source).getUrl(),
                                  false);
          if (menuItem != null) {
              menuItem.setIcon(AdminNavigator.runIconSmall);
          }
          break;

          case 101:
          case -101:
          menuItem = findMenuItem( ( (
              RemoteService) source).getName(),
                                  true);
          if (menuItem != null) {
              menuItem.setIcon(AdminNavigator.stopIconSmall);
          }
          menuItem = findMenuItem( ( (
              RemoteService) source).getUrl(),
                                  false);
          if (menuItem != null) {
              menuItem.setIcon(AdminNavigator.stopIconSmall);
          }
          break;
        }

        // The navigator exists only after showServer, so the short-circuit also skips forwarding
        // before a server is shown. Events for other servers update only the menu icons above.
        if ((navigator != null) &&
            source.getServer().equals(getServerInfo())) {
            navigator.dispatchEvent(event, source);
        }
    }

    protected void onClosing(WindowEvent windowevent) {
    }

    private void closeWindow(ActionEvent actionevent) {
        // Hides the window first, then hands off to the inherited close with no window event.
        setVisible(false);
        close(null);
    }

    private void onFileMenu(ActionEvent actionevent) {
    }
}
