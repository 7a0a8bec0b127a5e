/*
 * Lists each item of the panel's connection as "name.(query)". For the selected item it shows the
 * file path, the size and the result set in a table. Every table event or other event rebuilds the
 * list and tries to keep the same entry selected. The selection is mapped back to the connection's
 * items by position, so the list and getAllItems must keep the same order. A popup on the list
 * closes the selected handle.
 */
package com.valsalia.sql.admin;

import com.dorlafen.msg.ConnectionPool;
import com.dorlafen.msg.Endpoint;
import com.dorlafen.msg.server.ServiceHost;
import com.valsalia.sql.ResultHandle;
import com.valsalia.swing.TableUtils;
import com.valsalia.table.RecordSet;
import com.valsalia.table.RecordSetTableModel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

/**
 * Panel listing the open tables of a connection, with the file name and
 * size of the selected one and its contents.
 */
public class DatabaseInfoPanel
    extends AbstractAdminPanel {

  /**
   * Holds the ResultHandles in the same order as the strings in listModel; rebuilt on every
   * refreshList.
   */
  Vector tableList = new Vector();
  DefaultListModel listModel = new DefaultListModel();

  protected JLabel getTitleLabel() {
    return titleLabel;
  }

  public DatabaseInfoPanel(ServiceHost server, ConnectionPool connection) {
    super(server, connection);
    initComponents();

    databaseList.setModel(listModel);
    databaseList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
  }

  protected void onTableEvent(int eventType, Endpoint endpoint) {
    // Table events take the same path as all other events: a full list rebuild.
    onOtherEvent(eventType, endpoint);
  }

  protected void onOtherEvent(int eventType, Endpoint endpoint) {
    refreshList();
  }

  private ResultHandle getSelectedDatabase() {
    // Reads the live item list rather than tableList. Returns null when nothing is selected, or
    // when the index is past the end because items were removed since the last rebuild.
    int index = databaseList.getSelectedIndex();
    if (index < 0) {
      return null;
    }
    Vector vec = connection.getAllItems();
    if (vec.size() <= index) {
      return null;
    }
    return (ResultHandle) vec.elementAt(index);
  }

  private void refreshList() {
    // The old index and text are captured before the model is cleared, because clearing also drops
    // the selection.
    int selectedIndex = databaseList.getSelectedIndex();
    Object selectedString = databaseList.getSelectedValue();
    clearInfo();
    this.listModel.clear();
    this.tableList.removeAllElements();
    // The listener is off while the model is emptied and refilled, so those changes do not call
    // onSelectionChanged.
    this.databaseList.removeListSelectionListener(selectionListener);

    Vector vec = this.connection.getAllItems();

    for (int i = 0; i < vec.size(); i++) {
      ResultHandle rh = (ResultHandle) vec.elementAt(i);
      this.tableList.addElement(rh);
      String string = rh.getName() + ".(" + rh.getQueryText() + ")";
      // If an entry with the old text is still present, the selection follows it to its new
      // position; with duplicate texts, the last one wins. With nothing selected, the old text is
      // null and never matches.
      if (string.equals(selectedString)) {
        selectedIndex = i;
      }
      this.listModel.addElement(string);
    }

    // The listener is back on before the selection is restored, so setSelectedIndex fires
    // onSelectionChanged and refills the info area.
    databaseList.addListSelectionListener(selectionListener);
    if ( (listModel.size() == 0) || (selectedIndex < 0)) {
      return;
    }
    // When the old index runs past the end, the entry before it is tried, then the first. Example:
    // old index 3 with three entries left selects index 2; old index 3 with two entries left
    // selects index 0.
    if (listModel.size() > selectedIndex) {
      databaseList.setSelectedIndex(selectedIndex);
    }
    else if (listModel.size() > selectedIndex - 1) {
      databaseList.setSelectedIndex(selectedIndex - 1);
    }
    else if (listModel.size() > 0) {
      databaseList.setSelectedIndex(0);
    }
  }

  private void onSelectionChanged(ListSelectionEvent e) {
    ResultHandle rh = getSelectedDatabase();
    if (rh == null) {
      clearInfo();
      return;
    }
    fileNameValue.setText(rh.getLockHandle().getFullPath());
    fileSizeValue.setText("" + rh.getLockHandle().length2());
    // If reading the result set fails, the error is shown and the table keeps its previous model,
    // which is still auto-fitted.
    try {
      infoTable.setModel(new RecordSetTableModel(new RecordSet(rh.getResultSet())));
    }
    catch (SQLException ex) {
      showError(ex);
    }
    TableUtils.autoFitTable(infoTable);
  }

  ListSelectionListener selectionListener = new ListSelectionListener() {
    public void valueChanged(ListSelectionEvent e) {
      onSelectionChanged(e);
    }
  };

  public void refresh() {
    // The base refresh runs first, then the list is rebuilt.
    super.refresh();
    refreshList();
  }

  private void initComponents() {
    popupMenu = new JPopupMenu();
    closeTableMenu = new JMenuItem();
    titleLabel = new JLabel();
    mainPanel = new JPanel();
    listScroll = new JScrollPane();
    databaseList = new JList();
    centerPanel = new JPanel();
    tablePanel = new JPanel();
    tableScroll = new JScrollPane();
    infoTable = new JTable();
    infoPanel = new JPanel();
    infoInnerPanel = new JPanel();
    labelPanel = new JPanel();
    fileNameTitle = new JLabel();
    fileSizeTitle = new JLabel();
    valuePanel = new JPanel();
    fileNameValue = new JLabel();
    fileSizeValue = new JLabel();

    closeTableMenu.setText("Close physical table");
    closeTableMenu.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        onCloseTable(e);
      }
    });

    popupMenu.add(closeTableMenu);
    // The popup opens on the list, and its item acts on whatever row is selected at that moment.
    databaseList.setComponentPopupMenu(popupMenu);

    setLayout(new BorderLayout());

    setBackground(new Color(214, 211, 206));
    titleLabel.setText("Server Control");
    add(titleLabel, "North");

    mainPanel.setLayout(new BorderLayout());

    listScroll.setPreferredSize(new Dimension(150, 131));
    listScroll.setViewportView(databaseList);

    mainPanel.add(listScroll, "West");

    centerPanel.setLayout(new BorderLayout());

    tablePanel.setLayout(new BorderLayout());

    // A four by four placeholder model, replaced by clearInfo at the first list rebuild.
    infoTable.setModel(new DefaultTableModel(new Object[][] {{null, null, null, null}, {null, null, null, null}, {null, null, null, null}, {null, null, null, null} },
                                             new String[] {"Title 1", "Title 2", "Title 3", "Title 4"}));
    tableScroll.setViewportView(infoTable);

    tablePanel.add(tableScroll, "Center");

    centerPanel.add(tablePanel, "Center");

    infoPanel.setLayout(new BorderLayout());

    infoPanel.setPreferredSize(new Dimension(10, 40));
    infoInnerPanel.setLayout(new BorderLayout());

    // Two-row grids, so that each title sits beside its value in valuePanel.
    labelPanel.setLayout(new GridLayout(2, 0));

    fileNameTitle.setText("Database filename    ");
    labelPanel.add(fileNameTitle);

    fileSizeTitle.setText("Database file size   ");
    labelPanel.add(fileSizeTitle);

    infoInnerPanel.add(labelPanel, "West");

    valuePanel.setLayout(new GridLayout(2, 0));

    valuePanel.add(fileNameValue);

    valuePanel.add(fileSizeValue);

    infoInnerPanel.add(valuePanel, "Center");

    infoPanel.add(infoInnerPanel, "Center");

    centerPanel.add(infoPanel, "North");

    mainPanel.add(centerPanel, "Center");

    add(mainPanel, "Center");
  }

  private void clearInfo() {
    fileNameValue.setText("");
    fileSizeValue.setText("");
    // An empty model, so the table shows no columns until an entry is selected.
    infoTable.setModel(new DefaultTableModel());
  }

  private void onCloseTable(ActionEvent e) {
    // Closes the selected handle and shows any exception; the list itself is not rebuilt here.
    ResultHandle rh = this.getSelectedDatabase();
    if (rh == null) {
      return;
    }
    try {
      rh.close();

    }
    catch (Exception ex) {
      showError(ex);
    }
  }

  private JMenuItem closeTableMenu;
  protected JLabel titleLabel;
  private JPanel mainPanel;
  private JList databaseList;
  private JScrollPane listScroll;
  private JPanel centerPanel;
  private JPanel infoPanel;
  private JPanel tablePanel;
  private JScrollPane tableScroll;
  private JTable infoTable;
  private JPopupMenu popupMenu;
  private JLabel fileSizeValue;
  private JLabel fileSizeTitle;
  private JLabel fileNameValue;
  private JLabel fileNameTitle;
  private JPanel valuePanel;
  private JPanel infoInnerPanel;
  private JPanel labelPanel;
}
