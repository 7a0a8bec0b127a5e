/*
 * Swing console that opens its own JDBC connection to the server, runs SQL typed by the user, and
 * shows either the result set in a table or the update count or stack trace in a text area.
 * buildConnection must succeed before Execute is enabled, because it creates the single Statement
 * that onExecute uses. Executed statements go into a history list; Prior and Next walk it by
 * index, and showCurrentHistory keeps both buttons within range. The fields at the end of the
 * class hold this shared state, and onDeactivated closes the result set, statement and connection.
 */
package com.valsalia.sql.admin;

import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.msg.MessageContext;
import com.dorlafen.msg.Server;
import com.dorlafen.msg.server.ServiceHost;
import com.valsalia.global.ConnectionUrls;
import com.valsalia.sql.HxttDriver;
import com.valsalia.swing.table.ResultSetAdapter;
import com.valsalia.swing.table.ResultSetTableModel;
import com.valsalia.swing.util.TableColumnUtil;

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
import java.sql.Statement;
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

public class SqlConsolePanel extends AbstractAdminPanel {

	protected JLabel titleLabel;
	private JPanel mainPanel;
	private JSplitPane splitPane;
	private JPanel editorPanel;
	private JTextArea sqlEditor;
	private JPanel buttonPanel;
	private JButton executeButton;
	private JButton nextButton;
	private JButton priorButton;
	private JPanel resultPanel;
	private JScrollPane resultScroll;
	private JTable resultTable;
	private JPanel toolbarPanel;
	private JLabel buildConnLabel;
	private JLabel connectionInfoLabel;

	private JButton buildConnButton;

	@Override
	protected JLabel getTitleLabel() {
		return titleLabel;
	}

	public SqlConsolePanel(ServiceHost sm, Server connection) {
		super(sm, connection);
		initComponents();
		// messageArea already exists here, because field initializers run after super(...) returns
		// and before this line.
		messageArea.setBackground(new Color(212, 208, 200));
	}

	/**
	 * Each close has its own try, so a failure closing the result set still lets the statement and
	 * connection close. The references themselves are left set.
	 */
	@Override
	public void onDeactivated() {
		try {
			if (resultSet != null) resultSet.close();
		} catch (Exception ex) {}
		try {
			if (statement != null) statement.close();
		} catch (Exception ex) {}
		try {
			if (connection2 != null) connection2.close();
		} catch (Exception ex) {}
	}

	@Override
	public void onActivated() {
		super.onActivated();
	}

	private void initComponents() {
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
		toolbarPanel = new JPanel();
		buildConnLabel = new JLabel();
		connectionInfoLabel = new JLabel();
		buildConnButton = new JButton();

		setLayout(new BorderLayout());

		setBackground(new Color(214, 211, 206));
		titleLabel.setText("jLabel1");
		add(titleLabel, BorderLayout.NORTH);

		mainPanel.setLayout(new BorderLayout());

		// In a vertical split the "left" component is the top one: the editor sits above the
		// results, with the divider at 120 pixels.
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
		// Stays disabled until onBuildConnection succeeds, since statement is null before then.
		executeButton.setEnabled(false);
		executeButton.setMargin(new Insets(2, 5, 2, 5));
		executeButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent evt) {
				onExecute(evt);
			}

		});

		buttonPanel.add(executeButton);

		nextButton.setText("Next");
		nextButton.setEnabled(false);
		nextButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent evt) {
				onNext(evt);
			}

		});

		buttonPanel.add(nextButton);

		priorButton.setText("Prior");
		priorButton.setEnabled(false);
		priorButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent evt) {
				onPrior(evt);
			}

		});

		buttonPanel.add(priorButton);

		editorPanel.add(buttonPanel, BorderLayout.EAST);

		splitPane.setLeftComponent(editorPanel);

		resultPanel.setLayout(new BorderLayout());

		resultTable.setModel(new DefaultTableModel(new Object[][]{}, new String[]{}));
		resultScroll.setViewportView(resultTable);

		resultPanel.add(resultScroll, BorderLayout.CENTER);

		splitPane.setRightComponent(resultPanel);

		mainPanel.add(splitPane, BorderLayout.CENTER);

		toolbarPanel.setLayout(null);

		toolbarPanel.setPreferredSize(new Dimension(10, 22));
		buildConnLabel.setText("build a connection:");
		toolbarPanel.add(buildConnLabel);
		buildConnLabel.setBounds(4, 4, 116, 15);

		connectionInfoLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		toolbarPanel.add(connectionInfoLabel);
		// A height of 0 keeps this label from showing any text.
		connectionInfoLabel.setBounds(156, 4, 84, 0);

		buildConnButton.setText("Build Conn");
		buildConnButton.setMargin(new Insets(2, 5, 2, 5));
		buildConnButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent evt) {
				onBuildConnection(evt);
			}

		});

		toolbarPanel.add(buildConnButton);
		buildConnButton.setBounds(340, 2, 77, 18);

		mainPanel.add(toolbarPanel, BorderLayout.NORTH);

		add(mainPanel, BorderLayout.CENTER);

	}

	/**
	 * Any open connection from an earlier build is closed first, and close errors are ignored.
	 * Remote mode applies only when the server is remote-connected and the config has no
	 * localServer. Otherwise the connection's own URL goes through DriverManager.
	 */
	public Connection buildConnection() throws SQLException {
		if (connection2 != null && !connection2.isClosed()) {
			try {
				connection2.close();
			} catch (SQLException e) {
			}
			connection2 = null;
		}
		if (server.isRemoteConnected() &&
			connection.getConfig().localServer == null) {
			MessageContext config = connection.getConfig();
			// The config properties become defaults of the new Properties. They are seen by
			// getProperty but not by get or iteration, while host and port are put as real
			// entries.
			Properties prop = new Properties(config.properties);
			prop.put("host", server.getRemoteAddress());
			prop.put("port", server.getRemoteName());
			connection2 = HxttDriver.getRemoteAccessConnection(ConnectionUrls.build(config.subprotocol, config.database, prop, config.extraOptions));
		}
		else {
			connection2 = DriverManager.getConnection(connection.getUrl());
		}
		statement = connection2.createStatement();
		// Under JDBC, rows beyond 2000 are dropped silently, so large queries show only their
		// first 2000 rows.
		statement.setMaxRows(2000);
		return connection2;
	}

	/**
	 * On failure the error is shown and the button states are left unchanged. On success the
	 * history stays, but Prior and Next are disabled until the next showCurrentHistory.
	 */
	private void onBuildConnection(ActionEvent evt) {
		try {
			buildConnection();
		} catch (SQLException ex) {
			showError(ex);
			return;
		}
		nextButton.setEnabled(false);
		priorButton.setEnabled(false);
		executeButton.setEnabled(true);
	}

	private void onPrior(ActionEvent evt) {
		historyIndex--;
		showCurrentHistory();
	}

	private void onNext(ActionEvent evt) {
		historyIndex++;
		showCurrentHistory();
	}

	/**
	 * Next is enabled only below the last index and Prior only above 0. For a history of 3 at
	 * index 1 both are on; at index 2 only Prior is.
	 */
	private void showCurrentHistory() {
		sqlEditor.setText(history.getElement(historyIndex).toString());
		nextButton.setEnabled(historyIndex < history.getSize() - 1);
		priorButton.setEnabled(historyIndex > 0);
	}

	/**
	 * SQL already in the history moves the index to its first occurrence. New SQL is inserted
	 * right after the current index, not at the end. Example: with [a,b,c] and index 0, executing
	 * d gives [a,d,b,c] with index 1.
	 */
	private void onExecute(ActionEvent evt) {
		String sql = sqlEditor.getText();
		if (sql.length() == 0) return;
		if (resultSet != null) {
			try {
				resultSet.close();
			} catch (Exception ex) {}
		}
		if (history.indexOf(sql) >= 0) {
			historyIndex = history.indexOf(sql);
		}
		else {
			history.insert(++historyIndex, sql);
		}
		showCurrentHistory();
		try {
			// execute returns true when the first result is a result set. That result set is kept
			// in a field so the next execution or onDeactivated can close it.
			if (statement.execute(sql)) {
				resultScroll.setViewportView(resultTable);
				showingResults = true;
				resultSet = statement.getResultSet();
				ResultSetAdapter rs = new ResultSetAdapter(resultSet);
				ResultSetTableModel model = new ResultSetTableModel(rs);
				resultTable.setModel(model);
				TableColumnUtil.fitColumns(resultTable, 20);
			}
			else {
				resultScroll.setViewportView(messageArea);
				showingResults = false;
				messageArea.setText(" Has successfully executed! It influenced " +
									statement.getUpdateCount() + " records!");
			}
		} catch (Exception ex) {
			resultScroll.setViewportView(messageArea);
			messageArea.setText(AdminUtils.toStackTraceString(ex));
		}
	}

	/**
	 * -1 means the history is empty; otherwise it is the position of the SQL shown in the editor.
	 */
	int historyIndex = -1;
	ObjectArrayList history = new ObjectArrayList();
	Connection connection2 = null;
	Statement statement = null;
	JTextArea messageArea = new JTextArea();
	boolean showingResults = true;
	ResultSet resultSet = null;
}
