/*
 * Sets the JDBC driver, URL and connection properties for one side of an export session: the
 * source when isExportMode is true, the target otherwise. The constructor takes that side's
 * database and column info from the session status, fills the property table, builds the form and
 * loads driver configs into the combo. Picking a config runs setDriverConfig, which fills the file
 * and class lists and reports problems in the hint label. getLabel reports missing input, and
 * getValue passes driver, URL and properties to the ExportTarget. reset then locks the form once
 * that side has a connection.
 */
package com.valsalia.data.export.ui;

import com.valsalia.data.export.model.PropertyTableModel;
import com.valsalia.data.export.util.ClassUtils;
import com.valsalia.data.export.schema.Database;
import com.valsalia.data.export.schema.ColumnInfo;
import com.valsalia.data.export.schema.Link;
import com.valsalia.data.export.exporter.ExportSession;
import com.valsalia.data.export.exporter.ExportSettings2;
import com.valsalia.data.export.exporter.ExportTarget;
import com.valsalia.data.export.driver.ConfigurableDriver;
import com.valsalia.data.export.driver.DriverFactory;
import com.valsalia.data.export.driver.DriverLocation;
import com.valsalia.data.export.driver.DriverStore;
import com.valsalia.data.export.driver.JdbcDriver;
import com.valsalia.data.export.swing.ComboBoxUtil;
import com.valsalia.data.export.swing.ListUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.List;
import java.util.Properties;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

/**
 * jdbc url的设置界面
 */
class JdbcConfigPanel
	extends AbstractMappingPanel
{
	/**
	 * The session target. It receives setSource or setTarget, and its hasSourceConnection or
	 * hasTargetConnection decides whether this panel is locked.
	 */
	ExportTarget exporter = null;

	/**
	 * The session status. It is read once, in the constructor, to get the link that holds both
	 * sides.
	 */
	private ExportSettings2 properties = null;
	/**
	 * Stays null until a combo choice reaches setDriverConfig. getLabel keeps prompting while it
	 * is null.
	 */
	JdbcDriver driverConfig = null;
	/**
	 * The class entry last applied by setDriverClass. It is null when cleared.
	 */
	DriverLocation selectedDriverClass = null;
	DriverStore driverConfigRegistry = DriverFactory.getDriverStore();
	/**
	 * The database of the chosen side. It provides the driver class names, the type and the URL
	 * prefix used by reset.
	 */
	Database connectionConfig = null;
	/**
	 * The filter built from the database's driver class names. loadDriverFiles keeps only classes
	 * whose package text compares equal to it. It is null until loadDriverClasses runs.
	 */
	Comparable driverPackage = null;
	private final boolean isExportMode;
	/**
	 * Gates onDriverConfigChanged.
	 */
	boolean configListenersEnabled = true;
	/**
	 * Kept false while code changes the list selection, so those selections do not re-enter
	 * setDriverClass through onDriverClassSelected.
	 */
	boolean driverListenersEnabled = false;

	/**
	 * Holds the editable property rows. getValue turns them into the Properties passed with the
	 * URL.
	 */
	PropertyTableModel propertiesModel = null;

	public JdbcConfigPanel(ExportSession session, boolean isExportMode)
	{
		super(session);
		this.exporter = session.getTarget();
		this.properties = session.getStatus();
		this.isExportMode = isExportMode;

		// The link holds both sides. isExportMode decides which database and column this panel
		// edits.
		Link link = properties.getConfig();
		ColumnInfo column = null;

		if(isExportMode)
		{
			this.connectionConfig = link.getSource();
			column = link.getSourceColumn();
		}
		else
		{
			this.connectionConfig = link.getTarget();
			column = link.getTargetColumn();
		}

		propertiesModel = new PropertyTableModel();
		// When there are no raw values, only the names are added.
		String[] names = column.getPropNames();
		String[] values = column.getRawPropNames();
		if(values != null)
		{
			propertiesModel.addEntries(names, values);
		}
		else
		{
			propertiesModel.addNames(names);
		}

		// propertiesModel must exist before initComponents, which installs it on the table.
		this.initComponents();

		// This runs after initComponents because the combo it fills is created there.
		this.loadDriverClasses();
		// The column's type name is shown as the example. In import mode, reset may copy it into
		// an empty locked URL field.
		this.exampleValueLabel.setText(column.getTypeName());
	}

	/**
	 * Saved configs matching the filter are added first, in the order listDrivers returns their
	 * ids. The config that DriverFactory.findDriver picks for the database type is added last.
	 */
	private void loadDriverClasses()
	{
		// The class-name collection is copied into an array so the same names feed both the filter
		// and findDriver.
		String[] driverClasses =
			(String[])connectionConfig.getDriverClassNames()
				.toArray(new String[0]);

		driverPackage = DriverFactory.createFilter(
			driverClasses);
		String[] ids = driverConfigRegistry.listDrivers(driverPackage);
		for(int i = 0; i < ids.length; i++)
		{
			ComboBoxUtil.addItem(
				this.driverConfigCombo,
				driverConfigRegistry.readDriver(ids[i])
			);
		}

		JdbcDriver fine = DriverFactory.findDriver(
			connectionConfig.getType(),
			driverClasses);
		ComboBoxUtil.addItem(this.driverConfigCombo, fine);
	}

	/**
	 * Builds the form with GroupLayout from the org.jdesktop.layout extensions. The driver rows go
	 * NORTH, the property table CENTER and the hint area SOUTH.
	 */
	private void initComponents()
	{
		driverPanel = new JPanel();
		hintLabel = new JLabel();
		messageLabel = new JLabel();
		hintPanel = new JPanel();
		jdbcUrlLabel = new JLabel();
		driverNameLabel = new JLabel();
		driverClassLabel = new JLabel();
		driverPackageLabel = new JLabel();
		driverClassListLabel = new JLabel();
		driverUrlLabel = new JLabel();
		exampleLabel = new JLabel();
		exampleValueLabel = new JLabel();
		jdbcUrlField = new JTextField();
		driverClassScroll = new JScrollPane();
		driverClassList = new JList<>(new DefaultListModel());
		driverFileScroll = new JScrollPane();
		driverFileList = new JList<>(new DefaultListModel());
		driverClassField = new JTextField();
		driverConfigCombo = new JComboBox<>(new DefaultComboBoxModel());
		driverPackageField = new JTextField();
		propertiesPanel = new JPanel();
		otherPropertiesLabel = new JLabel();
		propertiesScroll = new JScrollPane();
		propertiesTable = new JTable();

		this.setLayout(new BorderLayout());

		hintPanel.setPreferredSize(new Dimension(100,
			55));
		hintLabel.setFont(new Font(
			"MS Sans Serif",
			Font.BOLD,
			12));
		hintLabel.setForeground(new Color(255, 0, 255));
		// setDriverConfig later replaces this with HTML through showMessage.
		hintLabel.setText("   ");

		messageLabel.setForeground(new Color(153, 153, 153));
		messageLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		messageLabel.setText("JDBC URL and Properties can't changed after you press the next button.");
		messageLabel.setVerticalAlignment(SwingConstants.BOTTOM);
		messageLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
		messageLabel.setVerticalTextPosition(SwingConstants.BOTTOM);

		GroupLayout hintPanelLayout = new GroupLayout(hintPanel);
		hintPanel.setLayout(hintPanelLayout);
		hintPanelLayout.setHorizontalGroup(
			hintPanelLayout
				.createParallelGroup(GroupLayout.LEADING)
				.add(
					hintPanelLayout
						.createSequentialGroup()
						.addContainerGap()
						.add(
							hintPanelLayout
								.createParallelGroup(GroupLayout.LEADING)
								.add(GroupLayout.TRAILING,
									hintLabel,
									GroupLayout.DEFAULT_SIZE, 578,
									Short.MAX_VALUE)
								.add(GroupLayout.TRAILING,
									messageLabel,
									GroupLayout.DEFAULT_SIZE, 578,
									Short.MAX_VALUE)
						).addContainerGap()
				)
		);
		hintPanelLayout.setVerticalGroup(
			hintPanelLayout
				.createParallelGroup(GroupLayout.LEADING)
				.add(GroupLayout.TRAILING,
					hintPanelLayout
						.createSequentialGroup()
						.add(31, 31, 31)
						.add(hintLabel)
						.addPreferredGap(LayoutStyle.RELATED,
							GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.add(messageLabel)
						.addContainerGap()
				)
		);

		add(hintPanel,
			BorderLayout.SOUTH);

		driverPanel.setPreferredSize(new Dimension(100,
			260));
		jdbcUrlLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		jdbcUrlLabel.setText("JDBC URL:");

		driverNameLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		driverNameLabel.setText("Driver Name:");

		driverClassLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		driverClassLabel.setText("Driver Class:");

		driverPackageLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		driverPackageLabel.setText("JDBC Package:");

		driverClassListLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		driverClassListLabel.setText("Driver Class List");
		driverClassListLabel.getAccessibleContext().setAccessibleName("Driver Class List:");

		driverUrlLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		driverUrlLabel.setText("JDBC Driver:");

		exampleLabel.setFont(new Font("Arial",
			Font.PLAIN,
			11));
		exampleLabel.setForeground(new Color(153, 153, 153));
		exampleLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		exampleLabel.setText("example:");
		exampleLabel.setVerticalAlignment(SwingConstants.TOP);
		exampleLabel.setVerticalTextPosition(SwingConstants.TOP);

		exampleValueLabel.setFont(new Font("Arial",
			Font.PLAIN,
			11));
		exampleValueLabel.setForeground(new Color(153, 153, 153));
		exampleValueLabel.setVerticalAlignment(SwingConstants.TOP);

		// The class list stays disabled until setDriverConfig fills it from a config that is not a
		// ConfigurableDriver.
		driverClassList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		driverClassList.setEnabled(false);
		driverClassList.addListSelectionListener(new ListSelectionListener()
		{
			public void valueChanged(ListSelectionEvent event)
			{
				onDriverClassSelected(event);
			}
		});
		driverClassScroll.setViewportView(driverClassList);

		driverFileList.setSelectionMode(DefaultListSelectionModel.SINGLE_SELECTION);
		// The file list only shows paths and is never enabled in this class.
		driverFileList.setEnabled(false);
		driverFileScroll.setViewportView(driverFileList);

		// Read-only. It shows the class name set by setDriverClass.
		driverClassField.setEditable(false);

		driverConfigCombo.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				onDriverConfigChanged(event);
			}
		});

		// Read-only. setDriverConfig sets it to the config's name.
		driverPackageField.setEditable(false);

		GroupLayout driverPanelLayout = new GroupLayout(driverPanel);
		driverPanel.setLayout(driverPanelLayout);
		driverPanelLayout.setHorizontalGroup(
			driverPanelLayout
				.createParallelGroup(GroupLayout.LEADING)
				.add(
					driverPanelLayout
						.createSequentialGroup()
						.addContainerGap()
						.add(
							driverPanelLayout
								.createParallelGroup(GroupLayout.LEADING, false)
								.add(exampleLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
								.add(jdbcUrlLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
								.add(driverNameLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
								.add(driverClassLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
								.add(driverPackageLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
								.add(driverClassListLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
								.add(GroupLayout.TRAILING,
									driverUrlLabel, GroupLayout.DEFAULT_SIZE, 110,
									Short.MAX_VALUE)
						)
						.addPreferredGap(LayoutStyle.RELATED)
						.add(
							driverPanelLayout
								.createParallelGroup(GroupLayout.LEADING)
								.add(exampleValueLabel, GroupLayout.DEFAULT_SIZE, 462, Short.MAX_VALUE)
								.add(jdbcUrlField, GroupLayout.DEFAULT_SIZE, 462, Short.MAX_VALUE)
								.add(driverClassScroll, GroupLayout.DEFAULT_SIZE, 462, Short.MAX_VALUE)
								.add(driverClassField, GroupLayout.DEFAULT_SIZE, 462, Short.MAX_VALUE)
								.add(driverPackageField, GroupLayout.DEFAULT_SIZE, 462, Short.MAX_VALUE)
								.add(driverFileScroll, GroupLayout.DEFAULT_SIZE, 462, Short.MAX_VALUE)
								.add(driverConfigCombo, 0, 462, Short.MAX_VALUE)
						).addContainerGap()
				)
		);
		driverPanelLayout.setVerticalGroup(
			driverPanelLayout
				.createParallelGroup(GroupLayout.LEADING)
				.add(
					driverPanelLayout
						.createSequentialGroup()
						.addContainerGap()
						.add(
							driverPanelLayout
								.createParallelGroup(GroupLayout.BASELINE)
								.add(driverUrlLabel, GroupLayout.PREFERRED_SIZE, 17, GroupLayout.PREFERRED_SIZE)
								.add(driverConfigCombo, GroupLayout.PREFERRED_SIZE, 19, GroupLayout.PREFERRED_SIZE)
						)
						.addPreferredGap(LayoutStyle.RELATED)
						.add(
							driverPanelLayout
								.createParallelGroup(GroupLayout.BASELINE)
								.add(driverNameLabel)
								.add(driverPackageField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						)
						.add(10, 10, 10)
						.add(
							driverPanelLayout
								.createParallelGroup(GroupLayout.BASELINE)
								.add(driverClassLabel)
								.add(driverClassField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						)
						.addPreferredGap(LayoutStyle.RELATED)
						.add(
							driverPanelLayout
								.createParallelGroup(GroupLayout.LEADING)
								.add(driverPackageLabel)
								.add(driverFileScroll, GroupLayout.PREFERRED_SIZE, 50, GroupLayout.PREFERRED_SIZE)
						)
						.addPreferredGap(LayoutStyle.RELATED)
						.add(
							driverPanelLayout
								.createParallelGroup(GroupLayout.LEADING)
								.add(driverClassListLabel)
								.add(driverClassScroll, GroupLayout.PREFERRED_SIZE, 43, GroupLayout.PREFERRED_SIZE)
						)
						.addPreferredGap(LayoutStyle.RELATED)
						.add(
							driverPanelLayout
								.createParallelGroup(GroupLayout.BASELINE)
								.add(jdbcUrlLabel, GroupLayout.PREFERRED_SIZE, 18, GroupLayout.PREFERRED_SIZE)
								.add(jdbcUrlField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
									GroupLayout.PREFERRED_SIZE)
						)
						.addPreferredGap(LayoutStyle.RELATED)
						.add(
							driverPanelLayout
								.createParallelGroup(GroupLayout.LEADING)
								.add(
									driverPanelLayout.createSequentialGroup()
										.add(exampleLabel)
										.addContainerGap(21, Short.MAX_VALUE)
								)
								.add(exampleValueLabel, GroupLayout.DEFAULT_SIZE, 35, Short.MAX_VALUE)
						)
				)
		);

		// Gives the five row labels one shared height so the rows line up.
		driverPanelLayout.linkSize(
			new Component[]
				{
					driverUrlLabel,
					driverPackageLabel,
					driverNameLabel,
					driverClassListLabel,
					driverClassLabel
				},
			GroupLayout.VERTICAL);

		add(driverPanel, BorderLayout.NORTH);

		otherPropertiesLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		otherPropertiesLabel.setText("Other Properties:");
		otherPropertiesLabel.setPreferredSize(new Dimension(106,
			15));
		// This empty model is replaced at once by propertiesModel, which is the model the table
		// ends with.
		propertiesTable.setModel(new DefaultTableModel(
			new Object[][]
				{
				},
			new String[]
				{
				}
		));
		propertiesTable.setModel(propertiesModel);
		propertiesScroll.setViewportView(propertiesTable);

		GroupLayout propertiesPanelLayout = new GroupLayout(propertiesPanel);
		propertiesPanel.setLayout(propertiesPanelLayout);
		propertiesPanelLayout.setHorizontalGroup(
			propertiesPanelLayout
				.createParallelGroup(GroupLayout.LEADING)
				.add(
					propertiesPanelLayout
						.createSequentialGroup()
						.addContainerGap()
						.add(otherPropertiesLabel, GroupLayout.PREFERRED_SIZE, 115, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.RELATED)
						.add(propertiesScroll, GroupLayout.DEFAULT_SIZE, 459, Short.MAX_VALUE)
						.addContainerGap()
				)
		);
		propertiesPanelLayout.setVerticalGroup(
			propertiesPanelLayout
				.createParallelGroup(GroupLayout.LEADING)
				.add(
					propertiesPanelLayout
						.createSequentialGroup()
						.add(otherPropertiesLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
							GroupLayout.PREFERRED_SIZE)
						.addContainerGap(166, Short.MAX_VALUE)
				)
				.add(propertiesScroll, GroupLayout.DEFAULT_SIZE, 181, Short.MAX_VALUE)
		);

		add(propertiesPanel, BorderLayout.CENTER);
	}

	/**
	 * setDriverConfig clears this flag while it rebuilds the list, so only user clicks get
	 * through.
	 */
	private void onDriverClassSelected(ListSelectionEvent event)
	{
		if(!this.driverListenersEnabled)
		{
			return;
		}
		this.setDriverClass(
			(DriverLocation)driverClassList.getSelectedValue()
		);
	}

	private void loadDriverFiles(File[] driverFiles)
	{
		// java.sql.Driver is looked up on the first call only and then cached in the static field.
		java.util.List classes = ClassUtils.findSubclassEntries(
			driverFiles,
			sqlDriverClass == null ?
				(sqlDriverClass = classForName("java.sql.Driver"))
				: sqlDriverClass,
			true
		);
		for(int i = 0; i < classes.size(); i++)
		{
			Object clazz = classes.get(i);
			String text = clazz.toString();
			String[] parts = text.split("@@");
			if(driverPackage.compareTo(parts[0]) == 0)
			{ //只统计包名匹配的类
				DriverLocation item =
					driverConfigRegistry.createEntry(parts[1],
						parts[0]);
				// Duplicates are skipped, so a class found in several files is listed once.
				if(!ListUtil.containsItem(this.driverClassList, item))
				{
					ListUtil.addItem(this.driverClassList, item);
				}
			}
		}

		//记录哪些文件被统计过了
		if(driverFiles != null)
		{
			for(int i = 0; i < driverFiles.length; i++)
			{
				String name = driverFiles[i].getAbsolutePath();
				// A path is skipped only if the identical string is already listed. A relative
				// path added by setDriverConfig does not match its absolute form.
				if(!ListUtil.containsItem(driverFileList, name))
				{
					ListUtil.addItem(driverFileList, name);
				}
			}
		}
	}

	private void onDriverConfigChanged(ActionEvent event)
	{
		if(!this.configListenersEnabled)
		{
			return;
		}

		JdbcDriver item =
			(JdbcDriver)driverConfigCombo.getSelectedItem();
		// A null selection is ignored here, so the null branch of setDriverConfig is never reached
		// from the combo.
		if(item == null)
		{
			return;
		}
		this.setDriverConfig(item);
	}

	private void setDriverConfig(JdbcDriver item)
	{
		int notfound = 0;
		if(item == null)
		{
			notfound = 1;
			// This returns before the listener flag or the lists are touched.
			this.setDriverClass(null);
			JOptionPane.showMessageDialog(
				this, "This JDBC Driver config had beed deleted before,please check your config",
				"Warning", JOptionPane.ERROR_MESSAGE
			);
			return;
		}

		this.driverConfig = item;

		// The flag stays false until all list rebuilding and the default selection are done, then
		// it is set back at the end.
		this.driverListenersEnabled = false;
		ListUtil.clear(this.driverFileList);
		ListUtil.clear(this.driverClassList);
		DriverLocation config = null;
		String message = "";

		// For a ConfigurableDriver, every path is listed as given, and only existing readable
		// files are scanned. Example: with three paths and the middle one missing, index ends at 2
		// and dest holds the first and third files.
		if(this.driverConfig instanceof ConfigurableDriver)
		{
			String[] files = this.driverConfig.getPackages();
			File[] driverFiles = new File[files.length];
			int index = 0;
			for(int i = 0; i < files.length; i++)
			{
				String file = files[i];
				ListUtil.addItem(driverFileList, file);
				File f = new File(file);
				if(!f.exists() || !f.canRead())
				{
					// Each unreadable path gets a leading comma, and the first comma is removed
					// below. For one missing path x.jar the text becomes "x.jar have removed or
					// cannot access."
					message += "," + file;
					continue;
				}
				driverFiles[index++] = f;
			}

			if(index > 0)
			{
				File[] dest = new File[index];
				System.arraycopy(driverFiles, 0, dest, 0, index);
				this.loadDriverFiles(dest);
			}

			// Classes found by scanning cannot be picked by hand.
			this.driverClassList.setEnabled(false);
		}
		else
		{
			// Other configs supply their class entries directly and leave the list enabled so the
			// user can choose.
			List classes = item.getEntries();
			ListUtil.addItems(this.driverClassList, classes);
			this.driverClassList.setEnabled(true);
		}

		if(message.length() > 0)
		{
			message = message.substring(1) + " have removed or cannot access.";
		}

		driverPackageField.setText(this.driverConfig.getName());

		// This is the config's default class entry. setDriverClass returns false when the entry is
		// not in the rebuilt list.
		config = this.driverConfig.getEntry();

		if(!this.setDriverClass(config))
		{
			if(config != null)
			{
				// The "<br>" only renders as a line break because showMessage wraps the text in
				// <html>. If no files were missing, the message starts with it.
				message += "<br>" +
					"The class " + config.getClassName() +
					" doesn't exists in package " + config.getPackagePath();
			}
		}
		this.driverListenersEnabled = true;
		// It is called even with an empty message, so a hint from an earlier config is cleared.
		this.showMessage(message);
	}

	/**
	 * Updates the class field even when the entry is not listed. The return value tells whether
	 * the entry was found and selected.
	 */
	private boolean setDriverClass(DriverLocation driverClass)
	{
		this.selectedDriverClass = driverClass;
		if(driverClass != null)
		{
			this.driverClassField.setText(selectedDriverClass.getClassName());
		}
		else
		{
			this.driverClassField.setText("");
		}
		if(ListUtil.containsItem(this.driverClassList, driverClass))
		{
			this.driverClassList.setSelectedValue(selectedDriverClass, true);
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * A JLabel renders text that starts with <html> as HTML. The table cell holds the message.
	 */
	private void showMessage(String message)
	{
		message =
			"<html>" +
				"<table><tr><td>" +
				message +
				"</td></tr></table>" +
				"</html>";
		this.hintLabel.setText(message);
	}

	/**
	 * Returns a prompt while input is missing, or null when the panel is ready. Once this side has
	 * a connection it is always null. Otherwise the driver config is checked before the URL.
	 */
	public String getLabel()
	{
		if(this.isExportMode && this.exporter.hasSourceConnection())
		{
			return null;
		}
		else if(!this.isExportMode && this.exporter.hasTargetConnection())
		{
			return null;
		}

		if(this.driverConfig == null)
		{
			return "Please select a fituable database driver config";
		}

		if(this.jdbcUrlField.getText().trim().length() == 0)
		{
			return "Please input the jdbc url";
		}
		return null;
	}

	/**
	 * Always returns null, and its effect is the call on the exporter. It does nothing once this
	 * side is connected. If setSource or setTarget throws, reset is skipped.
	 */
	public Object getValue()
		throws Exception
	{
		if(this.isExportMode && this.exporter.hasSourceConnection())
		{
			return null;
		}
		else if(!this.isExportMode && this.exporter.hasTargetConnection())
		{
			return null;
		}

		String url = jdbcUrlField.getText().trim();
		Properties props = this.propertiesModel.toProperties();

		if(isExportMode)
		{
			// The URL is trimmed, and the properties come from the table's current rows.
			exporter.setSource(this.driverConfig, url, props);
		}
		else
		{
			exporter.setTarget(this.driverConfig, url, props);
		}

		// reset runs after the call so the form locks as soon as the new connection is reported.
		this.reset();
		return null;
	}

	/**
	 * Locks all editors once the chosen side has a connection.
	 */
	protected void reset()
	{
		if((this.isExportMode && this.exporter.hasSourceConnection()) ||
			(!this.isExportMode && this.exporter.hasTargetConnection()))
		{
			driverConfigCombo.setEnabled(false);
			jdbcUrlField.setEditable(false);
			propertiesTable.setEnabled(false);
			driverClassList.setEnabled(false);
		}

		// Only a locked, empty URL field is filled: export mode uses the database's URL prefix,
		// and import mode uses the example text.
		if(jdbcUrlField.getText().trim().length() == 0 &&
			!jdbcUrlField.isEditable())
		{
			if(this.isExportMode)
			{
				jdbcUrlField.setText(
					this.connectionConfig.getUrlPrefix()
				);
			}
			else
			{
				jdbcUrlField.setText(
					this.exampleValueLabel.getText()
				);
			}
		}
	}
	/**
	 * Static, so every panel shares it. It is filled by the first loadDriverFiles call.
	 */
	static java.lang.Class sqlDriverClass;

	/**
	 * Turns ClassNotFoundException into NoClassDefFoundError, an Error, so callers need no catch
	 * block.
	 */
	static java.lang.Class classForName(String name)
	{
		try
		{
			return java.lang.Class.forName(name);
		}
		catch (ClassNotFoundException e)
		{
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	private JLabel driverUrlLabel;
	private JLabel driverPackageLabel;
	private JLabel driverNameLabel;
	private JLabel driverClassListLabel;
	private JLabel driverClassLabel;
	private JLabel exampleLabel;
	private JPanel propertiesPanel;
	private JPanel hintPanel;
	private JPanel driverPanel;
	private JScrollPane driverFileScroll;
	private JScrollPane driverClassScroll;
	private JScrollPane propertiesScroll;
	private JTable propertiesTable;
	private JLabel otherPropertiesLabel;
	private JLabel hintLabel;
	private JTextField jdbcUrlField;
	private JLabel jdbcUrlLabel;
	private JComboBox driverConfigCombo;
	private JList driverClassList;
	private JTextField driverClassField;
	private JTextField driverPackageField;
	private JList driverFileList;
	private JLabel messageLabel;
	private JLabel exampleValueLabel;
}
