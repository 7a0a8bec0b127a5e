/*
 * Lets a user define, pick and edit saved JDBC driver configurations and then open a database
 * connection from the chosen one. The constructor's mode decides which controls show: new mode
 * edits package files, driver classes and config names, while edit mode exposes the JDBC URL and
 * connection properties. Choosing an entry in the driver combo routes through onDriverChanged to
 * setConfig, which fills the package list, driver class list, name field and URL from a
 * TableFilter held in currentConfig. Save and remove buttons write that TableFilter back through
 * its save and remove calls, which return null on success or an error object for handleError. A
 * caller checks readiness with checkReady and then calls getValue, which connects once and locks
 * the inputs.
 */
package com.valsalia.data.export;

import com.valsalia.common.CheckResult;
import com.valsalia.common.LimitException;
import com.valsalia.common.scan.ClassScanner;
import com.valsalia.sql.driver.DriverEntry;
import com.valsalia.sql.driver.TableFilter;
import com.valsalia.ui.dialog.ErrorDialog;
import com.valsalia.ui.dialog.FileChooser;
import com.valsalia.ui.table.model.PropertyTableModel;
import com.valsalia.ui.util.ComboBoxUtil;
import com.valsalia.ui.util.ListUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.sql.Connection;
import java.sql.Driver;
import java.util.List;
import java.util.Properties;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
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
 * Swing panel whose state lives in currentConfig, selectedPackage and the two lists; most handlers
 * read the on-screen lists and copy them into currentConfig rather than keeping a separate copy.
 */
public class DriverConfigPanel extends BasePanel {
    //current selected or inputed data storage driver config
    TableFilter currentConfig = null;

    /**
     * Driver entry last chosen in the driver class list; it becomes the config's driver on save,
     * and is cleared when its package file is removed.
     */
    DriverEntry selectedPackage = null;

    //the user assign value for each driver class property
    PropertyTableModel paramsModel = null;
    /**
     * Shared by every panel instance because it is static; it is both the combo's first entry in
     * new mode and the sentinel that onDriverChanged and validateInput compare against with
     * equals, so it should be set before panels are built.
     */
    private static String addConfigLabel = "Add A New Config";

    /**
     * Passed to TableFilter.getConfigNames when listing configs and to save when storing one.
     */
    Comparable configKey = null;
    /**
     * Index handed to exportRegistry.resolveNames in edit mode to fetch previously chosen
     * connection properties.
     */
    int configIndex = 0;

    public static final int MODE_NEW = 1;
    /**
     * Evaluates to 2, so the two modes stay distinct; mode starts at -1 and the constructor always
     * overwrites it.
     */
    public static final int MODE_EDIT = MODE_NEW * 2;

    private int mode = -1;

    /**
     * Turned off while removePackage edits the lists so the selection events they raise do not
     * reach setSelectedPackage.
     */
    boolean listenersEnabled = true;
    /**
     * Turned off while a newly saved name is inserted into the combo so that the insertion does
     * not reload the config through onDriverChanged.
     */
    boolean driverComboListening = true;

    /**
     * Driver class that a save must find among the listed driver entries; when left null any
     * listed class is accepted.
     */
    String driverClassName = null;


    /**
     * Opened lazily by getValue and then reused for every later call.
     */
    Connection connection = null;


    /**
     * Does nothing with the mapping or filter and reports false.
     */
    public boolean onFilterChanged(TableMapping ctx, TableRef exportOpt) {
        return false;
    }

    public boolean onFlagChanged(TableMapping ctx, boolean toNextStep) {
        return false;
    }


    /**
     * Changes the sentinel label for all panels, including ones already built, whose combos keep
     * the old text.
     */
    public static void setAddConfigLabel(String addConfigLabel) {
        DriverConfigPanel.addConfigLabel = addConfigLabel;
    }

    public void applyOptions(ExportOptions exportOpt) {
        throw new UnsupportedOperationException("Have not implements this operation");
    }

    /**
     * In new mode the combo first gets the add-config label and then only configs that are not
     * built in; in edit mode every name from getConfigNames is listed, built-in ones included.
     */
    private void loadDriverNames() {
        String[] classNames = TableFilter.getConfigNames(configKey);
        if (mode !=MODE_EDIT) ComboBoxUtil.addItem(driverCombo,addConfigLabel,true);
        for (int i = 0; i < classNames.length; i++) {
            TableFilter config = TableFilter.getConfig(classNames[i]);
            if (mode ==MODE_EDIT) ComboBoxUtil.appendItem(driverCombo,classNames[i]);
            else if (!config.isBuiltIn()) ComboBoxUtil.appendItem(driverCombo, classNames[i]);
        }
    }

    /**
     * Defaults to new mode with no config key, no registry and index 0.
     */
    public DriverConfigPanel() {
        this(MODE_NEW, null, null, 0);
    }

    /**
     * Order matters: components must exist before updateVisibility touches them, and configKey
     * must be set before loadDriverNames queries configs by it.
     */
    public DriverConfigPanel(int mode, Comparable configKey, TableExporter exportRegistry, int configIndex) {
        this.mode = mode;
        this.configIndex = configIndex;
        initialize(exportRegistry);
        initComponents();
        this.configKey = configKey;
        updateVisibility();
        loadDriverNames();
    }

    /**
     * Every control is toggled by the same mode test, so new mode shows the package and config
     * editing buttons while edit mode shows only the URL, properties and warning area.
     */
    private void updateVisibility() {
        driverClassList.setEnabled(mode == MODE_NEW);
        packageFileList.setEnabled(mode == MODE_NEW);
        saveConfigButton.setVisible(mode == MODE_NEW);
        removeConfigButton.setVisible(mode == MODE_NEW);

        removePackageButton.setVisible(mode == MODE_NEW);
        addPackageButton.setVisible(mode == MODE_NEW);

        //INITAILIZE model for JDBC connection's user-defiend properties
        if (mode == MODE_EDIT) {
            // Created lazily here and reused by setConfig, so the table and setConfig always share
            // one model.
            if (paramsModel == null) paramsModel = new PropertyTableModel();
            propertiesTable.setModel(paramsModel);
        }

        urlField.setVisible(mode == MODE_EDIT);
        propertiesTable.setVisible(mode == MODE_EDIT);
        urlLabel.setVisible(mode == MODE_EDIT);
        warningLabel.setVisible(mode == MODE_EDIT);
        propertiesLabel.setVisible(mode == MODE_EDIT);
        warningPanel.setVisible(mode == MODE_EDIT);

        // Re-runs layout because several components just changed visibility.
        validate();
    }

    protected TableFilter getCurrentConfig() {
        return currentConfig;
    }

    private void initComponents() {
        // Builds every widget, wires each control to its handler, and lays out the two
        // GroupLayouts: one for the warning panel and one for the panel itself.
        driverLabel = new JLabel();
        driverCombo = new JComboBox(new DefaultComboBoxModel());
        packageLabel = new JLabel();
        packageScroll = new JScrollPane();
        packageFileList = new JList(new DefaultListModel());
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
        warningPanel = new JPanel();
        urlLabel = new JLabel();
        urlField = new JTextField();
        propertiesLabel = new JLabel();
        propertiesScroll = new JScrollPane();
        propertiesTable = new JTable();
        warningLabel = new JLabel();
        statusLabel = new JLabel();

        driverLabel.setText("JDBC Driver:");

        // Every selection change in the combo goes through onDriverChanged, which ignores it while
        // driverComboListening is false.
        driverCombo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onDriverChanged(evt);
            }
        });

        packageLabel.setText("JDBC Package:");

        packageFileList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        packageScroll.setViewportView(packageFileList);

        driverNameLabel.setText("Driver Name:");

        driverClassListLabel.setText("Driver Class List");

        driverClassList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Selection in the class list is forwarded to setSelectedPackage unless listenersEnabled
        // is false.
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

        // Read-only: it is filled only from the entry chosen in the driver class list.
        driverClassField.setEditable(false);

        urlLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        urlLabel.setText("JDBC URL:");

        propertiesLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        propertiesLabel.setText("Other Properties:");

        // Empty placeholder model; in edit mode updateVisibility replaces it with paramsModel.
        propertiesTable.setModel(new DefaultTableModel(
                new Object[][]{

                },
                new String[]{

                }
        ));
        propertiesScroll.setViewportView(propertiesTable);

        // Red text warns that URL and properties are locked once getValue has connected.
        warningLabel.setForeground(new Color(204, 0, 0));
        warningLabel.setText("JDBC URL and Properties can't changed after you press the next button.");

        // Warning panel stacks URL row, status label, properties table and warning text, with
        // labels right-aligned beside fields that may stretch.
        GroupLayout warningPanelLayout = new GroupLayout(warningPanel);
        warningPanel.setLayout(warningPanelLayout);
        warningPanelLayout.setHorizontalGroup(
                warningPanelLayout.createParallelGroup(GroupLayout.LEADING)
                                .add(warningPanelLayout.createSequentialGroup()
                                        .addContainerGap()
                                        .add(warningLabel, GroupLayout.DEFAULT_SIZE, 460, Short.MAX_VALUE)
                                        .addContainerGap())
                        .add(GroupLayout.TRAILING, warningPanelLayout.createSequentialGroup()
                                        .add(warningPanelLayout.createParallelGroup(GroupLayout.TRAILING)
                                                        .add(urlLabel, GroupLayout.PREFERRED_SIZE, 98, GroupLayout.PREFERRED_SIZE)
                                                        .add(warningPanelLayout.createSequentialGroup()
                                                                        .addContainerGap()
                                                                        .add(propertiesLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                                        .addPreferredGap(LayoutStyle.RELATED)
                                        .add(warningPanelLayout.createParallelGroup(GroupLayout.TRAILING)
                                                        .add(propertiesScroll, GroupLayout.DEFAULT_SIZE, 362, Short.MAX_VALUE)
                                                        .add(statusLabel, GroupLayout.DEFAULT_SIZE, 362, Short.MAX_VALUE)
                                                        .add(urlField, GroupLayout.DEFAULT_SIZE, 362, Short.MAX_VALUE)))
        );
        warningPanelLayout.setVerticalGroup(
                warningPanelLayout.createParallelGroup(GroupLayout.LEADING)
                                .add(warningPanelLayout.createSequentialGroup()
                                        .add(warningPanelLayout.createParallelGroup(GroupLayout.BASELINE)
                                                .add(urlLabel, GroupLayout.PREFERRED_SIZE, 18, GroupLayout.PREFERRED_SIZE)
                                                .add(urlField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                        .addPreferredGap(LayoutStyle.RELATED)
                                        .add(statusLabel, GroupLayout.PREFERRED_SIZE, 38, GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(LayoutStyle.RELATED)
                                        .add(warningPanelLayout.createParallelGroup(GroupLayout.LEADING)
                                                        .add(propertiesLabel)
                                                        .add(propertiesScroll, GroupLayout.DEFAULT_SIZE, 131, Short.MAX_VALUE))
                                        .addPreferredGap(LayoutStyle.RELATED)
                                        .add(warningLabel)
                                        .addContainerGap())
        );

        // Main layout stacks driver combo, name, class, package list with its buttons, class list,
        // save/remove buttons and the warning panel; its labels share one column.
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.LEADING)
                        .add(GroupLayout.TRAILING, layout.createSequentialGroup()
                                        .addContainerGap()
                                        .add(layout.createParallelGroup(GroupLayout.TRAILING)
                                                        .add(GroupLayout.LEADING, warningPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                        .add(driverClassScroll, GroupLayout.DEFAULT_SIZE, 480, Short.MAX_VALUE)
                                                        .add(GroupLayout.LEADING, layout.createSequentialGroup()
                                                                        .add(driverLabel, GroupLayout.DEFAULT_SIZE, 124, Short.MAX_VALUE)
                                                                        .addPreferredGap(LayoutStyle.RELATED)
                                                                        .add(driverCombo, 0, 352, Short.MAX_VALUE))
                                                        .add(GroupLayout.LEADING, layout.createSequentialGroup()
                                                                        .add(driverNameLabel, GroupLayout.DEFAULT_SIZE, 124, Short.MAX_VALUE)
                                                                        .addPreferredGap(LayoutStyle.RELATED)
                                                                        .add(configNameField, GroupLayout.DEFAULT_SIZE, 352, Short.MAX_VALUE))
                                                        .add(GroupLayout.LEADING, layout.createSequentialGroup()
                                                                        .add(driverClassLabel, GroupLayout.DEFAULT_SIZE, 124, Short.MAX_VALUE)
                                                                        .addPreferredGap(LayoutStyle.RELATED)
                                                                        .add(driverClassField, GroupLayout.DEFAULT_SIZE, 352, Short.MAX_VALUE))
                                                        .add(layout.createSequentialGroup()
                                                                        .add(layout.createParallelGroup(GroupLayout.LEADING)
                                                                                .add(layout.createSequentialGroup()
                                                                                                .add(packageLabel, GroupLayout.DEFAULT_SIZE, 124, Short.MAX_VALUE)
                                                                                                .addPreferredGap(LayoutStyle.RELATED))
                                                                                .add(layout.createSequentialGroup()
                                                                                                .add(driverClassListLabel)
                                                                                                .add(26, 26, 26)))
                                                                        .add(layout.createParallelGroup(GroupLayout.TRAILING)
                                                                                        .add(layout.createSequentialGroup()
                                                                                                        .add(addPackageButton)
                                                                                                        .addPreferredGap(LayoutStyle.RELATED, 132, Short.MAX_VALUE)
                                                                                                        .add(removePackageButton))
                                                                                        .add(packageScroll, GroupLayout.DEFAULT_SIZE, 352, Short.MAX_VALUE)))
                                                        .add(GroupLayout.LEADING, layout.createSequentialGroup()
                                                                        .add(saveConfigButton, GroupLayout.PREFERRED_SIZE, 184, GroupLayout.PREFERRED_SIZE)
                                                                        .addPreferredGap(LayoutStyle.RELATED, 132, Short.MAX_VALUE)
                                                                        .add(removeConfigButton, GroupLayout.PREFERRED_SIZE, 164, GroupLayout.PREFERRED_SIZE)))
                                        .addContainerGap())
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.LEADING)
                        .add(layout.createSequentialGroup()
                                        .addContainerGap()
                                        .add(layout.createParallelGroup(GroupLayout.BASELINE)
                                                        .add(driverLabel, GroupLayout.PREFERRED_SIZE, 17, GroupLayout.PREFERRED_SIZE)
                                                        .add(driverCombo, GroupLayout.PREFERRED_SIZE, 19, GroupLayout.PREFERRED_SIZE))
                                        .addPreferredGap(LayoutStyle.RELATED)
                                        .add(layout.createParallelGroup(GroupLayout.LEADING)
                                                        .add(driverNameLabel)
                                                        .add(configNameField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                        .addPreferredGap(LayoutStyle.RELATED)
                                        .add(layout.createParallelGroup(GroupLayout.BASELINE)
                                                        .add(driverClassLabel)
                                                        .add(driverClassField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                        .addPreferredGap(LayoutStyle.RELATED)
                                        .add(layout.createParallelGroup(GroupLayout.LEADING)
                                                        .add(packageLabel)
                                                        .add(packageScroll, GroupLayout.PREFERRED_SIZE, 50, GroupLayout.PREFERRED_SIZE))
                                        .addPreferredGap(LayoutStyle.RELATED)
                                        .add(layout.createParallelGroup(GroupLayout.LEADING)
                                                        .add(layout.createParallelGroup(GroupLayout.BASELINE)
                                                                        .add(driverClassListLabel)
                                                                        .add(addPackageButton))
                                                        .add(removePackageButton))
                                        .addPreferredGap(LayoutStyle.RELATED)
                                        .add(driverClassScroll, GroupLayout.PREFERRED_SIZE, 75, GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(LayoutStyle.RELATED)
                                        .add(layout.createParallelGroup(GroupLayout.BASELINE)
                                                        .add(saveConfigButton)
                                                        .add(removeConfigButton))
                                        .addPreferredGap(LayoutStyle.RELATED)
                                        .add(warningPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addContainerGap())
        );
        // Links the sizes of the five row labels so their rows stay aligned.
        layout.linkSize(new Component[]{driverLabel, packageLabel, driverNameLabel, driverClassListLabel, driverClassLabel}, 2);
    }

    /**
     * A null result from remove means success, so the entry is dropped from the combo and
     * selection resets to index 0; any other result is shown through handleError.
     */
    private void onRemoveConfig(ActionEvent evt) {
        Object exp = currentConfig.remove();
        if (exp == null) {
            driverCombo.removeItemAt(driverCombo.getSelectedIndex());
            driverCombo.setSelectedIndex(0);
        } else {
            handleError(exp);
        }
    }

    /**
     * Skipped while removePackage has listeners disabled, so removing entries does not re-select a
     * driver.
     */
    private void onDriverClassSelected(ListSelectionEvent evt) {
        if (!listenersEnabled) return;
        setSelectedPackage((DriverEntry) driverClassList.getSelectedValue());
    }

    private void onRemovePackage(ActionEvent evt) {
        // Only acts when a package is selected and the user confirms with OK; cancelling leaves
        // both lists untouched.
        if (packageFileList.getSelectedValue() != null && javax.swing.JOptionPane.showConfirmDialog(this,
                "Are you really to want remove this package,it maybe make this database driver config work error?",
                "Are you sure", javax.swing.JOptionPane.OK_CANCEL_OPTION, javax.swing.JOptionPane.WARNING_MESSAGE) == javax.swing.JOptionPane.OK_OPTION) {
            removePackage(packageFileList.getSelectedValue().toString());
        }
    }

    /**
     * Strips the package file and every driver entry found in it from the two lists, then clears
     * the selected driver if it came from that file.
     */
    private void removePackage(final String packageFilePath) {
        listenersEnabled = false;
        // Matcher reports 0 for a DriverEntry whose package path equals the removed file and 1 for
        // anything else, including non-DriverEntry values.
        ListUtil.removeMatching(driverClassList, new Comparable() {
            public int compareTo(Object obj) {
                if (obj instanceof DriverEntry) {
                    DriverEntry p = (DriverEntry) obj;
                    if (packageFilePath.equals(p.getPackagePath())) return 0;
                }
                return 1;
            }
        });

        ListUtil.removeMatching(packageFileList, packageFilePath);
        String selected = selectedPackage == null ? null : selectedPackage.getPackagePath();
        if (selected != null && packageFilePath.equals(selected)) setSelectedPackage((DriverEntry) null);

        // Re-enabled only after both lists and the selection are updated.
        listenersEnabled = true;
    }

    /**
     * Does nothing when the chooser returns null or an empty array, that is, when no file was
     * picked.
     */
    private void onAddPackage(ActionEvent evt) {
        File[] files = new FileChooser(new String[]{".jar",".zip"},"Java Package File").chooseFiles(this);
        if (files == null || files.length == 0) return;
        final File[] file_f = files;
        // scan the chosen packages for JDBC driver classes in the background
        new Thread(new Runnable() {
            public void run() {
                // Each result is expected to be a string with two parts joined by "@@"; for a
                // result "a@@b", ds[0] is "a" and ds[1] is "b".
                List list = ClassScanner.findImplementations(file_f, Driver.class, true);
                for (int i = 0; i < list.size(); i++) {
                    String[] ds = list.get(i).toString().split("@@");
                   // Only results whose first part isKnownDriver accepts become entries, and an
                   // entry already in the list is not added twice.
                   if (TableFilter.isKnownDriver(ds[0])) {
                        DriverEntry p = new DriverEntry(ds[1], ds[0]);
                        if (!ListUtil.contains(driverClassList, p)) ListUtil.addElement(driverClassList, p);
                    }
                }
            }
        }).start();

        // Package paths are added on the calling thread right away, so the package list fills
        // before the background scan finishes; a path already listed is skipped.
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                String path = files[i].getAbsolutePath();
                if (!ListUtil.contains(packageFileList,path))
                        ListUtil.addElement(packageFileList, path);
            }
        }
    }

    /**
     * The add-config label starts a fresh blank TableFilter; any other name loads the stored
     * config, and a null lookup is handled inside setConfig.
     */
    private void onDriverChanged(ActionEvent evt) {
        if (!driverComboListening) return;
        if (driverCombo.getSelectedItem() == null) return;
        if (driverCombo.getSelectedItem().equals(addConfigLabel)) {
            setConfig(new TableFilter());
        } else {
            setConfig(TableFilter.getConfig(driverCombo.getSelectedItem().toString()));
        }
    }

    /**
     * Returns the first failing rule's message, or null when every check passes; checks run in
     * order, so an empty name is reported before any package or class problem.
     */
    private String validateInput() {
        String configName = this.configNameField.getText();


        if (configName.length() == 0)
            return "please input this config identity name.";


        if (configName.equals(addConfigLabel))
            return "this name is reserved by this system,please use other name";

        // Index 0 is the add-config entry in new mode, so this rejects creating a config whose
        // name already exists while still allowing an existing one to be saved under its own name.
        if (driverCombo.getSelectedIndex() == 0 && TableFilter.getConfig(configName) != null)
            return "this config identified by \"" + configName + "\" have exists,please remove and add again";
        // For example "a/b" fails here even when the name is otherwise unique.
        if (configName.indexOf("/") >= 0)
            return "this config name cann't contains '/' character";

        if (ListUtil.getSize(packageFileList) == 0)
            return "this config havn't assign the JDBC package.";

        // Passes only when the class list has at least one entry and a driver class has been
        // chosen into the read-only field.
        return (ListUtil.getSize(driverClassList) != 0 && this.driverClassField.getText().length() != 0) ?
                null : "this config havn't assign the JDBC Driver Class.";
    }

    public void setDriverClassName(String driverClassName) {
        this.driverClassName = driverClassName;
    }

    /**
     * Validates input, checks the required driver class, copies lists into currentConfig and saves
     * it; the combo is only touched when a brand-new config saves successfully.
     */
    private void onSaveConfig(ActionEvent evt) {
        String errorMsg = validateInput();
        if (errorMsg != null) {
            JOptionPane.showMessageDialog(this, "Cannot save this config," + errorMsg, "Error", javax.swing.JOptionPane.ERROR_MESSAGE);
            return;
        }
        // When driverClassName is set, at least one listed entry must have exactly that class
        // name; for example a list holding only other classes yields the "don't contains" error
        // and nothing is saved.
        boolean selectedOk = false;
        int driverCount = driverClassList.getModel().getSize();
        for (int i = 0; i < driverCount; i++) {
            DriverEntry p = (DriverEntry) driverClassList.getModel().getElementAt(i);
            if (p.getClassName().equals(driverClassName)) selectedOk = true;
        }
        if (driverClassName == null) selectedOk = true;
        if (!selectedOk) {
            JOptionPane.showMessageDialog(this, "Cannot save this config,its packages don't contains this Driver Class:" + driverClassName, "Error", javax.swing.JOptionPane.ERROR_MESSAGE);
            return;
        }

        // Captured before the name is set and save runs, so it reflects whether the config was new
        // when the button was pressed.
        final boolean isAddAction = currentConfig.isNew();
        this.currentConfig.setName(this.configNameField.getText());
        // Entries are cleared and re-added so the config ends up holding exactly the drivers and
        // packages currently listed, with removed ones dropped.
        currentConfig.clearEntries();
        currentConfig.setDriver(selectedPackage);

        for (int i = 0; i < driverCount; i++) {
            DriverEntry p = (DriverEntry) driverClassList.getModel().getElementAt(i);
            currentConfig.addDriver(p);
        }
        int packageCount = ListUtil.getSize(packageFileList);
        for (int i = 0; i < packageCount; i++) {
            currentConfig.addPackage(ListUtil.getElementAt(packageFileList, i).toString());
        }
        // Null means saved; any other value is an error passed to handleError.
        Object exp = currentConfig.save(configKey);
        if (exp == null) {
            if (isAddAction) {
                // Listener is paused so inserting the new name does not trigger onDriverChanged
                // and reload the config; the name field is then locked because the config now
                // exists.
                driverComboListening = false;
                ComboBoxUtil.addItem(driverCombo, currentConfig.getName(), true);
                driverComboListening = true;
                configNameField.setEditable(false);
            }
        } else {
            handleError(exp);
        }
    }

    /**
     * Non-Exception values are ignored; a LimitException shows only its message in a plain dialog,
     * while other exceptions go to the shared ErrorDialog.
     */
    public void handleError(Object exp) {
        if (exp instanceof Exception) {
            Exception e = (Exception) exp;
           if (e instanceof LimitException) {
                JOptionPane.showMessageDialog(this, e.getMessage(), "Error", javax.swing.JOptionPane.ERROR_MESSAGE);
            } else {
                ErrorDialog.getInstance().showError(this, (Exception) exp);
            }
        }
    }

    //select a TableFilter config
    private void setConfig(TableFilter config) {
        boolean select_next = false;
        // A null config means the combo named one that no longer exists; the panel is reset to a
        // fresh blank config first and the warning shown afterwards.
        if (config == null) {
            select_next = true;
            setConfig(new TableFilter());
            JOptionPane.showMessageDialog(this, "This JDBC Driver config had beed deleted before,please check your config", "Warning", JOptionPane.ERROR_MESSAGE);
            return;
        }
        // Both lists are cleared and refilled from the config, so stale entries from the
        // previously shown config do not carry over.
        currentConfig = config;
        ListUtil.clear(packageFileList);
        ListUtil.addElements(packageFileList,currentConfig.getPackages());


        ListUtil.clear(driverClassList);
        ListUtil.addAll(driverClassList, currentConfig.getDrivers());

        configNameField.setText(currentConfig.getName());
        // Names can be typed only for a config not yet saved, and removal is disabled for it
        // because there is nothing stored to remove.
        configNameField.setEditable(currentConfig.isNew());
        removeConfigButton.setEnabled(!currentConfig.isNew());

        // Shows the URL pattern first; in edit mode it is replaced just below by the config's own
        // URL.
        setUrl(currentConfig.getUrlPattern());

        if (mode == MODE_EDIT) {
            setUrl(currentConfig.getUrl());
            //INIT JDBC-driver-specified parameters
            if (paramsModel == null) paramsModel = new PropertyTableModel();
            paramsModel.clear();
            String[][] ps = null;
            // Properties come from exportRegistry for configIndex when it has them; otherwise the
            // config's default properties are loaded into the cleared model.
            if (exportRegistry != null) ps = exportRegistry.resolveNames(configIndex);
            if (ps != null) {
                // The first two rows of the returned array are passed as the two property
                // arguments.
                paramsModel.setProperties(ps[0], ps[1]);
            } else {
                paramsModel.loadProperties(currentConfig.getDefaultProperties());
            }
            propertiesTable.repaint();
            driverClassList.setEnabled(currentConfig.isBuiltIn());
        }

    }

    /**
     * Built-in configs take the chosen driver at once; other configs only receive it when Save
     * Config copies selectedPackage.
     */
    private void setSelectedPackage(DriverEntry pack) {
        this.selectedPackage = pack;
        if (currentConfig != null && currentConfig.isBuiltIn() && selectedPackage != null)
            currentConfig.setDriver(selectedPackage);
        // A null entry clears the class field, which later makes validateInput report that no
        // driver class is assigned.
        if (pack != null) {
            driverClassField.setText(selectedPackage.getClassName());
        } else {
            driverClassField.setText("");
        }
        // List selection is only moved when the entry is present, so clearing the selection after
        // a removal does not look for an absent value.
        if (ListUtil.contains(driverClassList,pack))
        driverClassList.setSelectedValue(pack, true);
    }

    /**
     * @return the result of checking the selected config and the JDBC URL
     */
    public CheckResult checkReady() {
        // Checks run in order: a config must be chosen, the URL must be non-empty, and then the
        // config's own verify must return null; the first failure's message becomes the result.
        if (currentConfig == null) {
            return new CheckResult("You haven't select the JDBC Config");
        }
        if (urlField.getText().length() == 0) {
            return new CheckResult("You havn't input the JDBC URL for build the connection");
        }

        String resp = currentConfig.verify(true);
        if (resp != null) {
            return new CheckResult(resp);
        }

        return CheckResult.OK;
    }

    /**
     * @return the Connection, opened on the first call
     */
    public Object getValue() throws Exception {

        // Only the first call connects using the trimmed URL and current properties; later calls
        // return the same connection even if the fields changed. If connect throws, connection
        // stays null and nothing is locked, so the next call tries again.
        String url = urlField.getText();
        Properties p = paramsModel.getProperties();
        if (connection == null) {
            connection = currentConfig.connect(url.trim(), p);
            // After a successful connect the combo, URL and properties are locked and the config
            // is handed to exportRegistry, matching the warning label's text.
            driverCombo.setEnabled(false);
            urlField.setEditable(false);
            paramsModel.setEditable(false);
            exportRegistry.setFilter(currentConfig);
        }
        return connection;
    }

    /**
     * The status label keeps the full text while the URL field gets a cleaned copy; for
     * "<html>jdbc:x:db hint</html>", dropping the 6-character "<html>" and 7-character "</html>"
     * leaves "jdbc:x:db hint", and cutting at the first space gives "jdbc:x:db".
     */
    protected void setUrl(String url) {
        statusLabel.setText(url);
        if (url.startsWith("<html>")) url = url.substring(6);
        if (url.endsWith("</html>")) url = url.substring(0, url.length() - 7);
        int i = url.indexOf(" ");
        // Text after the first space is dropped, so any trailing description in a pattern does not
        // end up in the editable URL.
        if (i >= 0) url = url.substring(0, i);
        urlField.setText(url);
    }

    // Variables declaration - do not modify
    private javax.swing.JButton addPackageButton;
    private javax.swing.JLabel driverLabel;
    private javax.swing.JLabel packageLabel;
    private javax.swing.JLabel driverNameLabel;
    private javax.swing.JLabel driverClassListLabel;
    private javax.swing.JLabel driverClassLabel;
    private javax.swing.JPanel warningPanel;
    private javax.swing.JScrollPane packageScroll;
    private javax.swing.JScrollPane driverClassScroll;
    private javax.swing.JScrollPane propertiesScroll;
    private javax.swing.JTable propertiesTable;
    private javax.swing.JLabel propertiesLabel;
    private javax.swing.JLabel warningLabel;
    private javax.swing.JLabel urlLabel;
    private javax.swing.JTextField urlField;
    private javax.swing.JComboBox driverCombo;
    private javax.swing.JButton removePackageButton;
    private javax.swing.JButton removeConfigButton;
    private javax.swing.JButton saveConfigButton;
    private javax.swing.JList driverClassList;
    private javax.swing.JTextField driverClassField;
    private javax.swing.JTextField configNameField;
    private javax.swing.JList packageFileList;
    private javax.swing.JLabel statusLabel;
    // End of variables declaration
}
