/*
 * Panel listing the pool's open cursor handles and showing details for the selected one.
 * refreshServerList rebuilds the list from the pool's statement vector and keeps the earlier
 * selection where it can. Selecting an entry fills the name and size labels from the handle's lock
 * and loads its result set into the table. The popup's close item releases the selected handle.
 * Every transaction code routed here just triggers a refresh, and the pool must be set before
 * onActivate, which refreshes at once.
 */
package com.valsalia.sql.admin;

import com.valsalia.sql.CursorHandle;
import com.valsalia.sql.common.SessionContext;
import com.valsalia.swing.table.ResultSetData;
import com.valsalia.swing.table.ResultSetTableModel;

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

public class ServerControlPanel extends Request{
  /**
   * Holds the handles in the same order as serverListModel; both are rebuilt together.
   */
  Vector serverList = new Vector();
  DefaultListModel serverListModel = new DefaultListModel();
  /**
   * Kept in a field so the refresh can detach and reattach this same listener.
   */
  ListSelectionListener selectionListener = new javax.swing.event.ListSelectionListener() {
    public void valueChanged(ListSelectionEvent e) {
      onServerSelected(e);
    }
  };
  /**
   * Any id, known or not, leads to a refresh.
   */
  protected void onTransaction(int id,SessionContext sc){
    onTransactionDone(id,sc);
  }
  protected void onTransactionDone(int id,SessionContext sc){
    refreshServerList();
  }
  /**
   * Maps the list index straight into the pool's current vector, so it relies on that vector
   * keeping the order it had at the last refresh; an index past its end gives null.
   */
  private CursorHandle getSelectedServer(){
    int selected = this.serverJList.getSelectedIndex();
    if (selected < 0)
      return null;
    Vector allStatements = this.pool.getAllStatements();
    if (allStatements.size() <= selected)
      return null;
    return (CursorHandle)allStatements.elementAt(selected);
  }
  private void refreshServerList(){
    // Detached while rebuilding so clearing and refilling the model fires no onServerSelected
    // calls.
    serverJList.removeListSelectionListener(selectionListener);
    // The old selection's index and text must be read before the model is cleared.
    int curSelected = this.serverJList.getSelectedIndex();
    Object selectedValue = serverJList.getSelectedValue();
    clearDetails();
    serverListModel.clear();
    serverList.removeAllElements();
    Vector allStatements = this.pool.getAllStatements();
    for (int i = 0;i<allStatements.size();i++){
      CursorHandle ss = (CursorHandle)allStatements.elementAt(i);
      serverList.addElement(ss);
      // Entry text is the SQL followed by the cursor name in parentheses, e.g. SELECT 1.(C1); this
      // text is how the old selection is found again.
      String title = ss.getSql()+".("+ss.getCursorName()+")";
      // A text match overrides the old index so a moved entry stays selected; with duplicate texts
      // the last match wins.
      if (title.equals(selectedValue))
        curSelected = i;
      serverListModel.addElement(title);
    }
    // Reattached before reselecting so the restored selection fills the details.
    serverJList.addListSelectionListener(selectionListener);
    // Nothing is reselected when the list is empty or nothing was selected before.
    if (serverListModel.size()==0 || curSelected < 0)
      return;
    // If the old index is past the end, the previous row is tried: old index 3 with 3 entries
    // selects 2; old index 3 with 2 entries selects 0.
    if (serverListModel.size() > curSelected)
      serverJList.setSelectedIndex(curSelected);
    else if (serverListModel.size() > curSelected -1)
      serverJList.setSelectedIndex(curSelected -1);
    else if (serverListModel.size() > 0)
      serverJList.setSelectedIndex(0);
  }

  private void onServerSelected(ListSelectionEvent evt) {//GEN-FIRST:event_onServerSelected
    CursorHandle server = getSelectedServer();
    if (server==null){
      clearDetails();
      return;
    }
    // The labels show the lock's name and its length as text.
    this.nameLabel.setText(server.getLock().getName());
    this.sizeLabel.setText(server.getLock().length()+"");
    try {
      // A new table model is built from the handle's result set each time; on SQLException the
      // error is shown and the previous model stays.
      infoTable.setModel(new ResultSetTableModel(new ResultSetData(server.getResultSet())));
    }catch(SQLException x){
      showError(x);
    }
  }

  public ServerControlPanel() {
    initComponents();
    // Single selection matches getSelectedServer, which reads one index.
    this.serverJList.setModel(this.serverListModel);
    this.serverJList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
  }
  protected JLabel getTitleLabel(){
    return titleLabel;
  }
  public void onActivate(){
    super.onActivate();
    // Needs the pool, since the refresh reads its statements.
    this.refreshServerList();
  }
  private void initComponents() {//GEN-BEGIN:initComponents
    popupMenu = new JPopupMenu();
    closeMenu = new JMenuItem();
    titleLabel = new JLabel();
    contentPanel = new JPanel();
    listScroll = new JScrollPane();
    serverJList = new JList();
    detailPanel = new JPanel();
    tablePanel = new JPanel();
    tableScroll = new JScrollPane();
    infoTable = new JTable();
    infoPanel = new JPanel();
    infoInnerPanel = new JPanel();
    labelPanel = new JPanel();
    fileSizeHintLabel = new JLabel();
    fileNameHintLabel = new JLabel();
    valuePanel = new JPanel();
    nameLabel = new JLabel();
    sizeLabel = new JLabel();

    closeMenu.setText("Close physical table");
    closeMenu.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ev) {
        onClosePhysicalTable(ev);
      }});
    popupMenu.add(closeMenu);

    setLayout(new BorderLayout());

    setBackground(new Color(214, 211, 206));
    titleLabel.setText("Server Control");
    add(titleLabel, BorderLayout.NORTH);

    contentPanel.setLayout(new BorderLayout());

    listScroll.setPreferredSize(new Dimension(150, 131));
    listScroll.setViewportView(serverJList);
    serverJList.setComponentPopupMenu(popupMenu);

    contentPanel.add(listScroll, BorderLayout.WEST);

    detailPanel.setLayout(new BorderLayout());

    tablePanel.setLayout(new BorderLayout());

    infoTable.setModel(new DefaultTableModel(new Object [][] {
      {null, null, null, null},
      {null, null, null, null},
      {null, null, null, null},
      {null, null, null, null}
    }, new String [] {
      "Title 1", "Title 2", "Title 3", "Title 4"
    }));
    tableScroll.setViewportView(infoTable);

    tablePanel.add(tableScroll, BorderLayout.CENTER);

    detailPanel.add(tablePanel, BorderLayout.CENTER);

    infoPanel.setLayout(new BorderLayout());

    infoPanel.setPreferredSize(new Dimension(10, 40));
    infoInnerPanel.setLayout(new BorderLayout());

    labelPanel.setLayout(new GridLayout(2, 0));

    fileSizeHintLabel.setText("Database filename    ");
    labelPanel.add(fileSizeHintLabel);

    fileNameHintLabel.setText("Database file size   ");
    labelPanel.add(fileNameHintLabel);

    infoInnerPanel.add(labelPanel, BorderLayout.WEST);

    valuePanel.setLayout(new GridLayout(2, 0));

    valuePanel.add(nameLabel);

    valuePanel.add(sizeLabel);

    infoInnerPanel.add(valuePanel, BorderLayout.CENTER);

    infoPanel.add(infoInnerPanel, BorderLayout.CENTER);

    detailPanel.add(infoPanel, BorderLayout.NORTH);

    contentPanel.add(detailPanel, BorderLayout.CENTER);

    add(contentPanel, BorderLayout.CENTER);

  }//GEN-END:initComponents

  private void clearDetails() {
    nameLabel.setText("");
    sizeLabel.setText("");
    // An empty model removes all rows and columns.
    infoTable.setModel(new DefaultTableModel());
  }
  private void onClosePhysicalTable(ActionEvent e) {//GEN-FIRST:event_onClosePhysicalTable
    CursorHandle server = getSelectedServer();
    if (server==null)
      return;
    try{
      // Failures of any kind are shown to the user rather than thrown from the menu handler.
      server.releaseAll();
    }catch(Exception ex){
      showError(ex);
    }
  }//GEN-LAST:event_onClosePhysicalTable
  private JMenuItem closeMenu;
  private JLabel nameLabel;
  private JLabel sizeLabel;
  private JLabel fileNameHintLabel;
  private JLabel fileSizeHintLabel;
  private JPanel contentPanel;
  private JPanel detailPanel;
  private JPanel tablePanel;
  private JPanel infoPanel;
  private JPanel infoInnerPanel;
  private JPanel labelPanel;
  private JPanel valuePanel;
  private JPopupMenu popupMenu;
  private JScrollPane listScroll;
  private JScrollPane tableScroll;
  protected JLabel titleLabel;
  private JTable infoTable;
  private JList serverJList;
  // End of variables declaration//GEN-END:variables

}
