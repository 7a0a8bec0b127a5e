/*
 * Lists the physical tables the database server currently holds and shows details of the one
 * selected. refreshTableList rebuilds the list model and a parallel vector of providers from the
 * server, so a list index maps to the same provider in both. Selecting an entry fills the file
 * labels and the detail table from that provider, and the popup menu closes it. Any refresh or
 * table event reloads the whole list and keeps the previous selection where it can.
 */
package com.valsalia.sql.admin;

import com.dorlafen.msg.Message;
import com.dorlafen.msg.MessageClient;
import com.dorlafen.msg.server.MessageServer;
import com.valsalia.gui.table.ResultData;
import com.valsalia.gui.table.ResultTableModel;
import com.valsalia.gui.util.TableUtil;
import com.valsalia.sql.ResultProvider;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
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

public class PhysicalTablePanel extends AdminBasePanel {

  protected JLabel getTitleLabel(){
		return titleLabel;
	}
  /**
   * Components must exist before the model and selection mode are set, so initComponents runs
   * first. The selection listener is attached only by refreshTableList, so details stay empty
   * until the first refresh.
   */
  public PhysicalTablePanel(MessageServer server, MessageClient client) {
    super(server,client);
    initComponents();
    tableList.setModel(listModel);
    tableList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
  }
//-- Event Handler

  protected void showLogicalTable(int clientId, Message event) {
      // Logical-table events get the same reaction as physical ones: the event content is ignored
      // and the list is reloaded.
      showPhysicalTable(clientId, event);
  }

  protected void showPhysicalTable(int clientId, Message event) {
      refreshTableList();
  }
//-- Utility methods
  Vector tables = new Vector();
  /**
   * The list index is mapped onto the cached tables vector, which was built together with the
   * list. Returns null when nothing is selected or when the index is past the end of the vector.
   */
  private ResultProvider getSelectedTable() {
    int idx = tableList.getSelectedIndex();
    if (idx < 0)
      return null;
    Vector t = tables;
    if (t.size() <= idx)
      return null;
    return (ResultProvider) t.elementAt(idx);
  }
  /**
   * Holds one display string per entry of tables, in the same order.
   */
  DefaultListModel listModel = new DefaultListModel();
  /**
   * Kept in a field so refreshTableList can detach and reattach the same listener instance around
   * a rebuild.
   */
  ListSelectionListener selectionListener =new ListSelectionListener()
  {
    public void valueChanged(ListSelectionEvent e) {
      onSelectionChanged(e);
    }
  };
                                        
  /**
   * Rebuilds the list and tables together and restores the selection. The old index is read first,
   * but if the old selected string reappears, its new position replaces it, so an entry that moved
   * keeps its highlight.
   */
  private void refreshTableList()
  {
    // remember the selection before the list is cleared
    int idx = tableList.getSelectedIndex();
    Object selectedObject=tableList.getSelectedValue();
    clearDetails();
    listModel.clear();
    tables.removeAllElements();
    // Detached while entries are added, so adding them does not trigger detail loading for a
    // half-built list.
    tableList.removeListSelectionListener(selectionListener);
    Vector t = dbServer.getPhysicalTables();
    for (int i = 0; i < t.size(); i++)
    {
      ResultProvider p = (ResultProvider) t.elementAt(i);
      tables.addElement(p);
      // Display text is the SQL text followed by the table name in brackets, so "A" and "B" give
      // "A.(B)"; the restore step matches on this exact string.
      String s=new StringBuffer().append(p.getSqlText()).append(".(").append(p.getTableName()).append(")").toString();
      if(s.equals(selectedObject))
        idx=i;
      listModel.addElement(s);
    }
    // Reattached before the selection is restored, so setSelectedIndex below fires
    // onSelectionChanged and loads details for the restored entry.
    tableList.addListSelectionListener(selectionListener);
    if (listModel.size() == 0 || idx < 0)
      return;
    // Fallback when the old index is past the new end: with 4 entries, an old index of 4 moves to
    // 3, the last one; an old index of 6 fails both checks (4 > 5 is false) and falls to 0.
    if(listModel.size()>idx){
      tableList.setSelectedIndex(idx);
    }else if(listModel.size()>idx-1){
      tableList.setSelectedIndex(idx-1);
    }else if(listModel.size()>0){
      tableList.setSelectedIndex(0);
    }else{
      return;
    }
  }

  /**
   * A null provider, meaning no selection or an index beyond the tables vector, just empties the
   * details.
   */
  private void onSelectionChanged(ListSelectionEvent e) {
    ResultProvider p = getSelectedTable();
    if (p == null)
    {
      clearDetails();
      return;
    }
    fileNameLabel.setText(p.getSession().getFileName());
    fileSizeLabel.setText( ""+p.getSession().getFileSize());
    // If the result set cannot be read, the error is shown and the detail table keeps its previous
    // model; the column fitting below still runs on it.
    try {
      detailTable.setModel(new ResultTableModel(new ResultData(p.getResultSet())));
    } catch (SQLException ex) {
      showException(ex);
    }
    TableUtil.fitColumns(detailTable);
  }

  public void refresh()
  {
    super.refresh();
    refreshTableList();
  }

//-- Auto generated
  private JPopupMenu popupMenu;
  private JMenuItem closeMenu;
  private JPanel infoPanel;
  private JPanel mainPanel;
  private JTable detailTable;
  private JScrollPane listScroll;
  private JList tableList;
  private JPanel detailPanel;
  private JPanel tablePanel;
  private JScrollPane tableScroll;
  private javax.swing.JPanel valueGrid;
  private javax.swing.JLabel fileNameLabel;
  private javax.swing.JPanel captionGrid;
  private javax.swing.JLabel fileNameCaption;
  private javax.swing.JLabel fileSizeLabel;
  private javax.swing.JLabel fileSizeCaption;
  private javax.swing.JPanel captionPanel;
  protected javax.swing.JLabel titleLabel;

  /**
   * Builds the Swing tree: the title on top, the table list on the west, and on the right a
   * two-row caption and value grid above the detail table.
   */
  private void initComponents()
  {
    popupMenu = new JPopupMenu();
    closeMenu = new JMenuItem();
    titleLabel = new JLabel();
    mainPanel = new JPanel();
    listScroll = new JScrollPane();
    tableList = new JList();
    tablePanel = new JPanel();
    detailPanel = new JPanel();
    tableScroll = new JScrollPane();
    detailTable = new JTable();
    infoPanel = new JPanel();
    captionPanel = new javax.swing.JPanel();
    captionGrid = new javax.swing.JPanel();
    fileNameCaption = new javax.swing.JLabel();
    fileSizeCaption = new javax.swing.JLabel();
    valueGrid = new javax.swing.JPanel();
    fileNameLabel = new javax.swing.JLabel();
    fileSizeLabel = new javax.swing.JLabel();

    // The popup menu is attached to the list, so this item acts on whatever getSelectedTable
    // returns at click time.
    closeMenu.setText("Close physical table");
    closeMenu.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        closeSelectedTable(e);
      }
    });

    popupMenu.add(closeMenu);

    setLayout(new BorderLayout());

    setBackground(new Color(214, 211, 206));
    titleLabel.setText("Server Control");
    add(titleLabel, BorderLayout.NORTH);

    mainPanel.setLayout(new BorderLayout());

    listScroll.setPreferredSize(new Dimension(150, 131));
    listScroll.setViewportView(tableList);
    tableList.setComponentPopupMenu(popupMenu);

    mainPanel.add(listScroll, BorderLayout.WEST);

    tablePanel.setLayout(new BorderLayout());

    detailPanel.setLayout(new BorderLayout());

    // Placeholder model, replaced by clearDetails or by the first selection.
    detailTable.setModel(new DefaultTableModel(
            new Object [][] {
              {null, null, null, null},
              {null, null, null, null},
              {null, null, null, null},
              {null, null, null, null}
            },
            new String [] {
              "Title 1", "Title 2", "Title 3", "Title 4"
            }
    ));
    tableScroll.setViewportView(detailTable);

    detailPanel.add(tableScroll, BorderLayout.CENTER);

    tablePanel.add(detailPanel, BorderLayout.CENTER);

    infoPanel.setLayout(new BorderLayout());

    infoPanel.setPreferredSize(new Dimension(10, 40));
    captionPanel.setLayout(new java.awt.BorderLayout());

    captionGrid.setLayout(new java.awt.GridLayout(2, 0));

    fileNameCaption.setText("Database filename    ");
    captionGrid.add(fileNameCaption);

    fileSizeCaption.setText("Database file size   ");
    captionGrid.add(fileSizeCaption);

    captionPanel.add(captionGrid, java.awt.BorderLayout.WEST);

    valueGrid.setLayout(new java.awt.GridLayout(2, 0));

    valueGrid.add(fileNameLabel);

    valueGrid.add(fileSizeLabel);

    captionPanel.add(valueGrid, java.awt.BorderLayout.CENTER);

    infoPanel.add(captionPanel, BorderLayout.CENTER);

    tablePanel.add(infoPanel, BorderLayout.NORTH);

    mainPanel.add(tablePanel, BorderLayout.CENTER);

    add(mainPanel, BorderLayout.CENTER);

  }


  /**
   * Installs an empty model, so the detail table shows no rows or columns.
   */
  private void clearDetails() 
  {
    fileNameLabel.setText("");
    fileSizeLabel.setText("");
    detailTable.setModel(new DefaultTableModel());
  }

  /**
   * Closes the selected provider and reports any exception. The list is not rebuilt here, so the
   * entry stays until the next refresh or table event.
   */
  private void closeSelectedTable(ActionEvent e) 
  {
    ResultProvider p = getSelectedTable();
    if(p==null)
      return;
    try {
      p.close();
    } catch (Exception ex) {
      showException(ex);
    }
  }

}
