/*
 * First wizard step, where the user chooses to start a new export config or to load one saved as a
 * properties file. The radio handlers either reset the shared session context with start, or
 * enable the button that reads a file into it with configure. getLabel reports a message while
 * load mode is chosen and nothing has loaded yet, and returns null otherwise. getValue calls
 * reset, which locks all three choices once the session target has a source connection.
 */
package com.valsalia.data.export.ui;

import com.valsalia.data.export.exporter.ExportSession;
import com.valsalia.data.export.ui2.FileChooser;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

public class ExportModePanel extends AbstractMappingPanel {
    /**
     * Set once a file load has succeeded in load mode, and cleared when a load fails or new-config
     * mode is chosen.
     * getLabel reads it.
     */
    private boolean configLoaded = false;

    /**
     * Creates new form ExportModePanel
     */
    public ExportModePanel(ExportSession session) {
        super(session);
        initComponents();
        // Runs after initComponents, so these settings override the ones made there. With the load
        // radio disabled, its handler never enables the load button.
        loadConfigRadio.setSelected(false);
        loadConfigRadio.setEnabled(false);
        loadConfigRadio.setToolTipText("Cannot export data accord prior config file, please order the enterprise version");
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        // The button group keeps the two radios mutually exclusive; new-config mode starts
        // selected and the load button starts disabled.
        exportTypeGroup = new javax.swing.ButtonGroup();
        newConfigRadio = new javax.swing.JRadioButton();
        loadConfigRadio = new javax.swing.JRadioButton();
        loadConfigButton = new javax.swing.JButton();
        newConfigDescription = new javax.swing.JLabel();
        loadConfigDescription = new javax.swing.JLabel();

        exportTypeGroup.add(newConfigRadio);
        newConfigRadio.setSelected(true);
        newConfigRadio.setText("Build a new data export config");
        newConfigRadio.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        newConfigRadio.setMargin(new java.awt.Insets(0, 0, 0, 0));
        newConfigRadio.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onNewConfigSelected(evt);
            }
        });

        exportTypeGroup.add(loadConfigRadio);
        loadConfigRadio.setText("Load from existed data export config");
        loadConfigRadio.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        loadConfigRadio.setMargin(new java.awt.Insets(0, 0, 0, 0));
        loadConfigRadio.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onLoadConfigSelected(evt);
            }
        });

        loadConfigButton.setText("Load Config");
        loadConfigButton.setEnabled(false);
        loadConfigButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onLoadConfigClicked(evt);
            }
        });

        newConfigDescription.setForeground(new java.awt.Color(153, 153, 153));
        newConfigDescription.setText("<html>This will start a new data export wizard, here you should assign export type, build database connection ,and select the tables or views which will exported\n</html>");
        newConfigDescription.setToolTipText("");

        loadConfigDescription.setForeground(new java.awt.Color(153, 153, 153));
        loadConfigDescription.setText("<html>This will start a data export wizard accord a config file saved before, you  cann't change export type, build database connection ,but you can reselect the tables or views which you want to export.Any changes would don't change the config file content \n</html>");
        loadConfigDescription.setToolTipText("");

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .add(layout.createParallelGroup(GroupLayout.TRAILING)
                    .add(GroupLayout.LEADING, layout.createSequentialGroup()
                        .add(58, 58, 58)
                        .add(loadConfigDescription, 0, 0, Short.MAX_VALUE))
                    .add(GroupLayout.LEADING, layout.createSequentialGroup()
                        .add(41, 41, 41)
                        .add(layout.createParallelGroup(GroupLayout.TRAILING)
                            .add(loadConfigButton, GroupLayout.PREFERRED_SIZE, 109, GroupLayout.PREFERRED_SIZE)
                            .add(layout.createParallelGroup(GroupLayout.TRAILING, false)
                                .add(newConfigRadio, GroupLayout.DEFAULT_SIZE, 283, Short.MAX_VALUE)
                                .add(loadConfigRadio, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .add(GroupLayout.LEADING, layout.createSequentialGroup()
                                    .add(17, 17, 17)
                                    .add(newConfigDescription, GroupLayout.DEFAULT_SIZE, 354, Short.MAX_VALUE))))))
                .addContainerGap(45, Short.MAX_VALUE))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .add(34, 34, 34)
                .add(newConfigRadio)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(newConfigDescription, GroupLayout.PREFERRED_SIZE, 55, GroupLayout.PREFERRED_SIZE)
                .add(17, 17, 17)
                .add(loadConfigRadio)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(loadConfigDescription)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(loadConfigButton)
                .add(95, 95, 95))
        );
    }

    private void onLoadConfigClicked(ActionEvent evt) {
        FileChooser fileChooser = new FileChooser(new String[]{ ".properties"}, "Properties file", false);
        File files[] = fileChooser.chooseFiles(this);
        // A cancelled or empty choice leaves the context and configLoaded as they were.
        if (files == null || files.length == 0)
            return;
        File prop = files[0];
        if (!prop.exists())
            JOptionPane.showMessageDialog(this, "File not found", "Error", JOptionPane.ERROR_MESSAGE);
        else {
            // The try-with-resources block closes the stream whether loading succeeds or fails.
            try (InputStream input = new FileInputStream(prop)) {
                Properties props = new Properties();
                props.load(input);
                this.context.configure(props);
                // Set only after configure returns, so a failure while reading or applying the
                // properties never marks the config as loaded.
                configLoaded = true;
            } catch (Exception e) {
                // Any failure clears the flag and restarts the context, so a partly applied file
                // does not linger, then shows the error.
                configLoaded = false;
                this.context.start();
                reportError(e);
            }
        }
    }

    private void onNewConfigSelected(ActionEvent evt) {
        configLoaded = false;
        // Switching to new-config mode restarts the context and discards any loaded file's
        // settings.
        this.context.start();
        loadConfigButton.setEnabled(false);
    }

    private void onLoadConfigSelected(ActionEvent evt) {
        // The button stays usable only while the load radio is selected.
        loadConfigButton.setEnabled(loadConfigRadio.isSelected());
    }

    public String getLabel() {
        // A message is returned only when load mode is chosen without a successful load; null
        // means there is nothing to report.
        if (this.loadConfigRadio.isSelected() && !configLoaded)
            return "You haven't loaded the data export config saved before";
        return null;
    }

    public Object getValue() throws Exception {
        // Returns null every time; its only effect is the reset call, which may lock the mode
        // choices.
        this.reset();
        return null;
    }

    protected void reset() {
        // Once the target has a source connection, all three mode controls are disabled so the
        // mode cannot be changed; otherwise nothing changes.
        if (this.context.getTarget().hasSourceConnection()) {
            newConfigRadio.setEnabled(false);
            loadConfigRadio.setEnabled(false);
            loadConfigButton.setEnabled(false);
        }
    }

    private ButtonGroup exportTypeGroup;
    private JButton loadConfigButton;
    private JLabel newConfigDescription;
    private JLabel loadConfigDescription;
    private JRadioButton newConfigRadio;
    private JRadioButton loadConfigRadio;

}
