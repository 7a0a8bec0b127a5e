/*
 * Lets the user build, edit, save and remove named JDBC driver configurations. A config has a
 * name, a list of driver package files, and one chosen driver class found inside those packages.
 * Picking a name in the top combo runs loadConfig, which refills both lists from the stored
 * packages. Adding a package scans it for classes that implement java.sql.Driver. Save builds a
 * fresh config from the form and writes it through connectionRegistry. The flags selectionEnabled
 * and comboChangeEnabled stop list and combo listeners from firing while the panel changes those
 * controls itself.
 */
package com.valsalia.data.export.ui;

import com.valsalia.data.export.driver.ConfigurableDriver;
import com.valsalia.data.export.driver.DriverLocation;
import com.valsalia.data.export.swing.ComboBoxUtil;
import com.valsalia.data.export.swing.ListUtil;
import com.valsalia.data.export.ui2.FileChooser;
import com.valsalia.data.export.util.ClassUtils;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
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
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;

import org.jdesktop.layout.GroupLayout;

class DriverConfigPanel extends ExportStepBase {
    /**
     * When false, onDriverClassSelected ignores selection events; removePackage clears it while it
     * deletes list items.
     */
    boolean selectionEnabled = true;
    /**
     * When false, onDriverComboChanged does nothing; onSaveConfig clears it while it adds and
     * selects a newly saved name, so the save does not reload the config.
     */
    boolean comboChangeEnabled = true;
    private JButton addPackageButton;
    private JLabel jdbcDriverLabel;
    private JLabel jdbcPackageLabel;
    private JLabel driverNameLabel;
    private JLabel driverClassListLabel;
    private JLabel driverClassLabel;
    private JLabel driverClassFieldLabel;
    private JPanel formPanel;
    private JScrollPane packageScrollPane;
    private JScrollPane driverClassScrollPane;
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
     * Cached java.sql.Driver class, looked up through lookupClass on the first call to
     * loadDriverFiles.
     */
    static Class sqlDriverClass;

    /* initial config name combo */
    private void populateDriverCombo() {
        // Slot 0 always holds the add label, and the saved config names follow it; onRemoveConfig
        // relies on this when it falls back to index 0.
        ComboBoxUtil.addItem(driverCombo, (Object) defaultSettings.getAddLabel());
        // Uses comparableKey, so the constructor must assign it before this method runs.
        String[] configs = connectionRegistry.listDrivers(comparableKey);
        for (int i = 0; i < configs.length; i++)
            ComboBoxUtil.addItem(driverCombo, (Object) configs[i]);

    }

    /**
     * Creates new form DriverConfigPanel
     */
    public DriverConfigPanel(Comparable comparableKey) {
        this.initComponents();
        // Assigned after initComponents but before populateDriverCombo, which reads it.
        this.comparableKey = comparableKey;
        populateDriverCombo();
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {
        // Builds a GridBag form: labels in column 1, and fields in column 7 spanning 10 columns.
        // Rows: 0 name combo, 1 config name, 2 read-only driver class, 3–5 package list, 6 package
        // buttons, 7–9 driver class list, 10–11 status message, 12 save/remove buttons.
        driverClassListLabel = new javax.swing.JLabel();
        formPanel = new javax.swing.JPanel();
        driverCombo = new javax.swing.JComboBox<>(new DefaultComboBoxModel());
        jdbcDriverLabel = new javax.swing.JLabel();
        driverNameLabel = new javax.swing.JLabel();
        configNameField = new javax.swing.JTextField();
        driverClassField = new javax.swing.JTextField();
        driverClassLabel = new javax.swing.JLabel();
        jdbcPackageLabel = new javax.swing.JLabel();
        packageScrollPane = new javax.swing.JScrollPane();
        packageList = new javax.swing.JList<>(new DefaultListModel());
        addPackageButton = new javax.swing.JButton();
        removePackageButton = new javax.swing.JButton();
        driverClassScrollPane = new javax.swing.JScrollPane();
        driverClassList = new javax.swing.JList<>(new DefaultListModel());
        saveConfigButton = new javax.swing.JButton();
        removeConfigButton = new javax.swing.JButton();
        messageLabel = new javax.swing.JLabel();
        driverClassFieldLabel = new javax.swing.JLabel();

        driverClassListLabel.setText("Driver Class List");

        formPanel.setLayout(new java.awt.GridBagLayout());

        formPanel.setBorder(BorderFactory.createEtchedBorder());
        driverCombo.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onDriverComboChanged(evt);
            }
        });

        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 7;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 10;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(3, 0, 0, 41);
        formPanel.add(driverCombo, gridBagConstraints);

        jdbcDriverLabel.setText("JDBC Driver:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(4, 11, 0, 14);
        formPanel.add(jdbcDriverLabel, gridBagConstraints);

        driverNameLabel.setText("Driver Name:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.insets = new Insets(4, 11, 0, 14);
        formPanel.add(driverNameLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 7;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 10;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(3, 0, 0, 41);
        formPanel.add(configNameField, gridBagConstraints);

        // Read-only; only selectDriverClass fills it, so it always shows the class held in
        // sourceHolder.
        driverClassField.setEditable(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 7;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 10;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(3, 0, 0, 41);
        formPanel.add(driverClassField, gridBagConstraints);

        driverClassLabel.setText("Driver Class:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.insets = new Insets(4, 11, 0, 14);
        formPanel.add(driverClassLabel, gridBagConstraints);

        jdbcPackageLabel.setText("JDBC Package:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.insets = new Insets(4, 11, 0, 14);
        formPanel.add(jdbcPackageLabel, gridBagConstraints);

        packageList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        packageScrollPane.setViewportView(packageList);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 7;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 10;
        gridBagConstraints.gridheight = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(3, 0, 0, 41);
        formPanel.add(packageScrollPane, gridBagConstraints);

        addPackageButton.setLabel("Add Package");
        addPackageButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onAddPackage(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 7;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.insets = new Insets(4, 0, 0, 0);
        formPanel.add(addPackageButton, gridBagConstraints);

        removePackageButton.setLabel("Remove Package");
        removePackageButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onRemovePackage(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 14;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.insets = new Insets(4, 14, 0, 16);
        formPanel.add(removePackageButton, gridBagConstraints);

        driverClassList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        driverClassList.addListSelectionListener(new javax.swing.event.ListSelectionListener() {
            public void valueChanged(javax.swing.event.ListSelectionEvent evt) {
                onDriverClassSelected(evt);
            }
        });
        driverClassScrollPane.setViewportView(driverClassList);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 7;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.gridwidth = 10;
        gridBagConstraints.gridheight = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(0, 0, 0, 41);
        formPanel.add(driverClassScrollPane, gridBagConstraints);

        saveConfigButton.setText("Save Config");
        saveConfigButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onSaveConfig(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 7;
        gridBagConstraints.gridy = 12;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        formPanel.add(saveConfigButton, gridBagConstraints);

        removeConfigButton.setText("Remove Config");
        removeConfigButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onRemoveConfig(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 14;
        gridBagConstraints.gridy = 12;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(0, 0, 0, 16);
        formPanel.add(removeConfigButton, gridBagConstraints);

        messageLabel.setFont(new Font("MS Sans Serif", 1, 12));
        messageLabel.setForeground(new Color(255, 0, 255));
        messageLabel.setText("This panel is for set the database driver package and driver path");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 10;
        gridBagConstraints.gridwidth = 16;
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(0, 0, 0, 41);
        formPanel.add(messageLabel, gridBagConstraints);

        driverClassFieldLabel.setText("Driver Class:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(4, 11, 0, 14);
        formPanel.add(driverClassFieldLabel, gridBagConstraints);

        // formPanel keeps a fixed preferred width of 530, while its height starts at 418 and may
        // stretch to any size.
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.LEADING).add(layout.createSequentialGroup().addContainerGap().add(formPanel, GroupLayout.PREFERRED_SIZE, 530, GroupLayout.PREFERRED_SIZE).addContainerGap())
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.LEADING).add(2, formPanel, GroupLayout.DEFAULT_SIZE, 418, Short.MAX_VALUE)
        );
    }

    private void onRemoveConfig(ActionEvent evt) {
        // A null return means the removal succeeded; any other value is an error text passed to
        // reportError.
        String prior = connectionRegistry.removeDriver(currentSource);
        if (prior == null) {
            driverCombo.removeItemAt(driverCombo.getSelectedIndex());
            // Index 0 is the add label. Selecting it fires the combo listener, which loads a blank
            // config in place of the removed one.
            driverCombo.setSelectedIndex(0);
        } else
            reportError(prior);

    }

    private void onDriverClassSelected(ListSelectionEvent evt) {
        // Programmatic list changes also raise selection events, so the flag lets removePackage
        // delete items without re-running the selection logic.
        if (!selectionEnabled) return;
        this.selectDriverClass((DriverLocation) driverClassList.getSelectedValue());
    }

    private void onRemovePackage(ActionEvent evt) {
        Object selectedPackage = packageList.getSelectedValue();
        if (selectedPackage == null) return;
        // The package is removed only when the user confirms with OK; Cancel or closing the dialog
        // changes nothing.
        if (JOptionPane.showConfirmDialog(this,
                "Are you really to want remove this package,it maybe make this database driver config work error?",
                "Are you sure", JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE) == JOptionPane.OK_OPTION)
            removePackage(selectedPackage.toString());
    }

    private void removePackage(final String packageFilePath) {
        // Removing items from driverClassList changes its selection, so the listener is muted
        // until the lists are consistent again.
        selectionEnabled = false;
        // The matcher returns 0 for each DriverLocation whose package path equals the removed
        // path, and 1 for anything else.
        ListUtil.removeMatching(driverClassList, new Comparable() {
            public int compareTo(Object item) {
                if (item instanceof DriverLocation && packageFilePath
                        .equals(((DriverLocation) item).getPackagePath())) return 0;
                else return 1;
            }
        });
        ListUtil.removeItem(packageList, packageFilePath);
        String selectPackage = sourceHolder == null ? null : sourceHolder.getPackagePath();
        // If the chosen driver class came from the removed package, the selection is cleared,
        // which also empties driverClassField.
        if (selectPackage != null && packageFilePath.equals(selectPackage)) selectDriverClass(null);
        selectionEnabled = true;
    }

    private void onAddPackage(ActionEvent evt1) {
        FileChooser fileChooser = new FileChooser(new String[]{".jar", ".zip"}, "JDBC driver package", false);
        File files[] = fileChooser.chooseFiles(this);
        if (files == null || files.length == 0) return;
        // Only the first chosen file is checked for existence, but every chosen file is then
        // passed to loadDriverFiles.
        File prop = files[0];
        if (!prop.exists()) JOptionPane.showMessageDialog(this, "File not exists", "Error", JOptionPane.ERROR_MESSAGE);
        else loadDriverFiles(files);
    }

    private void loadDriverFiles(File[] packs) {
        // The lookupClass call sits inside the conditional so sqlDriverClass is resolved once and
        // reused on later calls.
        List drivers = ClassUtils.findSubclassEntries(packs, sqlDriverClass == null? (sqlDriverClass = lookupClass("java.sql.Driver")):sqlDriverClass, true);
        for (int i = 0; i < drivers.size(); i++) {
            String driverInfoLine = drivers.get(i).toString();
            // Each entry's text is split on "@@": part 0 is checked against comparableKey and
            // passed as the second argument to createEntry, and part 1 is passed as the first.
            String[] parts = driverInfoLine.split("@@");

            // Only entries whose part 0 compares equal (0) to this panel's comparableKey are
            // listed.
            if (comparableKey.compareTo(parts[0]) == 0) {
                DriverLocation driver = connectionRegistry.createEntry(parts[1], parts[0]);
                // Existing entries are skipped, so scanning the same package again adds no
                // duplicate classes.
                if (!ListUtil.containsItem(driverClassList, driver))
                    ListUtil.addItem(driverClassList, driver);
            }
        }
        // Package paths are added after the scan and only when absent, so each path appears once.
        if (packs != null) {
            for (int i = 0; i < packs.length; i++) {
                String path = packs[i].getAbsolutePath();
                if (!ListUtil.containsItem(packageList, path))
                    ListUtil.addItem(packageList, path);
            }
        }
    }

    private void onDriverComboChanged(ActionEvent evt) {
        // Suppressed while onSaveConfig selects the name it just added, which would otherwise
        // reload that config.
        if (!comboChangeEnabled) return;
        if (driverCombo.getSelectedItem() == null) return;
        // The add label starts a blank config; any other item is read back by its name.
        if (driverCombo.getSelectedItem().equals(defaultSettings.getAddLabel()))
            loadConfig(connectionRegistry.createDriver(null));
        else
            loadConfig(connectionRegistry.readDriver(driverCombo.getSelectedItem().toString()));
    }

    private void loadConfig(ConfigurableDriver source) {
        // A null source means the name no longer resolves; a blank config is loaded in its place
        // and the user is warned.
        if (source == null) {
            loadConfig(connectionRegistry.createDriver(null));
            JOptionPane.showMessageDialog(this, "This JDBC Driver config had beed deleted before,please check your config", "Warning", JOptionPane.ERROR_MESSAGE);
            return;
        }
        this.currentSource = source;
        // Both lists are cleared first so entries from the previous config do not carry over.
        ListUtil.clear(packageList);
        ListUtil.clear(driverClassList);
        String packagePaths[] = currentSource.getPackages();
        // Sized for every stored path; validPackageCount tracks how many leading slots hold
        // readable files.
        File packages[] = new File[packagePaths.length];
        int validPackageCount = 0;
        String err = "";
        for (int i = 0; i < packagePaths.length; i++) {
            String packagePath = packagePaths[i];
            // Every stored path is listed, including unreadable ones, so saving again keeps them;
            // only readable files are scanned. For example, paths a (readable) and b (missing)
            // list both, scan only a, and set err to ",b".
            ListUtil.addItem(packageList, packagePath);
            File packFile = new File(packagePath);
            if (!packFile.exists() || !packFile.canRead())
                err += "," + packagePath;
            else
                packages[validPackageCount++] = packFile;
        }
        // Each bad path was appended as ",path". Dropping the first comma turns ",a,b" into
        // "a,b have removed or cannot access.".
        if (err.length() > 0)
            err = err.substring(1) + " have removed or cannot access.";

        if (validPackageCount > 0) {
            File[] avaliPacks = new File[validPackageCount];
            // Copies only the filled slots so loadDriverFiles gets no null entries.
            System.arraycopy(packages, 0, avaliPacks, 0, validPackageCount);
            loadDriverFiles(avaliPacks);
        }
        configNameField.setText(currentSource.getName());
        // An editable name field marks the form as adding a new config: validateConfig then checks
        // for duplicate names and onSaveConfig adds the name to the combo.
        configNameField.setEditable(this.isIncomplete());
        removeConfigButton.setEnabled(!this.isIncomplete());
        DriverLocation driverSource = currentSource.getEntry();
        // The saved class is restored into sourceHolder even if no scanned package holds it; the
        // false return adds the warning below.
        boolean existSaveSource = selectDriverClass(driverSource);
        if (!existSaveSource && driverSource != null)
            err += "<br>The class " + driverSource.getClassName() + " doesn't exists in package " + driverSource.getPackagePath();
        showStatus(err);
    }

    private boolean selectDriverClass(DriverLocation sel) {
        // Stored before the list check, so a class missing from the list still counts as the
        // chosen driver.
        this.sourceHolder = sel;
        if (sel != null)
            this.driverClassField.setText(this.sourceHolder.getClassName());
        else
            driverClassField.setText("");
        if (ListUtil.containsItem(driverClassList, sel)) {
            // The boolean true asks the list to scroll so the selected entry is visible.
            driverClassList.setSelectedValue(sel, true);
            return true;
        } else return false;
    }

    private void showStatus(String value) {
        // Wrapping in an HTML table lets the label wrap long text and render the <br> tags that
        // loadConfig adds; an empty value clears the message.
        String res = "<html><table><tr><td>" + value + "</td></tr></table></html>";
        messageLabel.setText(res);
    }

    /**
     * Checks the rules in order and returns the first failing message, or null when the form can
     * be saved.
     */
    private String validateConfig() {
        String name = configNameField.getText();
        if (name.length() == 0)
            return "please input this config identity name.";

        if (name.equals(defaultSettings.getAddLabel()))
            return "this name is reserved by this system,please use other name";
        // The duplicate check runs only while adding, since an existing config keeps its own name
        // and is saved over.
        if (configNameField.isEditable() && null != connectionRegistry.readDriver(name))
            return "this config identified by \"" + name + "\" have exists,please remove and add again";
        if (name.indexOf("/") >= 0)
            return "this config name cann't contains '/' character";
        if (ListUtil.size(packageList) == 0)
            return "this config havn't assign the JDBC package.";
        if (ListUtil.size(driverClassList) == 0 || driverClassField.getText().length() == 0)
            return "this config havn't assign the JDBC Driver Class.";
        // Covers a driver class typed into the field state without a held DriverLocation.
        if (this.sourceHolder == null) return " please assign this Driver class";
        return null;
    }

    private void onSaveConfig(ActionEvent evt) {
        String err = validateConfig();
        if (err != null) {
            JOptionPane.showMessageDialog(this, "Cannot save this config, " + err,
                    "Error", JOptionPane.ERROR_MESSAGE);
            return;
        }

        // A fresh config is built from the form contents rather than by changing currentSource.
        ConfigurableDriver newSource = connectionRegistry.createDriver(null);
        newSource.setName(configNameField.getText());
        newSource.clear();
        newSource.setEntry(this.sourceHolder);
        int count = ListUtil.size(packageList);
        for (int i = 0; i < count; i++) {
            Object item = ListUtil.getItem(packageList, i);
            // Packages are stored in the order they appear in the list.
            newSource.addPackage(item.toString());
        }
        // Read before saving, because a successful add locks the name field below.
        boolean addConfig = this.configNameField.isEditable();
        // A null return means the save succeeded; any other value is an error text.
        String savedName = connectionRegistry.saveDriver(newSource);
        if (savedName == null) {
            if (addConfig) {
                comboChangeEnabled = false;
                // The new name is added to the combo and selected while the listener is off, so
                // the form keeps what the user entered.
                ComboBoxUtil.addItemAndSelect(driverCombo, newSource.getName(), true);
                comboChangeEnabled = true;
                // From now on the config counts as existing, so later saves skip the
                // duplicate-name check.
                configNameField.setEditable(false);
            }
            this.currentSource = newSource;
            showStatus("");
        } else reportError(savedName);
    }

    static Class lookupClass(String cls) {
        try {
            return Class.forName(cls);
        } catch (ClassNotFoundException ex) {
            // Turns the checked ClassNotFoundException into an unchecked error, so the call inside
            // loadDriverFiles's conditional needs no try block.
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
}
