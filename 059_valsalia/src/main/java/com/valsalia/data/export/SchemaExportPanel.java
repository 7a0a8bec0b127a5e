/*
 * Lets the user pick a source catalog and schema, choose tables from it and assign them to a
 * target namespace for export. It can also create a new target schema, or database, on the spot.
 * Choosing a source fills the table list from exportRegistry, and the >> and << buttons ask
 * exportRegistry to add or remove tables. onFilterChanged and onFlagChanged move a mapping's
 * entries between the source list and the exported list. initialize fills both combos and decides
 * whether the table space field is shown and what the create button says.
 */
package com.valsalia.data.export;

import com.valsalia.common.CheckResult;
import com.valsalia.sql.metadata.Namespace;
import com.valsalia.sql.metadata.SchemaName;
import com.valsalia.ui.util.ComboBoxUtil;
import com.valsalia.ui.util.ListUtil;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import org.jdesktop.layout.GroupLayout;

public class SchemaExportPanel extends BasePanel {
  private JLabel destLabel;
  private JLabel exportedLabel;
  private JList destList;
  private JScrollPane sourceScroll;
  private JScrollPane destScroll;
  private JTextField newNameField;
  private JButton moveLeftButton;
  private JComboBox sourceCombo;
  private JList sourceList;
  private JLabel tableSpaceLabel;
  /**
   * This word fills the create button text and the messages. initialize sets it to "Database"
   * for Access.
   */
  String objectKind = "Schema";
  private JTextField tableSpaceField;

  /**
   * Guards onSourceCatalogChanged: while this is false, selection events from the source combo are
   * ignored.
   */
  private boolean ready = true;
  private JButton moveRightButton;
  private JButton createButton;
  private JComboBox targetCombo;
  private JLabel sourceLabel;
  private JLabel tableListLabel;

  protected void initialize(TableExporter exporter) {
    super.initialize(exporter);
    // Ready is switched off while the combos are refilled, so any source-combo events fired during
    // the refill do not reload the table list.
    setReady(false);
    ComboBoxUtil.setItems(this.sourceCombo, exportRegistry.getSourceTables());
    ComboBoxUtil.setItems(this.targetCombo, exportRegistry.getTargetOptions());
    setReady(true);
    // Once ready is back on, selecting the first catalog lets the combo's listener load its
    // tables. An empty combo leaves the table list empty.
    if (this.sourceCombo.getItemCount() > 0) {
      this.sourceCombo.setSelectedIndex(0);
    }
    String productName = exportRegistry.getTargetDatabase().getDialectName();
    // Only Oracle needs a table space; Access calls a schema a database
    if (productName.indexOf("ORACLE") >= 0) {
      this.tableSpaceLabel.setVisible(true);
      this.tableSpaceField.setVisible(true);
    } else {
      this.tableSpaceLabel.setVisible(false);
      this.tableSpaceField.setVisible(false);
      if (productName.indexOf("ACCESS") >= 0) {
        this.objectKind = "Database";
      }
    }
    // Runs after objectKind is settled and replaces the "Create Database" text set in
    // initComponents.
    this.createButton.setText("Create " + this.objectKind);
  }

  public SchemaExportPanel() {
    initComponents();
  }

  /**
   * Builds the form: source label, combo and table list, then the >> and << buttons, then the
   * exported list. The target combo, new-name field, table space label and field, and create
   * button sit beneath.
   */
  private void initComponents() {
    this.sourceLabel = new JLabel();
    this.sourceCombo = new JComboBox();
    this.sourceScroll = new JScrollPane();
    this.sourceList = new JList(new DefaultListModel());
    this.tableListLabel = new JLabel();
    this.destLabel = new JLabel();
    this.targetCombo = new JComboBox();
    this.destScroll = new JScrollPane();
    this.destList = new JList(new DefaultListModel());
    this.moveRightButton = new JButton();
    this.moveLeftButton = new JButton();
    this.exportedLabel = new JLabel();
    this.newNameField = new JTextField();
    this.createButton = new JButton();
    this.tableSpaceLabel = new JLabel();
    this.tableSpaceField = new JTextField();

    this.sourceLabel.setText("Select Source Catalog & Schema:");

    // Every source selection change reloads the source table list through onSourceCatalogChanged.
    this.sourceCombo.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        SchemaExportPanel.this.onSourceCatalogChanged(event);
      }

    });
    this.sourceScroll.setViewportView(this.sourceList);

    this.tableListLabel.setText("Table List");

    this.destLabel.setText("Select Dest");

    this.destScroll.setViewportView(this.destList);

    this.moveRightButton.setText(">>");
    this.moveRightButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        SchemaExportPanel.this.onAddClicked(event);
      }
    });
    this.moveLeftButton.setText("<<");
    this.moveLeftButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent event) {
        SchemaExportPanel.this.onRemoveClicked(event);
      }

    });
    this.exportedLabel.setText("Exported Table List");

    // Caps the name field at 200px wide and leaves its height unbounded.
    this.newNameField.setMaximumSize(new Dimension(200, 2147483647));

    this.createButton.setText("Create Database");
    this.createButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        SchemaExportPanel.this.onCreateClicked(event);
      }
    });
    this.tableSpaceLabel.setText("TableSpace");
    this.tableSpaceLabel.setToolTipText("Set the table space which this user's object will use");

    // Default table space, which is only checked when the field is visible.
    this.tableSpaceField.setText("USERS");

    GroupLayout layout = new GroupLayout(this);
    setLayout(layout);

    // Horizontal: the labels and create button go in the first column, the combos and source list
    // in the second with the move buttons beside them, and the destination list last. -1 means
    // default size, -2 preferred size, and 32767 lets a component grow.
    layout.setHorizontalGroup(layout.createParallelGroup(1).add(layout.createSequentialGroup().addContainerGap().add(layout.createParallelGroup(1).add(layout.createParallelGroup(1, false).add(this.destLabel, -1, -1, 32767).add(this.tableListLabel, -1, -1, 32767).add(this.sourceLabel, -2, 100, 32767)).add(this.createButton, -2, 125, -2)).addPreferredGap(0, -1, 32767).add(layout.createParallelGroup(1, false).add(layout.createSequentialGroup().add(layout.createParallelGroup(1, false).add(this.sourceCombo, 0, -1, 32767).add(this.sourceScroll, -1, 177, 32767).add(this.targetCombo, 0, -1, 32767)).addPreferredGap(0).add(layout.createParallelGroup(1).add(this.moveRightButton, -2, 62, -2).add(this.moveLeftButton, -2, 62, -2))).add(2, layout.createSequentialGroup().add(this.newNameField, -1, -1, 32767).addPreferredGap(0).add(this.tableSpaceLabel, -2, 60, -2).addPreferredGap(0).add(this.tableSpaceField, -2, 89, -2))).addPreferredGap(0).add(layout.createParallelGroup(2).add(this.destScroll, -1, 142, 32767).add(1, this.exportedLabel, -2, 133, -2)).addContainerGap()));

    // Vertical: the move buttons sit 117px apart beside the source list, which prefers 409px,
    // while the destination list spans the full height at a preferred 467px.
    layout.setVerticalGroup(layout.createParallelGroup(1).add(layout.createSequentialGroup().addContainerGap().add(layout.createParallelGroup(1).add(layout.createParallelGroup(3).add(this.sourceCombo, -2, -1, -2).add(this.exportedLabel)).add(this.sourceLabel)).addPreferredGap(0).add(layout.createParallelGroup(1).add(layout.createSequentialGroup().add(layout.createParallelGroup(1).add(layout.createSequentialGroup().add(this.moveRightButton).add(117, 117, 117).add(this.moveLeftButton)).add(this.tableListLabel).add(this.sourceScroll, -1, 409, 32767)).addPreferredGap(0).add(layout.createParallelGroup(1).add(this.destLabel, -2, 19, -2).add(this.targetCombo, -2, -1, -2)).addPreferredGap(0).add(layout.createParallelGroup(3).add(this.createButton, -2, 23, -2).add(this.tableSpaceField, -2, -1, -2).add(this.tableSpaceLabel, -1, -1, 32767).add(this.newNameField, -2, -1, -2))).add(this.destScroll, -1, 467, 32767)).addContainerGap()));
  }

  /**
   * Both inputs are trimmed. An empty name always blocks, while an empty table space blocks only
   * when its field is shown, which is the Oracle case. On success the returned namespace is added
   * to the target combo and selected, so the next >> uses it. A null result shows a failure
   * message and changes nothing.
   */
  private void onCreateClicked(ActionEvent event) {
    String newName = this.newNameField.getText().trim();
    String tableSpace = this.tableSpaceField.getText().trim();
    if (newName.length() == 0) {
      JOptionPane.showMessageDialog(this, "Please input the new " + this.objectKind + " name,", "ERROR", 0);
      return;
    }
    if ((tableSpace.length() == 0) && (this.tableSpaceField.isVisible())) {
      JOptionPane.showMessageDialog(this, "Please input the table space  name,", "ERROR", 0);

      return;
    }
    Namespace namespace = exportRegistry.lookupTable(newName, tableSpace);
    if (namespace != null) {
      JOptionPane.showMessageDialog(this, "Successed to create this " + this.objectKind.toLowerCase() + ", now you can exported data to it.");
      this.targetCombo.addItem(namespace);
      this.targetCombo.setSelectedItem(namespace);
    } else {
      JOptionPane.showMessageDialog(this, "Cann't create this " + this.objectKind.toLowerCase() + ",it maybe existed in database.");
    }
  }

  /**
   * Passes every selected exported entry to exportRegistry in one call. Removing entries from
   * destList happens in onFlagChanged, not here.
   */
  private void onRemoveClicked(ActionEvent event) {
    Object[] selectedTargets = this.destList.getSelectedValues();
    if (selectedTargets.length == 0) {
      JOptionPane.showMessageDialog(this, "You haven't assigh the target table for operate", "Error", 0);
      return;
    }
    exportRegistry.removeItems(selectedTargets);
  }

  /**
   * Requires a target namespace and at least one selected source table. Each table is offered to
   * exportRegistry with the same target. A false result marks a conflict and the loop continues,
   * while an exception shows the error and stops without undoing earlier additions. Example: if
   * the second of three tables returns false, the loop ends with one warning dialog.
   */
  private void onAddClicked(ActionEvent event) {
    Namespace sourceCatalog = (Namespace) this.sourceCombo.getSelectedItem();
    Namespace targetCatalog = (Namespace) this.targetCombo.getSelectedItem();
    if (targetCatalog == null) {
      JOptionPane.showMessageDialog(this, "You haven't assigh the export target", "Error", 0);
      return;
    }
    Object[] selectedTables = this.sourceList.getSelectedValues();
    if (selectedTables.length == 0) {
      JOptionPane.showMessageDialog(this, "You haven't assigh the source table", "Error", 0);
      return;
    }
    // Used as a flag: set to 1 when any table was not added, and tested once after the loop.
    int counter = 0;
    for (int i = 0; i < selectedTables.length; i++) {
      boolean added = false;
      try {
        added = exportRegistry.addTable((SchemaName) selectedTables[i], targetCatalog);
      } catch (Exception e) {
        showError(e);
        return;
      }
      if (!added) {
        counter = 1;
      }
    }
    if (counter != 0)
      JOptionPane.showMessageDialog(this, "Some selected table haven't  set exported successfully for other table have set to export the same target ", "WARNING", 2);
  }

  private void setReady(boolean ready) {
    this.ready = ready;
  }

  /**
   * Clears the list first, so a null selection leaves it empty. Otherwise the list shows the
   * tables that getNewTables returns for the chosen catalog.
   */
  private void onSourceCatalogChanged(ActionEvent event) {
    if (!this.ready) {
      return;
    }
    ListUtil.clear(this.sourceList);
    Namespace sourceCatalog = (Namespace) this.sourceCombo.getSelectedItem();
    if (sourceCatalog == null) {
      return;
    }
    ListUtil.addAll(this.sourceList, exportRegistry.getNewTables(sourceCatalog));
  }

  /**
   * The panel counts as ready only once at least one mapping is in the exported list.
   */
  public CheckResult checkReady() {
    if (ListUtil.getSize(this.destList) == 0) {
      return new CheckResult(false, "You haven't assign any table which would export the target database");
    }
    return CheckResult.OK;
  }

  /**
   * Always returns null, since this panel supplies no value of its own.
   */
  public Object getValue()
    throws Exception {
    return null;
  }

  /**
   * Adds the mapping to the exported list and removes its source table from the source list if it
   * is shown there. Always returns false.
   */
  public boolean onFilterChanged(TableMapping mapping, TableRef tableRef) {
    ListUtil.addElement(this.destList, mapping);
    int i = ListUtil.indexOf(this.sourceList, mapping.getSourceTable());
    if (i >= 0) {
      ListUtil.removeElementAt(this.sourceList, i);
    }
    return false;
  }

  /**
   * The reverse of onFilterChanged. It drops the mapping from the exported list, and only when the
   * source table belongs to the currently selected catalog (compared by reference) puts the table
   * back in the source list, unless it is already there.
   */
  public boolean onFlagChanged(TableMapping mapping, boolean flag) {
    ListUtil.removeElement(this.destList, mapping);
    if (mapping.usesCatalog((Namespace) this.sourceCombo.getSelectedItem())) {
      SchemaName sourceTable = mapping.getSourceTable();
      int i = ListUtil.indexOf(this.sourceList, sourceTable);
      if (i < 0) {
        ListUtil.addElement(this.sourceList, sourceTable);
      }
    }
    return false;
  }
}
