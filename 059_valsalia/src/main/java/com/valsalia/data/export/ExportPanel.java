/*
 * Swing panel that starts the table export held in exportRegistry and shows its log. Checkboxes
 * choose whether an error stops the other tables or the remaining records, and whether BFILE data
 * goes to a chosen local directory. The BFILE checkbox is enabled only when some mapped source
 * column has the Oracle BFILE type; this is checked again on initialize and on every filter or
 * flag change. Execute asks for confirmation, runs the optional callback, pushes the options into
 * the registry, and then exports on a new thread that appends messages to the text area.
 */
package com.valsalia.data.export;

import com.valsalia.ui.PanelKind;
import com.valsalia.sql.types.OracleTypes;

import java.io.File;
import java.sql.SQLException;
import java.util.Iterator;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

public class ExportPanel extends BasePanel {
	
	/**
	 * True when a mapping in the registry has a BFILE source; only updateBfileOption sets it.
	 */
	private boolean hasBfile = false;
	
	/**
	 * Optional hook run before each export; when it is null the hook is skipped.
	 */
	private com.valsalia.common.Callback session = null;
	
	/**
	 * While true, a finished export thread re-enables the Execute button.
	 */
	boolean running = true;
	
    private javax.swing.JButton setButton;
    private javax.swing.JTextField bfilePath;
    private javax.swing.JCheckBox bfileCheckBox;
    private javax.swing.JButton executeButton;
    private javax.swing.JCheckBox continueCheckBox;
    private javax.swing.JCheckBox continueRecordCheckBox;
    private javax.swing.JScrollPane outputScrollPane;
    private javax.swing.JTextArea outputArea;
	
	/**
	 * Walks tables, then their TableMapping items, then each ExportItem, and returns at the first
	 * BFILE source. Enabling or disabling the checkbox fires its change listener, which updates
	 * the Set button.
	 */
	private void updateBfileOption() {
		hasBfile = false;
		// The raw iterator and lists are cast, so entries of any other class throw
		// ClassCastException.
		Iterator it = exportRegistry.iterateTables();
		while(it.hasNext()) {
			java.util.List tmp = ((TableRef)it.next()).getItems();
			for (int i = 0; i < tmp.size(); i++) {
				java.util.List maps = ((TableMapping)tmp.get(i)).getMappings();
				for (int j = 0; j < maps.size(); j++) {
					if (((ExportItem)maps.get(j)).getSourceTable().getDataType() == OracleTypes.BFILE) {
						hasBfile = true;
						bfileCheckBox.setEnabled(hasBfile);
						return;
					}
				}
			}
		}
		
		// Reached only when no BFILE source was found, so this disables the checkbox.
		bfileCheckBox.setEnabled(hasBfile);
	}

	/**
	 * The BFILE option is worked out again once the base setup with the new registry is done.
	 */
	protected void initialize(TableExporter registry) {
		super.initialize(registry);
		updateBfileOption();
	}

	/**
	 * The BFILE checkbox, path field and Set button start hidden. The checkbox starts unselected,
	 * so onExecute sets no export directory while they stay that way.
	 */
	public ExportPanel() {
		initComponents();
		
		setButton.setVisible(false);
		bfilePath.setVisible(false);
		bfileCheckBox.setVisible(false);
	}
	
	public void setCallback(com.valsalia.common.Callback session) {
		this.session = session;
	}
	
    /**
     * The record-level checkbox and the Set button start disabled. The path field is read-only, so
     * only the directory chooser can fill it.
     */
    private void initComponents() {
        executeButton = new javax.swing.JButton();
        outputScrollPane = new javax.swing.JScrollPane();
        outputArea = new javax.swing.JTextArea();
        continueCheckBox = new javax.swing.JCheckBox();
        continueRecordCheckBox = new javax.swing.JCheckBox();
        bfileCheckBox = new javax.swing.JCheckBox();
        bfilePath = new javax.swing.JTextField();
        setButton = new javax.swing.JButton();

        executeButton.setText("Execute Export");
        executeButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onExecute(evt);
            }
        });

        outputArea.setColumns(20);
        outputArea.setRows(5);
        outputScrollPane.setViewportView(outputArea);

        continueCheckBox.setText("Continue export other tables when error happens");
        continueCheckBox.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        continueCheckBox.setMargin(new java.awt.Insets(0, 0, 0, 0));
        continueCheckBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onContinueToggled(evt);
            }
        });

        continueRecordCheckBox.setText("Continue export the rest records when export a record failure");
        continueRecordCheckBox.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        continueRecordCheckBox.setEnabled(false);
        continueRecordCheckBox.setMargin(new java.awt.Insets(0, 0, 0, 0));

        bfileCheckBox.setText("ORACLE BFILE type save to local disk");
        bfileCheckBox.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        bfileCheckBox.setMargin(new java.awt.Insets(0, 0, 0, 0));
        bfileCheckBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onBfileToggled(evt);
            }
        });
        // Enabling changes made from updateBfileOption fire no action event, so this change
        // listener keeps the Set button in step with them.
        bfileCheckBox.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                onBfileStateChanged(evt);
            }
        });

        bfilePath.setEditable(false);

        setButton.setText("Set");
        setButton.setEnabled(false);
        setButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                chooseBfileDirectory(evt);
            }
        });

        // The numbers are pixel sizes for the layout; the output area takes up all extra width.
        org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
                    .add(org.jdesktop.layout.GroupLayout.LEADING, outputScrollPane, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 542, Short.MAX_VALUE)
                    .add(layout.createSequentialGroup()
                        .add(executeButton, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 153, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                            .add(continueRecordCheckBox, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .add(continueCheckBox, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 383, Short.MAX_VALUE)))
                    .add(org.jdesktop.layout.GroupLayout.LEADING, layout.createSequentialGroup()
                        .add(bfileCheckBox, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(bfilePath, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 230, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .add(4, 4, 4)
                        .add(setButton, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 69, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );
        // From top to bottom: Execute with the table option, the record option, the BFILE row,
        // then the output area, which takes up extra height.
        layout.setVerticalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(executeButton)
                    .add(continueCheckBox))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(continueRecordCheckBox)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(bfileCheckBox)
                    .add(bfilePath, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(setButton, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 22, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(outputScrollPane, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 381, Short.MAX_VALUE)
                .addContainerGap())
        );
    }

    /**
     * When a directory the program cannot write to is picked, an error dialog is shown and the old
     * path stays. Cancel changes nothing.
     */
    private void chooseBfileDirectory(java.awt.event.ActionEvent evt) {
		JFileChooser chooser = new JFileChooser();
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		chooser.setMultiSelectionEnabled(false);
		
		if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
			File dir = chooser.getSelectedFile();
			if (!dir.canWrite())
				JOptionPane.showMessageDialog(this, "This directory cannot create file to save the BFILE data!",
						"ERROR", JOptionPane.ERROR_MESSAGE);
			else
				bfilePath.setText(dir.getAbsolutePath());
		}		
	}

    /**
     * Set is usable only while the BFILE checkbox is both enabled and ticked.
     */
    private void onBfileToggled(java.awt.event.ActionEvent evt) {
    	setButton.setEnabled(bfileCheckBox.isEnabled() && bfileCheckBox.isSelected());
    }

    private void onBfileStateChanged(javax.swing.event.ChangeEvent evt) {
    	setButton.setEnabled(bfileCheckBox.isEnabled() && bfileCheckBox.isSelected());
    }

    /**
     * Skipping failed records only applies when failed tables are skipped too. Unticking disables
     * the record box but leaves its tick, which is why onExecute combines both.
     */
    private void onContinueToggled(java.awt.event.ActionEvent evt) {
        if (continueCheckBox.isSelected()) {
            continueRecordCheckBox.setEnabled(true);
        } else {
            continueRecordCheckBox.setEnabled(false);
        }
    }

    private void onExecute(java.awt.event.ActionEvent evt) {                                         
        if (JOptionPane.showConfirmDialog(this, "Are you sure you want execute this operation", "Confirm", JOptionPane.YES_NO_OPTION,
        		JOptionPane.WARNING_MESSAGE) == JOptionPane.YES_OPTION) {
        	
        	// The owner is called back before the export; if that fails, the error is printed and
        	// the export still goes ahead.
        	if (session != null) {
        		try {
					session.call();
				} catch (Exception e) {
					e.printStackTrace();
				}
        	}
        	
        	// Stays disabled until the export thread finishes, so a second export cannot start
        	// during a run.
        	executeButton.setEnabled(false);
        	// A directory is passed only when the box is ticked and a path was chosen; otherwise
        	// the registry keeps whatever it had.
        	if (bfileCheckBox.isSelected() && bfilePath.getText().length() > 0)
        		exportRegistry.setExportDirectory(bfilePath.getText());
        	
        	boolean noStop = continueCheckBox.isSelected();
        	// With both boxes ticked this gives (true, true). With the table box unticked and the
        	// record box still ticked from before, it gives (false, false).
        	boolean continueLine = continueCheckBox.isSelected() && continueRecordCheckBox.isSelected();
        	
        	exportRegistry.setErrorHandling(noStop, continueLine);
			// The export runs off the event thread so the window stays responsive; log lines are
			// appended from this worker thread.
			new Thread(new Runnable() {
				public void run() {
		        	try {
						exportRegistry.exportTables(new ExportLog() {
							public void append(String message) {
								outputArea.append(message);
							}
						});
					} catch (SQLException e) {
						// A SQLException ends the export early and is reported through showError;
						// the button is still re-enabled below.
						showError(e);
					}
					
					if (running) {
						// The button is changed on the event thread.
						javax.swing.SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								executeButton.setEnabled(true);
							}
						});
					}
				}
			}).start();
        }
    }
    
	public PanelKind getType() {
		return PanelKind.EXPORT;
	}
	
	/**
	 * This panel supplies no value.
	 */
	public Object getValue() throws Exception {
		return null;
	}
	
	/**
	 * The filter may have changed which columns are mapped, so the BFILE option is checked again;
	 * the result is always false.
	 */
	public boolean onFilterChanged(TableMapping mapping, TableRef ref) {
		updateBfileOption();
		return false;
	}

	/**
	 * The BFILE option is checked again; the result is always false.
	 */
	public boolean onFlagChanged(TableMapping mapping, boolean newFlag) {
		updateBfileOption();
		return false;
	}
}
