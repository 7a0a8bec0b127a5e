/*
 * Shows the connections of one service instance in a sortable table and, for the selected
 * connection, three tabs: its description text, the tables it has open with a grid of their rows,
 * and its physical tables with rows, file path and file size. Transaction events routed by
 * AdminPanelBase drive updates. Connection events rebuild the whole table, while a 202 event
 * refreshes the text and table events refill both lists, both only when they concern the selected
 * connection. Rebuilds keep the selection by matching the port in the key column or the entry
 * label, and reselecting an item fills the next level of detail through the selection listeners.
 * Popup menus terminate a connection, close a table and release a record lock.
 */
package com.valsalia.sql.admin;

import com.dorlafen.cache.VirtualFile;
import com.dorlafen.msg.ClientSession;
import com.dorlafen.msg.Endpoint;
import com.dorlafen.msg.ResultProvider;
import com.dorlafen.msg.ServiceInstance;
import com.dorlafen.msg.server.ServiceHost;
import com.dorlafen.sql.XPathWildcard;
import com.valsalia.msg.admin.ConnectionSource;
import com.valsalia.msg.admin.ConnectionTableModel;
import com.valsalia.sql.PhysicalTable;
import com.valsalia.ui.data.ResultSetTableModel;
import com.valsalia.ui.data.TXResultSet;
import com.valsalia.ui.table.ColumnSizer;
import com.valsalia.ui.table.PopupSupport;
import com.valsalia.ui.table.SortedTableModel;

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

public class ServerConnectionsPanel extends AdminPanelBase {
    
	/**
	 * Sorted wrapper around the current connection table model; it is replaced on every refresh.
	 */
	SortedTableModel connModel = null;
    /**
     * Kept in a field so refreshConnections can detach and reattach the same instance while it
     * swaps the table model.
     */
    ListSelectionListener connSelectionListener = new ListSelectionListener() {
        public void valueChanged(ListSelectionEvent lsevt) {
            onConnectionSelected();
        }
    };
    
    /**
     * Same detach and reattach pattern as connSelectionListener, used by fillAccessTables and
     * fillPhysicalTables.
     */
    ListSelectionListener accessSelectionListener = new ListSelectionListener() {
        public void valueChanged(ListSelectionEvent lsevt) {
            onAccessTableSelected(lsevt);
        }
    };
    
    ListSelectionListener physSelectionListener = new ListSelectionListener() {
        public void valueChanged(ListSelectionEvent lsevt) {
            onPhysicalTableSelected(lsevt);
        }
    };
    
    /**
     * Both list models hold display strings only. Their positions follow the order of the
     * connection's statement vectors, and the select and close handlers rely on that to look
     * entries up by index.
     */
    DefaultListModel accessListModel = new DefaultListModel();
    DefaultListModel physListModel = new DefaultListModel();
    
    
    @Override
    protected JLabel getTitleLabel() {
        return titleLabel;
    }

    /**
     * initComponents reads columnSpec, which the superclass constructor has already set.
     */
    public ServerConnectionsPanel(ServiceHost server, ServiceInstance serverEntity) {
        super(server, serverEntity);
        initComponents();
        
        // Single selection makes getSelectedRow and getSelectedIndex identify the one item that
        // the detail views and popup actions act on.
        connTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        accessList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        physList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        physTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        accessList.setModel(accessListModel);
        physList.setModel(physListModel);
        
        PopupSupport.attach(connTable, connPopup);
        
        PopupSupport.attach(accessList, accessPopup);
        PopupSupport.attach(physList, physListPopup);
        PopupSupport.attach(physTable, physTablePopup);
        
        
        // Resizing a column takes width from its neighbour only, so the other columns keep their
        // fitted widths.
        connTable.setAutoResizeMode(JTable.AUTO_RESIZE_NEXT_COLUMN);

    }
    
    /**
     * Empties every detail view; the connection table itself is left as it is.
     */
    private void clearDetails() {
        sqlArea.setText("");
        accessListModel.clear();
        accessTable.setModel(new DefaultTableModel());
        physListModel.clear();
        physTable.setModel(new DefaultTableModel());
        filePathLabel.setText("");
        filePathLabel.setToolTipText("");
        fileSizeLabel.setText("");
    }
    
    private void refreshConnections() {
        
    	//保存当前行
        int currRow = connTable.getSelectedRow();
        // Sentinel meaning no selection. Because it is negative, it also keeps the reselection
        // step at the end from running.
        int currPort = -10000000;
        if (currRow >= 0)  {
            // The key column holds the connection port, which identifies the same connection in
            // the rebuilt model.
            currPort = Integer.parseInt(connTable.getValueAt(currRow, columnSpec.getKeyColumn()).toString());
            
        }
        
        // Detached so that replacing the model, which drops the selection, does not fire
        // onConnectionSelected in the middle of the rebuild.
        connTable.getSelectionModel().removeListSelectionListener(connSelectionListener);
        
        ConnectionTableModel model = new ConnectionTableModel(new ConnectionSource(
            serverEntity), columnSpec);
        connModel = new SortedTableModel(model);
        connTable.setModel(connModel);
        connModel.attachHeader(connTable.getTableHeader());
        
        connTable.getSelectionModel().addListSelectionListener(connSelectionListener);
        ColumnSizer.fit(connTable);
        
        // Finds the remembered port's new row. If that port is gone, currRow keeps its old index
        // and the fallback below applies.
        for (int ii = 0; ii < connTable.getRowCount(); ii++) {
            if (Integer.parseInt(connTable.getValueAt(ii, columnSpec.getKeyColumn()).toString()) == currPort) {
                currRow = ii;
                break;
            }
        }
        
        // Details are cleared first; reselecting a row then refills them through
        // connSelectionListener.
        clearDetails();
        
        // With no rows there is nothing to reselect, so the details stay empty.
        if (connTable.getRowCount() == 0) return;
        
        // Fallback when the old index no longer fits: with old row 4 and 4 rows left, row 3 is
        // selected, and with old row 4 and 2 rows left, row 0 is selected.
        if (currPort >= 0) {
            if (connTable.getRowCount() > currRow) {
                connTable.addRowSelectionInterval(currRow, currRow);
            }
            else if (connTable.getRowCount() > currRow - 1) {
                connTable.addRowSelectionInterval(currRow - 1, currRow - 1);
            }
            else if (connTable.getRowCount() > 0) {
                connTable.addRowSelectionInterval(0, 0);
            }
        }
    }
    /**
     * Looks the connection up by the port in the key column of the selected row, and returns null
     * when no row is selected.
     */
    private ClientSession getSelectedConnection() {
        
        int currRow = connTable.getSelectedRow();
        if (currRow < 0) return null;
        int currPort = Integer.parseInt(
            connTable.getValueAt(currRow, columnSpec.getKeyColumn()).toString()
        );
        
        return serverEntity.getConnection(currPort);
    }
    
    /**
     * Fills all three detail tabs for the selected connection, or clears them when nothing is
     * selected.
     */
    private void onConnectionSelected() {
        ClientSession conn = getSelectedConnection();
        if (conn == null) {
            clearDetails();
            return;
        }
        
        sqlArea.setText(conn.getDescription());
        fillAccessTables(conn);
        fillPhysicalTables(conn);
    }
    
    /**
     * Rebuilds the physical list from getAllStatements as name(detail) labels while its listener
     * is detached. It then reselects the previous entry, which loads the grid and file labels
     * through onPhysicalTableSelected.
     */
    private void fillPhysicalTables(ClientSession conn) {
        
        int currTable = physList.getSelectedIndex();
        Object currTableName = physList.getSelectedValue();
        
        physList.removeListSelectionListener(physSelectionListener);
        
        physListModel.clear();
        filePathLabel.setText("");
        filePathLabel.setToolTipText("");
        fileSizeLabel.setText("");
        physTable.setModel(new DefaultTableModel());
        
        // Every element must be a PhysicalTable, or the cast in the loop fails.
        Vector tbls = conn.getAllStatements();
        for (int ii = 0; ii < tbls.size(); ii++) {
            PhysicalTable tbl = (PhysicalTable) tbls.elementAt(ii);
            String str = tbl.getName() + "(" + tbl.getDetail() + ")";
            // If several entries share the remembered label, the last one wins because the loop
            // does not stop. If the label is gone, the old index is kept.
            if (str.equals(currTableName)) {
                currTable = ii;
            }
            physListModel.addElement(str);
        }
        
        physList.addListSelectionListener(physSelectionListener);
        ColumnSizer.fit(physTable);
        
        if (tbls.size() == 0) return;
        
        // Same fallback as refreshConnections: old index 2 with 2 entries left selects index 1,
        // and with 1 entry left selects index 0.
        if (currTable >= 0) {
            if (tbls.size() > currTable) {
                physList.setSelectedIndex(currTable);
            }
            else if (tbls.size() > currTable - 1) {
                physList.setSelectedIndex(currTable - 1);
            }
            else if (tbls.size() > 0) {
                physList.setSelectedIndex(0);
            }
        }
    }
    
    /**
     * Same rebuild-and-reselect pattern for the tables open on the connection, taken from
     * getStatements; reselection loads the grid through onAccessTableSelected.
     */
    private void fillAccessTables(ClientSession conn) {
        int currTable = accessList.getSelectedIndex();
        Object currTableName = accessList.getSelectedValue();
        
        accessList.removeListSelectionListener(accessSelectionListener);
        
        accessListModel.clear();
        accessTable.setModel(new DefaultTableModel());
        
        Vector tbls = conn.getStatements();
        for (int ii = 0; ii < tbls.size(); ii++) {
            ResultProvider tbl = (ResultProvider) tbls.elementAt(ii);
            // The label is catalog.schema.table(alias), leaving out a null catalog or schema. For
            // example, schema S, table T and alias a give S.T(a).
            String str = ((tbl.getCatalog() == null) ? "" : tbl.getCatalog() + ".") +
                ((tbl.getSchema() == null) ? "" : tbl.getSchema() + ".") + tbl.getTableName() +
                "(" + tbl.getAlias() + ")";
            
            if (str.equals(currTableName)) {
                currTable = ii;
            }
            
            accessListModel.addElement(str);
        }
        
        accessList.addListSelectionListener(accessSelectionListener);
        ColumnSizer.fit(accessTable);
        
        if (tbls.size() == 0) return;
        
        if (currTable >= 0) {
            if (tbls.size() > currTable) {
                accessList.setSelectedIndex(currTable);
            }
            else if (tbls.size() > currTable - 1) {
                accessList.setSelectedIndex(currTable - 1);
            }
            else if (tbls.size() > 0) {
                accessList.setSelectedIndex(0);
            }
        }
    }
    
    /**
     * Every opening rebuilds the connection table from the current state of the service instance.
     */
    @Override
    public void onOpen() {
        super.onOpen();
        refreshConnections();
    }

    @Override
    protected void onConnectionEvent(int eventType, Endpoint source) {
        refreshConnections();
    }
    /**
     * Only 202 updates the text, and 203 is ignored. The check uses object identity, so the
     * event's session must be the very instance currently selected.
     */
    @Override
    protected void onSqlEvent(int eventType, Endpoint source) {
        if (eventType != 202)
            return;
        if (source != getSelectedConnection())
            return;
        sqlArea.setText(((ClientSession)source).getDescription());
    }
    /**
     * The cast relies on AdminPanelBase routing only codes 300 and 301 here. Both lists are
     * refilled from the table's owning session when that session is the selected one.
     */
    @Override
    protected void onTableEvent(int eventType, Endpoint source) {
        ResultProvider tbl = (ResultProvider) source;
        if (tbl.getSession() != getSelectedConnection()) {
            return;
        }
        fillAccessTables(tbl.getSession());
        fillPhysicalTables(tbl.getSession());
    }

    /**
     * Builds the component tree: the title at the top, and a vertical split with the connection
     * table above the three tabs. It also builds one popup menu for each of the connection table,
     * access list, physical list and physical table.
     */
    private void initComponents() {
        dialog = new JDialog();
        connPopup = new JPopupMenu();
        terminateItem = new JMenuItem();
        accessPopup = new JPopupMenu();
        closeTableItem = new JMenuItem();
        physListPopup = new JPopupMenu();
        closePhysTableItem = new JMenuItem();
        physTablePopup = new JPopupMenu();
        releaseLockItem = new JMenuItem();
        titleLabel = new JLabel();
        mainSplit = new JSplitPane();
        connScroll = new JScrollPane();
        connTable = new JTable();
        rightPanel = new JPanel();
        tabbedPane = new JTabbedPane();
        sqlArea = new JTextArea();
        accessPanel = new JPanel();
        accessTableScroll = new JScrollPane();
        accessTable = new JTable();
        accessListScroll = new JScrollPane();
        accessList = new JList<>();
        physPanel = new JPanel();
        physSplit = new JSplitPane();
        physListScroll = new JScrollPane();
        physList = new JList<>();
        physDetailPanel = new JPanel();
        fileInfoPanel = new JPanel();
        captionPanel = new JPanel();
        filePathCaption = new JLabel();
        fileSizeCaption = new JLabel();
        valuePanel = new JPanel();
        filePathLabel = new JLabel();
        fileSizeLabel = new JLabel();
        physTableScroll = new JScrollPane();
        physTable = new JTable();

        // Each popup item forwards to one handler method below; those handlers report failures
        // through showError.
        terminateItem.setText("Terminate Conn");
        terminateItem.addActionListener(new java.awt.event.ActionListener() {
            @Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
                terminateConnection(evt);
            }
        });

        connPopup.add(terminateItem);

        closeTableItem.setText("Close Open Table");
        closeTableItem.addActionListener(new java.awt.event.ActionListener() {
            @Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
                closeOpenTable(evt);
            }
        });

        accessPopup.add(closeTableItem);

        closePhysTableItem.setText("Close Physical Table");
        closePhysTableItem.addActionListener(new java.awt.event.ActionListener() {
            @Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
                closePhysicalTable(evt);
            }
        });

        physListPopup.add(closePhysTableItem);

        releaseLockItem.setText("Release Select Record Lock");
        releaseLockItem.addActionListener(new java.awt.event.ActionListener() {
            @Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
                releaseSelectedRecordLock(evt);
            }
        });

        physTablePopup.add(releaseLockItem);

        setLayout(new BorderLayout());

        setBackground(new Color(214, 211, 206));
        titleLabel.setText("Server Connections");
        titleLabel.setVerticalTextPosition(SwingConstants.TOP);
        add(titleLabel, BorderLayout.NORTH);

        // With a vertical split, the left component is the top pane, so the connection table sits
        // above the tabs and starts 150 pixels high.
        mainSplit.setDividerLocation(150);
        mainSplit.setOrientation(JSplitPane.VERTICAL_SPLIT);

        connScroll.setBorder(null);
        // Starts empty but already shows the column headings from columnSpec, until
        // refreshConnections installs the real model.
        connTable.setModel(new DefaultTableModel(
            new Object [][] {

            },
            columnSpec.getColumnNames()
        ));
        connTable.setDoubleBuffered(true);
        connTable.setShowHorizontalLines(false);
        connScroll.setViewportView(connTable);

        mainSplit.setLeftComponent(connScroll);

        rightPanel.setLayout(new BorderLayout());

        sqlArea.setEditable(false);
        tabbedPane.addTab("Curr Conn SQL", sqlArea);

        accessPanel.setLayout(new BorderLayout());

        accessTable.setModel(new DefaultTableModel(
            new Object [][] {

            },
            new String [] {

            }
        ));
        accessTableScroll.setViewportView(accessTable);

        accessPanel.add(accessTableScroll, BorderLayout.CENTER);

        accessListScroll.setPreferredSize(new Dimension(120, 4));
        accessList.addListSelectionListener(new ListSelectionListener() {
            @Override
			public void valueChanged(ListSelectionEvent evt) {
                onAccessTableSelected(evt);
            }
        });
        accessListScroll.setViewportView(accessList);

        accessPanel.add(accessListScroll, BorderLayout.WEST);

        tabbedPane.addTab("Conn Access Table", accessPanel);

        physPanel.setLayout(new BorderLayout());

        physSplit.setDividerLocation(120);
        physSplit.setDividerSize(2);
        physListScroll.setViewportView(physList);

        physSplit.setLeftComponent(physListScroll);

        physDetailPanel.setLayout(new BorderLayout());

        fileInfoPanel.setLayout(new BorderLayout());

        fileInfoPanel.setPreferredSize(new Dimension(10, 45));
        // The caption and value panels each use two grid rows, so each caption lines up with its
        // value label.
        captionPanel.setLayout(new GridLayout(2, 0));

        filePathCaption.setText(" File absolute path ");
        captionPanel.add(filePathCaption);

        fileSizeCaption.setText(" File size ");
        captionPanel.add(fileSizeCaption);

        fileInfoPanel.add(captionPanel, BorderLayout.WEST);

        valuePanel.setLayout(new GridLayout(2, 0));

        filePathLabel.setBackground(new Color(153, 255, 255));
        filePathLabel.setOpaque(true);
        filePathLabel.setRequestFocusEnabled(false);
        valuePanel.add(filePathLabel);

        fileSizeLabel.setOpaque(true);
        valuePanel.add(fileSizeLabel);

        fileInfoPanel.add(valuePanel, BorderLayout.CENTER);

        physDetailPanel.add(fileInfoPanel, BorderLayout.NORTH);

        physTable.setModel(new DefaultTableModel(
            new Object [][] {

            },
            new String [] {}
        ));
        physTableScroll.setViewportView(physTable);

        physDetailPanel.add(physTableScroll, BorderLayout.CENTER);

        physSplit.setRightComponent(physDetailPanel);

        physPanel.add(physSplit, BorderLayout.CENTER);

        tabbedPane.addTab("Conn Access Physical Table", physPanel);

        rightPanel.add(tabbedPane, BorderLayout.CENTER);

        mainSplit.setRightComponent(rightPanel);

        add(mainSplit, BorderLayout.CENTER);

    }

    /**
     * Releases the lock held in the selected row, then reloads the grid and file labels from the
     * same physical table. Rows whose value is not an XPathWildcard are left alone.
     */
    private void releaseSelectedRecordLock(ActionEvent evt) {
        try {
            int row = physTable.getSelectedRow();
            if (row < 0) return;
            
            // the last column holds the record lock
            int lastCol = physTable.getColumnCount() - 1;
            Object val = physTable.getValueAt(row, lastCol);
            if (!(val instanceof XPathWildcard)) return;
            
            ((XPathWildcard) val).release();
            
            // Passing null works because onPhysicalTableSelected reads the list selection and
            // never uses its argument.
            onPhysicalTableSelected(null);
        }
        catch (Exception ex) {
            showError(ex);
        }
    }

    /**
     * The list index is used directly as the position in getAllStatements, which holds only while
     * the list still matches that vector.
     */
    private void closePhysicalTable(ActionEvent evt) {
        try {
            int currTable = physList.getSelectedIndex();
            ClientSession conn = getSelectedConnection();
            if ((currTable < 0) || (conn == null)) {
                physTable.setModel(new DefaultTableModel());
                return;
            }
            PhysicalTable tbl = (PhysicalTable) conn.getAllStatements().elementAt(currTable);
            tbl.close();
        }
        catch (Exception ex) {
            showError(ex);
        }
    }
    
    /**
     * Same index lookup in getStatements. With no connection or no entry selected, the grid is
     * cleared instead.
     */
    private void closeOpenTable(java.awt.event.ActionEvent evt) {
        int currTable = accessList.getSelectedIndex();
        ClientSession conn = getSelectedConnection();
        if ((conn == null) || (currTable < 0)) {
            accessTable.setModel(new DefaultTableModel());
            return;
        }
        try {
            ResultProvider tbl = (ResultProvider) conn.getStatements().elementAt(currTable);
            tbl.close();
        }
        catch (Exception ex) {
            showError(ex);
        }
    }
    
    /**
     * Wraps the open table's result set in TXResultSet, ResultSetTableModel and SortedTableModel
     * before showing it, then fits the column widths.
     */
    private void onAccessTableSelected(ListSelectionEvent lsevt) {
        int currTable = accessList.getSelectedIndex();
        ClientSession conn = getSelectedConnection();
        if ((conn == null) || (currTable < 0)) {
            accessTable.setModel(new DefaultTableModel());
            return;
        }
        
        try {
            ResultProvider tbl =
                (ResultProvider) conn.getStatements().elementAt(currTable);
            TXResultSet rs = new TXResultSet(tbl.getResultSet());
            ResultSetTableModel gridModel = new ResultSetTableModel(rs);
            SortedTableModel model = new SortedTableModel(gridModel);
            accessTable.setModel(model);
            model.attachHeader(accessTable.getTableHeader());
            ColumnSizer.fit(accessTable);
        }
        catch (Exception ex) {
            showError(ex);
        }
    }
    /**
     * Shows the selected physical table's rows and its file path and size. Without a connection or
     * an entry, the grid and the file labels are cleared.
     */
    private void onPhysicalTableSelected(ListSelectionEvent lsevt) {
        int currTable = physList.getSelectedIndex();
        ClientSession conn = getSelectedConnection();
        if ((conn == null) || (currTable < 0)) {
            physTable.setModel(new DefaultTableModel());
            filePathLabel.setText("");
            filePathLabel.setToolTipText("");
            fileSizeLabel.setText("");
            return;
        }
        
        try {
            // With no statements the grid and labels are left unchanged.
            if (conn.getAllStatements().size() == 0) return;
            
            PhysicalTable tbl =
                (PhysicalTable) conn.getAllStatements().elementAt(currTable);
            TXResultSet rs = new TXResultSet(tbl.getResultSet());
            ResultSetTableModel gridModel = new ResultSetTableModel(rs);
            SortedTableModel model = new SortedTableModel(gridModel);
            physTable.setModel(model);
            model.attachHeader(physTable.getTableHeader());
            ColumnSizer.fit(physTable);
            
            VirtualFile file = tbl.getFile();
            // The path also goes into the tooltip, so a path cut off by the label width can still
            // be read in full.
            filePathLabel.setText(file.getAbsolutePath());
            filePathLabel.setToolTipText(file.getAbsolutePath());
            fileSizeLabel.setText("" + file.getLength());
        }
        catch (Exception ex) {
            showError(ex);
        }
    }
    
    /**
     * When the host is connected, sends command 201 with the instance port and the connection
     * port. Otherwise it closes the session directly.
     */
    private void terminateConnection(java.awt.event.ActionEvent evt) {
        ClientSession conn = getSelectedConnection();
        if (conn == null) return;
        try {
            if (server.isConnected()) {
                server.sendCommand(201,
                        new int[] {serverEntity.getPortNumber(), conn.getPortNumber()});
            } else {
                conn.close();
            }
        }
        catch (Exception ex) {
            showError(ex);
        }
    }

    

    private JPopupMenu accessPopup;
    private JList accessList;
    private JTable accessTable;
    private JPanel accessPanel;
    private JScrollPane accessTableScroll;
    private JScrollPane accessListScroll;
    private JLabel fileSizeCaption;
    private JTextArea sqlArea;
    private JPopupMenu physTablePopup;
    private JLabel fileSizeLabel;
    private JLabel filePathCaption;
    private JMenuItem closeTableItem;
    private JDialog dialog;
    private JPopupMenu physListPopup;
    private JSplitPane physSplit;
    private JPanel valuePanel;
    private JTabbedPane tabbedPane;
    private JPanel physPanel;
    private JMenuItem terminateItem;
    private JLabel filePathLabel;
    private JSplitPane mainSplit;
    private JList physList;
    private JTable physTable;
    private JMenuItem releaseLockItem;
    private JPanel physDetailPanel;
    /**
     * Protected and returned by getTitleLabel, so setTitle and setIcon2 change this label.
     */
    protected JLabel titleLabel;
    private JPopupMenu connPopup;
    private JPanel captionPanel;
    private JScrollPane physListScroll;
    private JPanel fileInfoPanel;
    private JTable connTable;
    private JScrollPane physTableScroll;
    private JMenuItem closePhysTableItem;
    private JPanel rightPanel;
    private JScrollPane connScroll;
}
