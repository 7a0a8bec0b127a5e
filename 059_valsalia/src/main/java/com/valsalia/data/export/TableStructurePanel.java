/*
 * A wizard step that lets the user change the target column definitions of exported tables before
 * the export runs. initialize calls populateLists, which fills tableList with the tables that need
 * attention and loads both type combos from exportRegistry, the registry inherited from BasePanel.
 * Choosing a table fills fieldList with its column mappings. Choosing a field shows the source
 * column read-only beside the editable target column. "Set This Column" writes the edits back to
 * the target ColumnInfo and repaints any colour that changed. checkReady then walks every table
 * that fails isPrimaryValid and returns REJECTED or ACCEPTED.
 */
package com.valsalia.data.export;

import com.valsalia.wizard.StepResult;
import com.valsalia.sql.metadata.ColumnInfo;
import com.valsalia.sql.types.SqlType;
import com.valsalia.ui.util.ComboBoxUtil;
import com.valsalia.ui.util.ListUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

/**
 * All widget state lives in the fields at the end of the class. The handlers read the current
 * selections of tableList, fieldList and typeCombo rather than keeping their own copies.
 */
public class TableStructurePanel extends BasePanel {

    /**
     * Only the widgets and listeners are built here. The lists stay empty until initialize
     * supplies an exporter and populateLists reads exportRegistry.
     */
    public TableStructurePanel() {
        initComponents();
    }

    /**
     * super.initialize runs first. populateLists then rebuilds both lists and combos from
     * exportRegistry.
     */
    protected void initialize(TableExporter exporter) {
        super.initialize(exporter);
        this.populateLists();
    }

    private void populateLists() {
        // The table renderer is installed again on every call and replaces the previous one. Its
        // colour follows the level of the table's mapping, which onSetColumn can change through
        // updateLevel.
        tableList.setCellRenderer(new DefaultListCellRenderer() {

            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                Component comp = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                TableRef table = (TableRef) value;
                // The colour comes from the first mapping only, so getItemList must return at
                // least one entry for every listed table.
                int status = ((TableMapping) exportRegistry.getItemList(table).get(0)).getLevel();
                // Levels 1, 3 and 4 are red and level 2 is magenta. Any other level, for example
                // 0, keeps the foreground set by the default renderer.
                if (status == 3 || status == 4 || status == 1) {
                    comp.setForeground(TableExporter.RED_COLOR);
                } else if (status == 2) {
                    comp.setForeground(TableExporter.MAGENTA_COLOR);
                }
                return comp;
            }
        });

        // Field rows use the same colour rule, taken from the item's own status. A status-1 field
        // is red and a status-2 field is magenta, and these are the same two statuses that make
        // checkReady ask for confirmation.
        fieldList.setCellRenderer(new DefaultListCellRenderer() {

            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                Component comp = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                int status = ((ExportItem) value).getStatus();
                if (status == 3 || status == 4 || status == 1) {
                    comp.setForeground(TableExporter.RED_COLOR);
                } else if (status == 2) {
                    comp.setForeground(TableExporter.MAGENTA_COLOR);
                }
                return comp;
            }
        });

        // populateLists runs on every initialize. Clearing first keeps a reload from adding the
        // tables twice.
        ListUtil.clear(tableList);
        Iterator it = exportRegistry.iterateTables();
        while (it.hasNext()) {
            TableRef table = (TableRef) it.next();
            // A table is listed when its primary check fails or its status is 0. checkReady
            // checks the same isPrimaryValid() tables, so the list and the validation cover the
            // same set.
            if (!table.isPrimaryValid() || table.getStatus() == 0) {
                ListUtil.addElement(tableList, table);
            }
        }
        // columnTypeCombo is the read-only "Old Value" type box, and typeCombo is the editable
        // "New Value" type box. Both are reloaded on every initialize.
        ComboBoxUtil.setItems(columnTypeCombo, exportRegistry.getSourceSchemas());
        ComboBoxUtil.setItems(typeCombo, exportRegistry.getTargetTables());
        // Unsigned types are removed from the end backwards, so each removal shifts only entries
        // that were already checked. For [A, B, C] with B unsigned, i runs 2, 1, 0, and removing
        // index 1 leaves A at index 0 for the last step.
        for (int i = typeCombo.getItemCount() - 1; i >= 0; i--) {
            SqlType t = (SqlType) typeCombo.getItemAt(i);
            if (!t.isSigned()) {
                typeCombo.removeItemAt(i);
            }
        }
        typeCombo.setRenderer(new DefaultListCellRenderer() {

            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            }
        });
    }

    private void initComponents() {
        descriptionLabel = new JLabel();
        tableListScroll = new JScrollPane();
        tableList = new JList(new DefaultListModel());
        fieldListScroll = new JScrollPane();
        fieldList = new JList(new DefaultListModel());
        columnTypeLabel = new JLabel();
        columnTypeCombo = new JComboBox();
        sizeLabel = new JLabel();
        sizeField = new JTextField();
        dimensionLabel = new JLabel();
        dimensionField = new JTextField();
        allowNullLabel = new JLabel();
        allowNullCheck = new JCheckBox();
        defaultValueLabel = new JLabel();
        defaultValueField = new JTextField();
        setColumnButton = new JButton();
        typeCombo = new JComboBox();
        precisionField = new JTextField();
        scaleField = new JTextField();
        allowNullEditCheck = new JCheckBox();
        newValueField = new JTextField();
        propNameLabel = new JLabel();
        oldValueLabel = new JLabel();
        newValueLabel = new JLabel();

        descriptionLabel.setText("<html>Here you can adjust the table structure for exported the target,some table(red color element int the list) you must adjust the table structure for its column type is not supported by the target database</html>");

        // Interval selection is allowed, but the handlers use getSelectedValue, which returns only
        // the first selected entry, so they always act on a single table or field.
        tableList.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_INTERVAL_SELECTION);
        tableList.addListSelectionListener(new javax.swing.event.ListSelectionListener() {

            public void valueChanged(javax.swing.event.ListSelectionEvent evt) {
                onTableSelected(evt);
            }
        });

        tableListScroll.setViewportView(tableList);

        fieldList.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_INTERVAL_SELECTION);
        fieldList.addListSelectionListener(new javax.swing.event.ListSelectionListener() {

            public void valueChanged(javax.swing.event.ListSelectionEvent evt) {
                onFieldSelected(evt);
            }
        });

        fieldListScroll.setViewportView(fieldList);

        columnTypeLabel.setText("Column Type");

        // columnTypeCombo is editable, but setFieldInfo enables it only when there is no source
        // type to show.
        columnTypeCombo.setEditable(true);

        sizeLabel.setText("Size");

        // sizeField, dimensionField, allowNullCheck and defaultValueField only show the source
        // column, so none of them accepts input.
        sizeField.setEditable(false);

        dimensionLabel.setText("Dimension");

        dimensionField.setEditable(false);

        allowNullLabel.setText("Allow Null?");

        allowNullCheck.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        allowNullCheck.setEnabled(false);
        allowNullCheck.setMargin(new Insets(0, 0, 0, 0));

        defaultValueLabel.setText("Default Value");

        defaultValueField.setEditable(false);

        setColumnButton.setText("Set This Column");
        setColumnButton.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onSetColumn(evt);
            }
        });

        // Because the combo is editable, typing free text can leave a String as the selected item
        // instead of an SqlType. onTypeChanged and onSetColumn both test for this with instanceof.
        typeCombo.setEditable(true);
        typeCombo.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onTypeChanged(evt);
            }
        });

        // Leaving the field blank keeps size at its initial value in onSetColumn, while typing 0
        // passes 0.
        precisionField.setToolTipText("Don't input 0 and let it null if you want to use the default value, or else it will use 0 as the precision or size");

        scaleField.setToolTipText("Don't input 0 and let it null if you want to use the default value, or else it will use 0 as the scale");

        allowNullEditCheck.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        allowNullEditCheck.setMargin(new Insets(0, 0, 0, 0));

        propNameLabel.setForeground(new Color(153, 0, 153));
        propNameLabel.setText("Prop Name");

        oldValueLabel.setForeground(new Color(153, 0, 153));
        oldValueLabel.setText("Old Value");

        newValueLabel.setForeground(new Color(153, 0, 153));
        newValueLabel.setText("New Value");

        // The horizontal layout puts labels, old values and new values in three columns. Which
        // new-value widget sits on which row is set only by the BASELINE groups in the vertical
        // layout below.
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(GroupLayout.TRAILING)
                    .add(GroupLayout.LEADING, descriptionLabel, GroupLayout.DEFAULT_SIZE, 586, Short.MAX_VALUE)
                    .add(GroupLayout.LEADING, layout.createSequentialGroup()
                        .add(tableListScroll, GroupLayout.PREFERRED_SIZE, 194, GroupLayout.PREFERRED_SIZE)
                        .add(9, 9, 9)
                        .add(layout.createParallelGroup(GroupLayout.TRAILING)
                            .add(fieldListScroll, GroupLayout.DEFAULT_SIZE, 383, Short.MAX_VALUE)
                            .add(layout.createSequentialGroup()
                                .add(layout.createParallelGroup(GroupLayout.TRAILING, false)
                                    .add(defaultValueLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                    .add(allowNullLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                    .add(dimensionLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                    .add(sizeLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                    .add(columnTypeLabel, GroupLayout.PREFERRED_SIZE, 95, GroupLayout.PREFERRED_SIZE)
                                    .add(GroupLayout.LEADING, propNameLabel, GroupLayout.PREFERRED_SIZE, 95, GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(layout.createParallelGroup(GroupLayout.LEADING, false)
                                    .add(defaultValueField)
                                    .add(allowNullCheck, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                    .add(sizeField)
                                    .add(oldValueLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                    .add(dimensionField)
                                    .add(columnTypeCombo, GroupLayout.PREFERRED_SIZE, 143, GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(layout.createParallelGroup(GroupLayout.LEADING)
                                    .add(newValueLabel, GroupLayout.DEFAULT_SIZE, 133, Short.MAX_VALUE)
                                    .add(allowNullEditCheck, GroupLayout.DEFAULT_SIZE, 133, Short.MAX_VALUE)
                                    .add(scaleField, GroupLayout.DEFAULT_SIZE, 133, Short.MAX_VALUE)
                                    .add(precisionField, GroupLayout.DEFAULT_SIZE, 133, Short.MAX_VALUE)
                                    .add(newValueField, GroupLayout.DEFAULT_SIZE, 133, Short.MAX_VALUE)
                                    .add(typeCombo, 0, 133, Short.MAX_VALUE)))
                            .add(GroupLayout.LEADING, layout.createSequentialGroup()
                                .add(setColumnButton, GroupLayout.PREFERRED_SIZE, 138, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.RELATED)))))
                .addContainerGap())
        );
        // Each BASELINE group forms one row. precisionField shares the Size row, scaleField the
        // Dimension row, and newValueField the Default Value row, so moving a widget between
        // groups changes which property it visually edits.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(descriptionLabel, GroupLayout.PREFERRED_SIZE, 70, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.LEADING)
                    .add(layout.createSequentialGroup()
                        .add(fieldListScroll, GroupLayout.PREFERRED_SIZE, 186, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(layout.createParallelGroup(GroupLayout.BASELINE)
                            .add(propNameLabel)
                            .add(oldValueLabel)
                            .add(newValueLabel))
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(layout.createParallelGroup(GroupLayout.BASELINE)
                            .add(columnTypeLabel)
                            .add(columnTypeCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .add(typeCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(layout.createParallelGroup(GroupLayout.BASELINE)
                            .add(sizeField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .add(precisionField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .add(sizeLabel))
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(layout.createParallelGroup(GroupLayout.BASELINE)
                            .add(scaleField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .add(dimensionLabel)
                            .add(dimensionField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(layout.createParallelGroup(GroupLayout.BASELINE)
                            .add(allowNullCheck, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .add(allowNullEditCheck, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .add(allowNullLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(layout.createParallelGroup(GroupLayout.BASELINE)
                            .add(newValueField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .add(defaultValueLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .add(defaultValueField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .add(100, 100, 100)
                        .add(setColumnButton))
                    .add(tableListScroll, GroupLayout.DEFAULT_SIZE, 427, Short.MAX_VALUE))
                .addContainerGap())
        );
    }

    /**
     * This runs on every typeCombo action, including the one JComboBox fires when onFieldSelected
     * calls setSelectedItem. It only updates which inputs are editable and leaves the target
     * column unchanged.
     */
    private void onTypeChanged(ActionEvent evt) {
        ExportItem item = (ExportItem) fieldList.getSelectedValue();
        Object selected = typeCombo.getSelectedItem();
        SqlType type = selected instanceof SqlType ? (SqlType) selected : null;
        if (type != null) {
            // These editable flags also act as gates in onSetColumn: a field that is not editable
            // is never parsed.
            precisionField.setEditable(type.hasSizeArg());
            scaleField.setEditable(type.hasScaleArg());
            // For a case-insensitive type, allowNullEditCheck is forced on and locked. Any other
            // type unlocks it but keeps its current tick.
            if (type.isCaseInsensitive()) {
                allowNullEditCheck.setSelected(true);
                allowNullEditCheck.setEnabled(false);
            } else {
                allowNullEditCheck.setEnabled(true);
            }
        }
    }

    /**
     * The target column is changed only after every input has been parsed and checkPrecisionScale
     * returns null. Any early return leaves the column as it was.
     */
    private void onSetColumn(ActionEvent evt) {
        ExportItem item = (ExportItem) fieldList.getSelectedValue();
        if (item == null) {
            return;
        }
        ColumnInfo column = item.getTargetTable();
        Object selected = typeCombo.getSelectedItem();
        SqlType type = selected instanceof SqlType ? (SqlType) selected : null;
        if (column == null || type == null) {
            return;
        }

        // Size and scale keep -10000 when their field is blank or not editable, and that value is
        // what checkPrecisionScale, setSize and setScale receive.
        int size = -10000;
        int scale = -10000;

        // Parsing "abc" throws, shows an error and returns before anything is written. Parsing "
        // 12 " trims to "12" and sets size to 12.
        if (precisionField.isEditable() && precisionField.getText().trim().length() > 0) {
            try {
                String temp = precisionField.getText().trim();
                if (temp.length() > 0) {
                    size = Integer.parseInt(temp);
                }
            } catch (Exception ex) {
                this.showError(new Exception("Invalid parameter:please input a integer size"));
                return;
            }
        }

        if (scaleField.isEditable() && scaleField.getText().trim().length() > 0) {
            try {
                String temp = scaleField.getText().trim();
                if (temp.length() > 0) {
                    scale = Integer.parseInt(temp);
                }
            } catch (Exception ex) {
                this.showError(new Exception("Invalid parameter:please input a integer scale"));
                return;
            }
        }

        // A non-null string from the type's own precision/scale check is shown as the error and
        // stops the update.
        String error = type.checkPrecisionScale(size, scale);
        if (error != null) {
            JOptionPane.showMessageDialog(this, error, "Error", JOptionPane.ERROR_MESSAGE);
            return;
        }

        // The type, size, scale, nullability and name are all written together. setName takes
        // newValueField's trimmed text even when onFieldSelected has disabled and cleared that
        // field.
        column.setDataType(type);
        column.setSize(size);
        column.setScale(scale);
        column.setNullable(allowNullEditCheck.isSelected());
        column.setName(newValueField.getText().trim());
        // fieldList is repainted only when the item's status changed. tableList is repainted only
        // when the mapping's level also changed, since the table colour is read from that level.
        if (item.refreshStatus()) {
            fieldList.repaint();
            if (item.getConfig().updateLevel()) {
                tableList.repaint();
            }
        }
    }

    /** Shows the source column's properties and the editable target column's properties of the selected field. */
    private void onFieldSelected(ListSelectionEvent e) {
        ExportItem item = (ExportItem) fieldList.getSelectedValue();
        if (item == null) {
            this.setFieldInfo(null, "", "", false, "");
            return;
        }
        ColumnInfo srcColumn = item.getSourceTable();
        ColumnInfo destColumn = item.getTargetTable();
        if (item != null) {
            SqlType type = srcColumn.getDataType();
            boolean isNullable = srcColumn.isNullable();
            // The old-value column gets the source column's data type, size text, scale text,
            // nullability and, in the Default Value row, its name.
            this.setFieldInfo(type, srcColumn.getSizeText(), srcColumn.getScaleText(), srcColumn.isNullable(), srcColumn.getName());

            if (destColumn != null) {
                type = destColumn.getDataType();
                isNullable = destColumn.isNullable();
                precisionField.setEditable(type.hasSizeArg());
                scaleField.setEditable(type.hasScaleArg());
                // setSelectedItem fires onTypeChanged. Because of that, the nullability settings
                // below must come after this call so they override what onTypeChanged set.
                typeCombo.setSelectedItem(type);
                precisionField.setText(destColumn.getSizeText());
                scaleField.setText(destColumn.getScaleText());
                // At this point isNullable already holds the target column's value, so the check
                // simply mirrors the target column's nullability.
                allowNullEditCheck.setSelected(destColumn.isNullable() && isNullable);
                newValueField.setText(destColumn.getName());
                // When the target type reports isNullable, the new-value field is emptied and
                // locked, so the next onSetColumn writes an empty name.
                if (type.isNullable()) {
                    newValueField.setEnabled(false);
                    newValueField.setText("");
                } else {
                    newValueField.setEnabled(true);
                }
                // A non-nullable target column leaves the check unticked and locked, whatever
                // onTypeChanged set.
                if (isNullable) {
                    allowNullEditCheck.setEnabled(true);
                } else {
                    allowNullEditCheck.setSelected(false);
                    allowNullEditCheck.setEnabled(false);
                }
            } else {
                // With no target column, every new-value input is blanked, and onSetColumn then
                // returns without changes because it finds no column.
                typeCombo.setSelectedIndex(-1);
                precisionField.setText("");
                scaleField.setText("");
                allowNullEditCheck.setSelected(false);
                newValueField.setText("");
            }
        } else {
            this.setFieldInfo(null, "", "", false, "");
        }
    }

    /**
     * This fills the old-value column. A null type with empty strings, as used when nothing is
     * selected, blanks it.
     */
    private void setFieldInfo(SqlType type, String size, String dimension, boolean allowNull, String defaultValue) {
        this.sizeField.setText(size);
        this.dimensionField.setText(dimension);
        this.allowNullCheck.setSelected(allowNull);
        this.defaultValueField.setText(defaultValue == null ? "" : defaultValue);
        columnTypeCombo.setSelectedItem(type);
        // The source type box is enabled only when type is null. A field with a known source type
        // therefore shows that type but cannot be edited.
        columnTypeCombo.setEnabled(type == null);
    }

    private void onTableSelected(javax.swing.event.ListSelectionEvent evt) {
        // The field list is cleared before the null check, so deselecting a table leaves no stale
        // fields from the previous one.
        ListUtil.clear(fieldList);
        if (tableList.getSelectedValue() == null) {
            return;
        }
        TableRef table = (TableRef) tableList.getSelectedValue();
        // The table's cached mapping is preferred, and the first entry from getItemList is the
        // fallback. checkReady resolves a table's mapping the same way, so both see the same
        // mappings.
        TableMapping table2 = (TableMapping) table.getCachedValue();
        if (table2 == null) {
            table2 = (TableMapping) exportRegistry.getItemList(table).get(0);
        }
        table2.getSourceTable();

        // The mapping list becomes the field list's model contents, so the ExportItem objects
        // edited by onSetColumn are the ones checkReady reads later.
        ListUtil.setElements(fieldList, table2.getMappings());
    }

    /**
     * When a change succeeds, the mapping's filter is removed from tableList. The method returns
     * false in every case.
     */
    public boolean onFlagChanged(TableMapping mapping, boolean succeed) {
        if (succeed) {
            ListUtil.removeElement(tableList, mapping.getFilter());
        }
        return false;
    }

    public boolean onFilterChanged(TableMapping tableSet, TableRef table) {
        TableRef ref = table;
        // The table is added only if absent, so repeated notifications never list it twice. The
        // method returns false in every case.
        if (ListUtil.indexOf(tableList, ref) < 0) {
            ListUtil.addElement(tableList, ref);
        }
        return false;
    }

    /**
     * The first hard error ends the check with REJECTED. Compatibility warnings ask the user
     * instead, and if every table passes the result is ACCEPTED.
     */
    public StepResult checkReady() {
        Iterator it = exportRegistry.iterateTables();
        // These two flags persist across all tables in one call. Once the user picks option 0 for
        // a kind of warning, that kind is not asked again until checkReady runs anew.
        boolean checkTypeCompatiable = true;
        boolean checkPercesionCompatiable = true;
        while (it.hasNext()) {
            TableRef table = (TableRef) it.next();
            if (table.isPrimaryValid()) {
                continue;
            }

            // The mapping is resolved the same way as in onTableSelected, so each table is
            // validated against the mappings the user edited.
            TableMapping tableSet = (TableMapping) table.getCachedValue();
            if (tableSet == null) {
                tableSet = (TableMapping) exportRegistry.getItemList(table).get(0);
            }

            // This flag resets for each table, so the limit of one LONG or LONG RAW column applies
            // per table.
            boolean longColumnAssigned = false;
            List items = tableSet.getMappings();
            for (int i = 0; i < items.size(); i++) {
                ExportItem item = (ExportItem) items.get(i);
                // A missing target column or an UNKNOWN type rejects at once, naming the source
                // column and table.
                if (item.getTargetTable() == null
                        || item.getTargetTable().getDataType() == SqlType.UNKNOWN) {
                    JOptionPane.showMessageDialog(this, " The " + item.getSourceTable().getName() + " field in  "
                            + tableSet.getQualifiedSourceName() + " havn't assign data type!",
                            "Havn't assign datatype", JOptionPane.ERROR_MESSAGE);
                    return StepResult.REJECTED;
                }

                // A table with A as LONG and B as LONG RAW passes A, sets the flag, then rejects
                // at B. One LONG column in each of two tables passes.
                if (item.getTargetTable().getDataType().getName().equals("LONG") || item.getTargetTable().getDataType().getName().equals("LONG RAW")) {
                    if (longColumnAssigned) {
                        JOptionPane.showMessageDialog(this, "The " + tableSet.getQualifiedSourceName() + " have assigned two LONG/LONG RAW type columns,"
                                + " it is not allowed in Oracle database",
                                "Two LONG/LONG RAW columns assigned", JOptionPane.ERROR_MESSAGE);
                        return StepResult.REJECTED;
                    } else {
                        longColumnAssigned = true;
                    }
                }

                // Only status 1 raises this prompt. Option 2 ("No") rejects, option 0 stops
                // further type prompts, and option 1 or closing the dialog (-1) lets the walk
                // continue with prompts still on.
                if (checkTypeCompatiable && item.getStatus() == 1) {
                    int option = JOptionPane.showOptionDialog(this, " The " + item.getSourceTable().getName() + " field in  "
                            + tableSet.getQualifiedSourceName()
                            + " has been assigned a uncompatiable data type,would you really to do so?",
                            "Column data type uncompitiable", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE,
                            null, typeCompatOptions, typeCompatOptions[2]);
                    if (option == 2) {
                        return StepResult.REJECTED;
                    }
                    if (option == 0) {
                        checkTypeCompatiable = false;
                    }
                }

                // Only status 2 raises this prompt. It reads its answer the same way, using
                // precisionCompatOptions and checkPercesionCompatiable.
                if (checkPercesionCompatiable && item.getStatus() == 2) {
                    int option = JOptionPane.showOptionDialog(this, " The " + item.getSourceTable().getName() + " field in  "
                            + tableSet.getQualifiedSourceName()
                            + " has been assigned a data type which havn't enough precision or scale,it maybe lost some data content,would you really to do so?",
                            "Column Precision/Scale uncompitiable", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE,
                            null, precisionCompatOptions, precisionCompatOptions[2]);
                    if (option == 2) {
                        return StepResult.REJECTED;
                    }
                    if (option == 0) {
                        checkPercesionCompatiable = false;
                    }
                }

            }

        }

        return StepResult.ACCEPTED;
    }
    /**
     * The order is read by index in checkReady, and index 2 ("No") is the default button.
     * Reordering changes which answer rejects the step.
     */
    private static String[] typeCompatOptions = new String[]{
        "Yes and don't check type compatiable",
        "Yes and check other type compatiale",
        "No"
    };
    /**
     * The same index rule as typeCompatOptions applies: 0 stops precision prompts, 1 keeps them,
     * and 2 rejects the step.
     */
    private static String[] precisionCompatOptions = new String[]{
        "Yes and don't check Precision/Scale compatiable",
        "Yes and check other Precision/Scale compatiable",
        "No"};

    /**
     * This panel returns no value. Its result is reported through checkReady.
     */
    public Object getValue() throws Exception {
        return null;
    }

    /**
     * These fields are set by initComponents. allowNullCheck, columnTypeCombo, sizeField,
     * dimensionField and defaultValueField show the source column. typeCombo, precisionField,
     * scaleField, allowNullEditCheck and newValueField edit the target column.
     */
    private JCheckBox allowNullCheck;
    private JCheckBox allowNullEditCheck;
    private JLabel allowNullLabel;
    private JComboBox columnTypeCombo;
    private JLabel columnTypeLabel;
    private JLabel defaultValueLabel;
    private JTextField defaultValueField;
    private JTextField newValueField;
    private JLabel descriptionLabel;
    private JTextField dimensionField;
    private JLabel dimensionLabel;
    private JList fieldList;
    private JScrollPane fieldListScroll;
    private JLabel newValueLabel;
    private JLabel oldValueLabel;
    private JTextField precisionField;
    private JLabel propNameLabel;
    private JButton setColumnButton;
    private JTextField scaleField;
    private JTextField sizeField;
    private JLabel sizeLabel;
    private JList tableList;
    private JScrollPane tableListScroll;
    private JComboBox typeCombo;
}
