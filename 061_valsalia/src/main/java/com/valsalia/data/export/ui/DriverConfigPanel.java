/*
 * Swing form that builds, edits, saves and removes named JDBC driver configs held by
 * configManager. Picking a name in driverCombo loads its DriverEntry through loadConfig.
 * loadConfig lists the entry's package files and passes the readable ones to addPackageFiles,
 * which collects the driver classes that match driverFilter. Adding or removing a package updates
 * the package list and the found-class list together, and picking a class sets driverClass and the
 * read-only class field. Save checks the form with validateConfig, builds a new entry from it and,
 * for a new name, adds that name to the combo; the two listener flags let code change the combo or
 * class list without their handlers reacting.
 */
package com.valsalia.data.export.ui;

import com.valsalia.data.export.ui.util.CatalogComboLoader;
import com.valsalia.data.export.ui.util.ListModelHelper;
import com.valsalia.data.export.ui.dialog.FileChooser;
import com.valsalia.data.export.jdbc.config.ClassRef;
import com.valsalia.data.export.jdbc.config.DriverEntry;
import com.valsalia.data.export.loader.ClassFinder;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.jdesktop.layout.GroupLayout;

class DriverConfigPanel extends ConfigPage {
	/**
	 * When false, onDriverClassSelected ignores selection events; removePackage turns it off while
	 * it edits the class list so the removals cannot overwrite driverClass.
	 */
	boolean driverListListenerEnabled;
	/**
	 * When false, onDriverSelected ignores combo events; onSaveConfig turns it off while inserting
	 * a saved name so the insert does not reload the form.
	 */
	boolean driverComboListenerEnabled;
	private JButton addPackageButton;
	private JLabel jdbcDriverLabel;
	private JLabel jdbcPackageLabel;
	private JLabel driverNameLabel;
	private JLabel driverClassListLabel;
	private JLabel driverClassValueLabel;
	private JLabel driverClassLabel;
	private JPanel formPanel;
	private JScrollPane packageScroll;
	private JScrollPane driverClassScroll;
	private JComboBox driverCombo;
	private JButton removePackageButton;
	private JButton removeConfigButton;
	private JButton saveConfigButton;
	private JList driverClassList;
	private JTextField driverClassField;
	private JTextField configNameField;
	private JList packageList;
	private JLabel messageLabel;

	/**
	 * Lazily cached java.sql.Driver class handed to ClassFinder; it is filled on the first
	 * addPackageFiles call and reused after that.
	 */
	static Class sqlDriverClass;

	{
		this.driverListListenerEnabled = true;
		this.driverComboListenerEnabled = true;
	}

	/**
	 * Adds the new-config label first, then each stored config name that configManager lists for
	 * driverFilter, so index 0 is the new-config entry that onRemoveConfig returns to.
	 */
	private void populateDriverTypes() {
		CatalogComboLoader.addItem(this.driverCombo, resources.getNewConfigLabel());
		final String[] configNames = configManager.listNames(this.driverFilter);
		for (int i = 0; i < configNames.length; ++i) {
			CatalogComboLoader.addItem(this.driverCombo, configNames[i]);
		}
	}

	/**
	 * initComponents must run first because populateDriverTypes writes into driverCombo, and
	 * driverFilter must be set before populateDriverTypes because listNames filters by it.
	 */
	public DriverConfigPanel(final Comparable driverFilter) {
		this.initComponents();
		this.driverFilter = driverFilter;
		this.populateDriverTypes();
	}

	/**
	 * Lays the form out on a GridBagLayout: column 1 holds labels and column 7, spanning 10 cells,
	 * holds the inputs. Row 0 is the combo, 1 the name field, 2 the class field, 3 to 5 the
	 * package list, 6 the package buttons, 7 to 9 the class list, 10 and 11 the status message and
	 * 12 save and remove. fill 2 is HORIZONTAL, fill 1 is BOTH and anchor 11 is FIRST_LINE_START.
	 */
	private void initComponents() {
		this.driverClassListLabel = new JLabel();
		this.formPanel = new JPanel();
		this.driverCombo = new JComboBox(new DefaultComboBoxModel());
		this.jdbcDriverLabel = new JLabel();
		this.driverNameLabel = new JLabel();
		this.configNameField = new JTextField();
		this.driverClassField = new JTextField();
		this.driverClassValueLabel = new JLabel();
		this.jdbcPackageLabel = new JLabel();
		this.packageScroll = new JScrollPane();
		this.packageList = new JList(new DefaultListModel());
		this.addPackageButton = new JButton();
		this.removePackageButton = new JButton();
		this.driverClassScroll = new JScrollPane();
		this.driverClassList = new JList(new DefaultListModel());
		this.saveConfigButton = new JButton();
		this.removeConfigButton = new JButton();
		this.messageLabel = new JLabel();
		this.driverClassLabel = new JLabel();
		this.driverClassListLabel.setText("Driver Class List");
		this.formPanel.setLayout(new GridBagLayout());
		this.formPanel.setBorder(BorderFactory.createEtchedBorder());
		this.driverCombo.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent actionEvent) {
				DriverConfigPanel.this.onDriverSelected(actionEvent);
			}
		});
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 7;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.gridwidth = 10;
		gridBagConstraints.fill = 2;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new Insets(3, 0, 0, 41);
		this.formPanel.add(this.driverCombo, gridBagConstraints);
		this.jdbcDriverLabel.setText("JDBC Driver:");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = 2;
		gridBagConstraints.insets = new Insets(4, 11, 0, 14);
		this.formPanel.add(this.jdbcDriverLabel, gridBagConstraints);
		this.driverNameLabel.setText("Driver Name:");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = 2;
		gridBagConstraints.anchor = 11;
		gridBagConstraints.insets = new Insets(4, 11, 0, 14);
		this.formPanel.add(this.driverNameLabel, gridBagConstraints);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 7;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.gridwidth = 10;
		gridBagConstraints.fill = 2;
		gridBagConstraints.insets = new Insets(3, 0, 0, 41);
		this.formPanel.add(this.configNameField, gridBagConstraints);
		// Display only: the text comes from selectDriverClass, which copies in the class picked in
		// the list or the class saved in a loaded config.
		this.driverClassField.setEditable(false);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 7;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.gridwidth = 10;
		gridBagConstraints.fill = 2;
		gridBagConstraints.insets = new Insets(3, 0, 0, 41);
		this.formPanel.add(this.driverClassField, gridBagConstraints);
		this.driverClassValueLabel.setText("Driver Class:");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 7;
		gridBagConstraints.fill = 2;
		gridBagConstraints.anchor = 11;
		gridBagConstraints.insets = new Insets(4, 11, 0, 14);
		this.formPanel.add(this.driverClassValueLabel, gridBagConstraints);
		this.jdbcPackageLabel.setText("JDBC Package:");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.fill = 2;
		gridBagConstraints.anchor = 11;
		gridBagConstraints.insets = new Insets(4, 11, 0, 14);
		this.formPanel.add(this.jdbcPackageLabel, gridBagConstraints);
		this.packageList.setSelectionMode(0);
		this.packageScroll.setViewportView(this.packageList);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 7;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.gridwidth = 10;
		gridBagConstraints.gridheight = 3;
		gridBagConstraints.fill = 2;
		gridBagConstraints.insets = new Insets(3, 0, 0, 41);
		this.formPanel.add(this.packageScroll, gridBagConstraints);
		this.addPackageButton.setLabel("Add Package");
		this.addPackageButton.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent actionEvent) {
				DriverConfigPanel.this.onAddPackage(actionEvent);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 7;
		gridBagConstraints.gridy = 6;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.insets = new Insets(4, 0, 0, 0);
		this.formPanel.add(this.addPackageButton, gridBagConstraints);
		this.removePackageButton.setLabel("Remove Package");
		this.removePackageButton.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent actionEvent) {
				DriverConfigPanel.this.onRemovePackage(actionEvent);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 14;
		gridBagConstraints.gridy = 6;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.insets = new Insets(4, 14, 0, 16);
		this.formPanel.add(this.removePackageButton, gridBagConstraints);
		// Selection mode 0 is SINGLE_SELECTION, so getSelectedValue in onDriverClassSelected names
		// the one chosen class.
		this.driverClassList.setSelectionMode(0);
		this.driverClassList.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(final ListSelectionEvent listSelectionEvent) {
				DriverConfigPanel.this.onDriverClassSelected(listSelectionEvent);
			}
		});
		this.driverClassScroll.setViewportView(this.driverClassList);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 7;
		gridBagConstraints.gridy = 7;
		gridBagConstraints.gridwidth = 10;
		gridBagConstraints.gridheight = 3;
		gridBagConstraints.fill = 2;
		gridBagConstraints.insets = new Insets(0, 0, 0, 41);
		this.formPanel.add(this.driverClassScroll, gridBagConstraints);
		this.saveConfigButton.setText("Save Config");
		this.saveConfigButton.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent actionEvent) {
				DriverConfigPanel.this.onSaveConfig(actionEvent);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 7;
		gridBagConstraints.gridy = 12;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.fill = 2;
		this.formPanel.add(this.saveConfigButton, gridBagConstraints);
		this.removeConfigButton.setText("Remove Config");
		this.removeConfigButton.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent actionEvent) {
				DriverConfigPanel.this.onRemoveConfig(actionEvent);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 14;
		gridBagConstraints.gridy = 12;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.fill = 2;
		gridBagConstraints.insets = new Insets(0, 0, 0, 16);
		this.formPanel.add(this.removeConfigButton, gridBagConstraints);
		// Font style 1 is bold; this label also serves as the status area that showStatus
		// rewrites.
		this.messageLabel.setFont(new Font("MS Sans Serif", 1, 12));
		this.messageLabel.setForeground(new Color(255, 0, 255));
		this.messageLabel.setText("This panel is for set the database driver package and driver path");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 10;
		gridBagConstraints.gridwidth = 16;
		gridBagConstraints.gridheight = 2;
		gridBagConstraints.fill = 1;
		gridBagConstraints.insets = new Insets(0, 0, 0, 41);
		this.formPanel.add(this.messageLabel, gridBagConstraints);
		this.driverClassLabel.setText("Driver Class:");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.fill = 2;
		gridBagConstraints.insets = new Insets(4, 11, 0, 14);
		this.formPanel.add(this.driverClassLabel, gridBagConstraints);
		// The outer GroupLayout fixes formPanel at its 530-pixel preferred width (-2 is
		// PREFERRED_SIZE) with container gaps on both sides. Vertically it is trailing-aligned (2)
		// and can grow from a 418 preferred height up to 32767.
		final GroupLayout layout = new GroupLayout(this);
		this.setLayout(layout);
		layout.setHorizontalGroup(layout.createParallelGroup(1)
				.add(layout.createSequentialGroup().addContainerGap().add(this.formPanel, -2, 530, -2)
						.addContainerGap()));
		layout.setVerticalGroup(layout.createParallelGroup(1).add(2, this.formPanel, -1, 418, 32767));
	}

	/**
	 * Asks configManager to delete currentConfig; a null reply means success, and anything else is
	 * an error message shown to the user.
	 */
	private void onRemoveConfig(final ActionEvent actionEvent) {
		final String error = configManager.removeEntry(this.currentConfig);
		if (error == null) {
			// Drops the selected name and moves to index 0, the new-config entry, so
			// onDriverSelected loads a blank entry in its place.
			this.driverCombo.removeItemAt(this.driverCombo.getSelectedIndex());
			this.driverCombo.setSelectedIndex(0);
		} else {
			this.showErrorMessage(error);
		}
	}

	/**
	 * A null selection reaches selectDriverClass(null), which clears driverClass and the class
	 * field.
	 */
	private void onDriverClassSelected(final ListSelectionEvent listSelectionEvent) {
		if (!this.driverListListenerEnabled) {
			return;
		}
		this.selectDriverClass((ClassRef) this.driverClassList.getSelectedValue());
	}

	/**
	 * Acts only when a package is selected and the user confirms: option type 2 is OK_CANCEL,
	 * message type 2 is WARNING, and a return of 0 means OK.
	 */
	private void onRemovePackage(final ActionEvent actionEvent) {
		if (this.packageList.getSelectedValue() != null && JOptionPane.showConfirmDialog(this,
				"Are you really to want remove this package,it maybe make this database driver config work error?",
				"Are you sure", 2, 2) == 0) {
			this.removePackage(this.packageList.getSelectedValue().toString());
		}
	}

	/**
	 * Removes the package path s and each found driver class that came from it. The class-list
	 * listener stays off during the removal so onDriverClassSelected cannot change driverClass.
	 */
	private void removePackage(final String s) {
		this.driverListListenerEnabled = false;
		// The Comparable answers 0 for a ClassRef whose package path equals s and 1 for anything
		// else; that picks out the classes to drop.
		ListModelHelper.removeMatching(this.driverClassList, new Comparable() {
			public int compareTo(final Object o) {
				if (o instanceof ClassRef) {
					final ClassRef classRef = (ClassRef) o;
					if (s.equals(classRef.getPackagePath())) {
						return 0;
					}
				}
				return 1;
			}
		});
		ListModelHelper.removeItem(this.packageList, s);
		// If the chosen driver class came from the removed package, it is cleared. The class field
		// is then empty, so validateConfig refuses to save until another class is picked.
		final String selectedPackage = (this.driverClass == null) ? null : this.driverClass.getPackagePath();
		if ((selectedPackage != null) && s.equals(selectedPackage)) {
			this.selectDriverClass(null);
		}
		// Turned back on last, so later user clicks update driverClass again.
		this.driverListListenerEnabled = true;
	}

	/**
	 * Lets the user pick .jar or .zip files. A cancelled or empty choice does nothing, and the
	 * first chosen file must exist before the whole set is handed to addPackageFiles.
	 */
	private void onAddPackage(final ActionEvent actionEvent) {
		final File[] files = new FileChooser(new String[] { ".jar", ".zip" }, "JDBC driver package", false)
				.chooseFiles(this);

		if (files == null || files.length == 0)
			return;

		if (!files[0].exists()) {
			JOptionPane.showMessageDialog(this, "File not exists", "Error", 0);
			return;
		}

		this.addPackageFiles(files);
	}

	/**
	 * Passes the archives and the java.sql.Driver class to ClassFinder. It adds each matching
	 * ClassRef not already listed to the class list, then adds each archive's absolute path to the
	 * package list.
	 */
	private void addPackageFiles(final File[] array) {
		final List<?> classes = ClassFinder.findClasses(array,
				(DriverConfigPanel.sqlDriverClass == null)
						? (DriverConfigPanel.sqlDriverClass = classForName("java.sql.Driver"))
						: DriverConfigPanel.sqlDriverClass,
				true);

		for (int i = 0; i < classes.size(); ++i) {
			// Each result's string form is split at "@@". The first part must compare equal to
			// driverFilter, and both parts, second then first, build the ClassRef. For "a@@b",
			// split[0] is "a" and split[1] is "b", so the call is createDriverClassRef("b", "a").
			final String[] split = classes.get(i).toString().split("@@");
			if (this.driverFilter.compareTo(split[0]) == 0) {
				final ClassRef classRef = configManager.createDriverClassRef(split[1], split[0]);
				// The contains check skips a ClassRef that is already listed, so scanning the same
				// archives again does not duplicate classes.
				if (!ListModelHelper.contains(this.driverClassList, classRef)) {
					ListModelHelper.addItem(this.driverClassList, classRef);
				}
			}
		}

		if (array != null) {
			for (int j = 0; j < array.length; ++j) {
				// Paths are stored in absolute form, and the contains check keeps each path listed
				// only once.
				final String absolutePath = array[j].getAbsolutePath();
				if (!ListModelHelper.contains(this.packageList, absolutePath)) {
					ListModelHelper.addItem(this.packageList, absolutePath);
				}
			}
		}
	}

	/**
	 * Skipped while the flag is off, and for a null item. The new-config label loads a fresh entry
	 * from createEntry(null); any other item is looked up by name with getEntry.
	 */
	private void onDriverSelected(final ActionEvent actionEvent) {
		if (!this.driverComboListenerEnabled) {
			return;
		}
		if (this.driverCombo.getSelectedItem() == null) {
			return;
		}
		if (this.driverCombo.getSelectedItem().equals(resources.getNewConfigLabel())) {
			this.loadConfig(configManager.createEntry(null));
		} else {
			this.loadConfig(configManager.getEntry(this.driverCombo.getSelectedItem().toString()));
		}
	}

	/**
	 * Rebuilds both lists from the entry's package paths and scans the readable packages for
	 * driver classes. It then sets the name field and remove button, selects the saved class and
	 * reports any problems in the status label.
	 */
	private void loadConfig(final DriverEntry driverEntry) {
		// A null entry means the name no longer resolves in configManager. The form falls back to
		// a blank entry and shows a warning dialog (message type 0).
		if (driverEntry == null) {
			this.loadConfig(configManager.createEntry(null));
			JOptionPane.showMessageDialog(this,
					"This JDBC Driver config had beed deleted before,please check your config", "Warning", 0);

			return;
		}
		this.currentConfig = driverEntry;
		// Both lists are cleared before refilling so that packages and classes from the previous
		// config do not remain.
		ListModelHelper.clear(this.packageList);
		ListModelHelper.clear(this.driverClassList);
		final String[] packages = this.currentConfig.getPackages();
		int n = 0;
		final File[] files = new File[packages.length];
		String s = "";
		for (int i = 0; i < packages.length; ++i) {
			final String s2 = packages[i];
			// Every stored path is listed, including unreadable ones, so the user can see and
			// remove them; only files that exist and can be read go into the scan.
			ListModelHelper.addItem(this.packageList, s2);
			final File file = new File(s2);
			if (file.exists() && file.canRead()) {
				files[n++] = file;
			} else {
				// Each unreadable path is appended to s, wrapped in commas, for the status
				// message.
				s = new StringBuffer().append(s).append(",").append(s2).append(",").toString();
			}
		}

		// substring(1) drops the leading comma before the explanatory text is appended.
		if (s.length() > 0) {
			s = new StringBuffer().append(s.substring(1)).append(" have removed or cannot access.").toString();
		}

		// files was sized for every package, so only its first n filled slots are copied out
		// before the scan.
		if (n > 0) {
			final File[] array = new File[n];
			System.arraycopy(files, 0, array, 0, n);
			this.addPackageFiles(array);
		}

		this.configNameField.setText(this.currentConfig.getName());
		// isNewConfig decides both settings in opposite ways: a new config's name is editable and
		// it cannot be removed, while an existing config keeps its name and can be removed.
		this.configNameField.setEditable(this.isNewConfig());
		this.removeConfigButton.setEnabled(!this.isNewConfig());

		final ClassRef classRef = driverEntry.getClassRef();

		// If the saved class is not among the classes found in the packages, a line is added to
		// the status. The <br> works because showStatus wraps the text in HTML.
		if (!this.selectDriverClass(classRef) && (classRef != null)) {
			s = new StringBuffer().append(s).append("<br>The class ").append(classRef.getClassName())
					.append(" doesn't exists in package ").append(classRef.getPackagePath()).toString();
		}

		this.showStatus(s);
	}

	/**
	 * Records driverClass and shows its class name, or empty text for null, even when the class is
	 * absent from the list. Returns true only when the list contains it; the class is then
	 * selected and scrolled into view. With the class-list listener on, that selection comes back
	 * here through onDriverClassSelected with the same value.
	 */
	private boolean selectDriverClass(final ClassRef driverClass) {
		this.driverClass = driverClass;
		if (driverClass != null) {
			this.driverClassField.setText(this.driverClass.getClassName());
		} else {
			this.driverClassField.setText("");
		}
		if (ListModelHelper.contains(this.driverClassList, driverClass)) {
			this.driverClassList.setSelectedValue(driverClass, true);
			return true;
		}
		return false;
	}

	/**
	 * The html and table-cell wrapper makes the label render the text as HTML, so long messages
	 * wrap and <br> breaks lines. An empty string leaves the label blank.
	 */
	private void showStatus(final String s) {
		this.messageLabel
				.setText(new StringBuffer().append("<html><table><tr><td>").append(s).append("</td></tr></table></html>")
						.toString());
	}

	/**
	 * Returns the first problem found as a message, or null when the form can be saved. The checks
	 * run in this order: the name is present, is not the reserved new-config label, is unused when
	 * the config is new, and has no '/'. Then there must be at least one package, a non-empty
	 * class list and class field, and a chosen driverClass.
	 */
	private String validateConfig() {
		final String trim = this.configNameField.getText();

		if (trim.length() == 0)
			return "please input this config identity name.";

		if (trim.equals(resources.getNewConfigLabel()))
			return "this name is reserved by this system,please use other name";

		// This check applies only while the name is editable, that is, for a new config; an
		// existing config is saved again under its own name.
		if (this.configNameField.isEditable() && configManager.getEntry(trim) != null)
			return new StringBuffer().append("this config identified by \"").append(trim)
					.append("\" have exists,please remove and add again").toString();

		if (trim.indexOf("/") >= 0)
			return "this config name cann't contains '/' character";

		if (ListModelHelper.getSize(this.packageList) == 0)
			return "this config havn't assign the JDBC package.";

		if (ListModelHelper.getSize(this.driverClassList) == 0 || this.driverClassField.getText().length() == 0)
			return "this config havn't assign the JDBC Driver Class.";

		if (this.driverClass == null)
			return " please assign this Driver class";

		return null;
	}

	/**
	 * Validates first, then builds a new DriverEntry from the form instead of changing
	 * currentConfig and hands it to configManager.saveEntry. A null reply means saved, and
	 * anything else is shown as an error.
	 */
	private void onSaveConfig(final ActionEvent actionEvent) {
		String s;
		if ((s = this.validateConfig()) != null) {
			JOptionPane.showMessageDialog(this,
					new StringBuffer().append("Cannot save this config, ").append(s).toString(), "Error", 0);
			return;
		}
		final DriverEntry entry = configManager.createEntry(null);
		entry.setName(this.configNameField.getText());
		entry.reset();
		entry.setClassRef(this.driverClass);
		// Packages are saved in list order, including any paths that loadConfig found unreadable.
		final int packageCount = ListModelHelper.getSize(this.packageList);
		for (int i = 0; i < packageCount; ++i) {
			entry.addPackage(ListModelHelper.getElementAt(this.packageList, i).toString());
		}
		// Read before saving because an editable name marks a new config, whose name must be added
		// to the combo on success.
		final boolean editable = this.configNameField.isEditable();
		// null means the config was saved
		if ((s = configManager.saveEntry(entry)) == null) {
			if (editable) {
				// The combo listener is off during the insert so that any selection the insert
				// causes does not reload the form over the values just saved.
				this.driverComboListenerEnabled = false;
				CatalogComboLoader.insertItem(this.driverCombo, entry.getName(), true);
				this.driverComboListenerEnabled = true;
				this.configNameField.setEditable(false);
			}
			// currentConfig now points at the saved entry, so a following Remove deletes that
			// entry; the status line is cleared.
			this.currentConfig = entry;
			this.showStatus("");
		} else {
			this.showErrorMessage(s);
		}
	}

	/**
	 * Wraps Class.forName and turns a missing class into an unchecked NoClassDefFoundError that
	 * carries the same message.
	 */
	static Class classForName(final String s) {
		try {
			return Class.forName(s);
		} catch (ClassNotFoundException ex) {
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}
}
