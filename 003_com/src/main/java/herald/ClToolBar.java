/*
 * Builds a floating horizontal toolbar of icon buttons from parallel arrays that share the same
 * index, and puts a 10-pixel strut wherever the label is "-". Every button forwards its action
 * event to the Herald8 instance given to the constructor, which tells actions apart by the command
 * string taken from toolbarAction.
 */
package herald;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.net.URL;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JToolBar;

public class ClToolBar extends JToolBar implements ActionListener
{

	private Herald8 xmbar;
	/**
	 * Component indices for setEnabled. They match the label positions because each separator
	 * strut is also added as one component; for example, index 7 is "Couper".
	 */
	public int CUT = 7;
	  public int COPY = 8;
	  public int PASTE = 9;
	  
	  public int DEVANT = 11;
	  public int DERRIERE = 12;
	  public int ANNULER = 14;
	  public int REFAIRE = 15;
	  
	
   private final String[] imageFiles
            = {"new.png", "open.png",
               "save.png", "", "insert_image.png",
               "partition.png","",
              		"cut.png","copy.png","paste.png","",
                    "move_forward.png","move_backward.png","","undo.png",
                    "redo.png","","retourner.png","","print.png","","france.png","uk.png","","help.png"} ;
	
	/**
	 * Only the first toolbarLabels.length entries are read; the remaining values are never used.
	 */
	private final boolean[] imageVisible  //si l'image est visible	
			= {true, true, true, true, true, true, true,
					true, true, true, true, true, true, true, 
					true, true, true, true,true, true, true, 
					true, true, true, true,  true, true, true, true};
	
	private final String[] toolbarLabels
           ={"Nouveau","Ouvrir","Enregistrer_sous","-","Meubles", "Partition", "-", "Couper","Copier", "Coller", "-","Avant","Arrière","-","Annuler","Refaire","-","Retourner","-",
        	  "Imprimer","-","French","English","-","Aide"};
             
   private final String[] toolbarAction
           ={"Nouveau","Ouvrir","Enregistrer_sous","-","Ajouter un dessin", "Partition", "-", "Couper","Copier", "Coller", "-","Premier_plan","Arriere_plan","-","Annuler","Refaire","-","Retourner","-",
        	  "Apercu","-","France","Anglais", "-", "Aide"};

   public ClToolBar(Herald8 xmb)
   {//construction de la toolbar
      xmbar = xmb;  //la toolbar est définie dans Herald8 
		for (int i=0; i<toolbarLabels.length; i++)
		{//***pour chaque libelle
			JButton bouton1 = new JButton();
			// For separators, the JButton created just above is discarded.
			if (toolbarLabels[i].equals("-"))
			{add(Box.createHorizontalStrut(10));}
			else
			{bouton1.setActionCommand(toolbarAction[i]);
			 bouton1.setToolTipText(toolbarLabels[i]);
			 // Icons are looked up on the classpath relative to this class's package; a missing
			 // file only prints a message and leaves the button without an icon.
			 URL imageURL 
			     = ClToolBar.class.getResource
			                       ("img1/"+imageFiles[i]);
			 if (imageURL != null)
			  bouton1.setIcon(new ImageIcon(imageURL,toolbarLabels[i]));
			  else
			  System.out.println("Erreur image "+imageFiles[i]);
			bouton1.addActionListener(this);
			
			bouton1.setVisible(imageVisible[i]);
			
			add(bouton1);}
         }
		add(Box.createHorizontalGlue());
	setFloatable(true);
   }
   
   
   
	  
	
	/**
	 * Overloads JComponent.setEnabled(boolean) rather than overriding it. Num must point at a
	 * button: a strut index throws ClassCastException, and an invalid index makes
	 * getComponentAtIndex return null, so the call then throws NullPointerException.
	 */
	public void setEnabled(int Num, boolean Disp)
		{//on rend le bouton disponible ou indisponible
			JButton jj = (JButton) getComponentAtIndex(Num);
			jj.setEnabled(Disp);
		}
   
       @Override
       public void actionPerformed(ActionEvent event)
   {
		xmbar.actionPerformed(event);
   }
   
   
	public void itemStateChanged(ItemEvent e)
	{}
}
