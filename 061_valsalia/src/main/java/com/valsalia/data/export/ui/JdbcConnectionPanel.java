/*
 * Collects the JDBC driver, URL and extra properties for one side of an export and opens that
 * connection. driverMode picks the side: true reads the source type and property from the
 * session's DbMapping and later calls open, false reads the target ones and calls reopen. Choosing
 * a driver in the combo runs selectDriver, which fills the jar and driver class lists and reports
 * missing jars or classes in the status label. validateInput and getResult skip all work once the
 * side is set up, and getResult locks the controls afterwards.
 */
package com.valsalia.data.export.ui;

import com.valsalia.data.export.dbtype.DbMapping;
import com.valsalia.data.export.dbtype.DbProperty;
import com.valsalia.data.export.dbtype.DbType;
import com.valsalia.data.export.jdbc.config.ClassRef;
import com.valsalia.data.export.jdbc.config.DriverEntry;
import com.valsalia.data.export.jdbc.config.DriverFactory;
import com.valsalia.data.export.jdbc.config.DriverInfo;
import com.valsalia.data.export.jdbc.config.DriverStore;
import com.valsalia.data.export.loader.ClassFinder;
import com.valsalia.data.export.mapping.ConnectionOptions;
import com.valsalia.data.export.mapping.ExportTask;
import com.valsalia.data.export.mapping.SessionConfig;
import com.valsalia.data.export.ui.property.table.PropertyTableModel;
import com.valsalia.data.export.ui.util.CatalogComboLoader;
import com.valsalia.data.export.ui.util.ListModelHelper;

import java.io.File;
import java.sql.Driver;
import java.util.List;
import java.util.Properties;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JOptionPane;

class JdbcConnectionPanel extends BaseConfigPanel {

    /**
     * Connection holder taken from task.getResult(). validateInput, getResult and
     * refreshEditability ask it whether this side is already set up, and getResult opens it.
     */
    ConnectionOptions driverSource = null;
    /**
     * Session config from task.getStatus(). The constructor reads it once for its DbMapping.
     */
    private SessionConfig config = null;
    /**
     * Driver config last chosen through the combo. It is null until selectDriver runs, and
     * validateInput refuses to proceed while it is null.
     */
    DriverInfo selectedDriver = null;
    /**
     * Class ref last passed to selectDriverClass, recorded even when the class list does not
     * contain it.
     */
    ClassRef selectedDriverClass = null;
    DriverStore driverConfigManager = DriverFactory.getStore();
    /**
     * Database type of the chosen side. It supplies the driver names and kind used by
     * populateDriverCombo.
     */
    DbType driverInfo = null;
    /**
     * Filter built from the type's driver names. populateDriverCombo lists matching stored entries
     * with it, and loadDriverJars keeps only scanned classes for which its compareTo returns 0.
     */
    Comparable driverClassName = null;
    private final boolean driverMode;
    /**
     * onDriverComboChanged and onDriverClassSelected return at once while their flag is false.
     * selectDriverClass clears listListening around its own setSelectedValue call.
     */
    boolean comboListening = true;
    boolean listListening = true;
    /**
     * Table model for the extra properties. The constructor builds it before initComponents
     * installs it in propertiesTable, and getResult reads the Properties back from it.
     */
    PropertyTableModel propertiesModel = null;

    
    /**
     * Picks the side from driverMode, seeds the property model, then builds the widgets and fills
     * the combo. The model must exist before initComponents, which installs it, and
     * populateDriverCombo and the example label need the widgets, so this order cannot change.
     */
    public JdbcConnectionPanel(ExportTask task, boolean driverMode) {
        super(task);
        this.driverSource = task.getResult();
        this.config = task.getStatus();
        this.driverMode = driverMode;
        DbMapping dbMapping = config.getMapping();
        DbProperty dbProperty = null;
        if (driverMode) {
            driverInfo = dbMapping.getSourceType();
            dbProperty = dbMapping.getSourceProperty();
        } else {
            driverInfo = dbMapping.getTargetType();
            dbProperty = dbMapping.getTargetProperty();
        }
        propertiesModel = new PropertyTableModel();
        String[] values = dbProperty.getValues();
        String[] propNames = dbProperty.getPropNames();
        // When names exist, both arrays are passed together; otherwise only values is handed to
        // setKeys.
        if (propNames != null) {
            propertiesModel.setKeysAndValues(values, propNames);
        } else {
            propertiesModel.setKeys(values);
        }
        initComponents();

        populateDriverCombo();
        exampleValueLabel.setText(dbProperty.getValueName());
    }

    /**
     * Lists the stored driver entries whose names pass the filter built from the type's driver
     * names. It then appends one driver created from the type's kind and the same names.
     */
    private void populateDriverCombo() {
        // The driver names are converted to an array once, and that array feeds both createFilter
        // and createDriver.
        String[] driverNames = (String[]) driverInfo.getDriverNames().toArray(new String[0]);
        driverClassName = DriverFactory.createFilter(driverNames);

        String[] driverClassNames = driverConfigManager.listNames(driverClassName);
        for (int i = 0; i < driverClassNames.length; i++) {
            CatalogComboLoader.addItem(driverCombo, driverConfigManager.getEntry(driverClassNames[i]));
        }
        DriverInfo driver = DriverFactory.createDriver(driverInfo.getKind(), driverNames);
        CatalogComboLoader.addItem(driverCombo, driver);

    }

    /**
     * Builds three areas: the south status and warning labels, the north driver and URL controls,
     * and the center properties table. The class and jar lists start disabled and the name and
     * class fields are read-only. selectDriver and selectDriverClass fill them.
     */
    private void initComponents() {
        southPanel = new javax.swing.JPanel();
        statusLabel = new javax.swing.JLabel();
        warningLabel = new javax.swing.JLabel();
        northPanel = new javax.swing.JPanel();
        jdbcUrlLabel = new javax.swing.JLabel();
        driverNameLabel = new javax.swing.JLabel();
        driverClassLabel = new javax.swing.JLabel();
        jdbcPackageLabel = new javax.swing.JLabel();
        driverClassListLabel = new javax.swing.JLabel();
        jdbcDriverLabel = new javax.swing.JLabel();
        exampleLabel = new javax.swing.JLabel();
        exampleValueLabel = new javax.swing.JLabel();
        jdbcUrlField = new javax.swing.JTextField();
        driverClassScrollPane = new javax.swing.JScrollPane();
        driverClassList = new javax.swing.JList(new DefaultListModel());
        jarListScrollPane = new javax.swing.JScrollPane();
        jarList = new javax.swing.JList(new DefaultListModel());
        driverClassField = new javax.swing.JTextField();
        driverCombo = new javax.swing.JComboBox(new DefaultComboBoxModel());
        driverNameField = new javax.swing.JTextField();
        centerPanel = new javax.swing.JPanel();
        otherPropertiesLabel = new javax.swing.JLabel();
        propertiesScrollPane = new javax.swing.JScrollPane();
        propertiesTable = new javax.swing.JTable();

        setLayout(new java.awt.BorderLayout());

        southPanel.setPreferredSize(new java.awt.Dimension(100, 55));
        // Blank until setStatusMessage writes the missing jar and class report into it.
        statusLabel.setFont(new java.awt.Font("MS Sans Serif", 1, 12));
        statusLabel.setForeground(new java.awt.Color(255, 0, 255));
        statusLabel.setText("   ");
        warningLabel.setForeground(new java.awt.Color(153, 153, 153));
        warningLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        warningLabel.setText("JDBC URL and Properties can't changed after you press the next button.");
        warningLabel.setVerticalAlignment(javax.swing.SwingConstants.BOTTOM);
        warningLabel.setHorizontalTextPosition(javax.swing.SwingConstants.RIGHT);
        warningLabel.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);

        org.jdesktop.layout.GroupLayout southPanelLayout = new org.jdesktop.layout.GroupLayout(southPanel);
        southPanel.setLayout(southPanelLayout);
        southPanelLayout.setHorizontalGroup(
                southPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(
                southPanelLayout.createSequentialGroup().addContainerGap().add(
                southPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(org.jdesktop.layout.GroupLayout.TRAILING, statusLabel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 578, Short.MAX_VALUE).add(org.jdesktop.layout.GroupLayout.TRAILING, warningLabel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 578, Short.MAX_VALUE)).addContainerGap()));
        southPanelLayout.setVerticalGroup(
                southPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(org.jdesktop.layout.GroupLayout.TRAILING,
                southPanelLayout.createSequentialGroup().add(31, 31, 31).add(statusLabel).addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).add(warningLabel).addContainerGap()));
        add(southPanel, java.awt.BorderLayout.SOUTH);

        northPanel.setPreferredSize(new java.awt.Dimension(100, 260));
        jdbcUrlLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        jdbcUrlLabel.setText("JDBC URL:");
        driverNameLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        driverNameLabel.setText("Driver Name:");
        driverClassLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        driverClassLabel.setText("Driver Class:");
        jdbcPackageLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        jdbcPackageLabel.setText("JDBC Package:");
        driverClassListLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        driverClassListLabel.setText("Driver Class List");
        driverClassListLabel.getAccessibleContext().setAccessibleName("Driver Class List:");
        jdbcDriverLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        jdbcDriverLabel.setText("JDBC Driver:");
        exampleLabel.setFont(new java.awt.Font("Arial", 0, 11));
        exampleLabel.setForeground(new java.awt.Color(153, 153, 153));
        exampleLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        exampleLabel.setText("example:");
        exampleLabel.setVerticalAlignment(javax.swing.SwingConstants.TOP);
        exampleLabel.setVerticalTextPosition(javax.swing.SwingConstants.TOP);
        exampleValueLabel.setFont(new java.awt.Font("Arial", 0, 11));
        exampleValueLabel.setForeground(new java.awt.Color(153, 153, 153));
        exampleValueLabel.setVerticalAlignment(javax.swing.SwingConstants.TOP);
        driverClassList.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        // Starts disabled. selectDriver enables it only for drivers that carry their own class
        // refs, so the user can pick one of those.
        driverClassList.setEnabled(false);
        driverClassList.addListSelectionListener(new javax.swing.event.ListSelectionListener() {

            public void valueChanged(javax.swing.event.ListSelectionEvent evt) {
                onDriverClassSelected(evt);
            }
        });

        driverClassScrollPane.setViewportView(driverClassList);

        jarList.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        jarList.setEnabled(false);
        jarListScrollPane.setViewportView(jarList);

        // This field and driverNameField are read-only displays of the chosen class and driver
        // name, written by selectDriverClass and selectDriver.
        driverClassField.setEditable(false);
        driverCombo.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onDriverComboChanged(evt);
            }
        });

        driverNameField.setEditable(false);

        org.jdesktop.layout.GroupLayout northPanelLayout = new org.jdesktop.layout.GroupLayout(northPanel);
        northPanel.setLayout(northPanelLayout);
        northPanelLayout.setHorizontalGroup(
                northPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(
                northPanelLayout.createSequentialGroup().addContainerGap().add(
                northPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING, false).add(exampleLabel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).add(jdbcUrlLabel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).add(driverNameLabel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).add(driverClassLabel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).add(jdbcPackageLabel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).add(driverClassListLabel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).add(org.jdesktop.layout.GroupLayout.TRAILING, jdbcDriverLabel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 110, Short.MAX_VALUE)).addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED).add(
                northPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(exampleValueLabel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 462, Short.MAX_VALUE).add(jdbcUrlField, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 462, Short.MAX_VALUE).add(driverClassScrollPane, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 462, Short.MAX_VALUE).add(driverClassField, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 462, Short.MAX_VALUE).add(driverNameField, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 462, Short.MAX_VALUE).add(jarListScrollPane, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 462, Short.MAX_VALUE).add(driverCombo, 0, 462, Short.MAX_VALUE)).addContainerGap()));
        northPanelLayout.setVerticalGroup(
                northPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(
                northPanelLayout.createSequentialGroup().addContainerGap().add(
                northPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE).add(jdbcDriverLabel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 17, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE).add(driverCombo, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 19, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)).addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED).add(
                northPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE).add(driverNameLabel).add(driverNameField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)).add(10, 10, 10).add(
                northPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE).add(driverClassLabel).add(driverClassField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)).addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED).add(
                northPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(jdbcPackageLabel).add(jarListScrollPane, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 50, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)).addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED).add(
                northPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(driverClassListLabel).add(driverClassScrollPane, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 43, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)).addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED).add(
                northPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE).add(jdbcUrlLabel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 18, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE).add(jdbcUrlField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)).addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED).add(
                northPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(
                northPanelLayout.createSequentialGroup().add(exampleLabel).addContainerGap(21, Short.MAX_VALUE)).add(exampleValueLabel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 35, Short.MAX_VALUE))));
        // Gives these five labels the same height.
        northPanelLayout.linkSize(new java.awt.Component[]{jdbcDriverLabel, jdbcPackageLabel, driverNameLabel, driverClassListLabel, driverClassLabel}, org.jdesktop.layout.GroupLayout.VERTICAL);

        add(northPanel, java.awt.BorderLayout.NORTH);

        otherPropertiesLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        otherPropertiesLabel.setText("Other Properties:");
        otherPropertiesLabel.setPreferredSize(new java.awt.Dimension(106, 15));
        propertiesTable.setModel(new javax.swing.table.DefaultTableModel(
                new Object[][]{
                },
                new String[]{

                }));

        // Replaces the empty placeholder model set just above. From here the table edits
        // propertiesModel, whose Properties getResult passes to the connection.
        propertiesTable.setModel(propertiesModel);
        propertiesScrollPane.setViewportView(propertiesTable);

        org.jdesktop.layout.GroupLayout centerPanelLayout = new org.jdesktop.layout.GroupLayout(centerPanel);
        centerPanel.setLayout(centerPanelLayout);
        centerPanelLayout.setHorizontalGroup(
                centerPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(
                centerPanelLayout.createSequentialGroup().addContainerGap().add(otherPropertiesLabel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 115, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE).addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED).add(propertiesScrollPane, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 459, Short.MAX_VALUE).addContainerGap()));
        centerPanelLayout.setVerticalGroup(
                centerPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(
                centerPanelLayout.createSequentialGroup().add(otherPropertiesLabel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE).addContainerGap(166, Short.MAX_VALUE)).add(propertiesScrollPane, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 181, Short.MAX_VALUE));
        add(centerPanel, java.awt.BorderLayout.CENTER);

    }



    /**
     * Forwards a user pick in the driver class list to selectDriverClass. It is skipped while
     * listListening is false, which is the case during selectDriverClass's own selection change,
     * so that change is not handled again.
     */
    private void onDriverClassSelected(javax.swing.event.ListSelectionEvent evt) {
        if (!listListening) {
            return;
        }
        selectDriverClass((ClassRef) driverClassList.getSelectedValue());

    }

    /**
     * Scans the given jar files for implementations of java.sql.Driver and lists each found class
     * that matches the driver name filter. It then adds each file's absolute path to the jar list.
     * Both lists skip entries already present, so repeated scans add nothing twice.
     */
    private void loadDriverJars(File[] files) {
        List driverClasses = ClassFinder.findClasses(files, Driver.class, true);

        for (int i = 0; i < driverClasses.size(); i++) {
            // each entry is "<driver class>@@<package path>"
            String[] strings = driverClasses.get(i).toString().split("@@");
            // Example: a found entry "a.B@@/lib/x.jar" splits into class "a.B" and path
            // "/lib/x.jar". It is kept only if the filter's compareTo with "a.B" returns 0.
            if (driverClassName.compareTo(strings[0]) != 0) {
                continue;
            }
            // The ref is built with the package path first and the class name second.
            ClassRef ref = driverConfigManager.createDriverClassRef(strings[1], strings[0]);
            if (!ListModelHelper.contains(driverClassList, ref)) {
                ListModelHelper.addItem(driverClassList, ref);
            }
        }

        // Guards a null array here, although the class scan above still receives the array as
        // passed.
        if (files != null) {
            for (int j = 0; j < files.length; j++) {
                File file = files[j];
                String path = file.getAbsolutePath();
                if (!ListModelHelper.contains(jarList, path)) {
                    ListModelHelper.addItem(jarList, path);
                }
            }
        }
    }

    private void onDriverComboChanged(java.awt.event.ActionEvent evt) {
        if (!comboListening) {
            return;
        }
        DriverInfo selectedDriver = (DriverInfo) driverCombo.getSelectedItem();
        if (selectedDriver == null) {
            return;
        }
        selectDriver(selectedDriver);
    }

    /**
     * Makes driver the current selection. It clears and refills both lists, scanning the readable
     * jars of a stored DriverEntry or otherwise listing the driver's own class refs. It then shows
     * the driver name, selects its configured class and writes any problems to the status label. A
     * null driver is replaced by a fresh entry from createEntry(null), selected recursively,
     * followed by a warning dialog.
     */
    private void selectDriver(DriverInfo driver) {
        if (driver == null) {
            selectDriver(driverConfigManager.createEntry(null));
            JOptionPane.showMessageDialog(this, "This JDBC Driver config had beed deleted before,please check your config", "Warning", JOptionPane.ERROR_MESSAGE);
            return;
        }
        this.selectedDriver = driver;
        // Both lists are cleared first, so no entry from the previous driver remains.
        ListModelHelper.clear(jarList);
        ListModelHelper.clear(driverClassList);
        String lostPackageList = "";
        // For a stored entry the class list comes from the jar scan, so it stays disabled and the
        // user cannot pick a class the scan did not find.
        if (driver instanceof DriverEntry) {

            int count = 0;
            String[] packages = selectedDriver.getPackages();
            // Sized for every package. Only the first count slots are filled, with the readable
            // files in order.
            File[] files = new File[packages.length];

            for (int i = 0; i < packages.length; i++) {
                String jarPath = packages[i];
                ListModelHelper.addItem(jarList, jarPath);
                File file = new File(jarPath);
                if (file.exists() && file.canRead()) {
                    files[count++] = file;
                } else {
                    // Example: packages "a.jar" and "b.jar" with b.jar missing leave files as
                    // [a.jar, null] and count as 1, and make this text ",b.jar". The leading comma
                    // is removed below.
                    lostPackageList = lostPackageList + "," + jarPath;
                }


            }
            // Copies the readable files into an exact-size array, so loadDriverJars gets no null
            // slots. With no readable jar the scan is skipped and the class list stays empty.
            if (count > 0) {
                File[] okJars = new File[count];
                System.arraycopy(files, 0, okJars, 0, count);

                loadDriverJars(okJars);
            }
            driverClassList.setEnabled(false);
        } else {
            ListModelHelper.addElements(driverClassList, driver.getClassRefs());
            driverClassList.setEnabled(true);
        }
        // Turns ",b.jar" into "b.jar have removed or cannot access.". An empty list stays empty.
        if (lostPackageList.length() > 0) {
            lostPackageList = lostPackageList.substring(1) + " have removed or cannot access.";
        }

        driverNameField.setText(selectedDriver.getName());

        ClassRef classRef = selectedDriver.getClassRef();
        // When the configured class is not in the list, selectDriverClass still shows its name in
        // the field but returns false. The class is then reported on a new line of the HTML
        // status.
        if (!selectDriverClass(classRef)) {
            if (classRef != null) {
                lostPackageList = lostPackageList + "<br>The class " + classRef.getClassName() + " doesn't exists in package " + classRef.getPackagePath();
            }
        }
        // Written on every non-null selection, so an empty message replaces the previous driver's
        // report.
        setStatusMessage(lostPackageList);
    }

    /**
     * Records ref and shows its class name, or clears the field for null, then selects it in the
     * list if present. Returns true only when the list contains ref. listListening is cleared
     * during setSelectedValue so onDriverClassSelected ignores this programmatic change.
     */
    private boolean selectDriverClass(ClassRef ref) {
        selectedDriverClass = ref;
        if (selectedDriverClass != null) {
            driverClassField.setText(selectedDriverClass.getClassName());
        } else {
            driverClassField.setText("");
        }

        if (ListModelHelper.contains(driverClassList, ref)) {
            listListening = false;
            driverClassList.setSelectedValue(ref, true);
            listListening = true;
            return true;
        } else {
            return false;
        }

    }

    /**
     * Wrapping the text in HTML lets the label render the "<br>" breaks that selectDriver adds.
     */
    private void setStatusMessage(String message) {
        String status = "<html><table><tr><td>" + message + "</td></tr></table></html>";
        statusLabel.setText(status);
    }

    /**
     * Returns null when the input is acceptable, or an error message otherwise. Nothing is checked
     * once the source side is connected in driver mode, or the options report flags otherwise. In
     * every other case a driver must be selected and the trimmed URL must be non-empty.
     */
    public String validateInput() {
        if (driverMode && driverSource.isConnected()) {
            return null;
        }
        if (!driverMode && driverSource.hasFlags()) {
            return null;
        }
        if (selectedDriver == null) {
            return "Please select a fituable database driver config";
        }
        if (jdbcUrlField.getText().trim().length() == 0) {
            return "Please input the jdbc url";
        }

        return null;
    }

    /**
     * Opens this side with the selected driver, the trimmed URL and the table's properties: open
     * for the source side, reopen for the target. It has the same early exits as validateInput, so
     * it does nothing once the side is set up. It returns null, and exceptions from open or reopen
     * propagate to the caller.
     */
    public Object getResult() throws Exception {
        if (driverMode && driverSource.isConnected()) {
            return null;
        }
        if (!driverMode && driverSource.hasFlags()) {
            return null;
        }
        String url = jdbcUrlField.getText().trim();
        Properties properties = propertiesModel.getProperties();

        if (driverMode) {
            driverSource.open(selectedDriver, url, properties);
        } else {
            driverSource.reopen(selectedDriver, url, properties);
        }

        // Runs only after open or reopen returns without throwing, so a failed attempt leaves the
        // controls editable for another try.
        refreshEditability();

        return null;
    }

    /**
     * Disables the driver, URL, properties and class list controls when the side is connected in
     * driver mode, or when the options report flags in either mode.
     */
    protected void refreshEditability() {
        if ((driverMode && driverSource.isConnected()) || driverSource.hasFlags()) {
            driverCombo.setEnabled(false);
            jdbcUrlField.setEditable(false);
            propertiesTable.setEnabled(false);
            driverClassList.setEnabled(false);
        }

        // The URL field becomes non-editable only through the lock above, so an empty URL is
        // filled only after locking. It gets the URL example in driver mode and the properties
        // example otherwise.
        if (jdbcUrlField.getText().trim().length() == 0 && !jdbcUrlField.isEditable()) {
            if (driverMode) {
                jdbcUrlField.setText(PropertyTableModel.getExamples().getUrlExample());
            } else {
                jdbcUrlField.setText(PropertyTableModel.getExamples().getPropertiesExample());
            }
        }

    }

    // Variables declaration - do not modify
    private javax.swing.JLabel jdbcDriverLabel;
    private javax.swing.JLabel jdbcPackageLabel;
    private javax.swing.JLabel driverNameLabel;
    private javax.swing.JLabel driverClassListLabel;
    private javax.swing.JLabel driverClassLabel;
    private javax.swing.JLabel exampleLabel;
    private javax.swing.JPanel southPanel;
    private javax.swing.JPanel northPanel;
    private javax.swing.JPanel centerPanel;
    private javax.swing.JScrollPane driverClassScrollPane;
    private javax.swing.JScrollPane propertiesScrollPane;
    private javax.swing.JScrollPane jarListScrollPane;
    private javax.swing.JTable propertiesTable;
    private javax.swing.JLabel otherPropertiesLabel;
    private javax.swing.JLabel warningLabel;
    private javax.swing.JTextField jdbcUrlField;
    private javax.swing.JLabel jdbcUrlLabel;
    private javax.swing.JComboBox driverCombo;
    private javax.swing.JList driverClassList;
    private javax.swing.JTextField driverClassField;
    private javax.swing.JTextField driverNameField;
    private javax.swing.JList jarList;
    private javax.swing.JLabel statusLabel;
    private javax.swing.JLabel exampleValueLabel;
    // End of variables declaration
}
