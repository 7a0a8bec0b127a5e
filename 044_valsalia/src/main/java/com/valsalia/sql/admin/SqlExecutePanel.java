/*
 * An admin panel for running ad hoc SQL over a JDBC connection it opens on demand. Build Conn
 * opens the connection and a statement capped at 1000 rows, then enables Execute. Each executed
 * text is stored once in a history list that Prior and Next step through, sharing currentIndex
 * with onExecute. Queries fill the result table from the returned result set; updates and errors
 * swap in a message area instead. onDestroy closes the statement and the connection.
 */
package com.valsalia.sql.admin;

import com.valsalia.global.ConnectionConfig;
import com.valsalia.global.ObjectList;
import com.valsalia.global.SQLState;
import com.valsalia.sql.HxttDriver;
import com.valsalia.swing.table.ResultSetData;
import com.valsalia.swing.table.ResultSetTableModel;
import com.valsalia.util.ExceptionFormatter;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.swing.JLabel;

public class SqlExecutePanel extends BaseAdminPanel {
  /**
   * The history position of the text in the editor; -1 until the first execute.
   */
  int currentIndex = -1;
  /**
   * Executed SQL texts, each kept once; a new text goes right after the current position.
   */
  ObjectList history = new ObjectList();
  Connection jdbcConnection = null;
  Statement statement = null;
  javax.swing.JTextArea messageArea = new javax.swing.JTextArea();

  /**
   * True when the table shows a result set, false when the message area has replaced it.
   */
  boolean showingResult = true;
  /**
   * Kept so the previous result set can be closed before the next execute.
   */
  ResultSet resultSet = null;

  protected JLabel getTitleLabel() {
    return label;
  }

  public SqlExecutePanel() {
    initComponents();
    this.messageArea.setBackground(new Color(212, 208, 200));
  }

  public void onDestroy() {
    try {
      // The statement is closed first, then the connection; each close failure is ignored so the
      // other close still runs.
      if (statement != null) {
        statement.close();
      }
    }
    catch (Exception e) {
    }
    try {
      if (jdbcConnection != null) {
        jdbcConnection.close();
      }
    }
    catch (Exception e) {

    }
  }

  public void refresh() {
    super.refresh();
  }

  private void initComponents() {
    label = new javax.swing.JLabel();
    mainPanel = new javax.swing.JPanel();
    splitPane = new javax.swing.JSplitPane();
    sqlPanel = new javax.swing.JPanel();
    sqlEditor = new javax.swing.JTextArea();
    buttonPanel = new javax.swing.JPanel();
    executeButton = new javax.swing.JButton();
    nextButton = new javax.swing.JButton();
    priorButton = new javax.swing.JButton();
    resultPanel = new javax.swing.JPanel();
    resultScroll = new javax.swing.JScrollPane();
    resultTable = new javax.swing.JTable();
    connectPanel = new javax.swing.JPanel();
    connectLabel = new javax.swing.JLabel();
    statusLabel = new javax.swing.JLabel();
    connectButton = new javax.swing.JButton();

    setLayout(new java.awt.BorderLayout());

    setBackground(new java.awt.Color(214, 211, 206));
    label.setText("jLabel1");
    add(label, java.awt.BorderLayout.NORTH);

    mainPanel.setLayout(new java.awt.BorderLayout());

    splitPane.setDividerLocation(120);
    splitPane.setDividerSize(2);
    splitPane.setOrientation(javax.swing.JSplitPane.VERTICAL_SPLIT);
    sqlPanel.setLayout(new java.awt.BorderLayout());

    sqlPanel.setPreferredSize(new java.awt.Dimension(500, 150));
    sqlEditor.setMargin(new java.awt.Insets(0, 5, 0, 5));
    sqlPanel.add(sqlEditor, java.awt.BorderLayout.CENTER);

    buttonPanel.setLayout(new java.awt.GridLayout(3, 0, 10, 10));

    buttonPanel.setPreferredSize(new java.awt.Dimension(80, 10));
    executeButton.setText("Execute");
    executeButton.setEnabled(false);
    executeButton.setMargin(new java.awt.Insets(2, 5, 2, 5));
    executeButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        onExecute(evt);
      }
    });

    buttonPanel.add(executeButton);

    nextButton.setText("Next");
    nextButton.setEnabled(false);
    nextButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        onNext(evt);
      }
    });

    buttonPanel.add(nextButton);

    priorButton.setText("Prior");
    priorButton.setEnabled(false);
    priorButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        onPrior(evt);
      }
    });

    buttonPanel.add(priorButton);

    sqlPanel.add(buttonPanel, java.awt.BorderLayout.EAST);

    splitPane.setLeftComponent(sqlPanel);

    resultPanel.setLayout(new java.awt.BorderLayout());

    resultTable.setModel(new javax.swing.table.DefaultTableModel(
        new Object[][] {

    }
        , new String[] {

      }

    ));
    resultScroll.setViewportView(resultTable);

    resultPanel.add(resultScroll, java.awt.BorderLayout.CENTER);

    splitPane.setRightComponent(resultPanel);

    mainPanel.add(splitPane, java.awt.BorderLayout.CENTER);

    connectPanel.setLayout(null);

    connectPanel.setPreferredSize(new java.awt.Dimension(10, 22));
    connectLabel.setText("build a connection:");
    connectPanel.add(connectLabel);

    connectLabel.setBounds(4, 4, 116, 15);
    statusLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
    connectPanel.add(statusLabel);

    statusLabel.setBounds(156, 4, 84, 0);
    connectButton.setText("Build Conn");
    connectButton.setMargin(new java.awt.Insets(2, 5, 2, 5));
    connectButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        onConnect(evt);
      }
    });

    connectPanel.add(connectButton);

    connectButton.setBounds(340, 2, 77, 18);
    mainPanel.add(connectPanel, java.awt.BorderLayout.NORTH);

    add(mainPanel, java.awt.BorderLayout.CENTER);

  }

  public Connection getConnection() throws SQLException {
    // The connection is opened again only when it is missing or closed, so repeated calls reuse
    // one connection and statement.
    if (jdbcConnection == null || jdbcConnection.isClosed()) {
      // For a remote admin whose service config has no host, the connection goes through the
      // remote client's host and port instead.
      if (BaseAdminFrame.isRemote() && this.connection.getInfo().host == null) {
        ConnectionConfig info = connection.getInfo();
        // The new Properties uses info.properties as its defaults, so host and port override them
        // without changing the service's own settings.
        java.util.Properties param = new java.util.Properties(info.properties);
        param.put("host", AdminState.remoteClient.getHost());
        param.put("port",
                  AdminState.remoteClient.getPort() + "");
        jdbcConnection = HxttDriver.getRemoteAccessConnection(new ConnectionConfig(
            info.driverIndex
            , info.rawName
            , param
            , info.basePath
        ));
      }
      else {
        // The service's own URL, opened by the driver of its row.
        ConnectionConfig info = connection.getInfo();
        jdbcConnection = SQLState.getConnection(info.driverIndex,
            info.properties.getProperty(SQLState.OLD_JDBC_URL), info.properties);
      }
      try {
        statement = jdbcConnection.createStatement();
        // Caps every query at 1000 rows; under JDBC, any rows beyond that are dropped without
        // notice.
        statement.setMaxRows(1000);
      }
      catch (SQLException ex) {
        // A statement failure closes the new connection and rethrows it. A later call then finds
        // isClosed true and opens both again.
        statement = null;
        try {
          jdbcConnection.close();
        }
        catch (Exception ignore) {
        }
        throw ex;
      }
    }
    return jdbcConnection;
  }

  private void onConnect(ActionEvent e) {
    try {
      getConnection();
    }
    catch (SQLException ex) {
      this.showError(ex);
      return;
    }
    // Only Execute is enabled here; Prior and Next wait for showCurrentSql to set them from the
    // history.
    this.nextButton.setEnabled(false);
    this.priorButton.setEnabled(false);
    this.executeButton.setEnabled(true);
  }

  private void onPrior(ActionEvent e) {
    // There is no bounds check here; the buttons are enabled only when a prior or next entry
    // exists.
    currentIndex--;
    showCurrentSql();
  }

  private void onNext(ActionEvent e) {
    currentIndex++;
    showCurrentSql();
  }

  private void showCurrentSql() {
    this.sqlEditor.setText(history.elementAt(currentIndex).toString());
    // Next needs an entry after the current one and Prior needs one before it. With 3 entries,
    // index 1 enables both and index 2 enables only Prior.
    nextButton.setEnabled(this.currentIndex < history.size() - 1);
    priorButton.setEnabled(currentIndex > 0);
  }

  private void onExecute(ActionEvent e) {
    String sql = sqlEditor.getText();
    // Empty editor text runs nothing and leaves the history unchanged.
    if (sql.length() == 0) {
      return;
    }
    if (resultSet != null) {
      // The previous result set is closed even if the new execute fails; close errors are ignored.
      try {
        resultSet.close();
      }
      catch (Exception ex) {

      }
    }

    // Running a known text again jumps to its existing position instead of adding a duplicate.
    if (history.indexOf(sql) >= 0) {
      currentIndex = history.indexOf(sql);
    }
    else {
      // A new text is inserted after the current position, not appended. For example, history
      // [a,b,c] viewed at index 0, then running d, gives [a,d,b,c] with currentIndex 1.
      history.insert(++currentIndex, sql);
    }
    // The editor and the Prior/Next state are refreshed before running, so the history moves even
    // when the SQL fails.
    showCurrentSql();
    try {
      // Only getConnection sets statement, so Execute stays disabled until Build Conn succeeds.
      boolean isResultSet = statement.execute(sql);
      if (isResultSet) {
        this.resultScroll.setViewportView(this.resultTable);
        showingResult = true;
        resultSet = statement.getResultSet();
        ResultSetData rsData = new ResultSetData(resultSet);
        ResultSetTableModel aTableModel = new ResultSetTableModel(rsData);
        resultTable.setModel(aTableModel);
      }
      else {
        // A non-query puts the message area in the scroll pane in place of the table and reports
        // the update count.
        this.resultScroll.setViewportView(messageArea);
        showingResult = false;
        messageArea.setText(" Has successfully executed! It influnced " +
                            statement.getUpdateCount() + " records!");
      }

    }
    catch (Exception ex) {
      // Errors of any kind are shown formatted in the message area, in place of the table.
      this.resultScroll.setViewportView(messageArea);
      messageArea.setText(ExceptionFormatter.format(ex));
    }
  }

  private javax.swing.JButton connectButton;
  private javax.swing.JLabel connectLabel;
  private javax.swing.JLabel statusLabel;
  private javax.swing.JPanel sqlPanel;
  private javax.swing.JPanel buttonPanel;
  private javax.swing.JPanel mainPanel;
  private javax.swing.JPanel connectPanel;
  private javax.swing.JPanel resultPanel;
  private javax.swing.JScrollPane resultScroll;
  private javax.swing.JSplitPane splitPane;
  private javax.swing.JButton executeButton;
  private javax.swing.JButton nextButton;
  protected javax.swing.JLabel label;
  private javax.swing.JButton priorButton;
  private javax.swing.JTextArea sqlEditor;
  private javax.swing.JTable resultTable;
}
