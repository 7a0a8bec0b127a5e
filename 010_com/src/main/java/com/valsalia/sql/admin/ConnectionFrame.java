/*
 * Shows one connection profile in a window: a left list of admin panels, the selected panel on the
 * right, and menus listing every handler of the shared ServiceHost by name and by url. The
 * constructor builds the components and menus, but the panel list exists only after showConnection
 * creates a ServerPanelList and binds it to the list. serverChanged adds and removes menu items.
 * dispatch swaps menu icons on start and stop events and forwards each event to the panel list
 * when it concerns the shown profile. Choosing a menu item focuses the window already showing that
 * profile or opens a new one.
 */
package com.valsalia.sql.admin;

import com.dorlafen.msg.Event;
import com.dorlafen.msg.Profile;
import com.dorlafen.msg.Server;
import com.dorlafen.msg.server.ServiceHost;
import com.valsalia.monitor.ui.ServerWindow;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.sql.SQLException;

import javax.swing.JFrame;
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

public class ConnectionFrame extends ServerWindow {

    /**
     * Constructor
     *
     * @param serverManager ServiceHost
     */
    public ConnectionFrame(ServiceHost serverManager) {
        super(serverManager);
        initComponents();
        buildMenus();
    }

    /**
     * Null until showConnection is called; dispatch compares each event's profile against it.
     */
    private Profile connection = null;

    /**
     * Gets the connection profile shown in this window
     *
     * @return Profile
     */
    public Profile getConnection() {
        return connection;
    }

    /**
     * Shows a application configuration.
     */
    public void showConnection(Profile info) {
        this.connection = info;
        // The title reads "name: url"; info must not be null.
        setTitle(info.getName() + ": " + info.getUrl());
        bindList();
    }

    private ListSelectionListener selectionListener = new ListSelectionListener() {
        public void valueChanged(ListSelectionEvent e) {
            onSelectionChanged(e);
        }
    };

    /**
     *
     * @param e ListSelectionEvent
     */
    private void onSelectionChanged(ListSelectionEvent e) {
        // getSelectedIndex returns -1 when the selection is cleared, such as while the model is
        // swapped, and then nothing is shown.
        int i = serverList.getSelectedIndex();
        if (i < 0) {
            return;
        }
        // The panel list may build the panel on this first selection. The divider is reset to 180
        // on each selection, wider than the initial 150.
        AbstractAdminPanel panel = panelModel.getPanel(i);
        splitPane.setRightComponent(panel);
        splitPane.setDividerLocation(180);
    }

    /**
     * Created by the first bindList and reused afterwards; dispatch skips forwarding while it is
     * null.
     */
    public ServerPanelList panelModel = null;
    private JMenu helpMenu;
    private JList serverList;
    private JMenuBar menuBar;
    private JPanel detailPanel;
    private JScrollPane listScroll;
    private JMenu nameListMenu;
    private JMenu fileMenu;
    private JMenu urlListMenu;
    private JMenuItem newConnectionItem,aboutItem,closeItem,websiteItem;
    private JSplitPane splitPane;
    private JSeparator separator;

    private void buildMenus() {
        // Fills both menus with one item per handler known when this window is built; later
        // changes arrive through serverChanged.
        for (int i = 0; i < getServerManager().size(); i++) {
            Profile info = getServerManager().getHandler(i);
            nameListMenu.add(createMenuItem(info, true));
            urlListMenu.add(createMenuItem(info, false));
        }
    }

    /**
     * Binds the panel list model and renderer to the server list.
     */
    private void bindList() {
        // Removing the listener before swapping model and renderer keeps the selection clear
        // caused by setModel from reaching onSelectionChanged. Re-adding it afterwards keeps
        // exactly one registration, however often showConnection is called.
        serverList.removeListSelectionListener(selectionListener);

        // Only the first showConnection creates the panel list; later calls rebind the same one.
        if (panelModel == null) {
            panelModel = new ServerPanelList(this);
        }
        serverList.setModel(panelModel.getListModel());
        serverList.setCellRenderer(panelModel.getRenderer());

        serverList.addListSelectionListener(selectionListener);
    }

    private JMenuItem findMenuItem(String s, boolean name) {
        JMenu menu = name ? nameListMenu : urlListMenu;
        JMenuItem item = null;
        // Returns the first item whose text matches exactly, or null. Every menu component is cast
        // to JMenuItem, so the menus must hold only such items.
        for (int i = 0; i < menu.getMenuComponentCount(); i++) {
            if ( ( (JMenuItem) menu.getMenuComponent(i)).getText().equals(s)) {
                return (JMenuItem) menu.getMenuComponent(i);
            }
        }
        return null;
    }

    private JMenuItem createMenuItem(Profile info, boolean nameList) {
        JMenuItem item = new JMenuItem();
        item.setText(nameList ? info.getName() : info.getUrl());
        // The icon reflects the running state at creation. Later changes come only through
        // dispatch.
        item.setIcon(getServerManager().isServiceRunning(info) ? ServerPanelList.runIconSmall : ServerPanelList.stopIconSmall);
        item.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                onMenuItemAction(e);
            }
        });
        return item;
    }

    private void onMenuItemAction(ActionEvent e) {
        JMenuItem item = (JMenuItem) e.getSource();
        String url = item.getText();
        Profile info = null;
        // The item's menu is identified through its parent popup. Items in the URL List are
        // resolved with lookupHandlerByName and all others with lookupHandler, using the item's
        // text as the key.
        if (item.getParent() == urlListMenu.getPopupMenu()) {
            info = getServerManager().lookupHandlerByName(url);
        }
        else {
            info = getServerManager().lookupHandler(url);
        }

        if (info != null) {
            // A window already showing the profile is brought to focus instead of opening a second
            // one.
            if (findWindow(info) != null) {
                findWindow(info).requestFocus();
            }
            else {

                ConnectionFrame frame = new ConnectionFrame(getServerManager());
                // A new window is placed 10 pixels right of and below this one, sized 780 by 580.
                frame.setBounds(getLocation().x + 10, getLocation().y + 10, 780, 580);
                frame.showConnection(info);
                frame.setVisible(true);
            }
        }
    }

    /**
     *
     * @param eventType int, 1 when a profile is added, 2 when it is removed
     * @param info Profile
     */
    @Override
    public void serverChanged(int eventType, Profile info) {

        // Event 1 appends one item to each menu; the handler list is not re-read.
        if (eventType == 1) {
            nameListMenu.add(createMenuItem(info, true));
            urlListMenu.add(createMenuItem(info, false));
        }
        else if (eventType == 2) {
            // Event 2 finds items by the profile's current name and url, so an item whose text no
            // longer matches stays in the menu. Other event types are ignored.
            JMenuItem item = findMenuItem(info.getName(), true);
            if (item != null) {
                nameListMenu.remove(item);
            }
            item = findMenuItem(info.getUrl(), false);
            if (item != null) {
                urlListMenu.remove(item);
            }
        }

    }

    /**
     *
     * @param eventType int
     * @param e Event
     */
    @Override
    public void dispatch(int eventType, Event e) throws SQLException {
        switch (eventType) {
            // Events 101 and -101 share one branch that marks the matching name and url items as
            // stopped; 100 and -100 mark them as running. Both branches cast the event to Server.
            case -101:
            case 101: {
                Server info = (Server) e;
                JMenuItem item = findMenuItem(info.getName(), true);
                if (item != null) {
                    item.setIcon(ServerPanelList.stopIconSmall);
                }
                item = findMenuItem(info.getUrl(), false);
                if (item != null) {
                    item.setIcon(ServerPanelList.stopIconSmall);
                }
                break;
            }
            case -100:
            case 100: {
                Server info = (Server) e;
                JMenuItem item = findMenuItem(info.getName(), true);
                if (item != null) {
                    item.setIcon(ServerPanelList.runIconSmall);
                }
                item = findMenuItem(info.getUrl(), false);
                if (item != null) {
                    item.setIcon(ServerPanelList.runIconSmall);
                }
                break;
            }
        }

        // Forwarding happens for every event type, including those the switch ignored, but only
        // when the panel list exists and the event's profile equals the shown one. With no profile
        // shown, equals against null is false.
        if (panelModel != null && e.getProfile().equals(getConnection())) {
            panelModel.onEvent(eventType, e);
        }
    }

    /**
     * Window events need no handling here.
     *
     * @param e WindowEvent
     */
    @Override
    protected void onClose(WindowEvent e) {
    }

    private void initComponents() {
        splitPane = new JSplitPane();
        listScroll = new JScrollPane();
        serverList = new JList();
        detailPanel = new JPanel();
        menuBar = new JMenuBar();
        fileMenu = new JMenu();
        newConnectionItem = new JMenuItem();
        separator = new JSeparator();
        closeItem = new JMenuItem();
        nameListMenu = new JMenu();
        urlListMenu = new JMenu();
        helpMenu = new JMenu();
        websiteItem = new JMenuItem();
        aboutItem = new JMenuItem();

        // Closing disposes only this window.
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        setBackground(new Color(214, 211, 206));
        splitPane.setBackground(new Color(214, 211, 206));
        splitPane.setDividerLocation(150);
        splitPane.setDividerSize(2);
        listScroll.setMinimumSize(new Dimension(150, 24));
        listScroll.setPreferredSize(new Dimension(180, 132));
        // onSelectionChanged reads only getSelectedIndex, the lowest selected index of the
        // interval.
        serverList.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
        listScroll.setViewportView(serverList);

        splitPane.setLeftComponent(listScroll);

        detailPanel.setBackground(new Color(214, 211, 206));
        splitPane.setRightComponent(detailPanel);

        getContentPane().add(splitPane, BorderLayout.CENTER);

        menuBar.setBackground(new Color(214, 211, 206));
        menuBar.setBorder(null);
        menuBar.setBorderPainted(false);
        fileMenu.setText("File");
        fileMenu.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onFileMenu(e);
            }
        });

        newConnectionItem.setText("New Instance Connection...");
        newConnectionItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                openNewInstance(e);
            }
        });

        fileMenu.add(newConnectionItem);

        fileMenu.add(separator);

        closeItem.setText("Close");
        closeItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                closeWindow(e);
            }
        });

        fileMenu.add(closeItem);

        menuBar.add(fileMenu);

        nameListMenu.setText("Name List");
        menuBar.add(nameListMenu);

        urlListMenu.setText("URL List");
        menuBar.add(urlListMenu);

        helpMenu.setText("Help");
        websiteItem.setText("Launch vendor.example website");
        websiteItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                openWebsite(e);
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

        // pack sizes the frame to its preferred size; windows opened from a menu item get explicit
        // bounds afterwards.
        pack();
    }

    private void onFileMenu(ActionEvent e) {

    }

    private void openNewInstance(ActionEvent e) {
        ServerWindow win = null;

        // Reuses the first pending listener that is an Admin window, otherwise creates one, and
        // focuses it in both cases.
        for (int i = 0; i < getServerManager().getPendingListeners().size(); i++) {
            if (getServerManager().getPendingListeners().elementAt(i) instanceof Admin) {
                win = (ServerWindow) getServerManager().getPendingListeners().elementAt(i);
                break;
            }
        }

        if (win == null) {
            try {
                win = new Admin();
            }
            catch (SQLException ex) {
            }

            win.setVisible(true);
        }
        win.requestFocus();
    }

    private void closeWindow(ActionEvent e) {
        // The window is hidden before the closed handler runs, and null is passed because no
        // WindowEvent exists here.
        setVisible(false);
        handleWindowClosed(null);
    }

    private void openWebsite(ActionEvent e) {

    }

    private void showAbout(ActionEvent e) {
        JOptionPane.showMessageDialog(this, "Welcome to Acme Database Admin V1.2", "WELCOME", JOptionPane.INFORMATION_MESSAGE);
    }

}
