/*
 * Builds a floating vertical toolbar of drawing tools and tincture buttons from parallel arrays,
 * keeping each entry in tab at the same index as its label. Each click is passed first to the
 * Herald8 instance, and then BtnActif redraws borders so the pressed button looks sunken within
 * its group. The groups are the tool buttons at indices 0 to 7 and the colour buttons from 9 to
 * 26.
 */
package herald;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JToolBar;
import javax.swing.border.Border;

	 public class ClToolBarCouleur extends JToolBar
     implements ActionListener
 {
		 private Herald8 xmbar;
		 /**
		  * Sized to the 29 labels. Separators get a placeholder button with an empty action
		  * command, so BtnActif never meets a null slot.
		  */
		 JButton[] tab = new JButton[29];
		   
		 public Border raisedbevel, loweredbevel;
		   

	   private final String[] imageFiles
	            = {"pointeur.gif", "detail.gif",  
	               "pointsbezier.gif","rotation.gif",
	               "rectangle.png", "ellipse.png", "polygone.png", "etoile.gif", "-",
	               "gueules.gif", "azur.gif", 
	               "sinople.gif", "sable.gif", 
	               "or.gif", "argent.gif", "-", 
	               "pourpre.gif", "carnation.gif", "-", "noir.gif", "gris.gif", "-",
	               "hermine.gif", "ctrhermine.gif", "vair.gif", "ctrvair.gif", "-",
	               "ombre.png", "hachures.gif"} ;
	   
	   public final String[] toolbarLabels
	           ={"Déplacer","Détail","Points","Rotation","Rectangle", "Ellipse", "Polygone", "Etoile", "-", "Gueules", "Azur", "Sinople", "Sable", "Or", "Argent", "-", "Pourpre", "Carnation", "-", "noir", "gris", "-", "hermine", "contre hermine", "vair", "contre vair", "-", "ombre", "hachures"};
	             
	   private final String[] toolbarAction
	           ={"Deplacer","Detail","Points","Rotation","Rectangle", "Ellipse", "Polygone", "Etoile", "-", "Gueules", "Azur", "Sinople", "Sable", "Or", "Argent", "-", "Pourpre", "Carnation", "-", "noir", "gris", "-", "hermine", "ctrhermine", "vair", "ctrvair", "-", "OmbrePortee", "hachures"};
	   
	   
	   /**
	    * Entries 2 ("Points") and 19 ("noir") hide their buttons; entry 21 falls on a separator
	    * and is never read.
	    */
	   private final boolean[] imageVisible  //si l'image est visible	
				= {true, true, false, true, true, true,
						true, true, true, true, true, 
						true, true, true, 
						true, true, true, 
						true, true, false, 
						true, false, true, true, true,
						true, true, true, true};
	   
	   
	   
	   
	   public ClToolBarCouleur(Herald8 xmb)
	    {//construction de la toolbar swing
	       xmbar = xmb;  //la toolbar est définie dans Herald8
	       raisedbevel = BorderFactory.createRaisedBevelBorder();
		   loweredbevel = BorderFactory.createLoweredBevelBorder();
	 		for (int i=0; i<toolbarLabels.length; i++)
	 		{//***pour chaque libelle
	 			JButton bouton1 = new JButton();
	 			if (toolbarLabels[i].equals("-"))
	 			{add(Box.createVerticalStrut(10));
	 			tab[i] = new JButton();
	 			tab[i].setActionCommand("");}
	 			else
	 			{bouton1.setActionCommand(toolbarAction[i]);
	 			 bouton1.setToolTipText(toolbarLabels[i]);
	 			 // Uses ClToolBar.class, which is in the same package, so "img2/" resolves in that
	 			 // package's resource folder.
	 			 URL imageURL 
	 			     = ClToolBar.class.getResource
	 			                       ("img2/"+imageFiles[i]);
	 			 if (imageURL != null)
	 			  bouton1.setIcon(new ImageIcon(imageURL,toolbarLabels[i]));
	 			  else
	 			  System.out.println("Erreur image "+imageFiles[i]);
	 			bouton1.addActionListener(this);
	 			
	 			bouton1.setVisible(imageVisible[i]);
	 			tab[i] = bouton1;
	 			tab[i].setBorder(raisedbevel);
	 			add(bouton1);}
	          }
	       
	       setOrientation(VERTICAL);
	 		add(Box.createVerticalGlue());
	 	setFloatable(true);
	    }
	   
	   
 @Override
 public void actionPerformed(ActionEvent event)
   {
	 xmbar.actionPerformed(event);
	 String StrA = event.getActionCommand();
	 BtnActif(StrA);
   }
	 
	 
/**
 * Keeps the last index whose command equals StrA, because the loop does not stop at a match. With
 * no match the index stays -1, which passes the <= 7 test and raises all eight tool buttons.
 */
public void BtnActif(String StrA) //isoler le bouton appuyé de son groupe dans ClToolBarCouleur
 {
	 int iAppuyePtn = -1;
	 for(int i=0; i < toolbarLabels.length; i++)
	 {
		if (tab[i].getActionCommand().equals(StrA) )
		 	iAppuyePtn = i; //numero de pointeur/option appuyée
	 }
	
	if (iAppuyePtn <= 7)
	for(int i=0; i <= 7; i++)
	 {
		 if(i==iAppuyePtn)
		 tab[i].setBorder(loweredbevel); 
		 else tab[i].setBorder(raisedbevel);  
	 }
	// The bound length-2 = 27 stops the loop at 26, so "OmbrePortee" (27) and "hachures" (28)
	// never get a lowered border; pressing either one raises every colour button and leaves its
	// own border unchanged. For "Azur" (10), button 10 sinks and buttons 9, 11–14, 16, 17, 19, 20
	// and 22–25 are raised.
	if (iAppuyePtn >=9)
	for(int i=9; i < toolbarLabels.length-2; i++)
	 {
		 if(i==iAppuyePtn)
		 tab[i].setBorder(loweredbevel); 
		 else if(!toolbarLabels[i].equals("-"))
		tab[i].setBorder(raisedbevel);
	  	}//de for
 }//de la méthode
	

 
 }//de la classe
