/*
 * Draws each TableDescriptor row of a JList with one reused panel: a strip of four status icons on
 * the left, the descriptor's text in the middle and a Modify button on the right.
 * getListCellRendererComponent sets the text and the list colours for the row, and updateIcons
 * picks each icon and tooltip from the descriptor's MappingFlags. A renderer is only painted, not
 * live, so the button gets no clicks from the list; isOverModifyButton lets a caller test a
 * point's x position against the button instead.
 */
package com.valsalia.data.export.ui;

import com.valsalia.data.export.exporter.CompatibilityLevel;
import com.valsalia.data.export.exporter.MappingFlags;
import com.valsalia.data.export.exporter.TableDescriptor;
import com.valsalia.data.export.jdbc.types.TypeRegistry;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;

class MappingCellRenderer extends JPanel implements ListCellRenderer {
	  /**
	   * Every icon is loaded from the classpath when the renderer is built and is shared by all
	   * rows it paints.
	   */
	  final  ImageIcon  notExistsTargetIcon = new ImageIcon(getClass().getResource("/com/valsalia/data/export/tonotexiststarget.gif"));
	  final  ImageIcon  targetExistsIcon    =  new ImageIcon(getClass().getResource("/com/valsalia/data/export/totargetexists.gif"));
	  final  ImageIcon  columnOneToOneIcon = new ImageIcon(getClass().getResource("/com/valsalia/data/export/onecolumntoonecolumn.gif"));
	  final  ImageIcon  columnMultiToOneIcon = new ImageIcon(getClass().getResource("/com/valsalia/data/export/multicolumntoonecolumn.gif"));
	  final  ImageIcon  columnOneToMultiIcon  = new ImageIcon(getClass().getResource("/com/valsalia/data/export/onecolumntomulticolumn.gif"));
	  final  ImageIcon  tableOneToOneIcon = new ImageIcon(getClass().getResource("/com/valsalia/data/export/aonetoone.gif"));
      final  ImageIcon  tableOneToMultiIcon   = new ImageIcon(getClass().getResource("/com/valsalia/data/export/conetomulti.gif"));
      final  ImageIcon  tableMultiToOneIcon   =  new ImageIcon(getClass().getResource("/com/valsalia/data/export/cmultitoone.gif"));
      final  ImageIcon  tableMultiToMultiIcon =  new ImageIcon(getClass().getResource("/com/valsalia/data/export/cmultitomulti.gif"));
      final  ImageIcon  fullyCompatibleIcon = new ImageIcon(getClass().getResource("/com/valsalia/data/export/fc.gif"));
      final  ImageIcon  partlyCompatibleIcon = new ImageIcon(getClass().getResource("/com/valsalia/data/export/tc.gif"));
      final  ImageIcon    incompatibleIcon = new ImageIcon(getClass().getResource("/com/valsalia/data/export/tnc.gif"));
   /**
    * paintImmediately sets painted and buttonBounds; once they are set, isOverModifyButton uses
    * the cached bounds rather than the live ones.
    */
   boolean painted = false;
   Rectangle buttonBounds = null;
   /**
    * Holds the descriptor rendered last, which changes on every call of
    * getListCellRendererComponent.
    */
   private TableDescriptor currentMapping = null;
   private TypeRegistry mappingModel;
   private JLabel existsLabel;
   private JLabel shapeLabel;
   private JLabel compatibilityLabel;
   private JLabel nameLabel;
   protected JButton modifyButton;
   private JLabel columnLabel;
   private JPanel iconPanel;
  MappingCellRenderer(TypeRegistry  model) { 
    	 this.mappingModel = model;
    	 initComponents();
    	 
   }
  private void initComponents() {
        iconPanel = new JPanel();
        existsLabel = new JLabel();
        shapeLabel = new JLabel();
        columnLabel = new JLabel();
        compatibilityLabel = new JLabel();
        nameLabel = new JLabel();
        modifyButton = new JButton();

        setLayout(new BorderLayout());

        setAlignmentX(0.0f);
        setAlignmentY(0.0f);
        // The fixed preferred size makes each row 24 pixels high unless the list sets its own cell
        // size.
        setPreferredSize(new Dimension(46, 24));
        // A one-by-four grid gives each status icon an equal share of the strip; labels go in as
        // exists, shape, column, compatibility.
        iconPanel.setLayout(new GridLayout(1, 4));

        iconPanel.setPreferredSize(new Dimension(70, 100));
        iconPanel.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                handleMouseClick(evt);
            }
        });

        existsLabel.setOpaque(true);
        iconPanel.add(existsLabel);

        shapeLabel.setOpaque(true);
        iconPanel.add(shapeLabel);

        columnLabel.setOpaque(true);
        iconPanel.add(columnLabel);

        compatibilityLabel.setOpaque(true);
        iconPanel.add(compatibilityLabel);

        add(iconPanel, BorderLayout.WEST);

        // This text is overwritten on every render.
        nameLabel.setText("AA");
        add(nameLabel, BorderLayout.CENTER);

        modifyButton.setText("Modify");
        modifyButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                handleModifyAction(evt);
            }
        });

        add(modifyButton, BorderLayout.EAST);

    }

    private void handleMouseClick(MouseEvent evt) {
    	System.out.println();
    }

    private void handleModifyAction(ActionEvent evt) {
    	
    }
	
	  
	/**
	 * Records that a paint happened and caches the button's bounds at that moment for
	 * isOverModifyButton.
	 */
	public void paintImmediately(int x, int y, int w, int h) {
		super.paintImmediately(x, y, w, h);
		painted = true;
		this.buttonBounds = modifyButton.getBounds();
	}
    /**
     * Only the x coordinate is tested, inclusive at both edges, and p must be in this panel's
     * coordinates. Example: button bounds from x 300 to 360 give true for 300 and 360 and false
     * for 361, whatever y is.
     */
    boolean isOverModifyButton(Point p) {
    	  double left = -1;
    	  double right = -1;
    	  if (painted) {
    		   left = this.buttonBounds.getMinX();
    		   right = this.buttonBounds.getMaxX();
    	  }else {
    		   left = this.modifyButton.getBounds().getMinX();
  		   right = this.modifyButton.getBounds().getMaxX();
    	  }	
    	  double x = p.getX();
    	  
    	  return  left <= x && right >= x;
    }
	
	public Component  getListCellRendererComponent( JList list,
     Object value,
     int row,
     boolean isSelected,
     boolean cellHasFocus) { 
        // Every list value must be a TableDescriptor, or this cast throws ClassCastException.
        TableDescriptor m = (TableDescriptor)value;
        currentMapping =m;
        MappingFlags status = m.getCreateOptions();
        
             nameLabel.setText( m.toString() );
	
	
	// Both branches set the panel and name colours, because the same panel is reused for every row
	// and would otherwise keep the previous row's colours.
	if ( isSelected ) {
		this.setBackground( list.getSelectionBackground() );
		this.setForeground( list.getSelectionForeground() );
		this.nameLabel.setForeground( list.getSelectionForeground() );
	} else {
		this.setBackground( list.getBackground() );
		this.setForeground( list.getForeground() );
		this.nameLabel.setForeground( list.getForeground() );
	}

	this.setEnabled( list.isEnabled() );
	setFont( list.getFont() );
    // Icons are refreshed on every call for the same reason.
    updateIcons( status );
	return this;
    }
	/**
	 * Each label gets an icon and tooltip on every call, so nothing carries over between rows.
	 * isPending picks the target-exists icon; isReady and isValid pick the shape: both true gives
	 * many-to-many, only isValid multi-to-one, only isReady one-to-multi, neither one-to-one.
	 */
	private void updateIcons( MappingFlags status ) {
	    boolean exists = status.isPending();
	    boolean one2multi = status.isReady();
	    boolean multi2one = status.isValid();
	    if( exists == true ) {
	        this.existsLabel.setIcon( this.targetExistsIcon );
	        this.existsLabel.setToolTipText(" table has exists in target database" );
	    } else {
	        this.existsLabel.setIcon( this.notExistsTargetIcon );
	        this.existsLabel.setToolTipText(" table will be created in target database" );
	    }
	    if( one2multi && multi2one ) {
	        this.shapeLabel.setIcon( this.tableMultiToMultiIcon );
	        this.shapeLabel.setToolTipText("table will exported to multi tables, and multi tables will exported to the table" );
	    } else if( multi2one ) {
	        this.shapeLabel.setIcon( this.tableMultiToOneIcon );
	        this.shapeLabel.setToolTipText(" multi tables will exported to the table" );
	    } else if( one2multi ) {
	        this.shapeLabel.setIcon( this.tableOneToMultiIcon );
	        this.shapeLabel.setToolTipText("table will exported to multi tables" );
	    } else {
	        this.shapeLabel.setIcon( this.tableOneToOneIcon );
	        this.shapeLabel.setToolTipText( "table will exported to one table" );
	    }
	    // isDirty is tested first, so when it and isEmpty are both true the multi-to-one column
	    // icon wins.
	    if( status.isDirty() ) {
	        this.columnLabel.setIcon( this.columnMultiToOneIcon );
	        this.columnLabel.setToolTipText( "target table exists and has more columns than source table" );
	    } else if( status.isEmpty() ) {
	        this.columnLabel.setIcon( this.columnOneToMultiIcon );
	        this.columnLabel.setToolTipText( "target table exists and has litter columns than source table" );
	    } else {
	        this.columnLabel.setIcon( this.columnOneToOneIcon );
	        this.columnLabel.setToolTipText( "target table has same columns than source table" );
	    }
	    CompatibilityLevel status2 = status.getStatus();
	    // Only FULL_COMPATIBLE and COLUMNSIZE_INCOMPATIBLE get their own icons; any other level,
	    // null included, shows the incompatible icon.
	    if (status2 == CompatibilityLevel.FULL_COMPATIBLE) {
			  this.compatibilityLabel.setIcon(fullyCompatibleIcon);
			  this.compatibilityLabel.setToolTipText("target table has is compatiable with source table");
		}else if ( CompatibilityLevel.COLUMNSIZE_INCOMPATIBLE == status2) {
			this.compatibilityLabel.setIcon(partlyCompatibleIcon);
			  this.compatibilityLabel.setToolTipText("target table has is compatiable with source table but some column size is too small");
		}else {
			this.compatibilityLabel.setIcon(incompatibleIcon);
			  this.compatibilityLabel.setToolTipText("target table has is uncompatiable with source table");
		}
	}
}
