/*
 * Wizard page that compares the columns of each export mapping before the export runs. Tables from
 * exportRegistry that pass isPrimaryValid and have at least one item fill the left list. Selecting
 * a table fills the target and source column lists from the ExportItems of its first TableMapping.
 * Selecting a target column then selects the source column at the same position and shows both
 * columns' attributes side by side in detailTable, through the shared FieldInfoModel. checkReady
 * asks for confirmation when any table with a valid primary carries a mismatch status.
 */
package com.valsalia.data.export;

import com.valsalia.ui.util.ListUtil;
import com.valsalia.sql.metadata.ColumnInfo;
import com.valsalia.wizard.StepResult;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

public class ExportMappingPanel extends BasePanel {

    /**
     * One model instance serves every column selection; only its mapping field changes between
     * selections.
     */
    FieldInfoModel infoModel = new FieldInfoModel(this);
    /**
     * These label the five rows of FieldInfoModel, not table columns. The array is static so the
     * nested static model can read it, and its length fixes the row count.
     */
    private static String[] columnNames = {"Type", "Size", "Scale", "Nullable", "Default Value"};
    /**
     * Blank model shown after a table is picked and until one of its target columns is selected.
     */
    TableModel emptyModel = new DefaultTableModel();

    /**
     * Creates new form ExportMappingPanel
     */
    public ExportMappingPanel() {
        initComponents();
    }

    /**
     * initLists reads exportRegistry, so it runs only after super.initialize(exporter).
     */
    protected void initialize(TableExporter exporter) {
        super.initialize(exporter);
        initLists();
    }

    private void initLists() {
        targetTableList.setCellRenderer(new TargetTableRenderer(this));
        targetColumnList.setCellRenderer(new TargetColumnRenderer(this));
        sourceColumnList.setCellRenderer(new SourceColumnRenderer(this));
        Iterator iterator = exportRegistry.iterateTables();
        while (iterator.hasNext()) {
            TableRef table = (TableRef) iterator.next();
            // Only tables with a valid primary and at least one item are listed.
            // onTargetTableSelected relies on the item check when it reads getItems().get(0).
            if (!table.isPrimaryValid()) {
                continue;
            }
            if (table.getItems().size() == 0) {
                continue;
            }
            ListUtil.addElement(targetTableList, table);
        }
        // Replaces the placeholder model set in initComponents.
        detailTable.setModel(infoModel);
    }

    /**
     * Applies the same two conditions as initLists and also skips tables already listed, so
     * repeated filter events add a table only once.
     */
    public boolean onFilterChanged(TableMapping mapping, TableRef table) {
        if (ListUtil.indexOf(targetTableList, table) < 0 && table.isPrimaryValid() && table.getItems().size() != 0) {
            ListUtil.addElement(targetTableList, table);
        }
        return false;
    }

    /**
     * Drops the mapping's filter table from the table list only when onTarget is true; otherwise
     * nothing changes. Always returns false.
     */
    public boolean onFlagChanged(TableMapping mapping, boolean onTarget) {
        if (onTarget) {
            ListUtil.removeElement(targetTableList, mapping.getFilter());
        }
        return false;
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    private void initComponents() {

        descriptionLabel = new JLabel();
        detailScroll = new JScrollPane();
        detailTable = new JTable();
        targetListLabel = new JLabel();
        targetListScroll = new JScrollPane();
        targetTableList = new JList(new DefaultListModel());
        targetColumnsLabel = new JLabel();
        targetColumnsScroll = new JScrollPane();
        targetColumnList = new JList(new DefaultListModel());
        sourceColumnsLabel = new JLabel();
        sourceColumnsScroll = new JScrollPane();
        sourceColumnList = new JList(new DefaultListModel());
        removeButton = new JButton();

        descriptionLabel.setForeground(new Color(0, 102, 153));
        descriptionLabel.setText("<html>Because the target table have exists in the target database,and fields of  the source table maybe cannot map the field of target tables, you can remove the exported tables.<hr></html>");

        // With this set to false, focus moving into the scroll pane does not first run the
        // InputVerifier of the component that had focus.
        detailScroll.setVerifyInputWhenFocusTarget(false);

        // Placeholder of four empty rows and no columns, visible only until initLists installs
        // infoModel.
        detailTable.setModel(new DefaultTableModel(
                new Object [][] {
                    {},
                    {},
                    {},
                    {}
                },
                new String [] {

                }
        ));
        detailScroll.setViewportView(detailTable);

        targetListLabel.setText("<html>Target table list<hr></html>");

        // A contiguous range may be selected, but the handlers use getSelectedValue and
        // getSelectedIndex, which return only the first selected row.
        targetTableList.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
        targetTableList.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent evt) {
                onTargetTableSelected(evt);
            }
        });
        targetListScroll.setViewportView(targetTableList);

        targetColumnsLabel.setText("<html>Target table columns<hr></html>");

        targetColumnList.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
        targetColumnList.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent evt) {
                onTargetColumnSelected(evt);
            }
        });
        targetColumnsScroll.setViewportView(targetColumnList);

        sourceColumnsLabel.setText("<html>Source table columns<hr></html>");

        sourceColumnList.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
        // Disabled so the user cannot pick source columns directly; its selection follows the
        // target column list.
        sourceColumnList.setEnabled(false);
        sourceColumnsScroll.setViewportView(sourceColumnList);

        removeButton.setText("Remove  target export");
        removeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onRemoveClicked(evt);
            }
        });

        // The table list and remove button sit on the left. After a 23-pixel gap, the target and
        // source column lists sit side by side 27 pixels apart, with detailScroll spanning both
        // beneath them. The description is fixed at 526 pixels wide.
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.LEADING)
                .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(GroupLayout.LEADING)
                .add(descriptionLabel, GroupLayout.PREFERRED_SIZE, 526, GroupLayout.PREFERRED_SIZE)
                .add(layout.createSequentialGroup()
                .add(layout.createParallelGroup(GroupLayout.LEADING)
                .add(targetListScroll, GroupLayout.DEFAULT_SIZE, 161, Short.MAX_VALUE)
                .add(removeButton, GroupLayout.DEFAULT_SIZE, 161, Short.MAX_VALUE)
                .add(targetListLabel, GroupLayout.PREFERRED_SIZE, 115, GroupLayout.PREFERRED_SIZE))
                .add(23, 23, 23)
                .add(layout.createParallelGroup(GroupLayout.TRAILING)
                .add(layout.createSequentialGroup()
                .add(layout.createParallelGroup(GroupLayout.LEADING, false)
                .add(targetColumnsLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(targetColumnsScroll, GroupLayout.DEFAULT_SIZE, 154, Short.MAX_VALUE))
                .add(27, 27, 27)
                .add(layout.createParallelGroup(GroupLayout.TRAILING)
                .add(layout.createSequentialGroup()
                .add(sourceColumnsLabel)
                .addPreferredGap(LayoutStyle.RELATED, 41, Short.MAX_VALUE))
                .add(sourceColumnsScroll, GroupLayout.DEFAULT_SIZE, 162, Short.MAX_VALUE)))
                .add(detailScroll, GroupLayout.DEFAULT_SIZE, 343, Short.MAX_VALUE))))
                .addContainerGap())
                );
        // The description is 53 pixels high and the three labels share a baseline. The column
        // lists grow from 252 pixels above detailScroll, and the table list grows from 370 pixels
        // with the button under it.
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.LEADING)
                .add(layout.createSequentialGroup()
                .add(descriptionLabel, GroupLayout.PREFERRED_SIZE, 53, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                .add(targetListLabel)
                .add(sourceColumnsLabel)
                .add(targetColumnsLabel))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.LEADING)
                .add(layout.createSequentialGroup()
                .add(layout.createParallelGroup(GroupLayout.LEADING, false)
                .add(sourceColumnsScroll)
                .add(targetColumnsScroll, GroupLayout.DEFAULT_SIZE, 252, Short.MAX_VALUE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(detailScroll, 0, 0, Short.MAX_VALUE))
                .add(GroupLayout.TRAILING, layout.createSequentialGroup()
                .add(targetListScroll, GroupLayout.DEFAULT_SIZE, 370, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(removeButton)))
                .add(18, 18, 18))
                );
    }

    /**
     * Removes every mapping that getItemList returns for the first selected table, with no
     * confirmation dialog. With no selection it does nothing.
     */
    private void onRemoveClicked(ActionEvent evt) {
        Object object = targetTableList.getSelectedValue();
        TableRef table = (TableRef) object;
        if (table != null) {
            List list = exportRegistry.getItemList(table);
            exportRegistry.removeItems(list.toArray());
        }
    }

    /**
     * Pairs the two column lists by position: index i in the target list selects index i in the
     * source list and scrolls it into view. When the source list is shorter, the source selection
     * is cleared; for example, with 5 target and 3 source rows, selecting target row 4 leaves no
     * source row selected. Rows with a null column are skipped on either side, so position i names
     * the same ExportItem only while no earlier item lacked a column.
     */
    private void onTargetColumnSelected(ListSelectionEvent evt) {
        int index = targetColumnList.getSelectedIndex();
        if (index < 0) {
            infoModel.setMapping(null);
        } else {
            if (sourceColumnList.getModel().getSize() > index) {
                Object o = ListUtil.getElementAt(sourceColumnList, index);
                sourceColumnList.setSelectedValue(o, true);
            } else {
                sourceColumnList.setSelectedIndex(-1);
            }
            TargetItem item = (TargetItem) targetColumnList.getSelectedValue();
            // The detail table shows this item's source and target column attributes.
            infoModel.setMapping(item.mapping);
        }
        // The repaint re-reads the cells while infoModel is already installed. setModel matters
        // after onTargetTableSelected has swapped in emptyModel, because setMapping fires no table
        // event.
        detailTable.repaint();
        detailTable.setModel(infoModel);
    }

    /**
     * Rebuilds both column lists for the first selected table and blanks the detail view. With no
     * selection, the lists keep their rows.
     */
    private void onTargetTableSelected(ListSelectionEvent evt) {
        TableRef table = (TableRef) targetTableList.getSelectedValue();
        if (table != null) {
            ListUtil.clear(targetColumnList);
            ListUtil.clear(sourceColumnList);

            // The columns of both sides were read when each mapping was built.
            // Only the first mapping is shown. Listed tables passed the getItems().size() != 0
            // check before they were added.
            TableMapping mapping = (TableMapping) table.getItems().get(0);
            // The unchecked cast requires getMappings to hold only ExportItem elements, or the for
            // loop throws ClassCastException.
            List<ExportItem> items = (List<ExportItem>) mapping.getMappings();
            for (ExportItem column : items) {
                // Each side lists only items that have a column on that side. Each is wrapped in
                // TargetItem so renderers and the detail table can reach the ExportItem.
                if (column.getTargetTable() != null) {
                    ListUtil.addElement(targetColumnList, new TargetItem(column.getTargetTable(), column));
                }
                if (column.getSourceTable() != null) {
                    ListUtil.addElement(sourceColumnList, new TargetItem(column.getSourceTable(), column));
                }
            }
        }
        // Blanked because any earlier column selection belonged to the old lists.
        detailTable.setModel(emptyModel);
    }

    /**
     * Scans every table with a valid primary and records whether any has a structure or size
     * mismatch, then asks about structure first (Yes/No) and size second (OK/Cancel). Any other
     * answer, including closing a dialog, returns CANCEL without asking the next question. For
     * example, statuses 1 and 2 on two tables, answered Yes then Cancel, give CANCEL.
     */
    public StepResult checkReady() {
        Iterator iterator = exportRegistry.iterateTables();
        boolean diffrentCount = false;
        boolean diffrentSize = false;
        while (iterator.hasNext()) {
            TableRef table = (TableRef) iterator.next();
            if (!table.isPrimaryValid()) {
                continue;
            }
            // statuses 3, 4 and 1 mark a structure mismatch, 2 a field size mismatch
            int type = table.getParent();
            if (!diffrentCount && (type == 3 || type == 4 || type == 1)) {
                diffrentCount = true;
            }
            if (!diffrentSize && type == 2) {
                diffrentSize = true;
            }
            // Once both flags are set, further tables cannot change the outcome.
            if (diffrentCount && diffrentSize) {
                break;
            }
        }

        if (diffrentCount) {
            if (JOptionPane.showConfirmDialog(this, "The source table and target table have the diffirent field count or type(red color mask),it maybe cann't export,do you really to do such export?", "Table Structure Different", JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE) != JOptionPane.YES_OPTION) {
                return StepResult.CANCEL;
            }
        }
        if (diffrentSize) {
            if (JOptionPane.showConfirmDialog(this, "The source table and target table have the diffirent field size(green color mask),it maybe lost some content,do you really to do such export?", "Table Field Size Different", JOptionPane.OK_CANCEL_OPTION, JOptionPane.ERROR_MESSAGE) != JOptionPane.OK_OPTION) {
                return StepResult.CANCEL;
            }
        }
        return StepResult.CONTINUE;
    }

    /**
     * This page produces no value.
     */
    public Object getValue() throws Exception {
        return null;
    }

    private JTable detailTable;
    private JButton removeButton;
    private JLabel descriptionLabel;
    private JLabel targetListLabel;
    private JLabel targetColumnsLabel;
    private JLabel sourceColumnsLabel;
    private JScrollPane detailScroll;
    private JScrollPane targetListScroll;
    private JScrollPane targetColumnsScroll;
    private JScrollPane sourceColumnsScroll;
    private JList targetColumnList;
    private JList sourceColumnList;
    private JList targetTableList;

    /**
     * Five rows by three columns. Column 0 holds the label from columnNames, column 1 the source
     * ColumnInfo and column 2 the target ColumnInfo of the current ExportItem.
     */
    static class FieldInfoModel extends AbstractTableModel {

        ExportItem mapping;
        private final ExportMappingPanel owner;

        FieldInfoModel(ExportMappingPanel owner) {
            this.owner = owner;
        }

        protected void setMapping(ExportItem mapping) {
            this.mapping = mapping;
        }

        public int getRowCount() {
            return columnNames.length;
        }

        public int getColumnCount() {
            return 3;
        }

        /**
         * Rows map, in order, to getDataType, getSize, getScale, isNullable and getName. A null
         * mapping, a missing column on that side, or a row past 4 yields an empty cell. For
         * example, row 1, column 2 returns the target column's size as an Integer.
         */
        public Object getValueAt(int row, int column) {
            if (column == 0) {
                return columnNames[row];
            }
            ColumnInfo column1 = null;
            if (mapping != null) {
                if (column == 1) {
                    column1 = mapping.getSourceTable();
                }
                if (column == 2) {
                    column1 = mapping.getTargetTable();
                }
            }
            if (column1 == null) {
                return null;
            }

            if (row == 0) {
                return column1.getDataType();
            }
            if (row == 1) {
                return new Integer(column1.getSize());
            }
            if (row == 2) {
                return new Integer(column1.getScale());
            }
            if (row == 3) {
                return column1.isNullable();
            }
            if (row == 4) {
                return column1.getName();
            }
            return null;
        }
    }

    /**
     * List row pairing a column with the ExportItem it came from. toString supplies the column
     * name that DefaultListCellRenderer shows. The class is non-static, so each instance is tied
     * to an ExportMappingPanel.
     */
    class TargetItem {

        public final ColumnInfo table;
        public final ExportItem mapping;

        TargetItem(ColumnInfo table, ExportItem column) {
            this.table = table;
            this.mapping = column;
        }

        public String toString() {
            return table.getName();
        }
    }
}
