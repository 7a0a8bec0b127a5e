/*
 * Wizard page for reviewing and pruning the export mappings held in exportRegistry. The left list
 * shows TableRef source tables. Selecting one or more of them rebuilds the right list with every
 * TableMapping that getItemList returns for them. Two buttons then remove either the selected
 * mappings or all mappings of the selected tables, after a confirmation dialog. Both lists stay
 * empty until initialize calls initLists, and onFilterChanged and onFlagChanged patch the lists in
 * place as mappings come and go.
 */
package com.valsalia.data.export;

import com.valsalia.ui.util.ListUtil;
import com.valsalia.wizard.StepResult;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

public class ExportConfigPanel extends BasePanel {

    /**
     * Creates new form ExportConfigPanel
     */
    public ExportConfigPanel() {
        initComponents();
    }

    /**
     * initLists reads exportRegistry, so it is called only after super.initialize(exporter) has
     * run.
     */
    protected void initialize(TableExporter exporter) {
        super.initialize(exporter);
        initLists();
    }

    private void initLists() {
        // The renderer paints a source table red when more than one mapping exports it, so it
        // needs this panel to reach exportRegistry.
        sourceTableList.setCellRenderer(new SourceTableRenderer(this));
        // Clearing first makes a repeated initialize replace the rows instead of appending
        // duplicates. The right list is emptied because nothing is selected in the fresh source
        // list.
        ListUtil.clear(sourceTableList);
        ListUtil.addElements(sourceTableList, exportRegistry.iterateTables());
        ListUtil.clear(targetTableList);
        // Both remove buttons start disabled and are turned on only by the selection listeners
        // once a row is picked.
        removeSelectedButton.setEnabled(false);
        removeTargetButton.setEnabled(false);
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    private void initComponents() {

        descriptionLabel = new JLabel();
        targetLabel = new JLabel();
        sourceLabel = new JLabel();
        targetScroll = new JScrollPane();
        targetTableList = new JList(new DefaultListModel());
        sourceScroll = new JScrollPane();
        sourceTableList = new JList(new DefaultListModel());
        removeSelectedButton = new JButton();
        removeTargetButton = new JButton();
        removeTargetHint = new JLabel();
        removeSelectedHint = new JLabel();

        descriptionLabel.setForeground(new Color(0, 153, 153));
        descriptionLabel.setText("<html>Please check the data export config,if anything is ok,please click the Next button </htmll>");

        targetLabel.setText("Target Table");

        sourceLabel.setText("Source Table");

        // Picking mappings in the right-hand list only toggles the remove-selected button.
        targetTableList.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent evt) {
                onTargetSelectionChanged(evt);
            }
        });
        targetScroll.setViewportView(targetTableList);

        // Picking source tables rebuilds the right-hand list, which keeps the two lists linked.
        sourceTableList.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent evt) {
                onSourceSelectionChanged(evt);
            }
        });
        sourceScroll.setViewportView(sourceTableList);

        removeSelectedButton.setText("Remove the selected table");
        removeSelectedButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onRemoveSelectedClicked(evt);
            }
        });

        removeTargetButton.setText("Remove the target table");
        removeTargetButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onRemoveTargetClicked(evt);
            }
        });

        removeTargetHint.setText("<html>Remove the target table will remove all configed table which export the target table</html>");
        removeTargetHint.setVerticalAlignment(SwingConstants.TOP);

        removeSelectedHint.setText("<html>Remove the selected table will remove the selected exported table config</html>");
        removeSelectedHint.setVerticalAlignment(SwingConstants.TOP);

        // There are two columns separated by a fixed 45-pixel gap, with 27 and 21 pixel margins.
        // The left column stacks targetLabel, sourceScroll, removeTargetButton and
        // removeTargetHint. The right column stacks sourceLabel, targetScroll,
        // removeSelectedButton and removeSelectedHint. The description spans both columns.
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, layout.createSequentialGroup()
                .add(27, 27, 27)
                .add(layout.createParallelGroup(GroupLayout.TRAILING)
                    .add(GroupLayout.LEADING, descriptionLabel, 0, 0, Short.MAX_VALUE)
                    .add(layout.createSequentialGroup()
                        .add(layout.createParallelGroup(GroupLayout.TRAILING)
                            .add(sourceScroll, GroupLayout.DEFAULT_SIZE, 214, Short.MAX_VALUE)
                            .add(GroupLayout.LEADING, removeTargetHint, 0, 0, Short.MAX_VALUE)
                            .add(GroupLayout.LEADING, targetLabel, GroupLayout.PREFERRED_SIZE, 166, GroupLayout.PREFERRED_SIZE)
                            .add(removeTargetButton, GroupLayout.DEFAULT_SIZE, 214, Short.MAX_VALUE))
                        .add(45, 45, 45)
                        .add(layout.createParallelGroup(GroupLayout.TRAILING)
                            .add(removeSelectedHint, GroupLayout.DEFAULT_SIZE, 235, Short.MAX_VALUE)
                            .add(removeSelectedButton, GroupLayout.DEFAULT_SIZE, 235, Short.MAX_VALUE)
                            .add(sourceLabel, GroupLayout.DEFAULT_SIZE, 235, Short.MAX_VALUE)
                            .add(targetScroll, GroupLayout.DEFAULT_SIZE, 235, Short.MAX_VALUE))))
                .add(21, 21, 21))
        );
        // Vertically the description is fixed at 58 pixels. Labels, buttons and hints each share a
        // baseline row, and only the two scroll panes grow, starting from 166 pixels.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .add(descriptionLabel, GroupLayout.PREFERRED_SIZE, 58, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(targetLabel)
                    .add(sourceLabel))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.LEADING)
                    .add(targetScroll, GroupLayout.DEFAULT_SIZE, 166, Short.MAX_VALUE)
                    .add(sourceScroll, GroupLayout.DEFAULT_SIZE, 166, Short.MAX_VALUE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(removeTargetButton)
                    .add(removeSelectedButton))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(removeTargetHint)
                    .add(removeSelectedHint))
                .addContainerGap())
        );
    }

    /**
     * The button is enabled for any non-empty selection, including several rows at once, since the
     * remove handler deletes every selected value.
     */
    private void onTargetSelectionChanged(ListSelectionEvent evt) {
        Object[] objects = targetTableList.getSelectedValues();
        removeSelectedButton.setEnabled(objects.length > 0);
    }

    /**
     * The right list becomes getItemList for each selected table, concatenated in selection order.
     * For example, two selected tables with 2 and 1 mappings give 3 rows. An empty selection
     * leaves the list empty and disables removeTargetButton.
     */
    private void onSourceSelectionChanged(ListSelectionEvent evt) {
        Object[] objects = sourceTableList.getSelectedValues();
        removeTargetButton.setEnabled(objects.length > 0);
        ListUtil.clear(targetTableList);
        for (int i = 0; i < objects.length; i++) {
            Object object = objects[i];
            TableRef table = (TableRef) object;
            List list = exportRegistry.getItemList(table);
            ListUtil.addAll(targetTableList, list);
        }
        // The rebuilt right list has no selection yet, so the remove-selected button is turned off
        // again.
        removeSelectedButton.setEnabled(false);
    }

    /**
     * Deletes the mappings selected in the right list, but only after the user answers Yes. No, or
     * closing the dialog, leaves exportRegistry untouched. This method does not edit either list
     * itself.
     */
    private void onRemoveSelectedClicked(ActionEvent evt) {
        Object[] objects = targetTableList.getSelectedValues();
        if (objects.length < 0) {
            JOptionPane.showMessageDialog(this, "You haven't select any element to operate", "Error", JOptionPane.ERROR_MESSAGE);
            return;
        }
        int result = JOptionPane.showConfirmDialog(this, "<html>Do you really want to delete the configs which exported to the target tables you selected?</html>", "Confirm", JOptionPane.YES_NO_OPTION);
        if (result == JOptionPane.YES_OPTION) {
            exportRegistry.removeItems(objects);
        }
    }

    /**
     * Gathers every mapping of every selected source table into one array and removes them in a
     * single removeItems call. For example, tables with 2 and 3 mappings remove 5 entries. Any
     * answer other than Yes skips the removal.
     */
    private void onRemoveTargetClicked(ActionEvent evt) {
        Object[] objects = sourceTableList.getSelectedValues();
        if (objects.length < 0) {
            JOptionPane.showMessageDialog(this, "You haven't select any element to operate", "Error", JOptionPane.ERROR_MESSAGE);
            return;
        }
        int result = JOptionPane.showConfirmDialog(this, "Do you really want all configs which exported to your table", "Confirm", JOptionPane.YES_NO_OPTION);
        if (result == JOptionPane.YES_OPTION) {
            List list = new ArrayList();
            for (int i = 0; i < objects.length; i++) {
                Object object = objects[i];
                TableRef table = (TableRef) object;
                List tseList = exportRegistry.getItemList(table);
                list.addAll(tseList);
            }
            // The array is typed TableMapping[], so every element from getItemList must be a
            // TableMapping or toArray throws ArrayStoreException.
            exportRegistry.removeItems(list.toArray(new TableMapping[0]));
        }
    }

    /**
     * This page has no required input, so it always lets the wizard continue.
     */
    public StepResult checkReady() {
        return StepResult.CONTINUE;
    }

    public Object getValue() throws Exception {
        return null;
    }

    /**
     * Called when a mapping is added for table. An unknown table is appended to the source list. A
     * known table that is currently selected gets the mapping appended to the right list, matching
     * what onSourceSelectionChanged would build. A known but unselected table changes nothing
     * visible. Always returns false.
     */
    public boolean onFilterChanged(TableMapping mapping, TableRef table) {
        int index = ListUtil.indexOf(sourceTableList, table);
        if (index < 0) {
            ListUtil.addElement(sourceTableList, table);
        } else {
            if (ListUtil.isSelectedIndex(sourceTableList, index)) {
                ListUtil.addElement(targetTableList, mapping);
            }
        }
        return false;
    }

    /**
     * Called when a mapping is dropped: it leaves the right list, and when onTarget is true,
     * mapping.getFilter() leaves the source list too. The repaint lets SourceTableRenderer
     * recolour rows whose mapping count may have fallen to one or less.
     */
    public boolean onFlagChanged(TableMapping mapping, boolean onTarget) {
        ListUtil.removeElement(targetTableList, mapping);
        if (onTarget) {
            ListUtil.removeElement(sourceTableList, mapping.getFilter());
        }
        sourceTableList.repaint();
        return false;
    }

    private JLabel descriptionLabel;
    private JLabel targetLabel;
    private JLabel sourceLabel;
    private JLabel removeTargetHint;
    private JLabel removeSelectedHint;
    private JScrollPane targetScroll;
    private JScrollPane sourceScroll;
    private JButton removeSelectedButton;
    private JButton removeTargetButton;
    /**
     * Holds TableRef rows, while targetTableList holds the TableMapping rows of the selected
     * tables.
     */
    private JList sourceTableList;
    private JList targetTableList;
}
