/*
 * Shows a Swing panel that sets options for one ExportJob, runs it, and shows its output. The
 * constructor takes the job's writer, builds and lays out the components, and then hides the BFILE
 * controls. Execute asks for confirmation, stops the job, and pushes the BFILE directory and the
 * failure flags into the writer. It then starts the job on a new thread whose listener appends
 * text to the output area. Save writes the job's configuration to a .properties file that Main can
 * load later.
 */
package com.valsalia.data.export.ui;

import com.valsalia.data.export.mapping2.ExportJob;
import com.valsalia.data.export.mapping2.ExportListener;
import com.valsalia.data.export.mapping2.ExportTarget;
import com.valsalia.data.export.ui.chooser.ExtensionFileChooser;

import java.awt.Color;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.sql.SQLException;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

class ExportPanel extends ExportBasePanel {

	boolean active = true;
	/**
	 * Captured once in the constructor from job.getWriter(). onExecute sets its name and flags
	 * before every run.
	 */
	private ExportTarget exporter = null;
	
    /**
     * super(job) must run first so the inherited job field is set. initComponents must come before
     * updateControls, which dereferences the components.
     */
    public ExportPanel(final ExportJob job) {
    	super(job);
    	this.exporter = job.getWriter();
        initComponents();
        updateControls();
	}
    
    /**
     * The three BFILE controls are hidden, but the checkbox's enabled state still follows the
     * mapping's supportsBfile(), and the Set button's handlers read that state.
     */
    private void updateControls(){
    	jbfileCheckBox.setVisible(false);
    	jfileTextField.setVisible(false);
    	jSetBfileDirButton.setVisible(false);
    	jbfileCheckBox.setEnabled(job.getMapping().supportsBfile());
    }
    
     // Will execute  Save config to file. 
    private void saveConfig(ActionEvent evt) {                                            
    	try{
    		// The chooser offers only .properties files. A null result means the user cancelled,
    		// and nothing is written.
    		ExtensionFileChooser chooser = new ExtensionFileChooser(new String[] {".properties"}, "Properties file", false);
    		final File file = chooser.choose(this);
			if (file == null) {
				return;
			}
			if (!file.exists()) {
				file.createNewFile();
			}
			// The stream is closed in the finally block even when configure or store throws. Any
			// exception here reaches showError instead of propagating.
			FileOutputStream in = new FileOutputStream(file);
			try{
			Properties props = new Properties();
			// job.configure fills props with the job's settings, and store then writes them with a
			// header comment line.
			job.configure(props);
			props.store(in,"This file is produced by EXAMPLECORP DATA EXPORT program.");
			}finally{
			in.close();
			}
    	}catch(Exception e){
    		showError(e);
    	}
    }   
    
    // Will execute  Browse directory to save BFILE data. 
    private void chooseDirectory(ActionEvent evt) {                                                
        // Only a single directory can be picked. An unwritable directory shows an error and leaves
        // the text field unchanged.
        JFileChooser fc = new JFileChooser();
        fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        fc.setMultiSelectionEnabled(false);
        if (fc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION){
        	File file = fc.getSelectedFile();
			if(!file.canWrite()){
				javax.swing.JOptionPane.showMessageDialog(this, 
				"This directory cannot create file to save the BFILE data!","ERROR",javax.swing.JOptionPane.ERROR_MESSAGE);
			}else{
				// The field is read-only (see initComponents), so this is the only place its path
				// gets set.
				jfileTextField.setText(file.getAbsolutePath());
			}
        }
    }                                               

    private void onBfileToggled(ActionEvent evt) {
    	// The Set button is usable only when the checkbox is both enabled and selected.
    	jSetBfileDirButton.setEnabled(jbfileCheckBox.isEnabled()&&jbfileCheckBox.isSelected());
    }
    
    /**
     * This repeats the rule in onBfileToggled for model changes, such as setEnabled or
     * setSelected, that fire no action event.
     */
    private void onBfileStateChanged(ChangeEvent evt){                                      
    	jSetBfileDirButton.setEnabled(jbfileCheckBox.isEnabled()&&jbfileCheckBox.isSelected());
    }
    
    /**
     * Unchecking the tables box disables the records box but keeps its selection, which is why
     * onExecute also checks the tables box when reading it.
     */
    private void onContinueTablesToggled(ActionEvent evt) {                                                      
        if (jContinueTablesCheckBox.isSelected()) {
            jContinueRecordsCheckBox.setEnabled(true);
        } else {
            jContinueRecordsCheckBox.setEnabled(false);
        }
    }                                                     

    /**
     * Closing the dialog or choosing No returns without touching the job.
     */
    private void onExecute(ActionEvent evt) {
        int choose = JOptionPane.showConfirmDialog(this, 
        	     "Are you sure you want execute this operation", "Confirm", 
        	     JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
    	if(choose !=JOptionPane.YES_OPTION){
    		return;
    	}
    	
    	// The job is stopped before the new settings are applied and it is started again.
    	job.stop();
    	
        jExecuteButton.setEnabled(false);
        
        // The directory replaces the writer's name only when the BFILE box is ticked and a path
        // was chosen; otherwise the name stays as it was.
        if(jbfileCheckBox.isSelected()&& jfileTextField.getText().length()>0){
        	exporter.setName(jfileTextField.getText());
        }
        
        boolean ignorFailure = jContinueTablesCheckBox.isSelected();
        // Examples: tables ticked and records ticked gives (true, true); tables unticked and
        // records still ticked gives (false, false); tables ticked and records unticked gives
        // (true, false).
        boolean ignorRestOnTable = jContinueTablesCheckBox.isSelected()&&jContinueRecordsCheckBox.isSelected();
        
        exporter.setFlags(ignorFailure,ignorRestOnTable);
        
        // The export runs on its own thread so the event thread stays free. A new output listener
        // is attached on each run. Only a SQLException from start is caught and shown.
        Thread t = new Thread(new Runnable(){              
            public void run() {
                try {
                	job.attachListener(new ExportListener(){
                		public void onOutput(String text){
                			outputArea.append(text);
                		}

                	});
                	job.start();
                } catch (SQLException e1) {
                	showError(e1);
                }
        		if(active);
            }
        });
        t.start();
        // This runs as soon as the thread is started, so the button is enabled again while the
        // export may still be running.
        jExecuteButton.setEnabled(true);
    }                                           

    private JButton jSetBfileDirButton;
    private JTextField jfileTextField;
    private JCheckBox jbfileCheckBox;
    private JButton jExecuteButton;
    private JButton jSaveButton;
    private JCheckBox jContinueTablesCheckBox;
    private JCheckBox jContinueRecordsCheckBox;
    private JScrollPane jScrollPane;
    private JTextArea outputArea;
    

    /**
     * Creates every component first, then sets text and listeners, then lays them out. The BFILE
     * text field is read-only and the Set button starts disabled.
     */
    private void initComponents() {
        jExecuteButton = new JButton();
        jScrollPane = new JScrollPane();
        outputArea = new JTextArea();
        jContinueTablesCheckBox = new JCheckBox();
        jContinueRecordsCheckBox = new JCheckBox();
        jbfileCheckBox = new JCheckBox();
        jfileTextField = new JTextField();
        jSetBfileDirButton = new JButton();
        jSaveButton = new JButton();

        jExecuteButton.setFont(new Font("Arial", 1, 14));
        jExecuteButton.setForeground(new Color(204, 0, 102));
        jExecuteButton.setText("Execute Export");
        jExecuteButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onExecute(evt);
            }
        });

        outputArea.setColumns(20);
        outputArea.setRows(5);
        jScrollPane.setViewportView(outputArea);

        jContinueTablesCheckBox.setText("Continue export other tables when error happens");
        jContinueTablesCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        jContinueTablesCheckBox.setMargin(new Insets(0, 0, 0, 0));
        jContinueTablesCheckBox.addActionListener(new ActionListener() {
        	public void actionPerformed(ActionEvent evt) {
               onContinueTablesToggled(evt);
            }
        });

        jContinueRecordsCheckBox.setText("Continue export the rest records when export a record failure");
        jContinueRecordsCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        jContinueRecordsCheckBox.setMargin(new Insets(0, 0, 0, 0));

        jbfileCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        jbfileCheckBox.setLabel("ORACLE BFILE type to local disk");
        jbfileCheckBox.setMargin(new Insets(0, 0, 0, 0));
        jbfileCheckBox.addActionListener(new ActionListener() {
        	public void actionPerformed(ActionEvent evt) {
        		onBfileToggled(evt);
            }
        });
        jbfileCheckBox.addChangeListener(new ChangeListener(){
    		public void stateChanged(ChangeEvent e){
    			onBfileStateChanged(e);
    		}
        });

        jfileTextField.setEditable(false);

        jSetBfileDirButton.setText("Set");
        jSetBfileDirButton.setEnabled(false);
        jSetBfileDirButton.setMargin(new Insets(2, 8, 2, 8));
        jSetBfileDirButton.addActionListener(new ActionListener() {
        	public void actionPerformed(ActionEvent evt) {
               chooseDirectory(evt);
            }
        });

        jSaveButton.setToolTipText("Save export config to a property file for next usage, you can load export config from this property file to do export work in GUI or command");
        jSaveButton.setLabel("Save export config to a property file for next usage");
        jSaveButton.setMargin(new Insets(2, 2, 2, 2));
        jSaveButton.addActionListener(new ActionListener() {
        	public void actionPerformed(ActionEvent evt) {
               saveConfig(evt);
            }
        });

        // Only the output scroll pane, the BFILE path field and the save button have a maximum of
        // Short.MAX_VALUE, so they take the extra width. The scroll pane also takes the extra
        // height.
        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(GroupLayout.LEADING)
                    .add(jScrollPane, GroupLayout.DEFAULT_SIZE, 485, Short.MAX_VALUE)
                    .add(jContinueRecordsCheckBox, GroupLayout.PREFERRED_SIZE, 400, GroupLayout.PREFERRED_SIZE)
                    .add(jContinueTablesCheckBox, GroupLayout.PREFERRED_SIZE, 379, GroupLayout.PREFERRED_SIZE)
                    .add(layout.createSequentialGroup()
                        .add(jbfileCheckBox)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jfileTextField, GroupLayout.DEFAULT_SIZE, 232, Short.MAX_VALUE)
                        .add(3, 3, 3)
                        .add(jSetBfileDirButton))
                    .add(layout.createSequentialGroup()
                        .add(jExecuteButton)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jSaveButton, GroupLayout.DEFAULT_SIZE, 338, Short.MAX_VALUE)))
                .addContainerGap())
        );
        // From top to bottom: the two continue checkboxes, the BFILE row, the button row, and then
        // the output area.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(jContinueTablesCheckBox)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jContinueRecordsCheckBox)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jbfileCheckBox)
                    .add(jfileTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(jSetBfileDirButton, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jExecuteButton)
                    .add(jSaveButton))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jScrollPane, GroupLayout.DEFAULT_SIZE, 364, Short.MAX_VALUE)
                .addContainerGap())
        );
    }
}
