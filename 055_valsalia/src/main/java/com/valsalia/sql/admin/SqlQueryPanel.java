/*
 * Interactive SQL console inside the admin window. The user first builds a private connection for
 * the panel's pool, which enables Execute. Each executed text is stored in a history that Next and
 * Prior step through, and its outcome fills the lower pane with either a result table or a
 * message. The panel owns that connection, its single statement and the last result set, and
 * closeResources closes all three.
 */
package com.valsalia.sql.admin;

import com.valsalia.global.ConnectionConfig;
import com.valsalia.global.ObjectArrayList;
import com.valsalia.sql.HxttDriver;
import com.valsalia.support.ErrorFormatter;
import com.valsalia.swing.table.ResultSetData;
import com.valsalia.swing.table.ResultSetTableModel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableModel;

public class SqlQueryPanel extends Request{
  /**
   * Index into history of the text in the editor; -1 while history is empty, so the first insert
   * lands at 0.
   */
  int rowIndex = -1;
  /**
   * Each distinct executed text is stored once.
   */
  ObjectArrayList history = new ObjectArrayList();
  Connection connection = null;
  java.sql.Statement statement = null;
  JTextArea messageArea = new JTextArea();
  /**
   * Tells whether the lower pane shows a table or the message area; set on each successful
   * execute.
   */
  boolean hasResultSet = true;
  ResultSet resultSet = null;
  protected JLabel getTitleLabel(){
    return titleLabel;
  }
  public SqlQueryPanel() {
    initComponents();
    this.messageArea.setBackground(new Color(212,208,200));
  }
  public void closeResources() {
    try{
      if (resultSet != null)
        resultSet.close();
    }catch(Exception e){}
    try{
      if (statement != null)
        statement.close();
    }catch(Exception e){}
    try{
      // Each close is attempted separately so one failure does not stop the others; the fields
      // keep their references.
      if (connection != null)
        connection.close();
    }catch(Exception e){}
  }
  public void onActivate(){
    super.onActivate();
  }

  private void initComponents() {//GEN-BEGIN:initComponents
    titleLabel = new JLabel();
    mainPanel = new JPanel();
    splitPane = new JSplitPane();
    editorPanel = new JPanel();
    sqlEditor = new JTextArea();
    buttonPanel = new JPanel();
    executeButton = new JButton();
    nextButton = new JButton();
    priorButton = new JButton();
    resultPanel = new JPanel();
    resultScroll = new JScrollPane();
    resultTable = new JTable();
    connPanel = new JPanel();
    connHintLabel = new JLabel();
    connStatusLabel = new JLabel();
    buildConnButton = new JButton();
    //<editor-fold defaultstate="collapsed" desc=" Layout ">
    setLayout(new BorderLayout());
    
    setBackground(new Color(214, 211, 206));
    titleLabel.setText("jLabel1");
    add(titleLabel, BorderLayout.NORTH);
    
    mainPanel.setLayout(new BorderLayout());
    
    splitPane.setDividerLocation(120);
    splitPane.setDividerSize(2);
    splitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
    editorPanel.setLayout(new BorderLayout());
    
    editorPanel.setPreferredSize(new Dimension(500, 150));
    sqlEditor.setMargin(new Insets(0, 5, 0, 5));
    editorPanel.add(sqlEditor, BorderLayout.CENTER);
    
    buttonPanel.setLayout(new GridLayout(3, 0, 10, 10));
    
    buttonPanel.setPreferredSize(new Dimension(80, 10));
    executeButton.setText("Execute");
    // Stays disabled until a connection is built, since onExecute uses the statement.
    executeButton.setEnabled(false);
    executeButton.setMargin(new Insets(2, 5, 2, 5));
    executeButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ev) {
        onExecute(ev);
      }});
    buttonPanel.add(executeButton);
    
    nextButton.setText("Next");
    nextButton.setEnabled(false);
    nextButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ev) {
        onNext(ev);
      }});
    buttonPanel.add(nextButton);
    
    priorButton.setText("Prior");
    priorButton.setEnabled(false);
    priorButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ev) {
        onPrior(ev);
      }});
    buttonPanel.add(priorButton);
    
    editorPanel.add(buttonPanel, BorderLayout.EAST);
    
    splitPane.setLeftComponent(editorPanel);
    
    resultPanel.setLayout(new BorderLayout());
    
    resultTable.setModel(new DefaultTableModel(new Object [][] {
      
    }, new String [] {
      
    }));
    resultScroll.setViewportView(resultTable);
    
    resultPanel.add(resultScroll, BorderLayout.CENTER);
    
    splitPane.setRightComponent(resultPanel);
    
    mainPanel.add(splitPane, BorderLayout.CENTER);
    
    // Null layout, so the children below are placed with setBounds.
    connPanel.setLayout(null);
    
    connPanel.setPreferredSize(new Dimension(10, 22));
    connHintLabel.setText("build a connection:");
    
    connPanel.add(connHintLabel);
    connHintLabel.setBounds(4, 4, 116, 15);
    
    connStatusLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    connPanel.add(connStatusLabel);
    connStatusLabel.setBounds(156, 4, 84, 0);
    
    buildConnButton.setText("Build Conn");
    buildConnButton.setMargin(new Insets(2, 5, 2, 5));
    buildConnButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ev) {
        onBuildConnection(ev);
      }});
    connPanel.add(buildConnButton);
    buildConnButton.setBounds(340, 2, 77, 18);
    
    mainPanel.add(connPanel, BorderLayout.NORTH);
    
    add(mainPanel, BorderLayout.CENTER);
    
    //</editor-fold>
    
  }//GEN-END:initComponents
  
  private JButton executeButton;
  private JButton buildConnButton;
  private JLabel connHintLabel;
  private JLabel connStatusLabel;
  private JPanel editorPanel;
  private JPanel buttonPanel;
  private JPanel mainPanel;
  private JPanel connPanel;
  private JPanel resultPanel;
  private JScrollPane resultScroll;
  private JSplitPane splitPane;
  private JButton nextButton;
  protected JLabel titleLabel;
  private JButton priorButton;
  private JTextArea sqlEditor;
  private JTable resultTable;
  // End of variables declaration//GEN-END:variables
 public Connection connect() throws SQLException{
   // An earlier open connection is closed and dropped first, so the panel holds one connection at
   // a time.
   if (connection !=null && !connection.isClosed()){
     try{
       connection.close();
     }catch(SQLException sex){}
     connection = null;
   }
   // With a remote client present and no host in the pool's config, the connection is made
   // remotely using the client's host and port; otherwise the pool's protocol string goes to
   // DriverManager.
   if (AdminState.remoteClient != null && pool.getConfig().host==null){
     ConnectionConfig config = pool.getConfig();
     // The config's properties become defaults of a new Properties, so adding host and port leaves
     // the pool's own config unchanged.
     Properties prop2 = new Properties(config.properties);
     prop2.put("host",AdminState.remoteClient.getSqlText());
     prop2.put("port",AdminState.remoteClient.getUpdateCount()+"");
         connection = HxttDriver.getRemoteAccessConnection(
             new ConnectionConfig(config.driverIndex,
                                  config.rawServerAddress,
                                  prop2,
                                  config.databaseName));

   }else
     connection = DriverManager.getConnection(pool.getProtocol());
   statement = connection.createStatement();
   // Each query returns at most 2000 rows; by JDBC's setMaxRows, extra rows are silently dropped.
   statement.setMaxRows(2000);
   return connection;
 }

  private void onBuildConnection(ActionEvent e) {
      try
      {
          connect();
      }
      catch (SQLException sqlexception)
      {
          showError(sqlexception);
          return;
      }
      // A new connection resets the navigation buttons but keeps the history.
      nextButton.setEnabled(false);
      priorButton.setEnabled(false);
      executeButton.setEnabled(true);
  }

  private void onPrior(ActionEvent e) {
    // Reached only while Prior is enabled, which refreshView allows only for rowIndex above 0.
    rowIndex--;
    refreshView();
  }

  private void onNext(ActionEvent e) {
    // Reached only while Next is enabled, i.e. rowIndex below the last entry.
    rowIndex++;
    refreshView();
  }

  private void refreshView() {
    // With 3 entries and rowIndex 1, both Next and Prior become enabled; at 0 only Next, at 2 only
    // Prior.
    sqlEditor.setText(history.get(rowIndex).toString());
    nextButton.setEnabled(rowIndex < (history.size()-1));
    priorButton.setEnabled(rowIndex > 0);
  }

  private void onExecute(ActionEvent e) {
    String txt = sqlEditor.getText();
    // Empty text is ignored and not added to history.
    if (txt.length() == 0)
      return;
    if (resultSet != null){
      try{
        resultSet.close();
      }catch(Exception ex){}
    }
    // 注册历史
    if (history.indexOf(txt) >= 0){
      // Text already run jumps to its stored position instead of being added again. New text is
      // inserted just after the current position, not at the end: with history [a, b] and rowIndex
      // 0, running c gives [a, c, b] and rowIndex 1.
      rowIndex = history.indexOf(txt);
    }else
      history.insert(++rowIndex,txt);
    // History is updated before execution, so a failing statement is still recorded.
    refreshView();
    try{
      // execute returns true when the first result is a result set; then a new table model is
      // built from it, otherwise the update count is shown.
      if (statement.execute(txt)){
        resultScroll.setViewportView(resultTable);
        hasResultSet = true;
        // Kept so the next execute or closeResources can close it.
        resultSet = statement.getResultSet();
        ResultSetData model = new ResultSetData(resultSet);
        ResultSetTableModel newModel = new ResultSetTableModel(model);
        resultTable.setModel(newModel);
      }else{
        resultScroll.setViewportView(messageArea);
        hasResultSet = false;
        messageArea.setText(" Has successfully executed! It influenced "+statement.getUpdateCount()+" records!");
      }
    }catch(Exception ex){
      resultScroll.setViewportView(messageArea);
      messageArea.setText(ErrorFormatter.format(ex));
    }
  }
}
