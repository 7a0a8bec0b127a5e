/*
 * A Swing wizard panel that builds the list of table exports: the user picks a source schema and a
 * target schema, moves source tables across, and each move creates or closes a session in the
 * shared SessionManager. After every change both lists are rebuilt from that manager, so the
 * manager holds the real state and the lists only mirror it. The source list hides tables already
 * routed to the chosen target schema. The target list can be sorted and opens a column editor from
 * a button drawn by its renderer. getValidationError reports whether the collected mappings are
 * complete.
 */
package com.valsalia.data.export.ui;

import com.valsalia.data.export.mapping.ConnectionOptions;
import com.valsalia.data.export.mapping.ExportTask;
import com.valsalia.data.export.mapping.SessionConfig;
import com.valsalia.data.export.mapping.SessionManager;
import com.valsalia.data.export.mapping.TableMapping;
import com.valsalia.data.export.dbtype.DbMapping;
import com.valsalia.data.export.dbtype.DbProperty;
import com.valsalia.data.export.meta.QualifiedName;
import com.valsalia.data.export.meta.Table;
import com.valsalia.data.export.metadata.MetaReader;
import com.valsalia.data.export.model2.TypeRegistry;
import com.valsalia.data.export.ui.util.CatalogComboLoader;
import com.valsalia.data.export.ui.support.DialogUtil;
import com.valsalia.data.export.ui.util.ListModelHelper;
import com.valsalia.data.export.util.CollectionUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

/**
 * Wizard step whose constructor takes everything it needs from an ExportTask: connection options
 * with the two catalog readers, the session configuration with its database mapping, and the
 * session manager that stores the chosen table mappings.
 */
class ExportTableSelectPanel extends BlankPanel {
	/**
	 * Connection options from the task; only used in the constructor, as the source of the two
	 * MetaReader instances.
	 */
	ConnectionOptions exportConfig=null;
	
	String schemaTitle="Schema";//$NON-NLS-1$
	/**
	 * Renderer of the target list, kept in a field because the mouse handler asks it whether a
	 * click landed on its modify button.
	 */
	TableMappingCellRenderer targetRenderer=null;
	
	/** Creates new form ExportTableSelectPanel */
	public ExportTableSelectPanel(ExportTask task) {
		// The superclass gets the task before any field is read from it.
		super(task);
		this.exportConfig=task.getResult();
		sourceDatabase=task.getStatus();
		exportTask=task.getSource();
		
		// Components must exist before the next lines set renderers and captions and fill the
		// combos, or those calls would reach null fields.
		initComponents();
		// The renderer is built with the data type registry of the target database, so target
		// cells can be judged by that database's types.
		DbProperty dbp=sourceDatabase.getMapping().getTargetProperty();
		targetRenderer=new TableMappingCellRenderer(dbp.getDataType());
		targetList.setCellRenderer(targetRenderer);
		sourceTableList.setCellRenderer(new TableListCellRenderer());
		
		// Captions use the source and target names of the mapping, replacing the generic texts set
		// in initComponents.
		updateCaptions(sourceDatabase.getMapping());
		// Source combo is filled before the target one; both end with no selection, so no table
		// list is loaded until the user picks a source schema.
		setSourceCatalog(exportConfig.getMetaSource());
		setTargetCatalog(exportConfig.getMetaTarget());
	}

	/**
	 * Returns null when the step may be left, or else the first message found: first the state-0
	 * check (treated here as no table assigned), then each mapping's first error in the order
	 * findLinks returns them, so only one problem is shown at a time.
	 */
	public String getValidationError(){
		//check if exist at least one table exported
		if(exportTask.getState()==0) return "You have not assign any table to execute export";

		//check params for all table to be exported
		Object errors[]=exportTask.findLinks(null,null).toArray();
		String msg;
		// Stops at the first mapping whose getFirstError is not null; later mappings are not
		// checked.
		for(int i=0;i<errors.length;i++){
			msg=((TableMapping)errors[i]).getFirstError();
			if(msg!=null) return msg;
		}
		return null;
}
	
	/**
	 * Rewrites the three captions from the mapping's source and target names, e.g. "Select Source
	 * " followed by the source name.
	 */
	private void updateCaptions(DbMapping mapping){
		sourceCatalogLabel.setText("Select Source "+mapping.getSourceName());
		tableListLabel.setText("Tables List in this "+mapping.getSourceName());
		targetDestLabel.setText("select Target "+mapping.getTargetName());
	}
	
	/**
	 * Reader for the source database; refreshSourceTables lists tables through it for the chosen
	 * source schema.
	 */
	private MetaReader sourceCatalog;
	private MetaReader targetCatalog;
	
	/** false while a combo is being filled, so its selection events are ignored */
	private boolean ignoreSourceEvents=true;
	/**
	 * Same guard as ignoreSourceEvents, for the target catalog combo; true means selection events
	 * are handled.
	 */
	private boolean ignoreTargetEvents=true;
	
	/**
	 * task manager
	 */
    private SessionManager exportTask;
	/**
	 * Session configuration from the task; its mapping gives the captions and the target
	 * database's data types.
	 */
	private SessionConfig sourceDatabase=null;
	/**
	 * fills the source catalog combo with the schemas of the given reader
	 * @param sourceCatalog catalog structure reader,MetaReader
	 */
	private void setSourceCatalog(MetaReader sourceCatalog) {
		// Clearing the flag first makes onSourceCatalogChanged ignore the actions fired while the
		// combo is refilled and deselected.
		ignoreSourceEvents=false;
		this.sourceCatalog=sourceCatalog;
		
		try{
			// An SQLException here leaves the combo as fillCombo left it; the error is shown and
			// the flag is still restored below.
			CatalogComboLoader.fillCombo(sourceCatalogCombo,this.sourceCatalog.listSchemas());		
			// Index -1 leaves no schema chosen, so refreshSourceTables returns early until the
			// user selects one.
			sourceCatalogCombo.setSelectedIndex(-1);
		}catch(SQLException e){
			showError(e);
		}
		
		// Restored on both the success and the error path, so later user selections reach
		// refreshSourceTables.
		ignoreSourceEvents=true;
	}
	
	/**
	 * fills the target catalog combo with the schemas of the given reader
	 * @param targetCatalog catalog structure reader,MetaReader
	 */
	private void setTargetCatalog(final MetaReader targetCatalog){
		// Same sequence as setSourceCatalog: events are muted, the combo is filled and deselected,
		// then events are enabled again.
		ignoreTargetEvents=false;
		this.targetCatalog=targetCatalog;
		
		try{
			CatalogComboLoader.fillCombo(targetCatalogCombo,this.targetCatalog.listSchemas());
			targetCatalogCombo.setSelectedIndex(-1);
		}catch(SQLException e){
			showError(e);
		}
		// Runs after the try block whether or not listSchemas failed.
		ignoreTargetEvents=true;
	}

	/** This method is called from within the constructor to
	 * initialize the form.
	 */
    // <editor-fold defaultstate="collapsed" desc=" Generated Code ">
    private void initComponents() {
        // Builds the form: a target list with sort bar and legend in the center, and to the west a
        // source panel (schema combo, table list, views check box, target schema combo) next to a
        // column of transfer buttons.
        spareButtonGroup = new ButtonGroup();
        scopeButtonGroup = new ButtonGroup();
        targetPanel = new JPanel();
        targetListScroll = new JScrollPane();
        // Both lists are created with a DefaultListModel, which ListModelHelper fills and clears
        // on every refresh.
        targetList = new JList(new DefaultListModel());
        sortPanel = new JPanel();
        exportedListLabel = new JLabel();
        sortByLabel = new JLabel();
        sortCombo = new JComboBox();
        legendPanel = new JPanel();
        targetExistsLegendPanel = new JPanel();
        targetNotExistsLabel = new JLabel();
        targetExistsLabel = new JLabel();
        columnMatchLegendPanel = new JPanel();
        sameColumnCountLabel = new JLabel();
        moreColumnsLabel = new JLabel();
        fewerColumnsLabel = new JLabel();
        columnCompatLegendPanel = new JPanel();
        columnCompatibleLabel = new JLabel();
        columnUncompatibleLabel = new JLabel();
        columnTypeCompatibleLabel = new JLabel();
        tableMappingLegendPanel = new JPanel();
        oneToOneLabel = new JLabel();
        oneToMultiLabel = new JLabel();
        multiToOneLabel = new JLabel();
        multiToMultiLabel = new JLabel();
        clearButton = new JButton();
        allItemsRadio = new JRadioButton();
        selectedItemsRadio = new JRadioButton();
        leftPanel = new JPanel();
        transferButtonPanel = new JPanel();
        addButton = new JButton();
        addAllButton = new JButton();
        removeButton = new JButton();
        removeAllButton = new JButton();
        sourcePanel = new JPanel();
        sourceCatalogPanel = new JPanel();
        sourceCatalogLabel = new JLabel();
        sourceCatalogCombo = new JComboBox();
        sourceTablesPanel = new JPanel();
        tableListLabel = new JLabel();
        sourceListScroll = new JScrollPane();
        // Holds Table objects from the source reader; addTasks casts its values to Table.
        sourceTableList = new JList(new DefaultListModel());
        showViewsCheckBox = new JCheckBox();
        eastSpacerLabel = new JLabel();
        westSpacerLabel = new JLabel();
        targetPanel2 = new JPanel();
        targetDestLabel = new JLabel();
        targetCatalogCombo = new JComboBox();

        setLayout(new BorderLayout());

        targetPanel.setLayout(new BorderLayout());

        targetPanel.setBorder(BorderFactory.createEtchedBorder());
        targetPanel.setPreferredSize(new Dimension(280, 100));
        // Clicks on target cells go to onListMouseClicked, which checks for the renderer's modify
        // button.
        targetList.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                onListMouseClicked(evt);
            }
        });

        targetListScroll.setViewportView(targetList);

        targetPanel.add(targetListScroll, BorderLayout.CENTER);

        sortPanel.setPreferredSize(new Dimension(100, 24));
        exportedListLabel.setText("Exported Table List");

        sortByLabel.setForeground(new Color(0, 51, 255));
        sortByLabel.setText(" Sort by");

        // The position of each label is the index handed to MappingComparator; index 0, "Original
        // order", skips sorting, so inserting or reordering labels changes which sort runs.
        sortCombo.setModel(new DefaultComboBoxModel(new String[] { "Original order", "Source schema and table name", "Source table name", "Target schema and table name", "Target table name" }));
        sortCombo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onSortChanged(evt);
            }
        });

        GroupLayout sortPanelLayout = new GroupLayout(sortPanel);
        sortPanel.setLayout(sortPanelLayout);
        sortPanelLayout.setHorizontalGroup(
            sortPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(sortPanelLayout.createSequentialGroup()
                .add(exportedListLabel)
                .add(20, 20, 20)
                .add(sortByLabel)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(sortCombo, 0, 177, Short.MAX_VALUE))
        );
        sortPanelLayout.setVerticalGroup(
            sortPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(sortPanelLayout.createSequentialGroup()
                .add(sortPanelLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(exportedListLabel)
                    .add(sortByLabel)
                    .add(sortCombo, GroupLayout.PREFERRED_SIZE, 19, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        targetPanel.add(sortPanel, BorderLayout.NORTH);

        legendPanel.setAlignmentX(0.0F);
        legendPanel.setAlignmentY(0.0F);
        legendPanel.setPreferredSize(new Dimension(100, 200));
        // The legend panels use a null layout, so each label below is placed by setBounds alone.
        targetExistsLegendPanel.setLayout(null);

        targetExistsLegendPanel.setBorder(BorderFactory.createLineBorder(new Color(153, 153, 153)));
        targetNotExistsLabel.setFont(new Font("Arial", 0, 12));
        targetNotExistsLabel.setIcon(new ImageIcon(getClass().getResource("/com/valsalia/data/export/tonotexiststarget.gif")));
        targetNotExistsLabel.setText("target table not exists");
        targetNotExistsLabel.setToolTipText("the target table doesn't exist in the target database, will create it");
        targetExistsLegendPanel.add(targetNotExistsLabel);
        targetNotExistsLabel.setBounds(0, 2, 134, 15);

        targetExistsLabel.setFont(new Font("Arial", 0, 12));
        targetExistsLabel.setIcon(new ImageIcon(getClass().getResource("/com/valsalia/data/export/totargetexists.gif")));
        targetExistsLabel.setText("target table has exists");
        targetExistsLabel.setToolTipText("target table has exists in target database");
        targetExistsLegendPanel.add(targetExistsLabel);
        targetExistsLabel.setBounds(180, 2, 170, 15);

        columnMatchLegendPanel.setLayout(null);
        columnMatchLegendPanel.setBorder(BorderFactory.createLineBorder(new Color(153, 153, 153)));
        sameColumnCountLabel.setFont(new Font("Arial", 0, 12));
        sameColumnCountLabel.setIcon(new ImageIcon(getClass().getResource("/com/valsalia/data/export/onecolumntoonecolumn.gif")));
        sameColumnCountLabel.setText("target table is new or existed with same column count");
        columnMatchLegendPanel.add(sameColumnCountLabel);
        sameColumnCountLabel.setBounds(0, 0, 360, 15);

        moreColumnsLabel.setFont(new Font("Arial", 0, 12));
        moreColumnsLabel.setIcon(new ImageIcon(getClass().getResource("/com/valsalia/data/export/onecolumntomulticolumn.gif")));
        moreColumnsLabel.setText("target table exists and has more columns than source table");
        columnMatchLegendPanel.add(moreColumnsLabel);
        moreColumnsLabel.setBounds(0, 20, 339, 15);

        fewerColumnsLabel.setFont(new Font("Arial", 0, 12));
        fewerColumnsLabel.setIcon(new ImageIcon(getClass().getResource("/com/valsalia/data/export/multicolumntoonecolumn.gif")));
        fewerColumnsLabel.setText("target table exists and has little columns than source table");
        columnMatchLegendPanel.add(fewerColumnsLabel);
        fewerColumnsLabel.setBounds(0, 40, 332, 15);

        columnCompatLegendPanel.setLayout(null);

        columnCompatLegendPanel.setBorder(BorderFactory.createLineBorder(new Color(153, 153, 153)));
        columnCompatibleLabel.setFont(new Font("Arial", 0, 12));
        columnCompatibleLabel.setIcon(new ImageIcon(getClass().getResource("/com/valsalia/data/export/fc.gif")));
        columnCompatibleLabel.setText("column define compatiable");
        columnCompatibleLabel.setToolTipText("the column definition in the source table and the target table(new or exists) is full compatiable");
        columnCompatLegendPanel.add(columnCompatibleLabel);
        columnCompatibleLabel.setBounds(0, 0, 180, 15);

        columnUncompatibleLabel.setFont(new Font("Arial", 0, 12));
        columnUncompatibleLabel.setIcon(new ImageIcon(getClass().getResource("/com/valsalia/data/export/tnc.gif")));
        columnUncompatibleLabel.setText("column type uncompatiable");
        columnUncompatibleLabel.setToolTipText("the column definitions in the source table and the target table(new or exists) are not compatiable, for example, you want export varchar(20) to a integer, it maybe  product error when exporting data");
        columnCompatLegendPanel.add(columnUncompatibleLabel);
        columnUncompatibleLabel.setBounds(0, 20, 376, 15);

        columnTypeCompatibleLabel.setFont(new Font("Arial", 0, 12));
        columnTypeCompatibleLabel.setIcon(new ImageIcon(getClass().getResource("/com/valsalia/data/export/tc.gif")));
        columnTypeCompatibleLabel.setText("column type compatiable");
        columnTypeCompatibleLabel.setToolTipText("the column definition in the source table and the target table(new or exists) is type compatiable, but the size is not compatiable, so it may be lost some data, for example, varchar(2000) to varchar(255)");
        columnCompatLegendPanel.add(columnTypeCompatibleLabel);
        columnTypeCompatibleLabel.setBounds(180, 0, 232, 20);

        tableMappingLegendPanel.setLayout(null);

        tableMappingLegendPanel.setBorder(BorderFactory.createLineBorder(new Color(153, 153, 153)));
        oneToOneLabel.setFont(new Font("Arial", 0, 12));
        oneToOneLabel.setIcon(new ImageIcon(getClass().getResource("/com/valsalia/data/export/aonetoone.gif")));
        oneToOneLabel.setText("one table to one table");
        oneToOneLabel.setToolTipText("source table is exported a target table, and only the source table exported to that target table");
        tableMappingLegendPanel.add(oneToOneLabel);
        oneToOneLabel.setBounds(0, 0, 136, 15);

        oneToMultiLabel.setFont(new Font("Arial", 0, 12));
        oneToMultiLabel.setIcon(new ImageIcon(getClass().getResource("/com/valsalia/data/export/conetomulti.gif")));
        oneToMultiLabel.setText("one table to multi tables");
        oneToMultiLabel.setToolTipText("source table is exported multi target tables, ");
        tableMappingLegendPanel.add(oneToMultiLabel);
        oneToMultiLabel.setBounds(180, 0, 149, 15);

        multiToOneLabel.setFont(new Font("Arial", 0, 12));
        multiToOneLabel.setIcon(new ImageIcon(getClass().getResource("/com/valsalia/data/export/cmultitoone.gif")));
        multiToOneLabel.setText("multi tables to one table");
        multiToOneLabel.setToolTipText("source table is exported and only exported to a target table, and there are other source tables exported to this target table");
        tableMappingLegendPanel.add(multiToOneLabel);
        multiToOneLabel.setBounds(0, 20, 149, 15);

        multiToMultiLabel.setFont(new Font("Arial", 0, 12));
        multiToMultiLabel.setIcon(new ImageIcon(getClass().getResource("/com/valsalia/data/export/cmultitomulti.gif")));
        multiToMultiLabel.setText("multi tables to multi tables");
        tableMappingLegendPanel.add(multiToMultiLabel);
        multiToMultiLabel.setBounds(180, 20, 162, 15);

        // The clear button is given a zero preferred size and an empty handler.
        clearButton.setMargin(new Insets(0, 14, 0, 14));
        clearButton.setMaximumSize(new Dimension(33, 0));
        clearButton.setMinimumSize(new Dimension(33, 0));
        clearButton.setPreferredSize(new Dimension(0, 0));
        clearButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onClearClicked(evt);
            }
        });

        // Both scope radios are in one group so only one can be on; "Selected Item" starts
        // selected.
        scopeButtonGroup.add(allItemsRadio);
        allItemsRadio.setText("All item");
        allItemsRadio.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        allItemsRadio.setMargin(new Insets(0, 0, 0, 0));
        allItemsRadio.setPreferredSize(new Dimension(65, 0));
        scopeButtonGroup.add(selectedItemsRadio);
        selectedItemsRadio.setSelected(true);
        selectedItemsRadio.setText("Selected Item");
        selectedItemsRadio.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        selectedItemsRadio.setMargin(new Insets(0, 0, 0, 0));
        selectedItemsRadio.setPreferredSize(new Dimension(95, 0));
        GroupLayout legendPanelLayout = new GroupLayout(legendPanel);
        legendPanel.setLayout(legendPanelLayout);
        legendPanelLayout.setHorizontalGroup(
            legendPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(columnCompatLegendPanel, GroupLayout.DEFAULT_SIZE, 363, Short.MAX_VALUE)
            .add(columnMatchLegendPanel, GroupLayout.DEFAULT_SIZE, 363, Short.MAX_VALUE)
            .add(tableMappingLegendPanel, GroupLayout.DEFAULT_SIZE, 363, Short.MAX_VALUE)
            .add(legendPanelLayout.createSequentialGroup()
                .add(165, 165, 165)
                .add(allItemsRadio, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .add(133, 133, 133))
            .add(legendPanelLayout.createSequentialGroup()
                .add(236, 236, 236)
                .add(selectedItemsRadio, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
            .add(legendPanelLayout.createSequentialGroup()
                .add(clearButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(363, Short.MAX_VALUE))
            .add(targetExistsLegendPanel, GroupLayout.DEFAULT_SIZE, 363, Short.MAX_VALUE)
        );
        legendPanelLayout.setVerticalGroup(
            legendPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(legendPanelLayout.createSequentialGroup()
                .add(legendPanelLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(allItemsRadio, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(selectedItemsRadio, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(clearButton, GroupLayout.PREFERRED_SIZE, 8, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(targetExistsLegendPanel, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(tableMappingLegendPanel, GroupLayout.PREFERRED_SIZE, 40, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(columnMatchLegendPanel, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(columnCompatLegendPanel, GroupLayout.PREFERRED_SIZE, 40, GroupLayout.PREFERRED_SIZE))
        );
        targetPanel.add(legendPanel, BorderLayout.SOUTH);

        add(targetPanel, BorderLayout.CENTER);

        leftPanel.setLayout(new BorderLayout());

        // Absolute layout: each transfer button's position is fixed by setBounds, such as add at y
        // 72 and remove at y 256.
        transferButtonPanel.setLayout(null);

        transferButtonPanel.setMaximumSize(new Dimension(50, 32767));
        transferButtonPanel.setMinimumSize(new Dimension(50, 100));
        transferButtonPanel.setPreferredSize(new Dimension(54, 100));
        // ">>" moves the selected source tables, ">>>" moves every listed one, "<<" removes the
        // selected mappings, "<<<" removes all of them.
        addButton.setText(">>");//$NON-NLS-1$
        addButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onAddClicked(evt);
            }
        });

        transferButtonPanel.add(addButton);
        addButton.setBounds(1, 72, 52, 23);

        addAllButton.setText(">>>");//$NON-NLS-1$
        addAllButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onAddAllClicked(evt);
            }
        });

        transferButtonPanel.add(addAllButton);
        addAllButton.setBounds(1, 108, 52, 23);

        removeButton.setText("<<");//$NON-NLS-1$
        removeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onRemoveClicked(evt);
            }
        });

        transferButtonPanel.add(removeButton);
        removeButton.setBounds(1, 256, 52, 23);

        removeAllButton.setText("<<<");//$NON-NLS-1$
        removeAllButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onRemoveAllClicked(evt);
            }
        });

        transferButtonPanel.add(removeAllButton);
        removeAllButton.setBounds(1, 292, 52, 23);

        leftPanel.add(transferButtonPanel, BorderLayout.EAST);

        sourcePanel.setLayout(new BorderLayout());

        sourcePanel.setBorder(BorderFactory.createEtchedBorder());
        sourcePanel.setPreferredSize(new Dimension(170, 100));
        // The schema label and combo are placed by fixed bounds inside a panel whose preferred
        // height is 50.
        sourceCatalogPanel.setLayout(null);

        sourceCatalogPanel.setMaximumSize(new Dimension(32767, 80));
        sourceCatalogPanel.setPreferredSize(new Dimension(100, 50));
        sourceCatalogLabel.setText("Select Source Catalog & Schema:");
        sourceCatalogPanel.add(sourceCatalogLabel);
        sourceCatalogLabel.setBounds(0, 0, 148, 15);

        // Selections reach onSourceCatalogChanged, which drops them while setSourceCatalog is
        // filling the combo.
        sourceCatalogCombo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onSourceCatalogChanged(evt);
            }
        });

        sourceCatalogPanel.add(sourceCatalogCombo);
        sourceCatalogCombo.setBounds(8, 20, 148, 23);

        sourcePanel.add(sourceCatalogPanel, BorderLayout.NORTH);

        sourceTablesPanel.setLayout(new BorderLayout());

        tableListLabel.setText("Table List");
        sourceTablesPanel.add(tableListLabel, BorderLayout.NORTH);

        sourceListScroll.setViewportView(sourceTableList);

        sourceTablesPanel.add(sourceListScroll, BorderLayout.CENTER);

        // Toggling this reruns refreshSourceTables, which keeps non-table entries only while the
        // box is checked.
        showViewsCheckBox.setToolTipText("Checked this box, will show tables and views of this schema, or else only show tables");
        showViewsCheckBox.setAlignmentX(0.5F);
        showViewsCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        showViewsCheckBox.setHorizontalAlignment(SwingConstants.CENTER);
        showViewsCheckBox.setHorizontalTextPosition(SwingConstants.RIGHT);
        showViewsCheckBox.setLabel("show tables and views");
        showViewsCheckBox.setMargin(new Insets(0, 0, 0, 0));
        showViewsCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onShowViewsToggled(evt);
            }
        });

        sourceTablesPanel.add(showViewsCheckBox, BorderLayout.SOUTH);

        eastSpacerLabel.setPreferredSize(new Dimension(10, 0));
        sourceTablesPanel.add(eastSpacerLabel, BorderLayout.EAST);

        westSpacerLabel.setPreferredSize(new Dimension(10, 0));
        sourceTablesPanel.add(westSpacerLabel, BorderLayout.WEST);

        sourcePanel.add(sourceTablesPanel, BorderLayout.CENTER);

        // The target schema chooser sits at the bottom of the source panel, beside the source
        // table list it filters.
        targetPanel2.setLayout(null);

        targetPanel2.setPreferredSize(new Dimension(100, 50));
        targetDestLabel.setText("Select Dest");
        targetPanel2.add(targetDestLabel);
        targetDestLabel.setBounds(0, 0, 196, 15);

        // A target schema change also rebuilds the source list, because tables already routed to
        // that schema are hidden there.
        targetCatalogCombo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onTargetCatalogChanged(evt);
            }
        });

        targetPanel2.add(targetCatalogCombo);
        targetCatalogCombo.setBounds(8, 16, 148, 20);

        sourcePanel.add(targetPanel2, BorderLayout.SOUTH);

        leftPanel.add(sourcePanel, BorderLayout.CENTER);

        add(leftPanel, BorderLayout.WEST);

    }// </editor-fold>

	private void onClearClicked(ActionEvent evt) {
	}

	/**
	 * The check box state is read inside refreshSourceTables, so a rebuild is all that is needed
	 * here.
	 */
	private void onShowViewsToggled(ActionEvent evt) {	
		refreshSourceTables();
	}

	
	/**
	 * Opens the column editor for a target mapping when the click lands on the renderer's modify
	 * button inside a cell; other clicks change nothing here.
	 */
	final void onListMouseClicked(MouseEvent evt) {
		if(evt.getID()==MouseEvent.MOUSE_CLICKED||evt.getClickCount()==2){
			// locationToIndex also returns the nearest row for a point below the last one, hence
			// the bounds test after it.
			int pos=targetList.locationToIndex(evt.getPoint());
			if(pos<0) return;//no item at this location
			
			// For example, a click in empty space under the last row yields that row's index, but
			// its cell bounds do not contain the point, so nothing happens.
			if(!targetList.getCellBounds(pos,pos).contains(evt.getPoint())) return;//click outside the cell
			// Needs a current selection; the mapping edited is still the one at the clicked
			// position, not the selected one.
			if(targetList.getSelectedIndex()<0) return;//no item selected
			int x=evt.getX();
			
			// Hit testing is left to the renderer, which knows where it painted the button.
			if(targetRenderer.isOverModifyButton(evt.getPoint())){
				Frame parent=DialogUtil.getOwnerFrame(this);
				DbProperty dbp=sourceDatabase.getMapping().getTargetProperty();
				TypeRegistry tr=dbp.getDataType();
				
				// The clicked cell's mapping and the target type registry are passed to the
				// editor, which works on that mapping.
				TableMapping tm=(TableMapping)ListModelHelper.getElementAt(targetList,pos);
				ColumnEditPanel column=new ColumnEditPanel(tm,tr);
				String title="Modify Table Structure";
				// The owner frame found by DialogUtil positions the dialog and must not be null
				// for getLocation below.
				JDialog dlg=DialogUtil.createDialog(parent,column,title);
				Point p=parent.getLocation();
				// Placed 80 pixels right of and 60 below the owner frame's corner, at a fixed 534
				// by 330 size.
				dlg.setLocation((int)p.getX()+80,(int)p.getY()+60);
				dlg.setSize(534,330);
				// Modal, so setVisible blocks until the editor closes and no other list action
				// runs meanwhile.
				dlg.setModal(true);
				dlg.setVisible(true);
			}
		}
	}
	
	/**
	 * Sorting happens inside refreshTargetList, which reads the combo index each time it runs.
	 */
	private void onSortChanged(ActionEvent evt) {
		refreshTargetList();
	}

	private void onRemoveAllClicked(ActionEvent evt) {
		// flush is called on the manager, then both lists are rebuilt from whatever state it holds
		// afterward.
		exportTask.flush();
		refreshLists();
	}

	/**
	 * Adds every table currently listed, which already excludes those routed to the chosen target
	 * schema and, unless views are shown, non-tables.
	 */
	private void onAddAllClicked(ActionEvent evt) {
		QualifiedName targetCatalog=(QualifiedName)targetCatalogCombo.getSelectedItem();
		// A target schema is required because every new session is created against it.
		if(targetCatalog==null){
			JOptionPane.showMessageDialog(this,"You haven't assigh the schema you want to export in","Error",JOptionPane.ERROR_MESSAGE);
			return;
		}
		// All source list elements go to addTasks together with the chosen target schema.
		addTasks(ListModelHelper.getAllElements(sourceTableList),targetCatalog);
	}
	
	private void onRemoveClicked(ActionEvent evt) {
		// The selected values are TableMapping objects from the target list; removeTasks casts
		// them.
		Object[] selected=targetList.getSelectedValues();
		if(selected.length==0){
			JOptionPane.showMessageDialog(this,"You haven't assigh the target table for operate","Error",JOptionPane.ERROR_MESSAGE);
			return;
		}
		removeTasks(selected);
	}
	
	private void onAddClicked(ActionEvent evt) {
		// Same target schema check as onAddAllClicked, done before the source selection check, so
		// that message comes first.
		QualifiedName targetCatalog=(QualifiedName)targetCatalogCombo.getSelectedItem();
		if(targetCatalog==null){
			JOptionPane.showMessageDialog(this,"You haven't assigh the schema you want to export in","Error",JOptionPane.ERROR_MESSAGE);
			return;
		}
		// Selected Table objects from the source list; an empty selection is reported, not passed
		// on.
		Object selected[]=sourceTableList.getSelectedValues();
		if(selected.length==0){
			JOptionPane.showMessageDialog(this,"You haven't select the tables you want to export.","Error",JOptionPane.ERROR_MESSAGE);
			return;
		}
		addTasks(selected,targetCatalog);
	}
	
	private void onTargetCatalogChanged(ActionEvent evt) {
		// Flag false means setTargetCatalog is refilling the combo, so the event is dropped.
		if(!ignoreTargetEvents) return;
		refreshSourceTables();
	}
	
	private void onSourceCatalogChanged(ActionEvent evt) {
		// Dropped while setSourceCatalog fills the combo; otherwise the source list is rebuilt for
		// the new schema.
		if(!ignoreSourceEvents) return;
		refreshSourceTables();
	}
	
	/**
	 * Closes one session per selected mapping, then rebuilds both lists so the source tables show
	 * again.
	 */
	private void removeTasks(Object[] selected){
		int len=selected.length;
		for(int i=0;i<len;i++){
			exportTask.closeSession((TableMapping)selected[i]);
		}
		// Refresh runs once after the loop, not after each close.
		refreshLists();
	}
	
	/**
	 * 
	 * @param selected source tables to export
	 * @param schema target schema
	 */
	private void addTasks(Object[] selected,QualifiedName schema){
		// Creates one session per table against the given schema; an SQLException stops the loop,
		// keeps sessions already made, skips the rest, and is shown to the user.
		try{
			int len=selected.length;
			for(int i=0;i<len;i++){
				exportTask.createSession((Table)selected[i],schema);
			}
		}catch(SQLException e){
			showError(e);
		}
		// Runs after an error too, so the lists show whatever sessions were created before the
		// failure.
		refreshLists();
	
	}
	
	/**
	 * Source first, then target; both read only from the readers, the combos and the manager, so
	 * the order does not change the result.
	 */
	private void refreshLists(){
		refreshSourceTables();
		refreshTargetList();
	}

	/**
	 * Refresh entry point that rebuilds both lists from the current manager state.
	 */
	protected void onRefresh(){
		refreshLists();
	}
	
	/**
	 * Rebuilds the source list: current tables of the chosen source schema, minus those routed to
	 * the chosen target schema, minus non-tables unless views are shown; the previous selection is
	 * then restored where possible.
	 */
	private void refreshSourceTables() {
		// Selection is read before the model is cleared, since clearing loses it.
		Object[] selected=sourceTableList.getSelectedValues();
		ListModelHelper.clear(sourceTableList);
		
		QualifiedName srcSchema=(QualifiedName)sourceCatalogCombo.getSelectedItem();
		QualifiedName trgSchema=(QualifiedName)targetCatalogCombo.getSelectedItem();
		// With no source schema the list stays empty; this is the state right after
		// setSourceCatalog.
		if(srcSchema==null) return;
		List list=null;
		try{
			// On a read error the list is left empty and the selection is not restored.
			list=sourceCatalog.listTables(srcSchema);
		}catch(SQLException e){
			showError(e);
			return;
		}
		// findRoutes gets the target schema even when it is null; the tables it returns are
		// removed with removeAll, which matches by equals.
		list.removeAll(exportTask.findRoutes(srcSchema,trgSchema));
		
		if(!showViewsCheckBox.isSelected()){
			// Its compareTo gives 1 for an element whose isTable is true and 0 otherwise; that
			// value is what CollectionUtil.filter receives.
			class TableOnlyFilter implements Comparable{
				public int compareTo(Object element){
					return ((Table)element).isTable()?1:0;
				}				
			}
			CollectionUtil.filter(list,new TableOnlyFilter());
		}
			
		ListModelHelper.addElements(sourceTableList,list);
		
		// Maps the old selection onto the new list: with old selection [A, C] and new list [B, C],
		// A is missing and C is at index 1, so s begins [1], count is 1 and tt is [1].
		int s[]=new int[selected.length];
		int count=0;
		int t;
		for(int i=0;i<selected.length;i++){
			// indexOf depends on Table.equals; a table removed by the route or view filter gives
			// -1 and is skipped.
			t=list.indexOf(selected[i]);
			if(t>=0) s[count++]=t;
		}
		// Trimmed to count entries so no unused zero in s selects the first row.
		int tt[]=new int[count];
		System.arraycopy(s,0,tt,0,count);
		sourceTableList.setSelectedIndices(tt);
	}
	
	/**
	 * Rebuilds the target list from every mapping the manager returns, in its own order or sorted
	 * by the option chosen in sortCombo.
	 */
	private void refreshTargetList(){
		ListModelHelper.clear(targetList);
		
		// Called with null for both schemas, the same call getValidationError uses, so the list
		// and the validation see the same set of mappings.
		Object list[]=exportTask.findLinks(null,null).toArray();
		//sort
		int sortIndex=sortCombo.getSelectedIndex();
		// Index 0 keeps the manager's order; indices 1 to 4 go to MappingComparator, e.g. 2 for
		// "Source table name".
		if(sortIndex!=0){
			Arrays.sort(list,new MappingComparator(sortIndex));
		}
		
		// The array is added in its final order, so the visible row order is the sort order.
		ListModelHelper.addElementArray(targetList,list);
	}
	
	
	
	
	
	
	
	// Variables declaration
    private ButtonGroup spareButtonGroup;
    private ButtonGroup scopeButtonGroup;
    private JButton addAllButton;
    private JButton addButton;
    private JRadioButton allItemsRadio;
    private JButton clearButton;
    private JPanel columnCompatLegendPanel;
    private JLabel columnCompatibleLabel;
    private JPanel columnMatchLegendPanel;
    private JLabel columnTypeCompatibleLabel;
    private JLabel columnUncompatibleLabel;
    private JLabel eastSpacerLabel;
    private JLabel exportedListLabel;
    private JLabel fewerColumnsLabel;
    private JPanel leftPanel;
    private JPanel legendPanel;
    private JLabel moreColumnsLabel;
    private JLabel multiToMultiLabel;
    private JLabel multiToOneLabel;
    private JLabel oneToMultiLabel;
    private JLabel oneToOneLabel;
    private JButton removeAllButton;
    private JButton removeButton;
    private JLabel sameColumnCountLabel;
    private JRadioButton selectedItemsRadio;
    private JLabel sortByLabel;
    /**
     * Its selected index is read on every refreshTargetList call to choose the sort.
     */
    private JComboBox sortCombo;
    private JPanel sortPanel;
    private JComboBox sourceCatalogCombo;
    private JLabel sourceCatalogLabel;
    private JPanel sourceCatalogPanel;
    private JScrollPane sourceListScroll;
    private JPanel sourcePanel;
    /**
     * Holds Table objects; its contents are rebuilt by refreshSourceTables and never edited
     * directly.
     */
    private JList sourceTableList;
    private JPanel sourceTablesPanel;
    private JCheckBox showViewsCheckBox;
    private JLabel tableListLabel;
    private JComboBox targetCatalogCombo;
    private JLabel targetDestLabel;
    /**
     * Holds TableMapping objects mirroring the manager; both removal buttons and the column editor
     * read from it.
     */
    private JList targetList;
    private JPanel targetPanel;
    private JPanel targetPanel2;
    private JScrollPane targetListScroll;
    private JLabel targetExistsLabel;
    private JLabel targetNotExistsLabel;
    private JPanel tableMappingLegendPanel;
    private JPanel transferButtonPanel;
    private JPanel targetExistsLegendPanel;
    private JLabel westSpacerLabel;
    // End of variables declaration
	
}
