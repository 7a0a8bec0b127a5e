/*
 * Opens a dialog for picking the number of branches of a star, from 5 to 16, shows a small preview
 * and, on O.K., adds the star to the main drawing. Both the preview and the final star go through
 * the static ModPartition and ModRectangle helpers. Their instances on the shared drawing panel
 * are created on first use. The static flags PetitePart, NouveauMeuble and NouveauChemin choose
 * where the star is drawn and whether a new figure is appended. Branch length and inner radius
 * stay fixed at 100 and 40.
 */
package dialog;

import herald.Herald8;

import java.awt.Color;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

import mod.ModPartition;
import mod.ModRectangle;

public class FrmEtoile extends JDialog implements ActionListener {

    BufferedImage MonImage;

    boolean ActiverClick = false;


    /**
     * Branch length and inner radius are passed to AjouterEtoile and are reset to these same
     * values before every use.
     */
    private double LgBranches = 100d;
    private double RayonInt = 40d;
    private int NbBranches = 0;
    
    private JLabel Label2 = new JLabel();
    private JLabel Label5 = new JLabel();
    private JButton Quitter;
    private JComboBox ComboRayonInt;
    private JComboBox ComboNbEtoile;
    private JPanel FrameNb = new JPanel();
    
    private JButton OK;
    private JLabel Label1 = new JLabel();
    private JComboBox ComboLgBranche;
    private DrawingPane PanneauImage;
    
    
	public FrmEtoile(JFrame parent,String title, boolean modal) {
	    super(parent, title, modal);
	    setSize(600,300);
	    setLocationRelativeTo( null );
	    setResizable(false);
	    // The window's close button does nothing; only Quitter and O.K. dispose the dialog.
	    setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);    
	    
	    
	    initialize();
        // With modal true, setVisible blocks until the dialog is disposed, so enableEvents and
        // FormLoad run only after it closes.
        setVisible( true );
        enableEvents();
        FormLoad();
      }
    

    public void initialize() {
        Container content = getContentPane();       
        // Null layouts: every component is placed and sized by hand in pixels.
        content.setLayout(null);
        content.add(FrameNb);
        FrameNb.setLayout(null);


        FrameNb.setVisible(true);
        FrameNb.setLocation(8,16);
        FrameNb.setSize(310,137);    
  
        ComboRayonInt = new JComboBox();	
        ComboNbEtoile = new JComboBox();
        ComboLgBranche = new JComboBox();
        
      	NbBranches = 5;
       
        // Adds the twelve choices "5" to "16"; NbBranches ends at 17 and is overwritten before
        // each use.
        while (NbBranches <=16) {
        	ComboNbEtoile.addItem(String.valueOf(NbBranches));
            NbBranches = NbBranches + 1;
        }
       
        
        
        FrameNb.add(ComboNbEtoile);
        
        ComboNbEtoile.setVisible(true);
        ComboNbEtoile.setLocation(210,16);
        ComboNbEtoile.setSize(81,21);
        // The listener is attached after the items are added, so selecting the first item while
        // filling does not trigger a preview.
        ComboNbEtoile.addActionListener(this);
        
        FrameNb.add(Label5);
        
        Label5.setText("Nombre de branches :");
        Label5.setVisible(true);
        Label5.setLocation(16,16);
        Label5.setSize(200,17);
        
        Quitter=new JButton("Quitter");
        content.add(Quitter);
        
        Quitter.setVisible(true);
        Quitter.setLocation(152,224);
        Quitter.setSize(89,33);
        Quitter.addActionListener(this);
        
        
        OK=new JButton("O.K.");
        content.add(OK);        
        OK.setVisible(true);
        OK.setLocation(32,224);
        OK.setSize(89,33);
        OK.addActionListener(this);
        
        PanneauImage = new DrawingPane();
        PanneauImage.setLocation(400,8);
        PanneauImage.setSize(122,153);
        
        content.add(PanneauImage);
    }
    
    private void FormLoad() {
         ActiverClick=false;
         NbBranches = 5;
         LgBranches = 100.0d;
         RayonInt = 40.0d;
    
        ActiverClick=true;
        System.out.println(" ActiverClick "+ActiverClick);
    
    }

    private void Quitter_Click() {
        this.dispose();
    }

    /**
     * Rebuilds the preview through ComboNbEtoile_Click, as ComboLgBranche_Click also does.
     */
    private void ComboRayonInt_Click() {
    ComboNbEtoile_Click();
            
    }


    private void ComboNbEtoile_Click() {
        
 		// ModRectangle is built with the panel's ModPartition, so mp must exist first; both are
 		// created only when missing and then reused.
 		if(Herald8.PanneauDessin.mp==null)			Herald8.PanneauDessin.mp=new ModPartition(Herald8.PanneauDessin);	
		if(Herald8.PanneauDessin.modrectangle==null)	Herald8.PanneauDessin.modrectangle=new ModRectangle(Herald8.PanneauDessin,Herald8.PanneauDessin.mp);    	
 		MonImage = new BufferedImage(121, 152, BufferedImage.TYPE_INT_RGB);
         
         // The combo holds only numeric strings, so parsing succeeds; e.g. choosing "8" draws an
         // eight-branch star.
         NbBranches = Integer.parseInt((String)ComboNbEtoile.getSelectedItem());
         
         LgBranches = 100.0d;
         RayonInt = 40.0d;
         //--------------rentrer les paramettres dans ModRectangle------------------
         Herald8.RapportPartition=120D/Herald8.LargeurBlasGabarit;
         // RapportPartition was just set to 120 over the template width, e.g. 0.5 for a 240-wide
         // template. PetitePart 0 is used for the preview, against 2 in OK_Click, and both
         // creation flags are cleared before drawing.
         Herald8.PetitePart=0;
         ModPartition.NouveauMeuble = false;
         ModPartition.NouveauChemin = false;	
         
         //---------------------Afficher l'image en preview------------------------------------------
        Graphics2D gP=(Graphics2D) MonImage.getGraphics();
        gP.setColor(Color.white);
        gP.fillRect(0, 0, MonImage.getWidth(), MonImage.getHeight());        
        // The background is traced first so the star is drawn over it into the 121 by 152 preview,
        // which DrawingPane paints at its origin.
        ModPartition.TracerFond(gP);      
        ModRectangle.AjouterEtoile(gP,NbBranches,LgBranches,RayonInt,"Etoile");	
        PanneauImage.repaint();
        
    }
    	 


    private void OK_Click() {

    	if(Herald8.PanneauDessin.mp==null)		Herald8.PanneauDessin.mp=new ModPartition(Herald8.PanneauDessin);	
		if(Herald8.PanneauDessin.modrectangle==null)	Herald8.PanneauDessin.modrectangle=new ModRectangle(Herald8.PanneauDessin,Herald8.PanneauDessin.mp);
		
        NbBranches = Integer.parseInt((String)ComboNbEtoile.getSelectedItem());
        LgBranches = 100.0d;
        RayonInt = 40.0d;
	
        Herald8.PetitePart = 2; //dessiner sur la grande carte           
        ModPartition.NouveauMeuble = false;
        ModPartition.NouveauChemin = false;
        // With a null graphics and PetitePart 2 the star goes to the large drawing; CreerChemin
        // follows, and the new figure is appended only if these calls set NouveauMeuble, which was
        // cleared just before so an earlier true cannot add it.
        ModRectangle.AjouterEtoile(null,NbBranches,LgBranches,RayonInt,"Etoile");    
    
        ModPartition.CreerChemin();
        if(ModPartition.NouveauMeuble)Herald8.PanneauDessin.figures.add(Herald8.PanneauDessin.NewFigure);        
         
        Herald8.PanneauDessin.repaint(); 
        this.dispose();

    }


    private void ComboLgBranche_Click() {
        ComboNbEtoile_Click();
    }

    /**
     * Dispatches on the event source; events from any other component are ignored.
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getSource()==Quitter) {Quitter_Click();}
        else if (e.getSource()==ComboNbEtoile) {ComboNbEtoile_Click();}	 
        else if (e.getSource()==OK) {OK_Click();}		
    }
        

    public void enableEvents()
     {
    
    }

    public class DrawingPane extends JPanel
    {
        protected void paintComponent(Graphics g)
       {
              super.paintComponent(g);
              int x = 0;
              int y = 0;
              // A white outline is drawn, then the preview image if one has been built, so the
              // panel stays blank before the first combo selection.
              g.setColor(Color.white); g.drawRect(0, 0, getWidth(), getHeight());

              if(MonImage!=null )
           {
                    x = 0;
                    y = 0            ;       
    
                    g.drawImage(MonImage, x, y, this);
             }
        }
    }
    
}
