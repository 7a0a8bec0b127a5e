/*
 * Shows the connections of one pool in a sortable table and, for the selected connection, its
 * current SQL text, the result sources it holds open, and its handles with file path, size and
 * records. Events routed by the base class rebuild the connection table on connect and close,
 * update the SQL text when a statement starts, and reload both lists on table events that concern
 * the selected connection. Each reload removes its selection listener, rebuilds the model, re-adds
 * the listener and reselects the earlier entry by id or text, falling back to a nearby position.
 * List positions map directly to the channel's item vectors, so the handlers look items up by the
 * selected index. Popup menus close a result source, close a handle, release a record lock, or
 * terminate a connection.
 */
package com.valsalia.sql.admin;

import com.dorlafen.msg.Endpoint;
import com.dorlafen.msg.ResultSource;
import com.dorlafen.sql.TextHolder;
import com.valsalia.concurrent.ResourcePath;
import com.valsalia.sql.ResultHandle;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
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

public class ConnectionPanel extends AbstractAdminPanel {
    /**
     * Replaced with a new sorted wrapper on every reloadConnections call.
     */
    com.valsalia.swing.SortedTableModel2 connectionTableModel = null;

    /**
     * Detached during reloadConnections, so rebuilding the model does not call
     * onConnectionSelected part way through; the reselection made after it is re-added does fire
     * it.
     */
    ListSelectionListener connectionSelectionListener = new ListSelectionListener() {
        public void valueChanged(ListSelectionEvent e) {
            onConnectionSelected();
        }
    };

    /**
     * initComponents registers a second, separate listener with the same action; loadOpenTables
     * never detaches that one.
     */
    ListSelectionListener openTableSelectionListener = new ListSelectionListener() {
        public void valueChanged(ListSelectionEvent e) {
            onOpenTableSelected(e);
        }
    };

    ListSelectionListener physicalTableSelectionListener = new ListSelectionListener() {
        public void valueChanged(ListSelectionEvent e) {
            onPhysicalTableSelected(e);
        }
    };

    /**
     * Holds display strings only; entry i matches element i of the selected channel's getItems()
     * at the time of the last load.
     */
    DefaultListModel openTableListModel = new DefaultListModel();
    /**
     * Entry i matches element i of the selected channel's getAllItems() at the time of the last
     * load.
     */
    DefaultListModel physicalTableListModel = new DefaultListModel();

    private JMenuItem terminateConnMenuItem;
    private JTable openTable;
    private JList openTableList;
    private JTable connectionTable;
    private JTextArea sqlTextArea;
    private JLabel filePathLabel;
    private JLabel fileSizeLabel;
    private JDialog dialog;
    private JLabel filePathCaptionLabel;
    private JLabel fileSizeCaptionLabel;
    private JPanel rightPanel;
    private JPanel physicalTablePanel;
    private JPanel openTablePanel;
    private JPanel physicalDetailPanel;
    private JPanel fileInfoPanel;
    private JPanel fileInfoLabelPanel;
    private JPanel fileInfoValuePanel;
    private JPopupMenu connectionPopupMenu;
    private JPopupMenu openTablePopupMenu;
    private JPopupMenu physicalTablePopupMenu;
    private JPopupMenu recordPopupMenu;
    private JScrollPane connectionScrollPane;
    private JScrollPane physicalTableScrollPane;
    private JScrollPane recordScrollPane;
    private JScrollPane openTableScrollPane;
    private JScrollPane openTableListScrollPane;
    private JSplitPane mainSplitPane;
    private JSplitPane physicalSplitPane;
    private JTabbedPane tabbedPane;
    protected JLabel titleLabel;
    private JTable physicalRecordTable;
    private JList physicalTableList;
    private JMenuItem closeOpenTableMenuItem;
    private JMenuItem closePhysicalTableMenuItem;
    private JMenuItem releaseLockMenuItem;

    /**
     * Any connect or close rebuilds the whole table, whichever connection it concerns.
     */
    protected void onConnectionEvent(int eventId, Endpoint eventSrc) {
        reloadConnections();
    }

    /**
     * Event 203 is ignored, so the text of the last started statement stays visible after it
     * completes.
     */
    protected void onSqlEvent(int eventId, Endpoint eventSrc) {
        // only the start of a statement on the selected connection is shown
        if (eventId == 202
                && eventSrc == getSelectedConnection()) {
            sqlTextArea.setText(((com.dorlafen.msg.AbstractChannel) eventSrc).getLabel());
        }
    }

    /**
     * The source must be a ResultSource. Events from other channels are skipped, and both lists
     * are rebuilt from the channel that raised the event.
     */
    protected void onTableEvent(int eventId, Endpoint eventSrc) {
        ResultSource oe = (ResultSource) eventSrc;
        if (oe.getChannel() != getSelectedConnection()) {
            return;
        }
        loadOpenTables(oe.getChannel());
        loadPhysicalTables(oe.getChannel());
    }

    protected JLabel getTitleLabel() {
        return titleLabel;
    }

    /**
     * The connection table stays empty until refresh or a connection event runs reloadConnections.
     */
    public ConnectionPanel(com.dorlafen.msg.server.ServiceHost server, com.dorlafen.msg.ConnectionPool connection) {
        super(server, connection);

        // Must run first, because every widget field is null until initComponents creates it.
        initComponents();

        // Single selection lets each handler treat getSelectedRow or getSelectedIndex as the one
        // item to act on.
        connectionTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        openTableList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        physicalTableList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        physicalRecordTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        openTableList.setModel(openTableListModel);
        physicalTableList.setModel(physicalTableListModel);

        connectionTable.setComponentPopupMenu(connectionPopupMenu);
        openTableList.setComponentPopupMenu(openTablePopupMenu);
        physicalTableList.setComponentPopupMenu(physicalTablePopupMenu);

        physicalRecordTable.setComponentPopupMenu(recordPopupMenu);

        connectionTable.setAutoResizeMode(JTable.AUTO_RESIZE_NEXT_COLUMN);
    }

    /**
     * Resets every detail view but leaves the connection table and its selection as they are.
     */
    private void clearDetails() {
        sqlTextArea.setText("");
        openTableListModel.clear();
        openTable.setModel(new DefaultTableModel());
        physicalTableListModel.clear();
        physicalRecordTable.setModel(new DefaultTableModel());
        filePathLabel.setText("");
        filePathLabel.setToolTipText("");
        fileSizeLabel.setText("");
    }

    private void reloadConnections() {
        // remember the selected connection id so the selection survives the reload
        int selectIndex = connectionTable.getSelectedRow();
        // A negative sentinel marks that nothing was selected; the id < 0 check below then skips
        // reselection.
        int id = -10000000;
        if (selectIndex >= 0) {
            // The connection id is read from the column at index columnIndexer.size();
            // getSelectedConnection and the loop below read the same column.
            String idStr = connectionTable.getValueAt(selectIndex, columnIndexer.size()).toString();
            id = Integer.parseInt(idStr);
        }

        connectionTable.getSelectionModel().removeListSelectionListener(connectionSelectionListener);

        com.valsalia.c.monitor.RecordTableModel tableModel = new com.valsalia.c.monitor.RecordTableModel(new com.valsalia.c.monitor.RecordListSource(connection), columnIndexer);
        this.connectionTableModel = new com.valsalia.swing.SortedTableModel2(tableModel);
        connectionTable.setModel(connectionTableModel);
        this.connectionTableModel.setTableHeader(this.connectionTable.getTableHeader());

        connectionTable.getSelectionModel().addListSelectionListener(connectionSelectionListener);
        com.valsalia.swing.TableUtils.autoFitTable(connectionTable);
        // Moves selectIndex to the row that now holds the remembered id. If the id is gone,
        // selectIndex keeps the old row position for the fallbacks below.
        for (int index = 0; index < connectionTable.getRowCount(); index++) {
            String tableIdStr = connectionTable.getValueAt(index, columnIndexer.size()).toString();
            int tableId = Integer.parseInt(tableIdStr);
            if (tableId == id) {
                selectIndex = index;
                break;
            }
        }
        // Details are cleared before reselecting; the reselection fires the re-added listener,
        // which fills them again.
        clearDetails();
        if (connectionTable.getRowCount() == 0 || id < 0) {
            return;
        }
        // Example: row 3 was selected and its id is gone. With 3 rows left, 3 > 3 fails and 3 > 2
        // holds, so row 2 is selected. With 2 rows left, both checks fail and row 0 is selected.
        if (connectionTable.getRowCount() > selectIndex) {
            connectionTable.addRowSelectionInterval(selectIndex, selectIndex);
            return;
        }
        if (connectionTable.getRowCount() > selectIndex - 1) {
            connectionTable.addRowSelectionInterval(selectIndex - 1, selectIndex - 1);
            return;
        }
        if (connectionTable.getRowCount() > 0) {
            connectionTable.addRowSelectionInterval(0, 0);
        }
    }

    /**
     * Returns null when no row is selected; otherwise it parses the id cell and asks the pool for
     * the channel with that id.
     */
    private com.dorlafen.msg.AbstractChannel getSelectedConnection() {
        int selectIndex = connectionTable.getSelectedRow();
        if (selectIndex < 0) {
            return null;
        }
        String idStr = connectionTable.getValueAt(selectIndex, columnIndexer.size()).toString();
        int id = Integer.parseInt(idStr);

        return connection.findItem(id);
    }

    /**
     * Runs on every selection change, including the reselection at the end of each reload.
     */
    private void onConnectionSelected() {
        com.dorlafen.msg.AbstractChannel c = getSelectedConnection();
        if (c == null) {
            clearDetails();
            return;
        }
        sqlTextArea.setText(c.getLabel());
        loadOpenTables(c);
        loadPhysicalTables(c);
    }

    /**
     * The parameter shadows the pool field, so connection here is the selected channel. The list
     * text is name(queryText), and a previous selection is found again by equal text before
     * falling back to its position.
     */
    private void loadPhysicalTables(com.dorlafen.msg.AbstractChannel connection) {
        int selIndex = physicalTableList.getSelectedIndex();
        Object selRow = physicalTableList.getSelectedValue();
        physicalTableList.removeListSelectionListener(physicalTableSelectionListener);
        physicalTableListModel.clear();
        filePathLabel.setText("");
        filePathLabel.setToolTipText("");
        fileSizeLabel.setText("");
        physicalRecordTable.setModel(new DefaultTableModel());
        Vector items = connection.getAllItems();
        for (int i = 0; i < items.size(); i++) {
            ResultHandle item = (ResultHandle) items.elementAt(i);
            String text = (item.getName()) + "(" + item.getQueryText() + ")";
            // With duplicate texts the loop keeps going, so the last matching index wins.
            if (text.equals(selRow)) {
                selIndex = i;
            }
            physicalTableListModel.addElement(text);
        }
        physicalTableList.addListSelectionListener(physicalTableSelectionListener);
        com.valsalia.swing.TableUtils.autoFitTable(physicalRecordTable);
        // Uses the same position fallback as reloadConnections when the remembered text is no
        // longer listed.
        if (items.size() == 0 || selIndex < 0) {
            return;
        }
        if (items.size() > selIndex) {
            physicalTableList.setSelectedIndex(selIndex);
            return;
        }
        if (items.size() > selIndex - 1) {
            physicalTableList.setSelectedIndex(selIndex - 1);
            return;
        }
        if (items.size() > 0) {
            physicalTableList.setSelectedIndex(0);
            return;
        }
    }

    /**
     * Each entry is built from messageText, schema, label and getPassword, with null prefixes left
     * out. For example, a null messageText, schema "s", label "t" and password p give "s.t(p)".
     */
    private void loadOpenTables(com.dorlafen.msg.AbstractChannel currentSelected) {
        int selIndex = openTableList.getSelectedIndex();
        Object selRow = openTableList.getSelectedValue();
        openTableList.removeListSelectionListener(openTableSelectionListener);
        openTableListModel.clear();
        openTable.setModel(new DefaultTableModel());
        Vector items = currentSelected.getItems();
        for (int i = 0; i < items.size(); i++) {
            ResultSource item = (ResultSource) items.elementAt(i);
            String text = ((item.getMessageText() == null) ? "" : (item.getMessageText() + "."))
                    + ((item.getSchema() == null) ? "" : (item.getSchema() + ".")) + (item.getLabel())
                    + "(" + (item.getPassword()) + ")";
            if (text.equals(selRow)) {
                selIndex = i;
            }
            openTableListModel.addElement(text);
        }
        openTableList.addListSelectionListener(openTableSelectionListener);
        com.valsalia.swing.TableUtils.autoFitTable(openTable);
        if (items.size() == 0 || selIndex < 0) {
            return;
        }
        if (items.size() > selIndex) {
            openTableList.setSelectedIndex(selIndex);
            return;
        }
        if (items.size() > selIndex - 1) {
            openTableList.setSelectedIndex(selIndex - 1);
            return;
        }
        if (items.size() > 0) {
            openTableList.setSelectedIndex(0);
            return;
        }
    }

    /**
     * Public entry point for a full rebuild of the connection table, which also resets every
     * detail view.
     */
    public void refresh() {
        super.refresh();
        reloadConnections();
    }

    /**
     * Layout: title at the top, then a vertical split with the connection table above (divider at
     * 150) and three tabs below. The tabs hold the SQL text, the open result sources (list at the
     * west, records in the centre), and the handles (list beside a detail pane with file info over
     * records).
     */
    private void initComponents() {
        dialog = new JDialog();
        connectionPopupMenu = new JPopupMenu();
        terminateConnMenuItem = new JMenuItem();
        openTablePopupMenu = new JPopupMenu();
        closeOpenTableMenuItem = new JMenuItem();
        physicalTablePopupMenu = new JPopupMenu();
        closePhysicalTableMenuItem = new JMenuItem();
        recordPopupMenu = new JPopupMenu();
        releaseLockMenuItem = new JMenuItem();
        titleLabel = new JLabel();
        mainSplitPane = new JSplitPane();
        connectionScrollPane = new JScrollPane();
        connectionTable = new JTable();
        rightPanel = new JPanel();
        tabbedPane = new JTabbedPane();
        sqlTextArea = new JTextArea();
        openTablePanel = new JPanel();
        openTableScrollPane = new JScrollPane();
        openTable = new JTable();
        openTableListScrollPane = new JScrollPane();
        openTableList = new JList();
        physicalTablePanel = new JPanel();
        physicalSplitPane = new JSplitPane();
        physicalTableScrollPane = new JScrollPane();
        physicalTableList = new JList();
        physicalDetailPanel = new JPanel();
        fileInfoPanel = new JPanel();
        fileInfoLabelPanel = new JPanel();
        filePathCaptionLabel = new JLabel();
        fileSizeCaptionLabel = new JLabel();
        fileInfoValuePanel = new JPanel();
        filePathLabel = new JLabel();
        fileSizeLabel = new JLabel();
        recordScrollPane = new JScrollPane();
        physicalRecordTable = new JTable();

        terminateConnMenuItem.setText("Terminate Conn");
        terminateConnMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                terminateConnection(evt);
            }
        });

        connectionPopupMenu.add(terminateConnMenuItem);

        closeOpenTableMenuItem.setText("Close Open Table");
        closeOpenTableMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                closeOpenTable(evt);
            }
        });

        openTablePopupMenu.add(closeOpenTableMenuItem);

        closePhysicalTableMenuItem.setText("Close Physical Table");
        closePhysicalTableMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                closePhysicalTable(evt);
            }
        });

        physicalTablePopupMenu.add(closePhysicalTableMenuItem);

        releaseLockMenuItem.setText("Release Select Record Lock");
        releaseLockMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                releaseRecordLock(evt);
            }
        });

        recordPopupMenu.add(releaseLockMenuItem);

        this.setLayout(new BorderLayout());

        this.setBackground(new Color(214, 211, 206));
        titleLabel.setText("Server Connections");
        titleLabel.setVerticalTextPosition(SwingConstants.TOP);
        this.add(titleLabel, BorderLayout.NORTH);


        mainSplitPane.setDividerLocation(150);
        mainSplitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
        connectionScrollPane.setBorder(null);
        // Until the first reload, the table shows only the indexer's column names with no rows.
        connectionTable.setModel(new DefaultTableModel(new Object[][]{}, columnIndexer.getNames()));
        connectionTable.setDoubleBuffered(true);
        connectionTable.setShowHorizontalLines(false);
        connectionScrollPane.setViewportView(connectionTable);

        mainSplitPane.setLeftComponent(connectionScrollPane);

        rightPanel.setLayout(new BorderLayout());

        sqlTextArea.setEditable(false);
        tabbedPane.addTab("Curr Conn SQL", sqlTextArea);

        openTablePanel.setLayout(new BorderLayout());

        openTable.setModel(new DefaultTableModel(new Object[][]{}, new String[]{}));
        openTableScrollPane.setViewportView(openTable);

        openTablePanel.add(openTableScrollPane, BorderLayout.CENTER);

        openTableListScrollPane.setPreferredSize(new java.awt.Dimension(120, 4));
        // This listener stays attached through loadOpenTables, unlike openTableSelectionListener.
        openTableList.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent evt) {
                onOpenTableSelected(evt);
            }
        });

        openTableListScrollPane.setViewportView(openTableList);

        openTablePanel.add(openTableListScrollPane, BorderLayout.WEST);

        tabbedPane.addTab("Conn Access Table", openTablePanel);

        physicalTablePanel.setLayout(new BorderLayout());

        physicalSplitPane.setDividerLocation(120);
        physicalSplitPane.setDividerSize(2);
        physicalTableScrollPane.setViewportView(physicalTableList);

        physicalSplitPane.setLeftComponent(physicalTableScrollPane);

        physicalDetailPanel.setLayout(new BorderLayout());

        fileInfoPanel.setLayout(new BorderLayout());

        fileInfoPanel.setPreferredSize(new Dimension(10, 45));
        fileInfoLabelPanel.setLayout(new GridLayout(2, 0));

        filePathCaptionLabel.setText(" File absolute path ");
        fileInfoLabelPanel.add(filePathCaptionLabel);

        fileSizeCaptionLabel.setText(" File size ");
        fileInfoLabelPanel.add(fileSizeCaptionLabel);

        fileInfoPanel.add(fileInfoLabelPanel, BorderLayout.WEST);

        fileInfoValuePanel.setLayout(new GridLayout(2, 0));

        filePathLabel.setBackground(new Color(153, 255, 255));
        filePathLabel.setOpaque(true);
        filePathLabel.setRequestFocusEnabled(false);
        fileInfoValuePanel.add(filePathLabel);

        fileSizeLabel.setOpaque(true);
        fileInfoValuePanel.add(fileSizeLabel);

        fileInfoPanel.add(fileInfoValuePanel, BorderLayout.CENTER);

        physicalDetailPanel.add(fileInfoPanel, BorderLayout.NORTH);

        physicalRecordTable.setModel(new DefaultTableModel(new Object[][]{}, new String[]{}));
        recordScrollPane.setViewportView(physicalRecordTable);

        physicalDetailPanel.add(recordScrollPane, BorderLayout.CENTER);

        physicalSplitPane.setRightComponent(physicalDetailPanel);

        physicalTablePanel.add(physicalSplitPane, BorderLayout.CENTER);

        tabbedPane.addTab("Conn Access Physical Table", physicalTablePanel);

        rightPanel.add(tabbedPane, BorderLayout.CENTER);

        mainSplitPane.setRightComponent(rightPanel);

        this.add(mainSplitPane, BorderLayout.CENTER);

    }

    /**
     * Exceptions from the release are shown through showError and do not propagate.
     */
    private void releaseRecordLock(ActionEvent evt) {
        try {
            int selIndex = physicalRecordTable.getSelectedRow();
            if (selIndex < 0) {
                return;
            }
            // the lock object sits in the last column of the record table
            int columnCount = physicalRecordTable.getColumnCount();
            Object obj = physicalRecordTable.getValueAt(selIndex, columnCount - 1);
            // Any other value in that cell, including null, leaves the lock untouched.
            if (!(obj instanceof TextHolder)) {
                return;
            }
            ((TextHolder) obj).release();
            // Reloads the selected handle's records and file info so the released lock no longer
            // shows.
            onPhysicalTableSelected(null);
        } catch (Exception e) {
            this.showError(e);
        }
    }

    /**
     * Closes the handle at the list position, using getAllItems() as the list did. The list itself
     * is not rebuilt by this method.
     */
    private void closePhysicalTable(ActionEvent evt) {
        try {
            int selIndex = physicalTableList.getSelectedIndex();
            com.dorlafen.msg.AbstractChannel currentSelected = getSelectedConnection();
            if (selIndex < 0 || currentSelected == null) {
                physicalRecordTable.setModel(new DefaultTableModel());
                return;
            }
            ((ResultHandle) currentSelected.getAllItems().elementAt(selIndex)).close();
        } catch (Exception e) {
            this.showError(e);
        }
    }

    /**
     * Cancels the ResultSource at the selected list position; it uses getItems(), the same vector
     * the list was built from.
     */
    private void closeOpenTable(ActionEvent evt) {
        int selIndex = openTableList.getSelectedIndex();
        com.dorlafen.msg.AbstractChannel currentSelected = getSelectedConnection();
        if (currentSelected == null || selIndex < 0) {
            openTable.setModel(new DefaultTableModel());
            return;
        }
        try {
            ResultSource oe = (ResultSource) currentSelected.getItems().elementAt(selIndex);
            oe.cancel();
        } catch (Exception e) {
            this.showError(e);
        }
    }

    /**
     * Wraps the source's result set in a RecordSet, a table model and a sorted wrapper, then links
     * the header to that wrapper and fits the column widths.
     */
    private void onOpenTableSelected(ListSelectionEvent evt) {
        int selIndex = openTableList.getSelectedIndex();
        com.dorlafen.msg.AbstractChannel currentSelected = getSelectedConnection();
        if (currentSelected == null || selIndex < 0) {
            openTable.setModel(new DefaultTableModel());
            return;
        }
        try {
            ResultSource oe = (ResultSource) currentSelected.getItems().elementAt(selIndex);
            com.valsalia.table.RecordSet recordSet = new com.valsalia.table.RecordSet(oe.getResultSet());
            com.valsalia.table.RecordSetTableModel tableModel = new com.valsalia.table.RecordSetTableModel(recordSet);
            com.valsalia.swing.SortedTableModel2 model = new com.valsalia.swing.SortedTableModel2(tableModel);
            openTable.setModel(model);

            model.setTableHeader(this.openTable.getTableHeader());

            com.valsalia.swing.TableUtils.autoFitTable(openTable);
        } catch (Exception e) {
            this.showError(e);
        }
    }

    private void onPhysicalTableSelected(ListSelectionEvent evt) {
        int selIndex = physicalTableList.getSelectedIndex();
        com.dorlafen.msg.AbstractChannel currentSelected = getSelectedConnection();
        if (currentSelected == null || selIndex < 0) {
            // Also clears the SQL text and the open-table views, not just the handle details.
            clearDetails();
            return;
        }
        try {
            // Guards the elementAt call against an empty item vector when the list is stale.
            if (currentSelected.getAllItems().size() == 0) {
                return;
            }
            ResultHandle item = (ResultHandle) currentSelected.getAllItems().elementAt(selIndex);
            com.valsalia.table.RecordSet recordSet = new com.valsalia.table.RecordSet(item.getResultSet());
            com.valsalia.table.RecordSetTableModel tableModel = new com.valsalia.table.RecordSetTableModel(recordSet);
            com.valsalia.swing.SortedTableModel2 model = new com.valsalia.swing.SortedTableModel2(tableModel);

            physicalRecordTable.setModel(model);

            model.setTableHeader(this.physicalRecordTable.getTableHeader());

            com.valsalia.swing.TableUtils.autoFitTable(physicalRecordTable);

            // File path and size come from the handle's lock resource; the path also serves as the
            // tooltip.
            ResourcePath fileWrapper = item.getLockHandle();
            filePathLabel.setText(fileWrapper.getUri());
            filePathLabel.setToolTipText(fileWrapper.getUri());
            fileSizeLabel.setText(fileWrapper.length2() + "");
        } catch (Exception e) {
            this.showError(e);
        }
    }

    /**
     * Does nothing without a selected connection; failures are reported through showError.
     */
    private void terminateConnection(ActionEvent evt) {
        com.dorlafen.msg.AbstractChannel currentSelected = getSelectedConnection();
        if (currentSelected == null) {
            return;
        }
        try {
            // a remote server is asked to close the connection, a local one closes it directly
            if (server.isConnected()) {
                // Request code 201 carries the pool id followed by the connection id.
                server.sendToRemote(201,
                        new int[]{this.connection.getId(), currentSelected.getId()});
            } else {
                currentSelected.close();
            }
        } catch (Exception e) {
            this.showError(e);
        }
    }
}
