/*
 * Fills a heraldic partition with a repeated fur pattern: ermine or counter-ermine (codes 28–29),
 * vair (30) or counter-vair (31). RemplirHermine draws one template motif through the static
 * ModPartition path calls and reads its bounds from dessin.NewFigure. It snapshots the motif into
 * dessin.CopierFig and writes a grid of target centres into the 1-based Position arrays.
 * CalculCoefPosition then picks a uniform shrink factor, and PosObjets pastes, moves and scales
 * one copy per grid cell. All state is static, so the constructor must run before RemplirHermine
 * to set dessin, and each call overwrites the previous call's grid.
 */
package mod;

import herald.Chemin;
import herald.Dessin;
import herald.Herald8;
import herald.Meuble;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

public class ModHermine {

	/**
	 * Static, so every instance shares one drawing; the constructor overwrites it for all, and
	 * RemplirHermine reads it without a null check.
	 */
	static Dessin			dessin;
	static ModPartition		partition;

	public ModHermine(Dessin dessin2, ModPartition partition2) {
		dessin=dessin2;
		partition=partition2;
	}
	
	// Constantes pour les fourrures remplissant la partition
	private static int HERMINE=28;
	/**
	 * HERMINE and CONTREHERMINE form the range 28–29 tested together; an IndexRemplir outside
	 * 28–31 matches no branch, so only the reset steps at the top of RemplirHermine run.
	 */
	private static int CONTREHERMINE=29;
	private static int VAIR=30;
	private static int CONTREVAIR=31;

	// Variables lié aux redimensionnement
	private static Rectangle2D RectRedim;
	/**
	 * Top-left of the template's bounds; Translate adds half of LargeurObjet/HauteurObjet to these
	 * to get the template centre.
	 */
	private static double PositionGaucheObjet=0;
	private static double PositionHautObjet=0;
	/**
	 * Largest box one copy may fill; if the template exceeds it in either direction,
	 * CalculCoefPosition shrinks it.
	 */
	private static double LargeurMaxObjet=0;
	private static double HauteurMaxObjet=0;
	private static double LargeurObjet=0;
	private static double HauteurObjet=0;

	// Variables lié au positionnement des figures
	private static double[] PositionX=new double[201];
	/**
	 * Indexed from 1 to PosNbFig, so index 0 is unused; the largest grid built here (vair, 11 rows
	 * × 10 columns = 110) stays within the 201 slots.
	 */
	private static double[] PositionY=new double[201];
	private static double[] PositionTheta=new double[201];
	private static boolean[] PosRenverse=new boolean[201];
	private static boolean[] PosContourne=new boolean[201];
	private static int PosNbFig=0;
	private static int PosNelleFig=0;
	private static int IndPosition=0;

	// Variables liées à l'hermine
	private static float RappHermine2=0;
	/**
	 * Drawing unit for the motif's coordinates: fixed at 10 for ermine, derived from the shield
	 * width for vair and counter-vair.
	 */
	private static float RappHermine=0;
	private static double PointX=0;
	private static double PointY=0;
	private static double PointX2=0;
	private static double PointY2=0;
	private static int IndCoulHermine=0;
	
	// Variables liées au quadrillage
	private static float PosNbChem=0;

	private static double DeplXPosition=0;
	private static double DeplYPosition=0;

	/**
	 * Uniform scale factors (X always equals Y); 1 means no shrink, and PosObjets skips Reduire in
	 * that case.
	 */
	private static double CoefXPosition=0;
	private static double CoefYPosition=0;

	/**
	 * Draws the template for the chosen fur, lays out the grid, then pastes the copies. Each
	 * branch ends with the same sequence: FinChemin, GetBounds, Copier, position loop,
	 * CalculCoefPosition, PosObjets. The grid needs the template size, and the coefficient needs
	 * both the size and the max box.
	 */
	public static void RemplirHermine(int IndexRemplir,Graphics2D gP,String NomPartition) {
		// Variables liée à la création des chemins
		boolean PremierPointChemin=false;
		int NbLargeurSemer=0;
		double Xr=0;
		double Yr=0;
		float LargeurMotif=0;
		float HauteurMotif=0;
		
		// Variables liées au positionnement des figures
		int IndObjet=0;
		int IndObjet2=0;
		int IndMotif=0;

		IndMotif=dessin.figures.size();
		NbLargeurSemer=7;

		// The partition is opened just below only when PetitePart is 2, which is set here before
		// the reset calls.
		Herald8.PetitePart=2;

		// These drawing flags and the pending figure/path are cleared before any path is built;
		// each branch later reads dessin.NewFigure after FinChemin to get the template's bounds.
		ModPartition.NouveauChemin=false;
		ModPartition.NouveauMeuble=false;
		dessin.NewFigure=null;
		dessin.NewPath=null;
		ModPartition.PublicCalculCoin=false;
		ModPartition.BordRectangle(); //calculInterieur par defaut

		PremierPointChemin=true;
		
		// The ermine and counter-ermine branches draw the same shape; they differ only in the
		// colour set after FinChemin.
		if ((IndexRemplir>=HERMINE) && (IndexRemplir<=CONTREHERMINE)) {

			if (Herald8.PetitePart==2) {
				ModPartition.NellePartition(NomPartition);
			}

			// The unit is fixed at 10, so the motif is not sized to the shield; any fitting
			// happens later through CalculCoefPosition.
			RappHermine=(float) 10;
			
			// 1 4 éléments en quadrade

					ModPartition.DebutChemin(gP);

								// The first of three diamonds, built from a bounding box of 2.4 ×
								// 2.4 units (24 × 24 at unit 10). It starts at the left-middle
								// point, visits top, right and bottom midpoints, and returns to
								// the start.
								PointX=(float)(2)*RappHermine;
								PointY=(float)(4.5*RappHermine);
								PointX2=(float)(4.4*RappHermine);
								PointY2=(float)(6.9*RappHermine);
								PremierPointChemin=true;
								ModPartition.EcrireAllerA(gP,PointX,PointY+(PointY2-PointY)/2);
								ModPartition.EcrireLigneTo(gP,PointX+(PointX2-PointX)/2,PointY);
								ModPartition.EcrireLigneTo(gP,PointX2,(float)(PointY+(PointY2-PointY)/2));
								ModPartition.EcrireLigneTo(gP,PointX+(PointX2-PointX)/2,PointY2);
								ModPartition.EcrireLigneTo(gP,PointX,(float)(PointY+(PointY2-PointY)/2));
								
					ModPartition.DebutChemin(gP);

								// The second diamond sits higher, between the other two: x 52–76,
								// y 10–34 at unit 10.
								PointX=(float)(5.2*RappHermine);
								PointY=(float)(1)*RappHermine;
								PointX2=(float)(7.6*RappHermine);
								PointY2=(float)(3.4*RappHermine);
								PremierPointChemin=true;
								ModPartition.EcrireAllerA(gP,PointX,PointY+(PointY2-PointY)/2);
								ModPartition.EcrireLigneTo(gP,PointX+(PointX2-PointX)/2,PointY);
								ModPartition.EcrireLigneTo(gP,PointX2,(float)(PointY+(PointY2-PointY)/2));
								ModPartition.EcrireLigneTo(gP,PointX+(PointX2-PointX)/2,PointY2);
								ModPartition.EcrireLigneTo(gP,PointX,(float)(PointY+(PointY2-PointY)/2));
								
					ModPartition.DebutChemin(gP);

								// The third diamond mirrors the first on the right: x 81–105, y
								// 45–69 at unit 10.
								PointX=(float)(8.1*RappHermine);
								PointY=(float)(4.5*RappHermine);
								PointX2=(float)(10.5*RappHermine);
								PointY2=(float)(6.9*RappHermine);
								PremierPointChemin=true;
								ModPartition.EcrireAllerA(gP,PointX,PointY+(PointY2-PointY)/2);
								ModPartition.EcrireLigneTo(gP,PointX+(PointX2-PointX)/2,PointY);
								ModPartition.EcrireLigneTo(gP,PointX2,(float)(PointY+(PointY2-PointY)/2));
								ModPartition.EcrireLigneTo(gP,PointX+(PointX2-PointX)/2,PointY2);
								ModPartition.EcrireLigneTo(gP,PointX,(float)(PointY+(PointY2-PointY)/2));

					ModPartition.DebutChemin(gP);

								// The tail outline starts and ends at (6.2, 4.2) units. It flares
								// to tips at x 1.5 and 10.8 near y 21.6 and reaches its lowest
								// points at y 23.9.
								RappHermine2=RappHermine;
								Xr=6.2*RappHermine2;
								Yr=4.2*RappHermine2;
								PremierPointChemin=true;
								ModPartition.EcrireAllerA(gP,Xr,Yr);

								Xr=5.5*RappHermine2;
								Yr=9.3*RappHermine2;
								ModPartition.EcrireLigneTo(gP,Xr,Yr);

								Xr=4.7*RappHermine2;
								Yr=12.8*RappHermine2;
								ModPartition.EcrireLigneTo(gP,Xr,Yr);

								Xr=3.5*RappHermine2;
								Yr=16.6*RappHermine2;
								ModPartition.EcrireLigneTo(gP,Xr,Yr);

								Xr=2.8*RappHermine2;
								Yr=18.9*RappHermine2;
								ModPartition.EcrireLigneTo(gP,Xr,Yr);

								Xr=1.5*RappHermine2;
								Yr=21.6*RappHermine2;
								ModPartition.EcrireLigneTo(gP,Xr,Yr);

								Xr=3*RappHermine2;
								Yr=20.9*RappHermine2;
								ModPartition.EcrireLigneTo(gP,Xr,Yr);

								Xr=3.8*RappHermine2;
								Yr=20*RappHermine2;
								ModPartition.EcrireLigneTo(gP,Xr,Yr);

								Xr=4.7*RappHermine2;
								Yr=18.6*RappHermine2;
								ModPartition.EcrireLigneTo(gP,Xr,Yr);

								Xr=6.2*RappHermine2;
								Yr=23.9*RappHermine2;
								ModPartition.EcrireLigneTo(gP,Xr,Yr);

								Xr=6.1000000000000005*RappHermine2;
								Yr=23.9*RappHermine2;
								ModPartition.EcrireLigneTo(gP,Xr,Yr);

								Xr=7.6000000000000005*RappHermine2;
								Yr=18.6*RappHermine2;
								ModPartition.EcrireLigneTo(gP,Xr,Yr);

								Xr=8.5*RappHermine2;
								Yr=20*RappHermine2;
								ModPartition.EcrireLigneTo(gP,Xr,Yr);

								Xr=9.3*RappHermine2;
								Yr=20.9*RappHermine2;
								ModPartition.EcrireLigneTo(gP,Xr,Yr);

								Xr=10.8*RappHermine2;
								Yr=21.6*RappHermine2;
								ModPartition.EcrireLigneTo(gP,Xr,Yr);

								Xr=9.5*RappHermine2;
								Yr=18.9*RappHermine2;
								ModPartition.EcrireLigneTo(gP,Xr,Yr);

								Xr=8.8*RappHermine2;
								Yr=16.6*RappHermine2;
								ModPartition.EcrireLigneTo(gP,Xr,Yr);

								Xr=7.6000000000000005*RappHermine2;
								Yr=12.8*RappHermine2;
								ModPartition.EcrireLigneTo(gP,Xr,Yr);

								Xr=6.2*RappHermine2;
								Yr=4.2*RappHermine2;
								ModPartition.EcrireLigneTo(gP,Xr,Yr);

					ModPartition.FinChemin(gP);

			IndMotif=dessin.figures.size()-1;
			
			// The bounds of the whole template figure drive both the centring in Translate and the
			// shrink test.
			RectRedim=dessin.NewFigure.GetBounds();
			// Sets the colour of the last child of the first figure's top path: index 5 for
			// ermine, 3 for counter-ermine.
			if (IndexRemplir==HERMINE) {
				Chemin ch=(Chemin) dessin.figures.elementAt(0).TopPath.getLastChild();
				ch.setIndCoul(5); // NOIR
			} else if (IndexRemplir==CONTREHERMINE) {
				Chemin ch=(Chemin) dessin.figures.elementAt(0).TopPath.getLastChild();
				ch.setIndCoul(3); // BLANC
			}
			PositionGaucheObjet=RectRedim.getX();
			PositionHautObjet=RectRedim.getY();
			// Every pasted copy is made from this snapshot, not from NewFigure.
			dessin.CopierFig=dessin.Copier(dessin.NewFigure);

			// Calcul des positions
			LargeurObjet=RectRedim.getWidth();
			HauteurObjet=RectRedim.getHeight();
			
            double CentreObjetX=RectRedim.getX()+(RectRedim.getWidth()/2);
            double CentreObjetY=RectRedim.getY()+(RectRedim.getHeight()/2);
            
            // An 8 × 8 grid of 64 positions; the slot index is (row−1)×8 + column, which covers 1
            // to 64.
            PosNbFig=(NbLargeurSemer+1)*(NbLargeurSemer+1);
            for (IndObjet=1;IndObjet<=(NbLargeurSemer+1);IndObjet++) {
                for (IndObjet2=1;IndObjet2<=(NbLargeurSemer+1);IndObjet2++) {
                	// Odd rows are shifted right by half a column. For example, with LargeurEcu
                	// 700, row 1 column 1 lands at left + 50 while row 2 column 1 lands at left +
                	// 0, giving a staggered sowing.
                	if ((IndObjet%2)==1) {
                		PositionX[((IndObjet-1)*(NbLargeurSemer+1))+IndObjet2]=Herald8.InterieurBlasLeft+ ((IndObjet2-0.5)*ModPartition.LargeurEcu)/NbLargeurSemer;
                	} else {
                		PositionX[((IndObjet-1)*(NbLargeurSemer+1))+IndObjet2]=Herald8.InterieurBlasLeft+ ((IndObjet2-1)*ModPartition.LargeurEcu)/NbLargeurSemer;
                	}
                	// Rows are spaced HauteurEcu/7 apart, so the 8th row starts exactly at the
                	// bottom edge of the shield height.
                	PositionY[((IndObjet-1)*(NbLargeurSemer+1))+IndObjet2]=Herald8.InterieurBlasTop+ (IndObjet-1)*ModPartition.HauteurEcu/NbLargeurSemer;
                	PositionTheta[((IndObjet-1)*(NbLargeurSemer+1))+IndObjet2] =0;
                	PosRenverse[((IndObjet-1)*(NbLargeurSemer+1))+IndObjet2]=false;
                	PosContourne[((IndObjet-1)*(NbLargeurSemer+1))+IndObjet2]=false;
                }
            }

            // Each copy may fill at most one eighth of the shield in each direction. For example,
            // with a 700 × 800 shield the box is 87.5 × 100.
            LargeurMaxObjet=ModPartition.LargeurEcu/(NbLargeurSemer+1);
            HauteurMaxObjet=ModPartition.HauteurEcu/(NbLargeurSemer+1);
                        
    		CalculCoefPosition();
            PosObjets();

		} else if (IndexRemplir==VAIR) {

			// Vair

				NbLargeurSemer=9;
				// Sets the partition colour to palette entry 1 before NellePartition opens the
				// partition.
				Herald8.PubCoulPartition=Herald8.TabColor[1];
				IndCoulHermine=2;
				Herald8.PetitePart=2;

				if (Herald8.PetitePart==2) {
					ModPartition.NellePartition(NomPartition);
				}

				ModPartition.DebutChemin(gP);

					// fourrures semées suite
					RappHermine=(float) ((Herald8.InterieurBlasRight-Herald8.InterieurBlasLeft)/NbLargeurSemer/24);
					// LargeurMotif and HauteurMotif are not used for layout in this branch;
					// HauteurMotif is replaced by the measured height below.
					LargeurMotif=RappHermine*48;
					HauteurMotif=RappHermine*41/2;

					// A bell-shaped cup 24 units wide and 20 tall, closed back to (0, 20). Since
					// the unit is the inner width / 9 / 24, one bell is one ninth of that width.
					// For example, an inner width of 216 gives a unit of 1 and a 24 × 20 bell.
					Xr=RappHermine*0;
					Yr=RappHermine*20;
					ModPartition.EcrireAllerA(gP,Xr,Yr);

					Xr=RappHermine*4;
					Yr=RappHermine*18;
					ModPartition.EcrireLigneTo(gP,Xr,Yr);

					Xr=RappHermine*8;
					Yr=RappHermine*2;
					ModPartition.EcrireLigneTo(gP,Xr,Yr);

					Xr=RappHermine*12;
					Yr=RappHermine*0;
					ModPartition.EcrireLigneTo(gP,Xr,Yr);

					Xr=RappHermine*16;
					Yr=RappHermine*2;
					ModPartition.EcrireLigneTo(gP,Xr,Yr);

					Xr=RappHermine*20;
					Yr=RappHermine*18;
					ModPartition.EcrireLigneTo(gP,Xr,Yr);

					Xr=RappHermine*24;
					Yr=RappHermine*20;
					ModPartition.EcrireLigneTo(gP,Xr,Yr);

					Xr=RappHermine*0;
					Yr=RappHermine*20;
					ModPartition.EcrireLigneTo(gP,Xr,Yr);

				ModPartition.FinChemin(gP);
				
				RectRedim=dessin.NewFigure.GetBounds();
				// The cast truncates the bounds origin, so the centre used in Translate can sit up
				// to one unit left of or above the true bounds centre.
				PositionGaucheObjet=(int) RectRedim.getX();
				PositionHautObjet=(int) RectRedim.getY();
				dessin.CopierFig=dessin.Copier(dessin.NewFigure);

			// Calcul des positions
            LargeurObjet=RectRedim.getWidth();
            HauteurObjet=RectRedim.getHeight();

            double CentreObjetX=RectRedim.getX()+(RectRedim.getWidth()/2);
            double CentreObjetY=RectRedim.getY()+(RectRedim.getHeight()/2);

            // Row spacing uses the measured bell height rather than the 20.5-unit estimate above.
            HauteurMotif=(float) HauteurObjet;
            // 11 rows × 10 columns = 110 positions, with slot index (row−1)×10 + column; the row
            // count does not depend on the shield height.
            PosNbFig=(NbLargeurSemer+2)*(NbLargeurSemer+1);
            for (IndObjet=1;IndObjet<=(NbLargeurSemer+2);IndObjet++) {
                for (IndObjet2=1;IndObjet2<=(NbLargeurSemer+1);IndObjet2++) {
                	if ((IndObjet%2)==1) {
                		PositionX[((IndObjet-1)*(NbLargeurSemer+1))+IndObjet2]=Herald8.InterieurBlasLeft+ ((IndObjet2-0.5)*ModPartition.LargeurEcu)/NbLargeurSemer;
                	} else {
                		PositionX[((IndObjet-1)*(NbLargeurSemer+1))+IndObjet2]=Herald8.InterieurBlasLeft+ ((IndObjet2-1)*ModPartition.LargeurEcu)/NbLargeurSemer;
                	}
                	// Row centres are half a bell height apart from the top edge, then one bell
                	// height apart: top + 0.5h, 1.5h, 2.5h and so on.
                	PositionY[((IndObjet-1)*(NbLargeurSemer+1))+IndObjet2]=Herald8.InterieurBlasTop+   (IndObjet-0.5)*HauteurMotif;
                	PositionTheta[((IndObjet-1)*(NbLargeurSemer+1))+IndObjet2] =0;
                	PosRenverse[((IndObjet-1)*(NbLargeurSemer+1))+IndObjet2]=false;
                	PosContourne[((IndObjet-1)*(NbLargeurSemer+1))+IndObjet2]=false;
                }
            }

            // The limit is the whole shield, so copies are shrunk only if one bell exceeds the
            // shield itself.
            LargeurMaxObjet=ModPartition.LargeurEcu;
            HauteurMaxObjet=ModPartition.HauteurEcu;
            
    		CalculCoefPosition();
            PosObjets();

		} else if (IndexRemplir==CONTREVAIR) {
			
			// Contre-Vair

			IndCoulHermine=2;
			// Unlike vair, this branch keeps NbLargeurSemer at 7, so the unit is the inner width /
			// 7 / 24 and the grid is 8 × 8.
			Herald8.PubCoulPartition=Herald8.TabColor[1];

			if (Herald8.PetitePart==2) {
				ModPartition.NellePartition(NomPartition);
			}

			ModPartition.DebutChemin(gP);

				RappHermine=(float) ((Herald8.InterieurBlasRight-Herald8.InterieurBlasLeft)/NbLargeurSemer/24);
				LargeurMotif=RappHermine*48;
				HauteurMotif=RappHermine*82/2;

								// The upper half is the same 24-unit bell as vair, running from
								// (0, 20) over the top to (24, 20).
								Xr=RappHermine*0;
								Yr=RappHermine*20;
								ModPartition.EcrireAllerA(gP,Xr,Yr);

								Xr=RappHermine*4;
								Yr=RappHermine*18;
								ModPartition.EcrireLigneTo(gP,Xr,Yr);

								Xr=RappHermine*8;
								Yr=RappHermine*2;
								ModPartition.EcrireLigneTo(gP,Xr,Yr);

								Xr=RappHermine*12;
								Yr=RappHermine*0;
								ModPartition.EcrireLigneTo(gP,Xr,Yr);

								Xr=RappHermine*16;
								Yr=RappHermine*2;
								ModPartition.EcrireLigneTo(gP,Xr,Yr);

								Xr=RappHermine*20;
								Yr=RappHermine*18;
								ModPartition.EcrireLigneTo(gP,Xr,Yr);

								Xr=RappHermine*24;
								Yr=RappHermine*20;
								ModPartition.EcrireLigneTo(gP,Xr,Yr);

								// The lower half mirrors the upper one about y = 20 and reaches
								// down to y = 40, giving a closed 24 × 40 double bell.
								Xr=RappHermine*20;
								Yr=RappHermine*22;
								ModPartition.EcrireLigneTo(gP,Xr,Yr);


								Xr=RappHermine*16;
								Yr=RappHermine*38;
								ModPartition.EcrireLigneTo(gP,Xr,Yr);

								Xr=RappHermine*12;
								Yr=RappHermine*40;
								ModPartition.EcrireLigneTo(gP,Xr,Yr);
								
								Xr=RappHermine*8;
								Yr=RappHermine*38;
								ModPartition.EcrireLigneTo(gP,Xr,Yr);

								Xr=RappHermine*4;
								Yr=RappHermine*22;
								ModPartition.EcrireLigneTo(gP,Xr,Yr);

								Xr=RappHermine*0;
								Yr=RappHermine*20;
								ModPartition.EcrireLigneTo(gP,Xr,Yr);

			ModPartition.FinChemin(gP);
			
			RectRedim=dessin.NewFigure.GetBounds();
			PositionGaucheObjet=(int) RectRedim.getX();
			PositionHautObjet=(int) RectRedim.getY();
			dessin.CopierFig=dessin.Copier(dessin.NewFigure);
            
			// Calcul des positions
            LargeurObjet=RectRedim.getWidth();
            HauteurObjet=RectRedim.getHeight();

            double CentreObjetX=RectRedim.getX()+(RectRedim.getWidth()/2);
            double CentreObjetY=RectRedim.getY()+(RectRedim.getHeight()/2);

            // Both spacings come from the measured bounds. For example, an inner width of 700
            // gives a unit of about 4.17 and a motif about 100 wide, so columns sit 101 apart.
            HauteurMotif=(float) HauteurObjet;
            LargeurMotif=(float) LargeurObjet;

            
            PosNbFig=(NbLargeurSemer+1)*(NbLargeurSemer+1);
            for (IndObjet=1;IndObjet<=(NbLargeurSemer+1);IndObjet++) {
                for (IndObjet2=1;IndObjet2<=(NbLargeurSemer+1);IndObjet2++) {
                	if ((IndObjet%2)==1) {
                		// Both parities use the same formula, so the rows are not staggered;
                		// columns are spaced by the motif width plus 1.
                		PositionX[((IndObjet-1)*(NbLargeurSemer+1))+IndObjet2]=Herald8.InterieurBlasLeft+ (IndObjet2-0.5)*(LargeurMotif+1);
                	} else {
                		PositionX[((IndObjet-1)*(NbLargeurSemer+1))+IndObjet2]=Herald8.InterieurBlasLeft+ (IndObjet2-0.5)*(LargeurMotif+1);
                	}
                	// Rows are spaced by the motif height plus 2, starting at the top edge.
                	PositionY[((IndObjet-1)*(NbLargeurSemer+1))+IndObjet2]=Herald8.InterieurBlasTop+ (IndObjet-1)*(HauteurMotif+2);
                	PositionTheta[((IndObjet-1)*(NbLargeurSemer+1))+IndObjet2] =0;
                	PosRenverse[((IndObjet-1)*(NbLargeurSemer+1))+IndObjet2]=false;
                	PosContourne[((IndObjet-1)*(NbLargeurSemer+1))+IndObjet2]=false;
                }
            }

            LargeurMaxObjet=ModPartition.LargeurEcu;
            HauteurMaxObjet=ModPartition.HauteurEcu;
            
    		CalculCoefPosition();
            PosObjets();
			
		}

	}
	
	/**
	 * Works like CalculCoefPosition but rounds the factor to float and prints both coefficients to
	 * standard output.
	 */
	private static void CalculCoefHermine() {
		
		// Positionnement et redimensionnement
        CoefXPosition=1;
        CoefYPosition=1;
        if ((LargeurObjet>LargeurMaxObjet) || (HauteurObjet>HauteurMaxObjet)) {
            if ((HauteurObjet/LargeurObjet)>(HauteurMaxObjet/LargeurMaxObjet)) {
                CoefYPosition=(float) (HauteurMaxObjet/HauteurObjet);
                CoefXPosition=CoefYPosition;
            } else {
                CoefXPosition=(float) (LargeurMaxObjet/LargeurObjet);
                CoefYPosition=CoefXPosition;
            }
        }		

        System.out.println(" Hermine CoefXPosition= "+CoefXPosition+" CoefYPosition="+CoefYPosition);
	}

	
	/**
	 * Pastes one copy of the template per grid position, starting at index 1. The loop runs
	 * through PosNbFig, so copies are made for indices 1 to PosNbFig and index 0 of the position
	 * arrays is never read.
	 */
	private static void PosObjets() {
		IndPosition=1;
		while (IndPosition<=PosNbFig) {
			
			Meuble mb=PositionColler();
			
            // Translate must run before Reduire, because it stores the target centre in
            // DeplXPosition/DeplYPosition, which Reduire uses as the pivot so the shrunk copy
            // stays centred on its grid point.
            Translate(mb);
            
            if (CoefXPosition!= 1 || CoefYPosition!= 1) {
                Reduire(mb);
            }
            
            // Every grid built in RemplirHermine sets theta to 0, so rotation is skipped for all
            // of them.
            if (PositionTheta[IndPosition]!=0) {
                double theta=PositionTheta[IndPosition];
				Tourner(mb, theta);
            }
            
            boolean contourne=PosContourne[IndPosition];
            boolean renverse=PosRenverse[IndPosition];
            IndPosition=IndPosition+1;
		}
		
	}

	/**
	 * Appends the new copy to dessin.figures, so the drawing grows by PosNbFig figures per call.
	 */
	private static Meuble PositionColler() {
		Meuble mb=dessin.Copier(dessin.CopierFig);
		dessin.figures.add(mb);
        return mb;
	}


	private static void Tourner(Meuble mb, double theta) {
			mb.tourner(theta);
	}

	private static void Translate(Meuble mb) {

			// The template centre comes from its stored bounds. For example, left 15 and width 93
			// give a centre of 61.5; a target x of 125 then yields deltaX = 63.5.
			double PosAvantX=(PositionGaucheObjet +(LargeurObjet/2));
			double PosAvantY=(PositionHautObjet +(HauteurObjet/2));
			
			DeplXPosition=(PositionX[IndPosition]);
			DeplYPosition=(PositionY[IndPosition]);
			double deltaX=(DeplXPosition-PosAvantX);
			double deltaY=(DeplYPosition-PosAvantY);
			mb.translater(deltaX, deltaY);
	}


    /**
     * Scales about the copy's target centre: it shifts that point to the origin, scales, then
     * shifts it back, so only the size changes and not the position.
     */
    private static void Reduire(Meuble mb) {
		// translate
    	mb.translater(-DeplXPosition,-DeplYPosition);
		// scale
    	mb.scale(CoefXPosition,CoefYPosition);
		// translate inverse
    	mb.translater(DeplXPosition,DeplYPosition);
	}

    
	/**
	 * If the template exceeds the max box in either direction, the tighter dimension sets one
	 * factor for both axes. For example, a 93 × 229 template with a 87.5 × 100 box has ratio 2.46
	 * > 1.14, so both factors become 100/229 ≈ 0.437. Otherwise both stay 1 and no copy is
	 * enlarged.
	 */
	private static void CalculCoefPosition() {
		
		CoefXPosition=1;
		CoefYPosition=1;
        if ((LargeurObjet>LargeurMaxObjet) || (HauteurObjet>HauteurMaxObjet)) {
            if ((HauteurObjet/LargeurObjet)>(HauteurMaxObjet/LargeurMaxObjet)) {
                CoefYPosition=HauteurMaxObjet/HauteurObjet;
                CoefXPosition=CoefYPosition;
            } else {
                CoefXPosition=LargeurMaxObjet/LargeurObjet;
                CoefYPosition=CoefXPosition;
            }
        }		
	}

}
