package herald;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import javax.swing.JTree;

/**
 * A charge stored as a tree of Chemin nodes under TopPath. GouP marks each node: "g" for a group,
 * "p" for a path, "i" for an image, "t" for a texture.
 */
public class Meuble {
	public String NomMeuble;
	public String Groupe = ""; // champ du Groupe d'appartenece  //$NON-NLS-1$
	public String SousGroupe = ""; // champ du Sous Groupe d'appartenence //$NON-NLS-1$
	public boolean IsImage = false;

	float LE=-1; // Largeur d'épaisseur de trait des chemins du Meuble  
	
	int IndCoul = 0;
	int NumPath = 0;
	int niveau = 0;

	boolean chTr = false; //changer la transparence des chemins du Meuble			 

	public JTree LesPath = null;
	
	public Chemin TopPath = null;
	
	public Meuble(String nommeuble, String groupe, String sousgroupe)
	{
		NomMeuble=nommeuble;
		Groupe=groupe;
		SousGroupe=sousgroupe;
		IsImage = false;
		// The root is a group whose id is the charge name. The JTree wraps this same node.
		TopPath= new Chemin("g",nommeuble); //$NON-NLS-1$
		TopPath.setId(NomMeuble);
		LesPath = new JTree(TopPath);
	}

	public void setImage(Image im,int x,int y,int LIm,int HIm,String NomFichier)
	{
		IsImage = true;
		Chemin ch=new Chemin("i",im,x,y,LIm,HIm,NomFichier); //$NON-NLS-1$
		TopPath.add(ch);
	}
	public void dessiner(Graphics2D g)
	{
		if (LesPath!=null) {
			walkdessiner(TopPath, g);
		}
	}
	/**
	 * Each node is drawn before its children, and siblings are drawn in order, so later nodes
	 * paint over earlier ones.
	 */
	protected void walkdessiner(Chemin ClCh, Graphics2D g) {
		int cc=ClCh.getChildCount();
		for (int i=0;i<cc;i++) {
			//On teste si le chemin est un image ou path ou texture 
			Chemin child = (Chemin) ClCh.getChildAt(i);
			if (child.GouP.equals("p")) {//$NON-NLS-1$
				child.dessiner(g);
			}
			if (child.GouP.equals("i")) {//$NON-NLS-1$
				child.dessiner(g);
			}
			if (child.GouP.equals("t")) {//$NON-NLS-1$
				child.dessiner(g);
			}
			if (!child.isLeaf()) {
				walkdessiner(child, g);
			}
		} 
	}
	/**
	 * Returns the topmost path or image under the point, or null. Children are visited from last
	 * to first because the last drawn is on top. Textures are never hit.
	 */
	protected Chemin walkcontains(Chemin ClCh, Point2D point) {
		Chemin ch=null; 

		int cc=ClCh.getChildCount();
		int iDemar=cc-1;
		// niveau counts calls on this instance. Starting from 0, it equals 1 only on the first
		// call.
		niveau++;
		
		//commencer à visiter à partir du deux1ieme fils Item si, c'est un bouclier unifié
		
		if ((Herald8.TypeBl==1)&&(niveau==1)&&(!ClCh.clippath.equals(""))) //$NON-NLS-1$
			iDemar=cc-2;
		else
			iDemar=cc-1; 
		
		//On teste si le point est dans le Child
		for (int i=iDemar;i>=0;i--) {
			Chemin child = (Chemin) ClCh.getChildAt(i);
			
			//On teste si le chemin est un path ou image
			if (child.GouP.equals("p") || child.GouP.equals("i")) {//$NON-NLS-1$ //$NON-NLS-2$
				boolean ret= child.contains(point);
		    	if (ret) {
					return child;
		    	}
			}
				
			if (child.GouP.equals("g")) {//$NON-NLS-1$
				ch=walkcontains(child, point);
				if (ch!=null) {
					return ch;
				}
			}
		}
		return ch;
	}
	/**
	 * NumPath holds the index of the current top-level child. Every node below that child is drawn
	 * with the same index.
	 */
	public void RemplirEtDessiner(Graphics2D g, boolean AffHachures,boolean cache,int TypeRemplir,boolean antialias,int NumMb) {
		if (LesPath!=null) {			
			int cc=TopPath.getChildCount();
			for (int i=0;i<cc;i++) {
				NumPath=i;
				Chemin child = (Chemin) TopPath.getChildAt(i);				
				if (child.GouP.equals("p")||child.GouP.equals("i")||child.GouP.equals("t")) {//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					child.RemplirEtDessiner(g, AffHachures,cache,TypeRemplir,antialias,NumMb,NumPath);
				}
				if (!child.isLeaf()) {
					walkRemplirEtDessiner(child, g, AffHachures,cache,TypeRemplir,antialias, NumMb);
				}
			}
		}
	}
	protected void walkRemplirEtDessiner(Chemin ClCh, Graphics2D g, boolean AffHachures,boolean cache,int TypeRemplir,boolean antialias,int NumMb) {
		int cc=ClCh.getChildCount();
		for (int i=0;i<cc;i++) {
			Chemin child = (Chemin) ClCh.getChildAt(i);
			//On teste si le chemin est un path ou image ou texture 
			if (child.GouP.equals("p")||child.GouP.equals("i")||child.GouP.equals("t")) {//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				child.RemplirEtDessiner(g, AffHachures,cache,TypeRemplir,antialias,NumMb,NumPath);
			}
			if (!child.isLeaf()) {
				walkRemplirEtDessiner(child, g, AffHachures,cache,TypeRemplir,antialias,NumMb);
			}
		} 
	}

	//Visualiser les écussons en surlignement
	public void RemplirEtDessinerPlusEpais(Graphics2D g, boolean AffHachures) {
		if (LesPath!=null) {
			walkRemplirEtDessinerPlusEpais(TopPath, g, AffHachures);
		}
	}
	protected void walkRemplirEtDessinerPlusEpais(Chemin ClCh, Graphics2D g, boolean AffHachures) {
		int cc=ClCh.getChildCount();
		for (int i=0;i<cc;i++) {
			Chemin child = (Chemin) ClCh.getChildAt(i);
			//On teste si le chemin est un path ou image ou texture 
			if (child.GouP.equals("p")||child.GouP.equals("i")||child.GouP.equals("t")) {//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				child.RemplirEtDessinerPlusEpais(g, AffHachures);
			}
			if (!child.isLeaf()) {
				walkRemplirEtDessinerPlusEpais(child, g, AffHachures);
			}
		} 
	}
	public String information()
	{
		return NomMeuble;
	}
	/**
	 * Returns null when the tree holds no path or image. Textures do not widen the bounds.
	 */
	public Rectangle2D GetBounds() {
		Rectangle2D dest = null;
		if (LesPath!=null) {
			//Union des bords de tous les chemins et images du Meuble
			dest = walkGetBounds(TopPath, dest);
		}
		return dest;
	}
	/**
	 * dest is copied so the caller's rectangle is never changed. For example, (0,0,10,10) joined
	 * with a child at (20,0,5,5) gives (0,0,25,10). The union with dest3 repeats nothing, because
	 * dest3 already includes dest2.
	 */
	protected Rectangle2D walkGetBounds(Chemin ClCh, Rectangle2D dest) {
		Rectangle2D dest2 = null;
		if (dest==null) {
			dest2 = null;
		} else {
			dest2 = new Rectangle2D.Double(dest.getX(),dest.getY(),dest.getWidth(),dest.getHeight());
		}
		int cc=ClCh.getChildCount();
		for (int i=0;i<cc;i++) {
			Chemin child = (Chemin) ClCh.getChildAt(i);
			//On teste si le chemin est un path  ou image				
			if (child.GouP.equals("p")||child.GouP.equals("i")) {//$NON-NLS-1$ //$NON-NLS-2$
				Rectangle2D rr = child.GetBounds2D(); 
				if (dest2==null) {
					dest2 = rr;
				} else {
					dest2 = dest2.createUnion(rr);
				}
			}
			if (!child.isLeaf()) {
				Rectangle2D dest3 = walkGetBounds(child, dest2);
				if (dest2==null) {
					dest2 = dest3;
				} else {
					dest2 = dest2.createUnion(dest3);
				}
			}
		}
		return dest2;
	}

	public void translater(double dx, double dy) {
		if (LesPath!=null) {
			walktranslater(TopPath, dx, dy);
		}
	}
	protected void walktranslater(Chemin ClCh, double dx, double dy) {
		int cc=ClCh.getChildCount();
		for (int i=0;i<cc;i++) {
			Chemin child = (Chemin) ClCh.getChildAt(i);
			//On teste si le chemin est un path ou image ou texture 
			if (child.GouP.equals("p")||child.GouP.equals("i")||child.GouP.equals("t")) {//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				child.translater(dx, dy);
			}
			if (!child.isLeaf()) {
				walktranslater(child, dx, dy);
			}
		}
	}
	public void scale(Double scalex, Double scaley) {
		if (LesPath!=null) {
			walkscale(TopPath, scalex, scaley);
		}
	}
	protected void walkscale(Chemin ClCh, Double scalex, Double scaley) {
		int cc=ClCh.getChildCount();
		for (int i=0;i<cc;i++) {
			Chemin child = (Chemin) ClCh.getChildAt(i);
			//On teste si le chemin est un path ou image ou texture 
			if (child.GouP.equals("p")) {//$NON-NLS-1$
				child.scale(scalex, scaley);
			}
			if (child.GouP.equals("i")) {//$NON-NLS-1$
				child.scale(scalex, scaley);
			}
			if (child.GouP.equals("t")) {//$NON-NLS-1$
				child.scale(scalex, scaley);
			}
			if (!child.isLeaf()) {
				walkscale(child, scalex, scaley);
			}
		}
	}
	public void tourner(Double theta) {
		if (LesPath!=null) {
			walktourner(TopPath, theta);
		}
	}
	/**
	 * Only paths are rotated. Images and textures keep their orientation.
	 */
	protected void walktourner(Chemin ClCh, Double theta) {
		int cc=ClCh.getChildCount();
		for (int i=0;i<cc;i++) {
			Chemin child = (Chemin) ClCh.getChildAt(i);
			//On teste si le chemin est un path  
			if (child.GouP.equals("p")) {//$NON-NLS-1$
				child.tourner(theta);
			}
			if (!child.isLeaf()) {
				walktourner(child, theta);
			}
		}
	}
	public void setIndCoul(int IndCoul) {
		if (LesPath!=null) {
			walksetIndCoul(TopPath, IndCoul);
		}
	}
	/**
	 * Paths with IndexCoul 8 keep their colour.
	 */
	protected void walksetIndCoul(Chemin ClCh, int IndCoul) {
		int cc=ClCh.getChildCount();
		for (int i=0;i<cc;i++) {
			Chemin child = (Chemin) ClCh.getChildAt(i);
			//On teste si le chemin est un path  
			if (child.GouP.equals("p")&&(child.IndexCoul != 8) ) {//$NON-NLS-1$
					child.setIndCoul(IndCoul);
			}
			if (!child.isLeaf()) {
				walksetIndCoul(child, IndCoul);
			}
		}
	}
	public void setEpaisseur(float LEpaisseur) {
		if (LesPath!=null) {
			walksetEpaisseur(TopPath, LEpaisseur);
		}
	}
	protected void walksetEpaisseur(Chemin ClCh, float LEpaisseur) {
		int cc=ClCh.getChildCount();
		for (int i=0;i<cc;i++) {
			Chemin child = (Chemin) ClCh.getChildAt(i);
			//On teste si le chemin est un path  
			if (child.GouP.equals("p")) {//$NON-NLS-1$
				child.setEpaisseur(LEpaisseur);
			}
			if (!child.isLeaf()) {
				walksetEpaisseur(child, LEpaisseur);
			}
		}
	}
	/**
	 * Returns -1 when there is no path. It returns the common width when all paths agree and 6
	 * when they differ. For example, widths 2,2 give 2 and widths 2,3 give 6.
	 */
	public float getEpaisseur() {
		LE=-1;
		if (LesPath!=null) {
			walkgetEpaisseur(TopPath);
		}
		return LE;
	}
	protected void walkgetEpaisseur(Chemin ClCh) {
		int cc=ClCh.getChildCount();
		for (int i=0;i<cc;i++) {
			Chemin child = (Chemin) ClCh.getChildAt(i);
			//On teste si le chemin est un path  
			if (child.GouP.equals("p")) {//$NON-NLS-1$
				float LECh=child.getEpaisseur();
				
				if (LE==-1) {
					LE=LECh;
				}
				if (LECh!=LE) {
					LE=6;
				}
			}
			if (!child.isLeaf()) {
				walkgetEpaisseur(child);
			}
		}
	}
	public void setNomMeuble(String LeNomMeuble) {
		NomMeuble = LeNomMeuble;
	}

	public String getNomMeuble() {
		return NomMeuble;
	}

	public String toString() {
		String s=""; //$NON-NLS-1$
		return NomMeuble+" "+SousGroupe+" "+Groupe+s; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
	/**
	 * One line per node, written as "GouP  id", indented one space per depth level.
	 */
	protected String walktoString(Chemin ClCh,int prof) {
		String s="";  //$NON-NLS-1$
		int cc=ClCh.getChildCount();
		for (int i=0;i<cc;i++)
		{
			Chemin child = (Chemin) ClCh.getChildAt(i);
			for (int j=0;j<prof;j++) {
				s=s+" "; //$NON-NLS-1$
			}
			s=s+child.GouP+"  "+child.getId()+"\n"; //$NON-NLS-1$ //$NON-NLS-2$
			if (!child.isLeaf()) {
				s=s+walktoString(child, prof+1);
			}
		}
		return s;
	}		
}
