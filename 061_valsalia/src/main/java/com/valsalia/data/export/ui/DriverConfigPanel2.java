/*
 * Swing page for editing the saved JDBC driver configurations that belong to one driver name. The
 * combo box lists a reserved name first and then the stored configuration names, and choosing one
 * runs loadConfig. loadConfig refills the package list from the entry's archive paths, passes the
 * readable archives to addPackageFiles to collect driver classes, and reselects the stored class.
 * Adding or removing archives updates both lists and the current class, and Save Config validates
 * the form, builds a fresh entry from it and hands it to the store. The current entry, current
 * class and driver name live in superclass fields, and two boolean flags mute the list and combo
 * listeners while the code itself changes those components.
 */
package com.valsalia.data.export.ui;

import com.valsalia.data.export.jdbc.config.ClassRef;
import com.valsalia.data.export.jdbc.config.DriverEntry;
import com.valsalia.data.export.loader.ClassFinder;
import com.valsalia.data.export.ui.dialog.FileChooser;
import com.valsalia.data.export.ui.model.CatalogComboLoader;
import com.valsalia.data.export.ui.model.ListModelHelper;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

class DriverConfigPanel2 extends ConfigPage {
	/**
	 * When false, onDriverClassSelected returns at once; removePackage clears it so that selection
	 * events raised while it edits the lists do not reselect a class.
	 */
	boolean selectionEnabled = true;
	/**
	 * When false, onConfigSelected ignores combo events; onSaveConfig clears it while adding a new
	 * name so that the addition does not reload a configuration.
	 */
	boolean configSelectionEnabled = true;
	private JButton addPackageButton;
	private JLabel jdbcDriverLabel;
	private JLabel jdbcPackageLabel;
	private JLabel driverNameLabel;
	private JLabel driverClassListLabel;
	private JLabel driverClassLabel;
	private JScrollPane packageListScroll;
	private JScrollPane driverClassScroll;
	private JComboBox configComboBox;
	private JButton removePackageButton;
	private JButton removeConfigButton;
	private JButton saveConfigButton;
	private JList driverClassList;
	private JTextField driverClassField;
	private JTextField configNameField;
	private JList packageList;
	private JLabel messageLabel;
	/**
	 * Cache of the java.sql.Driver class shared by all instances; it is null until the first
	 * addPackageFiles call fills it through classForName.
	 */
	static Class driverClass;

	/**
	 * The reserved name always goes in ahead of the names the store returns for driverName.
	 */
	private void populateConfigCombo() {
		CatalogComboLoader.addItem(configComboBox, (Object) ConfigDefaults.getReservedName());
		String[] configs = ConfigStore.listNames(driverName);
		for (int i = 0; i < configs.length; i++) {
			CatalogComboLoader.addItem(configComboBox, (Object) configs[i]);
		}
	}

	/**
	 * Order matters: the components must exist before populateConfigCombo adds to configComboBox,
	 * and driverName must be set before that method queries the store with it.
	 */
	public DriverConfigPanel2(Comparable driverName) {
		initComponents();
		this.driverName = driverName;
		populateConfigCombo();
	}

	/**
	 * Creates every widget, wires each button, the combo and the class list to its handler, and
	 * arranges them with a GroupLayout.
	 */
	private void initComponents() {
		jdbcDriverLabel = new JLabel();
		configComboBox = new JComboBox(new DefaultComboBoxModel());
		jdbcPackageLabel = new JLabel();
		packageListScroll = new JScrollPane();
		packageList = new JList(new DefaultListModel());
		driverNameLabel = new JLabel();
		configNameField = new JTextField();
		driverClassListLabel = new JLabel();
		driverClassScroll = new JScrollPane();
		driverClassList = new JList(new DefaultListModel());
		addPackageButton = new JButton();
		removePackageButton = new JButton();
		saveConfigButton = new JButton();
		removeConfigButton = new JButton();
		driverClassLabel = new JLabel();
		driverClassField = new JTextField();
		messageLabel = new JLabel();
		jdbcDriverLabel.setText("JDBC Driver:");
		configComboBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				onConfigSelected(evt);
			}
		});
		jdbcPackageLabel.setText("JDBC Package:");
		// Single selection, so getSelectedValue in onRemovePackage names exactly one archive.
		packageList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		packageListScroll.setViewportView(packageList);
		driverNameLabel.setText("Driver Name:");
		driverClassListLabel.setText("Driver Class List");
		driverClassList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		driverClassList.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent evt) {
				onDriverClassSelected(evt);
			}
		});
		driverClassScroll.setViewportView(driverClassList);
		addPackageButton.setLabel("Add Package");
		addPackageButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				onAddPackage(evt);
			}
		});
		removePackageButton.setLabel("Remove Package");
		removePackageButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				onRemovePackage(evt);
			}
		});
		saveConfigButton.setText("Save Config");
		saveConfigButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				onSaveConfig(evt);
			}
		});
		removeConfigButton.setText("Remove Config");
		removeConfigButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				onRemoveConfig(evt);
			}
		});
		driverClassLabel.setText("Driver Class:");
		// Read-only, so the class field changes only through selectDriverClass.
		driverClassField.setEditable(false);
		// Style 1 is Font.BOLD, so status text is drawn in bold magenta.
		messageLabel.setFont(new java.awt.Font("MS Sans Serif", 1, 12));
		messageLabel.setForeground(new java.awt.Color(255, 0, 255));
		messageLabel.setText("   ");
		GroupLayout layout = new GroupLayout(this);
		setLayout(layout);
		// Horizontally, each label takes a preferred 124 pixels beside a 352-pixel field that may
		// grow, while the class list and the save and remove row sit right-aligned at fixed
		// widths.
		layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.LEADING).add(GroupLayout.TRAILING, layout
				.createSequentialGroup().addContainerGap().add(layout.createParallelGroup(GroupLayout.TRAILING)
						.add(GroupLayout.LEADING, messageLabel, GroupLayout.DEFAULT_SIZE, 480, Short.MAX_VALUE)
						.add(GroupLayout.LEADING,
								layout.createSequentialGroup()
										.add(jdbcDriverLabel, GroupLayout.DEFAULT_SIZE, 124, Short.MAX_VALUE)
										.addPreferredGap(LayoutStyle.RELATED)
										.add(configComboBox, 0, 352, Short.MAX_VALUE))
						.add(GroupLayout.LEADING,
								layout.createSequentialGroup()
										.add(driverNameLabel, GroupLayout.DEFAULT_SIZE, 124, Short.MAX_VALUE)
										.addPreferredGap(LayoutStyle.RELATED)
										.add(configNameField, GroupLayout.DEFAULT_SIZE, 352, Short.MAX_VALUE))
						.add(GroupLayout.LEADING,
								layout.createSequentialGroup()
										.add(driverClassLabel, GroupLayout.DEFAULT_SIZE, 124, Short.MAX_VALUE)
										.addPreferredGap(LayoutStyle.RELATED)
										.add(driverClassField, GroupLayout.DEFAULT_SIZE, 352, Short.MAX_VALUE))
						.add(layout.createSequentialGroup()
								.add(layout.createParallelGroup(GroupLayout.LEADING)
										.add(layout.createSequentialGroup()
												.add(jdbcPackageLabel, GroupLayout.DEFAULT_SIZE, 124, Short.MAX_VALUE)
												.addPreferredGap(LayoutStyle.RELATED))
										.add(layout.createSequentialGroup()
												.add(driverClassListLabel).add(26, 26, 26)))
								.add(layout.createParallelGroup(GroupLayout.TRAILING)
										.add(layout.createSequentialGroup().add(addPackageButton)
												.addPreferredGap(LayoutStyle.RELATED, 136, Short.MAX_VALUE)
												.add(removePackageButton))
										.add(packageListScroll, GroupLayout.DEFAULT_SIZE, 352, Short.MAX_VALUE)))
						.add(layout.createParallelGroup(GroupLayout.LEADING, false)
								.add(GroupLayout.TRAILING,
										layout.createSequentialGroup().add(saveConfigButton, GroupLayout.PREFERRED_SIZE,
												150, GroupLayout.PREFERRED_SIZE)
												.addPreferredGap(LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE,
														Short.MAX_VALUE)
												.add(removeConfigButton, GroupLayout.PREFERRED_SIZE, 164,
														GroupLayout.PREFERRED_SIZE))
								.add(GroupLayout.TRAILING, driverClassScroll, GroupLayout.PREFERRED_SIZE, 441,
										GroupLayout.PREFERRED_SIZE)))
						.addContainerGap()));
		// Vertically the rows stack in form order, with the package list fixed at 50 pixels, the
		// class list at 75, and the message label taking any spare height.
		layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.LEADING)
				.add(layout.createSequentialGroup().addContainerGap()
						.add(layout.createParallelGroup(GroupLayout.BASELINE)
								.add(jdbcDriverLabel, GroupLayout.PREFERRED_SIZE, 17, GroupLayout.PREFERRED_SIZE)
								.add(configComboBox, GroupLayout.PREFERRED_SIZE, 19, GroupLayout.PREFERRED_SIZE))
						.addPreferredGap(LayoutStyle.RELATED)
						.add(layout.createParallelGroup(GroupLayout.LEADING).add(driverNameLabel).add(configNameField,
								GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
						.addPreferredGap(LayoutStyle.RELATED)
						.add(layout.createParallelGroup(GroupLayout.BASELINE).add(driverClassLabel).add(driverClassField,
								GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
						.addPreferredGap(LayoutStyle.RELATED)
						.add(layout.createParallelGroup(GroupLayout.LEADING).add(jdbcPackageLabel).add(packageListScroll,
								GroupLayout.PREFERRED_SIZE, 50, GroupLayout.PREFERRED_SIZE))
						.addPreferredGap(LayoutStyle.RELATED)
						.add(layout.createParallelGroup(GroupLayout.LEADING)
								.add(layout.createParallelGroup(GroupLayout.BASELINE).add(driverClassListLabel)
										.add(addPackageButton))
								.add(removePackageButton))
						.addPreferredGap(LayoutStyle.RELATED).add(driverClassScroll, GroupLayout.PREFERRED_SIZE, 75,
								GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.RELATED)
						.add(layout.createParallelGroup(GroupLayout.BASELINE).add(removeConfigButton)
								.add(saveConfigButton))
						.addPreferredGap(LayoutStyle.RELATED)
						.add(messageLabel, GroupLayout.DEFAULT_SIZE, 54, Short.MAX_VALUE).addContainerGap()));
		// Gives the five field labels one common height.
		layout.linkSize(new java.awt.Component[] { jdbcDriverLabel, jdbcPackageLabel, driverNameLabel,
				driverClassListLabel, driverClassLabel }, GroupLayout.VERTICAL);
	}

	/**
	 * A null result from removeEntry means success: the removed name leaves the combo, and
	 * selecting the first item fires onConfigSelected, which loads that configuration. A non-null
	 * result goes to showError instead.
	 */
	private void onRemoveConfig(ActionEvent evt) {
		String message = ConfigStore.removeEntry(currentEntry);
		if (message == null) {
			configComboBox.removeItemAt(configComboBox.getSelectedIndex());
			configComboBox.setSelectedIndex(0);
		} else {
			showError(message);
		}
	}

	/**
	 * A cleared selection yields null from getSelectedValue, which selectDriverClass treats as no
	 * current class and so blanks the class field.
	 */
	private void onDriverClassSelected(ListSelectionEvent evt) {
		if (!selectionEnabled) {
			return;
		}
		ClassRef selectedClassRef = (ClassRef) driverClassList.getSelectedValue();
		selectDriverClass(selectedClassRef);
	}

	/**
	 * Does nothing without a selected archive, and the removal runs only if the user confirms with
	 * OK.
	 */
	private void onRemovePackage(ActionEvent evt) {
		if (packageList.getSelectedValue() == null) {
			return;
		}
		int confirm = JOptionPane.showConfirmDialog(this,
				"Are you really to want remove this package,it maybe make this database driver config work error?",
				"Are you sure", JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
		if (confirm == JOptionPane.OK_OPTION) {
			removePackage(packageList.getSelectedValue().toString());
		}
	}

	/**
	 * Removes every driver class found in the archive, then the archive path itself, and clears
	 * the current class if it came from that archive. selectionEnabled stays false throughout so
	 * the list changes do not call back into selectDriverClass.
	 */
	private void removePackage(final String packageFilePath) {
		// remove the driver classes that come from this package file
		selectionEnabled = false;
		ListModelHelper.removeMatching(driverClassList, new Comparable() {
			// Reports 0, a match, for a ClassRef whose package path equals the removed path, and 1
			// for everything else, including elements that are not ClassRefs.
			public int compareTo(Object obj) {
				if (obj instanceof ClassRef) {
					ClassRef classRef = (ClassRef) obj;
					String classPackageFilePath = classRef.getPackagePath();
					if (packageFilePath.equals(classPackageFilePath)) {
						return 0;
					}
				}
				return 1;
			}
		});
		// remove the package file object
		ListModelHelper.removeMatching(packageList, packageFilePath);
		// if class of package file is selected, make it unselected
		String currentClassPackageFilePath = (currentClassRef == null) ? null : currentClassRef.getPackagePath();
		if ((currentClassPackageFilePath != null) && packageFilePath.equals(currentClassPackageFilePath)) {
			selectDriverClass(null);
		}
		selectionEnabled = true;
	}

	/**
	 * Lets the user pick .jar or .zip files; a cancelled or empty choice leaves everything
	 * unchanged.
	 */
	private void onAddPackage(ActionEvent evt) {

		String[] exts = new String[] { ".jar", ".zip" };
		String description = "Java Package File";
		FileChooser chooser = new FileChooser(exts, description);
		File[] files = chooser.chooseFiles(this);
		if ((files == null) || (files.length == 0)) {
			return;
		}
		addPackageFiles(files);
	}

	/**
	 * Hands the archives and the java.sql.Driver class to ClassFinder and adds the matching
	 * results to the class list, then adds each archive's absolute path to the package list. Both
	 * additions skip entries already present, so calling it again with the same files changes
	 * nothing.
	 */
	private void addPackageFiles(File[] files) {
		List classList = ClassFinder.findClasses(files,
				(driverClass == null) ? (driverClass = classForName("java.sql.Driver")) : driverClass, true);
		for (int i = 0; i < classList.size(); i++) {
			String name = classList.get(i).toString();
			// Each result's text is split on "@@". Only entries whose first part compares equal to
			// driverName are kept, and the ClassRef is built from the second part and then the
			// first: for example, "X@@Y" with driverName "X" gives createClassRef("Y", "X").
			String[] parts = name.split("@@");
			if (driverName.compareTo(parts[0]) == 0) {
				ClassRef ref = ConfigStore.createClassRef(parts[1], parts[0]);
				if (ListModelHelper.contains(driverClassList, ref)) {
				} else {
					ListModelHelper.addElement(driverClassList, ref);
				}
			}
		}
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				String pathname = files[i].getAbsolutePath();
				if (ListModelHelper.contains(packageList, pathname)) {
				} else {
					ListModelHelper.addElement(packageList, pathname);
				}
			}
		}

	}

	/**
	 * Ignores events while configSelectionEnabled is false or nothing is selected. The reserved
	 * name loads the blank entry from getEntry(null); any other name is looked up with findEntry,
	 * and loadConfig handles a null result.
	 */
	private void onConfigSelected(ActionEvent evt) {
		if (!configSelectionEnabled) {
			return;
		}
		if (configComboBox.getSelectedItem() == null) {
			return;
		}
		if (configComboBox.getSelectedItem().equals(ConfigDefaults.getReservedName())) {
			loadConfig(ConfigStore.getEntry((String) null));
		} else {
			loadConfig(ConfigStore.findEntry(configComboBox.getSelectedItem().toString()));
		}
	}

	/**
	 * Replaces the form with the entry's contents: both lists are cleared, every stored archive
	 * path is listed, only the readable ones are scanned for driver classes, and the stored class
	 * is reselected. Problems are gathered into one status message.
	 */
	private void loadConfig(DriverEntry entry) {
		// A missing entry, such as a name deleted elsewhere, falls back to the blank entry before
		// the warning dialog is shown.
		if (entry == null) {
			loadConfig(ConfigStore.getEntry((String) null));
			JOptionPane.showMessageDialog(this,
					"This JDBC Driver config had beed deleted before,please check your config", "Warning",
					JOptionPane.ERROR_MESSAGE);
			return;
		}
		currentEntry = entry;
		ListModelHelper.clear(packageList);
		ListModelHelper.clear(driverClassList);
		String[] packages = currentEntry.getPackages();
		String message = "";
		File[] files = new File[packages.length];
		int j = 0;
		for (int i = 0; i < packages.length; i++) {
			String path = packages[i];
			ListModelHelper.addElement(packageList, path);
			File file = new File(path);
			if (file.exists() && file.canRead()) {
				files[j++] = file;
			} else {
				// Each unreadable path is wrapped in commas. For missing paths a and b the text
				// becomes ",a,,b,", and dropping the first character below gives "a,,b, have
				// removed or cannot access."
				message = message + "," + path + ",";
			}
		}
		if (message.length() > 0) {
			message = message.substring(1) + " have removed or cannot access.";
		}
		// files has a slot for every stored path, but only the first j slots hold readable
		// archives, so those are copied into an array of exact length before scanning.
		if (j > 0) {
			File[] d = new File[j];
			System.arraycopy(files, 0, d, 0, j);
			addPackageFiles(d);
		}
		configNameField.setText(currentEntry.getName());
		// The name is editable only for a new configuration, and only an existing one can be
		// removed. validateConfig and onSaveConfig later read this editable flag to tell creating
		// a configuration from updating one.
		configNameField.setEditable(isNewConfig());
		removeConfigButton.setEnabled(!isNewConfig());
		ClassRef ref = currentEntry.getClassRef();
		boolean selected = selectDriverClass(ref);
		// A stored class that the scan did not find is reported on a new line; the <br> works
		// because showStatus wraps the text in HTML.
		if ((!selected) && (ref != null)) {
			message = message + "<br>The class " + ref.getClassName() + " doesn't exists in package "
					+ ref.getPackagePath();
		}
		showStatus(message);
	}

	/**
	 * Records the class as current and shows its name even when the list does not hold it. The
	 * return value says whether the class was found, in which case it is also selected and
	 * scrolled into view.
	 */
	private boolean selectDriverClass(ClassRef classRef) {
		currentClassRef = classRef;
		if (classRef != null) {
			driverClassField.setText(currentClassRef.getClassName());
		} else {
			driverClassField.setText("");
		}
		if (ListModelHelper.contains(driverClassList, classRef)) {
			driverClassList.setSelectedValue(classRef, true);
			return true;
		} else {
			return false;
		}
	}

	private void showStatus(String message) {
		// The HTML wrapper lets the label render <br> line breaks; an empty message leaves the
		// label visually blank.
		message = "<html><table><tr><td>" + message + "</td></tr></table></html>";
		messageLabel.setText(message);
	}

	/**
	 * Returns the first failed check as a message, or null when the form can be saved. The
	 * duplicate-name check runs only while the name is editable, so resaving an existing
	 * configuration under its own name passes.
	 */
	private String validateConfig() {
		String name = configNameField.getText();
		if (name.length() == 0) {
			return "please input this config identity name.";
		}
		if (name.equals(ConfigDefaults.getReservedName())) {
			return "this name is reserved by this system,please use other name";
		}
		if (configNameField.isEditable()) {
			if (ConfigStore.findEntry(name) != null) {
				return "this config identified by \"" + name + "\" have exists,please remove and add again";
			}
		}
		if (name.indexOf("/") >= 0) {
			return "this config name cann't contains '/' character";
		}
		if (ListModelHelper.size(packageList) == 0) {
			return "this config havn't assign the JDBC package.";
		}
		// A class name in the field is not enough on its own; the class list must also be
		// non-empty.
		if ((ListModelHelper.size(driverClassList) == 0) || (driverClassField.getText().length() == 0)) {
			return "this config havn't assign the JDBC Driver Class.";
		}
		if (currentClassRef == null) {
			return " please assign this Driver class";
		}

		return null;
	}

	/**
	 * Builds a new entry from the form rather than editing currentEntry, taking the name, the
	 * class and every listed archive path in list order, then asks the store to save it.
	 */
	private void onSaveConfig(ActionEvent evt) {
		String error = validateConfig();
		if (error != null) {
			JOptionPane.showMessageDialog(this, "Cannot save this config, " + error, "Error",
					JOptionPane.ERROR_MESSAGE);
			return;
		}
		DriverEntry newEntry = ConfigStore.getEntry((String) null);
		newEntry.setName(configNameField.getText());
		newEntry.reset();
		newEntry.setClassRef(currentClassRef);
		for (int i = 0, count = ListModelHelper.size(packageList); i < count; i++) {
			newEntry.addPackage(ListModelHelper.getElementAt(packageList, i).toString());
		}
		// Read before saving, because a successful save of a new configuration makes the name
		// field read-only.
		boolean createModel = configNameField.isEditable();

		error = ConfigStore.saveEntry(newEntry);
		if (error == null) {
			if (createModel) {
				// Guarded so that adding the new name to the combo does not fire onConfigSelected
				// and reload the form.
				configSelectionEnabled = false;
				CatalogComboLoader.addItem(configComboBox, newEntry.getName(), true);
				configSelectionEnabled = true;
				configNameField.setEditable(false);
			}
			currentEntry = newEntry;
			showStatus("");
		} else {
			showError(error);
		}
	}

	/**
	 * Turns the checked ClassNotFoundException into the unchecked NoClassDefFoundError, so it can
	 * be called inside the initialising expression in addPackageFiles without a try block.
	 */
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
