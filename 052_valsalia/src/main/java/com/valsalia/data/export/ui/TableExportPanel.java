/*
 * Lets the user move tables from a source schema into an export list held by the session's
 * TableLister, under a chosen target schema. The constructor takes the target, settings and lister
 * from the ExportSession, builds the form, then fills the source and target schema combos from
 * their Metadata. Picking either schema rebuilds the left table list: the source metadata's
 * tables, minus those the lister shows for that schema pair. The arrow buttons pass tables to the
 * lister and then rebuild both lists. Two listening flags keep the combo handlers quiet while
 * schemas load.
 */
package com.valsalia.data.export.ui;

import com.valsalia.data.export.exporter.ExportSession;
import com.valsalia.data.export.exporter.ExportSettings2;
import com.valsalia.data.export.exporter.ExportTarget;
import com.valsalia.data.export.exporter.TableDescriptor;
import com.valsalia.data.export.exporter.TableLister;
import com.valsalia.data.export.metadata.Metadata;
import com.valsalia.data.export.l.model.Qualifier;
import com.valsalia.data.export.l.model.Table;
import com.valsalia.data.export.jdbc.types.TypeRegistry;
import com.valsalia.data.export.schema.ColumnInfo;
import com.valsalia.data.export.schema.Link;
import com.valsalia.data.export.swing.ComboBoxUtil;
import com.valsalia.data.export.swing.SwingUtil;
import com.valsalia.data.export.swing.ListUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

/**
 * The form which help to add or remove the tables into export list.
 */
class TableExportPanel extends ExportStepPanel
{
    /**
     * Read in the constructor, where it supplies the source and target Metadata through
     * getSourceDialect and getTargetDialect.
     */
    ExportTarget sourceSchema = null;
    
    

    String schemaLabel = "Schema";
    

    /**
     * Set by loadTargetSchemas; it is the metadata the target combo was filled from.
     */
    private Metadata targetMeta;


    /**
     * Set by loadSourceSchemas; reloadTables also queries it for the tables of the selected source
     * schema.
     */
    private Metadata sourceMeta;

    /**
     * While false, the matching combo's action handler returns at once, so selection changes made
     * while a combo is being filled trigger no reload.
     */
    private boolean sourceListening = true;
    private boolean targetListening = true;

    /**
     * The export list shared with the session: the arrow buttons write to it, getLabel checks its
     * size, and both JLists are rebuilt from it.
     */
    private TableLister exportContext;
    
    /**
     * Session settings; its config supplies the type descriptor for the renderer and the column
     * editor, and the names used in the labels.
     */
    private ExportSettings2 session = null;


    /**
     * Returns null once the export list has at least one entry, and a warning text when its size
     * is zero.
     */
    public String getLabel()
    {
        if(exportContext.size()>0) 
        {
            return null;
            
        }
        else {
            return "You have not assign any table to execute export";
        }
    }

    /**
     * @param exportSession
     */
    public TableExportPanel(ExportSession exportSession) 
    {
        // The session is unpacked first, because the renderer, the labels and the schema loading
        // below all read these fields.
        super(exportSession);
        sourceSchema = exportSession.getTarget();
        session = exportSession.getStatus();
        exportContext = exportSession.getResult();
        // The components must exist before the renderer, the label texts and the combo items are
        // set on them.
        initComponents();
        // Despite its name, this local holds a ColumnInfo; its type descriptor is what the cell
        // renderer is given.
        ColumnInfo typeRegistry = session.getConfig().getTargetColumn();
        exportedTableList.setCellRenderer(new MappingCellRenderer(typeRegistry.getTypeDescriptor()));
        
        // Replaces the fixed texts set in initComponents with ones built from the config's source
        // and target names.
        updateLabels(session.getConfig());
        
        // Source is loaded before target. Both combos end with no selection, so the table list
        // stays empty until the user picks a source schema.
        loadSourceSchemas(sourceSchema.getSourceDialect());
        loadTargetSchemas(sourceSchema.getTargetDialect());
    }


    /**
     * @param link the link whose source and target names label the form
     */
    private void updateLabels(Link link)
    {
        // For example, a source name of "Schema" gives "Select Source Schema" and "Tables List in
        // this Schema".
        sourceLabel.setText("Select Source "+link.getSourceName());
        tableListLabel.setText("Tables List in this "+link.getSourceName());
        targetLabel.setText("select Target "+link.getTargetName());
    }


    /**
     * Fills the source schema combo box from the given metadata.
     */
    private void loadSourceSchemas(Metadata source)
    {
        // Quiet the source handler before items are added and the selection is cleared, so neither
        // change runs reloadTables.
        this.sourceListening = false;
        sourceMeta = source;
        try {
            ComboBoxUtil.addItems(sourceSchemaCombo, sourceMeta.getSchemas());
            // Index -1 leaves no schema selected, so the first reloadTables call returns early
            // with an empty table list.
            sourceSchemaCombo.setSelectedIndex(-1);
        } catch (SQLException e) {
            // On a SQLException the combo keeps whatever items were added before the failure, the
            // error goes to reportError, and the method goes on.
            this.reportError(e);
        }
        // Placed after the try block, so the handler is turned back on whether or not getSchemas
        // failed.
        this.sourceListening = true;
        
    }


    /**
     * Fills the target schema combo box from the given metadata.
     */
    private void loadTargetSchemas(Metadata target)
    {
        // Mirrors loadSourceSchemas for the target side, using targetListening to keep
        // targetSchemaChanged quiet during the load.
        this.targetListening = false;
        this.targetMeta = target;
        try {
            ComboBoxUtil.addItems(targetSchemaCombo,targetMeta.getSchemas());
            targetSchemaCombo.setSelectedIndex(-1);
            
        } catch (SQLException e) {
            this.reportError(e);
        }
        this.targetListening = true;
        
    }


    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents()
    {
        buttonGroup = new ButtonGroup();
        exportedPanel = new JPanel();
        exportedListLabel = new JLabel();
        exportedListScroll = new JScrollPane();
        // Both JLists are built on a DefaultListModel, so their items can be cleared and added
        // after creation.
        exportedTableList = new JList(new DefaultListModel());
        sortCombo = new JComboBox();
        sortLabel = new JLabel();
        targetExistsLabel = new JLabel();
        targetNotExistsLabel = new JLabel();
        multiLabel = new JLabel();
        statusLabel = new JLabel();
        westPanel = new JPanel();
        buttonsPanel = new JPanel();
        addButton = new JButton();
        addAllButton = new JButton();
        removeButton = new JButton();
        removeAllButton = new JButton();
        sourcePanel = new JPanel();
        sourceSelectPanel = new JPanel();
        sourceLabel = new JLabel();
        sourceSchemaCombo = new JComboBox();
        tableListPanel = new JPanel();
        tableListLabel = new JLabel();
        tableListScroll = new JScrollPane();
        tableList = new JList(new DefaultListModel());
        targetPanel = new JPanel();
        targetLabel = new JLabel();
        targetSchemaCombo = new JComboBox();
        createDatabaseButton = new JButton();

        setLayout(new BorderLayout());

        exportedPanel.setBorder(BorderFactory.createEtchedBorder());
        exportedPanel.setPreferredSize(new Dimension(280, 100));
        exportedListLabel.setText("Exported Table List");
        // Every click on the exported list reaches handleListClick, which ignores all but double
        // clicks.
        exportedTableList.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                handleListClick(evt);
            }
        });

        exportedListScroll.setViewportView(exportedTableList);

        // The order of these entries matters: refreshExportedList keeps the lister's order for
        // index 0 and passes indexes 1 to 4 to MappingComparator.
        sortCombo.setModel(new DefaultComboBoxModel(new String[] { "Original order", "Source table name", "Source schema name", "Target table name", "Target schema name" }));
        // Every change of sort order redraws only the exported list.
        sortCombo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                sortChanged(evt);
            }
        });

        sortLabel.setForeground(new Color(0, 51, 255));
        sortLabel.setText(" Sort by");
        targetExistsLabel.setIcon(new ImageIcon(""));
        targetExistsLabel.setText("target table exists");
        targetNotExistsLabel.setText("target table not exists");
        multiLabel.setText("multi ");
        statusLabel.setText("jLabel6");

        GroupLayout exportedPanelLayout = new GroupLayout(exportedPanel);
        exportedPanel.setLayout(exportedPanelLayout);
        exportedPanelLayout.setHorizontalGroup(
            exportedPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(exportedPanelLayout.createSequentialGroup()
                .addContainerGap()
                .add(exportedPanelLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(exportedListLabel, GroupLayout.PREFERRED_SIZE, 158, GroupLayout.PREFERRED_SIZE)
                    .add(exportedPanelLayout.createSequentialGroup()
                        .add(sortLabel)
                        .add(16, 16, 16)
                        .add(sortCombo, 0, 225, Short.MAX_VALUE))
                    .add(exportedPanelLayout.createParallelGroup(GroupLayout.TRAILING, false)
                        .add(GroupLayout.LEADING, exportedListScroll, GroupLayout.PREFERRED_SIZE, 283, GroupLayout.PREFERRED_SIZE)
                        .add(GroupLayout.LEADING, exportedPanelLayout.createSequentialGroup()
                            .add(exportedPanelLayout.createParallelGroup(GroupLayout.TRAILING, false)
                                .add(GroupLayout.LEADING, multiLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .add(GroupLayout.LEADING, targetExistsLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                            .add(28, 28, 28)
                            .add(exportedPanelLayout.createParallelGroup(GroupLayout.LEADING)
                                .add(statusLabel, GroupLayout.DEFAULT_SIZE, 141, Short.MAX_VALUE)
                                .add(targetNotExistsLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))))
                .addContainerGap())
        );
        exportedPanelLayout.setVerticalGroup(
            exportedPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(exportedPanelLayout.createSequentialGroup()
                .addContainerGap()
                .add(exportedListLabel)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(exportedPanelLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(sortLabel)
                    .add(sortCombo, GroupLayout.PREFERRED_SIZE, 19, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(exportedListScroll, GroupLayout.PREFERRED_SIZE, 331, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(exportedPanelLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(targetExistsLabel)
                    .add(targetNotExistsLabel))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(exportedPanelLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(multiLabel)
                    .add(statusLabel))
                .add(22, 22, 22))
        );
        // The exported list fills the center; the buttons and the source and target panels go into
        // westPanel on the left.
        add(exportedPanel, "Center");

        westPanel.setLayout(new BorderLayout());

        buttonsPanel.setBorder(BorderFactory.createEtchedBorder(0));
        buttonsPanel.setMaximumSize(new Dimension(50, 32767));
        buttonsPanel.setMinimumSize(new Dimension(50, 100));
        buttonsPanel.setPreferredSize(new Dimension(84, 100));
        // Button texts map to handlers: >> to addSelected, >>> to addAllSelected, << to
        // removeSelected and <<< to clearExports.
        addButton.setText(">>");
        addButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                addSelected(evt);
            }
        });

        addAllButton.setText(">>>");
        addAllButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                addAllSelected(evt);
            }
        });

        removeButton.setText("<<");
        removeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                removeSelected(evt);
            }
        });

        removeAllButton.setText("<<<");
        removeAllButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                clearExports(evt);
            }
        });

        GroupLayout buttonsPanelLayout = new GroupLayout(buttonsPanel);
        buttonsPanel.setLayout(buttonsPanelLayout);
        buttonsPanelLayout.setHorizontalGroup(
            buttonsPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(buttonsPanelLayout.createSequentialGroup()
                .add(buttonsPanelLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(addButton, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE)
                    .add(addAllButton, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE)
                    .add(removeButton, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE)
                    .add(removeAllButton, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        buttonsPanelLayout.setVerticalGroup(
            buttonsPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(buttonsPanelLayout.createSequentialGroup()
                .add(86, 86, 86)
                .add(addButton, GroupLayout.PREFERRED_SIZE, 24, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(addAllButton, GroupLayout.PREFERRED_SIZE, 24, GroupLayout.PREFERRED_SIZE)
                .add(135, 135, 135)
                .add(removeButton, GroupLayout.PREFERRED_SIZE, 24, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(removeAllButton, GroupLayout.PREFERRED_SIZE, 24, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(122, Short.MAX_VALUE))
        );
        // The buttons sit on westPanel's east edge, between the source panel and the exported
        // list.
        westPanel.add(buttonsPanel, "East");

        sourcePanel.setLayout(new BorderLayout());

        sourcePanel.setBorder(BorderFactory.createEtchedBorder());
        sourcePanel.setPreferredSize(new Dimension(210, 100));
        sourceSelectPanel.setMaximumSize(new Dimension(32767, 80));
        sourceSelectPanel.setPreferredSize(new Dimension(100, 60));
        sourceLabel.setText("Select Source Catalog & Schema:");
        // Picking a source schema reloads the table list, unless sourceListening is false.
        sourceSchemaCombo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                sourceSchemaChanged(evt);
            }
        });

        GroupLayout sourceSelectPanelLayout = new GroupLayout(sourceSelectPanel);
        sourceSelectPanel.setLayout(sourceSelectPanelLayout);
        sourceSelectPanelLayout.setHorizontalGroup(
            sourceSelectPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(sourceSelectPanelLayout.createSequentialGroup()
                .addContainerGap()
                .add(sourceSelectPanelLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(sourceLabel, GroupLayout.DEFAULT_SIZE, 189, Short.MAX_VALUE)
                    .add(sourceSchemaCombo, GroupLayout.PREFERRED_SIZE, 189, GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );
        sourceSelectPanelLayout.setVerticalGroup(
            sourceSelectPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(sourceSelectPanelLayout.createSequentialGroup()
                .addContainerGap()
                .add(sourceLabel)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(sourceSchemaCombo, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        // sourcePanel stacks schema selection on top, the table list in the middle and target
        // selection at the bottom.
        sourcePanel.add(sourceSelectPanel, "North");

        tableListLabel.setText("Table List");
        tableListScroll.setViewportView(tableList);

        GroupLayout tableListPanelLayout = new GroupLayout(tableListPanel);
        tableListPanel.setLayout(tableListPanelLayout);
        tableListPanelLayout.setHorizontalGroup(
            tableListPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(tableListPanelLayout.createSequentialGroup()
                .addContainerGap()
                .add(tableListPanelLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(tableListScroll, GroupLayout.PREFERRED_SIZE, 186, GroupLayout.PREFERRED_SIZE)
                    .add(tableListLabel, GroupLayout.PREFERRED_SIZE, 77, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        tableListPanelLayout.setVerticalGroup(
            tableListPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(tableListPanelLayout.createSequentialGroup()
                .add(tableListLabel)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(tableListScroll, GroupLayout.DEFAULT_SIZE, 270, Short.MAX_VALUE)
                .addContainerGap())
        );
        sourcePanel.add(tableListPanel, "Center");

        targetPanel.setPreferredSize(new Dimension(100, 90));
        targetLabel.setText("Select Dest");
        // A change of target schema also reloads the table list, because the tables left out of it
        // depend on the target schema too.
        targetSchemaCombo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                targetSchemaChanged(evt);
            }
        });

        createDatabaseButton.setText("Create Database");
        createDatabaseButton.setEnabled(false);
        createDatabaseButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                createDatabase(evt);
            }
        });

        GroupLayout targetPanelLayout = new GroupLayout(targetPanel);
        targetPanel.setLayout(targetPanelLayout);
        targetPanelLayout.setHorizontalGroup(
            targetPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(targetPanelLayout.createSequentialGroup()
                .addContainerGap()
                .add(targetPanelLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(targetLabel, GroupLayout.PREFERRED_SIZE, 130, GroupLayout.PREFERRED_SIZE)
                    .add(targetSchemaCombo, GroupLayout.PREFERRED_SIZE, 189, GroupLayout.PREFERRED_SIZE)
                    .add(createDatabaseButton, GroupLayout.PREFERRED_SIZE, 132, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        targetPanelLayout.setVerticalGroup(
            targetPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(targetPanelLayout.createSequentialGroup()
                .add(targetLabel, GroupLayout.PREFERRED_SIZE, 19, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(targetSchemaCombo, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(createDatabaseButton, GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(13, Short.MAX_VALUE))
        );
        sourcePanel.add(targetPanel, "South");

        westPanel.add(sourcePanel, "Center");

        add(westPanel, "West");

    }

    /**
     * Opens the column editor only when three tests pass: the click is a double click, it lands on
     * a list item, and the renderer reports the point over its modify button.
     */
    private void handleListClick(MouseEvent evt)
    {
        //We only care the double click event.
        if(evt.getClickCount()!=2) return;
        
        // locationToIndex returns -1 only when the list is empty; for a point below the last row
        // it returns the nearest index.
        int index = this.exportedTableList.locationToIndex(evt.getPoint());
        //The location did not point out any item, we needn't do anything;
        if(index<0)
        {
            return;
        }
        
        int x = evt.getX();
        
        TypeRegistry typeRegistry;
        // Relies on the list's first child being a container whose first child is the
        // MappingCellRenderer; that renderer then tests the click point.
        Container renderedPanel = (Container) this.exportedTableList.getComponent(0);
        MappingCellRenderer renderer = (MappingCellRenderer) renderedPanel.getComponent(0);
        if(renderer.isOverModifyButton(evt.getPoint()))
        {
            Frame frame = SwingUtil.getOwnerFrame(this);
            
            // The type descriptor is read from the session config when the click happens, not
            // taken from the renderer.
            typeRegistry = session.getConfig().getTargetColumn().getTypeDescriptor();
            // The row under the pointer is edited, whether or not it is selected.
            TableDescriptor tableDescriptor = (TableDescriptor) ListUtil.getItem(
                    this.exportedTableList, index);
            ColumnEditPanel columnEdit = new ColumnEditPanel(
                    tableDescriptor,typeRegistry);
            JDialog dialog = SwingUtil.createDialog(frame, columnEdit,"Modify Table Structure");
            // The dialog opens offset from the owner frame: a frame at (100, 50) puts it at (180,
            // 110), sized 534 by 330.
            Point p = frame.getLocation();
            dialog.setLocation((int)(p.getX()+80),(int)(p.getY()+60));
            dialog.setSize(534,330);
            // Modal is set before setVisible, so setVisible(true) blocks until the user closes the
            // dialog.
            dialog.setModal(true);
            dialog.setVisible(true);
        }

    }

    private void sortChanged(ActionEvent evt)
    {
        // Only the exported list depends on the sort order, so the table list is left alone.
        refreshExportedList();
    }

    /**
     * The handler method which clears the export list.
     * @param evt
     */
    private void clearExports(ActionEvent evt)
    {
        // The lister is reset first, so refreshLists rebuilds both lists from its new state.
        this.exportContext.reset();
        this.refreshLists();
    }

    /**
     * The event listener which adds all the tables of the table list to the
     * export list under the selected target schema.
     * 
     * @param evt
     */
    private void addAllSelected(ActionEvent evt)
    {
        // A target schema is required before anything is added; without one an error dialog is
        // shown and nothing changes.
        Qualifier schemaKey = (Qualifier)this.targetSchemaCombo.getSelectedItem();
        if(schemaKey==null)
        {
            JOptionPane.showMessageDialog(this,
                "You haven't assigh the schema you want to export in",
                "Error",JOptionPane.ERROR_MESSAGE);
            return;
        }
        
        // Takes every item in the table list, selected or not.
        Object[] items = ListUtil.getItems(this.tableList);
        this.addExports(items,schemaKey);
    }

    private void removeSelected(ActionEvent evt)
    {
        // With no exported rows selected, an error dialog is shown and the lister is not touched.
        Object[] values = this.exportedTableList.getSelectedValues();
        if(values.length==0)
        {
            JOptionPane.showMessageDialog(this,
                    "You haven't assigh the target table for operate",
                    "Error",JOptionPane.ERROR_MESSAGE);
                return;
        }
        
        this.removeExports(values);
    }

    /**
     * The listener method which supports for add one or many tables which are selected
     * by the user in the table list to the export list.
     * 
     * @param evt The event object which provided by the Swing API.
     */
    private void addSelected(ActionEvent evt)
    {
        // The schema is checked before the selection, so with neither chosen only the schema error
        // appears.
        Qualifier schemaKey = (Qualifier)this.targetSchemaCombo.getSelectedItem();
        if(schemaKey==null)
        {
            JOptionPane.showMessageDialog(this,
                "You haven't assigh the schema you want to export in",
                "Error",JOptionPane.ERROR_MESSAGE);
            return;
        }
        
        Object[] values = this.tableList.getSelectedValues();
        if(values.length==0)
        {
            JOptionPane.showMessageDialog(this,
                "You haven't select the tables you want to export.",
                "Error",JOptionPane.ERROR_MESSAGE);
            return;
        }
        
        this.addExports(values,schemaKey);
    }

    private void targetSchemaChanged(ActionEvent evt)
    {
        // Ignore selection changes made while loadTargetSchemas fills the combo.
        if(!this.targetListening) return;
        
        this.reloadTables();
    }
    
    /**
     * Reloads the table list when the source schema changes.
     */
    private void sourceSchemaChanged(ActionEvent evt)
    {
        // Ignore selection changes made while loadSourceSchemas fills the combo.
        if(!this.sourceListening) return;
        
        this.reloadTables();
    }

    /**
     * The sub method which supports the batch table remove operation.
     * @param values
     */
    private void removeExports(Object[] values)
    {
        // Each selected row is cast to TableDescriptor and handed to exportContext.add; both lists
        // are then rebuilt once, after the loop.
        int length = values.length;
        for(int i=0;i<length;i++)
        {
            this.exportContext.add((TableDescriptor) values[i]);
        }
        refreshLists();
    }

    /**
     * The sub method which supports the batch table adding operation.
     * @param items
     */
    private void addExports(Object[] items,Qualifier targetKey)
    {
        // A SQLException from findItem ends the loop at that item: the items before it have
        // reached the lister, the later ones have not, and the error goes to reportError.
        try {
			int length = items.length;
			for(int i=0;i<length;i++)
			{
			    exportContext.findItem((Table) items[i],targetKey);
			}
		} catch (SQLException e) {
			this.reportError(e);
		}
        // Runs even after a failure, so the lists show whatever the lister holds at that point.
        refreshLists();
    }

    /**
     * The refresh method for both table lists in the form.
     */
    private void refreshLists()
    {
        // The table list is rebuilt first, then the exported list in the current sort order.
        reloadTables();
        refreshExportedList();
    }

    /**
     * Reload the table list from the metadata source.
     *
     */
    private void reloadTables()
    {
        //Here keep the selection status for the tables in the table list.
        Object[] tables = this.tableList.getSelectedValues();
        // The selection is saved before clearing. Clearing happens before the checks below, so the
        // list stays empty when no source schema is chosen or the table query fails.
        ListUtil.clear(this.tableList);
        
        Qualifier fromSchemaKey
            = (Qualifier)this.sourceSchemaCombo.getSelectedItem();

        // May be null when no target schema is chosen; it is passed to listViews unchanged.
        Qualifier toSchemaKey
            = (Qualifier)this.targetSchemaCombo.getSelectedItem();
        
        //Without a source schema there is nothing to list.
        if(fromSchemaKey==null) return;
        
        // This local list shadows the tableList field; this.tableList is the JList.
        List tableList = null;
		try {
			tableList = this.sourceMeta.getTables(fromSchemaKey);
		} catch (SQLException e) {
			reportError(e);
			return;
		}
        // removeAll drops every source table equal to an entry the lister shows for this schema
        // pair, so tables already exported are not offered again.
        Collection items = this.exportContext.listViews(fromSchemaKey,toSchemaKey);
        
        tableList.removeAll(items);
        
        ListUtil.addItems(this.tableList,tableList);
       
        //Restore the previous selection for the tables still listed.
        int nextHolderIndex = 0;
        // Restores the old selection by position in the new list. Example: with A and C selected
        // before and a new list of B, C, D, A gives -1 and is skipped and C gives 1, so indirect
        // is [1, 0], nextHolderIndex is 1 and the selection becomes [1].
        int[] indirect = new int[tables.length];
        for(int i=0;i<tables.length;i++)
        {
            int index = tableList.indexOf(tables[i]);
            if(index>=0)    indirect[nextHolderIndex++]=index;
        }
        
        // Trims the index array to the number of matches, so no unused zero entries select the
        // first row.
        int[] selection = new int[nextHolderIndex];
        
        System.arraycopy(indirect,0,selection,0,nextHolderIndex);
        
        this.tableList.setSelectedIndices(selection);
    }

    /**
     * Rebuilds the exported table list in the selected sort order.
     */
    private void refreshExportedList()
    {
        ListUtil.clear(this.exportedTableList);
        // Passing null for both keys applies no schema filter, so every exported entry is listed.
        Object[] objects = exportContext.listTables(null,null).toArray();
        
        int sortIndex = this.sortCombo.getSelectedIndex();

        // Index 0, "Original order", keeps the lister's order; any other index sorts a copy of the
        // array with MappingComparator.
        if(sortIndex!=0)   Arrays.sort(objects, new MappingComparator(sortIndex));

        ListUtil.addItems(this.exportedTableList, objects);
    }

    /**
     * Handler of the "Create Database" button, which is disabled; it does nothing.
     */
    private void createDatabase(ActionEvent e)
    {
    }
    
    
    /**
     * Component fields, assigned only in initComponents.
     */
    private JButton addAllButton;
    private JButton addButton;
    private ButtonGroup buttonGroup;
    private JButton createDatabaseButton;
    private JLabel exportedListLabel;
    private JLabel multiLabel;
    private JLabel sortLabel;
    private JLabel statusLabel;
    private JPanel buttonsPanel;
    private JPanel exportedPanel;
    private JPanel westPanel;
    private JPanel sourcePanel;
    private JPanel sourceSelectPanel;
    private JPanel tableListPanel;
    private JPanel targetPanel;
    private JScrollPane tableListScroll;
    private JScrollPane exportedListScroll;

    private JButton removeAllButton;
    private JButton removeButton;
    private JList exportedTableList;
    private JLabel sourceLabel;
    private JLabel tableListLabel;
    private JLabel targetLabel;
    private JComboBox sortCombo;
    private JComboBox sourceSchemaCombo;
    private JList tableList;
    private JComboBox targetSchemaCombo;
    private JLabel targetExistsLabel;
    private JLabel targetNotExistsLabel;

}
