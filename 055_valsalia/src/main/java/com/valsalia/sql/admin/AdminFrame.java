package com.valsalia.sql.admin;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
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
import javax.swing.WindowConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class AdminFrame extends BaseFrame {
    private com.valsalia.sql.common.NamedItem connection = null; //this instance knows which data source
    private ListSelectionListener selectionListener = new ListSelectionListener() {
        public void valueChanged(ListSelectionEvent e) {
            onSelectionChanged(e);
        }
    };
    public ServerAdminManager listModel = null;

    private void addUrlMenuItems() //add to the menu items a list item, each representing a data source
    {
        for (int i = 0; i < getUrlList().size(); i++) {
            com.valsalia.sql.common.NamedItem url = getUrlList().getByIndex(i);
            urlMenu.add(createUrlItem(url));
        }
    }

    private JMenuItem findMenuItem(String txt)
    {
        JMenuItem item = null;
        for (int i = 0; i < urlMenu.getMenuComponentCount(); i++) {
            if ( ( (JMenuItem) urlMenu.getMenuComponent(i)).getText().equals(txt)) {
                return (JMenuItem) urlMenu.getMenuComponent(i);
            }
        }
        return null;
    }

    private JMenuItem createUrlItem(com.valsalia.sql.common.NamedItem url) {
        JMenuItem item = new JMenuItem();
        item.setText(url.getProtocol());
        item.setIcon(getServerMonitor().isRunning(url) ? ServerAdminManager.runIcon : ServerAdminManager.stopIcon);
        item.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                openUrl(e);
            }
        });
        return item;
    }

    private void openUrl(ActionEvent e) //open the dialog which correspondes to a given data source
{
    String txt = ( (JMenuItem) e.getSource()).getText();
        if (findFrame(txt) != null) { //if the target frame already exists, focus it
            findFrame(txt).requestFocus();
            return;
        }
        com.valsalia.sql.common.NamedItem url = getUrlList().findByAddress(txt); //otherwise, create a new frame
        if (url != null) {
            AdminFrame url_frame = new AdminFrame();
            url_frame.setBounds(getLocation().x + 10, getLocation().y + 10, 780,
                                580);
            url_frame.setConnection(url);
            url_frame.setVisible(true);
        }
    }

    public void onUrlChanged(int eventId, com.valsalia.sql.common.NamedItem item) { //called when a data source is added/removed
        if (eventId == 1) {
            urlMenu.add(createUrlItem(item));
        } else if (eventId == 1) {
            JMenuItem mi = findMenuItem(item.getProtocol());
            if (mi != null)
                urlMenu.remove(mi);
        }
    }

    public void doTransaction(int actionId,
                                 com.valsalia.sql.common.SessionContext state
                                 ) throws
        SQLException {

        switch (actionId) {
        case -101:
        case 101:
            JMenuItem mi = findMenuItem( ( (com.valsalia.sql.common.ConnectionPool ) state).getProtocol());
            if (mi != null)
                mi.setIcon(ServerAdminManager.stopIcon);
            break;
        case -100:
        case 100:
            mi = findMenuItem( ( (com.valsalia.sql.common.ConnectionPool ) state).getProtocol());
            if (mi != null)
                mi.setIcon(ServerAdminManager.runIcon);
            break;
        default:
            break;
        }

        if (listModel != null && state.getConnection().equals(getConnection()))
            listModel.dispatch(actionId, state);
    }


    private void createModel() {
        listModel = new ServerAdminManager();
        listModel.initialize(this);
    }

    protected void onWindowEvent(WindowEvent e) {
    }

    private void refreshList() //construct the list model and set it to the list component
{
    urlList.removeListSelectionListener(selectionListener);
        if (listModel == null)
            createModel();
        urlList.setModel(listModel.getMenuItemModel());
        urlList.setCellRenderer(listModel.getRenderer());
        urlList.addListSelectionListener(selectionListener);
    }

    public com.valsalia.sql.common.NamedItem getConnection() {
        return connection;
    }

    /** set this frame to show the given data source */
    public void setConnection(com.valsalia.sql.common.NamedItem url)
    {
        connection = url;
        setTitle(url.getProtocol());
        refreshList(); //refresh the list
    }

    private void onSelectionChanged(ListSelectionEvent e) {
        int idx = urlList.getSelectedIndex();
        if (idx >= 0) {
            Request item = listModel.getPanel(idx);
            splitPane.setRightComponent(item);
            splitPane.setDividerLocation(180);
        }
    }


    public AdminFrame() {
        initComponents();
        addUrlMenuItems();
    }

    private void initComponents() {
        splitPane = new JSplitPane();
        listScroll = new JScrollPane();
        urlList = new JList();
        rightPanel = new JPanel();
        menuBar = new JMenuBar();
        fileMenu = new JMenu();
        newItem = new JMenuItem();
        separator = new JSeparator();
        closeItem = new JMenuItem();
        urlMenu = new JMenu();
        helpMenu = new JMenu();
        launchItem = new JMenuItem();
        aboutItem = new JMenuItem();

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setBackground(new Color(214, 211, 206));
        splitPane.setBackground(new Color(214, 211, 206));
        splitPane.setDividerLocation(150);
        splitPane.setDividerSize(2);

        listScroll.setMinimumSize(new Dimension(150, 24));
        listScroll.setPreferredSize(new Dimension(180, 132));

        urlList.setFont(new Font("Arial", 0, 12));
        urlList.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);

        listScroll.setViewportView(urlList);

        splitPane.setLeftComponent(listScroll);

        rightPanel.setBackground(new Color(214, 211, 206));
        splitPane.setRightComponent(rightPanel);

        getContentPane().add(splitPane, BorderLayout.CENTER);

        menuBar.setBackground(new Color(214, 211, 206));
        menuBar.setBorder(null);
        menuBar.setBorderPainted(false);
        fileMenu.setBackground(new Color(214, 211, 206));
        fileMenu.setText("File");
        fileMenu.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onFileMenu(evt);
            }
        });

        newItem.setText("New Instance Connection...");
        newItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                openNewInstance(evt);
            }
        });

        fileMenu.add(newItem);

        fileMenu.add(separator);

        closeItem.setText("Close");
        closeItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                closeWindow(evt);
            }
        });

        fileMenu.add(closeItem);

        menuBar.add(fileMenu);

        urlMenu.setText("URLList");
        menuBar.add(urlMenu);

        helpMenu.setText("Help");
        launchItem.setText("Launch acme.example website");
        launchItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                openWebsite(evt);
            }
        });

        helpMenu.add(launchItem);

        aboutItem.setText("About");
        aboutItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                showAbout(evt);
            }
        });

        helpMenu.add(aboutItem);

        menuBar.add(helpMenu);

        setJMenuBar(menuBar);

        pack();
    }

    private void showAbout(ActionEvent evt) {
        JOptionPane.showMessageDialog(this,
                                      "Welcome to Acme Database Admin V0.5",
                                      "WELCOME", JOptionPane.INFORMATION_MESSAGE);
    }

    private void openWebsite(ActionEvent evt) {
    }

    private void closeWindow(ActionEvent evt) {
        this.setVisible(false);
        detach(null);
    }

    private void openNewInstance(ActionEvent evt) {

        BaseFrame frame = null;
        for (int i = 0; i < getFrameList().size(); i++) {
            if (getFrameList().elementAt(i) instanceof Admin) {
                frame = (BaseFrame) getFrameList().elementAt(i);
                break;
            }
        }
        if (frame == null) {
            frame = new Admin();
            frame.setVisible(true);
        }
        frame.requestFocus();
    }

    private void onFileMenu(ActionEvent e) {
    }

    private JMenuItem aboutItem;
    private JMenuItem closeItem;
    private JMenuItem newItem;
    private JMenu helpMenu;
    private JList urlList;
    private JMenuBar menuBar;
    private JPanel rightPanel;
    private JScrollPane listScroll;
    private JSeparator separator;
    private JSplitPane splitPane;
    private JMenuItem launchItem;
    private JMenu fileMenu;
    private JMenu urlMenu;

}
