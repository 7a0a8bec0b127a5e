/*
 * Admin window that shows one connection at a time: setConnection stores it, titles the frame and
 * fills the left list from a UrlListModel built on first use, and picking a list row puts that
 * row's panel on the right of the split pane. A URLList menu holds one item per registry
 * connection, each with a running or stopped icon. doTransaction keeps those icons in step with
 * server start and stop events and forwards events about the shown connection to the list model.
 * Choosing a menu item focuses an open frame for that connection, or opens a new AdminFrame offset
 * from this one.
 */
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

import com.valsalia.sql.common.Carrier;
import com.valsalia.sql.common.ConnectionEntry;
import com.valsalia.sql.common.NamedElement;

public class AdminFrame extends BaseAdminFrame
{
  /**
   * The widgets must exist before populateUrlMenu adds items to urlMenu, so initComponents has to
   * run first.
   */
  public AdminFrame()
  {
    initComponents();
    populateUrlMenu();
  }

  private NamedElement connection = null;
  /**
   * Held in a field so refreshList can detach and reattach this same listener instance around a
   * model swap.
   */
  private ListSelectionListener selectionListener = new ListSelectionListener()
  {
    public void valueChanged(ListSelectionEvent e)
    {
      onListSelection(e);
    }
  };

  private void onListSelection(ListSelectionEvent e)
  {
    // getSelectedIndex returns -1 when nothing is selected, which the check below ignores;
    // otherwise the row index is also the panel index asked of listController.
    int selectionIndex = urlList.getSelectedIndex();
    if (selectionIndex >= 0)
    {
      BaseAdminPanel panel = listController.getPanel(selectionIndex);
      splitPane.setRightComponent(panel);
      // The divider moves to 180 on each selection, wider than the 150 set in initComponents.
      splitPane.setDividerLocation(180);
    }
  }

  public NamedElement getConnection()
  {
    return connection;
  }

  /**
   * connection must not be null, since its long name becomes the title; the list is then rebuilt
   * for it.
   */
  public void setConnection(NamedElement connection)
  {
    this.connection = connection;
    this.setTitle(connection.getLongName());
    refreshList();
  }

  private void refreshList()
  {
    // Detaching first keeps any selection change caused by setModel from reaching onListSelection
    // while the model and renderer are being replaced.
    urlList.removeListSelectionListener(selectionListener);
    if (listController == null)
    {
      createController();
    }
    urlList.setModel(listController.getTabModel());
    urlList.setCellRenderer(listController.getListRenderer());
    urlList.addListSelectionListener(selectionListener);
  }

  /**
   * Created by the first refreshList and kept for the frame's life; while it is null,
   * doTransaction forwards no events.
   */
  public UrlListModel listController = null;

  private void createController()
  {
    listController = new UrlListModel();
    listController.init(this);
  }

  protected void onWindowEvent(WindowEvent e)
  {}


  public void doTransaction(int eventName, Carrier event) throws SQLException
  {

    // Codes 100 and -100 give the connection's menu item the run icon, and 101 and -101 give it
    // the stop icon. For these codes event must be a ConnectionEntry, and if no item text matches
    // its long name the menu is left unchanged. Other codes skip the icon update.
    switch (eventName)
    {
      case -100:
      case 100:
      {
        JMenuItem item = findMenuItem(((ConnectionEntry) event).getLongName());
        if (item != null)item.setIcon(UrlListModel.runSmallIcon);

        break;
      }
      case -101:
      case 101:
      {
        JMenuItem item = findMenuItem(((ConnectionEntry) event).getLongName());
        if (item != null)item.setIcon(UrlListModel.stopSmallIcon);
        break;
      }
    }

    // Every event, whether or not it changed an icon, reaches the list model only when its handle
    // equals the connection this frame shows.
    if (listController != null)
    {
      if (event.getHandle().equals(getConnection()))
      {
        listController.onServerEvent(eventName, event);
      }
    }
  }

  private void populateUrlMenu()
  {
    // Adds one item per registry entry, in registry order.
    for (int i = 0; i < getRegistry().size(); i++)
    {
      NamedElement connection = getRegistry().getConnectionAt(i);
      JMenuItem menuItem = createMenuItem(connection);
      urlMenu.add(menuItem);
    }
  }

  private JMenuItem findMenuItem(String text)
  {
    JMenuItem result = null;
    // Every component of urlMenu is cast to JMenuItem, so the menu must hold only items. The first
    // item whose text exactly equals text is returned, or null if none does.
    for (int i = 0; i < urlMenu.getMenuComponentCount(); i++)
    {
      if ( ( (JMenuItem) urlMenu.getMenuComponent(i)).getText().equals(text))
      {
        return (JMenuItem) urlMenu.getMenuComponent(i);
      }
    }
    return result;
  }

  private JMenuItem createMenuItem(NamedElement connection)
  {
    JMenuItem menuItem = new JMenuItem();
    menuItem.setText(connection.getLongName());
    // The icon shows whether the watcher reports the connection as active when the item is
    // created; later changes arrive through doTransaction.
    menuItem.setIcon(getWatcher().isActive(connection) ?
                     UrlListModel.runSmallIcon : UrlListModel.stopSmallIcon);
    menuItem.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        onUrlSelected(e);
      }
    });
    return menuItem;
  }

  private void onUrlSelected(ActionEvent e)
  {
    String connectionText = ( (JMenuItem) e.getSource()).getText();
    // Menu item text is the connection's long name, and it is used both to find an open frame and
    // to look the connection up in the registry.
    if (this.findOpenFrame(connectionText) != null)
    {
      this.findOpenFrame(connectionText).requestFocus();
    }
    else
    {
      NamedElement info = getRegistry().getConnectionByUrl(connectionText);
      if (info != null)
      {
        AdminFrame instance = new AdminFrame();
        // The new frame is placed 10 pixels right of and below this one, at a fixed 780 by 580
        // size; a name the registry does not know opens nothing.
        instance.setBounds(getLocation().x + 10, getLocation().y + 10, 780, 580);
        instance.setConnection(info);
        instance.setVisible(true);
      }
    }

  }

  public void updateUrlMenu(int code, NamedElement child)
  {
    if (code == 1)
    {
      // Code 1 appends an item for child to the end of the URL menu, built the same way as the
      // startup items.
      JMenuItem item = createMenuItem(child);
      urlMenu.add(item);
    }
    else if (code == 1)
    {
      JMenuItem item = findMenuItem(child.getLongName());
      if (item != null)
      {
        urlMenu.remove(item);
      }
    }
  }

  private JMenuItem aboutItem;
  private JMenuItem closeItem;
  private JMenuItem newInstanceItem;
  private JMenu helpMenu;
  private JList urlList;
  private JMenuBar menuBar;
  private JPanel rightPanel;
  private JScrollPane leftScroll;
  private JSeparator separator;
  private JSplitPane splitPane;
  private JMenuItem websiteItem;
  private JMenu fileMenu;
  private JMenu urlMenu;

  /**
   * This method is called from within the constructor to
   * initialize the form.
   */
  private void initComponents()
  {
    splitPane = new JSplitPane();
    leftScroll = new JScrollPane();
    urlList = new JList();
    rightPanel = new JPanel();
    menuBar = new JMenuBar();
    fileMenu = new JMenu();
    newInstanceItem = new JMenuItem();
    separator = new JSeparator();
    closeItem = new JMenuItem();
    urlMenu = new JMenu();
    helpMenu = new JMenu();
    websiteItem = new JMenuItem();
    aboutItem = new JMenuItem();

    setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
    setBackground(new Color(214, 211, 206));
    splitPane.setBackground(new Color(214, 211, 206));
    splitPane.setDividerLocation(150);
    splitPane.setDividerSize(2);
    leftScroll.setMinimumSize(new Dimension(150, 24));
    leftScroll.setPreferredSize(new Dimension(180, 132));
    urlList.setFont(new Font("Arial", Font.PLAIN, 12));
    // getSelectedIndex returns the smallest selected row, so for a range onListSelection shows the
    // panel of its first row.
    urlList.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
    leftScroll.setViewportView(urlList);

    splitPane.setLeftComponent(leftScroll);

    rightPanel.setBackground(new Color(214, 211, 206));
    splitPane.setRightComponent(rightPanel);

    getContentPane().add(splitPane, BorderLayout.CENTER);

    menuBar.setBackground(new Color(214, 211, 206));
    menuBar.setBorder(null);
    menuBar.setBorderPainted(false);
    fileMenu.setBackground(new Color(214, 211, 206));
    fileMenu.setText("File");
    fileMenu.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        onFileMenu(e);
      }
    });

    newInstanceItem.setText("New Instance Connection...");
    newInstanceItem.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        onNewInstance(e);
      }
    });

    fileMenu.add(newInstanceItem);

    fileMenu.add(separator);

    closeItem.setText("Close");
    closeItem.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        onClose(e);
      }
    });

    fileMenu.add(closeItem);

    menuBar.add(fileMenu);

    urlMenu.setText("URLList");
    menuBar.add(urlMenu);

    helpMenu.setText("Help");
    websiteItem.setText("Launch examplesoft.example website");
    websiteItem.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        openWebsite(e);
      }
    });

    helpMenu.add(websiteItem);

    aboutItem.setText("About");
    aboutItem.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        showAbout(e);
      }
    });

    helpMenu.add(aboutItem);

    menuBar.add(helpMenu);

    setJMenuBar(menuBar);

    pack();
  }

  private void showAbout(ActionEvent e)
  {
    JOptionPane.showMessageDialog(this, "Welcome to Examplesoft Database Admin V0.5",
                                  "WELCOME",
                                  JOptionPane.INFORMATION_MESSAGE);
  }

  private void openWebsite(ActionEvent e)
  {
  }

  private void onClose(ActionEvent e)
  {
    this.setVisible(false);
    this.detach(null);
  }

  private void onNewInstance(ActionEvent e)
  {
    BaseAdminFrame form = null;
    // Looks for the first open frame that is an Admin and brings it forward; only when none exists
    // is a new Admin created and shown.
    for (int i = 0; i < getOpenFrames().size(); i++)
    {
      if (getOpenFrames().elementAt(i) instanceof Admin)
      {
        form = (BaseAdminFrame) getOpenFrames().elementAt(i);
        break;
      }
    }
    if (form == null)
    {
      form = new Admin();
      form.setVisible(true);
    }
    form.requestFocus();
  }

  private void onFileMenu(ActionEvent e)
  {}

}
