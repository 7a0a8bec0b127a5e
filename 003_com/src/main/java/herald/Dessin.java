/*
 * Shows the heraldic drawing in a Swing panel and turns mouse input into editing actions on its
 * figures, chosen by the current mode in Fonc. paintComponent draws the scene through DropShadow3
 * at zoom KZoom, then draws the selected figure and its handles on top in XOR mode. The listeners
 * share state in fields: a press picks the figure, the handle and the start values, each drag step
 * applies a small move, scale or turn and redraws it, and the release finishes the step and
 * rebuilds the bounds and handles. Figure trees are copied by rebuilding each path from the static
 * segment buffers that GetPath fills.
 */
package herald;

import ai.aModuleAI;

import editbitmap.Fill;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JTextArea;

import menu.MaPopup;

import mod.ModBlasPlus2Div;
import mod.ModChevron;
import mod.ModEcartele;
import mod.ModEllipse;
import mod.ModHachuresVect;
import mod.ModHermine;
import mod.ModHermineVect;
import mod.ModJumelle;
import mod.ModPartSuite;
import mod.ModPartition;
import mod.ModRectangle;

import ombre.DropShadow3;

import org.w3c.dom.Document;

import png.aModulePNG;

import svg.aModuleSVG;

import util.ChangerCouleur;

/**
 * Mouse input is split over four inner listeners (press, release, move, drag) registered in the
 * constructor. Model coordinates are always screen pixels divided by KZoom.
 */
public class Dessin extends JPanel implements KeyListener {
public Herald8		h;
public DropShadow3	ds;
public ClRetourner clretourner=null;
ModHachuresVect	modhachuresvect=null;
public ModHermineVect	modherminevect=null;
boolean	ClicDroit=false;
public static Document docb;
public boolean ombre=false;
public aModuleSVG	amodulesvg=null;
public aModuleAI	amoduleai=null;
public aModulePNG	amodulepng=null;
public	ModRectangle modrectangle=null;
public	ModEllipse modellipse=null;
public	ModPartition mp;
public	ModBlasPlus2Div	modblasplus2div;
public	ModPartSuite	modpartsuite;
public  ModChevron  modchevron;
public  ModJumelle  modjumelle;
public  ModEcartele	modecartele;
public	ModHermine	modhermine;
public	Meuble		NewFigure;
public	Meuble		CopierColler=null;
public	Meuble		CopierFig=null;
public	Chemin		ChDetail=null;
/**
 * Scratch buffers shared by every instance: GetPath clears and refills them with one command
 * letter per segment and its points. They are handed to the Chemin built right after and are
 * cleared again on the next GetPath call.
 */
public	static Vector<String>	vecteurFn=new Vector<String>();
public	static Vector<Point2D>	vecteurPoint=new Vector<Point2D>();
public	Color		CouleurChemin;
public	int			IndexCoul;
public	boolean		CompoundPath;
public	String		NomPath;
public	Chemin		NewPath;
public	int			NbMeublesSauv;
public	Vector<Meuble>	figures;
public	Vector<Meuble>	ecu;
public	Vector<Meuble>	figures1;
/**
 * Zoom factor: screen pixels = model units * KZoom. At 0.5, a pointer at x=300 is model x=600.
 */
public	double	KZoom=1.0;
public	int	IndKZoomBL=4;
/**
 * Zoom combo index chosen by AjouterFondOrn for ornament drawings.
 */
public	int IndKZoomORN=2;
private	Cursor cur;
private	Image img_cur_rectangle;
private	Image img_cur_detail;
private	Image img_cur_rotation;
private	Image	img_cur_bezier;
private	Image	img_cur_dess;
private	Image	img_cur_depl;
private	Image	img_cur_formes;
private	Image	img_cur_supp;
private	Image	img_cur_select_anim;
private	Image	img_cur_remplir;
/**
 * Values of Fonc, the current tool mode. Each mouse handler branches on it.
 */
public static final int SELECT=0;
private static final int ROTATION=1;
private	static final int DETAIL=2;
private static final int BEZIER=3;
private static final int ELLIPSE = 19;
private	static final int	RECTANGLE = 20;
private static final int POLYGON = 21;
public static final int COLORBITMAP=30;
boolean	EnDragging ;
boolean	EnDepl = false ;
boolean	EnRotation = false ;
public	int Fonc = SELECT;
int xd, yd;
int x,y;
int jj=0;
public	static int hh=0;
Color	lwn=Color.black;
Meuble	meuble;
/**
 * Figure being edited, or null. When set, paintComponent draws it and its handles over the scene.
 */
public	Meuble figureSelectionnee=null;
/**
 * Bounds of the selected figure in model units. SetRectangleFig builds the handles from it, and
 * resizing reads its width and height.
 */
public	Rectangle2D RectRedim=null;
/**
 * Eight handles: 0 to 3 are the corners clockwise from top-left, 4 is top middle, 5 right middle,
 * 6 bottom middle and 7 left middle. The same index is stored in curPt and read by MetCurseur and
 * CalculReDim.
 */
Rectangle2D.Double [] squareRect=new Rectangle2D.Double[8];
/**
 * Figure that was selected when the last press began. A second press on that same figure starts a
 * move, and the bitmap tools paint into it.
 */
private	Meuble	LastfigureSelectionnee;
public  boolean selection=false;
public JTextArea	a;
public String s;
public	Image loadedImage;
public	File fichier;

public Point2D p1,p2,p3;
/**
 * Mode at the previous release. POLYGON reads it to tell a new polygon from one still being
 * extended.
 */
public int LastFonc=0;
	/**
	 * Current pointer position in model units during a resize or rotation step.
	 */
	private double NewX=0d;	
	private double NewY=0d;
	/**
	 * Bounds and centre captured when a rotation starts. CalculAngle measures angles around
	 * LeCentreX, LeCentreY.
	 */
	public	double	LaGauche=0d;
	public	double	LaDroite=0d;
	public	double	LeHaut=0d;
	public	double 	LeBas=0d;
	public	double	LeCentreX=0d;
	public	double	LeCentreY=0d;
	/**
	 * Angles of the four corners around the centre at rotation start, indexed like handles 0 to 3.
	 */
	private double	Theta0=0d;
	private double	Theta1=0d;
	private double	Theta2=0d;
	private double	Theta3=0d;
	private double Angle=0d;
	/**
	 * Change of angle applied in the current drag step: Theta minus LastTheta.
	 */
	private double DeltaTheta=0d;
	private double LastTheta=0d;
	private double Theta=0d;		
	public double LaLargeur=0d;
	public double LaHauteur=0d;
	private double PosGauche=0d;
	private double PosHaut=0d;
	private double DeltaX=0d;
	private double DeltaY=0d;
	private boolean EnBezier=false;
	/**
	 * Previous pointer point. Each drag step works on the difference from it and then stores the
	 * new point.
	 */
	private double LastX=0;
	private double LastY=0;
	/**
	 * End point of the polygon's last edge. The next edge starts there.
	 */
	private double LastPolygX=0;
	private double LastPolygY=0;
	private double X0=0d;
	private double Y0=0d;
	/**
	 * Moving corner or end point of the rubber band. It is drawn against LastX, LastY.
	 */
	private double UnDoX=0d;
	private double	UnDoY=0d;
	/**
	 * Scale factors from CalculReDim. ScaleX and ScaleY receive the same values and are passed to
	 * Meuble.scale.
	 */
	private double	RapportX=0d;
	private double	RapportY=0d;
	private double	ScaleX=0d;
	private double	ScaleY=0d;
	/**
	 * Index of the handle grabbed at press time, 0 to 7.
	 */
	public	int curPt=0;
	/**
	 * Shift of the figure's centre that keeps the opposite side or corner in place during a
	 * resize.
	 */
	double	DeltaCentreX;
	double	DeltaCentreY;
	/**
	 * Marks that no path point is being dragged. Both drag indices start in this state.
	 */
	private static final int NOT_DRAGGING = -1;
	private int dragIndexPath=NOT_DRAGGING;
	private int dragIndexFn=NOT_DRAGGING;
	public	float	LargeurCrayon=1f;
	private static final int NEIGHBORHOOD = 8;
	public static boolean DessinerOmbre=true;
    
	/**
	 * Builds the panel with a large preferred size, attaches one listener per mouse event kind and
	 * loads the cursor images. It starts in SELECT mode with nothing selected.
	 */
	Dessin(Herald8 H) {
	h = H;	

	// 365*10 by 285*10 gives 3650 by 2850 pixels.
	setPreferredSize(new Dimension(365*10, 285*10));
	addKeyListener(this);
	mp = new ModPartition(this);
	ds=new DropShadow3();
	addMouseListener(new Appuyeur());
	addMouseListener(new Relache());
	addMouseMotionListener(new SourisMouve());
	addMouseMotionListener(new Dragueur());
	// Swing will not fill the background first, so the parent shows through where nothing is
	// drawn.
	setOpaque(false);
	figures = new Vector<Meuble>();
	figures1=new Vector<Meuble>();
    amodulesvg=new aModuleSVG(this);
	amodulepng=new aModulePNG(this);

	creationImageIconCurseur();
		Fonc=SELECT;
		selection=false;
		figureSelectionnee=null;
	}
	
	public void setlwn(Color c) {
	    lwn = c;
	}

	public Meuble getfigure() {
	    return figureSelectionnee;
	}
	/**
	 * Empties both figure lists. Selection fields are not touched.
	 */
	public void vider_dessin() {
		figures.clear();		    
		figures1.clear();
	}

	/**
	 * The scene is drawn three ways, depending on Herald8.TypeBl and KZoom. For type 0 it is
	 * scaled by KZoom, then DessinOmbre and Dessiner are called. For type 1 at or below 0.5,
	 * DessinOmbre runs at twice KZoom and Dessiner after an extra 0.5 scale: at KZoom 0.25,
	 * DessinOmbre draws at 0.5 and Dessiner at 0.25. For type 1 above 0.5 only Dessiner runs.
	 */
	public void paintComponent(Graphics g) { 
		Graphics2D g2 = (Graphics2D)g;
		g2.setPaintMode();
		g2.setBackground(Color.white);
		aModuleSVG.PictureOUTableauSVG=false;
		if (Herald8.TypeBl==0){
			if (KZoom!=1) {
				AffineTransform at = new AffineTransform();
				at.setToScale(KZoom,KZoom);
				g2.transform(at);
			}				
				ds.DessinOmbre(g,h);
			ds.Dessiner(g,h,true);
		}
		if (Herald8.TypeBl==1 && KZoom<=0.5){
			double KZoom2=KZoom*2;
			if (KZoom2!=1) {
				AffineTransform at = new AffineTransform();
				at.setToScale(KZoom2,KZoom2);
				g2.transform(at);
			}				
			ds.DessinOmbre(g,h);
			AffineTransform at2 = new AffineTransform();
			at2.setToScale(.5,.5);
			g2.transform(at2);				
			ds.Dessiner(g,h,true);
		}
		if (Herald8.TypeBl==1 && KZoom>0.5){
			if (KZoom!=1) {
				AffineTransform at = new AffineTransform();
				at.setToScale(KZoom,KZoom);
				g2.transform(at);
			}				
			ds.Dessiner(g,h,true);
		}

		// The overlay is drawn under the zoom transform already set. Non-image figures use XOR
		// with cyan, so a second identical draw removes them. When ChDetail holds a path, only
		// that path is drawn instead of the whole figure.
		if (figureSelectionnee != null) {
			if (figureSelectionnee.IsImage ==false) {g2.setXORMode(Color.CYAN);}
			if (ChDetail==null) figureSelectionnee.dessiner(g2);
			if (ChDetail !=null){
				if (figureSelectionnee.IsImage ==false) g2.setXORMode(Color.CYAN);
				ChDetail.dessiner(g2);
			}
			AfficherRect(g2);
		}		
	}

	/**
	 * Returns a new Meuble with the same name, group, subgroup and image flag. If the source has
	 * paths, walk rebuilds its whole TopPath tree under the copy's TopPath.
	 */
	public Meuble Copier(Meuble mb)	{		
		Meuble CopierMb =new Meuble (mb.NomMeuble,mb.Groupe,mb.SousGroupe);
		CopierMb.IsImage=mb.IsImage;
		if (mb.LesPath != null)
		{walk(mb.TopPath,CopierMb.TopPath);
		}	
		return CopierMb;
	}
	/**
	 * Walks the tree depth-first and adds a matching node under chCopierFig for each child. A "p"
	 * child is flattened by GetPath and rebuilt with the same drawing type, thickness, compound
	 * flag and colour index. An "i" child gets its image redrawn into a new ARGB BufferedImage at
	 * the same place, size and id. Any other kind becomes a "g" node with the same id.
	 */
	protected void walk(Chemin ClCh,Chemin chCopierFig) {
		int cc = ClCh.getChildCount();
		for (int i = 0; i < cc; i++) {
		    Chemin child = (Chemin) ClCh.getChildAt(i);
		    if (child.GouP.equals("p")==true) {		    	
		    	GetPath(child.getLePath());
		    	String LeTypeDessin=child.getTypeDessin();
		    	float LEpaisseur= child.getEpaisseur();
		    	boolean CompoundPath=child.getCompoundPath();		    	
		    	int LIndexCouleur=child.IndexCoul;			    	
		    	NewPath=new Chemin(child.getGouP(),vecteurFn,vecteurPoint,LIndexCouleur);
		    	NewPath.setTypeDessin(LeTypeDessin);
		    	NewPath.setEpaisseur(LEpaisseur);
		    	NewPath.setCompoundPath(CompoundPath);
		    }
		    else if (child.GouP.equals("i")==true) {
		    	BufferedImage imageB = imageToBufferedImage(child.monImage);
		    	String NomFichier=child.getId();				
			    NewPath=new Chemin("i",imageB,child.XIm,child.YIm,child.LargeurIm,child.HauteurIm,NomFichier);
		    }
		    else {
		    	NewPath=new Chemin("g", child.getId());
		    }
			// The node is added before recursing, and the recursion gets NewPath as its argument.
			// So overwriting the NewPath field deeper down does not change the parent of later
			// siblings.
			chCopierFig.add(NewPath);	
			if (!child.isLeaf()) {
		    	walk(child,NewPath);
		    }
		}
	}
	private void getSquare(Point2D p) {
		int side=10;
	}


	public void SelectionnerChemin() {
	}
	/**
	 * Walks the path untransformed and appends each segment to the static buffers, after clearing
	 * them.
	 */
	public void GetPath(GeneralPath gp) {
		vecteurFn.removeAllElements();
		vecteurPoint.removeAllElements();
		PathIterator pi = gp.getPathIterator(null);		    	
		while (!pi.isDone()) {
		    describeCurrentSegment(pi);
		    pi.next();
		}
	}
	/**
	 * Like Copier, but ClRetourner rebuilds the tree, and the result goes to CopierFig instead of
	 * being returned. The three Copier variants share one ClRetourner, created on first use.
	 */
	public void CopierRenverser(Meuble mb){
		if (clretourner==null) clretourner=new ClRetourner(this);
		CopierFig =new Meuble (mb.NomMeuble,mb.Groupe,mb.SousGroupe);
		CopierFig.IsImage=mb.IsImage;
		if (mb.LesPath != null)
		{clretourner.walkRenverser(mb.TopPath,CopierFig.TopPath);
		}	
	}
	public void CopierCentrerLargeur(Meuble mb){
		if (clretourner==null) clretourner=new ClRetourner(this);
		CopierFig =new Meuble (mb.NomMeuble,mb.Groupe,mb.SousGroupe);
		CopierFig.IsImage=mb.IsImage;
		if (mb.LesPath != null)
		{clretourner.walkCentrerLargeur(mb.TopPath,CopierFig.TopPath);
		}	
	}
	public void CopierRetourner(Meuble mb){
		if (clretourner==null) clretourner=new ClRetourner(this);
		CopierFig =new Meuble (mb.NomMeuble,mb.Groupe,mb.SousGroupe);
		CopierFig.IsImage=mb.IsImage;
		if (mb.LesPath != null)
		{clretourner.walkRetourner(mb.TopPath,CopierFig.TopPath);
		}	
	}
    /**
     * Reads one segment into a six-slot array and records M with 1 point, L with 1, C with 3 and Z
     * with none. For example, moveTo, curveTo, closePath gives letters M, C, Z and four points.
     * Quadratic segments match no case and add nothing.
     */
    public static void describeCurrentSegment(PathIterator pi) {
        double[] coordinates = new double[6];
        int type = pi.currentSegment(coordinates);
        switch (type) {
        case PathIterator.SEG_MOVETO:     {
        		vecteurFn.add("M");
        		Point2D point1 = new Point2D.Double(coordinates[0],coordinates[1]);
               	vecteurPoint.add(point1);      		
        		break;}
        case PathIterator.SEG_LINETO:      {
           		vecteurFn.add("L");
        		Point2D point1 = new Point2D.Double(coordinates[0],coordinates[1]);
        		vecteurPoint.add(point1);                		
        		break;}
	        case PathIterator.SEG_CUBICTO :      {
	       		vecteurFn.add("C");
				Point2D point1 = new Point2D.Double(coordinates[0],coordinates[1]);
				Point2D point2 = new Point2D.Double(coordinates[2],coordinates[3]);
				Point2D point3 = new Point2D.Double(coordinates[4],coordinates[5]);
				vecteurPoint.add(point1);			        		
				vecteurPoint.add(point2);			        		
				vecteurPoint.add(point3);                		
	    		break;}
 
	        case PathIterator.SEG_CLOSE:      {        	
        		vecteurFn.add("Z");        		
        		break;}
	        }
    }
     /**
      * Picks the resize cursor for a handle. Corners 0 and 2 share the NW arrow and 1 and 3 the NE
      * arrow, 4 and 6 are vertical and 5 and 7 horizontal.
      */
     private void MetCurseur(int IndCarre){
    	 switch (IndCarre) {
 		case (0):{		  setCursor(Cursor.getPredefinedCursor(Cursor.NW_RESIZE_CURSOR));
 		break;}
 		case (1):{		  setCursor(Cursor.getPredefinedCursor(Cursor.NE_RESIZE_CURSOR));
 		break;}
 		case (2):{		  setCursor(Cursor.getPredefinedCursor(Cursor.NW_RESIZE_CURSOR));
 		break;}
 		case (3):{		  setCursor(Cursor.getPredefinedCursor(Cursor.NE_RESIZE_CURSOR));
 		break;}
 		case (4):{		  setCursor(Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR));
 		break;}
 		case (5):{		  setCursor(Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR));
 		break;}
 		case (6):{		  setCursor(Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR));
 		break;}
 		case (7):{		  setCursor(Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR));
 		break;}
    	 }
     }
    /**
     * Draws the handles in XOR, so calling it twice with the same handles removes them. In
     * ROTATION mode only corners 0 to 3 are drawn, as 10-unit circles at each handle's top-left.
     * Otherwise the bounds and all eight squares are drawn, but only when something is selected
     * and RectRedim is set.
     */
    public  void AfficherRect(Graphics2D g2)     {
    	g2.setColor(Color.BLACK);
    	g2.setStroke(new BasicStroke(1.0f));
    	g2.setXORMode(Color.CYAN);
    	if (Fonc==ROTATION){
	    	for(int i=0;i<4;i++) {  
    			g2.drawOval((int)(squareRect[i].getX()),(int)(squareRect[i].getY()),10,10);
    		}
  		}
    	else if (selection==true){
    		if (RectRedim != null){
	    		g2.draw(RectRedim);
	    			for(int i=0;i<=7;i++) {  
		    			g2.draw(squareRect[i]);
		    		}
	    		}
	    }
    	g2.setXORMode(Color.CYAN);
    }
    
    /**
     * Loads the cursor images from the "curseurs" resource folder next to this class. A missing
     * resource leaves its field null.
     */
    private void creationImageIconCurseur() {
        URL imageURL;
        String s=File.separator;
        // Class resource names always use '/', whatever the platform's file separator.
        s="/";
        String rep="curseurs"+s;
        
        imageURL = getClass().getResource(rep+"Dessiner.gif");
        if (imageURL != null) {
            img_cur_dess = new ImageIcon(imageURL).getImage();
        }
        imageURL = getClass().getResource(rep+"Main.gif");
        if (imageURL != null) {
            img_cur_depl = new ImageIcon(imageURL).getImage();
        }
        imageURL = getClass().getResource(rep+"Copier.gif");
        if (imageURL != null) {
            img_cur_formes = new ImageIcon(imageURL).getImage();
        }
        imageURL = getClass().getResource(rep+"SelectionAnim.gif");
        if (imageURL != null) {
            img_cur_select_anim = new ImageIcon(imageURL).getImage();
        }
        imageURL = getClass().getResource(rep+"bucket.gif");
        if (imageURL != null) {
            img_cur_remplir = new ImageIcon(imageURL).getImage();
        }
        imageURL = getClass().getResource(rep+"Copier.gif");
        if (imageURL != null) {
            img_cur_detail = new ImageIcon(imageURL).getImage();
        }
        imageURL = getClass().getResource(rep+"Copier.gif");
        if (imageURL != null) {
            img_cur_rectangle = new ImageIcon(imageURL).getImage();
        }
        imageURL = getClass().getResource(rep+"SelectionAnim.gif");
        if (imageURL != null) {
            img_cur_rotation = new ImageIcon(imageURL).getImage();
        }
    }
    /**
     * Builds a custom cursor whose hotspot is always the image's top-left corner. If creation
     * throws, the exception is ignored and the cursor keeps its previous value.
     */
    public void setCursorFeuilles(Image img, Point2D p,String s,int curX, int curY) {
    	Point pp=new Point(0,0);
        try {
            setCursor(Toolkit.getDefaultToolkit().createCustomCursor(img,pp,"My cursor"));
        } catch (Exception e) {
        }
    }

    
  /**
   * Returns the angle in radians of (XX, YY) around LeCentreX, LeCentreY, so the centre must be
   * set first. atan gives the right half, and PI is added on the left half, so results run from
   * -PI/2 to 3PI/2. With the centre at (0,0), (-1,-1) gives 5PI/4. Screen y grows downward, so a
   * growing angle turns clockwise.
   */
  public	double CalculAngle(double XX,double YY){	
		double AngleTrouve=(double)0;		
		if (XX>LeCentreX){
			AngleTrouve=Math.atan((YY-LeCentreY)/(XX-LeCentreX));
		}
		else if (XX==LeCentreX) {
			if (YY-LeCentreY>0)	 { AngleTrouve=Math.PI/2;}
			else         { AngleTrouve=-Math.PI/2;}
		}
		else {
			AngleTrouve=(Math.atan((YY-LeCentreY)/(XX-LeCentreX)))+Math.PI;
		}
	return AngleTrouve;
	} 
  
	/**
	 * Turns the pointer movement since LastX, LastY into scale factors and a centre shift for
	 * handle curPt. Corners scale both axes by the width ratio, so the aspect ratio stays. Sides
	 * scale one axis. Each clamp keeps the new size at least 1. Example for handle 2 with width
	 * 100, height 50 and DeplX 20: ratio 1.2, DeltaCentreX 10, DeltaCentreY 20*50/100/2 = 5. The
	 * caller scales about the centre, then shifts by these, so the top-left corner stays put.
	 */
	private void CalculReDim() {
		double DeplX=0;
		double DeplY=0;
		
		DeplX=NewX-LastX;
		DeplY=NewY-LastY;
		if (curPt==0){
			if (LaLargeur-DeplX<1){DeplX=LaLargeur-1;}
			RapportX=(float)((LaLargeur-DeplX)/LaLargeur); 
			RapportY=RapportX;
			DeltaCentreX=DeplX/2;
			DeltaCentreY=DeplX*LaHauteur/LaLargeur/2;
		}
		else if (curPt==1){
			if (LaLargeur+DeplX<1){DeplX=1-LaLargeur;}
			RapportX=(float)((LaLargeur+DeplX)/LaLargeur); 
			RapportY=RapportX;
			DeltaCentreX=DeplX/2;
			DeltaCentreY=-(DeplX*LaHauteur/LaLargeur)/2;
		}
		else if (curPt==2){
			if (LaLargeur+DeplX<1){DeplX=1-LaLargeur;}
			RapportX=(float)((LaLargeur+DeplX)/LaLargeur); 
			RapportY=RapportX;
			DeltaCentreX=DeplX/2;
			DeltaCentreY=DeplX*LaHauteur/LaLargeur/2;
		}
		else if (curPt==3){
			if (LaLargeur-DeplX<1){DeplX=LaLargeur-1;}
			RapportX=(float)((LaLargeur-DeplX)/LaLargeur); 
			RapportY=RapportX;
			DeltaCentreX=DeplX/2;
			DeltaCentreY=-(DeplX*LaHauteur/LaLargeur)/2;
		}
		else if (curPt==4){
			if (LaHauteur-DeplY<1){DeplY=LaHauteur-1;}
			RapportY=(float)((LaHauteur-DeplY)/LaHauteur);
			RapportX=1;
			DeltaCentreX=0;
			DeltaCentreY=DeplY/2;
		}
		else if (curPt==5){
			if (LaLargeur+DeplX<1){DeplX=1-LaLargeur;}
			RapportX=(float)((LaLargeur+DeplX)/LaLargeur);
			RapportY=1;
			DeltaCentreX=DeplX/2;
			DeltaCentreY=0;
			PosGauche=LaGauche;
			PosHaut=LeHaut;  
		}
		else if (curPt==6){
			if (LaHauteur+DeplY<1){DeplY=1-LaHauteur;}
			RapportY=(float)((LaHauteur+DeplY)/LaHauteur);
			RapportX=1;
			DeltaCentreX=0;
			DeltaCentreY=DeplY/2;  
		}
		else if (curPt==7){
			if (LaLargeur-DeplX<1){DeplX=LaLargeur-1;}
			RapportX=(float)((LaLargeur-DeplX)/LaLargeur);
			RapportY=1;
			DeltaCentreX=DeplX/2;
			DeltaCentreY=0;  
		}
		ScaleX=RapportX;  
		ScaleY=RapportY;
	}

	/**
	 * Theta becomes the total turn since the press: the pointer's angle minus the start angle of
	 * the grabbed corner. A top-left corner of a square starts at -3PI/4, so a pointer now at
	 * -PI/2 gives PI/4. Handles outside 0 to 3 leave Theta unchanged.
	 */
	private void CalculRotation(){
		if (curPt==0) {
			Theta=Angle-Theta0;
		}
		else if (curPt==1) {
			Theta=Angle-Theta1;
		}
		else if (curPt==2) {
			Theta=Angle-Theta2;
		}
		else if (curPt==3) {
			Theta=Angle-Theta3;
		}
	}

	/**
	 * Rebuilds the eight handles around RectRedim, which must be set when selection is true. Below
	 * zoom 1 the side grows from 10 to 40 model units so handles stay grabbable: at KZoom 0.25, 40
	 * units are 10 screen pixels.
	 */
	public void SetRectangleFig()    {
		if (selection==false){return;}

		if (selection==true){
			double Gauche = RectRedim.getX();
			double Haut = RectRedim.getY();
	    	double Largeur=RectRedim.getWidth();
			double Hauteur=RectRedim.getHeight();
			double	side=10;
			if (KZoom<1){side=40;}
			squareRect[0] = new Rectangle2D.Double(Gauche-side/2, Haut-side/2, side, side);
			squareRect[1] = new Rectangle2D.Double(Gauche+Largeur-side/2, Haut-side/2, side, side);
			squareRect[2] = new Rectangle2D.Double(Gauche+Largeur-side/2, Haut+Hauteur-side/2, side, side);
			squareRect[3] = new Rectangle2D.Double(Gauche-side/2, Haut+Hauteur-side/2, side, side);
			squareRect[4] = new Rectangle2D.Double(Gauche+Largeur/2-side/2, Haut-side/2, side, side);
			squareRect[5] = new Rectangle2D.Double(Gauche+Largeur-side/2, Haut+Hauteur/2-side/2, side, side);
			squareRect[6] = new Rectangle2D.Double(Gauche+Largeur/2-side/2, Haut+Hauteur-side/2, side, side);
			squareRect[7] = new Rectangle2D.Double(Gauche-side/2, Haut+Hauteur/2-side/2, side, side);
		}
	}
	    public void loadImageSVG(int Type, File FileNom,String Fichier){
	    	amodulesvg.LoadTableauBlasonSVG(Type,FileNom,Fichier);
			repaint();
	    }
	    /**
	     * The constant 4 is what reaches LoadTableauOrnSVG as the type.
	     */
	    public void loadOrnSVG(int Type, File FileNom,String Fichier, int BlouOrn, boolean NelleListe){
	    	amodulesvg.LoadTableauOrnSVG(4,FileNom,Fichier,BlouOrn,NelleListe);

			repaint();
			}
	    /**
	     * The AI module is created on first use before reading.
	     */
	    public void loadImageAI(int Type, File FileNom,String Fichier){
	    	ouvrirClassAI();
	    	amoduleai.LectureBlasonAI(Type,FileNom,Fichier, true);
	    	repaint();
	    }		
	    public void saveImageSVG(File name){

	    	// Extensions are matched regardless of case. A trailing .jpg or .ai is
	    	// replaced by .svg, so "dessin.ai" becomes "dessin.svg". Any other name gets .svg
	    	// appended unless it already ends with it.
	    	String s=name.getAbsolutePath();
	    	if (s.toLowerCase().endsWith(".jpg")!=false){
	        	s=s.substring(0,s.length()-4);
	    	}
	        if (s.toLowerCase().endsWith(".ai")!=false){
	        	s=s.substring(0,s.length()-3);
	        }
	        if (s.toLowerCase().endsWith(".svg")==false){
	        	s=s+".svg";
	        }
	        // The adjusted name is passed to amodulesvg, which writes its document there.
	        File outputFile = new File(s);
	    	amodulesvg.writeXmlFile(outputFile);
	    }

        /**
         * Tests figures from last to first, so the one added last, drawn on top, wins. Each
         * figure's niveau is reset before walkcontains searches its tree. On a hit it sets
         * selection and shows the name. A miss returns null and leaves selection as it was.
         */
        private Meuble FigureContient(Point2D point) {
		for (int j = figures.size()-1; j >= 0; j--) {
		    Meuble mb = figures.elementAt(j);
		    mb.niveau=0;
		    Chemin ch =mb.walkcontains(mb.TopPath,point);
		    if (ch!=null){
		    	selection=true;
		    	Herald8.StatusBar.setText(mb.getNomMeuble());
		    	return mb;    		    	
		    }	
		}
		return null;
	}

    /**
     * The order matters: the figure is stored before its bounds are read, and the bounds before
     * the handles are built. When tab 3 is showing, the figure tree is loaded on first use and
     * refreshed afterwards.
     */
    public void Selectionner(Meuble mb){
    	selection=true;
    	Herald8.StatusBar.setText(mb.getNomMeuble());    	
    	ChDetail=null;
    	figureSelectionnee=mb;
    	RectRedim = figureSelectionnee.GetBounds();
    	SetRectangleFig();
    	Herald8.Selectionner();
    	LastfigureSelectionnee=mb;		   
		if (Herald8.tabbedpane1.getSelectedIndex()==3){
			if (h.FiguresCharges==false){h.AChargFig();}
			else Herald8.panneauFigure.AffTree();
		}
    }

    /**
     * Like FigureContient, but returns the path that was hit. It also selects the owning figure
     * and shows the path id and thickness in the status bar.
     */
    private Chemin CheminContient(Point2D point) {
		for (int j = figures.size()-1; j >= 0; j--) {
		    Meuble mb = figures.elementAt(j);
	    	mb.niveau=0;
		    Chemin ch =mb.walkcontains(mb.TopPath,point);
	    	if (ch!=null){
	    		figureSelectionnee=mb;
	        	RectRedim = figureSelectionnee.GetBounds();
	    		selection=true;
	    		SetRectangleFig();
				Herald8.StatusBar.setText(mb.getNomMeuble()+" "+ch.getId()+ " "+ ch.getEpaisseur());
		    	return ch;    		    			    	    		
	    	}
		}
	return null;
	}
	/**
	 * Handles a press for the current mode. A right click opens the popup and sets ClicDroit,
	 * which makes the release, move and drag handlers return at once. The press itself still goes
	 * on into the mode logic. The Graphics from getGraphics gets the zoom so drawing uses model
	 * units, and it is disposed at the end.
	 */
	class Appuyeur extends MouseAdapter {
		@SuppressWarnings("deprecation")
		public void mousePressed(MouseEvent me) {
			ClicDroit=false;
			if (me.getButton()== 3){
				ClicDroit=true;
				Popup(me.getX(), me.getY());
			}
			else {
				ClicDroit=false;			
			}
			double Megetx = me.getX()/KZoom; 
			double Megety = me.getY()/KZoom;
			Point2D point = new Point2D.Double(Megetx, Megety);
			LastX=Megetx;
			LastY=Megety; 			
		    Graphics2D g2 = (Graphics2D) getGraphics();
			if (KZoom!=1){			
				AffineTransform at = new AffineTransform();
				at.setToScale(KZoom,KZoom);
				g2.transform(at);
			}
		    g2.setColor(Color.BLACK);	
		    g2.setStroke(new BasicStroke(1f));
		    // SELECT first tests the handles of the current selection. If no handle is hit, it
		    // tests the figures under the point. A second press on the figure already selected
		    // starts a move. Any other hit selects a new figure.
		    if (Fonc == SELECT) {
			EnDragging = false;
			EnDepl = false;
			LastfigureSelectionnee=figureSelectionnee;
		    if (selection==true){
		    	boolean MeubleReserve=false;
		    	// The figure at index 0 is never resized or moved from here. AjouterFondOrn puts
		    	// its background rectangle at that index.
		    	if (figureSelectionnee==figures.elementAt(0)) MeubleReserve=true;
		    	if (MeubleReserve==false){
		    		for(int i=0;i<=7;i++) {  
		    			if (squareRect[i].contains(point)==true)  {
		    				EnDragging = true;
		    				curPt=i;	
		    				NewX = Megetx;
		    				NewY = Megety;
		    				LastX=Megetx;
		    				LastY=Megety;
		    				X0=Megetx;
		    				Y0=Megety;
		    				RapportX = 1d;
		    				RapportY = 1d;
		    				LaLargeur = RectRedim.getWidth();
		    				LaHauteur = RectRedim.getHeight();
		    				// XOR drawing toggles the outline and handles. Drawing them again here
		    				// removes the copy drawn by the last paint.
		    				g2.setXORMode(Color.CYAN);
		    				figureSelectionnee.dessiner(g2);
		    				AfficherRect(g2);
		    				MetCurseur(curPt);
		    				break;
		    			}		    				
		    		}
		    	}
		    }
		    if (EnDragging==false){
		      	figureSelectionnee = FigureContient(point);
				int nbclic=me.getClickCount();
				// A double click on an image figure opens the bitmap editor.
				if (nbclic==2){
			    	if (figureSelectionnee!=null && figureSelectionnee.IsImage==true){
			    		h.OuvrirEdBitmap();
					}   					
				}
		     }
		    // LastfigureSelectionnee was saved at the start of this press. So the move starts only
		    // when the hit figure is the one already selected: the first click selects, a second
		    // press-and-drag moves.
		    if (!EnDragging && selection==true && LastfigureSelectionnee==figureSelectionnee) {
		    	boolean MeubleReserve=false;
		    	if (figureSelectionnee==figures.elementAt(0)) MeubleReserve=true;
		    	if (MeubleReserve==false){
		    		EnDepl = true;
		    	}
		    }
		    if (!EnDragging && !EnDepl){
	    		if (figureSelectionnee != null){
		   	    	Selectionner(figureSelectionnee);
		    		AfficherRect(g2);
		    		repaint();	
		    	}
	    	}
	    	{
    		// This block runs whatever happened above, and clears the selection when the press hit
    		// no figure.
    		if (figureSelectionnee == null) {
				selection=false;
				Herald8.DeSelectionner();				
				repaint();
		        }
	    	}
			if (EnDepl) {
				g2.setXORMode(Color.CYAN);
					if (LastfigureSelectionnee != null) LastfigureSelectionnee.dessiner(g2);
			}
		    }
		   else if (Fonc == DETAIL) {
                    if (figureSelectionnee != null) {
                    	if (figureSelectionnee.IsImage==true){ PaintMb(Megetx,Megety,false);}
                    }
					ChDetail = CheminContient(point);
					repaint();
		   		    }
		   else if (Fonc == ROTATION) {
	   		    if (figureSelectionnee != null) {
		    	if (figureSelectionnee != figures.elementAt(0)) {		   	
			    	for(int i=0;i<=3;i++) {
		    			if (squareRect[i].contains(point)==true)  {
		    				curPt=i;	
		    				LastX=Megetx;
		    				LastY=Megety;
		    				X0=Megetx;
		    				Y0=Megety;
		    				RapportX = 1d;
		    				RapportY = 1d;
		    				Theta=0d;
		    				LaLargeur = RectRedim.getWidth();
		    				LaHauteur = RectRedim.getHeight();
		    				LaGauche = RectRedim.getX();
		    				LaDroite = RectRedim.getX()+RectRedim.getWidth();
		    				LeHaut=RectRedim.getY();
		    				LeBas=RectRedim.getY()+RectRedim.getHeight();
		    				LeCentreX=LaGauche+LaLargeur/2;
		    				LeCentreY=LeHaut+LaHauteur/2;
		    				Theta0=CalculAngle(LaGauche,LeHaut);
		    				Theta1=CalculAngle(LaDroite,LeHaut);
		    				Theta2=CalculAngle(LaDroite,LeBas);
		    				Theta3=CalculAngle(LaGauche,LeBas);
			    			LaLargeur = LaDroite-LaGauche;
	    					LaHauteur = LeBas-LeHaut;
			    				PosGauche=LaGauche;
								PosHaut=LeHaut;	
			    				EnRotation = true;
			    				g2.setXORMode(Color.CYAN);
			    				figureSelectionnee.dessiner(g2);
			    				AfficherRect(g2);
			    				LastTheta=0;
			    			break;
			    		}		    				
		    		}
		    	}
			    }		    	
			    if (EnRotation==false){
		    	figureSelectionnee = FigureContient(point);
		    	if (figureSelectionnee != null){
		    		selection=true;
		    		ChDetail=null;
		        	RectRedim = figureSelectionnee.GetBounds();
		    		SetRectangleFig();
		    		Herald8.Selectionner();
		    		repaint();			    		
		    	}
		    	if (figureSelectionnee == null) {
		    		selection=false;
		    		Herald8.DeSelectionner();
		    		repaint();			    			    		
		    	}
			    }		    	
    		}
			else if (Fonc == BEZIER) {
			    if (figureSelectionnee != null) {
			    	dragIndexPath=NOT_DRAGGING;
			        g2.setXORMode(Color.CYAN);
					LastX = Megetx;
					LastY = Megety;
			    }
 		    	if (dragIndexPath==NOT_DRAGGING ){
			    	figureSelectionnee = FigureContient(point);
			    	if (figureSelectionnee != null){
			    		selection=true;
			    		ChDetail=null;
			        	RectRedim = figureSelectionnee.GetBounds();
			    		SetRectangleFig();
					Herald8.Selectionner();
			    		repaint();			    		
			    	}
			    	if (figureSelectionnee == null) {
			    		selection=false;
			    		Herald8.DeSelectionner();
			    		repaint();			    			    		
			    	}
			    }
			}
		else if (Fonc == RECTANGLE || Fonc == ELLIPSE) {
			Herald8.DeSelectionner();			
    		LastX = Megetx;
    		LastY = Megety+32/KZoom;
    		UnDoX = Megetx;
    		UnDoY = Megety+32/KZoom;
    		g2.setXORMode(Color.CYAN);
			g2.drawRect((int)Math.rint(LastX), (int)Math.rint(LastY), (int)Math.rint(UnDoX-LastX), (int)Math.rint(UnDoY-LastY));      			
		}
		else if (Fonc == POLYGON) {
			Herald8.DeSelectionner();			
			g2.setXORMode(Color.CYAN);
			LastX = Megetx;
			LastY = Megety+32/KZoom;
    		UnDoX = Megetx;
    		UnDoY = Megety+32/KZoom;
    		if (LastFonc!=POLYGON){    		
    			g2.drawLine((int)Math.rint(LastX), (int)Math.rint(LastY), (int)Math.rint(UnDoX), (int)Math.rint(UnDoY));
    		}	      		    		
    		else	    	g2.drawLine((int)Math.rint(LastPolygX), (int)Math.rint(LastPolygY), (int)Math.rint(UnDoX), (int)Math.rint(UnDoY));      		
    	}
		else if (Fonc == COLORBITMAP){
			if (LastfigureSelectionnee!=null){
				if (LastfigureSelectionnee.IsImage==true) {PaintMb(Megetx,Megety,true);}
			}
		}
		g2.dispose();
	}
}
	 
	/**
	 * Shows the context menu that MaPopup builds for this panel and the main window.
	 */
	private void Popup(double Megetx,double Megety){
		MaPopup AffMenu = new MaPopup();
		AffMenu.AffMenu(this,h);
	}
	/**
	 * Maps the model point into image pixels: take away the image origin, then scale by pixel size
	 * over displayed size. With XIm 100, displayed width 200 and a 400-pixel image, x=150 becomes
	 * (150-100)*400/200 = 100. Points on or past an edge do nothing. The image is the first child
	 * of the figure's TopPath.
	 */
	private void PaintMb(double Megetx, double Megety,boolean Tout){		
		double	XX=Megetx;
		double	YY=Megety;
		Chemin ch = (Chemin)LastfigureSelectionnee.TopPath.getFirstChild();
		Image im=ch.getImage();
		BufferedImage b=imageToBufferedImage(ch.getImage());
		XX=XX-ch.XIm;
		YY=YY-ch.YIm;
		XX=XX*im.getWidth(null)/ch.LargeurIm;
		YY=YY*im.getHeight(null)/ch.HauteurIm;
		if (XX>0 && YY>0 && XX <b.getWidth(null) && YY <b.getHeight(null)) {
			if (Tout==true) {
		        int icolor=b.getRGB((int)(XX),(int)(YY));
				
				// Pixels whose ARGB value is one of these two are left unchanged. Otherwise every
				// pixel of the clicked colour becomes the colour shown by Herald8.LabelCouleur.
				if (icolor!=-16777216 && icolor!=0) {
					Image image=ChangerCouleur.replaceColors(b,new Color(icolor)
	                ,(Herald8.LabelCouleur.getBackground()));
					BufferedImage transparent = ChangerCouleur.imageToBufferedImage(image);
					ch.setImage(transparent);
				}
			}
			// Flood-fills from the clicked pixel with the LabelCouleur colour, under the same two
			// excluded values.
			if (Tout==false) {
				final Fill f;
				int fill=Herald8.LabelCouleur.getBackground().getRGB();
		        int icolor=b.getRGB((int)(XX),(int)(YY));
				if (icolor!=-16777216 && icolor!=0) {
					f=new Fill(b,(int)XX,(int)YY, fill);
					ch.setImage(f.getBufferedImage());											
				}			
			}
		}
		repaint();
		System.gc();
	}
	/**
	 * Copies any Image into a new ARGB image of the same size, cleared to transparent first. The
	 * source's width and height must already be known: getWidth(null) gives -1 until they are, and
	 * BufferedImage rejects that.
	 */
	public static BufferedImage imageToBufferedImage(Image image)
	{
	    BufferedImage bufferedImage = new BufferedImage(image.getWidth(null), image.getHeight(null),
	        BufferedImage.TYPE_INT_ARGB);
	    Graphics2D g2 = bufferedImage.createGraphics();
	    g2.setBackground(new Color(0, 0, 0, 0));
	    g2.clearRect(0, 0, image.getWidth(null), image.getHeight(null));
	    g2.drawImage(image, 0, 0, null);
	    g2.dispose();
	    return bufferedImage;
	}
	/**
	 * Ends the gesture the press started. A resize applies its last step, and a move its last
	 * offset. A rotation rebuilds the bounds and stops. A shape mode turns the rubber band into a
	 * figure. Every case that changes the drawing sets Herald8.dirty.
	 */
	class Relache extends MouseAdapter {
		public void mouseReleased(MouseEvent me){
	    	if (ClicDroit==true) return;
	    	double Megetx = me.getX()/KZoom; 
			double Megety = me.getY()/KZoom;
			double	DeltaX1=0;
			double	DeltaY1=0;
			Point2D point = new Point2D.Double(Megetx, Megety);	
		    Graphics2D g2 = (Graphics2D) getGraphics();
			if (KZoom!=1){			
				AffineTransform at = new AffineTransform();
				at.setToScale(KZoom,KZoom);
				g2.transform(at);
			}
		    if (Fonc == SELECT) {
		    	if (EnDragging) {
		    		if (LastfigureSelectionnee!=null && LastfigureSelectionnee.IsImage ==false) {g2.setXORMode(Color.CYAN);}
		    		if (LastfigureSelectionnee!=null) LastfigureSelectionnee.dessiner(g2);
		    		AfficherRect(g2);
		    		NewX = Megetx;
		    		NewY = Megety;
		    		LaLargeur = RectRedim.getWidth();
		    		LaHauteur = RectRedim.getHeight();
		    		CalculReDim();
		    		Theta=0;
		    		figureSelectionnee.scale(ScaleX,ScaleY);
		    		DeltaX1=DeltaCentreX+(RectRedim.getX()+RectRedim.getWidth()/2)*(1-ScaleX);
		    		DeltaY1=DeltaCentreY+(RectRedim.getY()+RectRedim.getHeight()/2)*(1-ScaleY);;
		    		figureSelectionnee.translater(DeltaX1,DeltaY1);
		    		figureSelectionnee.dessiner(g2);
		    	    RectRedim = figureSelectionnee.GetBounds();
		    	    SetRectangleFig();
		    	    AfficherRect(g2);
					repaint();
		    		Herald8.dirty=true;		    			    			    	
			    }		    	
		    	// The move applies only the distance left since the last drag step, because LastX,
		    	// LastY follow the pointer during the drag.
		    	if (EnDepl && selection==true) {
		    		if (LastfigureSelectionnee!=null && LastfigureSelectionnee.IsImage ==false) {g2.setXORMode(Color.CYAN);}
		    		LastfigureSelectionnee.dessiner(g2);
		    		double dx = Megetx - LastX;
		    		double dy = Megety - LastY;
		    		LastX = Megetx;
		    		LastY = Megety;
		    		LastfigureSelectionnee.translater(dx, dy);
		    		LastfigureSelectionnee.dessiner(g2);
		    	    RectRedim = LastfigureSelectionnee.GetBounds();
		    	    SetRectangleFig();
					repaint();
		    	    Herald8.dirty=true;
		    	}		    	
			}
		    else if(Fonc == ROTATION) {
		    	if(EnRotation){
	    		    	RectRedim = figureSelectionnee.GetBounds();
	    		    	SetRectangleFig();
	    		    	repaint();		    		
	    		    	EnRotation=false;
	    		    	Herald8.dirty=true;
		    	}
		    }
		    else if(Fonc == DETAIL){		    
			}
		    else if(Fonc == BEZIER){
		    	repaint();		    		
			}
			else if (Fonc == RECTANGLE){
    		    g2.setXORMode(Color.CYAN);
    		    g2.drawRect((int)Math.rint(LastX), (int)Math.rint(LastY), (int)Math.rint(UnDoX-LastX), (int)Math.rint(UnDoY-LastY));
    		    UnDoX = Megetx;
    		    UnDoY = Megety+32/KZoom;
    		    g2.drawRect((int)Math.rint(LastX), (int)Math.rint(LastY), (int)Math.rint(UnDoX-LastX), (int)Math.rint(UnDoY-LastY));      			

		    	// The partition and shape modules are created once, on first use, and bound to
		    	// Herald8.PanneauDessin.
		    	if (mp==null) mp = new ModPartition(Herald8.PanneauDessin);    	
		    	if (modrectangle==null) modrectangle = new ModRectangle(Herald8.PanneauDessin,mp);    	
		    	ModRectangle.AjouterRectangle(g2,LastX, LastY, UnDoX, UnDoY, "Rect");
		    	ModPartition.CreerChemin();
		    	// The new figure is appended only when ModPartition reports a new one. Then the
		    	// mode goes back to SELECT and the figure tab is marked for reload.
		    	if (ModPartition.NouveauMeuble==true) figures.add(NewFigure);    	
		    	Fonc=SELECT;
		    	repaint();
		 	    Herald8.dirty=true;
		 	    h.FiguresCharges=false;
		 	    if (Herald8.tabbedpane1.getSelectedIndex()==3){h.AChargFig(); }
			}
			else if (Fonc == ELLIPSE){
    		    g2.setXORMode(Color.CYAN);
    		    g2.drawRect((int)Math.rint(LastX), (int)Math.rint(LastY), (int)Math.rint(UnDoX-LastX), (int)Math.rint(UnDoY-LastY));
    		    UnDoX = Megetx;
    		    UnDoY = Megety+32/KZoom;
    		    g2.drawRect((int)Math.rint(LastX), (int)Math.rint(LastY), (int)Math.rint(UnDoX-LastX), (int)Math.rint(UnDoY-LastY));      			

		    	if (mp==null) mp = new ModPartition(Herald8.PanneauDessin);    	
		    	if (modellipse==null) modellipse = new ModEllipse(Herald8.PanneauDessin,mp);    	
		    	ModEllipse.AjouterEllipse(g2,LastX, LastY, UnDoX, UnDoY, "Ellipse");
		    	ModPartition.CreerChemin();
		    	if (ModPartition.NouveauMeuble==true) figures.add(NewFigure);    	
		    	Fonc=SELECT;
		    	repaint();
		 	    Herald8.dirty=true;
		 	    h.FiguresCharges=false;
		 	    if (Herald8.tabbedpane1.getSelectedIndex()==3){h.AChargFig(); }
			}
		    else if (Fonc == POLYGON){
		    	g2.setXORMode(Color.CYAN);
		    	if (LastFonc!=POLYGON){
		    		g2.drawLine((int)Math.rint(LastX), (int)Math.rint(LastY), (int)Math.rint(UnDoX), (int)Math.rint(UnDoY));
		    	}
		    	else	g2.drawLine((int)Math.rint(LastPolygX), (int)Math.rint(LastPolygY), (int)Math.rint(UnDoX), (int)Math.rint(UnDoY));      			
		    	UnDoX = Megetx;
		    	UnDoY = Megety+32/KZoom;
		    	if (LastFonc!=POLYGON){
		    		g2.drawLine((int)Math.rint(LastX), (int)Math.rint(LastY), (int)Math.rint(UnDoX), (int)Math.rint(UnDoY));
		    	}
		    	else	g2.drawLine((int)Math.rint(LastPolygX), (int)Math.rint(LastPolygY), (int)Math.rint(UnDoX), (int)Math.rint(UnDoY));      			
		    	LastPolygX=UnDoX;
		    	LastPolygY=UnDoY;
		    	// The first release of a polygon creates its figure. Later releases add an edge
		    	// from LastPolygX, LastPolygY with NouveauChemin set to true. The mode stays
		    	// POLYGON.
		    	if (LastFonc!=POLYGON){
			    	if (mp==null) mp = new ModPartition(Herald8.PanneauDessin);    	
			    	if (modrectangle==null) modrectangle = new ModRectangle(Herald8.PanneauDessin,mp);
		    		ModRectangle.AjouterPolygone(g2,LastX, LastY, UnDoX, UnDoY, "Polygone");
			    	ModPartition.NouveauChemin=false;
			    	ModPartition.CreerChemin();
			    	if (ModPartition.NouveauMeuble==true) figures.add(NewFigure);    	
		    	}
		    	else {		    		
		    		ModRectangle.CompleterPolygone(g2,LastPolygX, LastPolygY, UnDoX, UnDoY );
		    		ModPartition.NouveauChemin=true;
		    		ModPartition.CreerChemin();
		    	}
		    	repaint();
		 	    Herald8.dirty=true;
			}    				
		    // Recorded after every branch. After a polygon's first release, the next press sees
		    // POLYGON and draws from the previous edge's end.
		    LastFonc=Fonc;
		    g2.dispose();
	    }
	}
    	/**
    	 * Chooses the cursor for the current mode on each move. The status bar shows raw screen
    	 * coordinates, not divided by KZoom.
    	 */
    	class SourisMouve extends MouseMotionAdapter {
    	public void mouseMoved(MouseEvent me) {
	    	if (ClicDroit==true) return;
	    	setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));	    	
	    	if      (Fonc == SELECT){setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));}
			else if (Fonc == DETAIL){setCursorFeuilles(img_cur_detail,me.getPoint(), "", 9 , 3);}
			else if (Fonc == BEZIER){setCursorFeuilles(img_cur_select_anim,me.getPoint(), "", 0 , 0);}
			else if (Fonc == ROTATION){setCursorFeuilles(img_cur_rotation,me.getPoint(), "", 7 , 7);}
			else if (Fonc == RECTANGLE || Fonc == ELLIPSE){setCursorFeuilles(img_cur_dess,me.getPoint(), "", 0 , -32);}
			else if (Fonc == POLYGON){setCursorFeuilles(img_cur_dess,me.getPoint(), "", 0 , -32);}
			else if (Fonc == COLORBITMAP){setCursorFeuilles(img_cur_formes,me.getPoint(), "", 0 , 0);}
		    Herald8.StatusBar2.setText("X=" +me.getX()+"  Y=" +me.getY());
		    }
    	}
    	/**
    	 * Applies one drag step. Each shape is XOR-drawn once at its old place to erase it, then
    	 * changed, then drawn again at the new place.
    	 */
    	class Dragueur extends MouseMotionAdapter {
    	   	public void mouseDragged(MouseEvent me) {
    	    	if (ClicDroit==true) return;
				double Megetx = me.getX()/KZoom; 
				double Megety = me.getY()/KZoom;
				double	DeltaX1=0;
				double	DeltaY1=0;
				Point2D point = new Point2D.Double(Megetx, Megety);			    	
			    Graphics2D g2 = (Graphics2D) getGraphics();
				if (KZoom!=1){			
					AffineTransform at = new AffineTransform();
					at.setToScale(KZoom,KZoom);
					g2.transform(at);
				}
		    	if (Fonc == SELECT) {
				   	if (EnDragging) {
						g2.setXORMode(Color.CYAN);
					    figureSelectionnee.dessiner(g2);
					    AfficherRect(g2);
					    NewX = Megetx;
					    NewY = Megety;
			    		// The size is read again from RectRedim, which was rebuilt after the
			    		// previous step. So each step scales relative to the current size, and the
			    		// steps multiply.
			    		LaLargeur = RectRedim.getWidth();
			    		LaHauteur = RectRedim.getHeight();
			    		CalculReDim();
				    	Theta=0;
				    	figureSelectionnee.scale(ScaleX,ScaleY);
			    		DeltaX1=DeltaCentreX+(RectRedim.getX()+RectRedim.getWidth()/2)*(1-ScaleX);
			    		DeltaY1=DeltaCentreY+(RectRedim.getY()+RectRedim.getHeight()/2)*(1-ScaleY);
			    		figureSelectionnee.translater(DeltaX1,DeltaY1);
			    		figureSelectionnee.dessiner(g2);
				        RectRedim = figureSelectionnee.GetBounds();
				    	SetRectangleFig();
					    AfficherRect(g2);
					    LastX=Megetx;
					    LastY=Megety;
			    	}
			    	if(EnDepl && selection==true) {
						g2.setXORMode(Color.CYAN);
						double dx = Megetx - LastX;
						double dy = Megety - LastY;
						LastX = Megetx;
						LastY = Megety;
						LastfigureSelectionnee.dessiner(g2);
						LastfigureSelectionnee.translater(dx, dy);
						LastfigureSelectionnee.dessiner(g2);
				    }
				}
			    else if(Fonc == ROTATION) {
			    	if (EnRotation) {												
			    		if (figureSelectionnee.IsImage ==false) g2.setXORMode(Color.CYAN);
			    		figureSelectionnee.dessiner(g2);
			    		NewX = Megetx;
			    		NewY = Megety;
						Angle=CalculAngle(NewX,NewY);
						CalculRotation();
			    		// Only the change since the last step is applied: if Theta goes 0.1 then
			    		// 0.25, the figure turns 0.1 then 0.15.
			    		DeltaTheta=Theta-LastTheta;
			    		// Moving the centre to the origin, turning and moving it back makes the
			    		// turn happen about the centre captured at the press.
			    		figureSelectionnee.translater(-LeCentreX,-LeCentreY);
			    		figureSelectionnee.tourner(DeltaTheta);
			    		figureSelectionnee.translater(LeCentreX,LeCentreY);   			    		
			    	    figureSelectionnee.dessiner(g2);
			    	    LastX = NewX;
			    	    LastY = NewY;
			    	    LastTheta=Theta;
			    	}
			    }
			    else if(Fonc == RECTANGLE || Fonc == ELLIPSE){
	   				g2.setXORMode(Color.CYAN);
    				g2.drawRect((int)Math.rint(LastX), (int)Math.rint(LastY), (int)Math.rint(UnDoX-LastX), (int)Math.rint(UnDoY-LastY));
    				UnDoX = Megetx;
    				UnDoY = Megety+32/KZoom;
    				g2.drawRect((int)Math.rint(LastX), (int)Math.rint(LastY), (int)Math.rint(UnDoX-LastX), (int)Math.rint(UnDoY-LastY));      			
			    }
			    else if(Fonc == POLYGON){
	    		    g2.setXORMode(Color.CYAN);
	    		    if (LastFonc!=POLYGON){
	    		    	g2.drawLine((int)Math.rint(LastX), (int)Math.rint(LastY), (int)Math.rint(UnDoX), (int)Math.rint(UnDoY));
	    		    }
	    		    else	g2.drawLine((int)Math.rint(LastPolygX), (int)Math.rint(LastPolygY), (int)Math.rint(UnDoX), (int)Math.rint(UnDoY));      			
	    		    UnDoX = Megetx;
	    		    UnDoY = Megety+32/KZoom;
	    		    if (LastFonc!=POLYGON){
	    		    	g2.drawLine((int)Math.rint(LastX), (int)Math.rint(LastY), (int)Math.rint(UnDoX), (int)Math.rint(UnDoY));
	    		    }
	    		    else	g2.drawLine((int)Math.rint(LastPolygX), (int)Math.rint(LastPolygY), (int)Math.rint(UnDoX), (int)Math.rint(UnDoY));      			
			    }
			    g2.dispose();
    		}
		}
	/**
	 * Each key callback hands the event to displayInfo with a label naming its kind.
	 */
	@Override
	public void keyTyped(KeyEvent e) {
		displayInfo(e, "KEY TYPED: ");   
	}
	@Override
	public void keyPressed(KeyEvent e) {
		displayInfo(e, "KEY PRESSED: ");
	}
	@Override
	public void keyReleased(KeyEvent e) {
		displayInfo(e, "KEY RELEASED: ");
	}
	private void displayInfo(KeyEvent e, String keyStatus){
		int id = e.getID();
		if (id == KeyEvent.KEY_TYPED) {
			char c = e.getKeyChar();
			String keyString = "key character = '" + c + "'";
		} else {
			int keyCode = e.getKeyCode();
			String keyString = "key code = " + keyCode + " ("
						+ KeyEvent.getKeyText(keyCode) + ")";
		}
		int modifiersEx = e.getModifiersEx();
		String modString = "extended modifiers = " + modifiersEx;
		String tmpString = KeyEvent.getModifiersExText(modifiersEx);
		if (tmpString.length() > 0) {
			modString += " (" + tmpString + ")";
		} else {
			modString += " (no extended modifiers)";
		}
		String actionString = "action key? ";
		if (e.isActionKey()) {
			actionString += "YES";
		} else {
			actionString += "NO";
		}

		String locationString = "key location: ";
		int location = e.getKeyLocation();
		if (location == KeyEvent.KEY_LOCATION_STANDARD) {
			locationString = locationString.concat("standard");
		} else if (location == KeyEvent.KEY_LOCATION_LEFT) {
			locationString = locationString.concat("left");
		} else if (location == KeyEvent.KEY_LOCATION_RIGHT) {
			locationString = locationString.concat("right");
		} else if (location == KeyEvent.KEY_LOCATION_NUMPAD) {
			locationString = locationString.concat("numpad");
		} else {
		    locationString = locationString.concat("unknown");
		}
	}
	/**
	 * Returning true lets the panel take keyboard focus, which key events need to reach the
	 * listener added in the constructor.
	 */
	public boolean isFocusTraversable() {
	    return true;
	}
/**
 * Replaces every figure with one rectangle from (1,1) to LARGORN, HAUTORN. The figure gets colour
 * index 15 and its first path gets 5. The zoom combo is set to IndKZoomORN and the mode to SELECT.
 * It reads NewFigure right after CreerChemin, so it takes whatever figure that call left there.
 */
public void AjouterFondOrn() {
	figures.clear();
	Graphics2D g2 = (Graphics2D) getGraphics();
	if (mp==null) mp = new ModPartition(Herald8.PanneauDessin);    	
	if (modrectangle==null) modrectangle = new ModRectangle(Herald8.PanneauDessin,mp);    	
	ModRectangle.AjouterRectangle(g2,1,1, Herald8.LARGORN,Herald8.HAUTORN, "Rectangle");
	ModPartition.CreerChemin();
	NewFigure.setIndCoul(15);
	figures.add(NewFigure);
	Chemin ch2=(Chemin) figures.elementAt(0).TopPath.getChildAt(0);
	ch2.IndexCoul=5;
	Herald8.boxZoom.setSelectedIndex(IndKZoomORN);
	Fonc=SELECT;
	Herald8.dirty=true;

}

/**
 * Creates the AI module once and reuses it afterwards.
 */
public void ouvrirClassAI(){
	    if (amoduleai==null){amoduleai=new aModuleAI(this);}
}
}
