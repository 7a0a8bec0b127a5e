/*
 * Fills an area with a staggered or straight grid of one repeated polygon figure, chosen by the
 * Herald8 index HERMINE, CONTREHERMINE, VAIR or CONTREVAIR, either painted on a Graphics2D or
 * written as SVG elements under a DOM pattern element, depending on rPattern. RemplirFourrures
 * stores the mode, target and scale in static fields and dispatches to one Remplir method. That
 * method paints the background, sets the figure's pivot box and scale coefficients, then walks a
 * grid of cells, storing PositionX/PositionY and calling a Dessin method for each cell. Dessin
 * methods pass raw figure points to MoveToObj and LineToObj, which place them in the cell and
 * extend either the GeneralPath gp or the SVG string PathD. Because every step communicates
 * through static fields, each figure must be opened before its first MoveToObj and closed
 * afterwards, and fills must not interleave.
 */
package mod;

import herald.Dessin;
import herald.Herald8;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;
import java.text.DecimalFormat;
import java.text.NumberFormat;

import org.w3c.dom.Element;

/**
 * Every member is static, so the class holds exactly one drawing context at a time and is never
 * instantiated.
 */
public class ModHermineVect {
	static int LargeurBlas = 1800;
	static int HauteurBlas = 1400;
	/**
	 * Shield interior bounds and template sizes in user units; the grids derive their cell pitch
	 * from these, e.g. 596 / 9 ≈ 66.22 per column for the VAIR fill.
	 */
	static float InterieurBlasLeft = 3;
	static float InterieurBlasTop = 2;
	static float InterieurBlasRight = 599;
	static float InterieurBlasBottom = 560;
	static float LargeurBlasGabarit = 603;
	static float HauteurBlasGabarit = 730;
	static float LargeurBlasIntGabarit = 596;
	
	/**
	 * Read by every drawing step: false draws through gp onto the Graphics2D, true writes SVG
	 * elements into pattern; each Remplir method reassigns it from its rPat argument.
	 */
	public static boolean rPattern=false;
	/**
	 * Final scale applied in raster mode only, to coordinates and stroke width; SVG output stays
	 * in unscaled units.
	 */
	static double echFigX = 1;
	
	/**
	 * SVG target: pattern receives a background polygon and then one path per figure part; LePath
	 * is the path being built and PathD its d string.
	 */
	static Element pattern;
	static Element LePath;
	static String PathD = "";

	/**
	 * Pivot box of the current figure in its own coordinates; MoveToObj and LineToObj subtract its
	 * centre (left + width/2, top + height/2), so that centre lands on the cell position.
	 */
	private static double PositionGaucheObjet = 0;
	private static double PositionHautObjet = 0;
	private static double LargeurObjet= 0;
	private static double HauteurObjet = 0;
	/**
	 * Cell position for the next figure's pivot centre, written by the grid loops just before each
	 * Dessin call.
	 */
	private static double PositionX = 0;
	private static double PositionY = 0;
	/**
	 * Corners of the bounding square of one diamond, used only inside DessinHermines.
	 */
	private static double PointX = 0;
	private static double PointY = 0;
	private static double PointX2 = 0;
	private static double PointY2 = 0;
	private static double DeplXPosition = 0;
	private static double DeplYPosition = 0;
	/**
	 * Uniform scale for figure coordinates around the pivot; CalculCoefPosition may shrink it,
	 * RemplirContreVair fixes it at 1.
	 */
	private static double CoefXPosition = 0;
	private static double CoefYPosition = 0;

	/**
	 * Raster path of the current figure, replaced by a new even-odd path each time a figure is
	 * opened; it stays null until the first raster figure.
	 */
	static GeneralPath gp;

	/**
	 * Figures per shield width; each Remplir method sets it first because pitch, loop bounds,
	 * CalculCoefPosition and DessinContreVair all divide by it.
	 */
	static int NbLargeurSemer = 0;

	static float Xr = 0, Yr = 0;
	static float LargeurMotif = 0, HauteurMotif = 0;

	static double CentreObjetX;
	static double CentreObjetY;

	/**
	 * Always three decimals and no grouping, e.g. 603 gives "603.000"; DecimalFormat follows the
	 * default locale, so a decimal comma is turned into the dot that SVG numbers need.
	 */
	private static String FormatSVG(double Nombre) {
		int Pos = 0;
		String Travail = "";
		double NombreAConvertir = Nombre;
		NumberFormat nf = new DecimalFormat("####0.000");
		Travail = nf.format(Nombre);
		Travail = Travail.replace(",", ".");
		return Travail;

	}

	/**
	 * Straight grid with 8 figures per width and no fitting scale: RappHermine = (599 - 3) / 8 /
	 * 24 ≈ 3.104 gives a figure about 74.5 wide and 124.2 tall, placed on a 76.5 by 127.27 pitch.
	 */
	public static void RemplirContreVair(Graphics2D g2P,boolean rPat, boolean Hach) {
		rPattern=rPat;
		
		
		NbLargeurSemer = 8;
		
		if(rPattern==false)
			{
			// For TypeBl 0, fillRect starts at (3, 2) with width 3 + 603 = 606 and height 560 +
			// 730 = 1290; for TypeBl 1 it covers the whole LARGORN by HAUTORN area.
			g2P.setColor(Color.WHITE);
			if(Herald8.TypeBl==0)g2P.fillRect(
					(int) InterieurBlasLeft,
					(int) InterieurBlasTop,
					(int) (InterieurBlasLeft + LargeurBlasGabarit),
					(int) (InterieurBlasBottom + HauteurBlasGabarit));
			if(Herald8.TypeBl==1)g2P.fillRect(0,0,Herald8.LARGORN,Herald8.HAUTORN);
			}
		if(rPattern==true)
			{
			// The pattern spans 800×800 for TypeBl 0 or 1800×1400 for TypeBl 1 in user space, and
			// the white polygon is appended before any figure so that later paths paint over it.
			pattern.setAttribute("id", "ContreVair");
			pattern.setAttribute("overflow", "visible");
			if(Herald8.TypeBl==0)
				{
				pattern.setAttribute("width", "800");
				pattern.setAttribute("height", "800");
				pattern.setAttribute("viewbox", "0 0 800 800");
				}
			if(Herald8.TypeBl==1)
				{
				pattern.setAttribute("width", "1800");
				pattern.setAttribute("height", "1400");
				pattern.setAttribute("viewbox", "0 0 1800 1400");
				}
			pattern.setAttribute("x", "0.0");
			pattern.setAttribute("y", "0.0");
			pattern.setAttribute("patternUnits", "userSpaceOnUse");
			Element OPath = Dessin.docb.createElement("polygon");
			OPath.setAttribute("fill","#FFFFFF");
			if(Herald8.TypeBl==0)OPath.setAttribute("points","0,0 800,0 800,800 0,800");
			if(Herald8.TypeBl==1)OPath.setAttribute("points","0,0 1800,0 1800,1400 0,1400");
		    pattern.appendChild(OPath);
			}

		

		// With a 72 by 120 pivot box, every figure point is shifted by (-36, -60) before
		// placement.
		PositionGaucheObjet = 0;
		PositionHautObjet = 0;
		LargeurObjet = 72;
		HauteurObjet = 120;

		CentreObjetX = LargeurObjet / 2;
		CentreObjetY = HauteurObjet / 2;

		float RappHermine = (InterieurBlasRight - InterieurBlasLeft)
				/ NbLargeurSemer / 24;
		LargeurMotif = RappHermine * 24;
		HauteurMotif = RappHermine * 41;

		

		// Positionnement général des Objets
		int PosNbFig = (NbLargeurSemer + 1) * (NbLargeurSemer + 1);

		// Fixed at 1 because this fill never calls CalculCoefPosition; the figure size comes from
		// RappHermine instead.
		CoefXPosition = 1;
		CoefYPosition = 1;

		// For TypeBl 0 the grid runs rows 1..9 and columns 1..10; TypeBl 1 widens it to rows
		// -8..16 and columns -9..18 and moves the origin to a 596-wide band centred horizontally
		// at y 578, so cells also extend left of and above it.
		int DebutBoucleX=1;
		int DebutBoucleY=1;
		int FinBoucleX=NbLargeurSemer+2;
		int FinBoucleY=NbLargeurSemer+1;
		int LeftObj=(int)InterieurBlasLeft;
		int TopObj=(int)InterieurBlasTop;

		if(Herald8.TypeBl==1)
			{
			DebutBoucleX =-(NbLargeurSemer+1);
			DebutBoucleY =-NbLargeurSemer;
			FinBoucleX =2*(NbLargeurSemer+1);
			FinBoucleY =2*NbLargeurSemer;
			LeftObj=(int)(((float)Herald8.LARGORN-LargeurBlasIntGabarit)/2);
			TopObj=(int)(580-InterieurBlasTop);
			}
		for (int IndObjet = DebutBoucleY; IndObjet <= FinBoucleY; IndObjet++) {
			for (int IndObjet2 = DebutBoucleX; IndObjet2 <= FinBoucleX; IndObjet2++) {
				// Both branches give the same x, so rows are not offset: column c lands at LeftObj
				// + (c - 0.5) * 76.5, e.g. column 1 at 3 + 38.25 = 41.25 for TypeBl 0.
				if (IndObjet % 2 == 1)
					PositionX = LeftObj
							+ (0.5 + IndObjet2 - 1) * (LargeurMotif+2);
				else
					PositionX = LeftObj
							+ (0.5 + IndObjet2 - 1) * (LargeurMotif+2);
				// Rows step by HauteurMotif ≈ 127.27, about 3 units more than the 124.2 figure
				// height.
				PositionY = TopObj
						+ (IndObjet - 1) * HauteurMotif;
				DessinContreVair(g2P,Hach);
			}
		}

	}

	/**
	 * Staggered grid with 9 figures per width; the 240 by 200 figure is shrunk by
	 * CalculCoefPosition to fit a 66.22-wide cell.
	 */
	public static void RemplirVair(Graphics2D g2P,boolean rPat, boolean Hach) {
		
		rPattern=rPat;
		NbLargeurSemer = 9;
		if(rPattern==false)
			{
			g2P.setColor(Color.WHITE);
			if(Herald8.TypeBl==0)g2P.fillRect(
					(int) InterieurBlasLeft,
					(int) InterieurBlasTop,
					(int) (InterieurBlasLeft + LargeurBlasGabarit),
					(int) (InterieurBlasBottom + HauteurBlasGabarit));
			if(Herald8.TypeBl==1)g2P.fillRect(0,0,Herald8.LARGORN,Herald8.HAUTORN);
			}
		if(rPattern==true)
			{
			pattern.setAttribute("id", "Vair");
			pattern.setAttribute("overflow", "visible");
			if(Herald8.TypeBl==0)
				{
				pattern.setAttribute("width", "800");
				pattern.setAttribute("height", "800");
				pattern.setAttribute("viewbox", "0 0 800 800");
				}
			if(Herald8.TypeBl==1)
				{
				pattern.setAttribute("width", "1800");
				pattern.setAttribute("height", "1400");
				pattern.setAttribute("viewbox", "0 0 1800 1400");
				}
			pattern.setAttribute("x", "0.0");
			pattern.setAttribute("y", "0.0");
			pattern.setAttribute("patternUnits", "userSpaceOnUse");
			Element OPath = Dessin.docb.createElement("polygon");
			OPath.setAttribute("fill","#FFFFFF");
			if(Herald8.TypeBl==0)OPath.setAttribute("points","0,0 800,0 800,800 0,800");
			if(Herald8.TypeBl==1)OPath.setAttribute("points","0,0 1800,0 1800,1400 0,1400");
		    pattern.appendChild(OPath);
			}
		
		
		
		PositionGaucheObjet = 0;
		PositionHautObjet = 0;
		LargeurObjet = 144;
		HauteurObjet = 120;

		CentreObjetX = LargeurObjet / 2;
		CentreObjetY = HauteurObjet / 2;

		// HauteurMotif here is the unscaled row height; multiplied by CoefYPosition it becomes the
		// actual row step.
		LargeurMotif = 240;
		HauteurMotif = 200;

		

		// This pivot box equals the full extent of DessinVair's points (0..240 by 0..200), so each
		// figure is centred exactly on its cell position.
		PositionGaucheObjet = 0;
		PositionHautObjet = 0;
		LargeurObjet = 240;
		HauteurObjet = 200;

		CentreObjetX = LargeurObjet / 2;
		CentreObjetY = HauteurObjet / 2;

		// Positionnement général des Objets
		int PosNbFig = (NbLargeurSemer+2) * (NbLargeurSemer + 1);

		// Must run after NbLargeurSemer and the pivot box are set. Trace: the cell limit is 66.22
		// by 81.11; 200/240 ≈ 0.83 is not above 81.11/66.22 ≈ 1.22, so width governs and both
		// coefficients become 66.22/240 ≈ 0.2759.
		CalculCoefPosition();
		int DebutBoucleX=1;
		int DebutBoucleY=1;
		// For TypeBl 0, rows 1..19 and columns 1..12, starting 7 units below the interior top.
		int FinBoucleX=NbLargeurSemer+3;
		int FinBoucleY=NbLargeurSemer+10;
		int LeftObj=(int)InterieurBlasLeft;
		int TopObj=(int)InterieurBlasTop+7;

		// For TypeBl 1, rows -9..18 and columns -10..20, centred on the 603 template width and
		// starting at y 588.
		if(Herald8.TypeBl==1)
			{
			DebutBoucleX =-(NbLargeurSemer+1);
			DebutBoucleY =-NbLargeurSemer;
			FinBoucleX =2*(NbLargeurSemer+1);
			FinBoucleY =2*NbLargeurSemer;
			LeftObj=(int)(((float)Herald8.LARGORN-LargeurBlasGabarit)/2);
			TopObj=(int)(580-InterieurBlasTop+10);
			}
		
		
		for (int IndObjet = DebutBoucleY; IndObjet <= FinBoucleY; IndObjet++) {
			for (int IndObjet2 = DebutBoucleX; IndObjet2 <= FinBoucleX; IndObjet2++) {
				// Using != 0 keeps negative odd rows (where Java's % gives -1) in the shifted
				// group. At column 1, odd rows sit at 3 + 0.5 * 66.22 ≈ 36.11 and even rows at 3,
				// which staggers the figures by half a column.
				if (IndObjet % 2 != 0)
					PositionX = LeftObj
							+ (0.5 + IndObjet2 - 1) * (LargeurBlasIntGabarit)
							/ NbLargeurSemer;
				else
					PositionX = LeftObj
							+ (IndObjet2 - 1) *(LargeurBlasIntGabarit)
							/ NbLargeurSemer;
				// Row r is centred at TopObj + (r - 0.5) * 200 * 0.2759, so row 1 is at about 36.6
				// and rows step 55.19, the scaled figure height, which makes figures touch
				// vertically.
				PositionY = TopObj
						+ (0.5 + IndObjet - 1) * HauteurMotif * CoefYPosition;
				DessinVair(g2P,Hach);
			}
		}

	}

	/**
	 * Staggered grid with 7 figures per width for both HERMINE and CONTREHERMINE: the index only
	 * swaps ground and figure colours, giving black figures on white or white figures on black.
	 */
	public static void RemplirHermine(int IndexRemplir, Graphics2D g2P,boolean rPat, boolean Hach) {
		
		rPattern=rPat;
		String SVGCoul="#FFFFFF";
		
		
		NbLargeurSemer = 7;
		
		if(rPattern==false)
			{
			// In hatched mode the ground is white for both indexes, so the black outlines drawn by
			// finHermine stay visible.
			if(IndexRemplir==Herald8.CONTREHERMINE && Hach!=true)
				{g2P.setColor(Color.BLACK);}
			else
				{
				g2P.setColor(Color.WHITE);
				}	
			if(Herald8.TypeBl==0)g2P.fillRect(
					(int) InterieurBlasLeft,
					(int) InterieurBlasTop,
					(int) (InterieurBlasLeft + LargeurBlasGabarit),
					(int) (InterieurBlasBottom + HauteurBlasGabarit));
			if(Herald8.TypeBl==1)g2P.fillRect(0,0,Herald8.LARGORN,Herald8.HAUTORN);
			}
		if(rPattern==true)
			{
			// Any other index leaves pattern unchanged here. CONTREHERMINE sizes its pattern from
			// the 603 by 730 template, offset to (2.5, 741.5), with a black ground of 680 by 746
			// for TypeBl 0.
			if(IndexRemplir==Herald8.HERMINE)
					{
					SVGCoul="#FFFFFF";
					pattern.setAttribute("id", "Hermine");
					pattern.setAttribute("overflow", "visible");
					if(Herald8.TypeBl==0)
						{
						pattern.setAttribute("width", "800");
						pattern.setAttribute("height", "800");
						pattern.setAttribute("viewbox", "0 0 800 800");
						}
					if(Herald8.TypeBl==1)
						{
						pattern.setAttribute("width", "1800");
						pattern.setAttribute("height", "1400");
						pattern.setAttribute("viewbox", "0 0 1800 1400");
						}
					pattern.setAttribute("x", "0.0");
					pattern.setAttribute("y", "0.0");
					pattern.setAttribute("patternUnits", "userSpaceOnUse");
					Element OPath = Dessin.docb.createElement("polygon");
					
					OPath.setAttribute("fill",SVGCoul);
					if(Herald8.TypeBl==0)OPath.setAttribute("points","0,0 800,0 800,800 0,800");
					if(Herald8.TypeBl==1)OPath.setAttribute("points","0,0 1800,0 1800,1400 0,1400");
				    pattern.appendChild(OPath);
				    }
			else if(IndexRemplir==Herald8.CONTREHERMINE)
				{
					SVGCoul="#000000";
					pattern.setAttribute("id", "ContreHermine");
					pattern.setAttribute("width", FormatSVG(LargeurBlasGabarit));
					pattern.setAttribute("height", FormatSVG(HauteurBlasGabarit));
					pattern.setAttribute("overflow", "visible");
					pattern.setAttribute("viewbox", "0 0 680.568 746.121");
					pattern.setAttribute("x", "2.5");
					pattern.setAttribute("y", "741.5");
					pattern.setAttribute("patternUnits", "userSpaceOnUse");
					Element OPath = Dessin.docb.createElement("polygon");
					OPath.setAttribute("fill","#000000");
					if(Herald8.TypeBl==0)OPath.setAttribute("points","0,0 680,0 680,746 0,746");
					if(Herald8.TypeBl==1)OPath.setAttribute("points","0,0 1800,0 1800,1400 0,1400");
				    pattern.appendChild(OPath);
				}
			}
		// This box, x 15..108 and y 10..239, is the exact extent of DessinHermines' points, from
		// the tail's side points to its tip and from the top diamond's upper edge. Its centre
		// (61.5, 124.5) therefore lands on each cell position.
		PositionGaucheObjet = 15;
		PositionHautObjet = 10;
		LargeurObjet = 93;
		HauteurObjet = 229;

		CentreObjetX = 61.5;
		CentreObjetY = 124.5;

		// For TypeBl 0, 8 rows by 8 columns.
		int DebutBoucleX=1;
		int DebutBoucleY=1;
		int FinBoucleX=NbLargeurSemer+1;
		int FinBoucleY=NbLargeurSemer+1;
		int LeftObj = (int) InterieurBlasLeft;
		int TopObj=(int)InterieurBlasTop;

		if( Herald8.TypeBl==1)
			{
			DebutBoucleX =-(NbLargeurSemer+1);
			DebutBoucleY =-NbLargeurSemer;
			FinBoucleX =2*(NbLargeurSemer+1);
			FinBoucleY =2*NbLargeurSemer;
			
			
			LeftObj=(int)(((float)Herald8.LARGORN-LargeurBlasIntGabarit)/2);
			TopObj=(int)(580-InterieurBlasTop);
			}
		
		// Positionnement général des Objets
		int PosNbFig = (NbLargeurSemer + 1) * (NbLargeurSemer + 1);

		// Trace: the cell is 85.14 by 104.29; 229/93 ≈ 2.46 exceeds 104.29/85.14 ≈ 1.22, so height
		// governs and both coefficients become 104.29/229 ≈ 0.455, which makes each figure about
		// 42 wide and 104 tall.
		CalculCoefPosition();
		
		for (int IndObjet = DebutBoucleY; IndObjet <= FinBoucleY; IndObjet++) {
			for (int IndObjet2 = DebutBoucleX; IndObjet2 <= FinBoucleX; IndObjet2++) {
				// Odd rows shift half a column (≈ 42.57) to stagger the figures.
				if (IndObjet % 2 != 0)
					PositionX = LeftObj
							+ (0.5 + IndObjet2 - 1) * (LargeurBlasIntGabarit)
							/ NbLargeurSemer;
				else
					PositionX = LeftObj
							+ (IndObjet2 - 1) *(LargeurBlasIntGabarit)
							/ NbLargeurSemer;
				// Rows step 730 / 7 ≈ 104.29, equal to the scaled figure height.
				PositionY = TopObj
						+ (IndObjet - 1) *HauteurBlasGabarit/ NbLargeurSemer;
				DessinHermines(IndexRemplir, g2P,Hach);
			}
		}

	}

	/**
	 * One closed figure of 12 points with R = (599 - 3) / NbLargeurSemer / 24: an upward bell
	 * above y = 20R joined base to base with its mirror below, 24R wide and 40R tall. It relies on
	 * NbLargeurSemer still being 8, as set by RemplirContreVair.
	 */
	public static void DessinContreVair(Graphics2D g2P, boolean Hach) {
		// Opening the figure: raster mode gets a fresh even-odd path; SVG mode gets a new path
		// element with a fixed blue fill and black 1-unit stroke, and PathD is cleared.
		if(rPattern==false)gp = new GeneralPath(GeneralPath.WIND_EVEN_ODD);
		if(rPattern==true)
			{
			LePath = Dessin.docb.createElement("path");
			LePath.setAttribute("fill","#2B5DF2");
			LePath.setAttribute("stroke","#000000");
			LePath.setAttribute("stroke-width","1");
			PathD = "";
			}

		

		float RappHermine = (InterieurBlasRight - InterieurBlasLeft)
				/ NbLargeurSemer / 24;

		Xr = RappHermine * 0;
		Yr = RappHermine * 20;
		MoveToObj(Xr, Yr);

		Xr = RappHermine * 4;
		Yr = RappHermine * 18;
		LineToObj(Xr, Yr);

		Xr = RappHermine * 8;
		Yr = RappHermine * 2;
		LineToObj(Xr, Yr);

		Xr = RappHermine * 12;
		Yr = RappHermine * 0;
		LineToObj(Xr, Yr);

		Xr = RappHermine * 16;
		Yr = RappHermine * 2;
		LineToObj(Xr, Yr);

		Xr = RappHermine * 20;
		Yr = RappHermine * 18;
		LineToObj(Xr, Yr);

		Xr = RappHermine * 24;
		Yr = RappHermine * 20;
		LineToObj(Xr, Yr);

		Xr = RappHermine * 20;
		Yr = RappHermine * 22;
		LineToObj(Xr, Yr);

		Xr = RappHermine * 16;
		Yr = RappHermine * 38;
		LineToObj(Xr, Yr);

		Xr = RappHermine * 12;
		Yr = RappHermine * 40;
		LineToObj(Xr, Yr);

		Xr = RappHermine * 8;
		Yr = RappHermine * 38;
		LineToObj(Xr, Yr);

		Xr = RappHermine * 4;
		Yr = RappHermine * 22;
		LineToObj(Xr, Yr);

		Xr = RappHermine * 0;
		Yr = RappHermine * 20;
		LineToObj(Xr, Yr);

		
		// Without hatching, the figure is filled with Herald8.TabColor[1] and outlined in black at
		// 1 × echFigX; with hatching only the outline is drawn. In SVG mode, z closes the d string
		// and the path is appended after the background.
		if(rPattern==false)
			{
			gp.closePath();
			if(Hach!=true)
				{
					g2P.setColor(Herald8.TabColor[1]);
					g2P.fill(gp);
					g2P.setStroke(new BasicStroke((float)(1 * echFigX)));
					g2P.setColor(Color.BLACK);
					g2P.draw(gp);
				}
			else
				{
				g2P.setColor(Color.BLACK);
				g2P.setStroke(new BasicStroke((float)(1 * echFigX)));
				g2P.draw(gp);
				}
			}
		if(rPattern==true)
			{
			PathD=PathD+"z";
			LePath.setAttribute("d", PathD);
		    pattern.appendChild(LePath);
			}
	}

	/**
	 * Stores mode, target pattern and scale in the static fields every later step reads, then
	 * dispatches; an index other than the four constants draws nothing. In SVG mode Pattern must
	 * be non-null and belong to Dessin.docb's document, because children created there are
	 * appended to it.
	 */
	public static void RemplirFourrures(int IndexRemplir, Graphics2D g2P, boolean rPat, Element Pattern, double EchFigX,boolean Hach) {
		rPattern=rPat;
		if(rPattern==false)pattern = Dessin.docb.createElement("pattern");
		else pattern = Pattern;
		
		// Set before dispatch because MoveToObj, LineToObj and every stroke width read it.
		echFigX = EchFigX;
		
		if (IndexRemplir==Herald8.HERMINE)			RemplirHermine(IndexRemplir, g2P,rPat,Hach);
		else if (IndexRemplir==Herald8.CONTREHERMINE)	RemplirHermine(IndexRemplir, g2P,rPat,Hach);
		else if (IndexRemplir==Herald8.VAIR)		RemplirVair(g2P,rPat,Hach);
		else if (IndexRemplir==Herald8.CONTREVAIR)	RemplirContreVair(g2P,rPat,Hach);
	}
	
	/**
	 * One bell with a fixed R = 10: points (0, 200), (40, 180), (80, 20), (120, 0), (160, 20),
	 * (200, 180), (240, 200), closed back to the start. Its placed size depends only on the
	 * coefficients from CalculCoefPosition.
	 */
	public static void DessinVair(Graphics2D g2P, boolean Hach) {
		if(rPattern==false)gp = new GeneralPath(GeneralPath.WIND_EVEN_ODD);
		if(rPattern==true)
			{
			LePath = Dessin.docb.createElement("path");
			LePath.setAttribute("fill","#2B5DF2");
			LePath.setAttribute("stroke","#000000");
			LePath.setAttribute("stroke-width","1");
			PathD = "";
			}

		float RappHermine = 10;

		Xr = RappHermine * 0;
		Yr = RappHermine * 20;
		MoveToObj(Xr, Yr);

		Xr = RappHermine * 4;
		Yr = RappHermine * 18;
		LineToObj(Xr, Yr);

		Xr = RappHermine * 8;
		Yr = RappHermine * 2;
		LineToObj(Xr, Yr);

		Xr = RappHermine * 12;
		Yr = RappHermine * 0;
		LineToObj(Xr, Yr);

		Xr = RappHermine * 16;
		Yr = RappHermine * 2;
		LineToObj(Xr, Yr);

		Xr = RappHermine * 20;
		Yr = RappHermine * 18;
		LineToObj(Xr, Yr);

		Xr = RappHermine * 24;
		Yr = RappHermine * 20;
		LineToObj(Xr, Yr);

		Xr = RappHermine * 0;
		Yr = RappHermine * 20;
		LineToObj(Xr, Yr);


		// Same colour and outline rules as DessinContreVair.
		if(rPattern==false)
			{
			gp.closePath();
			if(Hach!=true)
				{
					g2P.setColor(Herald8.TabColor[1]);
					g2P.fill(gp);
					g2P.setStroke(new BasicStroke((float)(1 * echFigX)));
					g2P.setColor(Color.BLACK);
					g2P.draw(gp);
				}
			if(Hach==true)
				{
				
				g2P.setColor(Color.BLACK);
				g2P.setStroke(new BasicStroke((float)(1 * echFigX)));
				g2P.draw(gp);
				}
			}
		if(rPattern==true)
			{
			PathD=PathD+"z";
			LePath.setAttribute("d", PathD);
		    pattern.appendChild(LePath);
			}
	}

	
	/**
	 * Opens one part of a figure. In SVG mode, fill and stroke are black for HERMINE and white for
	 * CONTREHERMINE, and any other index keeps white; in raster mode only gp is replaced and
	 * finHermine picks the colour.
	 */
	private static void debutHermine(int IndexRemplir, Graphics2D g2P)
		{
		String CoulRempl="#FFFFFF";
		String CoulStroke="#FFFFFF";

		
		
		if(rPattern==false)gp = new GeneralPath(GeneralPath.WIND_EVEN_ODD);
		if(rPattern==true)
			{
			if(IndexRemplir== Herald8.HERMINE)
				{
				CoulRempl="#000000";
				CoulStroke="#000000";
				}
			else if(IndexRemplir== Herald8.CONTREHERMINE)
				{
				CoulRempl="#FFFFFF";
				CoulStroke="#FFFFFF";
				}
			LePath = Dessin.docb.createElement("path");
			LePath.setAttribute("fill",CoulRempl);
			LePath.setAttribute("stroke",CoulStroke);
			LePath.setAttribute("stroke-width","1");
			PathD = "";
			}

		}
	
	/**
	 * Closes the part opened by debutHermine. An unhatched raster fill is black for HERMINE and
	 * white for CONTREHERMINE, with another index keeping the Graphics2D's current colour, and the
	 * part is always outlined in black; hatched mode draws the outline only.
	 */
	private static void finHermine(int IndexRemplir, Graphics2D g2P, boolean Hach)
		{
		
		if(rPattern==false)
			{
			gp.closePath();
			if(Hach!=true)
				{
				if(IndexRemplir==Herald8.HERMINE)g2P.setColor(Color.BLACK);
				else if(IndexRemplir==Herald8.CONTREHERMINE)g2P.setColor(Color.WHITE);
				g2P.fill(gp);
				g2P.setColor(Color.BLACK);
				g2P.setStroke(new BasicStroke((float)(1 * echFigX)));
				g2P.draw(gp);
				}
			else
				{
				g2P.setColor(Color.BLACK);
				g2P.setStroke(new BasicStroke((float)(1 * echFigX)));
				g2P.draw(gp);
				}
			}
		if(rPattern==true)
			{
			PathD=PathD+"z";
			LePath.setAttribute("d", PathD);
		    pattern.appendChild(LePath);
			}
		}
	
	/**
	 * One figure is four separate closed parts, three diamonds and a tail, each wrapped in
	 * debutHermine/finHermine so every part gets its own gp or SVG path. A part must be closed
	 * before the next one opens, since gp, LePath and PathD hold only one part.
	 */
	public static void DessinHermines(int IndexRemplir, Graphics2D g2P, boolean Hach) {

		float RappHermine = 10;

		debutHermine(IndexRemplir, g2P);

		// Left diamond in the box (20, 45)–(44, 69), traced from its left vertex (20, 57) to the
		// top (32, 45), right (44, 57), bottom (32, 69) and back.
		PointX = 2 * RappHermine;
		PointY = (float) (4.5 * RappHermine);
		PointX2 = (float) (4.4 * RappHermine);
		PointY2 = (float) (6.9 * RappHermine);

		Xr = (float) (PointX);
		Yr = (float) (PointY + (PointY2 - PointY) / 2);
		MoveToObj(Xr, Yr);
		LineToObj(PointX + (PointX2 - PointX) / 2, PointY);
		LineToObj(PointX2, (float) (PointY + (PointY2 - PointY) / 2));
		LineToObj(PointX + (PointX2 - PointX) / 2, PointY2);
		LineToObj(PointX, (float) (PointY + (PointY2 - PointY) / 2));

		finHermine(IndexRemplir, g2P, Hach);
		debutHermine(IndexRemplir, g2P);
		
		// Top diamond in the box (52, 10)–(76, 34); its top edge, y 10, is the top of the pivot
		// box.
		PointX = (float) (5.2 * RappHermine);
		PointY = 1 * RappHermine;
		PointX2 = (float) (7.6 * RappHermine);
		PointY2 = (float) (3.4 * RappHermine);

		Xr = (float) PointX;
		Yr = (float) (PointY + (PointY2 - PointY) / 2);
		MoveToObj(Xr, Yr);
		LineToObj(PointX + (PointX2 - PointX) / 2, PointY);
		LineToObj(PointX2, (float) (PointY + (PointY2 - PointY) / 2));
		LineToObj(PointX + (PointX2 - PointX) / 2, PointY2);
		LineToObj(PointX, (float) (PointY + (PointY2 - PointY) / 2));

		finHermine(IndexRemplir, g2P, Hach);
		debutHermine(IndexRemplir, g2P);
		
		// Right diamond in the box (81, 45)–(105, 69).
		PointX = (float) (8.1 * RappHermine);
		PointY = (float) (4.5 * RappHermine);
		PointX2 = (float) (10.5 * RappHermine);
		PointY2 = (float) (6.9 * RappHermine);

		Xr = (float) PointX;
		Yr = (float) (PointY + (PointY2 - PointY) / 2);
		MoveToObj(Xr, Yr);
		LineToObj(PointX + (PointX2 - PointX) / 2, PointY);
		LineToObj(PointX2, (float) (PointY + (PointY2 - PointY) / 2));
		LineToObj(PointX + (PointX2 - PointX) / 2, PointY2);
		LineToObj(PointX, (float) (PointY + (PointY2 - PointY) / 2));

		finHermine(IndexRemplir, g2P, Hach);

		debutHermine(IndexRemplir, g2P);
		
		// Tail, roughly symmetric about x = 61.5: from (62, 42) down the left to the side point
		// (15, 216), in through notches to the tip near (61.5, 239), out to the side point (108,
		// 216) and back up to the start.
		Xr = (float) (6.2 * RappHermine);
		Yr = (float) (4.2 * RappHermine);
		MoveToObj(Xr, Yr);

		Xr = (float) (5.5 * RappHermine);
		Yr = (float) (9.3 * RappHermine);
		LineToObj(Xr, Yr);

		Xr = (float) (4.7 * RappHermine);
		Yr = (float) (12.8 * RappHermine);
		LineToObj(Xr, Yr);

		Xr = (float) (3.5 * RappHermine);
		Yr = (float) (16.6 * RappHermine);
		LineToObj(Xr, Yr);

		Xr = (float) (2.8 * RappHermine);
		Yr = (float) (18.9 * RappHermine);
		LineToObj(Xr, Yr);

		Xr = (float) (1.5 * RappHermine);
		Yr = (float) (21.6 * RappHermine);
		LineToObj(Xr, Yr);

		Xr = 3 * RappHermine;
		Yr = (float) (20.9 * RappHermine);
		LineToObj(Xr, Yr);

		Xr = (float) (3.8 * RappHermine);
		Yr = 20 * RappHermine;
		LineToObj(Xr, Yr);

		Xr = (float) (4.7 * RappHermine);
		Yr = (float) (18.6 * RappHermine);
		LineToObj(Xr, Yr);

		Xr = (float) (6.2 * RappHermine);
		Yr = (float) (23.9 * RappHermine);
		LineToObj(Xr, Yr);

		Xr = (float) (6.1 * RappHermine);
		Yr = (float) (23.9 * RappHermine);
		LineToObj(Xr, Yr);

		Xr = (float) (7.6 * RappHermine);
		Yr = (float) (18.6 * RappHermine);
		LineToObj(Xr, Yr);

		Xr = (float) (8.5 * RappHermine);
		Yr = 20 * RappHermine;
		LineToObj(Xr, Yr);

		Xr = (float) (9.3 * RappHermine);
		Yr = (float) (20.9 * RappHermine);
		LineToObj(Xr, Yr);

		Xr = (float) (10.8 * RappHermine);
		Yr = (float) (21.6 * RappHermine);
		LineToObj(Xr, Yr);

		Xr = (float) (9.5 * RappHermine);
		Yr = (float) (18.9 * RappHermine);
		LineToObj(Xr, Yr);

		Xr = (float) (8.8 * RappHermine);
		Yr = (float) (16.6 * RappHermine);
		LineToObj(Xr, Yr);

		Xr = (float) (7.6 * RappHermine);
		Yr = (float) (12.8 * RappHermine);
		LineToObj(Xr, Yr);

		Xr = (float) (6.2 * RappHermine);
		Yr = (float) (4.2 * RappHermine);
		LineToObj(Xr, Yr);

		finHermine(IndexRemplir, g2P, Hach);

	}

	/**
	 * Figure point to output: subtract the pivot centre, multiply by CoefX/Y, add the cell
	 * position, then in raster mode multiply by echFigX. Trace for the first VAIR cell (36.11,
	 * 36.59) with pivot (120, 100) and coefficient 0.2759: (0, 200) becomes (-33.11, 27.59) plus
	 * the cell, giving (3.00, 64.18). In SVG mode PathD restarts here, discarding earlier text.
	 */
	private static void MoveToObj(double XX, double YY) {
		double PosAvantX = PositionGaucheObjet + LargeurObjet / 2;
		double PosAvantY = PositionHautObjet + HauteurObjet / 2;

		DeplXPosition = PositionX;
		DeplYPosition = PositionY;

		float XX1 = (float) XX;
		float YY1 = (float) YY;

		// DebutDeplacement

		XX1 = (float) (XX - PosAvantX);
		YY1 = (float) (YY - PosAvantY);

		XX1 = (float) (XX1 * CoefXPosition);
		YY1 = (float) (YY1 * CoefYPosition);

		XX1 = (float) (XX1 + DeplXPosition);
		YY1 = (float) (YY1 + DeplYPosition);

		if(rPattern!=true)
			{
			XX1 = (float) (XX1 * echFigX);
			YY1 = (float) (YY1 * echFigX);
			gp.moveTo(XX1, YY1);
			}
		else
			{
				PathD="M"+FormatSVG(XX1)+","+FormatSVG(YY1);
			}

	}

	/**
	 * Same mapping as MoveToObj, but it appends a segment, so a figure must already be opened and
	 * started: GeneralPath.lineTo throws IllegalPathStateException when no moveTo precedes it.
	 */
	private static void LineToObj(double XX, double YY) {
		double PosAvantX = PositionGaucheObjet + LargeurObjet / 2;
		double PosAvantY = PositionHautObjet + HauteurObjet / 2;

		DeplXPosition = PositionX;
		DeplYPosition = PositionY;

		float XX1 = (float) XX;
		float YY1 = (float) YY;

		// DebutDeplacement

		XX1 = (float) (XX - PosAvantX);
		YY1 = (float) (YY - PosAvantY);

		XX1 = (float) (XX1 * CoefXPosition);
		YY1 = (float) (YY1 * CoefYPosition);

		XX1 = (float) (XX1 + DeplXPosition);
		YY1 = (float) (YY1 + DeplYPosition);

		if(rPattern!=true)
			{XX1 = (float) (XX1 * echFigX);
			YY1 = (float) (YY1 * echFigX);
			gp.lineTo(XX1, YY1);
			}
		if(rPattern==true)
			{
				PathD=PathD+"L"+FormatSVG(XX1)+","+FormatSVG(YY1);
			}	
		
	}

	/**
	 * Finds one uniform coefficient that fits the pivot box inside a cell of 596 / NbLargeurSemer
	 * by 730 / NbLargeurSemer. A box within both limits keeps 1, so the result never enlarges.
	 * Otherwise a box taller in proportion than the cell uses the height ratio and any other uses
	 * the width ratio; both axes take the same value, so figures keep their proportions.
	 */
	private static void CalculCoefPosition() {
		CoefXPosition = 1;
		CoefYPosition = 1;

		double LargeurMaxObjet = (LargeurBlasIntGabarit) / NbLargeurSemer;
		double HauteurMaxObjet = HauteurBlasGabarit / NbLargeurSemer;

		if (LargeurObjet > LargeurMaxObjet || HauteurObjet > HauteurMaxObjet) {
			if (HauteurObjet / LargeurObjet > HauteurMaxObjet
					/ LargeurMaxObjet) {
				CoefYPosition = HauteurMaxObjet / HauteurObjet;
				CoefXPosition = CoefYPosition;
			} else {
				CoefXPosition = LargeurMaxObjet / LargeurObjet;
				CoefYPosition = CoefXPosition;
			}
		}

	}
}
