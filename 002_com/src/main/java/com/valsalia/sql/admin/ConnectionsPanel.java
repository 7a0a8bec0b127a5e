/*
 * Shows a server's live connections in a sortable table and, for the selected one, its current
 * SQL, the tables it has open and the physical tables behind them, each in its own tab. Events
 * from the base panel drive rebuilds: a connection event redraws the whole table, an SQL event of
 * type 202 refreshes the text, and a table event rebuilds both lists. Each rebuild detaches its
 * selection listener, swaps or empties the model, reattaches the listener and then reselects the
 * earlier row by id or label, so that the reselection fires the handler that fills the detail
 * views. Popup menu actions close tables, release record locks or terminate a connection, and any
 * exception they raise goes to showError.
 */
package com.valsalia.sql.admin;

import com.valsalia.concurrent.FileNode;
import com.valsalia.msg.GetServerInterface;
import com.valsalia.msg.TableHandle;
import com.valsalia.msg.ConnectionHandle;
import com.valsalia.msg.channel.ServiceRegistry;
import com.valsalia.msg.support.ConnectionList;
import com.valsalia.msg.support.ConnectionTableModel;
import com.valsalia.sql.PhysicalTable;
import com.valsalia.sql.common.RecordLock;
import com.valsalia.swing.table.ResultTable;
import com.valsalia.swing.table.ResultTableModel;
import com.valsalia.swing.util.PopupSupport;
import com.valsalia.swing.util.TableColumns;
import com.valsalia.swing.util.TableSorter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

public class ConnectionsPanel extends AdminPanel {

	/**
	 * Sorter wrapped around the current connection model; every refresh replaces it, and it is
	 * what lets header clicks sort the table.
	 */
	TableSorter rowSorter = null;

	/**
	 * Kept as a field so refreshConnectionTable can remove and re-add this exact instance around a
	 * model swap.
	 */
	ListSelectionListener connectionSelectionListener = new ListSelectionListener() {

		public void valueChanged(ListSelectionEvent e) {
			onConnectionSelected();
		}

	};

	ListSelectionListener accessTableSelectionListener = new ListSelectionListener() {

		public void valueChanged(ListSelectionEvent e) {
			onAccessTableSelected(e);
		}

	};

	ListSelectionListener physicalTableSelectionListener = new ListSelectionListener() {

		public void valueChanged(ListSelectionEvent e) {
			onPhysicalTableSelected(e);
		}

	};

	/**
	 * Backing models for the two lists; showAccessTables and showPhysicalTables rebuild them in
	 * place rather than replacing them.
	 */
	DefaultListModel accessTableListModel = new DefaultListModel();
	DefaultListModel physicalTableListModel = new DefaultListModel();

	/**
	 * Any connection event type rebuilds the whole table, which clears the details and then
	 * reloads them for the reselected row.
	 */
	protected void onConnectionEvent(int eventType, GetServerInterface conn) {
		refreshConnectionTable();
	}

	protected void onSqlEvent(int eventType, GetServerInterface conn) {
		// Only event type 202 is handled; other types are ignored.
		if (eventType == 202) {
			// This is a reference comparison, so the text is replaced only when the event carries
			// the same object that findConnection returns for the selected row. The argument must
			// be a ConnectionHandle for the cast below.
			if (conn == getSelectedConnection()) {
				sqlText.setText(((ConnectionHandle) conn).getCurrentSql());
			}
		}
	}

	/**
	 * The argument must be a TableHandle. The lists are rebuilt only when its connection is the one
	 * selected.
	 */
	protected void onTableEvent(int eventType, GetServerInterface ftable) {
		TableHandle fileTable = (TableHandle) ftable;

		if (fileTable.getConnectionHandle() != getSelectedConnection())
			return;
		// Both lists are rebuilt, and each keeps its previous choice when that label still
		// matches.
		showAccessTables(fileTable.getConnectionHandle());
		showPhysicalTables(fileTable.getConnectionHandle());
	}

	protected JLabel getTitleLabel() {
		return titleLabel;
	}

	/**
	 * super must run first because initComponents reads serverHost to build the connection table's
	 * column names.
	 */
	public ConnectionsPanel(ServiceRegistry connectionsWatcher) {
		super(connectionsWatcher);
		initComponents();
		// Each of the four views allows one selection at a time, since every handler reads a
		// single selected index or row.
		connectionTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		accessTableList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		physicalTableList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		physicalTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		accessTableList.setModel(accessTableListModel);
		physicalTableList.setModel(physicalTableListModel);

		// Each view is paired with its own popup menu; the actions of the menu items are wired in
		// initComponents.
		PopupSupport
				.attach(connectionTable, connectionPopup);
		PopupSupport.attach(
				accessTableList, accessTablePopup);
		PopupSupport.attach(
				physicalTableList, physicalTablePopup);
		PopupSupport.attach(
				physicalTable, physicalRecordPopup);

		connectionTable.setAutoResizeMode(JTable.AUTO_RESIZE_NEXT_COLUMN);

	}

	/**
	 * Resets every detail view: the SQL text, both lists, both record tables and the file labels.
	 * It runs before reselection, so a connection that has disappeared leaves nothing stale
	 * behind.
	 */
	private void clearDetails() {
		sqlText.setText("");
		accessTableListModel.clear();
		accessTable.setModel(new DefaultTableModel());
		physicalTableListModel.clear();
		physicalTable.setModel(new DefaultTableModel());
		filePathLabel.setText("");
		filePathLabel.setToolTipText("");
		fileSizeLabel.setText("");
	}

	private void refreshConnectionTable() {
		// The selected connection is remembered by its id, not its row, because the new model may
		// hold the rows in a different order.
		int sel = connectionTable.getSelectedRow();
		// Negative placeholder for no prior selection; the check after clearDetails then returns
		// without reselecting.
		int connectionId = -10000000;

		if (sel >= 0)
			connectionId = Integer.parseInt(connectionTable.getValueAt(sel,
					serverHost.getFactory().getIdColumn()).toString());

		// Detached while the model is swapped, so the selection that setModel clears does not run
		// onConnectionSelected against a half-built table.
		connectionTable.getSelectionModel().removeListSelectionListener(
				connectionSelectionListener);

		// Builds a fresh model from a new ConnectionList over server, with the columns the factory
		// defines.
		ConnectionTableModel tableModel = new ConnectionTableModel(
				new ConnectionList(server), serverHost.getFactory());
		rowSorter = new TableSorter(tableModel);
		connectionTable.setModel(rowSorter);
		rowSorter.setTableHeader(connectionTable.getTableHeader());
		connectionTable.getSelectionModel().addListSelectionListener(
				connectionSelectionListener);
		TableColumns
				.fit(connectionTable);

		// Looks for the remembered id among the new rows; if it is gone, sel keeps the old row
		// index for the fallback below.
		for (int i = 0; i < connectionTable.getRowCount(); i++) {
			if (Integer.parseInt(connectionTable.getValueAt(i, serverHost.getFactory().getIdColumn())
					.toString()) == connectionId) {
				sel = i;
				break;
			}
		}

		clearDetails();

		if (connectionTable.getRowCount() == 0
				|| connectionId < 0)
			return;

		// Reselects the row with the same id, or one near the old position if that id is gone. For
		// example, row 3 was selected, its connection closed and 3 rows remain: 3 > 3 fails and 3
		// > 2 holds, so row 2 is selected. The selection event runs onConnectionSelected, which
		// refills the details cleared above.
		if (connectionTable.getRowCount() > sel)
			connectionTable.addRowSelectionInterval(sel, sel);
		else if (connectionTable.getRowCount() > (sel - 1))
			connectionTable.addRowSelectionInterval(sel - 1, sel - 1);
		else if (connectionTable.getRowCount() > 0)
			connectionTable.addRowSelectionInterval(0, 0);
	}

	/**
	 * Returns null when no row is selected. Otherwise it reads the id cell of the selected row,
	 * parses its string form and looks the id up on server, so a non-numeric cell throws
	 * NumberFormatException.
	 */
	private ConnectionHandle getSelectedConnection() {
		int row = connectionTable.getSelectedRow();
		if (row < 0)
			return null;

		int id = Integer.parseInt(connectionTable.getValueAt(row,
				serverHost.getFactory().getIdColumn()).toString());

		return server
				.findConnection(id);
	}

	/**
	 * Runs on each change of connection selection; with nothing selected it empties every detail
	 * view.
	 */
	private void onConnectionSelected() {
		ConnectionHandle conn = getSelectedConnection();
		if (conn == null) {
			clearDetails();
			return;
		}

		sqlText.setText(conn.getCurrentSql());
		showAccessTables(conn);
		showPhysicalTables(conn);
	}

	/**
	 * Rebuilds the physical table list for conn and tries to keep the previous choice.
	 */
	private void showPhysicalTables(ConnectionHandle conn) {
		int sel = physicalTableList.getSelectedIndex();
		Object selValue = physicalTableList.getSelectedValue();

		// Detached during the rebuild so that clearing and refilling the list does not run
		// onPhysicalTableSelected for each change.
		physicalTableList.removeListSelectionListener(physicalTableSelectionListener);
		physicalTableListModel.clear();
		filePathLabel.setText("");
		filePathLabel.setToolTipText("");
		fileSizeLabel.setText("");
		physicalTable.setModel(new DefaultTableModel());

		Vector physicalTables = conn.getPhysicalTables();
		for (int i = 0; i < physicalTables.size(); i++) {
			PhysicalTable table = (PhysicalTable) physicalTables
					.elementAt(i);
			// Each entry reads name(referenceCount), and the old choice is found by this exact
			// string, e.g. "orders(2)". If the count has changed to 3, the string no longer
			// matches and the old index is used instead.
			String name = table.getName() + "(" + table.getReferenceCount() + ")";
			if (name.equals(selValue))
				sel = i;

			physicalTableListModel.addElement(name);
		}
		physicalTableList.addListSelectionListener(physicalTableSelectionListener);
		TableColumns.fit(physicalTable);

		// Either nothing was selected before or the list is empty, so no row is selected and the
		// record view stays cleared.
		if (physicalTables.size() == 0 || sel < 0)
			return;

		// Same fallback as in refreshConnectionTable: the old index, then the one before it, then
		// the first. Setting the index fires onPhysicalTableSelected, which fills the records and
		// the file labels.
		if (physicalTables.size() > sel)
			physicalTableList.setSelectedIndex(sel);
		else if (physicalTables.size() > (sel - 1))
			physicalTableList.setSelectedIndex(sel - 1);
		else if (physicalTables.size() > 0)
			physicalTableList.setSelectedIndex(0);
	}

	/**
	 * Rebuilds the open-table list for conn the same way showPhysicalTables does, keeping the
	 * previous choice when its label still matches.
	 */
	private void showAccessTables(ConnectionHandle conn) {
		int sel = accessTableList.getSelectedIndex();
		Object selValue = accessTableList.getSelectedValue();

		// Only this listener is detached during the rebuild.
		accessTableList.removeListSelectionListener(accessTableSelectionListener);
		accessTableListModel.clear();
		accessTable.setModel(new DefaultTableModel());

		Vector accessTables = conn.getAccessTables();
		for (int i = 0; i < accessTables.size(); i++) {
			TableHandle ftb = (TableHandle) accessTables.elementAt(i);
			// The label is catalog.schema.table(referenceCount), with each null part dropped
			// together with its dot. For example, a null catalog, schema dbo and table t with one
			// reference gives "dbo.t(1)".
			String name = (ftb.getCatalog() == null ? "" : ftb.getCatalog() + ".")
					+ (ftb.getSchema() == null ? "" : ftb.getSchema() + ".") + ftb.getTableName()
					+ "(" + ftb.getReferenceCount() + ")";
			if (name.equals(selValue))
				sel = i;

			accessTableListModel.addElement(name);
		}
		accessTableList.addListSelectionListener(accessTableSelectionListener);
		TableColumns.fit(accessTable);

		if (accessTables.size() == 0 || sel < 0)
			return;

		if (accessTables.size() > sel)
			accessTableList.setSelectedIndex(sel);
		else if (accessTables.size() > (sel - 1))
			accessTableList.setSelectedIndex(sel - 1);
		else if (accessTables.size() > 0)
			accessTableList.setSelectedIndex(0);
	}

	/**
	 * Fills the connection table each time the panel opens, after the base class has done its own
	 * opening work.
	 */
	public void onOpen() {
		super.onOpen();

		refreshConnectionTable();

	}

	/**
	 * Builds the widget tree: the title on top, then a vertical split with the connection table
	 * above a three-tab pane for the SQL text, the open tables and the physical tables. It also
	 * creates the four popup menus and binds their items to the handlers below.
	 */
	private void initComponents() {
		dialog = new JDialog();
		connectionPopup = new JPopupMenu();
		terminateConnectionItem = new JMenuItem();
		accessTablePopup = new JPopupMenu();
		closeOpenTableItem = new JMenuItem();
		physicalTablePopup = new JPopupMenu();
		closePhysicalTableItem = new JMenuItem();
		physicalRecordPopup = new JPopupMenu();
		releaseLockItem = new JMenuItem();
		titleLabel = new JLabel();
		mainSplit = new JSplitPane();
		connectionScroll = new JScrollPane();
		connectionTable = new JTable();
		rightPanel = new JPanel();
		tabbedPane = new JTabbedPane();
		sqlText = new JTextArea();
		accessTablePanel = new JPanel();
		accessTableScroll = new JScrollPane();
		accessTable = new JTable();
		accessListScroll = new JScrollPane();
		accessTableList = new JList();
		physicalTablePanel = new JPanel();
		physicalSplit = new JSplitPane();
		physicalListScroll = new JScrollPane();
		physicalTableList = new JList();
		physicalInfoPanel = new JPanel();
		infoPanel = new JPanel();
		labelPanel = new JPanel();
		filePathTitleLabel = new JLabel();
		fileSizeTitleLabel = new JLabel();
		valuePanel = new JPanel();
		filePathLabel = new JLabel();
		fileSizeLabel = new JLabel();
		physicalTableScroll = new JScrollPane();
		physicalTable = new JTable();

		terminateConnectionItem.setText("Terminate Conn");
		terminateConnectionItem.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				onTerminateConnection(evt);
			}
		});

		connectionPopup.add(terminateConnectionItem);

		closeOpenTableItem.setText("Close Open Table");
		closeOpenTableItem.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				onCloseOpenTable(evt);
			}
		});

		accessTablePopup.add(closeOpenTableItem);

		closePhysicalTableItem.setText("Close Physical Table");
		closePhysicalTableItem.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				onClosePhysicalTable(evt);
			}
		});

		physicalTablePopup.add(closePhysicalTableItem);

		releaseLockItem.setText("Release Select Record Lock");
		releaseLockItem.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				onReleaseLock(evt);
			}
		});

		physicalRecordPopup.add(releaseLockItem);

		setLayout(new BorderLayout());

		setBackground(new Color(214, 211, 206));
		titleLabel.setText("Server Connections");
		titleLabel.setVerticalTextPosition(SwingConstants.TOP);
		add(titleLabel, BorderLayout.NORTH);

		mainSplit.setDividerLocation(150);
		mainSplit.setOrientation(JSplitPane.VERTICAL_SPLIT);
		connectionScroll.setBorder(null);
		// Placeholder model with the factory's column names and no rows; refreshConnectionTable
		// replaces it.
		connectionTable.setModel(new DefaultTableModel(new Object[][] {},
				serverHost.getFactory().listNames()));
		connectionTable.setDoubleBuffered(true);
		connectionTable.setShowHorizontalLines(false);
		connectionScroll.setViewportView(connectionTable);


		mainSplit.setLeftComponent(connectionScroll);

		rightPanel.setLayout(new BorderLayout());

		sqlText.setEditable(false);
		tabbedPane.addTab("Curr Conn SQL", sqlText);

		accessTablePanel.setLayout(new BorderLayout());

		accessTable.setModel(new DefaultTableModel(new Object[][] {},
				new String[] {}));
		accessTableScroll.setViewportView(accessTable);

		accessTablePanel.add(accessTableScroll, BorderLayout.CENTER);

		// Fixed preferred width for the open-table list; the record table in the centre takes the
		// rest of the space.
		accessListScroll.setPreferredSize(new Dimension(120, 4));
		accessTableList
				.addListSelectionListener(new javax.swing.event.ListSelectionListener() {
					public void valueChanged(
							javax.swing.event.ListSelectionEvent evt) {
						onAccessTableSelected(evt);
					}
				});


		accessListScroll.setViewportView(accessTableList);

		accessTablePanel.add(accessListScroll, BorderLayout.WEST);

		tabbedPane.addTab("Conn Access Table", accessTablePanel);

		physicalTablePanel.setLayout(new BorderLayout());

		// The physical table list sits on the left of this split, and the file labels and record
		// table sit on the right.
		physicalSplit.setDividerLocation(120);
		physicalSplit.setDividerSize(2);

		physicalListScroll.setViewportView(physicalTableList);


		physicalSplit.setLeftComponent(physicalListScroll);

		physicalInfoPanel.setLayout(new BorderLayout());

		infoPanel.setLayout(new BorderLayout());

		infoPanel.setPreferredSize(new Dimension(10, 45));
		labelPanel.setLayout(new GridLayout(2, 0));

		filePathTitleLabel.setText(" File absolute path ");
		labelPanel.add(filePathTitleLabel);

		fileSizeTitleLabel.setText(" File size ");
		labelPanel.add(fileSizeTitleLabel);

		infoPanel.add(labelPanel, BorderLayout.WEST);

		valuePanel.setLayout(new GridLayout(2, 0));

		filePathLabel.setBackground(new Color(153, 255, 255));
		filePathLabel.setOpaque(true);
		filePathLabel.setRequestFocusEnabled(false);
		valuePanel.add(filePathLabel);

		fileSizeLabel.setOpaque(true);
		valuePanel.add(fileSizeLabel);

		infoPanel.add(valuePanel, BorderLayout.CENTER);

		physicalInfoPanel.add(infoPanel, BorderLayout.NORTH);

		physicalTable.setModel(new DefaultTableModel(new Object[][] {},
				new String[] {}));
		physicalTableScroll.setViewportView(physicalTable);

		physicalInfoPanel.add(physicalTableScroll, BorderLayout.CENTER);

		physicalSplit.setRightComponent(physicalInfoPanel);

		physicalTablePanel.add(physicalSplit, BorderLayout.CENTER);

		tabbedPane.addTab("Conn Access Physical Table", physicalTablePanel);

		rightPanel.add(tabbedPane, BorderLayout.CENTER);

		mainSplit.setRightComponent(rightPanel);

		add(mainSplit, BorderLayout.CENTER);

	}

	/**
	 * The last column of the selected record row is expected to hold its RecordLock; if it holds
	 * anything else, nothing happens. After the release, the record view is rebuilt by calling the
	 * selection handler directly, which does not read its event argument.
	 */
	private void onReleaseLock(ActionEvent evt) {
		try {
			int row = physicalTable.getSelectedRow();
			if (row < 0)
				return;

			int clomn = physicalTable.getColumnCount();

			Object pk = physicalTable.getValueAt(row, clomn - 1);
			if (!(pk instanceof RecordLock))
				return;

			RecordLock pkr = (RecordLock) pk;
			pkr.release();

			onPhysicalTableSelected(null);

		} catch (Exception ex) {
			showError(ex);
		}
	}

	private void onClosePhysicalTable(ActionEvent evt) {
		try {
			// The selected list index is used directly on getPhysicalTables, so it relies on the
			// list still matching the order built by showPhysicalTables; an out-of-range index
			// ends in showError.
			int sel = physicalTableList.getSelectedIndex();

			ConnectionHandle conn = getSelectedConnection();
			if (sel < 0 || conn == null) {
				physicalTable.setModel(new DefaultTableModel());
				return;
			}

			// This local variable shadows the physicalTable field; only the PhysicalTable entry is
			// closed here.
			PhysicalTable physicalTable = (PhysicalTable) conn
					.getPhysicalTables().elementAt(sel);

			physicalTable.close();

		} catch (Exception ex) {
			showError(ex);
		}
	}

	/**
	 * Closes the open table at the selected list index, looked up in getAccessTables in the order
	 * showAccessTables listed them. With no connection or no selection, it only clears the record
	 * view.
	 */
	private void onCloseOpenTable(ActionEvent evt) {
		int sel = accessTableList.getSelectedIndex();

		ConnectionHandle conn = getSelectedConnection();
		if (conn == null || sel < 0) {
			accessTable.setModel(new DefaultTableModel());
			return;
		}

		try {
			TableHandle ftb = (TableHandle) conn
					.getAccessTables().elementAt(sel);
			ftb.close();
		} catch (Exception eq) {
			showError(eq);
		}
	}

	/**
	 * Shows the info of the selected open table as a sortable record table; the event argument is
	 * not read.
	 */
	private void onAccessTableSelected(javax.swing.event.ListSelectionEvent evt) {
		int sel = accessTableList.getSelectedIndex();
		ConnectionHandle conn = getSelectedConnection();
		if (conn == null || sel < 0) {
			accessTable.setModel(new DefaultTableModel());
			return;
		}
		try {
			TableHandle ftb = (TableHandle) conn
					.getAccessTables().elementAt(sel);

			ResultTable resultTable = new ResultTable(ftb.getInfo());
			ResultTableModel tableModel = new ResultTableModel(
					resultTable);
			TableSorter sorter = new TableSorter(tableModel);
			accessTable.setModel(sorter);
			sorter.setTableHeader(accessTable.getTableHeader());
			TableColumns.fit(accessTable);
		} catch (Exception eq) {
			showError(eq);
		}
	}

	/**
	 * Shows the info of the selected physical table as sortable rows, plus the canonical path and
	 * length of its file. Clears all of these when the connection or the list selection is
	 * missing.
	 */
	private void onPhysicalTableSelected(ListSelectionEvent evt) {

		int sel = physicalTableList.getSelectedIndex();
		ConnectionHandle conn = getSelectedConnection();
		if (conn == null || sel < 0) {
			physicalTable.setModel(new DefaultTableModel());
			filePathLabel.setText("");
			filePathLabel.setToolTipText("");
			fileSizeLabel.setText("");
			return;
		}

		try {
			// Covers a list that still shows entries after the connection's physical tables have
			// gone.
			if (conn.getPhysicalTables().size() == 0)
				return;
			PhysicalTable table = (PhysicalTable) conn
					.getPhysicalTables().elementAt(sel);

			ResultTable resultTable = new ResultTable(table.getInfo());

			ResultTableModel tableModel = new ResultTableModel(
					resultTable);
			TableSorter sorter = new TableSorter(tableModel);
			physicalTable.setModel(sorter);
			sorter.setTableHeader(physicalTable.getTableHeader());
			TableColumns.fit(physicalTable);

			FileNode file = table.getFile();
			filePathLabel.setText(file.getCanonicalPath());
			// The tooltip repeats the full path, which the label may cut short.
			filePathLabel.setToolTipText(file.getCanonicalPath());
			fileSizeLabel.setText(file.length() + "");
		} catch (Exception eq) {
			showError(eq);
		}
	}

	/**
	 * With a live link to the host, the termination is sent as request 201 carrying the server id
	 * and the connection id; without one, the local handle is closed directly.
	 */
	private void onTerminateConnection(
			java.awt.event.ActionEvent evt) {
		ConnectionHandle conn = getSelectedConnection();
		if (conn == null)
			return;

		try {
			if (serverHost.isConnected()) {
				serverHost.sendRequest(
						201, new int[] {
								server.getId(), conn.getId() });
			} else
				conn.close();
		} catch (Exception eq) {
			showError(eq);
		}
	}

	/**
	 * Widgets, each created in initComponents, which the constructor calls before it configures
	 * them.
	 */
	private javax.swing.JMenuItem terminateConnectionItem;
	private javax.swing.JTable accessTable;
	private javax.swing.JList accessTableList;
	private javax.swing.JTable connectionTable;
	private javax.swing.JTextArea sqlText;
	private javax.swing.JLabel filePathLabel;
	private javax.swing.JLabel fileSizeLabel;
	private javax.swing.JDialog dialog;
	private javax.swing.JLabel filePathTitleLabel;
	private javax.swing.JLabel fileSizeTitleLabel;
	private javax.swing.JPanel rightPanel;
	private javax.swing.JPanel physicalTablePanel;
	private javax.swing.JPanel accessTablePanel;
	private javax.swing.JPanel physicalInfoPanel;
	private javax.swing.JPanel infoPanel;
	private javax.swing.JPanel labelPanel;
	private javax.swing.JPanel valuePanel;
	private javax.swing.JPopupMenu connectionPopup;
	private javax.swing.JPopupMenu accessTablePopup;
	private javax.swing.JPopupMenu physicalTablePopup;
	private javax.swing.JPopupMenu physicalRecordPopup;
	private javax.swing.JScrollPane connectionScroll;
	private javax.swing.JScrollPane physicalListScroll;
	private javax.swing.JScrollPane physicalTableScroll;
	private javax.swing.JScrollPane accessTableScroll;
	private javax.swing.JScrollPane accessListScroll;
	private javax.swing.JSplitPane mainSplit;
	private javax.swing.JSplitPane physicalSplit;
	private javax.swing.JTabbedPane tabbedPane;
	protected JLabel titleLabel;
	private JTable physicalTable;
	private JList physicalTableList;
	private JMenuItem closeOpenTableItem;
	private JMenuItem closePhysicalTableItem;

	private JMenuItem releaseLockItem;

}
