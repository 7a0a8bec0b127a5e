/*
 * Serves as a file-chooser accessory that shows a thumbnail of the selected SVG or AI file. When
 * the chooser reports a new selected file, loadImage renders it into a white off-screen image
 * through the drawing panel's SVG or AI module and stores the result in thumbnail, and paint
 * centres that thumbnail in the component. Along the way it writes the static Herald8 fields
 * ficBlouOrn, TypeOuv and docouapp, so after a preview they hold values for the last file looked
 * at.
 */
package dialog;

import herald.Herald8;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.border.BevelBorder;

public class FilePreviewer extends JComponent implements PropertyChangeListener {
    ImageIcon thumbnail = null;

  /**
   * Registers itself on the chooser so it hears every property change; the 300 by 300 preferred
   * size sets the accessory's space.
   */
  public FilePreviewer(JFileChooser fc) {
    setPreferredSize(new Dimension(300, 300));
    fc.addPropertyChangeListener(this);
        setBorder(new BevelBorder(BevelBorder.LOWERED));
    }
    
    public void loadImage(File f) {
  	int BL=0,ORN=1;
  	int largeur=0;
  	int hauteur=0;
  	BufferedImage MonImage = null;
  	ImageIcon     tmpIcon   = null;
  	
    // Reset to -1 on every call, so a file that no branch below classifies keeps -1 and gets the
    // invalid-image placeholder.
    Herald8.ficBlouOrn=-1;
    
    // A null file clears the thumbnail, which paint then skips.
    if(f == null) {
      thumbnail = null;
	    } else { 
	    	
	        if ( f.toString().toLowerCase().endsWith("svg")) {
	            // BlasonOuOrn decides the kind: 0 renders as a blason at 120 by 160, 1 as an
	            // ornement at 360 by 280. With TypeBl 1, TypeOuv becomes 4 for a blason and 1 for
	            // an ornement; with TypeBl 0 it becomes 0.
	            Herald8.ficBlouOrn = Herald8.PanneauDessin.amodulesvg.BlasonOuOrn(f);
	            
	            if(Herald8.ficBlouOrn==0) {    
	    	  		if (Herald8.TypeBl == 0) Herald8.TypeOuv = 0;
	    	  		if (Herald8.TypeBl == 1) Herald8.TypeOuv = 4; 
		
					largeur=120;
					hauteur=160;
					MonImage = new BufferedImage(largeur, hauteur, BufferedImage.TYPE_INT_RGB);
	    			Graphics2D gg=(Graphics2D) MonImage.getGraphics();
					gg.setColor(Color.WHITE);
					gg.fillRect(0, 0, MonImage.getWidth()+1, MonImage.getHeight()+1);
					

		            if (f.exists()) {
		            	Herald8.docouapp = "doc";
		            	Herald8.PanneauDessin.amodulesvg.LoadPictureBlasonSVG(0,f, f.getName(), MonImage,largeur,hauteur,true);
		    		    tmpIcon=new ImageIcon(MonImage);
		             }
		            
	            
	            }//Fin du svg blason

	            
	            
	            if(Herald8.ficBlouOrn==1) {	
					largeur=360;
					hauteur=280;
					MonImage = new BufferedImage(largeur, hauteur, BufferedImage.TYPE_INT_RGB);
	    			Graphics2D  gg = (Graphics2D) MonImage.getGraphics();
					gg.setColor(Color.WHITE);
					gg.fillRect(0, 0, MonImage.getWidth()+1, MonImage.getHeight()+1);     		
	        		
	  	  
	    	  		if (Herald8.TypeBl == 0) Herald8.TypeOuv = 0;
	    	  		if (Herald8.TypeBl == 1) Herald8.TypeOuv = 1; 
	    	  	
	  	  
		            if (f.exists()) {
		            	Herald8.docouapp = "doc";
		            	Herald8.PanneauDessin.amodulesvg.LoadPictureOrnSVG(4,f, f.getName(),MonImage,largeur,hauteur,true);
		    		    tmpIcon=new ImageIcon(MonImage);
		             }
		            
	            }//Fin du svg ornement
	            
	  	  
	        }//Fin si c'est un svg
	        
	        
	        // AI files are rendered at 120 by 150 after ouvrirClassAI is called on the drawing
	        // panel.
	        if ( f.toString().toLowerCase().endsWith("ai")) {  
	        	Herald8.PanneauDessin.ouvrirClassAI();
	            
	            if(true) {	
					largeur=120;
					hauteur=150;
					MonImage = new BufferedImage(largeur, hauteur, BufferedImage.TYPE_INT_RGB);
	    			Graphics2D gg=(Graphics2D) MonImage.getGraphics();
					gg.setColor(Color.WHITE);
					gg.fillRect(0, 0, MonImage.getWidth()+1, MonImage.getHeight()+1);     		
	        		
	  	  		
		            if (f.exists()) {
		            	Herald8.docouapp = "doc";
		            	Herald8.PanneauDessin.amoduleai.LoadPictureAI(0,f, f.getName(),MonImage,largeur,hauteur,true);
		            	
		    		    tmpIcon=new ImageIcon(MonImage);
		             }
		            
	            }//Fin du ai	            
	            
	        }//Fin si c'est un ai
	        
	        
	  		//si cette image est neutre
		    if(Herald8.ficBlouOrn!=ORN && Herald8.ficBlouOrn!=BL) {
				// Any ficBlouOrn other than 0 or 1 gets a 120 by 150 white image with the text
				// "Image invalide".
				largeur=120;
				hauteur=150;
				MonImage = new BufferedImage(largeur, hauteur, BufferedImage.TYPE_INT_RGB);
				Graphics2D gg=(Graphics2D) MonImage.getGraphics();
				gg.setColor(Color.WHITE);
				gg.fillRect(0, 0, MonImage.getWidth()+1, MonImage.getHeight()+1);		    	
				gg.setColor(Color.BLACK);
				gg.drawString("Image invalide", 10, 20);
			    tmpIcon=new ImageIcon(MonImage);
			    repaint();	
	    	}

  	      // Icons wider than the target width are scaled to that width with height -1, which keeps
  	      // the aspect ratio; narrower ones are used as they are.
  	      if(tmpIcon.getIconWidth()>largeur)
	        thumbnail = new ImageIcon(tmpIcon.getImage().getScaledInstance(largeur, -1,Image.SCALE_DEFAULT));
	      else
	    	thumbnail=tmpIcon;
	    } 
  }

  public void propertyChange(PropertyChangeEvent e) {
    String prop = e.getPropertyName();

    // Only selection changes are handled, and only while the component is on screen.
    if(prop == JFileChooser.SELECTED_FILE_CHANGED_PROPERTY) {
      if(isShowing()) {
        loadImage((File) e.getNewValue());
        repaint();
      }
    }
  }

  public void paint(Graphics g) {
    super.paint(g);
    if(thumbnail != null) {
      // Centres the icon, clamping it so it never starts above the top or less than 5 pixels from
      // the left; e.g. a 360-wide icon in a 300-wide component gives x = 150 - 180 = -30, raised
      // to 5.
      int x = getWidth()/2 - thumbnail.getIconWidth()/2;
      int y = getHeight()/2 - thumbnail.getIconHeight()/2;
        if(y < 0) {
          y = 0;
        }
        if(x < 5) {
          x = 5;
        }
      thumbnail.paintIcon(this, g, x, y);      
    }
  }
}
