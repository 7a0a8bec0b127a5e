/*
 * Builds a wizard step where the user picks tables from a source schema and maps them into a
 * chosen target schema. The constructor takes the target, settings and TableLister from the
 * session, builds the Swing components, installs both list renderers and fills the two schema
 * combo boxes. Schema changes reload the left-hand table list. The transfer buttons pass tables to
 * the TableLister, and refreshLists then rebuilds both lists from it, so the model rather than
 * either list holds the mapping state. The exported list shows each mapping with legend icons,
 * sorted by the chosen order, and a click on a row's modify area opens a modal column editor.
 */
package com.valsalia.data.export.ui;

import com.valsalia.data.export.schema.Link;
import com.valsalia.data.export.schema.ColumnInfo;
import com.valsalia.data.export.metadata.Metadata;
import com.valsalia.data.export.l.model.Qualifier;
import com.valsalia.data.export.l.model.Table;
import com.valsalia.data.export.jdbc.types.TypeRegistry;
import com.valsalia.data.export.exporter.TableDescriptor;
import com.valsalia.data.export.exporter.ExportTarget;
import com.valsalia.data.export.exporter.ExportSettings2;
import com.valsalia.data.export.exporter.TableLister;
import com.valsalia.data.export.exporter.ExportSession;
import com.valsalia.data.export.swing.ComboBoxUtil;
import com.valsalia.data.export.swing.ListUtil;
import com.valsalia.data.export.swing.SwingUtil;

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
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

/**
 * 用于选择那些表需要被导出,以及缺省的导出映射规则
 */
class TableMappingPanel extends ExportStepPanel {

    // --------------------------------------------------- Member Variables ---

    ExportTarget exportConfig = null;
    String schemaLabel = "Schema";

    /**
     * The same renderer instance is installed on exportedList and kept here, because
     * handleExportedListClick asks it whether a click point lies over the modify button.
     */
    MappingCellRenderer listRenderer = null;

    /**
     * Supplies the schema entries for targetSchemaComboBox; it is replaced by setTargetSchema.
     */
    private Metadata targetSchema;

    /**
     * Supplies the schema entries for sourceSchemaComboBox and, in reloadTableList, the tables of
     * the selected source schema.
     */
    private Metadata sourceSchema;

    /**
     * These flags are false while setSourceSchema or setTargetSchema fills a combo box. The action
     * events fired by addItems and setSelectedIndex(-1) then return early in the change handlers
     * instead of reloading the table list halfway through setup.
     */
    private boolean sourceSelectionEnabled = true;
    private boolean targetSelectionEnabled = true;

    /**
     * Holds the mappings taken from session.getResult(). Both lists are rebuilt from it after
     * every add, remove, reset, sort or schema change, so it is the one place where the selection
     * lives.
     */
    private TableLister exportModel;
    /**
     * Provides getConfig(), which supplies the link names for the labels and the target column
     * type registry used by the renderer and the column editor.
     */
    private ExportSettings2 exportConnection = null;

    // ------------------------------------------------------------ Control ---

    private JButton addAllButton;
    private JButton addButton;
    private ButtonGroup buttonGroup;
    private JCheckBox showViewsCheckBox;
    private JLabel westSpacer;
    private JLabel eastSpacer;
    private JLabel exportedListLabel;
    private JLabel sortByLabel;
    private JPanel sourcePanel;
    private JPanel targetExistsLegendPanel;
    private JPanel columnCountLegendPanel;

    private JPanel mappingLegendPanel;
    private JPanel columnTypeLegendPanel;
    private JPanel transferButtonPanel;
    private JPanel exportedListPanel;
    private JPanel transferPanel;
    private JPanel sourceSchemaPanel;

    private JPanel sourceTablesPanel;
    private JPanel targetPanel;
    private JPanel legendPanel;

    private JPanel sortPanel;
    private JScrollPane sourceTablesScrollPane;
    private JScrollPane exportedScrollPane;
    private JButton removeAllButton;
    private JButton removeButton;

    private JList exportedList;

    private JLabel sourceSchemaLabel;
    private JLabel sourceTablesLabel;
    private JLabel targetLabel;

    private JComboBox sortComboBox;
    private JComboBox sourceSchemaComboBox;
    private JList sourceTableList;
    private JComboBox targetSchemaComboBox;

    private JLabel targetExistsLabel;
    private JLabel moreColumnsLabel;
    private JLabel fewerColumnsLabel;
    private JLabel oneToOneLabel;
    private JLabel oneToManyLabel;
    private JLabel manyToOneLabel;
    private JLabel manyToManyLabel;
    private JLabel compatibleDefinitionLabel;
    private JLabel compatibleTypeLabel;
    private JLabel incompatibleTypeLabel;
    private JLabel targetNotExistsLabel;
    private JLabel sameColumnCountLabel;

    // ---------------------------------------------------------- Creation ---

    public TableMappingPanel(ExportSession session) {
        super(session);

        this.exportConfig = session.getTarget();

        this.exportConnection = session.getStatus();
        this.exportModel = session.getResult();

        // Must run first: every line below uses components created in initComponents and would
        // fail on null fields without it.
        initComponents();
        // The type registry of the target column is handed to the renderer here.
        // handleExportedListClick passes the same registry to ColumnEditPanel, so the list and the
        // editor judge column types the same way.
        ColumnInfo connFactory = exportConnection.getConfig().getTargetColumn();
        this.listRenderer = new MappingCellRenderer(
            connFactory.getTypeDescriptor());
        this.exportedList.setCellRenderer(this.listRenderer);
        this.sourceTableList.setCellRenderer(new TableViewCellRenderer());
        // Overrides the default label texts that initComponents set, using the source and target
        // names from the link.
        updateLabels(exportConnection.getConfig());
        // Both combo boxes end with no selection, so the source table list stays empty until the
        // user picks a source schema.
        setSourceSchema(exportConfig.getSourceDialect());
        setTargetSchema(exportConfig.getTargetDialect());
        // The views box is unchecked and disabled, so reloadTableList always applies its
        // enabled-table filter unless this state is changed elsewhere.
        showViewsCheckBox.setSelected(false);
        showViewsCheckBox.setEnabled(false);
        showViewsCheckBox
            .setToolTipText("Cannot export from view, please order the enterprise version");
    }

    // ---------------------------------------------------------- Interface ---

    public String getLabel() {
        // Returns a message while the model holds no mappings and null once it holds at least one.
        if (exportModel.size() == 0) {
            return "You have not assign any table to execute export";
        }
        return null;
    }

    // ---------------------------------------------------------- Event Handling ---

    private void updateLabels(Link connection) {
        // Each label is built by concatenation, so the link's source and target names appear
        // verbatim after the fixed prefix.
        this.sourceSchemaLabel.setText("Select Source " + connection.getSourceName());
        this.sourceTablesLabel.setText("Tables List in this " + connection.getSourceName());
        this.targetLabel.setText("select Target " + connection.getTargetName());
    }

    /**
     * Installs new source metadata and appends its schemas to the combo box. The selection is then
     * cleared, so reloadTableList returns early until the user chooses a schema.
     */
    private void setSourceSchema(Metadata sourceSession) {
        sourceSelectionEnabled = false;
        this.sourceSchema = sourceSession;
        try {
            // A SQLException from getSchemas is shown through reportError, and the combo box keeps
            // whatever items were added before the failure.
            ComboBoxUtil.addItems(sourceSchemaComboBox, sourceSchema.getSchemas());
            sourceSchemaComboBox.setSelectedIndex(-1);
        } catch (SQLException ex) {
            reportError(ex);
        }
        // Sits after the try/catch, so the flag is turned back on even when loading the schemas
        // failed.
        sourceSelectionEnabled = true;
    }

    /**
     * Mirrors setSourceSchema for the target side: the schemas are appended, the selection is
     * cleared and the change handler stays muted while this runs.
     */
    private void setTargetSchema(Metadata targetSession) {
        targetSelectionEnabled = false;
        this.targetSchema = targetSession;
        try {
            ComboBoxUtil.addItems(targetSchemaComboBox, targetSchema.getSchemas());
            targetSchemaComboBox.setSelectedIndex(-1);
        } catch (SQLException ex) {
            reportError(ex);
        }
        // Re-enabled after the catch for the same reason as the source flag.
        targetSelectionEnabled = true;
    }

    /** This method is called from within the constructor to initialize the form. */
    private void initComponents() {
        // All components are created first, then configured and placed. Several layouts below
        // refer to components that must already exist.
        buttonGroup = new ButtonGroup();
        exportedListPanel = new JPanel();
        exportedScrollPane = new JScrollPane();
        exportedList = new JList(new DefaultListModel());
        sortPanel = new JPanel();
        exportedListLabel = new JLabel();
        sortByLabel = new JLabel();
        sortComboBox = new JComboBox();
        legendPanel = new JPanel();
        targetExistsLegendPanel = new JPanel();
        targetNotExistsLabel = new JLabel();
        targetExistsLabel = new JLabel();
        columnCountLegendPanel = new JPanel();
        sameColumnCountLabel = new JLabel();
        moreColumnsLabel = new JLabel();
        fewerColumnsLabel = new JLabel();
        columnTypeLegendPanel = new JPanel();
        compatibleDefinitionLabel = new JLabel();
        incompatibleTypeLabel = new JLabel();
        compatibleTypeLabel = new JLabel();
        mappingLegendPanel = new JPanel();
        oneToOneLabel = new JLabel();
        oneToManyLabel = new JLabel();
        manyToOneLabel = new JLabel();
        manyToManyLabel = new JLabel();
        transferPanel = new JPanel();
        transferButtonPanel = new JPanel();
        addButton = new JButton();
        addAllButton = new JButton();
        removeButton = new JButton();
        removeAllButton = new JButton();
        sourcePanel = new JPanel();
        sourceSchemaPanel = new JPanel();
        sourceSchemaLabel = new JLabel();
        sourceSchemaComboBox = new JComboBox<Object>();
        sourceTablesPanel = new JPanel();
        sourceTablesLabel = new JLabel();
        sourceTablesScrollPane = new JScrollPane();
        sourceTableList = new JList(new DefaultListModel());
        showViewsCheckBox = new JCheckBox();
        westSpacer = new JLabel();
        eastSpacer = new JLabel();
        targetPanel = new JPanel();
        targetLabel = new JLabel();
        targetSchemaComboBox = new JComboBox<Object>();

        // The panel puts the exported list and legend in the centre and the source/target chooser
        // with the transfer buttons on the west side.
        setLayout(new BorderLayout());

        exportedListPanel.setLayout(new BorderLayout());

        exportedListPanel.setBorder(BorderFactory.createEtchedBorder());
        exportedListPanel.setPreferredSize(new Dimension(280, 100));
        // A mouse listener is used instead of a selection listener because the click position is
        // needed to test whether the modify button was hit.
        exportedList.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent evt) {
                handleExportedListClick(evt);
            }
        });

        exportedScrollPane.setViewportView(exportedList);

        exportedListPanel.add(exportedScrollPane, BorderLayout.CENTER);

        sortPanel.setPreferredSize(new Dimension(100, 24));
        exportedListLabel.setText("Exported Table List");

        sortByLabel.setForeground(new Color(0, 51, 255));
        sortByLabel.setText(" Sort by");

        // The order of these entries matters: index 0 keeps the model's order, and any other index
        // is passed as the sort code to MappingComparator in reloadExportedList. Reordering or
        // inserting entries changes which sort each choice gets.
        sortComboBox.setModel(new DefaultComboBoxModel(new String[] {
            "Original order",
            "Source schema and table name",
            "Source table name",
            "Target schema and table name",
            "Target table name" }));
        sortComboBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onSortChanged(evt);
            }
        });

        GroupLayout sortPanelLayout = new GroupLayout(sortPanel);
        sortPanel.setLayout(sortPanelLayout);
        // The label, a fixed 20 px gap, the "Sort by" label and the combo box sit in one row. The
        // combo box starts at 195 px and absorbs any extra width.
        sortPanelLayout.setHorizontalGroup(sortPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(sortPanelLayout
                .createSequentialGroup()
                .add(exportedListLabel)
                .add(20, 20, 20)
                .add(sortByLabel)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(sortComboBox, 0, 195, Short.MAX_VALUE)));
        // The three components share a baseline, and the combo box is fixed at 19 px high.
        sortPanelLayout.setVerticalGroup(sortPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(sortPanelLayout
                .createSequentialGroup()
                .add(sortPanelLayout
                    .createParallelGroup(GroupLayout.BASELINE)
                    .add(exportedListLabel)
                    .add(sortByLabel)
                    .add(sortComboBox, GroupLayout.PREFERRED_SIZE, 19, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));

        exportedListPanel.add(sortPanel, BorderLayout.NORTH);

        legendPanel.setAlignmentX(0.0F);
        legendPanel.setAlignmentY(0.0F);
        legendPanel.setPreferredSize(new Dimension(100, 180));
        // The legend sub-panels use a null layout, so each label appears only where its setBounds
        // call places it. A label with no bounds would have zero size and stay invisible.
        targetExistsLegendPanel.setLayout(null);

        targetExistsLegendPanel.setBorder(BorderFactory.createLineBorder(new Color(153, 153, 153)));
        targetNotExistsLabel.setFont(new Font("Arial", 0, 12));
        // Each legend icon is loaded from the classpath by absolute resource path, so the image
        // must exist at exactly that path.
        targetNotExistsLabel.setIcon(new ImageIcon(getClass().getResource(
            "/com/valsalia/data/export/tonotexiststarget.gif")));
        targetNotExistsLabel.setText("target table not exists");
        targetNotExistsLabel.setToolTipText("the target table doesn't exist in the target database, will create it");

        targetExistsLegendPanel.add(targetNotExistsLabel);

        // The two target-existence labels share one row, at x 0 and x 180.
        targetNotExistsLabel.setBounds(0, 2, 134, 15);
        targetExistsLabel.setFont(new Font("Arial", 0, 12));
        targetExistsLabel.setIcon(new ImageIcon(getClass().getResource(
            "/com/valsalia/data/export/totargetexists.gif")));
        targetExistsLabel.setText("target table has exists");
        targetExistsLabel.setToolTipText("target table has exists in target database");

        targetExistsLegendPanel.add(targetExistsLabel);

        targetExistsLabel.setBounds(180, 2, 173, 15);
        columnCountLegendPanel.setLayout(null);

        columnCountLegendPanel.setBorder(BorderFactory.createLineBorder(new Color(153, 153, 153)));
        sameColumnCountLabel.setFont(new Font("Arial", 0, 12));
        sameColumnCountLabel.setIcon(new ImageIcon(getClass().getResource(
            "/com/valsalia/data/export/onecolumntoonecolumn.gif")));
        sameColumnCountLabel.setText("target table is new or existed with same column count");

        columnCountLegendPanel.add(sameColumnCountLabel);

        // The three column-count labels are stacked at y 0, 20 and 40, which is why this sub-panel
        // is given 60 px in the legend layout.
        sameColumnCountLabel.setBounds(0, 0, 360, 15);
        moreColumnsLabel.setFont(new Font("Arial", 0, 12));
        moreColumnsLabel.setIcon(new ImageIcon(getClass().getResource(
            "/com/valsalia/data/export/onecolumntomulticolumn.gif")));
        moreColumnsLabel.setText("target table exists and has more columns than source table");

        columnCountLegendPanel.add(moreColumnsLabel);

        moreColumnsLabel.setBounds(0, 20, 339, 15);
        fewerColumnsLabel.setFont(new Font("Arial", 0, 12));
        fewerColumnsLabel.setIcon(new ImageIcon(getClass().getResource(
            "/com/valsalia/data/export/multicolumntoonecolumn.gif")));
        fewerColumnsLabel.setText("target table exists and has little columns than source table");

        columnCountLegendPanel.add(fewerColumnsLabel);

        fewerColumnsLabel.setBounds(0, 40, 332, 15);
        columnTypeLegendPanel.setLayout(null);

        columnTypeLegendPanel.setBorder(BorderFactory.createLineBorder(new Color(153, 153, 153)));
        compatibleDefinitionLabel.setFont(new Font("Arial", 0, 12));
        compatibleDefinitionLabel.setIcon(new ImageIcon(getClass().getResource(
            "/com/valsalia/data/export/fc.gif")));
        compatibleDefinitionLabel.setText("column define compatiable");
        compatibleDefinitionLabel
            .setToolTipText("the column definition in the source table and the target table(new or exists) is full compatiable");

        columnTypeLegendPanel.add(compatibleDefinitionLabel);

        // The compatible-definition and compatible-type labels share the first row at x 0 and x
        // 180, and the incompatible label takes the second row at y 20.
        compatibleDefinitionLabel.setBounds(0, 0, 180, 15);
        incompatibleTypeLabel.setFont(new Font("Arial", 0, 12));
        incompatibleTypeLabel.setIcon(new ImageIcon(getClass().getResource(
            "/com/valsalia/data/export/tnc.gif")));
        incompatibleTypeLabel.setText("column type uncompatiable");
        incompatibleTypeLabel
            .setToolTipText("the column definitions in the source table and the target table(new or exists) are not compatiable, for example, you want export varchar(20) to a integer, it maybe  product error when exporting data");

        columnTypeLegendPanel.add(incompatibleTypeLabel);

        incompatibleTypeLabel.setBounds(0, 20, 376, 15);
        compatibleTypeLabel.setFont(new Font("Arial", 0, 12));
        compatibleTypeLabel.setIcon(new ImageIcon(getClass().getResource(
            "/com/valsalia/data/export/tc.gif")));
        compatibleTypeLabel.setText("column type compatiable");
        compatibleTypeLabel
            .setToolTipText("the column definition in the source table and the target table(new or exists) is type compatiable, but the size is not compatiable, so it may be lost some data, for example, varchar(2000) to varchar(255)");

        columnTypeLegendPanel.add(compatibleTypeLabel);

        compatibleTypeLabel.setBounds(180, 0, 232, 20);
        mappingLegendPanel.setLayout(null);

        mappingLegendPanel.setBorder(BorderFactory.createLineBorder(new Color(153, 153, 153)));
        oneToOneLabel.setFont(new Font("Arial", 0, 12));
        oneToOneLabel.setIcon(new ImageIcon(getClass().getResource(
            "/com/valsalia/data/export/aonetoone.gif")));
        oneToOneLabel.setText("one table to one table");
        oneToOneLabel
            .setToolTipText("source table is exported a target table, and only the source table exported to that target table");

        mappingLegendPanel.add(oneToOneLabel);

        // The four mapping labels form a 2×2 grid: x 0 or 180, and y 0 or 20.
        oneToOneLabel.setBounds(0, 0, 136, 15);
        oneToManyLabel.setFont(new Font("Arial", 0, 12));
        oneToManyLabel.setIcon(new ImageIcon(getClass().getResource(
            "/com/valsalia/data/export/conetomulti.gif")));
        oneToManyLabel.setText("one table to multi tables");
        oneToManyLabel.setToolTipText("source table is exported multi target tables, ");

        mappingLegendPanel.add(oneToManyLabel);

        oneToManyLabel.setBounds(180, 0, 149, 15);
        manyToOneLabel.setFont(new Font("Arial", 0, 12));
        manyToOneLabel.setIcon(new ImageIcon(getClass().getResource(
            "/com/valsalia/data/export/cmultitoone.gif")));
        manyToOneLabel.setText("multi tables to one table");
        manyToOneLabel
            .setToolTipText("source table is exported and only exported to a target table, and there are other source tables exported to this target table");

        mappingLegendPanel.add(manyToOneLabel);

        manyToOneLabel.setBounds(0, 20, 149, 15);
        manyToManyLabel.setFont(new Font("Arial", 0, 12));
        manyToManyLabel.setIcon(new ImageIcon(getClass().getResource(
            "/com/valsalia/data/export/cmultitomulti.gif")));
        manyToManyLabel.setText("multi tables to multi tables");

        mappingLegendPanel.add(manyToManyLabel);

        manyToManyLabel.setBounds(180, 20, 162, 15);

        // All four legend sub-panels stretch to the full width, starting at 381 px.
        GroupLayout legendPanelLayout = new GroupLayout(legendPanel);
        legendPanel.setLayout(legendPanelLayout);
        legendPanelLayout.setHorizontalGroup(legendPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(targetExistsLegendPanel, GroupLayout.DEFAULT_SIZE, 381, Short.MAX_VALUE)
            .add(columnTypeLegendPanel, GroupLayout.DEFAULT_SIZE, 381, Short.MAX_VALUE)
            .add(mappingLegendPanel, GroupLayout.DEFAULT_SIZE, 381, Short.MAX_VALUE)
            .add(columnCountLegendPanel, GroupLayout.DEFAULT_SIZE, 381, Short.MAX_VALUE));
        // The heights 20, 40, 60 and 40 follow the rows each sub-panel holds at 20 px per row: one
        // row, two, three and two. A trailing 20 px gap closes the column.
        legendPanelLayout.setVerticalGroup(legendPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(legendPanelLayout
                .createSequentialGroup()
                .add(targetExistsLegendPanel, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(mappingLegendPanel, GroupLayout.PREFERRED_SIZE, 40, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(columnCountLegendPanel, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(columnTypeLegendPanel, GroupLayout.PREFERRED_SIZE, 40, GroupLayout.PREFERRED_SIZE)
                .add(20, 20, 20)));

        exportedListPanel.add(legendPanel, BorderLayout.SOUTH);

        add(exportedListPanel, BorderLayout.CENTER);

        transferPanel.setLayout(new BorderLayout());

        // The transfer buttons are placed absolutely: the add pair at y 72 and 108 and the remove
        // pair at y 256 and 292, each 52 px wide inside a panel whose preferred width is 54.
        transferButtonPanel.setLayout(null);

        transferButtonPanel.setMaximumSize(new Dimension(50, 32767));
        transferButtonPanel.setMinimumSize(new Dimension(50, 100));
        transferButtonPanel.setPreferredSize(new Dimension(54, 100));
        addButton.setText(">>");
        addButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onAddClicked(evt);
            }
        });

        transferButtonPanel.add(addButton);

        addButton.setBounds(1, 72, 52, 23);
        addAllButton.setText(">>>");
        addAllButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onAddAllClicked(evt);
            }
        });

        transferButtonPanel.add(addAllButton);

        addAllButton.setBounds(1, 108, 52, 23);
        removeButton.setText("<<");
        removeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onRemoveClicked(evt);
            }
        });

        transferButtonPanel.add(removeButton);

        removeButton.setBounds(1, 256, 52, 23);
        removeAllButton.setText("<<<");
        removeAllButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onRemoveAllClicked(evt);
            }
        });

        transferButtonPanel.add(removeAllButton);

        removeAllButton.setBounds(1, 292, 52, 23);
        transferPanel.add(transferButtonPanel, BorderLayout.EAST);

        // The source panel stacks the source schema chooser (north), the source table list
        // (centre) and the target schema chooser (south).
        sourcePanel.setLayout(new BorderLayout());

        sourcePanel.setBorder(BorderFactory.createEtchedBorder());
        sourcePanel.setPreferredSize(new Dimension(170, 100));
        sourceSchemaPanel.setLayout(null);

        sourceSchemaPanel.setMaximumSize(new Dimension(32767, 80));
        sourceSchemaPanel.setPreferredSize(new Dimension(100, 50));
        sourceSchemaLabel.setText("Select Source Catalog & Schema:");

        sourceSchemaPanel.add(sourceSchemaLabel);

        sourceSchemaLabel.setBounds(0, 0, 148, 15);
        // Every item change in this combo box, including those made while it is being filled,
        // reaches onSourceSchemaChanged, which checks sourceSelectionEnabled.
        sourceSchemaComboBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onSourceSchemaChanged(evt);
            }
        });

        sourceSchemaPanel.add(sourceSchemaComboBox);

        sourceSchemaComboBox.setBounds(8, 20, 148, 23);
        sourcePanel.add(sourceSchemaPanel, BorderLayout.NORTH);

        sourceTablesPanel.setLayout(new BorderLayout());

        sourceTablesLabel.setText("Table List");
        sourceTablesPanel.add(sourceTablesLabel, BorderLayout.NORTH);

        sourceTablesScrollPane.setViewportView(sourceTableList);

        sourceTablesPanel.add(sourceTablesScrollPane, BorderLayout.CENTER);

        showViewsCheckBox
            .setToolTipText("Checked this box, will show tables and views of this schema, or else only show tables");
        showViewsCheckBox.setAlignmentX(0.5F);
        showViewsCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        showViewsCheckBox.setHorizontalAlignment(SwingConstants.CENTER);
        showViewsCheckBox.setHorizontalTextPosition(SwingConstants.RIGHT);
        showViewsCheckBox.setLabel("show tables and views");
        showViewsCheckBox.setMargin(new Insets(0, 0, 0, 0));
        showViewsCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onShowViewsChanged(evt);
            }
        });

        // The checkbox sits under the table list, with 10 px spacer labels on both sides of the
        // list.
        sourceTablesPanel.add(showViewsCheckBox, BorderLayout.SOUTH);

        eastSpacer.setPreferredSize(new Dimension(10, 0));
        sourceTablesPanel.add(eastSpacer, BorderLayout.EAST);

        westSpacer.setPreferredSize(new Dimension(10, 0));
        sourceTablesPanel.add(westSpacer, BorderLayout.WEST);

        sourcePanel.add(sourceTablesPanel, BorderLayout.CENTER);

        targetPanel.setLayout(null);

        targetPanel.setPreferredSize(new Dimension(100, 50));
        targetLabel.setText("Select Dest");

        targetPanel.add(targetLabel);

        targetLabel.setBounds(0, 0, 196, 15);
        // Fires during setTargetSchema too; onTargetSchemaChanged ignores those events through
        // targetSelectionEnabled.
        targetSchemaComboBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onTargetSchemaChanged(evt);
            }
        });

        targetPanel.add(targetSchemaComboBox);

        targetSchemaComboBox.setBounds(8, 16, 148, 20);
        sourcePanel.add(targetPanel, BorderLayout.SOUTH);

        transferPanel.add(sourcePanel, BorderLayout.CENTER);

        add(transferPanel, BorderLayout.WEST);

    }

    /**
     * Reloads the source list so that the views filter in reloadTableList is applied again with
     * the new checkbox state.
     */
    private void onShowViewsChanged(ActionEvent evt) {
        reloadTableList();
    }

    /**
     * Runs a series of guards on the click, then opens the column editor only when the click lands
     * on a real row, something is selected and the point is over the renderer's modify button.
     */
    final void handleExportedListClick(MouseEvent evt) {

        // only care about clicks or double clicks
        if (evt.getID() != MouseEvent.MOUSE_CLICKED && evt.getClickCount() != 2) {
            return;
        }

        // Obtain selection index, and verify within bounds
        int index = exportedList.locationToIndex(evt.getPoint());
        if (index < 0) {
            return;
        }

        // make sure we clicked on the item
        if (!exportedList.getCellBounds(index, index).contains(evt.getPoint())) {
            return;
        }

        // is there something selected?
        if (exportedList.getSelectedIndex() < 0) {
            return;
        }

        // open the structure editor when the click is over the modify button
        int x = evt.getX();
        // The point is in exportedList coordinates, and the renderer decides from it whether the
        // modify area of a cell was hit.
        if (listRenderer.isOverModifyButton(evt.getPoint())) {
            Frame ownerFrame = SwingUtil.getOwnerFrame(this);

            TypeRegistry tr = this.exportConnection.getConfig().getTargetColumn().getTypeDescriptor();
            // The entry at the clicked index is edited, not necessarily the selected one.
            // ColumnEditPanel works on this TableDescriptor directly.
            TableDescriptor oti = (TableDescriptor)ListUtil.getItem(exportedList, index);
            JDialog dialog = SwingUtil.createDialog(ownerFrame, new ColumnEditPanel(
                oti,
                tr), "Modify Table Structure");

            // The dialog is placed 80 px right and 60 px down from the owner frame's top-left
            // corner, with a fixed size of 534×330.
            Point f = ownerFrame.getLocation();
            dialog.setLocation((int)f.getX() + 80, (int)f.getY() + 60);
            dialog.setSize(534, 330);
            // Set before setVisible, so the call below blocks until the user closes the editor.
            dialog.setModal(true);
            dialog.setVisible(true);
        }
    }

    /**
     * A sort change only reorders the exported list; the source list is untouched.
     */
    private void onSortChanged(ActionEvent evt) {
        reloadExportedList();
    }

    private void onRemoveAllClicked(ActionEvent evt) {
        // The model is reset and refreshLists then rebuilds both lists from whatever the model
        // holds afterwards, so a table mapped before becomes available on the left again if the
        // reset drops its mapping.
        exportModel.reset();
        refreshLists();
    }

    private void onAddAllClicked(ActionEvent evt) {
        // A target schema is required before anything is added. The selected combo item is cast to
        // Qualifier, the type the schema entries are used as throughout this class.
        Qualifier targetschema = (Qualifier)this.targetSchemaComboBox
            .getSelectedItem();
        if (targetschema == null) {
            JOptionPane.showMessageDialog(
                this,
                "You haven't assigh the schema you want to export in",
                "Error",
                JOptionPane.ERROR_MESSAGE);
            return;
        }
        // Uses every entry currently shown in the source list, which is already filtered by the
        // views setting and by the tables mapped for the current schema pair.
        addTables(ListUtil.getItems(sourceTableList), targetschema);
    }

    private void onRemoveClicked(ActionEvent evt) {
        // Returns the selected entries of the exported list; an empty selection is reported
        // instead of being passed on.
        Object[] items = exportedList.getSelectedValues();
        if (items.length == 0) {
            JOptionPane.showMessageDialog(
                this,
                "You haven't assigh the target table for operate",
                "Error",
                JOptionPane.ERROR_MESSAGE);
            return;
        }
        removeTables(items);
    }

    private void onAddClicked(ActionEvent evt) {
        Qualifier targetschema = (Qualifier)this.targetSchemaComboBox
            .getSelectedItem();
        if (targetschema == null) {
            JOptionPane.showMessageDialog(
                this,
                "You haven't assigh the schema you want to export in",
                "Error",
                JOptionPane.ERROR_MESSAGE);
            return;
        }
        // Only the rows selected in the source list are added; with none selected the user gets an
        // error and the model is left unchanged.
        Object[] tables = sourceTableList.getSelectedValues();
        if (tables.length == 0) {
            JOptionPane.showMessageDialog(
                this,
                "You haven't select the tables you want to export.",
                "Error",
                JOptionPane.ERROR_MESSAGE);
            return;
        }
        addTables(tables, targetschema);
    }

    private void onTargetSchemaChanged(ActionEvent evt) {
        // Returns early while setTargetSchema is filling the combo box. Otherwise the target
        // schema affects which tables listViews reports as already mapped.
        if (!targetSelectionEnabled) {
            return;
        }
        reloadTableList();
    }

    private void onSourceSchemaChanged(ActionEvent evt) {
        // Returns early while setSourceSchema is filling the combo box, so loading the schemas
        // does not trigger a table reload.
        if (!sourceSelectionEnabled) {
            return;
        }
        reloadTableList();
    }

    /////////////////////////////////////////////
    // common methods
    //

    private void removeTables(Object[] tables) {
        // Each selected entry is cast to TableDescriptor and handed to exportModel.add, and both
        // lists are then rebuilt from the model.
        int length = tables.length;
        for (int i = 0; i < length; i++ ) {
            exportModel.add( (TableDescriptor)tables[i]);
        }
        refreshLists();
    }

    /**
     * Each source Table is passed with the target Qualifier to exportModel.findItem. If a
     * SQLException occurs, the loop stops at the failing table, and tables handled before it stay
     * in the model.
     */
    private void addTables(Object[] tables, Qualifier exportSchema) {
        try {
            int length = tables.length;
            for (int i = 0; i < length; i++ ) {
                exportModel.findItem(
                    (Table)tables[i],
                    exportSchema);
            }
        } catch (SQLException ex) {
            reportError(ex);
        }
        // Runs after the catch, so the lists show whatever the model holds even after a partial
        // failure.
        refreshLists();
    }

    /**
     * Rebuilds the source list first and then the exported list; each reads its contents from the
     * model independently.
     */
    private void refreshLists() {
        reloadTableList();
        reloadExportedList();
    }

    // ------------------------------------------------------------- Session ---

    protected void reset() {
        // Rebuilds both lists from the current model state.
        refreshLists();
    }

    // ------------------------------------------------------- Table Reload ---

    private void reloadTableList() {

        // prepare
        Object[] selected = sourceTableList.getSelectedValues();
        ListUtil.clear(sourceTableList);

        Qualifier sourceUnity = (Qualifier)sourceSchemaComboBox
            .getSelectedItem();
        // Either selection may be null; a null destination is passed on to listViews as it is.
        Qualifier destUnity = (Qualifier)targetSchemaComboBox.getSelectedItem();
        // With no source schema chosen, the list stays empty and the saved selection is dropped.
        if (sourceUnity == null) {
            return;
        }

        // add available
        List list = null;
        try {
            // On a metadata failure, the error is reported and the list stays empty.
            list = sourceSchema.getTables(sourceUnity);
        } catch (SQLException ex) {
            reportError(ex);
            return;
        }
        // Tables that the model already lists for this source/target pair are removed from the
        // available tables. removeAll matches them by equals.
        list.removeAll(exportModel.listViews(sourceUnity, destUnity));

        // The Comparable returns 0 for tables whose isEnabled is false and 1 for the others.
        // removeEqual prunes the list according to that result.
        if (!showViewsCheckBox.isSelected()) {
            com.valsalia.data.export.util2.ListUtil.removeEqual(list, new Comparable() {
                public int compareTo(Object o) {
                    if ( ( (Table)o).isEnabled()) {
                        return 1;
                    }
                    return 0;
                }
            });
        }

        ListUtil.addItems(sourceTableList, list);

        // restore selection
        int nextI = 0;
        int selectedIndices[] = new int[selected.length];
        for (int i = 0; i < selected.length; i++ ) {
            int index = list.indexOf(selected[i]);
            if (index >= 0) {
                selectedIndices[nextI++ ] = index;
            }
        }
        int finalIndices[] = new int[nextI];
        // The array is trimmed to nextI because setSelectedIndices uses every entry. The unfilled
        // slots would hold 0 and select the first row.
        System.arraycopy(selectedIndices, 0, finalIndices, 0, nextI);
        sourceTableList.setSelectedIndices(finalIndices);
    }

    private void reloadExportedList() {
        ListUtil.clear(exportedList);
        // Both filter arguments are null, and the result is copied into an array so it can be
        // sorted without changing the model.
        Object[] objs = exportModel.listTables(null, null).toArray();

        int sortCode = sortComboBox.getSelectedIndex();
        // Index 0 ("Original order") keeps the model's order; any other index is passed to
        // MappingComparator as its sort code.
        if (sortCode != 0) {
            Arrays.sort(objs, new MappingComparator(sortCode));
        }
        ListUtil.addItems(exportedList, objs);
    }

}
