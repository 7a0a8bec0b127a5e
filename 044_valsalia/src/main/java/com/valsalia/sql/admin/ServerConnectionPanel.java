/*
 * Admin panel that lists server connections in a sortable table and, for the selected one, shows
 * its SQL text, the tables it accesses and the physical files behind them. Selecting a connection
 * row fills the three tabs, and selecting an entry in either list loads that table's rows into the
 * matching grid. Connection, SQL and table events arriving through doTransaction rebuild the parts
 * they affect. Each rebuild tries to restore the previous selection, by ID for connections and by
 * label for the lists. Popup menus act on the current selection: terminate a connection, close an
 * accessed or physical table, or release a record lock.
 */
package com.valsalia.sql.admin;

import com.valsalia.sql.common.Carrier;
import com.valsalia.sql.common.Descriptor;
import com.valsalia.sql.common.ExternalSource;
import com.valsalia.sql.common.RemoteConnection;
import com.valsalia.sql.common.SessionBase;
import com.valsalia.swing.table.ResultSetData;
import com.valsalia.swing.table.ResultSetTableModel;
import com.valsalia.swing.util.PopupMenuUtil;
import com.valsalia.swing.util.TableSorter;

import java.io.File;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

public class ServerConnectionPanel extends BaseAdminPanel {
    /**
     * Sorting wrapper around the connection model; it is replaced on each reload so that view rows
     * match the current data.
     */
    TableSorter sorter = null;
    /**
     * Rebuilds the detail tabs whenever the connection row selection changes; reloadConnections
     * detaches it while it swaps models.
     */
    javax.swing.event.ListSelectionListener connectionListener =
        new javax.swing.event.ListSelectionListener() {
                public void valueChanged(javax.swing.event.ListSelectionEvent e) {
                    onConnectionSelected();
                }
            };
    /**
     * Loads the grid for the chosen accessed table; loadAccessTables detaches it and re-attaches
     * it around each rebuild of the list.
     */
    javax.swing.event.ListSelectionListener accessTableListener =
        new javax.swing.event.ListSelectionListener() {
                public void valueChanged(javax.swing.event.ListSelectionEvent e) {
                    showAccessTableData(e);
                }
            };
    /**
     * Loads the grid for the chosen physical table; loadPhysicalTables detaches it during each
     * rebuild of the list.
     */
    javax.swing.event.ListSelectionListener physicalTableListener =
        new javax.swing.event.ListSelectionListener() {
                public void valueChanged(javax.swing.event.ListSelectionEvent e) {
                    showPhysicalTableData(e);
                }
            };

    /**
     * Both list models are installed in the constructor and then cleared and refilled in place, so
     * each JList keeps the same model object.
     */
    DefaultListModel accessTableListModel = new DefaultListModel();
    DefaultListModel physicalTableListModel = new DefaultListModel();

    /**
     * Any connection event, whatever its type, rebuilds the whole connection table.
     */
    protected void onConnectionEvent(int eventType, Carrier event) {
        reloadConnections();
    }

    protected void onSqlEvent(int eventType, Carrier event) {
        // Only type 202 updates the text, and only when the event object is the selected session
        // itself (an identity compare), so SQL from other sessions never overwrites the view.
        if (eventType == 202) {
            if (event == getSelectedConnection()) {
                sqlArea.setText(((SessionBase)event).getSourceText());
            }
        }
    }

    /**
     * The event carries a RemoteConnection whose query is compared by identity with the selected
     * session; only when they match are both table lists reloaded.
     */
    protected void onTableEvent(int eventType, Carrier event) {
        RemoteConnection rc = (RemoteConnection)event;
        if (rc.getQuery() != getSelectedConnection()) return;
        loadAccessTables(rc.getQuery());
        loadPhysicalTables(rc.getQuery());
    }

    protected JLabel getTitleLabel() {
        return titleLabel;
    }

    /** Creates new form ServerConnectionPanel */
    public ServerConnectionPanel() {
        // initComponents must run first, because the following lines configure the widgets it
        // creates.
        initComponents();

        connectionTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        accessTableList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        physicalTableList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        physicalTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        accessTableList.setModel(accessTableListModel);
        physicalTableList.setModel(physicalTableListModel);

        // Each popup is attached to its component, and the actions read the current selection only
        // when they are invoked.
        PopupMenuUtil.install(connectionTable, connectionPopup);
        PopupMenuUtil.install(accessTableList, accessTablePopup);
        PopupMenuUtil.install(physicalTableList, physicalTablePopup);
        PopupMenuUtil.install(physicalTable, physicalRecordPopup);

        // Dragging a column edge resizes only the neighbouring column, so the total table width
        // stays fixed.
        connectionTable.setAutoResizeMode(JTable.AUTO_RESIZE_NEXT_COLUMN);
    }

    /**
     * Resets every detail widget to empty; it is used when no connection is selected and before a
     * reload restores the selection.
     */
    private void clearDetails() {
        sqlArea.setText("");

        accessTableListModel.clear();
        accessTable.setModel(new javax.swing.table.DefaultTableModel());

        physicalTableListModel.clear();
        physicalTable.setModel(new javax.swing.table.DefaultTableModel());

        filePathLabel.setText("");
        filePathLabel.setToolTipText("");
        fileSizeLabel.setText("");
    }

    private void reloadConnections() {
        // Remembers the ID in column 0 of the selected row so the same connection can be selected
        // again after the rebuild; -10000000 marks that nothing was selected.
        int row = connectionTable.getSelectedRow();
        int selectID = -10000000;
        if (row >= 0) {
            selectID = Integer.parseInt(connectionTable.getValueAt(row, 0).toString()); //ID
        }

        // The listener is detached so that clearing the selection during setModel does not call
        // onConnectionSelected in the middle of the rebuild.
        connectionTable.getSelectionModel().removeListSelectionListener(connectionListener);
        // A fresh model is built over the current connection each time, and the sorter is tied to
        // the header so that clicking a column sorts by it.
        ServerConnectionTableModel serverConnectionTableModel =
            new ServerConnectionTableModel(new ConnectionRegistryImpl(connection), columnSpec);
        sorter = new com.valsalia.swing.util.TableSorter(serverConnectionTableModel);
        connectionTable.setModel(sorter);
        sorter.setTableHeader(connectionTable.getTableHeader());
        connectionTable.getSelectionModel().addListSelectionListener(connectionListener);

        // Finds the remembered ID in the new data; if it is gone, row keeps its old index and the
        // fallback below picks a nearby row.
        for (int i = 0; i < connectionTable.getRowCount(); i++) {
            if (Integer.parseInt(connectionTable.getValueAt(i, 0).toString()) == selectID) {
                row = i;
                break;
            }
        }

        // Details are cleared before the selection is restored; adding the selection interval then
        // fires connectionListener, which refills them.
        clearDetails();

        // Nothing is selected again when the table is empty or when no row was selected before.
        if (connectionTable.getRowCount() == 0 || selectID < 0) return;

        // The fallback tries the old index if it is still in range, then the one before it, then
        // row 0. For example, with old row 5 whose ID is gone and 5 rows left, 5 > 5 fails and 5 >
        // 4 holds, so row 4 is selected.
        if (connectionTable.getRowCount() > row) {
            connectionTable.addRowSelectionInterval(row, row);
        } else if (connectionTable.getRowCount() > row - 1) {
            connectionTable.addRowSelectionInterval(row - 1, row - 1);
        } else if (connectionTable.getRowCount() > 0) {
            connectionTable.addRowSelectionInterval(0, 0);
        }
    }

    /**
     * Maps the view row to the ID in column 0 and then to a session through
     * connection.findStatement; the result is null when no row is selected or the lookup finds
     * nothing.
     */
    private SessionBase getSelectedConnection() {
        int row = connectionTable.getSelectedRow();
        if (row < 0) return null;
        int managedId = Integer.parseInt(connectionTable.getValueAt(row, 0).toString()); //ID
        return connection.findStatement(managedId);
    }

    /**
     * With no session, all tabs are cleared; otherwise the SQL tab and both table lists are filled
     * from the chosen session.
     */
    private void onConnectionSelected() {
        SessionBase selected = getSelectedConnection();
        if (selected == null) {
            clearDetails();
            return;
        }

        sqlArea.setText(selected.getSourceText());
        loadAccessTables(selected);
        loadPhysicalTables(selected);
    }

    private void loadPhysicalTables(SessionBase selected) {
        // The index and label of the current selection are kept so the same item can be selected
        // again after the list is refilled.
        int selectIndex = physicalTableList.getSelectedIndex();
        Object selectObject = physicalTableList.getSelectedValue();

        // The listener stays off during the clear and refill, so emptying the list does not open a
        // result set for a stale index.
        physicalTableList.removeListSelectionListener(this.physicalTableListener);

        physicalTableListModel.clear();
        filePathLabel.setText("");
        filePathLabel.setToolTipText("");
        fileSizeLabel.setText("");
        physicalTable.setModel(new javax.swing.table.DefaultTableModel());


        // Each element of getAllTransactions is cast to ExternalSource and listed as
        // "name(extension)"; a label equal to the previous one moves selectIndex to its new
        // position.
        Vector vec = selected.getAllTransactions();
        for (int i = 0; i < vec.size(); i++) {
            ExternalSource op = (ExternalSource)vec.elementAt(i);
            String newItem = op.getName() + "(" + op.getExtension() + ")";
            if (newItem.equals(selectObject)) selectIndex = i;
            physicalTableListModel.addElement(newItem);
        }

        physicalTableList.addListSelectionListener(this.physicalTableListener);
        physicalTable.setModel(new javax.swing.table.DefaultTableModel());

        // Uses the same fallback as the connection table: for old index 7 and 3 items, 3 > 7 and 3
        // > 6 both fail, so item 0 is selected. The selection fires the re-attached listener,
        // which loads the grid.
        if (vec.size() == 0 || selectIndex < 0) return;
        if (vec.size() > selectIndex) {
            physicalTableList.setSelectedIndex(selectIndex);
        } else if (vec.size() > selectIndex - 1) {
            physicalTableList.setSelectedIndex(selectIndex - 1);
        } else if (vec.size() > 0) {
            physicalTableList.setSelectedIndex(0);
        }
    }

    /**
     * Mirrors loadPhysicalTables, but lists getTransactions, whose elements are cast to
     * RemoteConnection.
     */
    private void loadAccessTables(SessionBase selected) {
        int selectIndex = accessTableList.getSelectedIndex();
        Object selectObject = accessTableList.getSelectedValue();

        accessTableList.removeListSelectionListener(accessTableListener);

        accessTableListModel.clear();
        accessTable.setModel(new javax.swing.table.DefaultTableModel());

        Vector vec = selected.getTransactions();
        for (int i = 0; i < vec.size(); i++) {
            RemoteConnection remoteConnection = (RemoteConnection)vec.elementAt(i);
            // The label is "schema.table(url)", or "table(url)" when the schema is null. It is
            // matched against the previous selection by string equality, so when two entries share
            // a label the later one wins.
            String newItem = (remoteConnection.getSchema() == null ? "" : (remoteConnection.getSchema() + ".")) + remoteConnection.getTableName() + "(" + remoteConnection.getUrl() + ")";

            if (newItem.equals(selectObject)) selectIndex = i;
            accessTableListModel.addElement(newItem);
        }

        accessTableList.addListSelectionListener(this.accessTableListener);

        accessTable.setModel(new javax.swing.table.DefaultTableModel());

        if (vec.size() == 0 || selectIndex < 0) return;
        if (vec.size() > selectIndex) {
            accessTableList.setSelectedIndex(selectIndex);
        } else if (vec.size() > selectIndex - 1) {
            accessTableList.setSelectedIndex(selectIndex - 1);
        } else if (vec.size() > 0) {
            accessTableList.setSelectedIndex(0);
        }
    }

    /**
     * Rebuilds the connection table from scratch and keeps the previously selected connection when
     * it still exists.
     */
    public void refresh() {
        super.refresh();
        reloadConnections();
    }

    /**
     * Builds the widget tree: the title at the top, and a vertical split with the connection table
     * above three tabs. The tabs hold the SQL text, the accessed-table list with its grid, and the
     * physical-table list with file details and a grid.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        dialog = new javax.swing.JDialog();
        connectionPopup = new javax.swing.JPopupMenu();
        terminateItem = new javax.swing.JMenuItem();
        accessTablePopup = new javax.swing.JPopupMenu();
        closeOpenTableItem = new javax.swing.JMenuItem();
        physicalTablePopup = new javax.swing.JPopupMenu();
        closePhysicalTableItem = new javax.swing.JMenuItem();
        physicalRecordPopup = new javax.swing.JPopupMenu();
        releaseLockItem = new javax.swing.JMenuItem();
        titleLabel = new javax.swing.JLabel();
        outerSplit = new javax.swing.JSplitPane();
        connectionScroll = new javax.swing.JScrollPane();
        connectionTable = new javax.swing.JTable();
        tabsPanel = new javax.swing.JPanel();
        tabs = new javax.swing.JTabbedPane();
        sqlArea = new javax.swing.JTextArea();
        accessTab = new javax.swing.JPanel();
        accessTableScroll = new javax.swing.JScrollPane();
        accessTable = new javax.swing.JTable();
        accessListScroll = new javax.swing.JScrollPane();
        accessTableList = new javax.swing.JList();
        physicalTab = new javax.swing.JPanel();
        physicalSplit = new javax.swing.JSplitPane();
        physicalListScroll = new javax.swing.JScrollPane();
        physicalTableList = new javax.swing.JList();
        physicalDetailPanel = new javax.swing.JPanel();
        fileInfoPanel = new javax.swing.JPanel();
        fileCaptionPanel = new javax.swing.JPanel();
        filePathCaptionLabel = new javax.swing.JLabel();
        fileSizeCaptionLabel = new javax.swing.JLabel();
        fileValuePanel = new javax.swing.JPanel();
        filePathLabel = new javax.swing.JLabel();
        fileSizeLabel = new javax.swing.JLabel();
        physicalTableScroll = new javax.swing.JScrollPane();
        physicalTable = new javax.swing.JTable();

        terminateItem.setText("Terminate Conn");
        terminateItem.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent evt) {
                    terminateConnection(evt);
                }
            }
        );

        connectionPopup.add(terminateItem);

        closeOpenTableItem.setText("Close Open Table");
        closeOpenTableItem.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent evt) {
                    closeOpenTable(evt);
                }
            }
        );

        accessTablePopup.add(closeOpenTableItem);

        closePhysicalTableItem.setText("Close Physical Table");
        closePhysicalTableItem.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent evt) {
                    closePhysicalTable(evt);
                }
            }
        );

        physicalTablePopup.add(closePhysicalTableItem);

        releaseLockItem.setText("Release Select Record Lock");
        releaseLockItem.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent evt) {
                    releaseRecordLock(evt);
                }
            }
        );

        physicalRecordPopup.add(releaseLockItem);

        setLayout(new java.awt.BorderLayout());

        setBackground(new java.awt.Color(214, 211, 206));
        titleLabel.setText("Server Connections");
        titleLabel.setVerticalTextPosition(javax.swing.SwingConstants.TOP);
        add(titleLabel, java.awt.BorderLayout.NORTH);

        outerSplit.setDividerLocation(150);
        outerSplit.setOrientation(javax.swing.JSplitPane.VERTICAL_SPLIT);
        connectionScroll.setBorder(null);
        // A placeholder empty model carrying columnSpec's column names; reloadConnections replaces
        // it.
        connectionTable.setModel(new javax.swing.table.DefaultTableModel(
                new Object [][] {

                },
                columnSpec.getColumnNames()
            ));
        connectionTable.setDoubleBuffered(true);
        connectionTable.setShowHorizontalLines(false);
        connectionScroll.setViewportView(connectionTable);

        outerSplit.setLeftComponent(connectionScroll);

        tabsPanel.setLayout(new java.awt.BorderLayout());

        sqlArea.setEditable(false);
        tabs.addTab("Curr Conn SQL", sqlArea);

        accessTab.setLayout(new java.awt.BorderLayout());

        accessTable.setModel(new javax.swing.table.DefaultTableModel(
                new Object [][] {

                },
                new String [] {

                }
            ));
        accessTableScroll.setViewportView(accessTable);

        accessTab.add(accessTableScroll, java.awt.BorderLayout.CENTER);

        accessListScroll.setPreferredSize(new java.awt.Dimension(120, 4));
        accessTableList.addListSelectionListener(new javax.swing.event.ListSelectionListener() {
                public void valueChanged(javax.swing.event.ListSelectionEvent evt) {
                    showAccessTableData(evt);
                }
            }
        );

        accessListScroll.setViewportView(accessTableList);

        accessTab.add(accessListScroll, java.awt.BorderLayout.WEST);

        tabs.addTab("Conn Access Table", accessTab);

        physicalTab.setLayout(new java.awt.BorderLayout());

        physicalSplit.setDividerLocation(120);
        physicalSplit.setDividerSize(2);
        physicalListScroll.setViewportView(physicalTableList);

        physicalSplit.setLeftComponent(physicalListScroll);

        physicalDetailPanel.setLayout(new java.awt.BorderLayout());

        fileInfoPanel.setLayout(new java.awt.BorderLayout());

        fileInfoPanel.setPreferredSize(new java.awt.Dimension(10, 45));
        fileCaptionPanel.setLayout(new java.awt.GridLayout(2, 0));

        filePathCaptionLabel.setText(" File absolute path ");
        fileCaptionPanel.add(filePathCaptionLabel);

        fileSizeCaptionLabel.setText(" File size ");
        fileCaptionPanel.add(fileSizeCaptionLabel);

        fileInfoPanel.add(fileCaptionPanel, java.awt.BorderLayout.WEST);

        fileValuePanel.setLayout(new java.awt.GridLayout(2, 0));

        filePathLabel.setBackground(new java.awt.Color(153, 255, 255));
        filePathLabel.setOpaque(true);
        filePathLabel.setRequestFocusEnabled(false);
        fileValuePanel.add(filePathLabel);

        fileSizeLabel.setOpaque(true);
        fileValuePanel.add(fileSizeLabel);

        fileInfoPanel.add(fileValuePanel, java.awt.BorderLayout.CENTER);

        physicalDetailPanel.add(fileInfoPanel, java.awt.BorderLayout.NORTH);

        physicalTable.setModel(new javax.swing.table.DefaultTableModel(
                new Object [][] {

                },
                new String [] {

                }
            ));
        physicalTableScroll.setViewportView(physicalTable);

        physicalDetailPanel.add(physicalTableScroll, java.awt.BorderLayout.CENTER);

        physicalSplit.setRightComponent(physicalDetailPanel);

        physicalTab.add(physicalSplit, java.awt.BorderLayout.CENTER);

        tabs.addTab("Conn Access Physical Table", physicalTab);

        tabsPanel.add(tabs, java.awt.BorderLayout.CENTER);

        outerSplit.setRightComponent(tabsPanel);

        add(outerSplit, java.awt.BorderLayout.CENTER);

    }//GEN-END:initComponents

    /**
     * The value in the last column of the selected physical row must be a Descriptor; its
     * connect() is called and the grid is reloaded. Any other value, or no selected row, does
     * nothing.
     */
    private void releaseRecordLock(java.awt.event.ActionEvent evt) {
        try {
            int row = physicalTable.getSelectedRow();
            if (row < 0) return;
            int lastColumn = physicalTable.getColumnCount() - 1;
            Object obj = physicalTable.getValueAt(row, lastColumn);
            if (!(obj instanceof Descriptor)) return;
            ((Descriptor)obj).connect();

            // showPhysicalTableData never reads its event argument, so passing null is accepted.
            showPhysicalTableData(null);
        } catch (Exception ex) {
            showError(ex);
        }
    }

    /**
     * The list index is used directly as an index into getAllTransactions, relying on the order
     * that loadPhysicalTables listed them in. Failures go to showError, and the list and grid are
     * not reloaded here.
     */
    private void closePhysicalTable(java.awt.event.ActionEvent evt) {
        try {
            int index = physicalTableList.getSelectedIndex();
            SessionBase selected = getSelectedConnection();
            if (index < 0 || selected == null) {
                physicalTable.setModel(new javax.swing.table.DefaultTableModel());
                return;
            }
            ExternalSource op = (ExternalSource)selected.getAllTransactions().elementAt(index);
            op.close();
        } catch (Exception ex) {
            showError(ex);
        }
    }

    /**
     * The list index maps straight into getTransactions, and execute() is called on the chosen
     * RemoteConnection; the list itself is not rebuilt here.
     */
    private void closeOpenTable(java.awt.event.ActionEvent evt) {
        int index = accessTableList.getSelectedIndex();
        SessionBase selected = getSelectedConnection();
        if (selected == null || index < 0) {
            accessTable.setModel(new javax.swing.table.DefaultTableModel());
            return;
        }
        try {
            RemoteConnection rc = (RemoteConnection)selected.getTransactions().elementAt(index);
            rc.execute();
        } catch (Exception ex) {
            showError(ex);
        }
    }

    /**
     * Builds the grid from rc.getResult() through ResultSetData, ResultSetTableModel and a
     * header-linked TableSorter. On failure the error is shown and the previous model stays in
     * place.
     */
    private void showAccessTableData(javax.swing.event.ListSelectionEvent evt) {
        int index = accessTableList.getSelectedIndex();
        SessionBase selected = getSelectedConnection();
        if (selected == null || index < 0) {
            accessTable.setModel(new javax.swing.table.DefaultTableModel());
            return;
        }
        try {
            RemoteConnection rc = (RemoteConnection)selected.getTransactions().elementAt(index);

            ResultSetData tm = new ResultSetData(rc.getResult());

            ResultSetTableModel adapt = new ResultSetTableModel(tm);
            com.valsalia.swing.util.TableSorter sorter = new com.valsalia.swing.util.TableSorter(adapt);
            accessTable.setModel(sorter);
            sorter.setTableHeader(accessTable.getTableHeader());

        } catch (Exception ex) {
            showError(ex);
        }
    }

    /**
     * With no session or no list selection, the grid and file labels are cleared.
     */
    private void showPhysicalTableData(javax.swing.event.ListSelectionEvent evt) {
        int index = physicalTableList.getSelectedIndex();
        SessionBase selected = getSelectedConnection();
        if (selected == null || index < 0) {
            physicalTable.setModel(new javax.swing.table.DefaultTableModel());
            filePathLabel.setText("");
            filePathLabel.setToolTipText("");
            fileSizeLabel.setText("");
            return;
        }
        try {
            // An empty transaction vector returns without touching the grid, even when an index is
            // selected.
            if (selected.getAllTransactions().size() == 0) return;
            ExternalSource op = (ExternalSource)selected.getAllTransactions().elementAt(index);
            ResultSetData tm = new ResultSetData(op.openResultSet());

            ResultSetTableModel adapt = new ResultSetTableModel(tm);
            com.valsalia.swing.util.TableSorter sorter = new com.valsalia.swing.util.TableSorter(adapt);
            physicalTable.setModel(sorter);
            sorter.setTableHeader(physicalTable.getTableHeader());

            // The size label shows File.length(), which is a count of bytes and is 0 when the file
            // does not exist.
            File file = op.getFile();
            filePathLabel.setText(file.getAbsolutePath());
            filePathLabel.setToolTipText(file.getAbsolutePath());
            fileSizeLabel.setText(file.length() + "");

        } catch (Exception ex) {
            showError(ex);
        }
    }

    /**
     * In remote mode, this sends command 201 with the panel connection's status and the selected
     * session's status; otherwise it closes the session locally. The table is not reloaded here.
     */
    private void terminateConnection(java.awt.event.ActionEvent evt) {
        SessionBase selected = getSelectedConnection();
        if (selected == null) return;
        try {
            if (BaseAdminFrame.isRemote()) {
                BaseAdminFrame.sendRemoteCommand(201, new int[]{connection.getStatus(), selected.getStatus()});
            } else {
                selected.close();
            }
        } catch (Exception ex) {
            showError(ex);
        }
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JMenuItem terminateItem;
    private javax.swing.JTable accessTable;
    private javax.swing.JList accessTableList;
    private javax.swing.JTable connectionTable;
    private javax.swing.JTextArea sqlArea;
    private javax.swing.JLabel filePathLabel;
    private javax.swing.JLabel fileSizeLabel;
    private javax.swing.JDialog dialog;
    private javax.swing.JLabel filePathCaptionLabel;
    private javax.swing.JLabel fileSizeCaptionLabel;
    private javax.swing.JPanel tabsPanel;
    private javax.swing.JPanel physicalTab;
    private javax.swing.JPanel accessTab;
    private javax.swing.JPanel physicalDetailPanel;
    private javax.swing.JPanel fileInfoPanel;
    private javax.swing.JPanel fileCaptionPanel;
    private javax.swing.JPanel fileValuePanel;
    private javax.swing.JPopupMenu connectionPopup;
    private javax.swing.JPopupMenu accessTablePopup;
    private javax.swing.JPopupMenu physicalTablePopup;
    private javax.swing.JPopupMenu physicalRecordPopup;
    private javax.swing.JScrollPane connectionScroll;
    private javax.swing.JScrollPane physicalListScroll;
    private javax.swing.JScrollPane physicalTableScroll;
    private javax.swing.JScrollPane accessTableScroll;
    private javax.swing.JScrollPane accessListScroll;
    private javax.swing.JSplitPane outerSplit;
    private javax.swing.JSplitPane physicalSplit;
    private javax.swing.JTabbedPane tabs;
    /**
     * getTitleLabel returns this label, so setTitleText and setTitleIcon act on it.
     */
    protected javax.swing.JLabel titleLabel;
    private javax.swing.JTable physicalTable;
    private javax.swing.JList physicalTableList;
    private javax.swing.JMenuItem closeOpenTableItem;
    private javax.swing.JMenuItem closePhysicalTableItem;
    private javax.swing.JMenuItem releaseLockItem;
    // End of variables declaration//GEN-END:variables

}
