/*
 * Gives an SQL console over its own JDBC connection to the administered database: Build Conn opens
 * the connection, Execute runs the text area's SQL, and Prior and Next step through earlier
 * statements. The connection field is shared by connect, closeConnection and onExecute, and
 * Execute starts disabled so a connection is built before the first statement. Query results fill
 * a table in the lower split pane; other outcomes replace that table with a message area showing
 * the update count or the error.
 */
package com.valsalia.sql.admin;

import com.dorlafen.global.ExprList;
import com.dorlafen.msg.ConnectionSettings;
import com.dorlafen.msg.MessageClient;
import com.dorlafen.msg.server.MessageServer;
import com.dorlafen.sql.UrlBuilder;
import com.valsalia.gui.table.ResultData;
import com.valsalia.gui.table.ResultTableModel;
import com.valsalia.gui.util.TableUtil;
import com.valsalia.sql.HxttDriver;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

import javax.swing.JLabel;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableModel;

public class SqlConsolePanel extends AdminBasePanel {
  protected JLabel getTitleLabel(){
		return titleLabel;
  }

  public SqlConsolePanel(MessageServer server, MessageClient client) {
    super(server,client);
    initComponents();
    // The message area is swapped into the result pane by onExecute.
    messageArea.setBackground(new Color(212, 208, 200));
  }
  /**
   * Close errors are ignored and the field keeps its reference; connect checks isClosed before
   * closing it again.
   */
  public void closeConnection()
  {
    try{
      if(connection!=null)connection.close();
    }catch(Exception e){/*ignored*/}
  }
  public void refresh()
  {
    super.refresh();
  }


//--------connection
  Connection connection=null;

  /**
   * A previously open connection is closed and dropped first, so the panel holds at most one
   * connection.
   */
  public Connection connect() throws SQLException
	{
    if(connection!=null && !connection.isClosed()){
      try{
        connection.close();
      }catch(SQLException ex){/*ignored*/}
      connection=null;
    }
    // The remote path is taken when the controller is remote and the settings name no local
    // server: the URL is built from the stored protocol, database and parameters plus the
    // controller's host and port. Otherwise the server's own URL goes through DriverManager.
    if(controller.isRemote() && dbServer.getSettings().localServer==null)
    {
      ConnectionSettings fo= dbServer.getSettings();
      // The stored properties become the defaults of a new Properties object, so adding host and
      // port leaves the settings unchanged.
      Properties prop=new Properties(fo.properties);
      prop.put("host",controller.getHost());
      prop.put("port",controller.getPort());
      String url= UrlBuilder.buildUrl(
          fo.protocol,fo.database,prop,fo.parameters);
      connection= HxttDriver.getRemoteAccessConnection(url);
    }else
      connection=DriverManager.getConnection(dbServer.getUrl());
    return connection;
	}

  /**
   * On failure the error is shown and the buttons stay as they were. On success Execute is enabled
   * and Prior and Next are disabled until the next statement.
   */
  private void onBuildConnection(ActionEvent e)
  {
    try{connect();}catch(SQLException ex){showException(ex);return ;}
    nextButton.setEnabled(false);
    priorButton.setEnabled(false);
    executeButton.setEnabled(true);
  }

//---------------SQL history
  int historyIndex=-1;
  /**
   * historyIndex starts at -1, meaning no entry is shown yet.
   */
  ExprList sqlHistory=new ExprList();
  /**
   * Prior and Next rely on showHistoryEntry disabling each button at its end of the list to keep
   * the index in range.
   */
  private void onPrior(ActionEvent e)
  {
    historyIndex--;
    showHistoryEntry();
  }
  private void onNext(ActionEvent e)
  {
    historyIndex++;
    showHistoryEntry();
  }
  private void showHistoryEntry() {
    sqlTextArea.setText(sqlHistory.get(historyIndex).toString());
    // With 3 entries, index 2 disables Next (2 < 2 is false), and index 0 disables Prior.
    nextButton.setEnabled(historyIndex<sqlHistory.size()-1);
    priorButton.setEnabled(historyIndex>0);
  }

//---------------execute
  JTextArea messageArea=new JTextArea();
  boolean resultIsQuery=true;
  private void onExecute(ActionEvent e)
  {
    String sql=sqlTextArea.getText();
    if(sql.length()==0)return ;
    // A statement already in history is not added again; the index jumps to its existing entry. A
    // new one goes right after the current entry: with [a, b, c] shown at index 0, executing d
    // gives [a, d, b, c] at index 1.
    if(sqlHistory.indexOf(sql)>=0)
      historyIndex=sqlHistory.indexOf(sql);
    else
      sqlHistory.insert(++historyIndex,sql);
    showHistoryEntry();
    Statement st=null;
    try {
      st=connection.createStatement();
      // Result sets are capped at 2000 rows, so a larger query shows only the first 2000.
      st.setMaxRows(2000);
      // execute returns true when the statement produced a result set; otherwise the update count
      // is reported.
      if(st.execute(sql))
      {
        resultScroll.setViewportView(resultTable);
        resultIsQuery=true;
        ResultSet rs = st.getResultSet();
        ResultData meta=new ResultData(rs);
        ResultTableModel md= new ResultTableModel(meta);
        resultTable.setModel(md);
        // Columns are fitted with a limit of 20. The result set is closed only after the model has
        // been built from it.
        TableUtil.fitColumnsWithLimit(resultTable, 20);
        rs.close();
      }else{
        resultScroll.setViewportView(messageArea);
        // resultIsQuery records which view the pane holds and is set only in these two branches.
        resultIsQuery=false;
        messageArea.setText(" Has successfully executed! It influenced "+st.getUpdateCount()+" records!");
      }
    } catch (Exception ex) {
      resultScroll.setViewportView(messageArea);
      messageArea.setText(ExceptionText.format(ex));
    } finally {
      // The statement is closed on every path, and close errors are ignored.
      if(st!=null)try{st.close();}catch(Exception ex){/*ignored*/}
    }
  }

//-----------auto_generated
  private javax.swing.JScrollPane resultScroll;
  private javax.swing.JSplitPane splitPane;
  private javax.swing.JButton buildConnButton;
  private javax.swing.JLabel connectionInfoLabel;
  private javax.swing.JLabel buildConnCaption;
  private javax.swing.JPanel mainPanel;
  private javax.swing.JPanel connectionPanel;
  private javax.swing.JPanel buttonPanel;
  private javax.swing.JButton executeButton;
  private javax.swing.JButton nextButton;
  private javax.swing.JButton priorButton;
  private javax.swing.JPanel editorPanel;
  private javax.swing.JPanel resultPanel;
  private javax.swing.JTextArea sqlTextArea;
  private javax.swing.JTable resultTable;
  protected javax.swing.JLabel titleLabel;

  /**
   * Builds the layout: the title on top, then a connection bar above a vertical split, with the
   * SQL editor and its three buttons over the result pane. Execute, Next and Prior start disabled.
   */
  private void initComponents()
  {
    titleLabel = new javax.swing.JLabel();
    mainPanel = new javax.swing.JPanel();
    splitPane = new javax.swing.JSplitPane();
    editorPanel = new javax.swing.JPanel();
    sqlTextArea = new javax.swing.JTextArea();
    buttonPanel = new javax.swing.JPanel();
    executeButton = new javax.swing.JButton();
    nextButton = new javax.swing.JButton();
    priorButton = new javax.swing.JButton();
    resultPanel = new javax.swing.JPanel();
    resultScroll = new javax.swing.JScrollPane();
    resultTable = new javax.swing.JTable();
    connectionPanel = new javax.swing.JPanel();
    buildConnCaption = new javax.swing.JLabel();
    connectionInfoLabel = new javax.swing.JLabel();
    buildConnButton = new javax.swing.JButton();

    setLayout(new java.awt.BorderLayout());

    setBackground(new java.awt.Color(214, 211, 206));
    titleLabel.setText("jLabel1");
    add(titleLabel, java.awt.BorderLayout.NORTH);

    mainPanel.setLayout(new java.awt.BorderLayout());

    splitPane.setDividerLocation(120);
    splitPane.setDividerSize(2);
    splitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);

    editorPanel.setLayout(new java.awt.BorderLayout());

    editorPanel.setPreferredSize(new java.awt.Dimension(500, 150));
    sqlTextArea.setMargin(new java.awt.Insets(0, 5, 0, 5));
    editorPanel.add(sqlTextArea, java.awt.BorderLayout.CENTER);

    buttonPanel.setLayout(new java.awt.GridLayout(3, 0, 10, 10));

    buttonPanel.setPreferredSize(new java.awt.Dimension(80, 10));
    executeButton.setText("Execute");
    executeButton.setEnabled(false);
    executeButton.setMargin(new java.awt.Insets(2, 5, 2, 5));
    executeButton.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(java.awt.event.ActionEvent e)
      {
        onExecute(e);
      }
    });

    buttonPanel.add(executeButton);

    nextButton.setText("Next");
    nextButton.setEnabled(false);
    nextButton.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(java.awt.event.ActionEvent e)
      {
        onNext(e);
      }
    });

    buttonPanel.add(nextButton);

    priorButton.setText("Prior");
    priorButton.setEnabled(false);
    priorButton.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(java.awt.event.ActionEvent e)
      {
        onPrior(e);
      }
    });

    buttonPanel.add(priorButton);

    editorPanel.add(buttonPanel, java.awt.BorderLayout.EAST);

    splitPane.setLeftComponent(editorPanel);

    resultPanel.setLayout(new java.awt.BorderLayout());

    resultTable.setModel(
        new DefaultTableModel(
            new String [][] {

            },
            new String [] {

            }
        ));
    resultScroll.setViewportView(resultTable);

    resultPanel.add(resultScroll, java.awt.BorderLayout.CENTER);

    splitPane.setRightComponent(resultPanel);

    mainPanel.add(splitPane, java.awt.BorderLayout.CENTER);

    connectionPanel.setLayout(null);

    connectionPanel.setPreferredSize(new java.awt.Dimension(10, 22));
    buildConnCaption.setText("build a connection:");
    connectionPanel.add(buildConnCaption);
    buildConnCaption.setBounds(4, 4, 116, 15);

    connectionInfoLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    connectionPanel.add(connectionInfoLabel);
    connectionInfoLabel.setBounds(156, 4, 84, 0);

    buildConnButton.setText("Build Conn");
    buildConnButton.setMargin(new java.awt.Insets(2, 5, 2, 5));
    buildConnButton.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(java.awt.event.ActionEvent e)
      {
        onBuildConnection(e);
      }
    });

    connectionPanel.add(buildConnButton);
    buildConnButton.setBounds(340, 2, 77, 18);

    mainPanel.add(connectionPanel, java.awt.BorderLayout.NORTH);

    add(mainPanel, java.awt.BorderLayout.CENTER);

  }

//-------------------------------------------
}
