/*
 * Lists the sessions returned by the ServiceHost's getAllSessionList as "name.(state)" entries.
 * For the selected one it shows its key's full path and length, and a table over its result set.
 * The list is rebuilt on activation and on every table or pending event, and each rebuild tries to
 * keep the previous selection. A popup item on the list calls closeAll on the selected session,
 * and errors from it and from loading the result set go to showError. Selection is mapped back by
 * index against a fresh session list, so list order and session order must match.
 */
package com.valsalia.sql.admin;

import com.dorlafen.msg.Event;
import com.dorlafen.msg.Server;
import com.dorlafen.msg.server.ServiceHost;
import com.valsalia.sql.HandleInfo;
import com.valsalia.swing.table.ResultSetAdapter;
import com.valsalia.swing.table.ResultSetTableModel;
import com.valsalia.swing.util.TableColumnUtil;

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

public class ServerControlPanel extends AbstractAdminPanel {
    /**
     * Constructor
     *
     * @param connection ServiceHost
     * @param server Server
     */
    public ServerControlPanel(ServiceHost connection, Server server) {
        super(connection, server);
        initComponents();
        // The model is set after initComponents creates the list; single selection keeps one
        // session in the details area.
        serverList.setModel(listModel);
        serverList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    }

    /**
     * Mirrors connection.getAllSessionList() in list order and is rebuilt on each refresh.
     */
    Vector tableList = new Vector();
    /**
     * Holds the display titles in the same order as tableList.
     */
    DefaultListModel listModel = new DefaultListModel();
    ListSelectionListener selectionListener = new ListSelectionListener() {
        public void valueChanged(ListSelectionEvent e) {
            onSelectionChanged(e);
        }
    };

    /**
     *
     * @param eventType int
     * @param e Event
     */
    protected void onTableEvent(int eventType, Event e) {
        // Table events are handled exactly like pending events: both rebuild the list.
        onPendingEvent(eventType, e);
    }

    /**
     *
     * @param e Event
     */
    protected void onPendingEvent(int eventType, Event e) {
        refreshList();
    }

    private HandleInfo getSelectedCatalog() {
        int i = serverList.getSelectedIndex();
        if (i < 0) {
            return null;
        }
        // The session list is read again rather than tableList, so an index beyond its current
        // size, for example after sessions closed since the last refresh, gives null.
        Vector tables = connection.getAllSessionList();
        if (tables.size() <= i) {
            return null;
        }
        return (HandleInfo) tables.elementAt(i);
    }

    private void refreshList() {
        // Index and title are captured before clearing, because clearing the model loses the
        // selection.
        int selectedIndex = serverList.getSelectedIndex();
        Object value = serverList.getSelectedValue();
        clearDetails();
        listModel.clear();
        tableList.removeAllElements();
        // The listener is detached while the model is refilled and reattached before reselection.
        // As a result the final setSelectedIndex triggers onSelectionChanged and reloads the
        // details.
        serverList.removeListSelectionListener(selectionListener);

        Vector tables = connection.getAllSessionList();
        for (int i = 0; i < tables.size(); i++) {
            HandleInfo info = (HandleInfo) tables.elementAt(i);
            tableList.addElement(info);
            String title = info.getName() + ".(" + info.getStateName() +
                ")";
            // A rebuilt title equal to the old selected title moves the selection to its new
            // index, and with duplicate titles the last match wins. If the state part changed, the
            // title differs and the old index is kept.
            if (title.equals(value)) {
                selectedIndex = i;
            }
            listModel.addElement(title);
        }
        serverList.addListSelectionListener(selectionListener);

        if (listModel.size() == 0 || selectedIndex < 0) {
            return;
        }
        // Falls back in steps: the old index if still in range, else the last entry when the list
        // shrank to exactly that index, else the first entry. For example, old index 4 with 4
        // entries selects 3, and with 2 entries selects 0.
        if (listModel.size() > selectedIndex) {
            serverList.setSelectedIndex(selectedIndex);
        }
        else if (listModel.size() > selectedIndex - 1) {
            serverList.setSelectedIndex(selectedIndex - 1);
        }
        else if (listModel.size() > 0) {
            serverList.setSelectedIndex(0);
        }

    }

    private void onSelectionChanged(ListSelectionEvent e) {

        HandleInfo info = getSelectedCatalog();
        if (info == null) {
            clearDetails();
            return;
        }
        // Path and length come from the session's key; the length is shown as its decimal text.
        fileNameValue.setText(info.getKey().getFullPath());
        fileSizeValue.setText(info.getKey().getLength() + "");

        // If the result set fails, the previous table model stays in place and the error is
        // reported; fitColumns runs in both cases.
        try {
            table.setModel(new ResultSetTableModel(new ResultSetAdapter(
                info.getResultSet())));
        }
        catch (SQLException ex) {
            showError(ex);
        }
        TableColumnUtil.fitColumns(table);
    }

    /**
     * Rebuilding after the superclass activation makes the list reflect the sessions present at
     * that moment.
     */
    public void onActivated() {
        super.onActivated();
        refreshList();
    }

    protected JLabel getTitleLabel() {
        return titleLabel;
    }

    private void initComponents() {
        popupMenu = new JPopupMenu();
        closeTableMenu = new JMenuItem();
        titleLabel = new JLabel();
        centerPanel = new JPanel();
        listScroll = new JScrollPane();
        serverList = new JList();
        contentPanel = new JPanel();
        tablePanel = new JPanel();
        tableScroll = new JScrollPane();
        table = new JTable();
        infoPanel = new JPanel();
        infoDetailPanel = new JPanel();
        labelPanel = new JPanel();
        fileNameLabel = new JLabel();
        fileSizeLabel = new JLabel();
        valuePanel = new JPanel();
        fileNameValue = new JLabel();
        fileSizeValue = new JLabel();

        closeTableMenu.setText("Close physical table");
        closeTableMenu.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onCloseTable(e);
            }
        });

        popupMenu.add(closeTableMenu);
        serverList.setComponentPopupMenu(popupMenu);

        setLayout(new BorderLayout());

        setBackground(new Color(214, 211, 206));
        titleLabel.setText("Server Control");
        add(titleLabel, BorderLayout.NORTH);

        centerPanel.setLayout(new BorderLayout());

        listScroll.setPreferredSize(new Dimension(150, 131));
        listScroll.setViewportView(serverList);
        centerPanel.add(listScroll, BorderLayout.WEST);

        contentPanel.setLayout(new BorderLayout());

        tablePanel.setLayout(new BorderLayout());

        // A four-by-four placeholder model with generic headings, replaced by clearDetails or by a
        // selection.
        table.setModel(new DefaultTableModel(
            new Object[][] {
            {
            null, null, null, null}
            , {
            null, null, null, null}
            , {
            null, null, null, null}
            , {
            null, null, null, null}
        }
            ,
            new String[] {
            "Title 1", "Title 2", "Title 3", "Title 4"}
        ));
        tableScroll.setViewportView(table);

        tablePanel.add(tableScroll, BorderLayout.CENTER);

        contentPanel.add(tablePanel, BorderLayout.CENTER);

        infoPanel.setLayout(new BorderLayout());

        infoPanel.setPreferredSize(new Dimension(10, 40));
        infoDetailPanel.setLayout(new BorderLayout());

        // Two-row grids keep each label on the same row as its value.
        labelPanel.setLayout(new GridLayout(2, 0));

        fileNameLabel.setText("Database filename    ");
        labelPanel.add(fileNameLabel);

        fileSizeLabel.setText("Database file size   ");
        labelPanel.add(fileSizeLabel);

        infoDetailPanel.add(labelPanel, BorderLayout.WEST);

        valuePanel.setLayout(new GridLayout(2, 0));

        valuePanel.add(fileNameValue);

        valuePanel.add(fileSizeValue);

        infoDetailPanel.add(valuePanel, BorderLayout.CENTER);

        infoPanel.add(infoDetailPanel, BorderLayout.CENTER);

        contentPanel.add(infoPanel, BorderLayout.NORTH);

        centerPanel.add(contentPanel, BorderLayout.CENTER);

        add(centerPanel, BorderLayout.CENTER);

    }

    private void clearDetails() {
        fileNameValue.setText("");
        fileSizeValue.setText("");
        // An empty model removes all rows and columns from the table.
        table.setModel(new DefaultTableModel());
    }

    private void onCloseTable(ActionEvent e) {
        // Nothing is closed without a selection, or when the selection no longer maps to a
        // session.
        HandleInfo info = getSelectedCatalog();
        if (info == null) {
            return;
        }
        try {
            // Any exception from closeAll is caught and shown; the list is not rebuilt here.
            info.closeAll();
        }
        catch (Exception ex) {
            showError(ex);
        }
    }

    private JMenuItem closeTableMenu;
    private JLabel fileNameValue;
    private JLabel fileSizeValue;
    private JLabel fileNameLabel;
    private JLabel fileSizeLabel;
    private JPanel centerPanel;
    private JPanel contentPanel;
    /**
     * Protected, unlike the other widgets, and returned by getTitleLabel.
     */
    protected JLabel titleLabel;
    private JPanel tablePanel;
    private JPanel infoPanel;
    private JPanel infoDetailPanel;
    private JPanel labelPanel;
    private JPanel valuePanel;
    private JPopupMenu popupMenu;
    private JScrollPane tableScroll;
    private JScrollPane listScroll;
    private JTable table;

    private JList serverList;

}
