/*
 * Shows a three-column grid of thumbnail images of charges read from the Dico table through
 * h.conBr, and on a click adds the chosen charge to the drawing panel held by the shared Herald8
 * object. ListMeubles_Click fills the parallel arrays NomFichier, LeNumeroAuto, MonImage and
 * RectRedim, sets NbMeubles and repaints. paintComponent then draws each image with its name
 * wrapped on two lines. The Appuyeur listener turns a click into an array index and calls
 * CopierDansBlason, which opens that charge's SVG, selects it and, for motto subgroups, lays text
 * along a straight band or an arc using per-index geometry tables. Clicks do nothing until a
 * listing has set NbMeubles above zero. LectGroupe, LectIndex and ListSousGroupe fill h's combo
 * boxes and list model, filtered by h.TypeBl.
 */
package pan;

import herald.Herald8;
import herald.Meuble;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontFormatException;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class PanneauMeubles2 extends JPanel {

	/**
	 * Record the subgroup and keyword of the latest listing; they are stored before the query
	 * runs, so they change even if it then fails.
	 */
	public String SousGroupeSauv="";
	public String MotCleSauv="";

	Herald8 h;
	/**
	 * Used to turn a glyph's polar angle into the rotation passed to TabDevise in the two arc
	 * layouts.
	 */
	double  halfPi=Math.PI/2.0;

	String[] sizes = {"6", "8", "10", "11", "12", "14", "16", "18", "20", "22","24","26","28","30","32","34","36","40","44","48"};
	String[] styles = {"Normal","Gras","Italique","Gras et Italique"};

	/**
	 * Straight-motto geometry read by AffDevise, indexed by the clicked cell index (0 to 4): band
	 * height and width, plus two X/Y offsets summed to find the band's top-left corner.
	 */
	int[] DevHeight={41,54,81,68,62};
	int[] DevWidth= {558,807,600,647,1325};
	
	int[] DevX={36,82,297,188,81};
	int[] DevY={53,116,95,139,88};
	int[] DevXContBlanc={-22,-183,-264,-210,-452};
	
	int[] DevYContBlanc={364,289,306,299,289};
	int[] DevLContBlanc={640,962,1124,1015,1500};
	int[] DevHContBlanc={113,263,229,244,263};
	/**
	 * Reference width of each arc layout; the selected figure's width divided by this gives
	 * Rapport, the scale applied to every radius and offset below.
	 */
	int[] LargDevPaint={1610,1325,1381,1326,1389};
	
	/**
	 * Arc geometry per index: devX/devY shift the reference circle centre into figure coordinates,
	 * rayon is the outer radius and HautEntreRayons the band height between the two radii.
	 * CopierDansBlason checks indices against rayon.length, so every array here needs five
	 * entries.
	 */
	double[] devX={10,55,157,50,150};
	double[] devY={1009,1021,985,37,16};
	int[] rayon={720,825,835,825,835};
	Point2D.Double[] centre=new Point2D.Double[5];
	Point2D.Double[] PaGauche=new Point2D.Double[5];
	int[] HautEntreRayons={100,126,140,126,140};
	

	/**
	 * Size of each thumbnail image; larg also sets the width limit for the wrapped name in
	 * paintComponent.
	 */
	public int larg = 150;
	public int haut = 174;
	/**
	 * Grid pitch used by both painting and click hit-testing; with the same values as larg and
	 * haut, the thumbnails tile without gaps.
	 */
	int DeltaMeublesX=150,DeltaMeublesY=174;
	int NBImLarg=3;
	int NbLettres=23;
	/**
	 * Parallel arrays indexed by grid position; ListMeubles_Click keeps at most 100 entries to
	 * stay within them.
	 */
	String[] NomFichier=new String[100];
	String[] LeNumeroAuto=new String[100];
	BufferedImage[] MonImage=new BufferedImage[100];
	Rectangle2D[] RectRedim=new Rectangle2D[100];
	Font displayFont;
	/**
	 * Overwritten by both ListMeubles_Click and CopierDansBlason, so it holds the SVG name of
	 * whichever row was read last.
	 */
	String NomFichierSVG="";
	 /**
	  * Number of valid entries in the parallel arrays; both painting and the click listener stop
	  * at this bound.
	  */
	 int NbMeubles=0;
	public PanneauMeubles2(Herald8 h,int LargEcran,int HautEcran) {
		this.h=h;
		setPreferredSize(new Dimension(440, 4000));
		setBackground(Color.WHITE);
		addMouseListener(new Appuyeur());
		 displayFont = new Font("Serif", Font.ITALIC, 12);

		 // The arc arrays start with null slots, so these five points must be set before any arc
		 // layout runs.
		 centre[0]=new Point2D.Double(816,722);
		 centre[1]=new Point2D.Double(714,713);
		 centre[2]=new Point2D.Double(850,860);
		 centre[3]=new Point2D.Double(714,865);
		 centre[4]=new Point2D.Double(850,860);
		 PaGauche[0]=new Point2D.Double(227,1136);
		 PaGauche[1]=new Point2D.Double(162,1319);
		 PaGauche[2]=new Point2D.Double(224,1396);
		 PaGauche[3]=new Point2D.Double(162,244);
		 PaGauche[4]=new Point2D.Double(224,298);

}
/**
 * Cell i sits at column i%3 and row i/3. For example, i=4 gives x=150 and y=174, and the image is
 * drawn one pixel inside that corner.
 */
public void paintComponent(Graphics g) {
	super.paintComponent(g);
	int x = 0, y = 0;

	g.drawRect(0, 0, getWidth(), getHeight());
	g.setFont(displayFont);
	FontMetrics fm = g.getFontMetrics();
	
	
	for (int i = 0; i < NbMeubles ; i++) {
		if (MonImage[i] != null) {
			x = (i % NBImLarg) * DeltaMeublesX;
			y = (i / NBImLarg) * DeltaMeublesY;

			g.drawImage(MonImage[i], x + 1, y + 1, this);
			

			/*
			 * affiche le nom du meuble
			 */
			String SEPARATEUR=" ";
			
			// Words are added to Txt one by one, and Txt becomes line one while it measures at
			// most larg-5 = 145 px. Txt keeps growing, so once a word overflows, it and every
			// later word go to Txt2. Line two keeps the longest prefix of those that fits; the
			// rest are dropped.
			String conte = NomFichier[i]; // le paragraphe à placer dans le textarea
			String[] mots = conte.split(SEPARATEUR); // On considère un mot comme étant un caractère terminé par un espace
			String PremLigne="";
			String DeuxLigne="";
			String Txt="";
			String Txt2="";
				for (int j = 0; j < mots.length; j++) {
					Txt=Txt+mots[j]+" ";
					int stringWidth = fm.stringWidth(Txt);	
					if (stringWidth <= larg-5) PremLigne=Txt;
					else {
						Txt2=Txt2+mots[j]+" ";
						int stringWidth2 = fm.stringWidth(Txt2);
						if (stringWidth2 <= larg-5) {
							DeuxLigne=Txt2;
						}
					}
				}
				

			// Both lines are drawn over the lower part of the thumbnail, with baselines 20 and 5
			// px above the cell bottom.
			g.drawString(PremLigne, x + 5, y + haut-20);
			g.drawString(DeuxLigne, x + 5, y + haut-5);
			
			

		}
	}

}
/**
 * Clears h.SousGroupeLoc and h.sampleModel, then adds each distinct subgroup in order. Afterwards
 * h.SousGroupeLoc holds the last one, or stays empty when no row matches.
 */
public void ListSousGroupe(String Groupe) {
	 ResultSet Myrs = null;// curseur des resultats
	 
	 h.SousGroupeLoc="";
	 h.sampleModel.removeAllElements();
	
	String SG = "";
	String Query = "Select DISTINCT sousgroupe from Dico ";
	// TypeBl 0 selects CodeMotCle 6 and TypeBl 1 selects 7; any other value adds no where clause.
	if (h.TypeBl==0) Query = Query +  " where CodeMotCle=6  ";
	if (h.TypeBl==1) Query = Query +  " where CodeMotCle=7  ";
 
	// The group filter applies only when TypeBl is 0, which also guarantees the "and" follows a
	// where clause. "_Tous" is the catch-all entry that LectGroupe adds.
	boolean FiltreGroupe = h.TypeBl==0 && !(Groupe.equals("_Tous"));
	if (FiltreGroupe) Query = Query +  " and (groupe=? ) ";
	Query = Query + " order by sousgroupe ";
	
	
	int CptSG=0;
	try (PreparedStatement stmt = h.conBr.prepareStatement(Query)) {
		 if (FiltreGroupe) stmt.setString(1, Groupe);
		 Myrs = stmt.executeQuery ();
		CptSG=0;
			while (Myrs.next ()) { 
				SG = Myrs.getString("sousgroupe");
				h.SousGroupeLoc=SG;
				h.sampleModel.addElement(SG);
				CptSG++;
			}
			Myrs.close();
	} catch (SQLException e) {
		 // On failure the dialog shows the driver message and the full query text; the list model
		 // stays cleared, or holds whatever rows were added before the error.
		 JOptionPane.showMessageDialog(null, "Erreur "+e.getMessage()+" " + Query, "connexion",JOptionPane.WARNING_MESSAGE);
	}
}
	/**
	 * Does nothing while h.ActiverClickJList is false.
	 */
	public void ListMeubles_Click(String SousGroupe,String Motcle) {
	if (h.ActiverClickJList==false) return;
	
	SousGroupeSauv=SousGroupe;
	MotCleSauv=Motcle;
	h.SousGroupeLoc=SousGroupe;
	h.Epaisseur="";
	h.importMbdansOrn=true;

	ResultSet Myrs = null;// curseur des resultats
	
	String strAIouSVG="";
	NomFichierSVG="";
	String Query = "Select * from Dico ";
	
	String AncFichierSVG="";
	if (h.TypeBl==0) Query = Query +  " where CodeMotCle=6 ";
	else Query = Query +  " where CodeMotCle=7 ";

	
	
	// Each optional filter is added to the query and then bound below in the same order, through
	// the running param counter.
	if (!(SousGroupe.equals(""))) {
		Query = Query +  "and sousgroupe = ?  ";
	}
	if (!(Motcle.equals(""))) {
		Query = Query +  "and motcle = ?  ";
	}
	Query = Query + " order by NomFichier ";  
	
	int i=0;
	try (PreparedStatement stmt = h.conBr.prepareStatement(Query)) {
		 int param=1;
		 if (!(SousGroupe.equals(""))) stmt.setString(param++, SousGroupe);
		 if (!(Motcle.equals(""))) stmt.setString(param++, Motcle);
		 Myrs = stmt.executeQuery ();
		 i=0;
			// i counts kept entries, not rows. A skipped row still writes into slot i, and the
			// next kept row overwrites it.
			while (Myrs.next () && i<100  ) { 
				NomFichier[i]=Myrs.getString("NomFichier");
				LeNumeroAuto[i]=Myrs.getString("ID");
				MonImage[i]=new BufferedImage(larg, haut, BufferedImage.TYPE_INT_RGB);
				
				
				String Rep1=Myrs.getString("NomRepertoire");
				String Rep2=Myrs.getString("NomRepertBin");
				String s = File.separator;
				// The separator is forced to a forward slash whatever the platform.
				s="/";
				String Rep3=Rep1+s+Rep2;
				// These are set from every row read, so after the loop they hold the last row's
				// group and subgroup. CopierDansBlason later relies on those values.
				h.GroupeLoc=Myrs.getString("groupe");
				h.SousGroupeLoc=Myrs.getString("sousgroupe");
				NomFichierSVG=RsString(Myrs,"NomFichierSVG");
				if (i<100) {	
					// un meme fichier SVG n'est affiche qu'une fois de suite
					if (!(NomFichierSVG.equals("")) && NomFichierSVG.trim().equals(AncFichierSVG.trim())==false) {
				     
				           if (h.TypeBl==0) h.TypeOuv=2;
							 else h.TypeOuv=3;
				           
				           // Starts from a 600x800 default frame. The first load passes false as
				           // its ninth argument, and its RRedim, when non-null, replaces the frame
				           // before the second load passes true with the adjusted rectangle.
				           RectRedim[i]=new Rectangle2D.Double(0, 0, 600, 800);
				           
				           
				       	 h.PanneauDessin.amodulesvg.LoadPictureMeubleSVG(Rep3,NomFichierSVG,MonImage[i],larg, haut, true, NomFichier[i], RectRedim[i],false,true);

				           if (h.PanneauDessin.amodulesvg.RRedim!=null) RectRedim[i].setRect(h.PanneauDessin.amodulesvg.RRedim);
				       	   h.PanneauDessin.amodulesvg.LoadPictureMeubleSVG(Rep3,NomFichierSVG,MonImage[i],larg, haut, true, NomFichier[i], RectRedim[i],true,true);
						
						i++;
						
					

					} 
					// Updated for every row, skipped ones included, so the duplicate test always
					// compares against the row just before.
					AncFichierSVG= RsString(Myrs,"NomFichierSVG") ;
				}
					
			}
			// Reached only when the query succeeds; repaint below runs either way.
			NbMeubles=i;
			Myrs.close();
	} catch (SQLException e) {
		 JOptionPane.showMessageDialog(null, "Erreur "+e.getMessage()+" " + Query, "connexion",JOptionPane.WARNING_MESSAGE);
	}
	repaint();
	
	}

/**
 * Looks up the row whose ID was stored at listing time and reads only the first match. A row with
 * an empty SVG name adds nothing.
 */
public void CopierDansBlason(String LeNumeroA,int ind) {
	ResultSet Myrs = null;// curseur des resultats
	String strAIouSVG="";
	String strNomFichier="";
	
	String Query = "Select * from Dico where Id = "+LeNumeroA+" ";
	
	int i=0;
	try (Statement stmt = h.conBr.createStatement()) {
		 Myrs = stmt.executeQuery (Query);
		 i=0;
			if (Myrs.next () ) { 
				strAIouSVG=Myrs.getString("AIouSVG");
				NomFichierSVG=RsString(Myrs,"NomFichierSVG");
				strNomFichier=Myrs.getString("NomFichier");
				String NomMeuble=strNomFichier;
				String Rep1=Myrs.getString("NomRepertoire");
				String Rep2=Myrs.getString("NomRepertBin");
				String s = File.separator;
				s="/";
				String Rep3=Rep1+s+Rep2;
				// A null thickness is stored as an empty string.
				h.Epaisseur=Myrs.getString("epaisseur");
				if (h.Epaisseur==null) h.Epaisseur="";
				String Devise=h.TxtDev.getText();
				
				if ( !(NomFichierSVG.equals("")) ) {
				     if (h.TypeBl==0) h.TypeOuv=2;
					 else h.TypeOuv=3;
					 if (  !(NomFichierSVG.equals("")) ) {
						 // Reuses the RectRedim[ind] frame computed during listing. The group and
						 // subgroup passed are the values left in h by the listing.
						 h.PanneauDessin.amodulesvg.OuvrirMeubleSVG(false, null,Rep3,NomFichierSVG,true,null,NomMeuble,RectRedim[ind] ,true,true,true,h.GroupeLoc,h.SousGroupeLoc);
						 i++;
						 h.PanneauDessin.Fonc=0;
						 // Takes the last figure in the list as the one just opened, selects it,
						 // and resets Fonc to 0.
						 Meuble mb=h.PanneauDessin.figures.elementAt(h.PanneauDessin.figures.size()-1);
						 h.PanneauDessin.Selectionner(mb);
						 // h.SousGroupeLoc still holds the last listed row's subgroup, not this
						 // row's. The layout chosen therefore depends on the listing, and each one
						 // requires non-blank text.
						 if (h.SousGroupeLoc.equals("Devise") && ind<DevHeight.length && ! Devise.trim().equals("") ) AffDevise(ind);
						 // The geometry arrays have five entries, so the text is placed only for the
						 // charges that have one: ind 0 or 1 for a cri (ind+3), ind 0 to 4 otherwise.
						 if (h.SousGroupeLoc.equals("Cri") && ind+3<rayon.length && ! h.TxtCri.getText().trim().equals("")  ) AffCri(ind+3);
						 if (h.SousGroupeLoc.equals("Devise circulaire") && ind<rayon.length && ! Devise.trim().equals("")  ) AffDeviseCirculaire(ind);
					 }

				}
			}
			Myrs.close();
	} catch (SQLException e) {
		 JOptionPane.showMessageDialog(null, "Erreur "+e.getMessage()+" " + Query, "connexion",JOptionPane.WARNING_MESSAGE);
	}
	// The drawing panel is repainted even when no row matched or the query failed.
	h.PanneauDessin.repaint();

	}

/**
 * Lays the uppercased motto along the lower part of a circle. angle is half the span; at index 0,
 * M-N = (589,-414), so angle = -atan(589/-414) ≈ 0.958 rad.
 */
private void AffDeviseCirculaire(int ind) {
	
	String str=h.TxtDev.getText().toUpperCase();
	int glyphCount=str.length();
	if (glyphCount==0) return;
	int iSizeMax=60;

	
	 //Parametres initiaux
	 double drayon=rayon[ind];
	 double dHautEntreRayons=HautEntreRayons[ind];
	
	 h.PanneauDessin.RectRedim=h.PanneauDessin.figureSelectionnee.GetBounds();
	 
	 // Scale from reference drawing units to the selected figure's actual bounds.
	 Double Rapport = h.PanneauDessin.RectRedim.getWidth() / LargDevPaint[ind]; // Largeur du rectangle de la devise / largeur affectee a la devise sur le dessin
	 
	// Coordonnees du point A
	 Point2D.Double A = centre[ind];
	 Point2D.Double B = new Point2D.Double(centre[ind].getX(), centre[ind].getY() - drayon);
	 Point2D.Double M = centre[ind];
	 Point2D.Double N = PaGauche[ind];
	 
	 double angle = -Math.atan((M.getX() - N.getX()) / (M.getY() - N.getY()));
	 Double radius = Rapport * drayon; // rayon du blason
	 
	 Double HautEntreRayon = Rapport * dHautEntreRayons;
	 
	 // Arc length along the inner radius over 2·angle. At index 0 with Rapport 1: (720-100)·1.916
	 // ≈ 1188, and the text gets 90% of it, about 1069.
	 Double Arc = (radius - HautEntreRayon) * angle * 2.0;
	
	 //dimensions	
			Font font = new Font("Arial",Font.PLAIN,iSizeMax);
	     	FontRenderContext frc = new FontRenderContext(null, false, false);
	     	Rectangle2D rb = font.getStringBounds(str, frc);
	     	Double LargTxt= rb.getWidth();
	     	Double HautTxt= rb.getHeight();
	     	Double LargDev= Arc*0.9;
	     	double RapportLarg=LargDev/LargTxt;
	     	
	    	// Size 60 is scaled by target width over measured width, capped at 60 and truncated.
	    	// For example, a width of 400 at size 60 gives 60·1069/400 ≈ 160, which is capped to
	    	// 60.
	    	double dSize=iSizeMax*RapportLarg;
	    	
	    	if (dSize>iSizeMax) dSize=iSizeMax;
	    	int iSize=(int) dSize-0;
	    	
	    	
	    	font = new Font("Arial",Font.PLAIN,iSize);
			getFontMetrics(font);
			
	     	rb = font.getStringBounds(str, frc);
	     	LargTxt= rb.getWidth();
	     	HautTxt= rb.getHeight();
	     	Double RayonImpr=radius;
	     	// The baseline radius is the middle of the band, moved outward by 0.2 of the text
	     	// height.
	     	RayonImpr=RayonImpr-HautEntreRayon/2.0;
	     	
	     	RayonImpr=RayonImpr+0.4*HautTxt/2.0;
	 
	 // Draw curve
	 for (int i=0;i<glyphCount; i++) {

	        String car=str.substring(i, i+1);
	    	 
	    	 double theta=Math.PI ;
	    	 // Slots run evenly from 3π/2-angle to 3π/2+angle, centred straight below the centre
	    	 // because Y subtracts the sine. Each glyph takes the middle of its 1/n share.
	    	 theta=theta+(Math.PI-2.0*angle)/2.0;
	    	
	        
	     	theta=theta+2.0*angle*(i+0.5)/glyphCount;
	     	
	     	
	        	 
			 font.createGlyphVector(frc,car);
			 GlyphVector gv = font.createGlyphVector(frc,car);
	        	
	        	Double LargCar=gv.getLogicalBounds().getWidth();
	        	Double angleCar=Math.atan(LargCar/2.0/RayonImpr);
	        	// Steps back by the angle of half the glyph's width so the glyph is centred on its
	        	// slot rather than starting at it.
	        	theta=theta-angleCar;
	     
	        	Double XX =0.0;
	        	// Reference centre minus the devX/devY offset, scaled, plus the polar offset, then
	        	// shifted by the figure's top-left corner.
	        	XX=XX+centre[ind].getX()*Rapport;
	           	XX=XX-Rapport*devX[ind];
	           	XX=XX+RayonImpr*Math.cos(theta);


	           	Double YY =0.0;
	            
	            YY=YY+centre[ind].getY()*Rapport;
	            YY=YY-Rapport*devY[ind];
	            YY=YY-RayonImpr*Math.sin(theta);
	        
	            XX=XX+h.PanneauDessin.RectRedim.getX();
	            YY=YY+h.PanneauDessin.RectRedim.getY();
				Point2D.Double offset = new Point2D.Double(XX.doubleValue(), YY.doubleValue());
				
				// The rotation -(π/2+θ) equals -2π at the bottom point θ = 3π/2, so a glyph there
				// stands upright.
				h.PanneauDessin.amodulesvg.ad.TabDevise(car, -(halfPi + theta), offset, "Arial", iSize);
			
					
	 }
}

/**
 * Lays the uppercased cry along the top of the circle, for indices 3 or 4. At index 3, M-N =
 * (552,621), so angle = atan(0.889) ≈ 0.726 rad.
 */
private void AffCri(int ind) {
	String str=h.TxtCri.getText().toUpperCase();
	
	int glyphCount=str.length();
	if (glyphCount==0) return;
	int iSizeMax=60;

	
	 //Parametres initiaux
	 double drayon=rayon[ind];
	 double dHautEntreRayons=HautEntreRayons[ind];
	
	 h.PanneauDessin.RectRedim=h.PanneauDessin.figureSelectionnee.GetBounds();
	 
	 Double Rapport = h.PanneauDessin.RectRedim.getWidth() / LargDevPaint[ind]; // Largeur du rectangle de la devise / largeur affectee a la devise sur le dessin
	 
	// Coordonnees du point A
	 Point2D.Double A = centre[ind];
	 Point2D.Double B = new Point2D.Double(centre[ind].getX(), centre[ind].getY() - drayon);
	 Point2D.Double M = centre[ind];
	 Point2D.Double N = PaGauche[ind];
	 
	 double angle = Math.atan((M.getX() - N.getX()) / (M.getY() - N.getY()));
	 Double radius = Rapport * drayon; // rayon du blason
	 
	 Double HautEntreRayon = Rapport * dHautEntreRayons;
	 
	 Double Arc = (radius - HautEntreRayon) * angle * 2.0;
	
	 //dimensions	
			Font font = new Font("Arial",Font.PLAIN,iSizeMax);
	     	FontRenderContext frc = new FontRenderContext(null, false, false);
	     	Rectangle2D rb = font.getStringBounds(str, frc);
	     	Double LargTxt= rb.getWidth();
	     	Double HautTxt= rb.getHeight();
	     	// The cry gets 70% of the arc. At index 3 with Rapport 1, that is (825-126)·1.452·0.7
	     	// ≈ 710.
	     	Double LargDev= Arc*0.7;
	    	Double HautDev= HautEntreRayon-5.0;
	     	double RapportLarg=LargDev/LargTxt;
	     	
	    	double dSize=iSizeMax*RapportLarg;
	    	
	    	if (dSize>iSizeMax) dSize=iSizeMax;
	    	int iSize=(int) dSize-0;
	    	
	    	
	    	font = new Font("Arial",Font.PLAIN,iSize);
			getFontMetrics(font);
			
	     	rb = font.getStringBounds(str, frc);
	     	LargTxt= rb.getWidth();
	     	HautTxt= rb.getHeight();
	     	Double RayonImpr=radius;
	     	RayonImpr=RayonImpr-HautEntreRayon/2.0;
	     	// The two subtractions together move the baseline inward by 0.45 of the text height
	     	// from the band's middle.
	     	RayonImpr=RayonImpr-HautTxt*0.1/2.0;
	     	RayonImpr=RayonImpr-HautTxt*0.8/2.0;
	 
	 // Draw curve
	 for (int i=0;i<glyphCount; i++) {

	        String car=str.substring(i, i+1);
	    	 
	    	 double theta=2.0*angle ;
	    	 // Slots run from π/2+angle down to π/2-angle, so the glyphs go left to right across
	    	 // the top, centred at π/2.
	    	 theta=theta+(Math.PI-2.0*angle)/2.0;
	    	 theta=theta-2.0*angle*(i+0.5)/glyphCount;
	     	
	     	
	        	 
			 font.createGlyphVector(frc,car);
			 GlyphVector gv = font.createGlyphVector(frc,car);
	        	
	        	Double LargCar=gv.getLogicalBounds().getWidth();
	        	Double angleCar=Math.atan(LargCar/2.0/RayonImpr);
	        	// The half-glyph correction is added here because theta decreases from one glyph
	        	// to the next.
	        	theta=theta+angleCar;
	     
	        	Double XX =0.0;
	        	XX=XX+centre[ind].getX()*Rapport;
	           	XX=XX-Rapport*devX[ind];
	           	XX=XX+RayonImpr*Math.cos(theta);


	           	Double YY =0.0;
	            
	            YY=YY+centre[ind].getY()*Rapport;
	            YY=YY-Rapport*devY[ind];
	            YY=YY-RayonImpr*Math.sin(theta);
	        
	            XX=XX+h.PanneauDessin.RectRedim.getX();
	            YY=YY+h.PanneauDessin.RectRedim.getY();
				Point2D.Double offset = new Point2D.Double(XX.doubleValue(), YY.doubleValue());
				
				// The rotation π/2-θ is zero at the top point θ = π/2.
				h.PanneauDessin.amodulesvg.ad.TabDevise(car, halfPi - theta, offset, "Arial", iSize);
			
					
	 }
}

/**
 * Spreads the uppercased motto over a straight band of width DevWidth[ind], one equal slot per
 * letter.
 */
private void AffDevise(int ind) {
	String str=h.TxtDev.getText().toUpperCase();
	int glyphCount=str.length();
	if (glyphCount==0) return;
	double dDevHeight=DevHeight[ind];
	double dDevWidth= DevWidth[ind];
	
	double dDevYContBlanc=DevYContBlanc[ind];
	double dDevY=DevY[ind];
	double dDevXContBlanc=DevXContBlanc[ind];
	double dDevX=DevX[ind];
	
	int iSizeMax=60;
	int dSizeMax=60;
	
	int TypeFont=1;
	
	Font font = new Font("Arial",Font.PLAIN,iSizeMax);
	
	String fontFamily = "Arial";
	 
	//dimensions
		FontRenderContext frc = new FontRenderContext(null, false, false);
     	Rectangle2D rb = font.getStringBounds(str, frc);
     	double LargTxt= rb.getWidth();
     	double HautTxt= rb.getHeight();
     	double HautDev= dDevHeight;
    	double LargDev=dDevWidth;
    	// Targets 90% of the band width. For example, at index 0 (558 px), text measuring 800 at
    	// size 60 gives 60·502.2/800 ≈ 37.7, truncated to 37.
    	double RapportLarg=LargDev*0.9/LargTxt;
    	double dSize=iSizeMax*RapportLarg;
    	if (dSize>iSizeMax) dSize=iSizeMax;
    	int iSize=(int) dSize-0;
    
    	
    	
		// Affiche la devise
    	if (TypeFont==1) {
    		font = new Font("Arial",Font.PLAIN,iSize);
    		
    		fontFamily = "Arial";
    	}
    	if (TypeFont==2) {
    		fontFamily="BITCBLKAD";
    		FileInputStream ttf1;
			try {
				ttf1 = new FileInputStream(new File("BITCBLKAD.ttf"));
				font = new Font ((Font.createFont(Font.TRUETYPE_FONT, ttf1)).getFamily(), Font.BOLD, iSize);
				 
		    	
			} catch (FileNotFoundException e) {
				
				e.printStackTrace();
			} catch (FontFormatException e) {
				
				e.printStackTrace();
			} catch (IOException e) {
				
				e.printStackTrace();
			}
			
    	}
    	
		
     	rb = font.getStringBounds(str, frc);
     	LargTxt= rb.getWidth();
    	HautTxt= rb.getHeight();
    	GlyphVector glyphVector = font.createGlyphVector(frc, str);
    	FontMetrics metrics = getFontMetrics(font);
    	double descent = metrics.getDescent();
    	float advancex=0.0f;
    	
		double YY=dDevYContBlanc+ dDevY;
    	// Centres the text box vertically in the band, then moves down to the baseline by
    	// subtracting the descent from the box height.
    	YY=YY+(dDevHeight-HautTxt)/2.0;
    	// Det decalage
    	YY=YY+HautTxt-descent;
    
    	double XX=dDevXContBlanc+ dDevX;
    	
    	
    	// Adds the figure's offsets taken from amodulesvg; the straight band is not multiplied by
    	// Rapport.
    	XX+= h.PanneauDessin.amodulesvg.GaucheXXFig;
    	YY+= h.PanneauDessin.amodulesvg.HautYYFig;
    	
    	// Starts at the first slot's centre. With six letters at index 0, slots are 93 px wide,
    	// and the first centre is 46.5 px in.
    	XX=XX+0.5*LargDev/glyphCount;
    	double InterLettre=(LargDev-LargTxt)/glyphCount;
		for (int i=0;i<glyphCount; i++) {
			glyphVector.getGlyphMetrics(i);
   			Double XX2=XX;
     	
				GlyphVector gv = font.createGlyphVector(frc,str.substring(i, i+1));
        		// Each glyph's origin is moved left by half its logical width so it is centred on
        		// its slot.
        		XX2=XX2-gv.getLogicalBounds().getWidth()/2.0;
 
 	 
     			Point2D.Double offset = new Point2D.Double(XX2.doubleValue(), YY);
     			
     			h.PanneauDessin.amodulesvg.ad.TabDevise(str.substring(i, i+1), 0.0, offset, fontFamily, iSize);
     			XX=XX+LargDev/glyphCount;
    	}
    	
}
/**
 * Lowercases first so accented capitals are then matched by the lowercase replacements. For
 * example, "Croix d'Or (ancrée)" becomes "croix_d_or__ancree_".
 */
private String RemplacerCarSpeciaux(String LeChamp) {
	
	String LeNomFichier =LeChamp.toLowerCase();
	LeNomFichier=LeNomFichier.replace("`", "_");
	LeNomFichier=LeNomFichier.replace("'", "_");
	LeNomFichier=LeNomFichier.replace("é", "e");
	LeNomFichier=LeNomFichier.replace("è", "e");
	LeNomFichier=LeNomFichier.replace("à", "a");
	LeNomFichier=LeNomFichier.replace(" ", "_");
	LeNomFichier=LeNomFichier.replace("ê", "e");
	LeNomFichier=LeNomFichier.replace("â", "a");
	LeNomFichier=LeNomFichier.replace("(", "_");
	LeNomFichier=LeNomFichier.replace(")", "_");
	LeNomFichier=LeNomFichier.replace("î", "i");
	LeNomFichier=LeNomFichier.replace("ù", "u");
	LeNomFichier=LeNomFichier.replace("ï", "i");
	LeNomFichier=LeNomFichier.replace("i", "i");
	LeNomFichier=LeNomFichier.replace("ç", "c");
	LeNomFichier=LeNomFichier.replace(",", "");
	
	LeNomFichier=LeNomFichier.replace("*", "");
	LeNomFichier=LeNomFichier.replace("<", "");
	LeNomFichier=LeNomFichier.replace(">", "");
	LeNomFichier=LeNomFichier.replace(",", "");
	LeNomFichier=LeNomFichier.replace(";", "");
	LeNomFichier=LeNomFichier.replace("\"", "");
	LeNomFichier=LeNomFichier.replace("\n", "");

	return(LeNomFichier);

}
	class Appuyeur extends MouseAdapter {
	    public void mouseClicked(MouseEvent me) {
	    Point2D.Double ptM = new Point2D.Double(me.getX(), me.getY());
	    // Inverts the paint layout: a click at (320,200) gives column 2 and row 1, so index 5.
	    // Indices at or beyond NbMeubles are ignored.
	    int inXD=me.getX()/DeltaMeublesX;
	    int inYD=me.getY()/DeltaMeublesY;
	    int ind=inYD*NBImLarg+inXD;
	    
	    if (ind<NbMeubles) CopierDansBlason(LeNumeroAuto[ind],ind);
	    
	      }
	   }
	
	  /**
	   * Returns an empty string for SQL NULL, and also when getString throws, for instance on a
	   * missing column.
	   */
	  public static String RsString(ResultSet MonRs, String MonChamp) {
			String MonResultat = "";
			try {
				MonResultat = MonRs.getString(MonChamp);
				if (MonRs.wasNull()) {
					MonResultat = "";
				}
			} catch (SQLException e) {
			}
			return (MonResultat);
		}
		public void LectGroupe(String Groupe) {
			String GroupeLoc="";
			ResultSet Myrs = null;
			// For TypeBl 0, "_Tous" goes first; ListSousGroupe treats it as no group filter.
			h.Combog.removeAllItems();
			int IndexGroupe=0;
			String Query = "Select DISTINCT groupe from Dico ";
				if (h.TypeBl==0) Query = Query +  " where CodeMotCle=6  ";
				else Query = Query +  " where CodeMotCle=7  ";
			
				Query = Query + " order by groupe ";
			
			
			int CptG=0;
			if (h.TypeBl==0) {h.Combog.addItem("_Tous");CptG++;}
			try (Statement stmt = h.conBr.createStatement()) {
				Myrs = stmt.executeQuery (Query);
				CptG=0;
					while (Myrs.next () ) { 
					GroupeLoc = Myrs.getString("groupe");
					h.Combog.addItem(GroupeLoc);
					if ( Groupe.equals(GroupeLoc)) {
						IndexGroupe=CptG;
					}
				CptG++;
				}
				Myrs.close();
			} catch (SQLException e) {
				 JOptionPane.showMessageDialog(null, "Erreur "+e.getMessage()+" " + Query, "connexion",JOptionPane.WARNING_MESSAGE);
			}
			// The first entry is always selected, which is "_Tous" when TypeBl is 0.
			h.Combog.setSelectedIndex(0);
		}
		public void LectIndex() {
			ResultSet Myrs = null;
			// Fills h.ComboIndex with the distinct keywords of the current TypeBl, in order.
			h.ComboIndex.removeAllItems();
			String Query = "Select DISTINCT motcle from Dico ";
			if (h.TypeBl==0) Query = Query +  " where (CodeMotCle=6 ) ";
			else Query = Query +  " where (CodeMotCle=7 ) ";
			Query = Query + " order by motcle ";
			int CptSG=0;
			try (Statement stmt = h.conBr.createStatement()) {
				 Myrs = stmt.executeQuery (Query);
				CptSG=0;
					while (Myrs.next () ) { 
						String Localmc = Myrs.getString("motcle");
						// les mots cles finissant par "_" ne sont pas listes
						if (Localmc.endsWith("_") ) {
				}
					else {
					h.ComboIndex.addItem(Localmc);
					CptSG++;
				}
				}
				Myrs.close();
			} catch (SQLException e) {
				 JOptionPane.showMessageDialog(null, "Erreur "+e.getMessage()+" " + Query, "connexion",JOptionPane.WARNING_MESSAGE);
			}
			
		}
		
		/**
		 * Paints white straight onto the screen outside paintComponent. The arrays and NbMeubles
		 * are left as they are, so the next repaint draws the thumbnails again.
		 */
		public void effacer() {
		    Graphics g = getGraphics();
		    int x = 0, y = 0;

		    g.setColor(Color.white);
		    g.fillRect(0, 0, getWidth(), getHeight()); 
		  }
}
