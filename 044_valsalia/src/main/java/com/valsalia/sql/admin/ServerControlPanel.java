/*
 * An admin panel that lists the statements of its connection as name.(extension) rows. For the
 * selected row it shows the file path, the file size and a table built from that row's result set.
 * Any table or remote event rebuilds the list, keeping the earlier selection by its text where it
 * can. The list's popup menu closes the selected source. getSelectedServer reads the selected
 * position straight from connection.getAllStatements(), so list rows and statements match by
 * index.
 */
package com.valsalia.sql.admin;

import com.valsalia.sql.common.Carrier;
import com.valsalia.sql.common.ExternalSource;
import com.valsalia.swing.table.ResultSetData;
import com.valsalia.swing.table.ResultSetTableModel;

import java.sql.SQLException;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ServerControlPanel extends BaseAdminPanel {
  /**
   * A copy of the listed sources, rebuilt together with the list model in refreshServerList.
   */
  Vector servers = new Vector();
  DefaultListModel serverListModel = new DefaultListModel();

  /**
   * Kept in a field so refreshServerList can detach and reattach the same listener around a
   * rebuild.
   */
  ListSelectionListener selectionListener = new javax.swing.event.ListSelectionListener() {
    public void valueChanged(ListSelectionEvent e) {
      onSelectionChanged(e);
    }
  };

  protected JLabel getTitleLabel() {
    return label;
  }

  public ServerControlPanel() {
    initComponents();
    serverList.setModel(serverListModel);
    serverList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
  }

  protected void onTableEvent(int event, Carrier param) {
    // Table events are handled like remote events: both just rebuild the list.
    onRemoteEvent(event, param);
  }

  protected void onRemoteEvent(int event, Carrier param) {
    refreshServerList();
  }

  private ExternalSource getSelectedServer() {
    int index = serverList.getSelectedIndex();
    // No selection gives null, which callers treat as nothing to show or close.
    if (index < 0) {
      return null;
    }
    Vector ss = this.connection.getAllStatements();
    // An index past the end of the current statements also gives null instead of throwing.
    if (ss.size() <= index) {
      return null;
    }
    return (ExternalSource) ss.elementAt(index);
  }

  private void refreshServerList() {
    // Both the index and the text are read before the model is cleared, because clearing drops the
    // selection.
    int currentIndex = serverList.getSelectedIndex();
    Object selectedValue = serverList.getSelectedValue();
    // Detached so that clearing and refilling the model does not fire onSelectionChanged for each
    // passing change.
    serverList.removeListSelectionListener(selectionListener);
    this.clearDetails();
    serverListModel.clear();
    servers.removeAllElements();

    Vector ss = this.connection.getAllStatements();
    for (int i = 0; i < ss.size(); i++) {
      ExternalSource item = (ExternalSource) ss.elementAt(i);
      servers.addElement(item);
      String str = item.getName() + ".(" + item.getExtension() + ")";
      // Matching by text moves the selection to the source's new position. For example, an entry
      // that was at index 3 and now sits at 1 gives currentIndex 1. With duplicate texts the last
      // match wins.
      if (str.equals(selectedValue)) {
        currentIndex = i;
      }
      serverListModel.addElement(str);
    }
    // Reattached before the selection is restored, so setSelectedIndex below fires
    // onSelectionChanged and reloads the details.
    serverList.addListSelectionListener(selectionListener);
    if (serverListModel.size() == 0 || currentIndex < 0) {
      return;
    }
    // If the old index is now past the end and equals the new size, the last row is chosen: index
    // 3 with 3 rows selects row 2. Otherwise the first row is chosen.
    if (serverListModel.size() > currentIndex) {
      serverList.setSelectedIndex(currentIndex);
    }
    else if (serverListModel.size() > (currentIndex - 1)) {
      serverList.setSelectedIndex(currentIndex - 1);
    }
    else if (serverListModel.size() > 0) {
      serverList.setSelectedIndex(0);
    }
  }

  private void onSelectionChanged(ListSelectionEvent e) {
    ExternalSource item = this.getSelectedServer();
    if (item == null) {
      clearDetails();
      return;
    }
    // The size is the raw byte count from File.length, which is 0 for a missing file.
    this.fileNameLabel.setText(item.getFile().getAbsolutePath());
    fileSizeLabel.setText(item.getFile().length() + "");
    try {
      // If opening the result set fails, the error is shown and the earlier table model stays in
      // place.
      this.infoTable.setModel(new ResultSetTableModel(new ResultSetData(
          item.openResultSet())));
    }
    catch (SQLException ex) {
      showError(ex);
    }
  }

  public void refresh() {
    super.refresh();
    refreshServerList();
  }

  private void initComponents() {
    popupMenu = new javax.swing.JPopupMenu();
    closeMenu = new javax.swing.JMenuItem();
    label = new javax.swing.JLabel();
    mainPanel = new javax.swing.JPanel();
    listScroll = new javax.swing.JScrollPane();
    serverList = new javax.swing.JList();
    detailPanel = new javax.swing.JPanel();
    tablePanel = new javax.swing.JPanel();
    tableScroll = new javax.swing.JScrollPane();
    infoTable = new javax.swing.JTable();
    infoPanel = new javax.swing.JPanel();
    infoGridPanel = new javax.swing.JPanel();
    captionPanel = new javax.swing.JPanel();
    fileNameCaption = new javax.swing.JLabel();
    fileSizeCaption = new javax.swing.JLabel();
    valuePanel = new javax.swing.JPanel();
    fileNameLabel = new javax.swing.JLabel();
    fileSizeLabel = new javax.swing.JLabel();

    // The only menu action; it works on the current list selection through onCloseTable.
    closeMenu.setText("Close physical table");
    closeMenu.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        onCloseTable(evt);
      }
    });

    popupMenu.add(closeMenu);

    setLayout(new java.awt.BorderLayout());

    setBackground(new java.awt.Color(214, 211, 206));
    label.setText("Server Control");
    add(label, java.awt.BorderLayout.NORTH);

    mainPanel.setLayout(new java.awt.BorderLayout());

    listScroll.setPreferredSize(new java.awt.Dimension(150, 131));
    listScroll.setViewportView(serverList);
    serverList.setComponentPopupMenu(popupMenu);

    mainPanel.add(listScroll, java.awt.BorderLayout.WEST);

    detailPanel.setLayout(new java.awt.BorderLayout());

    tablePanel.setLayout(new java.awt.BorderLayout());

    // A four-column placeholder that stays until refreshServerList replaces it through
    // clearDetails, or a selection replaces it.
    infoTable.setModel(new javax.swing.table.DefaultTableModel(
        new Object[][] {
        {
        null, null, null, null
    }
        , {
        null, null, null, null
    }
        , {
        null, null, null, null
    }
        , {
        null, null, null, null
    }

    }
        , new String[] {
        "Title 1", "Title 2", "Title 3", "Title 4"
    }

    ));
    tableScroll.setViewportView(infoTable);

    tablePanel.add(tableScroll, java.awt.BorderLayout.CENTER);

    detailPanel.add(tablePanel, java.awt.BorderLayout.CENTER);

    infoPanel.setLayout(new java.awt.BorderLayout());

    infoPanel.setPreferredSize(new java.awt.Dimension(10, 40));
    infoGridPanel.setLayout(new java.awt.BorderLayout());

    // GridLayout(2, 0) gives two rows, so the two captions line up with the two value labels in
    // valuePanel.
    captionPanel.setLayout(new java.awt.GridLayout(2, 0));

    fileNameCaption.setText("Database filename    ");
    captionPanel.add(fileNameCaption);

    fileSizeCaption.setText("Database file size   ");
    captionPanel.add(fileSizeCaption);

    infoGridPanel.add(captionPanel, java.awt.BorderLayout.WEST);

    valuePanel.setLayout(new java.awt.GridLayout(2, 0));

    valuePanel.add(fileNameLabel);

    valuePanel.add(fileSizeLabel);

    infoGridPanel.add(valuePanel, java.awt.BorderLayout.CENTER);

    infoPanel.add(infoGridPanel, java.awt.BorderLayout.CENTER);

    detailPanel.add(infoPanel, java.awt.BorderLayout.NORTH);

    mainPanel.add(detailPanel, java.awt.BorderLayout.CENTER);

    add(mainPanel, java.awt.BorderLayout.CENTER);

  }

  private void clearDetails() {
    fileNameLabel.setText("");
    fileSizeLabel.setText("");
    // A new empty model drops the earlier result set's columns as well as its rows.
    this.infoTable.setModel(new javax.swing.table.DefaultTableModel());
  }

  private void onCloseTable(java.awt.event.ActionEvent e) {
    ExternalSource item = this.getSelectedServer();
    if (item == null) {
      return;
    }
    try {
      // The list is not rebuilt here; it changes only on the next refresh or event.
      item.close();
    }
    catch (Exception ex) {
      // Any failure, not only SQLException, is shown to the user instead of going up to Swing.
      showError(ex);
    }
  }

  private javax.swing.JMenuItem closeMenu;
  private javax.swing.JLabel fileNameLabel;
  private javax.swing.JLabel fileSizeLabel;
  private javax.swing.JLabel fileNameCaption;
  private javax.swing.JLabel fileSizeCaption;
  private javax.swing.JPanel mainPanel;
  private javax.swing.JPanel detailPanel;
  private javax.swing.JPanel tablePanel;
  private javax.swing.JPanel infoPanel;
  private javax.swing.JPanel infoGridPanel;
  private javax.swing.JPanel captionPanel;
  private javax.swing.JPanel valuePanel;
  private javax.swing.JPopupMenu popupMenu;
  private javax.swing.JScrollPane listScroll;
  private javax.swing.JScrollPane tableScroll;
  protected javax.swing.JLabel label;
  private javax.swing.JTable infoTable;
  private javax.swing.JList serverList;
}
