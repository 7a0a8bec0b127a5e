/*
 * Wizard panel where the user picks a stored JDBC driver config, inspects its package files and
 * driver classes, and types a URL and extra properties for one side of an export link. connectMode
 * picks the side: the link's source when true, its target when false. The constructor fills the
 * property table from that side's column, builds the components, then fills the driver combo.
 * Choosing a combo item runs selectDriverConfig, which refills the package and class lists and
 * shows any problems in messageLabel. getLabel reports what input is still missing. getValue hands
 * the driver, URL and properties to the ExportTarget and then locks the inputs.
 */
package com.valsalia.data.export.ui;

import com.valsalia.data.export.driver.ConfigurableDriver;
import com.valsalia.data.export.driver.DriverFactory;
import com.valsalia.data.export.driver.DriverLocation;
import com.valsalia.data.export.driver.DriverStore;
import com.valsalia.data.export.driver.JdbcDriver;
import com.valsalia.data.export.exporter.ExportSession;
import com.valsalia.data.export.exporter.ExportSettings2;
import com.valsalia.data.export.exporter.ExportTarget;
import com.valsalia.data.export.schema.ColumnInfo;
import com.valsalia.data.export.schema.Database;
import com.valsalia.data.export.schema.Link;
import com.valsalia.data.export.model.PropertyTableModel;
import com.valsalia.data.export.util.ClassUtils;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.List;
import java.util.Properties;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;

/**
 * 用户选择JdcbDriver的界面.
 */
class DriverConfigPanel2 extends AbstractMappingPanel {

	/**
	 * Receives the chosen connection in getValue, through setSource or setTarget depending on
	 * connectMode.
	 */
	ExportTarget exporter = null;
	/**
	 * Export status; the constructor reads the Link from it.
	 */
	private ExportSettings2 session = null;
	/**
	 * Config last shown by selectDriverConfig. It stays null until a config is chosen, and
	 * getLabel reports that case.
	 */
	JdbcDriver selectedConfig = null;
	/**
	 * Set by selectDriverClass even when the class is not in the list, so it may hold a class that
	 * is not selected, or null.
	 */
	DriverLocation selectedDriverClass = null;
	
	/**
	 * Store used to list and read saved configs, create class entries and create blank drivers.
	 */
	DriverStore configManager = DriverFactory.getDriverStore();
	
	/**
	 * Database on the chosen side of the link. Its driver class names build the combo filter.
	 */
	Database driverSource = null;
	/**
	 * Filter from DriverFactory.createFilter. listDrivers uses it, and addDriverFiles keeps a
	 * scanned class only when compareTo against its name returns 0.
	 */
	Comparable driverName = null;
	// 连接模式.
	private final boolean connectMode;
	/**
	 * Starts true and is never changed here, so onDriverSelected always handles combo events.
	 */
	boolean comboListenerEnabled = true;
	/**
	 * Starts false so that class-list events are ignored until the first selectDriverConfig
	 * finishes; that method also sets it false while it refills the lists.
	 */
	boolean listListenerEnabled = false;
	/**
	 * Property Table's Model.
	 */
	PropertyTableModel propertyTableModel = null;

/**
 * Order matters here. propertyTableModel must exist before initComponents installs it in the
 * table, and the combo and descriptionLabel are only usable after initComponents has created them.
 */
public DriverConfigPanel2(ExportSession exportSession, boolean connectMode) {
	super(exportSession);
	exporter = exportSession.getTarget();
	session = exportSession.getStatus();
	this.connectMode = connectMode;
	Link link = session.getConfig();
	{
		// 重新构造界面.
		ColumnInfo column = null;
		// Source side in connect mode, target side otherwise; the same choice later picks
		// setSource or setTarget.
		if (connectMode) {
			driverSource = link.getSource();
			column = link.getSourceColumn();
		} else {
			driverSource = link.getTarget();
			column = link.getTargetColumn();
		}
		propertyTableModel = new PropertyTableModel();
		String[] names = column.getPropNames();
		
		// getRawPropNames may return null. In that case only the names are added, with no paired
		// entries.
		String[] values = column.getRawPropNames();
		if(values!=null)
		{
			propertyTableModel.addEntries(names,values);
		}else
		{
			propertyTableModel.addNames(names);
		}
		initComponents();
		populateDriverCombo();
		// The column's type name is shown in grey beside the "example:" label, under the URL
		// field.
		descriptionLabel.setText(column.getTypeName());
	}
}
	/**
	 * Fills the driver combo with the stored configs matching the source's driver classes.
	 */
	private void populateDriverCombo() {
		{
			// The driver class names come from the chosen side's Database and feed both the
			// stored-config filter and findDriver.
			String[] classNameList = (String[]) driverSource.getDriverClassNames().toArray(new String[0]);
			driverName = DriverFactory.createFilter(classNameList);
			// Each stored config whose name the filter accepts is read and appended in listing
			// order.
			String[] driverNames = configManager.listDrivers(driverName);
			for (int i = 0; i < driverNames.length; i++) {
				JdbcDriver thisConfig = configManager.readDriver(driverNames[i]);
				com.valsalia.data.export.swing.ComboBoxUtil.addItem(driverComboBox, thisConfig);
			}
			
			// The driver DriverFactory finds for the database type and class names is appended
			// after the stored configs, so it is the last combo entry.
			JdbcDriver existsConfig = DriverFactory.findDriver(driverSource.getType(), classNameList);
			com.valsalia.data.export.swing.ComboBoxUtil.addItem(driverComboBox, existsConfig);
		}
	}

	/**
	 * Creates every component and lays them out with GroupLayout. It wires combo actions to
	 * onDriverSelected and class-list selection to onDriverClassSelected. Both lists start
	 * disabled and the name and class fields are read-only, so they mostly display what the chosen
	 * config holds.
	 */
	private void initComponents() {
		driverLabel = new JLabel();
		driverComboBox = new JComboBox(new DefaultComboBoxModel());
		packageLabel = new JLabel();
		packageScrollPane = new JScrollPane();
		packageList = new JList(new DefaultListModel());
		driverNameLabel = new JLabel();
		driverNameField = new JTextField();
		driverClassListLabel = new JLabel();
		driverClassScrollPane = new JScrollPane();
		driverClassList = new JList(new DefaultListModel());
		driverClassLabel = new JLabel();
		driverClassField = new JTextField();
		messageLabel = new JLabel();
		propertiesPanel = new JPanel();
		urlLabel = new JLabel();
		urlField = new JTextField();
		otherPropertiesLabel = new JLabel();
		propertiesScrollPane = new JScrollPane();
		propertiesTable = new JTable();
		warningLabel = new JLabel();
		descriptionLabel = new JLabel();
		exampleLabel = new JLabel();
		sidePanel = new JPanel();
		spacerPanel = new JPanel();

		driverLabel.setText("JDBC Driver:");

		driverComboBox.addActionListener(new java.awt.event.ActionListener() {

			public void actionPerformed(ActionEvent event) {
				onDriverSelected(event);
			}
		});
		packageLabel.setText("JDBC Package:");
		packageList.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
		packageList.setEnabled(false);
		packageScrollPane.setViewportView(packageList);
		driverNameLabel.setText("Driver Name:");
		driverNameField.setEditable(false);
		driverClassListLabel.setText("Driver Class List");
		driverClassList.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
		// Only a plain, non-configurable driver config enables this list, letting the user choose
		// among its entries.
		driverClassList.setEnabled(false);
		driverClassList.addListSelectionListener(new javax.swing.event.ListSelectionListener() {

			public void valueChanged(ListSelectionEvent event) {
				onDriverClassSelected(event);
			}
		});
		driverClassScrollPane.setViewportView(driverClassList);
		driverClassLabel.setText("Driver Class:");
		driverClassField.setEditable(false);
		messageLabel.setFont(new java.awt.Font("MS Sans Serif", 1, 12));
		messageLabel.setForeground(new java.awt.Color(255, 0, 255));
		messageLabel.setText("   ");
		urlLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
		urlLabel.setText("JDBC URL:");
		otherPropertiesLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
		otherPropertiesLabel.setText("Other Properties:");
		// The empty DefaultTableModel is replaced at once. The table ends up on
		// propertyTableModel, which the constructor filled and getValue reads through
		// toProperties.
		propertiesTable
			.setModel(new javax.swing.table.DefaultTableModel(new Object[][] { }, new String[] { })
		);
		propertiesTable.setModel(propertyTableModel);
		
		propertiesScrollPane.setViewportView(propertiesTable);
		warningLabel.setForeground(new java.awt.Color(204, 0, 0));
		warningLabel.setText("JDBC URL and Properties can't changed after you press the next button.");
		descriptionLabel.setForeground(new java.awt.Color(153, 153, 153));
		exampleLabel.setForeground(new java.awt.Color(153, 153, 153));
		exampleLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
		exampleLabel.setText("example:");
		exampleLabel.setVerticalAlignment(javax.swing.SwingConstants.TOP);
		exampleLabel.setVerticalTextPosition(javax.swing.SwingConstants.TOP);
		// Properties section: a 116-wide column of right-aligned labels, then the description, the
		// URL field (351 wide) and the property table (350 wide), with the warning spanning the
		// full width.
		org.jdesktop.layout.GroupLayout layout1 = new org.jdesktop.layout.GroupLayout(propertiesPanel);
		propertiesPanel.setLayout(layout1);
		layout1.setHorizontalGroup(
			layout1.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
				.add(layout1
					.createSequentialGroup()
					.addContainerGap()
					.add(
						layout1
							.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
							.add(warningLabel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 512, Short.MAX_VALUE)
							.add(
								layout1
									.createSequentialGroup()
									.add(
										layout1
											.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
											.add(urlLabel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 116, Short.MAX_VALUE)
											.add(org.jdesktop.layout.GroupLayout.TRAILING, otherPropertiesLabel,
												org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 116,
												Short.MAX_VALUE)
											.add(exampleLabel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 116,
												Short.MAX_VALUE))
									.addPreferredGap(
										org.jdesktop.layout.LayoutStyle.RELATED)
									.add(
										layout1
											.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
											.add(
												org.jdesktop.layout.GroupLayout.TRAILING,
												descriptionLabel,
												org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
												390,
												Short.MAX_VALUE)
											.add(
												layout1
													.createSequentialGroup()
													.add(urlField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 351,
														org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
													.addContainerGap())
											.add(
												layout1
													.createSequentialGroup()
													.add(
														propertiesScrollPane,
														org.jdesktop.layout.GroupLayout.PREFERRED_SIZE,
														350,
														org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
													.addContainerGap()))))));
		// Top to bottom: the URL row, the description/example row, the properties row (table at
		// least 142 high and free to grow), then the warning.
		layout1.setVerticalGroup(
			layout1.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(
				layout1
					.createSequentialGroup()
					.add(
						layout1
							.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
							.add(
								urlLabel,
								org.jdesktop.layout.GroupLayout.PREFERRED_SIZE,
								18,
								org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
							.add(urlField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE,
								org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
								org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
					.addPreferredGap(
						org.jdesktop.layout.LayoutStyle.RELATED)
					.add(
						layout1
							.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
							.add(descriptionLabel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 24,
								org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
							.add(exampleLabel))
					.addPreferredGap(
						org.jdesktop.layout.LayoutStyle.RELATED)
					.add(
						layout1
							.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
							.add(otherPropertiesLabel)
							.add(propertiesScrollPane, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 142,
								Short.MAX_VALUE))
					.addPreferredGap(
						org.jdesktop.layout.LayoutStyle.RELATED)
					.add(warningLabel)
					.addContainerGap()));
		// sidePanel only carries an empty 20x100 spacer at its top, which keeps a gap to the right
		// of the driver fields.
		sidePanel.setLayout(new java.awt.BorderLayout());
		org.jdesktop.layout.GroupLayout layout2 = new org.jdesktop.layout.GroupLayout(spacerPanel);
		spacerPanel.setLayout(layout2);
		layout2.setHorizontalGroup(layout2.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(
			0,
			20,
			Short.MAX_VALUE));
		layout2.setVerticalGroup(layout2.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(
			0,
			100,
			Short.MAX_VALUE));
		sidePanel.add(spacerPanel, java.awt.BorderLayout.NORTH);
		// Main layout: labels and fields for driver, name, class, packages and class list, with
		// the message below them and sidePanel to their right, then propertiesPanel across the
		// full width at the bottom.
		org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(this);
		this.setLayout(layout);
		layout.setHorizontalGroup(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(
			layout
				.createSequentialGroup()
				.add(
					layout
						.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
						.add(
							layout.createSequentialGroup().add(18, 18, 18).add(
								layout
									.createParallelGroup(
										org.jdesktop.layout.GroupLayout.TRAILING,
										false)
									.add(
										org.jdesktop.layout.GroupLayout.LEADING,
										messageLabel,
										org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
										org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
										Short.MAX_VALUE)
									.add(
										org.jdesktop.layout.GroupLayout.LEADING,
										layout
											.createSequentialGroup()
											.add(
												layout
													.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING, false)
													.add(
														org.jdesktop.layout.GroupLayout.LEADING,
														driverLabel,
														org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
														org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
														Short.MAX_VALUE)
													.add(
														org.jdesktop.layout.GroupLayout.LEADING,
														driverNameLabel,
														org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
														org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
														Short.MAX_VALUE)
													.add(
														org.jdesktop.layout.GroupLayout.LEADING,
														driverClassLabel,
														org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
														org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
														Short.MAX_VALUE)
													.add(
														org.jdesktop.layout.GroupLayout.LEADING,
														packageLabel,
														org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
														org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
														Short.MAX_VALUE)
													.add(
														org.jdesktop.layout.GroupLayout.LEADING,
														driverClassListLabel,
														org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
														org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
														Short.MAX_VALUE)
											)
											.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED).add(
												layout
													.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING, false)
													.add(driverClassScrollPane)
													.add(packageScrollPane)
													.add(driverClassField)
													.add(driverNameField)
													.add(
														driverComboBox,
														0,
														362,
														Short.MAX_VALUE))))
								.add(16, 16, 16)
								.add(
									sidePanel,
									org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
									20,
									Short.MAX_VALUE))
						.add(
							org.jdesktop.layout.GroupLayout.TRAILING,
							propertiesPanel,
							org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
							org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
							Short.MAX_VALUE))
				.addContainerGap()));
		layout.setVerticalGroup(
			layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(
				layout
					.createSequentialGroup()
					.addContainerGap()
					.add(
						layout
							.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
							.add(
								layout
									.createSequentialGroup()
									.add(
								layout
									.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
									.add(driverLabel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 17,
										org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
									.add(driverComboBox, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 19,
										org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
							.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
							.add(
								layout
									.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
									.add(driverNameLabel).add(
										driverNameField,
										org.jdesktop.layout.GroupLayout.PREFERRED_SIZE,
										org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
										org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
							.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
							.add(
								layout
									.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
									.add(driverClassLabel).add(
										driverClassField,
										org.jdesktop.layout.GroupLayout.PREFERRED_SIZE,
										org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
										org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
							.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
							.add(
								layout
									.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
									.add(packageLabel)
									.add(
										packageScrollPane,
										org.jdesktop.layout.GroupLayout.PREFERRED_SIZE,
										50,
										org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
							.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
							.add(
								layout
									.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
									.add(driverClassListLabel)
									.add(
										driverClassScrollPane,
										org.jdesktop.layout.GroupLayout.PREFERRED_SIZE,
										43,
										org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
							.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED).add(
								messageLabel,
								org.jdesktop.layout.GroupLayout.PREFERRED_SIZE,
								33,
								org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
							.add(
							sidePanel,
							org.jdesktop.layout.GroupLayout.PREFERRED_SIZE,
							org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
							org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
					.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
					.add(
						propertiesPanel,
						org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
						org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
						Short.MAX_VALUE).addContainerGap()));
		// Gives the five field labels one shared height, so rows line up whatever text each label
		// holds.
		layout.linkSize(
			new Component[] { driverLabel, packageLabel, driverNameLabel, driverClassListLabel, driverClassLabel },
			org.jdesktop.layout.GroupLayout.VERTICAL);
	}

	/**
	 * Returns at once while listListenerEnabled is false, so clearing and refilling the list does
	 * not overwrite selectedDriverClass. A cleared selection passes null, which selectDriverClass
	 * turns into an empty class field.
	 */
	private void onDriverClassSelected(ListSelectionEvent event) {
		if (!listListenerEnabled) return;
		selectDriverClass((DriverLocation) driverClassList.getSelectedValue());

	}
	/**
	 * Lists the java.sql.Driver implementations found in the given files that match the
	 * current driver filter, and adds the files' paths to the package list.
	 *
	 * @param classFiles
	 */
	private void addDriverFiles(File[] classFiles) {
		// The java.sql.Driver class is loaded on first use and cached in the static sqlDriverClass
		// field for later scans.
		List subClasses =
			ClassUtils.findSubclassEntries(
				classFiles,
				sqlDriverClass == null ? (sqlDriverClass = classForName("java.sql.Driver")) : sqlDriverClass,
				true);
		for (int i = 0; i < subClasses.size(); i++) {
			String itemName = subClasses.get(i).toString();
			// entry format: class name "@@" package path
			String entries[] = itemName.split("@@");
			// Only entries whose class name the filter compares equal to (result 0) are added to
			// the class list.
			int comparator = driverName.compareTo(entries[0]);
			if (comparator == 0) {
				DriverLocation location = configManager.createEntry(entries[1], entries[0]);
				// Skips entries already in the list, so scanning the same files again does not
				// duplicate them.
				if(com.valsalia.data.export.swing.ListUtil.containsItem(driverClassList,location)){
					continue;
				}
				
				com.valsalia.data.export.swing.ListUtil.addItem(driverClassList,location);
			}
		}
		// Each scanned file's absolute path is added to packageList unless that exact string is
		// already listed.
		if (classFiles != null) {
			for (int i = 0; i < classFiles.length; i++) {
				String packageName = classFiles[i].getAbsolutePath();
				if(com.valsalia.data.export.swing.ListUtil.containsItem(packageList,packageName)) continue;
				com.valsalia.data.export.swing.ListUtil.addItem(packageList,packageName);
			}
		}
	}

	/**
	 * A null selection, as with an empty combo, is ignored.
	 */
	private void onDriverSelected(ActionEvent event) {
		if (!comboListenerEnabled) return;
		JdbcDriver thisConfig = (JdbcDriver) driverComboBox.getSelectedItem();
		if (thisConfig == null) return;
		selectDriverConfig(thisConfig);
	}

	/**
	 * Shows the given driver config's packages, classes and name.
	 *
	 * @param thisConfig
	 */
	private void selectDriverConfig(JdbcDriver thisConfig) {
		// A null config resets the panel to a blank driver from the store before warning the user.
		// Going through the same method clears the lists and fields in the normal way.
		if (thisConfig == null) {
			selectDriverConfig(configManager.createDriver((String)null));
			JOptionPane.showMessageDialog(
				this,
				"This JDBC Driver config had beed deleted before,please check your config",
				"Warning",
				JOptionPane.ERROR_MESSAGE);
			return;
		}
		selectedConfig = thisConfig;
		// Mutes the class-list listener before the lists are cleared and refilled. It is turned
		// back on only at the end of this method.
		listListenerEnabled = false;
		com.valsalia.data.export.swing.ListUtil.clear(packageList);
		com.valsalia.data.export.swing.ListUtil.clear(driverClassList);
		String invalidPackages = "";
		// For a configurable driver, each stored package name is listed. Only files that exist and
		// can be read are collected for scanning; the others are gathered into invalidPackages.
		if (thisConfig instanceof ConfigurableDriver) {
			String[] packages = selectedConfig.getPackages();
			File[] packagesArray = new File[packages.length];
			int packageArrayIndex = 0;
			for (int i = 0; i < packages.length; i++) {
				String packageName = packages[i];
				com.valsalia.data.export.swing.ListUtil.addItem(packageList,packageName);
				File classFile = new File(packageName);
				if (classFile.exists() && classFile.canRead()) {
					packagesArray[packageArrayIndex++] = classFile;
				} else {
					// Each bad name gets a leading comma, and the first comma is dropped later.
					// For missing a.jar and b.jar, ",a.jar,b.jar" becomes "a.jar,b.jar have
					// removed or cannot access."
					invalidPackages += "," + packageName;
				}
			}
			// packagesArray is sized for every package, but only its first packageArrayIndex slots
			// are filled. Copying just those keeps nulls out of the scan: with 3 packages of which
			// 2 are readable, drivers has length 2. With none readable, no scan runs.
			if(packageArrayIndex>0)
			{
				File[] drivers = new File[packageArrayIndex];
				System.arraycopy(packagesArray,0,drivers,0,packageArrayIndex);
				addDriverFiles(drivers);
			}
			// Classes found by scanning are display-only.
			driverClassList.setEnabled(false);
		} else { // 普通驱动程序.
			// A plain driver supplies its own class entries, and the user may pick among them.
			com.valsalia.data.export.swing.ListUtil.addItems(driverClassList,thisConfig.getEntries());
			driverClassList.setEnabled(true);
		}
		if (invalidPackages.length() > 0)
			invalidPackages = invalidPackages.substring(1) + " have removed or cannot access.";

		driverNameField.setText(selectedConfig.getName());
		// Tries to select the config's saved class entry. When that entry is not null but missing
		// from the list, an HTML line break and an explanation are appended; showMessage renders
		// these as HTML.
		DriverLocation location = selectedConfig.getEntry();
		if (!selectDriverClass(location) && location != null) {
			invalidPackages += "<br>The class " + location.getClassName() + " doesn't exists in package "
				+ location.getPackagePath();
		}
		// Runs even when there is nothing to report, so the message from a previously chosen
		// config is cleared.
		showMessage(invalidPackages);
		listListenerEnabled = true;

	}
	/**
	 * Shows the given driver class and selects it in the class list.
	 *
	 * @param driver
	 *
	 * @return whether the class is in the class list
	 */
	private boolean selectDriverClass(DriverLocation driver) {
		// The class field is updated before the membership check, so it shows the class even when
		// the method returns false.
		selectedDriverClass = driver;
		if (selectedDriverClass != null)
			driverClassField.setText(selectedDriverClass.getClassName());
		else
			driverClassField.setText("");
		if(com.valsalia.data.export.swing.ListUtil.containsItem(driverClassList,driver)){
			// Selects the entry and scrolls the list to make it visible.
			driverClassList.setSelectedValue(driver,true);
		} else {
			return false;
		}
		return true;
	}

	private void showMessage(String msg) {
		// Wrapping the text in HTML makes the JLabel render the <br> tags added by
		// selectDriverConfig. An empty string gives an empty table, which clears the label.
		msg = "<html><table><tr><td>" + msg + "</td></tr></table></html>";
		messageLabel.setText(msg);
	}

	/**
	 * All components are created in initComponents and are null before it runs.
	 */
	private javax.swing.JLabel driverLabel;
	private javax.swing.JLabel packageLabel;
	private javax.swing.JLabel driverNameLabel;
	private javax.swing.JLabel driverClassListLabel;
	private javax.swing.JLabel driverClassLabel;
	private javax.swing.JLabel exampleLabel;
	private javax.swing.JPanel sidePanel;
	private javax.swing.JPanel propertiesPanel;
	private javax.swing.JPanel spacerPanel;
	private javax.swing.JScrollPane packageScrollPane;
	private javax.swing.JScrollPane driverClassScrollPane;
	private javax.swing.JScrollPane propertiesScrollPane;
	private javax.swing.JTable propertiesTable;
	private javax.swing.JLabel otherPropertiesLabel;
	private javax.swing.JLabel warningLabel;
	private javax.swing.JTextField urlField;
	private javax.swing.JLabel urlLabel;
	private javax.swing.JComboBox driverComboBox;
	private javax.swing.JList driverClassList;
	private javax.swing.JTextField driverClassField;
	private javax.swing.JTextField driverNameField;
	private javax.swing.JList packageList;
	private javax.swing.JLabel messageLabel;
	private javax.swing.JLabel descriptionLabel;
	/**
	 * Static cache of java.sql.Driver, shared by all panels and filled by the first addDriverFiles
	 * call.
	 */
	static Class sqlDriverClass = null;

	/**
	 * Checks the inputs in order: no chosen config first, then a URL that is blank after trimming.
	 * Returns null when nothing is missing.
	 */
	public String getLabel() {
		if (selectedConfig == null) {
			return "Please select a fituable database driver config";
		}
		if(urlField.getText().trim().length()==0){
			return "Please input the jdbc url";
		}
		return null;
	}
	public Object getValue() throws Exception {
		// When the chosen side already has a connection, this returns without touching the
		// exporter or the inputs, so repeated calls do not replace the first connection.
		if ((connectMode && exporter.hasSourceConnection())|| ((!connectMode)&&exporter.hasTargetConnection()))
			return null;
		String url = urlField.getText().trim();
		// Properties are read from the table model at this moment, so edits made before this call
		// are the ones that count.
		Properties properties = propertyTableModel.toProperties();
		if (connectMode) {
			exporter.setSource(selectedConfig, url, properties);

		} else {
			exporter.setTarget(selectedConfig, url, properties);
		}
		// Locks the driver, URL, properties and class list once the connection is set, as the
		// warning label tells the user. If setSource or setTarget throws, these lines do not run
		// and the inputs stay editable.
		driverComboBox.setEnabled(false);
		urlField.setEditable(false);
		propertiesTable.setEnabled(false);
		driverClassList.setEnabled(false);
		return null;
	}
	/**
	 * Turns the checked ClassNotFoundException into a NoClassDefFoundError, so the call can sit
	 * inside an expression without a try block.
	 */
	static Class classForName(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
