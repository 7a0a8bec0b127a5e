/*
 * Lets the user create, edit and delete named JDBC driver configurations held by
 * connectionRegistry. The combo box lists the add label followed by the registry's driver names
 * for comparableKey. Choosing an entry loads a ConfigurableDriver into currentSource and fills the
 * package list and the driver class list; the class list is built by scanning the config's
 * readable package files. Picking a class stores it in sourceHolder, and Save builds a fresh
 * ConfigurableDriver from the name field, sourceHolder and the package list. The listenerActive
 * and comboListenerActive flags mute the selection and combo handlers during programmatic changes.
 */
package com.valsalia.data.export.ui;

import com.valsalia.data.export.driver.ConfigurableDriver;
import com.valsalia.data.export.driver.DriverLocation;
import com.valsalia.data.export.swing.ComboBoxUtil;
import com.valsalia.data.export.swing.ListUtil;
import com.valsalia.data.export.ui2.FileChooser;
import com.valsalia.data.export.util.ClassUtils;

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
import javax.swing.event.ListSelectionEvent;

class JdbcDriverConfigPanel extends ExportStepBase {
    /**
     * While false, onDriverSelected ignores list selection events; removePackage clears it while
     * it removes rows from the driver class list, so the selection changes those removals cause
     * don't overwrite sourceHolder.
     */
    boolean listenerActive = true;
	private JButton addPackageButton;

	private JLabel driverLabel;
    private JLabel packageLabel;
    private JLabel driverNameLabel;

	private JComboBox driverComboBox;

	
	/**
	 * While false, onDriverComboChanged ignores combo events; onSaveConfig clears it around adding
	 * the new name, so the config it just saved is not reloaded from the registry.
	 */
	boolean comboListenerActive = true;
    private JLabel driverClassListLabel;
    private JLabel driverClassLabel;
    private JScrollPane packageScrollPane;
    private JScrollPane driverClassScrollPane;
   
    private JButton removePackageButton;
    private JButton removeConfigButton;
    private JButton saveConfigButton;
    private JList  driverClassList;
    private JTextField driverClassField;
    private JTextField configNameField;
    private JList packageList;
    private JLabel messageLabel;
	
    /**
     * The add label goes in first, at index 0, ahead of every registered name; onRemoveConfig
     * relies on index 0 being that label, and onDriverComboChanged treats selecting it as a
     * request for a blank config.
     */
    private void fillDriverCombo() { 
    	ComboBoxUtil.addItem(driverComboBox,this.defaultSettings.getAddLabel());
    	 
    	
    	// Only the drivers the registry lists for comparableKey are offered, so the key has to be
    	// assigned before this method runs.
    	String names[] = this.connectionRegistry.listDrivers(this.comparableKey);
    	for( int i =0 ;i < names.length;i++) { 
    		  String name = names[i];
    		  ComboBoxUtil.addItem(driverComboBox,name);
    	}
    }
    /**
     * initComponents must come first because fillDriverCombo fills the combo box it creates, and
     * the key is set in between because fillDriverCombo passes it to the registry.
     */
    public JdbcDriverConfigPanel(Comparable key) { 
    	
    	 initComponents();
    	 this.comparableKey = key;
    	 fillDriverCombo();
    	 
    	
    }
    /**
     * Creates every widget, wires each button, the combo box and the class list to their handlers,
     * and lays them out with the swing-layout GroupLayout; every widget field is null until this
     * runs.
     */
    private void initComponents() {
        driverLabel = new javax.swing.JLabel();
        driverComboBox = new javax.swing.JComboBox<>(new DefaultComboBoxModel());
        packageLabel = new javax.swing.JLabel();
        packageScrollPane = new javax.swing.JScrollPane();
        packageList = new javax.swing.JList<>(new DefaultListModel());
        driverNameLabel = new javax.swing.JLabel();
        configNameField = new javax.swing.JTextField();
        driverClassListLabel = new javax.swing.JLabel();
        driverClassScrollPane = new javax.swing.JScrollPane();
        driverClassList = new javax.swing.JList<>(new DefaultListModel());
        addPackageButton = new javax.swing.JButton();
        removePackageButton = new javax.swing.JButton();
        saveConfigButton = new javax.swing.JButton();
        removeConfigButton = new javax.swing.JButton();
        driverClassLabel = new javax.swing.JLabel();
        driverClassField = new javax.swing.JTextField();
        messageLabel = new javax.swing.JLabel();

        driverLabel.setText("JDBC Driver:");
        // Every combo action, including one caused by code calling setSelectedIndex, goes through
        // onDriverComboChanged.
        driverComboBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onDriverComboChanged(evt);
            }
        });

        packageLabel.setText("JDBC Package:");
        // Single selection on both lists means getSelectedValue gives the one row that the remove
        // and selection handlers act on.
        packageList.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        packageScrollPane.setViewportView(packageList);

        driverNameLabel.setText("Driver Name:");
        driverClassListLabel.setText("Driver Class List");
        driverClassList.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        driverClassList.addListSelectionListener(new javax.swing.event.ListSelectionListener() {
            public void valueChanged(javax.swing.event.ListSelectionEvent evt) {
                onDriverSelected(evt);
            }
        });

        driverClassScrollPane.setViewportView(driverClassList);

        addPackageButton.setLabel("Add Package");
        addPackageButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onAddPackage(evt);
            }
        });

        removePackageButton.setLabel("Remove Package");
        removePackageButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onRemovePackageClick(evt);
            }
        });

        saveConfigButton.setText("Save Config");
        saveConfigButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onSaveConfig(evt);
            }
        });

        removeConfigButton.setText("Remove Config");
        removeConfigButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onRemoveConfig(evt);
            }
        });

        driverClassLabel.setText("Driver Class:");
        // The class field is read-only; selectDriverClass is the only code here that writes it, so
        // it shows the class of sourceHolder.
        driverClassField.setEditable(false);
        messageLabel.setFont(new java.awt.Font("MS Sans Serif", 1, 12));
        messageLabel.setForeground(new java.awt.Color(255, 0, 255));
        messageLabel.setText("   ");

        org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
                    .add(org.jdesktop.layout.GroupLayout.LEADING, messageLabel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 480, Short.MAX_VALUE)
                    .add(org.jdesktop.layout.GroupLayout.LEADING, layout.createSequentialGroup()
                        .add(driverLabel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 124, Short.MAX_VALUE)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(driverComboBox, 0, 352, Short.MAX_VALUE))
                    .add(org.jdesktop.layout.GroupLayout.LEADING, layout.createSequentialGroup()
                        .add(driverNameLabel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 124, Short.MAX_VALUE)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(configNameField, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 352, Short.MAX_VALUE))
                    .add(org.jdesktop.layout.GroupLayout.LEADING, layout.createSequentialGroup()
                        .add(driverClassLabel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 124, Short.MAX_VALUE)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(driverClassField, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 352, Short.MAX_VALUE))
                    .add(layout.createSequentialGroup()
                        .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                            .add(layout.createSequentialGroup()
                                .add(packageLabel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 124, Short.MAX_VALUE)
                                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED))
                            .add(layout.createSequentialGroup()
                                .add(driverClassListLabel)
                                .add(26, 26, 26)))
                        .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
                            .add(layout.createSequentialGroup()
                                .add(addPackageButton)
                                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, 136, Short.MAX_VALUE)
                                .add(removePackageButton))
                            .add(packageScrollPane, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 352, Short.MAX_VALUE)))
                    .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING, false)
                        .add(org.jdesktop.layout.GroupLayout.TRAILING, layout.createSequentialGroup()
                            .add(saveConfigButton, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 150, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                            .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .add(removeConfigButton, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 164, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                        .add(org.jdesktop.layout.GroupLayout.TRAILING, driverClassScrollPane, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 441, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(driverLabel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 17, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(driverComboBox, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 19, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(driverNameLabel)
                    .add(configNameField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, -1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(driverClassLabel)
                    .add(driverClassField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, -1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(packageLabel)
                    .add(packageScrollPane, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 50, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                        .add(driverClassListLabel)
                        .add(addPackageButton))
                    .add(removePackageButton))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(driverClassScrollPane, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 75, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(removeConfigButton)
                    .add(saveConfigButton))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(messageLabel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 54, Short.MAX_VALUE)
                .addContainerGap())
        );
        // Gives the five field captions one shared vertical size.
        layout.linkSize(new java.awt.Component[] {driverLabel, packageLabel, driverNameLabel, driverClassListLabel, driverClassLabel}, org.jdesktop.layout.GroupLayout.VERTICAL);

    }

    private void onRemoveConfig(java.awt.event.ActionEvent evt) { 
    	// removeDriver returns null on success and a message otherwise. On success the selected
    	// name is dropped and index 0, the add label, is selected; JComboBox.setSelectedIndex
    	// fires an action event, so onDriverComboChanged then loads a blank config.
    	String error = this.connectionRegistry.removeDriver(this.currentSource);
    	if( error == null) { 
    		driverComboBox.removeItemAt(driverComboBox.getSelectedIndex());
    		driverComboBox.setSelectedIndex(0);
    	}else {
    		reportError(error);
    	}
    }
    private void onDriverSelected(ListSelectionEvent e) {
    	    if(!this.listenerActive) return;
    	    // The class list holds only DriverLocation rows, so the cast holds; when the selection
    	    // is cleared getSelectedValue is null and selectDriverClass(null) empties sourceHolder
    	    // and the class field.
    	    DriverLocation p = (DriverLocation) this.driverClassList.getSelectedValue();
    	     
    	    	this.selectDriverClass(p);
    	    	
    	
    }
    
    private void onRemovePackageClick(java.awt.event.ActionEvent evt) {
    	
    	
    	
        int n = JOptionPane.showConfirmDialog(
                this, "Are you really to want remove this package,it maybe make this database driver config work error?",
                "Are you sure",
                JOptionPane.OK_CANCEL_OPTION,
                JOptionPane.WARNING_MESSAGE);
            // Removal goes ahead only on OK and only if a package row is selected; Cancel or
            // closing the dialog leaves both lists unchanged.
            if(n == JOptionPane.OK_OPTION) {
            	Object packagePath = this.packageList.getSelectedValue();
            	if( packagePath != null ) removePackage(packagePath.toString());
            }
    	
    }
    private void removePackage(final String packageFilePath) { 
    	// Muting onDriverSelected keeps the selection changes caused by removing rows from
    	// replacing sourceHolder; sourceHolder is cleared further down only when it came from the
    	// removed package.
    	this.listenerActive = false;
    	// The matcher answers 0 only for a DriverLocation whose package path equals the removed
    	// file path; every other item gets 1.
    	ListUtil.removeMatching(driverClassList, new Comparable() {

			public int compareTo(Object obj) {
				
				if( obj instanceof DriverLocation ) { 
					DriverLocation location = (DriverLocation)obj;
					if( packageFilePath.equals(location.getPackagePath()) ) { 
						return 0;
					}
				}
				return 1;
			}});
    	ListUtil.removeItem(this.packageList, packageFilePath);
    	// sourceHolder is null when no class has been chosen, hence the guard before reading its
    	// package path.
    	String packagePath = sourceHolder==null?null:sourceHolder.getPackagePath();
    	if( packagePath != null &&  packageFilePath.equals(packagePath)) { 
    		selectDriverClass((DriverLocation)null);
    	}
    	
    	
    	
    	// The flag is restored only after all removals, so no selection event raised by this
    	// method reaches onDriverSelected.
    	this.listenerActive = true;
    }
    private void onAddPackage(java.awt.event.ActionEvent evt) {
    	// The chooser filters on .jar and .zip; a null or empty result means nothing was picked,
    	// and neither list changes.
    	FileChooser fc = new FileChooser(new String[]{".jar",".zip"},"Java Package File");
    	    File[]  addedFiles = fc.chooseFiles(this);
    	if( addedFiles == null || addedFiles.length == 0 ) return ; 
    	addPackageFiles(addedFiles);
    	
    }
    private   void addPackageFiles(File[] addedFiles ) { 
    	// Each entry that ClassUtils.findSubclassEntries returns for these files and
    	// java.sql.Driver is split on @@. Example: an entry reading X@@Y gives elements X and Y;
    	// it is kept only when comparableKey.compareTo("X") is 0, and then becomes
    	// createEntry("Y", "X").
    	List list = ClassUtils.findSubclassEntries(addedFiles, java.sql.Driver.class, true);
    	for(int i =0 ;i < list.size(); i++) {
    		Object entry = list.get(i);
    		String[] elements = entry.toString().split("@@");
    		if( this.comparableKey.compareTo(elements[0]) != 0 )  { 
    			continue;
    		}
    		DriverLocation holder = this.connectionRegistry.createEntry(elements[1],elements[0]);
    		
    		// Rows that ListUtil.containsItem already finds are skipped, so scanning the same file
    		// twice does not list its classes twice.
    		if( ListUtil.containsItem(this.driverClassList, holder) ) { 
    			continue;
    		}
    		ListUtil.addItem(this.driverClassList, holder);
    	}
    	
    	if( addedFiles != null ) { 
    		for( int i = 0 ;i < addedFiles.length;i++) { 
    			// Package rows hold absolute paths, and a path that is already listed is not added
    			// again.
    			String packagePath = addedFiles[i].getAbsolutePath();
    			if( ListUtil.containsItem(this.packageList,packagePath)) continue;
    			ListUtil.addItem(this.packageList,packagePath);
    		}
    	}

    	
    }
    private void onDriverComboChanged(java.awt.event.ActionEvent evt) { 
        // Events arriving while comboListenerActive is false, and a null selection such as an
        // empty combo, are ignored.
        if( !this.comboListenerActive) return;
        if( this.driverComboBox.getSelectedItem() == null ) return;
    	
    	// Selecting the add label starts a blank config from createDriver(null); any other name is
    	// read from the registry, and a null result is handled by loadConfig.
    	if( this.driverComboBox.getSelectedItem().equals(defaultSettings.getAddLabel())) { 
    		loadConfig(this.connectionRegistry.createDriver((String)null));
    	}else {
    		loadConfig(this.connectionRegistry.readDriver(this.driverComboBox.getSelectedItem().toString()));
    	}
    	
    	
    	
    }
    private void loadConfig(ConfigurableDriver config) {
    	    // A name the registry no longer knows gives null; the panel then loads a blank config
    	    // instead and warns the user.
    	    if(config == null ) { 
    	    	loadConfig( this.connectionRegistry.createDriver((String)null));
    	    	JOptionPane.showMessageDialog(
    	                this, "This JDBC Driver config had beed deleted before,please check your config","Warning",JOptionPane.ERROR_MESSAGE);
    	    	return;    	
    	    }
    	    
    	    
    	    
            this.currentSource = config;
            // Both lists are cleared before refilling, so no row from the previous config stays
            // behind.
            ListUtil.clear(this.packageList);
            ListUtil.clear(this.driverClassList);
            
            String[] files = this.currentSource.getPackages();
            File[] files1 = new File[files.length];
            int c = 0;
            String removedPackageHint = "";
            // Every stored path is listed, even a missing one, so a later save keeps it; only
            // files that exist and are readable are packed at the front of files1 and counted in
            // c.
            for (int i = 0; i < files.length; i++) {
            	String p = files[i];
                ListUtil.addItem(this.packageList,p);
                File f = new File(p);
                if( f.exists() && f.canRead() ) { 
                	files1[c++] = f;
                }else {
                	// Missing paths pile up with a leading comma. Example: a.jar then b.jar give
                	// ",a.jar,b.jar", and substring(1) below turns it into "a.jar,b.jar have
                	// removed or cannot access."
                	removedPackageHint = removedPackageHint+","+p;
                }
            }
            if( removedPackageHint.length() > 0 ) { 
            	removedPackageHint = removedPackageHint.substring(1)+" have removed or cannot access.";
            }
            if( c > 0 ) { 
            	// files1 holds nulls after index c-1, and addPackageFiles calls getAbsolutePath on
            	// every element, so only the first c files are copied into an exact-size array.
            	// Example: three packages with the second missing give c = 2, and files2 holds the
            	// first and third.
            	File[] files2 = new File[c];
            	System.arraycopy(files1,0,files2,0,c);
            	addPackageFiles(files2);
            }
            this.configNameField.setText(this.currentSource.getName());
            // The name is editable only when isIncomplete() is true, which onSaveConfig and
            // validateConfig then read as the new-config case; the remove button is enabled only
            // in the other case.
            this.configNameField.setEditable( this.isIncomplete() );
            this.removeConfigButton.setEnabled( !this.isIncomplete());
            DriverLocation holder = this.currentSource.getEntry();
            // selectDriverClass sets sourceHolder even when the class is not among the scanned
            // rows; that case, with a non-null holder, adds a <br>-separated line to the status
            // text, which showStatus renders as HTML.
            if( selectDriverClass(holder) == false && holder != null ) { 
            	removedPackageHint = removedPackageHint+"<br>The class "+holder.getClassName()+" doesn\'t exists in package "+holder.getPackagePath();
            }
             
             // An empty hint still goes through showStatus, which replaces any earlier message.
             showStatus(removedPackageHint);
             
          
    		
    }
    /**
     * sourceHolder and the class field are updated for any argument, null included; the return
     * value only says whether the holder is also a row of driverClassList, in which case that row
     * is selected and scrolled into view.
     */
    private boolean selectDriverClass(DriverLocation holder) { 
    	this.sourceHolder = holder;
    	      if( this.sourceHolder != null ) { 
    	    	    this.driverClassField.setText(this.sourceHolder.getClassName());
    	      }else { 
    	    	    this.driverClassField.setText("");
    	      }
    	      if( ListUtil.containsItem(this.driverClassList, holder) ) { 
    	    	   this.driverClassList.setSelectedValue(holder, true);
    	    	   return true;
    	      }
    	      return false;
    	
    }
    private void showStatus( String text ) { 
    	// Wrapping the text in html and a table makes the JLabel render it as HTML, so any <br> in
    	// it breaks the line.
    	text = "<html><table><tr><td>"+text+"</td></tr></table></html>";
    	this.messageLabel.setText(text);
    }
   /**
    * Returns the first failed check as a message, or null when the panel can be saved. Checks run
    * in this order: non-empty name, not the reserved add label, no existing registry name when
    * creating, no '/', at least one package, at least one class row with the class field filled,
    * and a chosen sourceHolder.
    */
   private String validateConfig() { 
	     String name = this.configNameField.getText();
	     if( name.length() == 0 ) { 
	    	 return "please input this config identity name.";
	     }
	     if( name.equals(this.defaultSettings.getAddLabel()) ) { 
	    	 return "this name is reserved by this system,please use other name";
	     }
	     // The duplicate check only runs while the name is editable, so re-saving an existing
	     // config under its own name passes.
	     if(this.configNameField.isEditable()  && this.connectionRegistry.readDriver(name) != null ) { 
	    	 return "this config identified by \""+name+"\" have exists,please remove and add again";
	     }
	     if( name.indexOf("/") >= 0 ) { 
	    	 return "this config name cann\'t contains \'/\' character";
	     }
	     if( ListUtil.size(this.packageList) ==0 ) {
	    	 return "this config havn\'t assign the JDBC package.";
	     }
	     if( ListUtil.size(this.driverClassList) ==0 || this.driverClassField.getText().length() == 0 ) {
	    	 return "this config havn\'t assign the JDBC Driver Class.";
	     }
	     if( this.sourceHolder == null ) { 
	    	return " please assign this Driver class";
	     }
	     return null;
   }
   
    private void onSaveConfig(java.awt.event.ActionEvent evt) {
    	   String error = validateConfig();
    	   if(error != null ){ 
    		   JOptionPane.showMessageDialog(
    		            this, "Cannot save this config, "+error,"Error",JOptionPane.ERROR_MESSAGE);
    		   return;
    	   }
    	   // A new ConfigurableDriver is built from the panel rather than changing currentSource:
    	   // name, chosen entry, then every package row in list order.
    	   ConfigurableDriver cfg = this.connectionRegistry.createDriver((String)null);     	
    	   cfg.setName(this.configNameField.getText());
    	   cfg.clear();
    	   cfg.setEntry(this.sourceHolder);
    	   int len = ListUtil.size(this.packageList);
    	   for( int i = 0;i < len; i++) { 
    		   Object val = ListUtil.getItem(packageList,i);
    		   cfg.addPackage(val.toString());
    	   } 
    	   // Read before saving: an editable name marks a config that is not yet in the combo box.
    	   boolean modifyMode = this.configNameField.isEditable(); 
    	   error = this.connectionRegistry.saveDriver(cfg);
    	   if( error == null ){ 
    		     if( modifyMode ) { 
    		           // Muting the combo listener stops the selection of the new name from
    		           // reloading it from the registry; the name is then locked, so a later save
    		           // of this config skips the duplicate-name check.
    		           comboListenerActive = false;
    		            ComboBoxUtil.addItemAndSelect(driverComboBox,cfg.getName(), true);
    		            comboListenerActive = true;
    		            configNameField.setEditable(false);
    		     }
    		      // currentSource now refers to the saved config, so Remove Config acts on it.
    		      this.currentSource = cfg;
    		      showStatus("");
    	   }else {
    		   reportError(error);
    	   }
    	   
    }

}
