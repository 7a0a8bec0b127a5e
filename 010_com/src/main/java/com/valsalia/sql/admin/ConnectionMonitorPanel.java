/*
 * Monitor panel listing a Server's child connections in a sortable table, with tabs for the
 * selected connection's current SQL, its open tables and its physical tables with file path and
 * size. Events from dispatch rebuild the connection table or reload the details of the selected
 * connection. Each rebuild removes the matching selection listener, replaces the model, adds the
 * listener back and then restores the earlier selection, so the listener fires once and reloads
 * the details. Popup menu actions close open or physical tables, release a record lock or end a
 * connection, and route failures to showError.
 */
package com.valsalia.sql.admin;

import com.dorlafen.msg.MessageConnection;
import com.dorlafen.msg.Event;
import com.dorlafen.msg.Server;
import com.dorlafen.msg.server.ServiceHost;
import com.valsalia.monitor.OpenTableInfo;
import com.valsalia.monitor.ui.ServerItemSource;
import com.valsalia.monitor.ui.ServerTableModel;
import com.valsalia.sql.HandleInfo;
import com.valsalia.sql.common.StringHolder;
import com.valsalia.swing.table.ResultSetAdapter;
import com.valsalia.swing.table.ResultSetTableModel;
import com.valsalia.swing.util.PopupMenuSupport;
import com.valsalia.swing.util.TableColumnUtil;
import com.valsalia.swing.util.TableSorter;
import com.valsalia.storage.VfsEntry;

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
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

public class ConnectionMonitorPanel extends AbstractAdminPanel {

	/**
	 * Replaced on every refreshConnections call, wrapping a new ServerTableModel.
	 */
	TableSorter rowSorter=null;

	/**
	 * Removed and re-added around model swaps so intermediate selection changes do not reload
	 * details.
	 */
	ListSelectionListener connectionSelectionListener=new ListSelectionListener() {
		public void valueChanged(ListSelectionEvent listSelectionEvent) {
			onConnectionSelected();
		}
	};

	ListSelectionListener accessTableSelectionListener=new ListSelectionListener() {
		public void valueChanged(ListSelectionEvent listSelectionEvent) {
			onAccessTableSelected(listSelectionEvent);
		}
	};

	ListSelectionListener physicalTableSelectionListener=new ListSelectionListener() {
		public void valueChanged(ListSelectionEvent lse) {
			onPhysicalTableSelected(lse);
		}
	};

	/**
	 * Both list models are installed on their lists in the constructor and cleared, not replaced,
	 * on refresh.
	 */
	DefaultListModel accessListModel=new DefaultListModel();
	DefaultListModel physicalListModel=new DefaultListModel();
	private JMenuItem terminateItem;
	private JTable accessTable;
	private JList accessList;
	private JTable connectionTable;
	private JTextArea sqlText;
	private JLabel filePathLabel;
	private JLabel fileSizeLabel;
	private JDialog dialog;
	private JLabel pathTitleLabel;
	private JLabel sizeTitleLabel;
	private JPanel rightPanel;
	private JPanel physicalTab;
	private JPanel accessTab;
	private JPanel physicalDetailPanel;
	private JPanel headerPanel;
	private JPanel labelsPanel;
	private JPanel valuesPanel;
	private JPopupMenu connectionPopup;
	private JPopupMenu accessListPopup;
	private JPopupMenu physicalListPopup;
	private JPopupMenu physicalRecordPopup;
	private JScrollPane connectionScroll;
	private JScrollPane physicalListScroll;
	private JScrollPane physicalTableScroll;
	private JScrollPane accessTableScroll;
	private JScrollPane accessListScroll;
	private JSplitPane mainSplit;
	private JSplitPane physicalSplit;
	private JTabbedPane tabs;
	protected JLabel titleLabel;
	private JTable physicalTable;
	private JList physicalList;
	private JMenuItem closeOpenTableItem;
	private JMenuItem closePhysicalTableItem;
	private JMenuItem releaseLockItem;


	@Override
	protected void onConnectionEvent(int eventType,Event event){
		refreshConnections();
	}

	@Override
	protected void onSqlEvent(int eventType,Event event){
		// Only code 202 (start of execution) updates the text, and only when the event is the very
		// object currently selected.
		if(eventType==202){
			if(event==getSelectedConnection()){
				sqlText.setText(((MessageConnection)event).getLabel());
			}
		}
	}

	@Override
	protected void onTableEvent(int eventType,Event event){
		// Assumes table events carry an OpenTableInfo.
		OpenTableInfo table=(OpenTableInfo)event;
		MessageConnection connection=table.getConnection();
		// Events for any other connection are ignored, since the tabs only show the selected one.
		if(connection!=getSelectedConnection()) return;
		refreshAccessTables(table.getConnection());
		refreshPhysicalTables(table.getConnection());
	}

	@Override
	protected JLabel getTitleLabel(){
		return titleLabel;
	}


	/** Creates new form ConnectionMonitorPanel */
	public ConnectionMonitorPanel(ServiceHost sm,Server info) {
		super(sm,info);
		// Builds every component; the selection modes and models below need them to exist. It also
		// reads tableModelInfo, which the super constructor has already set.
		initComponents();
		connectionTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		accessList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		physicalList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		physicalTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		accessList.setModel(accessListModel);
		physicalList.setModel(physicalListModel);

		PopupMenuSupport.installPopupMenu(connectionTable, connectionPopup);
		PopupMenuSupport.installPopupMenu(accessList, accessListPopup);
		PopupMenuSupport.installPopupMenu(physicalList, physicalListPopup);
		PopupMenuSupport.installPopupMenu(physicalTable, physicalRecordPopup);

		connectionTable.setAutoResizeMode(JTable.AUTO_RESIZE_NEXT_COLUMN);
	}

	/**
	 * Blanks every detail view; called when no connection is selected and before each connection
	 * table rebuild.
	 */
	private void clearDetails(){
		sqlText.setText("");
		accessListModel.clear();
		accessTable.setModel(new DefaultTableModel());
		physicalListModel.clear();
		physicalTable.setModel(new DefaultTableModel());
		filePathLabel.setText("");
		filePathLabel.setToolTipText("");
		fileSizeLabel.setText("");
	}

	private void refreshConnections(){
		int row=connectionTable.getSelectedRow();
		// Sentinel for no earlier selection; being negative, it also stops the reselection step
		// below.
		int connId=-10000000;
		if(row>=0){
			// The connection id is read from column index getItemCount() and parsed as an int;
			// getSelectedConnection relies on the same column.
			connId=Integer.parseInt(connectionTable.
					getValueAt(row,tableModelInfo.getItemCount()).toString());
		}
		connectionTable.getSelectionModel()
			.removeListSelectionListener(connectionSelectionListener);
		ServerTableModel tableModel=new ServerTableModel(
				new ServerItemSource(connection),tableModelInfo);
		rowSorter= new TableSorter(tableModel);
		connectionTable.setModel(rowSorter);
		rowSorter.setTableHeader(connectionTable.getTableHeader());
		connectionTable.getSelectionModel()
			.addListSelectionListener(connectionSelectionListener);
		TableColumnUtil.fitColumns(connectionTable);
		// Finds the row now holding the earlier connection id; if none matches, row keeps its old
		// index.
		for(int i=0;i<connectionTable.getRowCount();i++){
			if(Integer.parseInt(connectionTable.
					getValueAt(i,tableModelInfo.getItemCount()).toString())==connId){
				row=i;
				break;
			}
		}
		// Details are cleared first; the reselection below fires the listener, which loads them
		// again.
		clearDetails();
		if(connectionTable.getRowCount()==0||connId<0) return;
		// Falls back to the row above, then to the first row. Example: row 5 was selected and 5
		// rows remain, so 5>5 fails, 5>4 holds and row 4 is selected.
		if(connectionTable.getRowCount()>row){
			connectionTable.addRowSelectionInterval(row,row);
		}else if(connectionTable.getRowCount()>row-1){
			connectionTable.addRowSelectionInterval(row-1,row-1);
		}else if(connectionTable.getRowCount()>0){
			connectionTable.addRowSelectionInterval(0,0);
		}
	}

	private MessageConnection getSelectedConnection(){
		int row=connectionTable.getSelectedRow();
		// Returns null when no row is selected.
		if(row<0) return null;
		int connId=Integer.parseInt(connectionTable.
				getValueAt(row,tableModelInfo.getItemCount()).toString());
		// Here connection is the Server field; the child is looked up by the id read from the
		// table.
		return connection.findChild(connId);
	}

	private void onConnectionSelected(){
		// This local shadows the Server field for the rest of the method.
		MessageConnection connection=getSelectedConnection();
		if(connection==null){
			clearDetails();
			return;
		}
		sqlText.setText(connection.getLabel());

		refreshAccessTables(connection);
		refreshPhysicalTables(connection);
	}

	private void refreshPhysicalTables(MessageConnection connection) {
		// The index and the display text are both remembered; the text is used to follow the entry
		// if it moves.
		int row=physicalList.getSelectedIndex();
		Object value=physicalList.getSelectedValue();
		physicalList.removeListSelectionListener(physicalTableSelectionListener);
		physicalListModel.clear();
		filePathLabel.setText("");
		filePathLabel.setToolTipText("");
		fileSizeLabel.setText("");
		physicalTable.setModel(new DefaultTableModel());
		Vector v=connection.getAllSessions();
		for(int i=0;i<v.size();i++){
			HandleInfo o=(HandleInfo)v.elementAt(i);
			String display=o.getName()+"("+o.getStateName()+")";
			// Matches on the full text, state included, so "T1(open)" that moved from index 2 to 0
			// is reselected at 0; if its state changed, the old index is kept.
			if(display.equals(value)) row=i;
			physicalListModel.addElement(display);
		}
		physicalList.addListSelectionListener(physicalTableSelectionListener);
		TableColumnUtil.fitColumns(physicalTable);
		// With no earlier selection nothing is selected, and the detail table stays empty.
		if(v.size()==0||row<0) return;
		// Same fallback as refreshConnections: the old index, then the one above, then the first
		// entry; setSelectedIndex fires the listener that loads the record table.
		if(v.size()>row){
			physicalList.setSelectedIndex(row);
		}else if(v.size()>row-1){
			physicalList.setSelectedIndex(row-1);
		}else if(v.size()>0){
			physicalList.setSelectedIndex(0);
		}
	}

	private void refreshAccessTables(MessageConnection connection){
		int row=accessList.getSelectedIndex();
		Object value=accessList.getSelectedValue();
		accessList.removeListSelectionListener(accessTableSelectionListener);
		accessListModel.clear();
		accessTable.setModel(new DefaultTableModel());
		Vector v=connection.getSessionList();
		for(int i=0;i<v.size();i++){
			OpenTableInfo o=(OpenTableInfo)v.elementAt(i);
			// Null catalog or schema parts are left out, so schema dbo, table ORDERS and state 1
			// give "dbo.ORDERS(1)".
			String display=((o.getCatalog()==null)?"":(o.getCatalog()+"."))+((o.getSchema()==null)?
					"":(o.getSchema()+"."))+o.getTableName()+"("+o.getState()+")";
			// Follows the earlier selection by its display text, as refreshPhysicalTables does.
			if(display.equals(value)) row=i;
			accessListModel.addElement(display);
		}
		accessList.addListSelectionListener(accessTableSelectionListener);
		TableColumnUtil.fitColumns(accessTable);
		if(v.size()==0||row<0) return;
		if(v.size()>row){
			accessList.setSelectedIndex(row);
		}else if(v.size()>row-1){
			accessList.setSelectedIndex(row-1);
		}else if(v.size()>0){
			accessList.setSelectedIndex(0);
		}
	}

	@Override
	public void onActivated() {
		super.onActivated();
		// Rebuilds the connection table each time the panel is shown again.
		refreshConnections();
	}

	/** This method is called from within the constructor to
	 * initialize the form.
	 */
    private void initComponents() {
        dialog = new javax.swing.JDialog();
        connectionPopup = new javax.swing.JPopupMenu();
        terminateItem = new javax.swing.JMenuItem();
        accessListPopup = new javax.swing.JPopupMenu();
        closeOpenTableItem = new javax.swing.JMenuItem();
        physicalListPopup = new javax.swing.JPopupMenu();
        closePhysicalTableItem = new javax.swing.JMenuItem();
        physicalRecordPopup = new javax.swing.JPopupMenu();
        releaseLockItem = new javax.swing.JMenuItem();
        titleLabel = new javax.swing.JLabel();
        mainSplit = new javax.swing.JSplitPane();
        connectionScroll = new javax.swing.JScrollPane();
        connectionTable = new javax.swing.JTable();
        rightPanel = new javax.swing.JPanel();
        tabs = new javax.swing.JTabbedPane();
        sqlText = new javax.swing.JTextArea();
        accessTab = new javax.swing.JPanel();
        accessTableScroll = new javax.swing.JScrollPane();
        accessTable = new javax.swing.JTable();
        accessListScroll = new javax.swing.JScrollPane();
        accessList = new javax.swing.JList();
        physicalTab = new javax.swing.JPanel();
        physicalSplit = new javax.swing.JSplitPane();
        physicalListScroll = new javax.swing.JScrollPane();
        physicalList = new javax.swing.JList();
        physicalDetailPanel = new javax.swing.JPanel();
        headerPanel = new javax.swing.JPanel();
        labelsPanel = new javax.swing.JPanel();
        pathTitleLabel = new javax.swing.JLabel();
        sizeTitleLabel = new javax.swing.JLabel();
        valuesPanel = new javax.swing.JPanel();
        filePathLabel = new javax.swing.JLabel();
        fileSizeLabel = new javax.swing.JLabel();
        physicalTableScroll = new javax.swing.JScrollPane();
        physicalTable = new javax.swing.JTable();

        terminateItem.setText("Terminate Conn");
        terminateItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                terminateConnection(evt);
            }
        });

        connectionPopup.add(terminateItem);

        closeOpenTableItem.setText("Close Open Table");
        closeOpenTableItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                closeOpenTable(evt);
            }
        });

        accessListPopup.add(closeOpenTableItem);

        closePhysicalTableItem.setText("Close Physical Table");
        closePhysicalTableItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                closePhysicalTable(evt);
            }
        });

        physicalListPopup.add(closePhysicalTableItem);

        releaseLockItem.setText("Release Select Record Lock");
        releaseLockItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                releaseSelectedLock(evt);
            }
        });

        physicalRecordPopup.add(releaseLockItem);

        setLayout(new java.awt.BorderLayout());

        setBackground(new java.awt.Color(214, 211, 206));
        titleLabel.setText("Server Connections");
        titleLabel.setVerticalTextPosition(javax.swing.SwingConstants.TOP);
        add(titleLabel, java.awt.BorderLayout.NORTH);

        // Connections sit in the top pane, 150 pixels high; the tabs go below.
        mainSplit.setDividerLocation(150);
        mainSplit.setOrientation(javax.swing.JSplitPane.VERTICAL_SPLIT);
        connectionScroll.setBorder(null);
        // Header-only model until the first refreshConnections replaces it.
        connectionTable.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            tableModelInfo.getColumnNames()
        ));
        connectionTable.setDoubleBuffered(true);
        connectionTable.setShowHorizontalLines(false);
        connectionScroll.setViewportView(connectionTable);

        mainSplit.setLeftComponent(connectionScroll);

        rightPanel.setLayout(new java.awt.BorderLayout());

        sqlText.setEditable(false);
        tabs.addTab("Curr Conn SQL", sqlText);

        accessTab.setLayout(new java.awt.BorderLayout());

        accessTable.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][]{},
            new String []{}
        ));
        accessTableScroll.setViewportView(accessTable);

        accessTab.add(accessTableScroll, java.awt.BorderLayout.CENTER);

        accessListScroll.setPreferredSize(new java.awt.Dimension(120, 4));
        accessList.addListSelectionListener(new javax.swing.event.ListSelectionListener() {
            public void valueChanged(javax.swing.event.ListSelectionEvent evt) {
                onAccessTableSelected(evt);
            }
        });

        accessListScroll.setViewportView(accessList);

        accessTab.add(accessListScroll, java.awt.BorderLayout.WEST);

        tabs.addTab("Conn Access Table", accessTab);

        physicalTab.setLayout(new java.awt.BorderLayout());

        physicalSplit.setDividerLocation(120);
        physicalSplit.setDividerSize(2);
        physicalListScroll.setViewportView(physicalList);

        physicalSplit.setLeftComponent(physicalListScroll);

        physicalDetailPanel.setLayout(new java.awt.BorderLayout());

        headerPanel.setLayout(new java.awt.BorderLayout());

        headerPanel.setPreferredSize(new java.awt.Dimension(10, 45));
        // Two-row grids, so each title label lines up with the value label next to it.
        labelsPanel.setLayout(new java.awt.GridLayout(2, 0));

        pathTitleLabel.setText(" File absolute path ");
        labelsPanel.add(pathTitleLabel);

        sizeTitleLabel.setText(" File size ");
        labelsPanel.add(sizeTitleLabel);

        headerPanel.add(labelsPanel, java.awt.BorderLayout.WEST);

        valuesPanel.setLayout(new java.awt.GridLayout(2, 0));

        filePathLabel.setBackground(new java.awt.Color(153, 255, 255));
        filePathLabel.setOpaque(true);
        filePathLabel.setRequestFocusEnabled(false);
        valuesPanel.add(filePathLabel);

        fileSizeLabel.setOpaque(true);
        valuesPanel.add(fileSizeLabel);

        headerPanel.add(valuesPanel, java.awt.BorderLayout.CENTER);

        physicalDetailPanel.add(headerPanel, java.awt.BorderLayout.NORTH);

        physicalTable.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][]{},
            new String []{}
        ));
        physicalTableScroll.setViewportView(physicalTable);

        physicalDetailPanel.add(physicalTableScroll, java.awt.BorderLayout.CENTER);

        physicalSplit.setRightComponent(physicalDetailPanel);

        physicalTab.add(physicalSplit, java.awt.BorderLayout.CENTER);

        tabs.addTab("Conn Access Physical Table", physicalTab);

        rightPanel.add(tabs, java.awt.BorderLayout.CENTER);

        mainSplit.setRightComponent(rightPanel);

        add(mainSplit, java.awt.BorderLayout.CENTER);

    }

	private void releaseSelectedLock(java.awt.event.ActionEvent evt) {
		try{
			int row=physicalTable.getSelectedRow();
			if(row<0) return;
			// The lock holder is expected in the last column; any other value type leaves the
			// action without effect.
			int col=physicalTable.getColumnCount();
			Object obj=physicalTable.getValueAt(row,col-1);
			if(!(obj instanceof StringHolder)) return;
			((StringHolder)obj).reset();
			// Reloads the record table so the reset is shown; the event argument is unused.
			onPhysicalTableSelected(null);
		}catch(Exception e){
			showError(e);
		}
	}

	private void closePhysicalTable(java.awt.event.ActionEvent evt) {
		try{
			// The list index is used directly as an index into getAllSessions, matching the order
			// refreshPhysicalTables listed them in.
			int row=physicalList.getSelectedIndex();
			MessageConnection connection=getSelectedConnection();
			if(row<0||connection==null){
				physicalTable.setModel(new DefaultTableModel());
				return;
			}
			Vector v=connection.getAllSessions();
			HandleInfo o=(HandleInfo)v.elementAt(row);
			o.closeAll();
		}catch(Exception e){
			showError(e);
		}
	}

	private void closeOpenTable(java.awt.event.ActionEvent evt) {
		int row=accessList.getSelectedIndex();
		MessageConnection connection=getSelectedConnection();
		if(connection==null||row<0){
			accessTable.setModel(new DefaultTableModel());
			return;
		}
		try{
			Vector v=connection.getSessionList();
			// Same index mapping, into getSessionList, as refreshAccessTables uses.
			OpenTableInfo o=(OpenTableInfo)v.elementAt(row);
			o.close();
		}catch(Exception e){
			showError(e);
		}
	}

	private void onAccessTableSelected(javax.swing.event.ListSelectionEvent evt) {
		int row=accessList.getSelectedIndex();
		MessageConnection connection=getSelectedConnection();
		if(connection==null||row<0){
			accessTable.setModel(new DefaultTableModel());
			return;
		}
		try{
			Vector v=connection.getSessionList();
			OpenTableInfo o=(OpenTableInfo)v.elementAt(row);
			// Each selection builds a new sorted model over the open table's result set.
			ResultSetAdapter ds=new ResultSetAdapter(o.getResultSet());
			ResultSetTableModel tableModel=new ResultSetTableModel(ds);
			TableSorter rowSorter = new TableSorter(tableModel);
			accessTable.setModel(rowSorter);
			rowSorter.setTableHeader(accessTable.getTableHeader());
			TableColumnUtil.fitColumns(accessTable);
		}catch(Exception e){
			showError(e);
		}
	}

	private void onPhysicalTableSelected(javax.swing.event.ListSelectionEvent evt) {
		int row=physicalList.getSelectedIndex();
		MessageConnection connection=getSelectedConnection();
		if(connection==null||row<0){
			clearDetails();
			return;
		}
		try{
			// Guards against an empty session list; the index must still fall inside the list.
			if(connection.getAllSessions().size()==0) return;
			HandleInfo info=(HandleInfo)connection.getAllSessions().elementAt(row);
			ResultSetAdapter ds=new ResultSetAdapter(info.getResultSet());
			ResultSetTableModel tableModel=new ResultSetTableModel(ds);
			TableSorter rowSorter = new TableSorter(tableModel);
			physicalTable.setModel(rowSorter);
			rowSorter.setTableHeader(physicalTable.getTableHeader());
			TableColumnUtil.fitColumns(physicalTable);
			// The handle's VfsEntry supplies the path and length shown above the record table.
			VfsEntry key=info.getKey();
			filePathLabel.setText(key.getFullPath());
			filePathLabel.setToolTipText(key.getFullPath());
			fileSizeLabel.setText(""+key.getLength());
		}catch(Exception e){
			showError(e);
		}
	}

	private void terminateConnection(java.awt.event.ActionEvent evt) {
		MessageConnection connToClose=getSelectedConnection();
		if(connToClose==null) return;
		try{
			// When remote, request code 201 carries the parent Server's id2 and the chosen
			// connection's id2; otherwise the connection is closed directly.
			if(server.isRemoteConnected()){
				server.sendRequest(201,new int[]{
										connection.getId2(),connToClose.getId2()});
			}else{
				connToClose.close();
			}
		}catch(Exception e){
			showError(e);
		}
	}

}
