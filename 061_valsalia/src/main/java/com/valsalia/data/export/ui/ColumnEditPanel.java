/*
 * Lets the user retype the columns of one table mapping. Selecting a column in the list copies its
 * source name, type, size and scale into read-only labels, and its destination type, size and
 * scale into the combo and two text fields. Picking a type enables the size and scale fields, and
 * shows their red markers, according to that type's PrecisionInfo. The Set button checks the type
 * against the table, parses and validates both fields, and writes them to the selected column. Two
 * enable flags mute both listeners while populate refills the widgets.
 */
package com.valsalia.data.export.ui;

import com.valsalia.data.export.util.Preconditions;
import com.valsalia.data.export.mapping.ExportContext;
import com.valsalia.data.export.mapping.TableMapping;
import com.valsalia.data.export.meta.ColumnMeta;
import com.valsalia.data.export.model2.DataType;
import com.valsalia.data.export.model2.PrecisionInfo;
import com.valsalia.data.export.model2.TypeRegistry;
import com.valsalia.data.export.ui.util.CatalogComboLoader;
import com.valsalia.data.export.ui.util.ListModelHelper;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JOptionPane;

/**
 * Provides a GUI tool for the selected table to type manage.
 *
 */
class ColumnEditPanel extends  ErrorAwarePanel {

    /**
     * The list entry last picked in columnList. It is null until a column is selected, and the Set
     * button does nothing while it is null.
     */
    private ExportContext selectedColumn;
    /**
     * Table whose columns are listed. It also vets type choices and reports whether editing is
     * locked. It stays null until setTableInfo is called.
     */
    private TableMapping tableInfo;
    /**
     * Supplies the data types offered in typeCombo. The constructor rejects null.
     */
    private TypeRegistry typeRegistry;

    // Variables declaration - do not modify
    private javax.swing.JList columnList;
    private javax.swing.JLabel tableNameLabel;
    private javax.swing.JButton setColumnButton;
    private javax.swing.JLabel columnNameLabel;
    private javax.swing.JLabel newColumnScaleLabel;
    private javax.swing.JLabel hiddenLabel;
    private javax.swing.JLabel columnTypeLabel;
    private javax.swing.JLabel newColumnTypeLabel;
    private javax.swing.JLabel columnSizeLabel;
    private javax.swing.JLabel newColumnSizeLabel;
    private javax.swing.JLabel columnScaleLabel;
    private javax.swing.JPanel editPanel;
    private javax.swing.JScrollPane listScrollPane;
    /**
     * Red asterisks beside the size and scale fields. onTypeChanged shows or hides them to flag
     * the values the selected type needs.
     */
    private javax.swing.JLabel sizeRequiredMarker;
    private javax.swing.JLabel scaleRequiredMarker;
    private javax.swing.JLabel columnNameValue;
    private javax.swing.JLabel columnScaleValue;
    private javax.swing.JLabel columnSizeValue;
    private javax.swing.JLabel columnTypeValue;
    private javax.swing.JTextField newScaleField;
    private javax.swing.JTextField newSizeField;
    private javax.swing.JComboBox typeCombo;
    // End of variables declaration

    public ColumnEditPanel(TypeRegistry typeRegistry) {
        Preconditions.checkArgument(typeRegistry != null,
                "Iellegal parameter");
        this.typeRegistry = typeRegistry;
        // Builds the widgets before any table is set. populate, reached later through
        // setTableInfo, writes into them, so this must run first.
        initComponents();
    }

    public ColumnEditPanel(TableMapping tableInfo, TypeRegistry typeRegistry) {
        this(typeRegistry);
        // Runs after this(typeRegistry), so initComponents has already created the list and combo
        // that populate fills.
        setTableInfo(tableInfo);
    }

    /**
     * Rejects null, stores the table and fills the combo and list from it. Until this runs, the
     * list is empty, so selection events and Set clicks have no column to act on.
     */
    void setTableInfo(TableMapping tableInfo) {
        Preconditions.checkArgument(tableInfo != null,
                "Iellegal parameter");
        this.tableInfo = tableInfo;
        populate();
    }

    private void populate() {
        // Both listeners return early while these flags are false. Filling the combo or the list
        // therefore cannot trigger onTypeChanged or onColumnSelected against a half-filled panel.
        // The flags are restored once filling is done.
        selectionEnabled = false;
        typeEnabled = false;
        CatalogComboLoader.fillCombo(typeCombo, typeRegistry.getTypes());
        tableNameLabel.setText(tableInfo.toString());
        List list = tableInfo.getColumns();
        // The entries added next are the objects that onColumnSelected later casts to
        // ExportContext; the renderer only decides how they are drawn.
        columnList.setCellRenderer(new ColumnCellRenderer());
        ListModelHelper.addElements(columnList, list);
        selectionEnabled = true;
        typeEnabled = true;
    }

    /**
     * Guards for onColumnSelected and onTypeChanged. Both start true, and populate clears them
     * only around refilling.
     */
    private boolean selectionEnabled = true;
    private boolean typeEnabled = true;

    private void initComponents() {
        listScrollPane = new javax.swing.JScrollPane();
        columnList = new javax.swing.JList(new DefaultListModel());
        tableNameLabel = new javax.swing.JLabel();
        editPanel = new javax.swing.JPanel();
        columnNameLabel = new javax.swing.JLabel();
        columnNameValue = new javax.swing.JLabel();
        columnTypeLabel = new javax.swing.JLabel();
        hiddenLabel = new javax.swing.JLabel();
        newColumnTypeLabel = new javax.swing.JLabel();
        typeCombo = new javax.swing.JComboBox();
        columnSizeLabel = new javax.swing.JLabel();
        columnTypeValue = new javax.swing.JLabel();
        newColumnSizeLabel = new javax.swing.JLabel();
        newScaleField = new javax.swing.JTextField();
        columnScaleLabel = new javax.swing.JLabel();
        columnSizeValue = new javax.swing.JLabel();
        newColumnScaleLabel = new javax.swing.JLabel();
        newSizeField = new javax.swing.JTextField();
        setColumnButton = new javax.swing.JButton();
        columnScaleValue = new javax.swing.JLabel();
        sizeRequiredMarker = new javax.swing.JLabel();
        scaleRequiredMarker = new javax.swing.JLabel();

        setLayout(new java.awt.BorderLayout());

        columnList.addListSelectionListener(new javax.swing.event.ListSelectionListener() {
            public void valueChanged(javax.swing.event.ListSelectionEvent evt) {
                onColumnSelected(evt);
            }
        });

        listScrollPane.setViewportView(columnList);

        add(listScrollPane, java.awt.BorderLayout.CENTER);

        tableNameLabel.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        tableNameLabel.setPreferredSize(new java.awt.Dimension(48, 20));
        add(tableNameLabel, java.awt.BorderLayout.NORTH);

        // editPanel has no layout manager, so every child below is placed by its own setBounds
        // call. Moving or resizing a control means editing these coordinates by hand, and the
        // panel height comes from the preferred size set next.
        editPanel.setLayout(null);

        editPanel.setPreferredSize(new java.awt.Dimension(100, 136));
        columnNameLabel.setText("Column Name:");
        editPanel.add(columnNameLabel);
        columnNameLabel.setBounds(15, 8, 72, 15);

        editPanel.add(columnNameValue);
        columnNameValue.setBounds(96, 8, 128, 20);

        columnTypeLabel.setText("Column Type:");
        editPanel.add(columnTypeLabel);
        columnTypeLabel.setBounds(15, 36, 72, 15);

        // Added with zero width and height, so it takes no visible space.
        editPanel.add(hiddenLabel);
        hiddenLabel.setBounds(96, 92, 0, 0);

        newColumnTypeLabel.setText("New Column Type:");
        editPanel.add(newColumnTypeLabel);
        newColumnTypeLabel.setBounds(235, 36, 96, 15);

        // Fires both on user picks and on the programmatic selections made in onColumnSelected.
        // The size and scale fields therefore follow whichever type ends up selected.
        typeCombo.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onTypeChanged(evt);
            }
        });

        editPanel.add(typeCombo);
        typeCombo.setBounds(340, 36, 180, 23);

        columnSizeLabel.setText("Column Size:");
        editPanel.add(columnSizeLabel);
        columnSizeLabel.setBounds(15, 64, 72, 15);

        editPanel.add(columnTypeValue);
        columnTypeValue.setBounds(96, 36, 128, 20);

        newColumnSizeLabel.setText("New Column Size:");
        editPanel.add(newColumnSizeLabel);
        newColumnSizeLabel.setBounds(235, 64, 96, 15);

        editPanel.add(newScaleField);
        newScaleField.setBounds(340, 92, 56, 21);

        columnScaleLabel.setText("Column Scale:");
        editPanel.add(columnScaleLabel);
        columnScaleLabel.setBounds(15, 92, 78, 15);

        editPanel.add(columnSizeValue);
        columnSizeValue.setBounds(96, 64, 52, 20);

        newColumnScaleLabel.setText("New Column Scale:");
        editPanel.add(newColumnScaleLabel);
        newColumnScaleLabel.setBounds(235, 92, 102, 15);

        editPanel.add(newSizeField);
        newSizeField.setBounds(340, 64, 56, 21);

        setColumnButton.setText("Set This Column");
        setColumnButton.setMargin(new java.awt.Insets(2, 0, 2, 0));
        setColumnButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onSetColumnClicked(evt);
            }
        });

        editPanel.add(setColumnButton);
        setColumnButton.setBounds(420, 90, 100, 25);

        editPanel.add(columnScaleValue);
        columnScaleValue.setBounds(96, 92, 52, 20);

        sizeRequiredMarker.setForeground(new java.awt.Color(255, 0, 102));
        sizeRequiredMarker.setText("*");
        editPanel.add(sizeRequiredMarker);
        sizeRequiredMarker.setBounds(400, 68, 6, 15);

        scaleRequiredMarker.setForeground(new java.awt.Color(255, 0, 102));
        scaleRequiredMarker.setText("*");
        editPanel.add(scaleRequiredMarker);
        scaleRequiredMarker.setBounds(400, 96, 12, 15);

        add(editPanel, java.awt.BorderLayout.SOUTH);

    }

    /**
     * Applies the edited type, size and scale to the selected column in stages: the table's type
     * check, integer parsing of each non-empty field, the required-size checks,
     * PrecisionInfo.validate, and finally setColumnFormat. The first stage that fails shows an
     * error dialog and returns without changing the column. Exceptions from setColumnFormat go to
     * showError.
     */
    private void onSetColumnClicked(ActionEvent evt) {
        if (selectedColumn == null) {
            return;
        }
        DataType dataType = (DataType) typeCombo.getSelectedItem();
        // A non-null return is the table's reason for refusing this type for the column, and it is
        // shown unchanged.
        String errorMessage = tableInfo.checkColumnType(selectedColumn, dataType);
        if (errorMessage != null) {
            JOptionPane.showMessageDialog(this, errorMessage, "ERROR", JOptionPane.ERROR_MESSAGE);
            return;
        }

        // -1234567 marks a size or scale that was left empty
        int precision = -1234567;
        int scale = -1234567;
        // Blank or whitespace-only fields keep the empty marker instead of being parsed.
        String text = newSizeField.getText().trim();
        String text2 = newScaleField.getText().trim();
        if (text.length() >0) {
            // Example: "12" or " 12 " gives 12 because of the trim. "abc" or "1.5" throws, the
            // dialog names the text, and nothing is changed.
            try {
                precision = Integer.parseInt(text);
            } catch (Exception ex) {
                JOptionPane.showMessageDialog(this, "Sorry, " + text +
                        " is not a valid integer", "ERROR", JOptionPane.ERROR_MESSAGE);
                return;
            }
        }
        if (text2.length() >0) {
            try {
                scale = Integer.parseInt(text2);
            } catch (Exception ex) {
                JOptionPane.showMessageDialog(this, "Sorry, " + text2 +
                        " is not a valid integer", "ERROR", JOptionPane.ERROR_MESSAGE);
                return;
            }
        }
        // The chosen type's PrecisionInfo decides which of the two values must be present.
        PrecisionInfo info = dataType.getPrecisionInfo();
        // A type with a precision must get a size, so a blank size field stops here.
        if (precision == -1234567 &&
                info.hasPrecision()) {
            JOptionPane.showMessageDialog(
                    this, "Sorry, you should supply the size for the data type you selected", "ERROR",
                    JOptionPane.ERROR_MESSAGE);
            return;
        }
        // Types with a scale are also stopped when the size is blank. The scale value itself is
        // checked only inside validate below.
        if (precision == -1234567 &&
                info.hasScale()) {
            JOptionPane.showMessageDialog(
                    this, "Sorry, you should supply the size for the data type you selected", "ERROR",
                    JOptionPane.ERROR_MESSAGE);
            return;
        }
        // A blank field reaches validate as the marker, so validate sees whether each value was
        // supplied. A non-null result is the message to show. Example: size "10" with a blank
        // scale passes 10 and the marker.
        String scaleErrorMessage = info.validate(precision, scale);
        if (scaleErrorMessage != null) {
            JOptionPane.showMessageDialog(this, scaleErrorMessage, "ERROR",
                    JOptionPane.ERROR_MESSAGE);
            return;
        }
        try {
            // Reached only after every check above passes. Any exception raised while applying the
            // format is reported through the inherited showError rather than a dialog here.
            selectedColumn.setColumnFormat(dataType, precision, scale);
        } catch (Exception ex) {
            showError(ex);
        }
    }

    /**
     * Enables the size and scale fields, and shows their markers, according to whether the
     * selected type has a precision and a scale. A null item leaves them as they were.
     */
    private void onTypeChanged(java.awt.event.ActionEvent evt) {
        if (!typeEnabled) {
            return;
        }
        DataType type = (DataType) typeCombo.getSelectedItem();
        if (type == null) {
            return;
        }

        PrecisionInfo info = type.getPrecisionInfo();
        newSizeField.setEnabled(info.hasPrecision());
        newScaleField.setEnabled(info.hasScale());
        sizeRequiredMarker.setVisible(info.hasPrecision());
        scaleRequiredMarker.setVisible(info.hasScale());
    }

    /**
     * Loads the selected column into the panel. The source column fills the read-only labels, the
     * destination column picks the combo item and fills the two fields, and the table's column
     * state then decides whether editing is allowed. A cleared selection only disables the Set
     * button.
     */
    private void onColumnSelected(javax.swing.event.ListSelectionEvent evt) {
        if (!selectionEnabled) {
            return;
        }
        selectedColumn = (ExportContext) columnList.getSelectedValue();
        if (selectedColumn == null) {
            setColumnButton.setEnabled(false);
            return;
        }

        // Either side may be null. A missing side shows empty text, so no value from the
        // previously selected column remains.
        ColumnMeta sourceColumn = selectedColumn.getSourceTables();
        ColumnMeta dstColumn = selectedColumn.getTargetTables();
        boolean srcColHasValue = (sourceColumn != null);
        columnNameValue.setText(srcColHasValue ? sourceColumn.getName() : "");
        columnTypeValue.setText(srcColHasValue
                ? sourceColumn.getDataType().getTypeName() : "");
        columnSizeValue.setText(srcColHasValue
                ? sourceColumn.getPrecisionString() : "");
        columnScaleValue.setText(srcColHasValue
                ? sourceColumn.getScaleString() : "");

        boolean dstColHasValue = (dstColumn != null);
        // The destination type is selected only if the combo holds it; otherwise the combo is
        // cleared. Because onTypeChanged ignores a null item, the fields then keep their previous
        // enabled state.
        if (dstColHasValue &&
                CatalogComboLoader.contains(typeCombo, dstColumn.getDataType())) {
            typeCombo.setSelectedItem(dstColumn.getDataType());
        } else {
            typeCombo.setSelectedIndex(-1);
        }

        newSizeField.setText(dstColHasValue
                ? dstColumn.getPrecisionString() : "");
        newScaleField.setText(dstColHasValue
                ? dstColumn.getScaleString() : "");

        // An active column state disables every edit control, overriding what onTypeChanged just
        // set. Otherwise only the button and combo are enabled, and the fields stay as
        // onTypeChanged set them for the selected type.
        if (tableInfo.getColumnState().isActive()) {
            setColumnButton.setEnabled(false);
            typeCombo.setEnabled(false);
            newSizeField.setEnabled(false);
            newScaleField.setEnabled(false);
        } else {
            setColumnButton.setEnabled(true);
            typeCombo.setEnabled(true);
        }
    }
}
