/*
 * Draws the quartered divisions of a shield onto a Graphics2D, inside the area given by
 * ModPartition.LeftEcu, TopEcu, LargeurEcu and HauteurEcu, by building closed paths through
 * ModPartition's static helpers. TracerBlasonEcartele runs TracerBlasonEcartele2 once with the
 * drawing's ombre flag set when Dessin.DessinerOmbre is true, then once more with the flag
 * cleared. TracerBlasonEcartele2 resets ModPartition's shared static flags and limit points, then
 * picks a layout from TypeDivision, but only for orientation 0: a delegated call, lattices of
 * slanted or upright cells, two stacked bands, or fixed diagonal fret polygons. Each path built
 * here is opened with DebutChemin and closed with FinChemin, and is preceded by NellePartition
 * when Herald8.PetitePart is 2.
 */
package mod;

import herald.Dessin;
import herald.Herald8;

import java.awt.Graphics2D;

/**
 * Holds only static state and static methods, so the constructor's role is to publish the Dessin
 * and ModPartition that the static drawing methods read. An instance must have been built before
 * TracerBlasonEcartele is called, or f is still null when its ombre flag is written.
 */
public class ModPartSuite {
	
	/**
	 * Drawing shared by every caller. Its ombre flag marks the shadow pass, and its NewFigure and
	 * NewPath are cleared at the start of each trace.
	 */
	static Dessin f;
	/**
	 * Stored by the constructor next to f. The drawing code below reaches ModPartition through its
	 * static members instead.
	 */
	static ModPartition mp;

	/**
	 * Writes both arguments into the static fields, so a second instance replaces the objects seen
	 * by all later static calls.
	 */
	public ModPartSuite(Dessin F,ModPartition M) {
		f=F;mp=M;
	}

	/**
	 * Entry point. Draws the division chosen by the orientation and division codes, and passes
	 * NomPartition on as the name used by NellePartition and by the delegated quartering.
	 */
	public static void TracerBlasonEcartele(int TypeOrientation,int TypeLigne,int TypeDivision, Graphics2D gP, String NomPartition) {
		// With shadows enabled, the whole division is traced one extra time first, with f.ombre
		// set to true for that pass.
		if(Dessin.DessinerOmbre) {
			f.ombre=true;
			ModPartition.BordRectangle();	
			TracerBlasonEcartele2(TypeOrientation,TypeLigne,TypeDivision,gP,NomPartition);
			// Between the shadow pass and the plain pass, PetitePart 2 triggers one more
			// NellePartition call for the same name.
			if(Herald8.PetitePart==2) 
				ModPartition.NellePartition(NomPartition);
		}	
		// The plain pass always runs last and leaves f.ombre false, whether or not a shadow pass
		// ran before it.
		f.ombre=false;
		ModPartition.BordRectangle();	
		TracerBlasonEcartele2(TypeOrientation,TypeLigne,TypeDivision,gP,NomPartition);
	}

	/**
	 * Builds the paths for one division. Only orientation 0 has a branch, so any other orientation
	 * just resets the shared state and draws nothing. In the lattice branches the corner arrays
	 * hold corners 0 to 3 in turn and a copy of corner 0 at index 4, so edge k always runs from
	 * index k to index k+1.
	 */
	public static void TracerBlasonEcartele2(int TypeOrientation,int TypeLigne,int TypeDivision, Graphics2D gP, String PartitionChoisie) {
		double XrDebut=0,YrDebut=0; float DemiLargFrette = 0; float LargFrette=0; float Nombre6=0;
		double IndDebutYY=0,X01=0,Y01=0,Xn1=0,Yn1=0,X02=0,Y02=0,Xn2=0,Yn2=0,Pente1=0,Pente2=0,Adroite1=0,ADroite2=0;
		double Angle1=0,Angle2=0;
		double QuadrilIndX=0,QuadrilIndY=0;
		double[] QuadrilX=new double[6];
		double[] QuadrilY=new double[6]; 
		boolean PremierPointPart=false;
		double Xt=0,Yt=0,Xr=0,Yr=0;
		// Tor carries TypeOrientation into every TracerLigne call of the lattice branches. TL is
		// the line type passed with it and is set per branch: 7 for the slanted lattices.
		int Tor=0,TL=0,k=0,k2=0;TL=0;Tor=TypeOrientation;
		// Clears the shared limit point and the path and figure state before any branch runs, so
		// this trace starts from zero limits.
		ModPartition.PublicXXLimit=0;ModPartition.PublicYYLimit=0;
		ModPartition.NouveauChemin=false; ModPartition.NouveauMeuble=false;f.NewFigure=null;f.NewPath=null; //seulement pour remettre à 0
		// BordRectangle runs before the lattice branches read BordRect in their containment tests.
		ModPartition.BordRectangle();			
		// These static switches are read by ModPartition's routines. PublicCalculCoin starts false
		// and is then toggled edge by edge in the lattice branches.
		ModPartition.PublicCalculCoin=false;ModPartition.PublicSensDroite=true;
		// Engrele and PublicSensDroite are set true before every branch, and this method does not
		// change them again.
		ModPartition.Engrele=true;

		// Only orientation 0 draws anything. TypeDivision 6 hands the whole job to Ecartele1et4 on
		// the panel's modecartele object, with the same graphics and name. Values outside 6 to 15
		// match no branch and draw nothing.
		if (TypeOrientation==0) {
			//	================================================ LE MEUBLE EST UN ECARTELE ==========================			

			if (TypeDivision==6) {
				//----------------------------------------------------- ECARTELE SIMPLE AVEC BRISURE -------------------------------				
				Herald8.PanneauDessin.modecartele.Ecartele1et4(gP,PartitionChoisie);}

			else if (TypeDivision==7) {
				//----------------------------------------------------- ECARTELE EN CHAPERON ----------------------------------------					
				TL=7;
				//On parcourt toutes les colonnes et lignes de parallèlèpipèdes
				for (QuadrilIndX = 0; QuadrilIndX <= 11; QuadrilIndX=QuadrilIndX+1) { 
					// Checkerboard walk. Even columns start at row 0 and odd columns at row 1, and
					// rows step by 2, so only cells with i+j even are built. Twelve columns of six
					// cells give 72 candidates.
					if (QuadrilIndX%2==0) IndDebutYY=0; else IndDebutYY=1;
					for ( QuadrilIndY = IndDebutYY; QuadrilIndY <= 11; QuadrilIndY=QuadrilIndY+2) {
						//Position de la droite à gauche du parallèlèpipède
						Angle1=-0.6283185307179586;						
						// Left-hand line family. Line i is anchored on the horizontal Y0 = TopEcu
						// + Rapport/100, at a point moved leftward from the right edge by i fifths
						// of the width.
						X01=ModPartition.LeftEcu+ModPartition.LargeurEcu-ModPartition.LargeurEcu*QuadrilIndX/5;							
						Y01=ModPartition.TopEcu+(1*ModPartition.Rapport/100);							
						// Lines are kept as y = Pente·x + A. The slope is 1/tan(-Angle1), rounded
						// to float, and A is chosen so the line passes through (X01, Y01).
						Pente1=(float)(1/Math.tan(-Angle1));						
						Adroite1=Y01-Pente1*X01;
						//Position de la droite à droite du parallèlèpipède
						Angle2=0.6283185307179586;
						// Right-hand line family. Line j is anchored on the same horizontal, moved
						// rightward from the left edge by j fifths of the width.
						X02=ModPartition.LeftEcu+ModPartition.LargeurEcu*QuadrilIndY/5;							
						Y02=ModPartition.TopEcu+(1*ModPartition.Rapport/100);							
						Pente2=(float)(1/Math.tan(-Angle2));						
						// Here Angle2 is -Angle1, so Pente2 = -Pente1 = -p, and the intersection
						// below reduces to x = (X01+X02)/2 and y = Y0 + p(X02-X01)/2. With LeftEcu
						// 0, LargeurEcu 100 and i = j = 0: X01 = 100 and X02 = 0, so corner 0 sits
						// at x = 50, y = Y0-50p. That is above the anchor line, because p is
						// positive.
						ADroite2=Y02-Pente2*X02;
						//Intersection de la droite à gauche avec la droite à droite
						QuadrilX[0]=(ADroite2-Adroite1)/(Pente1-Pente2);
						// Corner 0 is where left line i meets right line j. The denominator
						// Pente1-Pente2 equals 2p here, so it is not zero.
						QuadrilY[0]=(Pente1*QuadrilX[0]+Adroite1);

						//Position de la droite à gauche du parallèlèpipède
						Angle1=-0.6283185307179586;						
						// The left line is recomputed unchanged. Only the right line moves, to
						// j+1, which gives corner 1.
						X01=ModPartition.LeftEcu+ModPartition.LargeurEcu-ModPartition.LargeurEcu*QuadrilIndX/5;							
						Y01=ModPartition.TopEcu+(1*ModPartition.Rapport/100);							
						Pente1=(float)(1/Math.tan(-Angle1));						
						Adroite1=Y01-Pente1*X01;
						//Position de la droite à droite du parallèlèpipède
						Angle2=0.6283185307179586;
						X02=ModPartition.LeftEcu+ModPartition.LargeurEcu*(QuadrilIndY+1)/5;							
						Y02=ModPartition.TopEcu+(1*ModPartition.Rapport/100);							
						Pente2=(float)(1/Math.tan(-Angle2));						
						ADroite2=Y02-Pente2*X02;
						//Intersection de la droite à gauche avec la droite à droite
						QuadrilX[1]=(ADroite2-Adroite1)/(Pente1-Pente2);
						QuadrilY[1]=(Pente1*QuadrilX[1]+Adroite1);

						//Position de la droite à gauche du parallèlèpipède
						Angle1=-0.6283185307179586;						
						// Corner 2 pairs left line i+1 with right line j+1, the corner of the cell
						// opposite corner 0.
						X01=ModPartition.LeftEcu+ModPartition.LargeurEcu-ModPartition.LargeurEcu*(QuadrilIndX+1)/5;							
						Y01=ModPartition.TopEcu+(1*ModPartition.Rapport/100);							
						Pente1=(float)(1/Math.tan(-Angle1));						
						Adroite1=Y01-Pente1*X01;
						//Position de la droite à droite du parallèlèpipède
						Angle2=0.6283185307179586;
						X02=ModPartition.LeftEcu+ModPartition.LargeurEcu*(QuadrilIndY+1)/5;							
						Y02=ModPartition.TopEcu+(1*ModPartition.Rapport/100);							
						Pente2=(float)(1/Math.tan(-Angle2));						
						ADroite2=Y02-Pente2*X02;
						//Intersection de la droite à gauche avec la droite à droite
						QuadrilX[2]=(ADroite2-Adroite1)/(Pente1-Pente2);
						QuadrilY[2]=(Pente1*QuadrilX[2]+Adroite1);

						//Position de la droite à gauche du parallèlèpipède
						Angle1=-0.6283185307179586;						
						X01=ModPartition.LeftEcu+ModPartition.LargeurEcu-ModPartition.LargeurEcu*(QuadrilIndX+1)/5;							
						Y01=ModPartition.TopEcu+(1*ModPartition.Rapport/100);							
						Pente1=(float)(1/Math.tan(-Angle1));						
						Adroite1=Y01-Pente1*X01;
						//Position de la droite à droite du parallèlèpipède
						Angle2=0.6283185307179586;
						// Corner 3 pairs left line i+1 with right line j, which completes the
						// order 0, 1, 2, 3 around the cell. Continuing the example, cell i = j = 0
						// has corners (50, Y0-50p), (60, Y0-40p), (50, Y0-30p) and (40, Y0-40p).
						X02=ModPartition.LeftEcu+ModPartition.LargeurEcu*QuadrilIndY/5;							
						Y02=ModPartition.TopEcu+(1*ModPartition.Rapport/100);							
						Pente2=(float)(1/Math.tan(-Angle2));						
						ADroite2=Y02-Pente2*X02;
						//Intersection de la droite à gauche avec la droite à droite
						QuadrilX[3]=(ADroite2-Adroite1)/(Pente1-Pente2);
						QuadrilY[3]=(Pente1*QuadrilX[3]+Adroite1);

						//comme le chemin doit être fermé, je recopie les mêmes valeurs dans la dernière position
						QuadrilX[4]=QuadrilX[0];QuadrilY[4]=QuadrilY[0];

						// A cell is drawn only if at least one of its corners lies in BordRect.
						// Cells entirely outside are skipped, which is why the loops can run past
						// the edges of the area. A corner k that is inside always makes edge k
						// qualify below, so the edge loop finds at least one edge to trace.
						if(ModPartition.BordRect.contains(QuadrilX[0],QuadrilY[0]) ||
								ModPartition.BordRect.contains(QuadrilX[1],QuadrilY[1]) ||
								ModPartition.BordRect.contains(QuadrilX[2],QuadrilY[2]) ||
								ModPartition.BordRect.contains(QuadrilX[3],QuadrilY[3]))	{

							// With PetitePart 2, each drawn cell gets its own NellePartition call
							// before its path opens.
							if(Herald8.PetitePart==2) 
								ModPartition.NellePartition(PartitionChoisie);
							// PremierPointPart records that no edge of this cell has been traced
							// yet. It is reset to true for each cell.
							ModPartition.DebutChemin(gP);PremierPointPart=true;
							//maintenant je fais le tour du quadrilatère et k & k+1 sont les deux sommets à tester
							for ( k = 0; k <= 3; k++) 
								if(ModPartition.BordRect.contains(QuadrilX[k],QuadrilY[k]) ||
										ModPartition.BordRect.contains(QuadrilX[k+1],QuadrilY[k+1]))	{
									//Je vais recevoir mon premier point 
									if(PremierPointPart) {
										// First qualifying edge. It starts at corner k, is bounded
										// by corner k+1 through PublicXXLimit and PublicYYLimit,
										// and runs with PublicCalculCoin false. The flag is set
										// back to true right after the call.
										Xr=QuadrilX[k];Yr=QuadrilY[k];					
										ModPartition.PublicXXLimit=QuadrilX[k+1];ModPartition.PublicYYLimit=QuadrilY[k+1];
										ModPartition.PublicCalculCoin=false;
										ModPartition.TracerLigne(Tor,TL,Xr,Yr,gP,true);ModPartition.PublicCalculCoin=true;
										PremierPointPart=false;
										// The start point that this TracerLigne call left in
										// PremierPointX/Y is saved in PremierPointChemX/Y, so the
										// closing step can return to it after the later
										// TracerLigne calls.
										ModPartition.PremierPointChemX=ModPartition.PremierPointX;
										ModPartition.PremierPointChemY=ModPartition.PremierPointY;
									} else {
										// Later qualifying edges are traced with PublicCalculCoin
										// true. An edge whose two ends are both outside BordRect
										// is not traced at all.
										Xr=QuadrilX[k];Yr=QuadrilY[k];								
										ModPartition.PublicXXLimit=QuadrilX[k+1];ModPartition.PublicYYLimit=QuadrilY[k+1];
										ModPartition.PublicCalculCoin=true;
										ModPartition.TracerLigne(Tor,TL,Xr,Yr,gP,true);
									}
								}
							//Maintenant je me préarre à dessiner le coin de la partition;
							ModPartition.PublicCalculCoin=true;ModPartition.CalculCoin(gP,ModPartition.DernierPointX,ModPartition.DernierPointY,
									ModPartition.PremierPointChemX,ModPartition.PremierPointChemY);
							// CalculCoin has just been given DernierPointX/Y and the saved start.
							// The straight segment here then returns to that start before
							// FinChemin ends the cell's path.
							Xr=ModPartition.PremierPointChemX;Yr=ModPartition.PremierPointChemY;
							ModPartition.EcrireLigneTo(gP, Xr,Yr);
							ModPartition.FinChemin(gP);


						}
					}
				}
			}

			else if (TypeDivision==8) {
				//----------------------------------------------------- ECARTELE EN POINTE ----------------------------------------					
				Nombre6=6;
				//On parcourt toutes les colonnes de parallélllépipedes
				for (QuadrilIndX = 0; QuadrilIndX <= 10; QuadrilIndX=QuadrilIndX+1) { 
					//On parcourt toutes les lignes de parallèlèpipèdes
					if (QuadrilIndX%2==0) IndDebutYY=-1; else IndDebutYY=0;
					// An upright grid, not a slanted one. Columns are a sixth of the width wide
					// and rows are LargeurEcu·5.6/5/6 high. Even columns start at row -1 and odd
					// columns at row 0, stepping by 2, so eleven columns of four cells give 44
					// candidates, and row -1 lies just above TopEcu.
					for ( QuadrilIndY = IndDebutYY; QuadrilIndY <= 6; QuadrilIndY=QuadrilIndY+2) {
						//On trace un quadrilatère en tournant autour du initialement dans le sens des aiguilles d'une montre						
						QuadrilX[0]=ModPartition.LeftEcu+ModPartition.LargeurEcu*QuadrilIndX/Nombre6;							
						// Example: LargeurEcu 120, LeftEcu 0 and TopEcu 0 give a column width of
						// 20 and a row height of 22.4, so cell (1, 0) spans x 20 to 40 and y 0 to
						// 22.4.
						QuadrilY[0]=ModPartition.TopEcu+(ModPartition.LargeurEcu*5.6/5*QuadrilIndY/Nombre6);
						//2eme point du quadrilatère suivant
						QuadrilX[1]=ModPartition.LeftEcu+ModPartition.LargeurEcu*(QuadrilIndX+1)/Nombre6;							
						QuadrilY[1]=ModPartition.TopEcu+(ModPartition.LargeurEcu*5.6/5*(QuadrilIndY)/Nombre6);
						//3eme point du quadrilatère suivant
						QuadrilX[2]=ModPartition.LeftEcu+ModPartition.LargeurEcu*(QuadrilIndX+1)/Nombre6;							
						QuadrilY[2]=ModPartition.TopEcu+(ModPartition.LargeurEcu*5.6/5*(QuadrilIndY+1)/Nombre6);
						//4eme point du quadrilatère suivant
						QuadrilX[3]=ModPartition.LeftEcu+ModPartition.LargeurEcu*(QuadrilIndX)/Nombre6;							
						QuadrilY[3]=ModPartition.TopEcu+(ModPartition.LargeurEcu*5.6/5*(QuadrilIndY+1)/Nombre6);
						//comme le chemin doit être fermé, je recopie les mêmes valeurs dans la dernière position
						QuadrilX[4]=QuadrilX[0];QuadrilY[4]=QuadrilY[0];

						// Same rule as the slanted lattices: the cell is kept if any corner lies
						// in BordRect. Columns 6 to 10 start at or beyond the right edge, so they
						// are drawn only where BordRect reaches them.
						if(ModPartition.BordRect.contains(QuadrilX[0],QuadrilY[0]) ||
								ModPartition.BordRect.contains(QuadrilX[1],QuadrilY[1]) ||
								ModPartition.BordRect.contains(QuadrilX[2],QuadrilY[2]) ||
								ModPartition.BordRect.contains(QuadrilX[3],QuadrilY[3]))	{
							if(Herald8.PetitePart==2) 
								ModPartition.NellePartition(PartitionChoisie);
							// These cells are outlined with plain straight segments through the
							// five stored points. TracerLigne is not called, so no line type is
							// applied and this code does no clipping against BordRect.
							ModPartition.DebutChemin(gP);
							ModPartition.EcrireAllerA(gP, QuadrilX[0],QuadrilY[0]);
							ModPartition.EcrireLigneTo(gP, QuadrilX[1],QuadrilY[1]);
							ModPartition.EcrireLigneTo(gP, QuadrilX[2],QuadrilY[2]);
							ModPartition.EcrireLigneTo(gP, QuadrilX[3],QuadrilY[3]);
							ModPartition.EcrireLigneTo(gP, QuadrilX[4],QuadrilY[4]);
							ModPartition.FinChemin(gP);
						}
					}
				}
			}

			else if (TypeDivision==9) {
				//----------------------------------------------------- ECARTELE EN EQCU SARRAZIN ----------------------------------------					
				TL=7;
				//On parcourt toutes les colonnes et lignes de parallèlèpipèdes
				for (QuadrilIndX = 0; QuadrilIndX <= 9; QuadrilIndX=QuadrilIndX+1) { 
					// Same checkerboard walk as the chaperon branch, with ten columns and rows up
					// to 15. Each column holds eight cells, 80 candidates in all.
					if (QuadrilIndX%2==0) IndDebutYY=0; else IndDebutYY=1;
					for ( QuadrilIndY = IndDebutYY; QuadrilIndY <= 15; QuadrilIndY=QuadrilIndY+2) {
						//Position de la droite à gauche du parallèlèpipède
						Angle1=-0.4084070449666731;						
						// Anchors are spaced by a sixth of the width, and the angle magnitude is
						// smaller than in the chaperon branch. Angle2 is again -Angle1, so the
						// intersections again fall at x = (X01+X02)/2 and y = Y0 + p(X02-X01)/2.
						X01=ModPartition.LeftEcu+ModPartition.LargeurEcu-ModPartition.LargeurEcu*QuadrilIndX/6;							
						Y01=ModPartition.TopEcu+(1*ModPartition.Rapport/100);							
						Pente1=(float)(1/Math.tan(-Angle1));						
						Adroite1=Y01-Pente1*X01;
						//Position de la droite à droite du parallèlèpipède
						Angle2=0.4084070449666731;
						X02=ModPartition.LeftEcu+ModPartition.LargeurEcu*QuadrilIndY/6;							
						Y02=ModPartition.TopEcu+(1*ModPartition.Rapport/100);							
						Pente2=(float)(1/Math.tan(-Angle2));						
						ADroite2=Y02-Pente2*X02;
						//Intersection de la droite à gauche avec la droite à droite
						QuadrilX[0]=(ADroite2-Adroite1)/(Pente1-Pente2);
						QuadrilY[0]=(Pente1*QuadrilX[0]+Adroite1);

						//Position de la droite à gauche du parallèlèpipède
						Angle1=-0.4084070449666731;						
						X01=ModPartition.LeftEcu+ModPartition.LargeurEcu-ModPartition.LargeurEcu*QuadrilIndX/6;							
						Y01=ModPartition.TopEcu+(1*ModPartition.Rapport/100);							
						Pente1=(float)(1/Math.tan(-Angle1));						
						Adroite1=Y01-Pente1*X01;
						//Position de la droite à droite du parallèlèpipède
						Angle2=0.4084070449666731;
						X02=ModPartition.LeftEcu+ModPartition.LargeurEcu*(QuadrilIndY+1)/6;							
						Y02=ModPartition.TopEcu+(1*ModPartition.Rapport/100);							
						Pente2=(float)(1/Math.tan(-Angle2));						
						ADroite2=Y02-Pente2*X02;
						//Intersection de la droite à gauche avec la droite à droite
						QuadrilX[1]=(ADroite2-Adroite1)/(Pente1-Pente2);
						QuadrilY[1]=(Pente1*QuadrilX[1]+Adroite1);

						//Position de la droite à gauche du parallèlèpipède
						Angle1=-0.4084070449666731;						
						X01=ModPartition.LeftEcu+ModPartition.LargeurEcu-ModPartition.LargeurEcu*(QuadrilIndX+1)/6;							
						Y01=ModPartition.TopEcu+(1*ModPartition.Rapport/100);							
						Pente1=(float)(1/Math.tan(-Angle1));						
						Adroite1=Y01-Pente1*X01;
						//Position de la droite à droite du parallèlèpipède
						Angle2=0.4084070449666731;
						X02=ModPartition.LeftEcu+ModPartition.LargeurEcu*(QuadrilIndY+1)/6;							
						Y02=ModPartition.TopEcu+(1*ModPartition.Rapport/100);							
						Pente2=(float)(1/Math.tan(-Angle2));						
						ADroite2=Y02-Pente2*X02;
						//Intersection de la droite à gauche avec la droite à droite
						QuadrilX[2]=(ADroite2-Adroite1)/(Pente1-Pente2);
						QuadrilY[2]=(Pente1*QuadrilX[2]+Adroite1);

						//Position de la droite à gauche du parallèlèpipède
						Angle1=-0.4084070449666731;						
						X01=ModPartition.LeftEcu+ModPartition.LargeurEcu-ModPartition.LargeurEcu*(QuadrilIndX+1)/6;							
						Y01=ModPartition.TopEcu+(1*ModPartition.Rapport/100);							
						Pente1=(float)(1/Math.tan(-Angle1));						
						Adroite1=Y01-Pente1*X01;
						//Position de la droite à droite du parallèlèpipède
						Angle2=0.4084070449666731;
						X02=ModPartition.LeftEcu+ModPartition.LargeurEcu*QuadrilIndY/6;							
						Y02=ModPartition.TopEcu+(1*ModPartition.Rapport/100);							
						Pente2=(float)(1/Math.tan(-Angle2));						
						ADroite2=Y02-Pente2*X02;
						//Intersection de la droite à gauche avec la droite à droite
						QuadrilX[3]=(ADroite2-Adroite1)/(Pente1-Pente2);
						QuadrilY[3]=(Pente1*QuadrilX[3]+Adroite1);


						//comme le chemin doit être fermé, je recopie les mêmes valeurs dans la dernière position
						QuadrilX[4]=QuadrilX[0];QuadrilY[4]=QuadrilY[0];

						if(ModPartition.BordRect.contains(QuadrilX[0],QuadrilY[0]) ||
								ModPartition.BordRect.contains(QuadrilX[1],QuadrilY[1]) ||
								ModPartition.BordRect.contains(QuadrilX[2],QuadrilY[2]) ||
								ModPartition.BordRect.contains(QuadrilX[3],QuadrilY[3]))	{

							if(Herald8.PetitePart==2) 
								ModPartition.NellePartition(PartitionChoisie);
							ModPartition.DebutChemin(gP);PremierPointPart=true;
							//maintenant je fais le tour du quadrilatère et k & k+1 sont les deux sommets à tester
							for ( k = 0; k <= 3; k++) 
								if(ModPartition.BordRect.contains(QuadrilX[k],QuadrilY[k]) ||
										ModPartition.BordRect.contains(QuadrilX[k+1],QuadrilY[k+1]))	{
									//Je vais recevoir mon premier point 
									if(PremierPointPart) {
										Xr=QuadrilX[k];Yr=QuadrilY[k];					
										ModPartition.PublicXXLimit=QuadrilX[k+1];ModPartition.PublicYYLimit=QuadrilY[k+1];
										ModPartition.PublicCalculCoin=false;
										ModPartition.TracerLigne(Tor,TL,Xr,Yr,gP,true);ModPartition.PublicCalculCoin=true;
										PremierPointPart=false;
										ModPartition.PremierPointChemX=ModPartition.PremierPointX;
										ModPartition.PremierPointChemY=ModPartition.PremierPointY;
									} else {
										Xr=QuadrilX[k];Yr=QuadrilY[k];								
										ModPartition.PublicXXLimit=QuadrilX[k+1];ModPartition.PublicYYLimit=QuadrilY[k+1];
										ModPartition.PublicCalculCoin=true;
										ModPartition.TracerLigne(Tor,TL,Xr,Yr,gP,true);
									}
								}
							//Maintenant je me préarre à dessiner le coin de la partition;
							ModPartition.PublicCalculCoin=true;ModPartition.CalculCoin(gP,ModPartition.DernierPointX,ModPartition.DernierPointY,
									ModPartition.PremierPointChemX,ModPartition.PremierPointChemY);
							Xr=ModPartition.PremierPointChemX;Yr=ModPartition.PremierPointChemY;
							ModPartition.EcrireLigneTo(gP, Xr,Yr);
							ModPartition.FinChemin(gP);

						}
					}
				}
			}

			else if (TypeDivision==10) {
				//----------------------------------------------------- ECARTELE EN EQCU SARRAZIN INVERSE----------------- -----------------					
				TL=7;
				//On parcourt toutes les colonnes et lignes de parallèlèpipèdes
				for (QuadrilIndX = 0; QuadrilIndX <= 12; QuadrilIndX=QuadrilIndX+1) { 
					// Rows start at -3 for even columns and at -2 for odd ones, so right-hand
					// lines are also anchored left of LeftEcu. Thirteen columns of eight cells
					// give 104 candidates, and the drawn cells have i+j odd.
					if (QuadrilIndX%2==0) IndDebutYY=-3; else IndDebutYY=-2;
					for ( QuadrilIndY = IndDebutYY; QuadrilIndY <= 12; QuadrilIndY=QuadrilIndY+2) {
						//Position de la droite à gauche du parallèlèpipède
						Angle1=-1.0367255756846319;						
						// Anchors are spaced by a quarter of the width. Both angles are negative
						// and differ, so the slopes differ and the intersection denominator is not
						// zero. The symmetric closed form no longer applies, and the corners come
						// only from x = (A2-A1)/(P1-P2).
						X01=ModPartition.LeftEcu+ModPartition.LargeurEcu-ModPartition.LargeurEcu*QuadrilIndX/4;							
						Y01=ModPartition.TopEcu+(1*ModPartition.Rapport/100);							
						Pente1=(float)(1/Math.tan(-Angle1));						
						Adroite1=Y01-Pente1*X01;
						//Position de la droite à droite du parallèlèpipède
						Angle2=-0.4084070449666731;
						X02=ModPartition.LeftEcu+ModPartition.LargeurEcu*QuadrilIndY/4;							
						Y02=ModPartition.TopEcu+(1*ModPartition.Rapport/100);							
						Pente2=(float)(1/Math.tan(-Angle2));						
						ADroite2=Y02-Pente2*X02;
						//Intersection de la droite à gauche avec la droite à droite
						QuadrilX[0]=(ADroite2-Adroite1)/(Pente1-Pente2);
						QuadrilY[0]=(Pente1*QuadrilX[0]+Adroite1);

						//Position de la droite à gauche du parallèlèpipède
						Angle1=-1.0367255756846319;						
						X01=ModPartition.LeftEcu+ModPartition.LargeurEcu-ModPartition.LargeurEcu*QuadrilIndX/4;							
						Y01=ModPartition.TopEcu+(1*ModPartition.Rapport/100);							
						Pente1=(float)(1/Math.tan(-Angle1));						
						Adroite1=Y01-Pente1*X01;
						//Position de la droite à droite du parallèlèpipède
						Angle2=-0.4084070449666731;
						X02=ModPartition.LeftEcu+ModPartition.LargeurEcu*(QuadrilIndY+1)/4;							
						Y02=ModPartition.TopEcu+(1*ModPartition.Rapport/100);							
						Pente2=(float)(1/Math.tan(-Angle2));						
						ADroite2=Y02-Pente2*X02;
						//Intersection de la droite à gauche avec la droite à droite
						QuadrilX[1]=(ADroite2-Adroite1)/(Pente1-Pente2);
						QuadrilY[1]=(Pente1*QuadrilX[1]+Adroite1);

						//Position de la droite à gauche du parallèlèpipède
						Angle1=-1.0367255756846319;						
						X01=ModPartition.LeftEcu+ModPartition.LargeurEcu-ModPartition.LargeurEcu*(QuadrilIndX+1)/4;							
						Y01=ModPartition.TopEcu+(1*ModPartition.Rapport/100);							
						Pente1=(float)(1/Math.tan(-Angle1));						
						Adroite1=Y01-Pente1*X01;
						//Position de la droite à droite du parallèlèpipède
						Angle2=-0.4084070449666731;
						X02=ModPartition.LeftEcu+ModPartition.LargeurEcu*(QuadrilIndY+1)/4;							
						Y02=ModPartition.TopEcu+(1*ModPartition.Rapport/100);							
						Pente2=(float)(1/Math.tan(-Angle2));						
						ADroite2=Y02-Pente2*X02;
						//Intersection de la droite à gauche avec la droite à droite
						QuadrilX[2]=(ADroite2-Adroite1)/(Pente1-Pente2);
						QuadrilY[2]=(Pente1*QuadrilX[2]+Adroite1);

						//Position de la droite à gauche du parallèlèpipède
						Angle1=-1.0367255756846319;						
						X01=ModPartition.LeftEcu+ModPartition.LargeurEcu-ModPartition.LargeurEcu*(QuadrilIndX+1)/4;							
						Y01=ModPartition.TopEcu+(1*ModPartition.Rapport/100);							
						Pente1=(float)(1/Math.tan(-Angle1));						
						Adroite1=Y01-Pente1*X01;
						//Position de la droite à droite du parallèlèpipède
						Angle2=-0.4084070449666731;
						X02=ModPartition.LeftEcu+ModPartition.LargeurEcu*QuadrilIndY/4;							
						Y02=ModPartition.TopEcu+(1*ModPartition.Rapport/100);							
						Pente2=(float)(1/Math.tan(-Angle2));						
						ADroite2=Y02-Pente2*X02;
						//Intersection de la droite à gauche avec la droite à droite
						QuadrilX[3]=(ADroite2-Adroite1)/(Pente1-Pente2);
						QuadrilY[3]=(Pente1*QuadrilX[3]+Adroite1);


						//comme le chemin doit être fermé, je recopie les mêmes valeurs dans la dernière position
						QuadrilX[4]=QuadrilX[0];QuadrilY[4]=QuadrilY[0];

						if(ModPartition.BordRect.contains(QuadrilX[0],QuadrilY[0]) ||
								ModPartition.BordRect.contains(QuadrilX[1],QuadrilY[1]) ||
								ModPartition.BordRect.contains(QuadrilX[2],QuadrilY[2]) ||
								ModPartition.BordRect.contains(QuadrilX[3],QuadrilY[3]))	{

							if(Herald8.PetitePart==2) 
								ModPartition.NellePartition(PartitionChoisie);
							ModPartition.DebutChemin(gP);PremierPointPart=true;
							//maintenant je fais le tour du quadrilatère et k & k+1 sont les deux sommets à tester
							for ( k = 0; k <= 3; k++) 
								if(ModPartition.BordRect.contains(QuadrilX[k],QuadrilY[k]) ||
										ModPartition.BordRect.contains(QuadrilX[k+1],QuadrilY[k+1]))	{
									//Je vais recevoir mon premier point 
									if(PremierPointPart) {
										Xr=QuadrilX[k];Yr=QuadrilY[k];					
										ModPartition.PublicXXLimit=QuadrilX[k+1];ModPartition.PublicYYLimit=QuadrilY[k+1];
										ModPartition.PublicCalculCoin=false;
										ModPartition.TracerLigne(Tor,TL,Xr,Yr,gP,true);ModPartition.PublicCalculCoin=true;
										PremierPointPart=false;
										ModPartition.PremierPointChemX=ModPartition.PremierPointX;
										ModPartition.PremierPointChemY=ModPartition.PremierPointY;
									} else {
										Xr=QuadrilX[k];Yr=QuadrilY[k];								
										ModPartition.PublicXXLimit=QuadrilX[k+1];ModPartition.PublicYYLimit=QuadrilY[k+1];
										ModPartition.PublicCalculCoin=true;
										ModPartition.TracerLigne(Tor,TL,Xr,Yr,gP,true);
									}
								}
							//Maintenant je me préarre à dessiner le coin de la partition;
							ModPartition.PublicCalculCoin=true;ModPartition.CalculCoin(gP,ModPartition.DernierPointX,ModPartition.DernierPointY,
									ModPartition.PremierPointChemX,ModPartition.PremierPointChemY);
							Xr=ModPartition.PremierPointChemX;Yr=ModPartition.PremierPointChemY;
							ModPartition.EcrireLigneTo(gP, Xr,Yr);
							ModPartition.FinChemin(gP);

						}
					}
				}
			}	

			else if (TypeDivision==11) {
				//----------------------------------------------------- ECARTELE EN LOSANGE----------------------------------------					
				TL=7;
				// Columns run from -9 to 9, so the left-hand anchors also reach past the right
				// edge of the area, up to 2.25 widths beyond it.
				for (QuadrilIndX = -9; QuadrilIndX <= 9; QuadrilIndX=QuadrilIndX+1) { 
					// For negative doubles, Java's % keeps the dividend's sign. So -9 % 2 is -1.0
					// and takes the odd start, while -8 % 2 is -0.0, which compares equal to 0.
					// The parity therefore holds across zero, and nineteen columns of five cells
					// give 95 candidates.
					if (QuadrilIndX%2==0) IndDebutYY=0; else IndDebutYY=1;
					for ( QuadrilIndY = IndDebutYY; QuadrilIndY <= 9; QuadrilIndY=QuadrilIndY+2) {
						//Position de la droite à gauche du parallèlèpipède
						Angle1=1.0367255756846319;						
						X01=ModPartition.LeftEcu+ModPartition.LargeurEcu-ModPartition.LargeurEcu*QuadrilIndX/4;							
						Y01=ModPartition.TopEcu+(1*ModPartition.Rapport/100);							
						Pente1=(float)(1/Math.tan(-Angle1));						
						Adroite1=Y01-Pente1*X01;
						//Position de la droite à droite du parallèlèpipède
						Angle2=0.4084070449666731;
						X02=ModPartition.LeftEcu+ModPartition.LargeurEcu*QuadrilIndY/4;							
						Y02=ModPartition.TopEcu+(1*ModPartition.Rapport/100);							
						Pente2=(float)(1/Math.tan(-Angle2));						
						ADroite2=Y02-Pente2*X02;
						//Intersection de la droite à gauche avec la droite à droite
						QuadrilX[0]=(ADroite2-Adroite1)/(Pente1-Pente2);
						QuadrilY[0]=(Pente1*QuadrilX[0]+Adroite1);

						//Position de la droite à gauche du parallèlèpipède
						Angle1=1.0367255756846319;						
						X01=ModPartition.LeftEcu+ModPartition.LargeurEcu-ModPartition.LargeurEcu*QuadrilIndX/4;							
						Y01=ModPartition.TopEcu+(1*ModPartition.Rapport/100);							
						Pente1=(float)(1/Math.tan(-Angle1));						
						Adroite1=Y01-Pente1*X01;
						//Position de la droite à droite du parallèlèpipède
						Angle2=0.4084070449666731;
						X02=ModPartition.LeftEcu+ModPartition.LargeurEcu*(QuadrilIndY+1)/4;							
						Y02=ModPartition.TopEcu+(1*ModPartition.Rapport/100);							
						Pente2=(float)(1/Math.tan(-Angle2));						
						ADroite2=Y02-Pente2*X02;
						//Intersection de la droite à gauche avec la droite à droite
						QuadrilX[1]=(ADroite2-Adroite1)/(Pente1-Pente2);
						QuadrilY[1]=(Pente1*QuadrilX[1]+Adroite1);

						//Position de la droite à gauche du parallèlèpipède
						Angle1=1.0367255756846319;						
						X01=ModPartition.LeftEcu+ModPartition.LargeurEcu-ModPartition.LargeurEcu*(QuadrilIndX+1)/4;							
						Y01=ModPartition.TopEcu+(1*ModPartition.Rapport/100);							
						Pente1=(float)(1/Math.tan(-Angle1));						
						Adroite1=Y01-Pente1*X01;
						//Position de la droite à droite du parallèlèpipède
						Angle2=0.4084070449666731;
						X02=ModPartition.LeftEcu+ModPartition.LargeurEcu*(QuadrilIndY+1)/4;							
						Y02=ModPartition.TopEcu+(1*ModPartition.Rapport/100);							
						Pente2=(float)(1/Math.tan(-Angle2));						
						ADroite2=Y02-Pente2*X02;
						//Intersection de la droite à gauche avec la droite à droite
						QuadrilX[2]=(ADroite2-Adroite1)/(Pente1-Pente2);
						QuadrilY[2]=(Pente1*QuadrilX[2]+Adroite1);

						//Position de la droite à gauche du parallèlèpipède
						Angle1=1.0367255756846319;						
						X01=ModPartition.LeftEcu+ModPartition.LargeurEcu-ModPartition.LargeurEcu*(QuadrilIndX+1)/4;							
						Y01=ModPartition.TopEcu+(1*ModPartition.Rapport/100);							
						Pente1=(float)(1/Math.tan(-Angle1));						
						Adroite1=Y01-Pente1*X01;
						//Position de la droite à droite du parallèlèpipède
						Angle2=0.4084070449666731;
						X02=ModPartition.LeftEcu+ModPartition.LargeurEcu*QuadrilIndY/4;							
						Y02=ModPartition.TopEcu+(1*ModPartition.Rapport/100);							
						Pente2=(float)(1/Math.tan(-Angle2));						
						ADroite2=Y02-Pente2*X02;
						//Intersection de la droite à gauche avec la droite à droite
						QuadrilX[3]=(ADroite2-Adroite1)/(Pente1-Pente2);
						QuadrilY[3]=(Pente1*QuadrilX[3]+Adroite1);


						//comme le chemin doit être fermé, je recopie les mêmes valeurs dans la dernière position
						QuadrilX[4]=QuadrilX[0];QuadrilY[4]=QuadrilY[0];

						if(ModPartition.BordRect.contains(QuadrilX[0],QuadrilY[0]) ||
								ModPartition.BordRect.contains(QuadrilX[1],QuadrilY[1]) ||
								ModPartition.BordRect.contains(QuadrilX[2],QuadrilY[2]) ||
								ModPartition.BordRect.contains(QuadrilX[3],QuadrilY[3]))	{

							if(Herald8.PetitePart==2) 
								ModPartition.NellePartition(PartitionChoisie);
							ModPartition.DebutChemin(gP);PremierPointPart=true;
							//maintenant je fais le tour du quadrilatère et k & k+1 sont les deux sommets à tester
							for ( k = 0; k <= 3; k++) 
								if(ModPartition.BordRect.contains(QuadrilX[k],QuadrilY[k]) ||
										ModPartition.BordRect.contains(QuadrilX[k+1],QuadrilY[k+1]))	{
									//Je vais recevoir mon premier point 
									if(PremierPointPart) {
										Xr=QuadrilX[k];Yr=QuadrilY[k];					
										ModPartition.PublicXXLimit=QuadrilX[k+1];ModPartition.PublicYYLimit=QuadrilY[k+1];
										ModPartition.PublicCalculCoin=false;
										ModPartition.TracerLigne(Tor,TL,Xr,Yr,gP,true);ModPartition.PublicCalculCoin=true;
										PremierPointPart=false;
										ModPartition.PremierPointChemX=ModPartition.PremierPointX;
										ModPartition.PremierPointChemY=ModPartition.PremierPointY;
									} else {
										Xr=QuadrilX[k];Yr=QuadrilY[k];								
										ModPartition.PublicXXLimit=QuadrilX[k+1];ModPartition.PublicYYLimit=QuadrilY[k+1];
										ModPartition.PublicCalculCoin=true;
										ModPartition.TracerLigne(Tor,TL,Xr,Yr,gP,true);
									}
								}
							//Maintenant je me préarre à dessiner le coin de la partition;
							ModPartition.PublicCalculCoin=true;ModPartition.CalculCoin(gP,ModPartition.DernierPointX,ModPartition.DernierPointY,
									ModPartition.PremierPointChemX,ModPartition.PremierPointChemY);
							Xr=ModPartition.PremierPointChemX;Yr=ModPartition.PremierPointChemY;
							ModPartition.EcrireLigneTo(gP, Xr,Yr);
							ModPartition.FinChemin(gP);


						}
					}
				}
			}


			else if (TypeDivision==12) {
				//----------------------------------------------------- ECARTELE EN FUSEAUX ----------------------------------------					
				if(Herald8.PetitePart==2) 
					ModPartition.NellePartition(PartitionChoisie);
				// Two bands, each built as a single path from two TracerLigne calls with
				// orientation 0 and line type 0. The first call of each path passes true and the
				// second passes false.
				ModPartition.DebutChemin(gP);
				// Example: LeftEcu 0 and LargeurEcu 90 put the first band between x 30 and 60 and
				// the second between 60 and 90, both starting at TopEcu. The left third gets no
				// path in this branch.
				Xr=ModPartition.LeftEcu+ModPartition.LargeurEcu*1/3;Yr=ModPartition.TopEcu+0;
				ModPartition.TracerLigne(0, 0, Xr, Yr, gP,true);
				Xr=ModPartition.LeftEcu+ModPartition.LargeurEcu*2/3;Yr=ModPartition.TopEcu+0;
				ModPartition.TracerLigne(0, 0, Xr, Yr, gP,false);
				ModPartition.FinChemin(gP);

				if(Herald8.PetitePart==2) 
					ModPartition.NellePartition(PartitionChoisie);
				ModPartition.DebutChemin(gP);
				Xr=ModPartition.LeftEcu+ModPartition.LargeurEcu*2/3;Yr=ModPartition.TopEcu+0;
				ModPartition.TracerLigne(0, 0, Xr, Yr, gP,true);
				Xr=ModPartition.LeftEcu+ModPartition.LargeurEcu;Yr=ModPartition.TopEcu+0;
				ModPartition.TracerLigne(0, 0, Xr, Yr, gP,false);
				ModPartition.FinChemin(gP);
			}

			else if (TypeDivision==13) {
				//----------------------------------------------------- ECARTELE EN RAIES D'ESCALIER----------------------------------------					
				if(Herald8.PetitePart==2) 
					ModPartition.NellePartition(PartitionChoisie);
				// Same two-band pattern as the fuseaux branch, but with orientation 1. The
				// positions are measured down from TopEcu in thirds of LargeurEcu·8/7, and the
				// second band runs to TopEcu + HauteurEcu.
				ModPartition.DebutChemin(gP);	
				// Example: LargeurEcu 105 gives 105·8/7 = 120, so the breaks sit 40 and 80 below
				// TopEcu. The first band covers 40 to 80 and the second covers 80 down to
				// HauteurEcu.
				Yr=ModPartition.TopEcu+ModPartition.LargeurEcu*8/7*1/3;Xr=ModPartition.LeftEcu+0;
				ModPartition.TracerLigne(1, 0, Xr, Yr, gP,true);
				Yr=ModPartition.TopEcu+ModPartition.LargeurEcu*8/7*2/3;Xr=ModPartition.LeftEcu+0;
				ModPartition.TracerLigne(1, 0, Xr, Yr, gP,false);
				ModPartition.FinChemin(gP);	

				if(Herald8.PetitePart==2) 
					ModPartition.NellePartition(PartitionChoisie);
				ModPartition.DebutChemin(gP);
				Yr=ModPartition.TopEcu+ModPartition.LargeurEcu*8/7*2/3;Xr=ModPartition.LeftEcu+0;
				ModPartition.TracerLigne(1, 0, Xr, Yr, gP,true);
				Yr=ModPartition.TopEcu+ModPartition.HauteurEcu;Xr=ModPartition.LeftEcu+0;
				ModPartition.TracerLigne(1, 0, Xr, Yr, gP,false);
				ModPartition.FinChemin(gP);
			}

			else if (TypeDivision==14) {
				//----------------------------------------------------- ECARTELE EN FRETTE----------------------------------------	

				int fretteX=4;int fretteY=2;
				// fretteX 4 and fretteY 2 make the band width an eighth of LargeurEcu and its half
				// a sixteenth. LargeurEcu/fretteX and LargeurEcu/fretteY below are therefore a
				// quarter and a half of the width.
				LargFrette=(float)(ModPartition.LargeurEcu/(2*fretteX));
				DemiLargFrette=LargFrette/2;

				if(Herald8.PetitePart==2) 
					ModPartition.NellePartition(PartitionChoisie);

				ModPartition.DebutChemin(gP);

				// Every vertical offset in this branch is a distance measured along the width
				// divided by tan(41.4°), about 0.882. The bands therefore run on diagonals
				// slightly steeper than 45°.
				Xr=ModPartition.LeftEcu;Yr=ModPartition.TopEcu+(ModPartition.LargeurEcu/fretteY-DemiLargFrette)/(Math.tan(41.4*Math.PI/180));
				// The first vertex is kept in XrDebut/YrDebut so the polygon can end with a
				// segment back to it.
				XrDebut=Xr;YrDebut=Yr;
				ModPartition.EcrireAllerA(gP, Xr,Yr);
				// Example: LargeurEcu 160 gives LargFrette 20 and DemiLargFrette 10. This polygon
				// then runs from (Left, Top+79.4) to (Left+40, Top+124.8), then (Left+30,
				// Top+136.1), then (Left, Top+102.1), and back to the start.
				Xr=ModPartition.LeftEcu+ModPartition.LargeurEcu/fretteX;Yr=ModPartition.TopEcu+(ModPartition.LargeurEcu/fretteY-DemiLargFrette+ModPartition.LargeurEcu/fretteX)/(Math.tan(41.4*Math.PI/180));
				ModPartition.EcrireLigneTo(gP, Xr,Yr);
				Xr=ModPartition.LeftEcu+ModPartition.LargeurEcu/fretteX-DemiLargFrette;Yr=ModPartition.TopEcu+(ModPartition.LargeurEcu/fretteY+ModPartition.LargeurEcu/fretteX)/(Math.tan(41.4*Math.PI/180));
				ModPartition.EcrireLigneTo(gP, Xr,Yr);
				Xr=ModPartition.LeftEcu;Yr=ModPartition.TopEcu+(ModPartition.LargeurEcu/fretteY+DemiLargFrette)/(Math.tan(41.4*Math.PI/180));
				ModPartition.EcrireLigneTo(gP, Xr,Yr);
				// Returning to the stored start closes the quadrilateral explicitly before
				// FinChemin.
				Xr=XrDebut;Yr=YrDebut;
				ModPartition.EcrireLigneTo(gP, Xr,Yr);	
				ModPartition.FinChemin(gP);

				if(Herald8.PetitePart==2) 
					ModPartition.NellePartition(PartitionChoisie);

				ModPartition.DebutChemin(gP);
				// Starts exactly on the first piece's second vertex and ends on its third vertex,
				// so the two pieces share an edge. It reaches out to about half the width plus a
				// band width.
				Xr=ModPartition.LeftEcu+ModPartition.LargeurEcu/fretteX;Yr=ModPartition.TopEcu+(ModPartition.LargeurEcu/fretteY+ModPartition.LargeurEcu/fretteX -DemiLargFrette)/(Math.tan(41.4*Math.PI/180));
				XrDebut=Xr;YrDebut=Yr;
				ModPartition.EcrireAllerA(gP, Xr,Yr);	
				Xr=ModPartition.LeftEcu+ModPartition.LargeurEcu/fretteY+LargFrette;Yr=ModPartition.TopEcu+(ModPartition.LargeurEcu/fretteY +ModPartition.LargeurEcu/fretteY+DemiLargFrette)/(Math.tan(41.4*Math.PI/180));
				ModPartition.EcrireLigneTo(gP, Xr,Yr);
				Xr=ModPartition.LeftEcu+ModPartition.LargeurEcu/fretteY+DemiLargFrette;Yr=ModPartition.TopEcu+(ModPartition.LargeurEcu/fretteY+LargFrette +ModPartition.LargeurEcu/fretteY)/(Math.tan(41.4*Math.PI/180));
				ModPartition.EcrireLigneTo(gP, Xr,Yr);
				Xr=ModPartition.LeftEcu+ModPartition.LargeurEcu/fretteX-DemiLargFrette;Yr=ModPartition.TopEcu+(ModPartition.LargeurEcu/fretteY+ModPartition.LargeurEcu/fretteX)/(Math.tan(41.4*Math.PI/180));
				ModPartition.EcrireLigneTo(gP, Xr,Yr);
				Xr=XrDebut;Yr=YrDebut;
				ModPartition.EcrireLigneTo(gP, Xr,Yr);	
				ModPartition.FinChemin(gP);

				if(Herald8.PetitePart==2) 
					ModPartition.NellePartition(PartitionChoisie);

				ModPartition.DebutChemin(gP);
				// Sits at three quarters of the width. It meets the right edge at (W/2-Demi)/tan
				// and (W/2+Demi)/tan, the same heights as the first piece's left-edge vertices.
				Xr=ModPartition.LeftEcu+3*ModPartition.LargeurEcu/fretteX;Yr=ModPartition.TopEcu+(ModPartition.LargeurEcu/fretteX-DemiLargFrette)/(Math.tan(41.4*Math.PI/180));
				XrDebut=Xr;YrDebut=Yr;
				ModPartition.EcrireAllerA(gP, Xr,Yr);	
				Xr=ModPartition.LeftEcu+ModPartition.LargeurEcu;Yr=ModPartition.TopEcu+(ModPartition.LargeurEcu/fretteY-DemiLargFrette)/(Math.tan(41.4*Math.PI/180));
				ModPartition.EcrireLigneTo(gP, Xr,Yr);
				Xr=ModPartition.LeftEcu+ModPartition.LargeurEcu;Yr=ModPartition.TopEcu+(ModPartition.LargeurEcu/fretteY+DemiLargFrette)/(Math.tan(41.4*Math.PI/180));
				ModPartition.EcrireLigneTo(gP, Xr,Yr);
				Xr=ModPartition.LeftEcu+3*ModPartition.LargeurEcu/fretteX-DemiLargFrette;Yr=ModPartition.TopEcu+(ModPartition.LargeurEcu/fretteX)/(Math.tan(41.4*Math.PI/180));
				ModPartition.EcrireLigneTo(gP, Xr,Yr);
				Xr=XrDebut;Yr=YrDebut;
				ModPartition.EcrireLigneTo(gP, Xr,Yr);	
				ModPartition.FinChemin(gP);

				if(Herald8.PetitePart==2) 
					ModPartition.NellePartition(PartitionChoisie);

				ModPartition.DebutChemin(gP);
				// Long band from the left edge at (LargeurEcu-Demi)/tan to the top edge just short
				// of the top-right corner, through that corner, down the right edge to Demi/tan,
				// then back to the left edge at (LargeurEcu+Demi)/tan.
				Xr=ModPartition.LeftEcu;Yr=ModPartition.TopEcu+(ModPartition.LargeurEcu-DemiLargFrette)/(Math.tan(41.4*Math.PI/180));
				XrDebut=Xr;YrDebut=Yr;
				ModPartition.EcrireAllerA(gP, Xr,Yr);	
				Xr=ModPartition.LeftEcu+ModPartition.LargeurEcu -DemiLargFrette;Yr=ModPartition.TopEcu;
				ModPartition.EcrireLigneTo(gP, Xr,Yr);
				Xr=ModPartition.LeftEcu+ModPartition.LargeurEcu;Yr=ModPartition.TopEcu;
				ModPartition.EcrireLigneTo(gP, Xr,Yr);
				Xr=ModPartition.LeftEcu+ModPartition.LargeurEcu;Yr=ModPartition.TopEcu+DemiLargFrette/(Math.tan(41.4*Math.PI/180));
				ModPartition.EcrireLigneTo(gP, Xr,Yr);
				Xr=ModPartition.LeftEcu;Yr=ModPartition.TopEcu+(ModPartition.LargeurEcu+DemiLargFrette)/(Math.tan(41.4*Math.PI/180));
				ModPartition.EcrireLigneTo(gP, Xr,Yr);
				Xr=XrDebut;Yr=YrDebut;
				ModPartition.EcrireLigneTo(gP, Xr,Yr);	
				ModPartition.FinChemin(gP);

				if(Herald8.PetitePart==2) 
					ModPartition.NellePartition(PartitionChoisie);
				ModPartition.DebutChemin(gP);
				// Starts DemiLargFrette right of the top-left corner. It visits the right edge at
				// (W-Demi)/tan, the bottom-right corner and (W+Demi)/tan in that order, then the
				// left edge at Demi/tan and the top-left corner.
				Xr=ModPartition.LeftEcu+DemiLargFrette;Yr=ModPartition.TopEcu;
				XrDebut=Xr;YrDebut=Yr;
				ModPartition.EcrireAllerA(gP, Xr,Yr);	
				Xr=ModPartition.LeftEcu+ModPartition.LargeurEcu;Yr=ModPartition.TopEcu+(ModPartition.LargeurEcu-DemiLargFrette)/(Math.tan(41.4*Math.PI/180));
				ModPartition.EcrireLigneTo(gP, Xr,Yr);
				Xr=ModPartition.LeftEcu+ModPartition.LargeurEcu;Yr=ModPartition.TopEcu+ModPartition.HauteurEcu;
				ModPartition.EcrireLigneTo(gP, Xr,Yr);
				Xr=ModPartition.LeftEcu+ModPartition.LargeurEcu;Yr=ModPartition.TopEcu+(ModPartition.LargeurEcu+DemiLargFrette)/(Math.tan(41.4*Math.PI/180));
				ModPartition.EcrireLigneTo(gP, Xr,Yr);
				Xr=ModPartition.LeftEcu;Yr=ModPartition.TopEcu+DemiLargFrette/(Math.tan(41.4*Math.PI/180));
				ModPartition.EcrireLigneTo(gP, Xr,Yr);
				Xr=ModPartition.LeftEcu;Yr=ModPartition.TopEcu;
				ModPartition.EcrireLigneTo(gP, Xr,Yr);
				Xr=XrDebut;Yr=YrDebut;
				ModPartition.EcrireLigneTo(gP, Xr,Yr);	
				ModPartition.FinChemin(gP);

				if(Herald8.PetitePart==2) 
					ModPartition.NellePartition(PartitionChoisie);
				ModPartition.DebutChemin(gP);
				// Runs along the opposite diagonal, from the left edge at (W/2-Demi)/tan to the
				// top edge at W/2-Demi, then back down one band width.
				Xr=ModPartition.LeftEcu;Yr=ModPartition.TopEcu+(ModPartition.LargeurEcu/fretteY-DemiLargFrette)/(Math.tan(41.4*Math.PI/180));
				XrDebut=Xr;YrDebut=Yr;
				ModPartition.EcrireAllerA(gP, Xr,Yr);
				Xr=ModPartition.LeftEcu+ModPartition.LargeurEcu/fretteY-DemiLargFrette;Yr=ModPartition.TopEcu;
				ModPartition.EcrireLigneTo(gP, Xr,Yr);
				Xr=ModPartition.LeftEcu+ModPartition.LargeurEcu/fretteY;Yr=ModPartition.TopEcu+(DemiLargFrette)/(Math.tan(41.4*Math.PI/180));
				ModPartition.EcrireLigneTo(gP, Xr,Yr);
				Xr=ModPartition.LeftEcu+DemiLargFrette;Yr=ModPartition.TopEcu+(ModPartition.LargeurEcu/fretteY)/(Math.tan(41.4*Math.PI/180));
				ModPartition.EcrireLigneTo(gP, Xr,Yr);
				Xr=XrDebut;Yr=YrDebut;
				ModPartition.EcrireLigneTo(gP, Xr,Yr);	
				ModPartition.FinChemin(gP);

				if(Herald8.PetitePart==2) 
					ModPartition.NellePartition(PartitionChoisie);
				ModPartition.DebutChemin(gP);
				// Counterpart on the lower right. It goes from the right edge near (W/2)/tan along
				// the opposite diagonal to near the half-width point at LargeurEcu/tan.
				Xr=ModPartition.LeftEcu+ModPartition.LargeurEcu-DemiLargFrette;Yr=ModPartition.TopEcu+(ModPartition.LargeurEcu/fretteY)/(Math.tan(41.4*Math.PI/180));
				XrDebut=Xr;YrDebut=Yr;
				ModPartition.EcrireAllerA(gP, Xr,Yr);
				Xr=ModPartition.LeftEcu+ModPartition.LargeurEcu;Yr=ModPartition.TopEcu+(DemiLargFrette+ModPartition.LargeurEcu/fretteY)/(Math.tan(41.4*Math.PI/180));
				ModPartition.EcrireLigneTo(gP, Xr,Yr);
				Xr=ModPartition.LeftEcu+ModPartition.LargeurEcu/fretteY+DemiLargFrette;Yr=ModPartition.TopEcu+(ModPartition.LargeurEcu)/(Math.tan(41.4*Math.PI/180));
				ModPartition.EcrireLigneTo(gP, Xr,Yr);
				Xr=ModPartition.LeftEcu+ModPartition.LargeurEcu/fretteY;Yr=ModPartition.TopEcu+(ModPartition.LargeurEcu-DemiLargFrette)/(Math.tan(41.4*Math.PI/180));
				ModPartition.EcrireLigneTo(gP, Xr,Yr);
				Xr=XrDebut;Yr=YrDebut;
				ModPartition.EcrireLigneTo(gP, Xr,Yr);	
				ModPartition.FinChemin(gP);

				if(Herald8.PetitePart==2) 
					ModPartition.NellePartition(PartitionChoisie);
				ModPartition.DebutChemin(gP);
				// Links the top edge between the half and three-quarter points to the third piece.
				// Its second and third vertices are that piece's first and fourth vertices.
				Xr=ModPartition.LeftEcu+ModPartition.LargeurEcu/fretteY+DemiLargFrette;Yr=ModPartition.TopEcu;
				XrDebut=Xr;YrDebut=Yr;
				ModPartition.EcrireAllerA(gP, Xr,Yr);
				Xr=ModPartition.LeftEcu+3*ModPartition.LargeurEcu/fretteX;Yr=ModPartition.TopEcu+(ModPartition.LargeurEcu/fretteX-DemiLargFrette)/(Math.tan(41.4*Math.PI/180));
				ModPartition.EcrireLigneTo(gP, Xr,Yr);
				Xr=ModPartition.LeftEcu+3*ModPartition.LargeurEcu/fretteX-DemiLargFrette;Yr=ModPartition.TopEcu+(ModPartition.LargeurEcu/fretteX)/(Math.tan(41.4*Math.PI/180));
				ModPartition.EcrireLigneTo(gP, Xr,Yr);
				Xr=ModPartition.LeftEcu+ModPartition.LargeurEcu/fretteY-DemiLargFrette;Yr=ModPartition.TopEcu;
				ModPartition.EcrireLigneTo(gP, Xr,Yr);
				Xr=XrDebut;Yr=YrDebut;
				ModPartition.EcrireLigneTo(gP, Xr,Yr);	
				ModPartition.FinChemin(gP);

				if(Herald8.PetitePart==2) 
					ModPartition.NellePartition(PartitionChoisie);
				ModPartition.DebutChemin(gP);
				// A diamond centred at x = LeftEcu + LargeurEcu/2 - DemiLargFrette, with its
				// opposite vertices one LargFrette apart, just below height LargeurEcu/tan.
				Xr=ModPartition.LeftEcu+ModPartition.LargeurEcu/fretteY-DemiLargFrette;Yr=ModPartition.TopEcu+(ModPartition.LargeurEcu)/(Math.tan(41.4*Math.PI/180));
				XrDebut=Xr;YrDebut=Yr;
				ModPartition.EcrireAllerA(gP, Xr,Yr);
				Xr=ModPartition.LeftEcu+ModPartition.LargeurEcu/fretteY;Yr=ModPartition.TopEcu+(ModPartition.LargeurEcu+DemiLargFrette)/(Math.tan(41.4*Math.PI/180));
				ModPartition.EcrireLigneTo(gP, Xr,Yr);
				Xr=ModPartition.LeftEcu+ModPartition.LargeurEcu/fretteY-DemiLargFrette;Yr=ModPartition.TopEcu+(ModPartition.LargeurEcu+LargFrette)/(Math.tan(41.4*Math.PI/180));
				ModPartition.EcrireLigneTo(gP, Xr,Yr);
				Xr=ModPartition.LeftEcu+ModPartition.LargeurEcu/fretteY-LargFrette;Yr=ModPartition.TopEcu+(ModPartition.LargeurEcu+DemiLargFrette)/(Math.tan(41.4*Math.PI/180));
				ModPartition.EcrireLigneTo(gP, Xr,Yr);
				Xr=XrDebut;Yr=YrDebut;
				ModPartition.EcrireLigneTo(gP, Xr,Yr);	
				ModPartition.FinChemin(gP);
			} 

			else if (TypeDivision==15) {
				//----------------------------------------------------- ECARTELE EN TIERCE EN FRETTE----------------------------------------	
				LargFrette=(float)(ModPartition.LargeurEcu/(2*5));
				// Builds the same nine polygons as the fret branch, with the quarters and halves
				// written as literals, but the band is a tenth of LargeurEcu wide. Example:
				// LargeurEcu 160 gives LargFrette 16 and DemiLargFrette 8, instead of 20 and 10.
				DemiLargFrette=LargFrette/2;
				if(Herald8.PetitePart==2) 
					ModPartition.NellePartition(PartitionChoisie);

				ModPartition.DebutChemin(gP);
				// Same left-edge start as the fret branch's first piece, and every offset is still
				// divided by tan(41.4°).
				Xr=ModPartition.LeftEcu;Yr=ModPartition.TopEcu+(ModPartition.LargeurEcu/2-DemiLargFrette)/(Math.tan(41.4*Math.PI/180));
				XrDebut=Xr;YrDebut=Yr;
				ModPartition.EcrireAllerA(gP, Xr,Yr);
				Xr=ModPartition.LeftEcu+ModPartition.LargeurEcu/4;Yr=ModPartition.TopEcu+(ModPartition.LargeurEcu/2-DemiLargFrette+ModPartition.LargeurEcu/4)/(Math.tan(41.4*Math.PI/180));
				ModPartition.EcrireLigneTo(gP, Xr,Yr);
				Xr=ModPartition.LeftEcu+ModPartition.LargeurEcu/4-DemiLargFrette;Yr=ModPartition.TopEcu+(ModPartition.LargeurEcu/2+ModPartition.LargeurEcu/4)/(Math.tan(41.4*Math.PI/180));
				ModPartition.EcrireLigneTo(gP, Xr,Yr);
				Xr=ModPartition.LeftEcu;Yr=ModPartition.TopEcu+(ModPartition.LargeurEcu/2+DemiLargFrette)/(Math.tan(41.4*Math.PI/180));
				ModPartition.EcrireLigneTo(gP, Xr,Yr);
				Xr=XrDebut;Yr=YrDebut;
				ModPartition.EcrireLigneTo(gP, Xr,Yr);	
				ModPartition.FinChemin(gP);

				if(Herald8.PetitePart==2) 
					ModPartition.NellePartition(PartitionChoisie);

				ModPartition.DebutChemin(gP);
				// Starts on the previous piece's second vertex and ends on its third vertex, so
				// the two share an edge.
				Xr=ModPartition.LeftEcu+ModPartition.LargeurEcu/4;Yr=ModPartition.TopEcu+(ModPartition.LargeurEcu/2+ModPartition.LargeurEcu/4 -DemiLargFrette)/(Math.tan(41.4*Math.PI/180));
				XrDebut=Xr;YrDebut=Yr;
				ModPartition.EcrireAllerA(gP, Xr,Yr);	
				Xr=ModPartition.LeftEcu+ModPartition.LargeurEcu/2+LargFrette;Yr=ModPartition.TopEcu+(ModPartition.LargeurEcu/2 +ModPartition.LargeurEcu/2+DemiLargFrette)/(Math.tan(41.4*Math.PI/180));
				ModPartition.EcrireLigneTo(gP, Xr,Yr);
				Xr=ModPartition.LeftEcu+ModPartition.LargeurEcu/2+DemiLargFrette;Yr=ModPartition.TopEcu+(ModPartition.LargeurEcu/2+LargFrette +ModPartition.LargeurEcu/2)/(Math.tan(41.4*Math.PI/180));
				ModPartition.EcrireLigneTo(gP, Xr,Yr);
				Xr=ModPartition.LeftEcu+ModPartition.LargeurEcu/4-DemiLargFrette;Yr=ModPartition.TopEcu+(ModPartition.LargeurEcu/2+ModPartition.LargeurEcu/4)/(Math.tan(41.4*Math.PI/180));
				ModPartition.EcrireLigneTo(gP, Xr,Yr);
				Xr=XrDebut;Yr=YrDebut;
				ModPartition.EcrireLigneTo(gP, Xr,Yr);	
				ModPartition.FinChemin(gP);

				if(Herald8.PetitePart==2) 
					ModPartition.NellePartition(PartitionChoisie);

				ModPartition.DebutChemin(gP);
				// Mirror piece at three quarters of the width, reaching the right edge at the
				// heights of the first piece's left vertices.
				Xr=ModPartition.LeftEcu+3*ModPartition.LargeurEcu/4;Yr=ModPartition.TopEcu+(ModPartition.LargeurEcu/4-DemiLargFrette)/(Math.tan(41.4*Math.PI/180));
				XrDebut=Xr;YrDebut=Yr;
				ModPartition.EcrireAllerA(gP, Xr,Yr);	
				Xr=ModPartition.LeftEcu+ModPartition.LargeurEcu;Yr=ModPartition.TopEcu+(ModPartition.LargeurEcu/2-DemiLargFrette)/(Math.tan(41.4*Math.PI/180));
				ModPartition.EcrireLigneTo(gP, Xr,Yr);
				Xr=ModPartition.LeftEcu+ModPartition.LargeurEcu;Yr=ModPartition.TopEcu+(ModPartition.LargeurEcu/2+DemiLargFrette)/(Math.tan(41.4*Math.PI/180));
				ModPartition.EcrireLigneTo(gP, Xr,Yr);
				Xr=ModPartition.LeftEcu+3*ModPartition.LargeurEcu/4-DemiLargFrette;Yr=ModPartition.TopEcu+(ModPartition.LargeurEcu/4)/(Math.tan(41.4*Math.PI/180));
				ModPartition.EcrireLigneTo(gP, Xr,Yr);
				Xr=XrDebut;Yr=YrDebut;
				ModPartition.EcrireLigneTo(gP, Xr,Yr);	
				ModPartition.FinChemin(gP);

				if(Herald8.PetitePart==2) 
					ModPartition.NellePartition(PartitionChoisie);

				ModPartition.DebutChemin(gP);
				// Long corner-to-corner band, passing through the top-right corner.
				Xr=ModPartition.LeftEcu;Yr=ModPartition.TopEcu+(ModPartition.LargeurEcu-DemiLargFrette)/(Math.tan(41.4*Math.PI/180));
				XrDebut=Xr;YrDebut=Yr;
				ModPartition.EcrireAllerA(gP, Xr,Yr);	
				Xr=ModPartition.LeftEcu+ModPartition.LargeurEcu -DemiLargFrette;Yr=ModPartition.TopEcu;
				ModPartition.EcrireLigneTo(gP, Xr,Yr);
				Xr=ModPartition.LeftEcu+ModPartition.LargeurEcu;Yr=ModPartition.TopEcu;
				ModPartition.EcrireLigneTo(gP, Xr,Yr);
				Xr=ModPartition.LeftEcu+ModPartition.LargeurEcu;Yr=ModPartition.TopEcu+DemiLargFrette/(Math.tan(41.4*Math.PI/180));
				ModPartition.EcrireLigneTo(gP, Xr,Yr);
				Xr=ModPartition.LeftEcu;Yr=ModPartition.TopEcu+(ModPartition.LargeurEcu+DemiLargFrette)/(Math.tan(41.4*Math.PI/180));
				ModPartition.EcrireLigneTo(gP, Xr,Yr);
				Xr=XrDebut;Yr=YrDebut;
				ModPartition.EcrireLigneTo(gP, Xr,Yr);	
				ModPartition.FinChemin(gP);

				if(Herald8.PetitePart==2) 
					ModPartition.NellePartition(PartitionChoisie);
				ModPartition.DebutChemin(gP);
				// Piece that runs down the right edge to TopEcu + HauteurEcu and comes back up,
				// then returns through the top-left corner.
				Xr=ModPartition.LeftEcu+DemiLargFrette;Yr=ModPartition.TopEcu;
				XrDebut=Xr;YrDebut=Yr;
				ModPartition.EcrireAllerA(gP, Xr,Yr);	
				Xr=ModPartition.LeftEcu+ModPartition.LargeurEcu;Yr=ModPartition.TopEcu+(ModPartition.LargeurEcu-DemiLargFrette)/(Math.tan(41.4*Math.PI/180));
				ModPartition.EcrireLigneTo(gP, Xr,Yr);
				Xr=ModPartition.LeftEcu+ModPartition.LargeurEcu;Yr=ModPartition.TopEcu+ModPartition.HauteurEcu;
				ModPartition.EcrireLigneTo(gP, Xr,Yr);
				Xr=ModPartition.LeftEcu+ModPartition.LargeurEcu;Yr=ModPartition.TopEcu+(ModPartition.LargeurEcu+DemiLargFrette)/(Math.tan(41.4*Math.PI/180));
				ModPartition.EcrireLigneTo(gP, Xr,Yr);
				Xr=ModPartition.LeftEcu;Yr=ModPartition.TopEcu+DemiLargFrette/(Math.tan(41.4*Math.PI/180));
				ModPartition.EcrireLigneTo(gP, Xr,Yr);
				Xr=ModPartition.LeftEcu;Yr=ModPartition.TopEcu;
				ModPartition.EcrireLigneTo(gP, Xr,Yr);
				Xr=XrDebut;Yr=YrDebut;
				ModPartition.EcrireLigneTo(gP, Xr,Yr);	
				ModPartition.FinChemin(gP);

				if(Herald8.PetitePart==2) 
					ModPartition.NellePartition(PartitionChoisie);
				ModPartition.DebutChemin(gP);
				// Short piece on the opposite diagonal, between the left edge and the top edge
				// near half the width.
				Xr=ModPartition.LeftEcu;Yr=ModPartition.TopEcu+(ModPartition.LargeurEcu/2-DemiLargFrette)/(Math.tan(41.4*Math.PI/180));
				XrDebut=Xr;YrDebut=Yr;
				ModPartition.EcrireAllerA(gP, Xr,Yr);
				Xr=ModPartition.LeftEcu+ModPartition.LargeurEcu/2-DemiLargFrette;Yr=ModPartition.TopEcu;
				ModPartition.EcrireLigneTo(gP, Xr,Yr);
				Xr=ModPartition.LeftEcu+ModPartition.LargeurEcu/2;Yr=ModPartition.TopEcu+(DemiLargFrette)/(Math.tan(41.4*Math.PI/180));
				ModPartition.EcrireLigneTo(gP, Xr,Yr);
				Xr=ModPartition.LeftEcu+DemiLargFrette;Yr=ModPartition.TopEcu+(ModPartition.LargeurEcu/2)/(Math.tan(41.4*Math.PI/180));
				ModPartition.EcrireLigneTo(gP, Xr,Yr);
				Xr=XrDebut;Yr=YrDebut;
				ModPartition.EcrireLigneTo(gP, Xr,Yr);	
				ModPartition.FinChemin(gP);

				if(Herald8.PetitePart==2) 
					ModPartition.NellePartition(PartitionChoisie);
				ModPartition.DebutChemin(gP);
				// Lower-right counterpart of the previous piece, from the right edge toward the
				// half-width point.
				Xr=ModPartition.LeftEcu+ModPartition.LargeurEcu-DemiLargFrette;Yr=ModPartition.TopEcu+(ModPartition.LargeurEcu/2)/(Math.tan(41.4*Math.PI/180));
				XrDebut=Xr;YrDebut=Yr;
				ModPartition.EcrireAllerA(gP, Xr,Yr);
				Xr=ModPartition.LeftEcu+ModPartition.LargeurEcu;Yr=ModPartition.TopEcu+(DemiLargFrette+ModPartition.LargeurEcu/2)/(Math.tan(41.4*Math.PI/180));
				ModPartition.EcrireLigneTo(gP, Xr,Yr);
				Xr=ModPartition.LeftEcu+ModPartition.LargeurEcu/2+DemiLargFrette;Yr=ModPartition.TopEcu+(ModPartition.LargeurEcu)/(Math.tan(41.4*Math.PI/180));
				ModPartition.EcrireLigneTo(gP, Xr,Yr);
				Xr=ModPartition.LeftEcu+ModPartition.LargeurEcu/2;Yr=ModPartition.TopEcu+(ModPartition.LargeurEcu-DemiLargFrette)/(Math.tan(41.4*Math.PI/180));
				ModPartition.EcrireLigneTo(gP, Xr,Yr);
				Xr=XrDebut;Yr=YrDebut;
				ModPartition.EcrireLigneTo(gP, Xr,Yr);	
				ModPartition.FinChemin(gP);

				if(Herald8.PetitePart==2) 
					ModPartition.NellePartition(PartitionChoisie);
				ModPartition.DebutChemin(gP);
				// Joins the top edge to the vertices of the three-quarter piece.
				Xr=ModPartition.LeftEcu+ModPartition.LargeurEcu/2+DemiLargFrette;Yr=ModPartition.TopEcu;
				XrDebut=Xr;YrDebut=Yr;
				ModPartition.EcrireAllerA(gP, Xr,Yr);
				Xr=ModPartition.LeftEcu+3*ModPartition.LargeurEcu/4;Yr=ModPartition.TopEcu+(ModPartition.LargeurEcu/4-DemiLargFrette)/(Math.tan(41.4*Math.PI/180));
				ModPartition.EcrireLigneTo(gP, Xr,Yr);
				Xr=ModPartition.LeftEcu+3*ModPartition.LargeurEcu/4-DemiLargFrette;Yr=ModPartition.TopEcu+(ModPartition.LargeurEcu/4)/(Math.tan(41.4*Math.PI/180));
				ModPartition.EcrireLigneTo(gP, Xr,Yr);
				Xr=ModPartition.LeftEcu+ModPartition.LargeurEcu/2-DemiLargFrette;Yr=ModPartition.TopEcu;
				ModPartition.EcrireLigneTo(gP, Xr,Yr);
				Xr=XrDebut;Yr=YrDebut;
				ModPartition.EcrireLigneTo(gP, Xr,Yr);	
				ModPartition.FinChemin(gP);

				if(Herald8.PetitePart==2) 
					ModPartition.NellePartition(PartitionChoisie);
				ModPartition.DebutChemin(gP);
				// Diamond below the half-width point, whose vertices are offset by DemiLargFrette
				// or LargFrette, drawn with the narrower tierce band.
				Xr=ModPartition.LeftEcu+ModPartition.LargeurEcu/2-DemiLargFrette;Yr=ModPartition.TopEcu+(ModPartition.LargeurEcu)/(Math.tan(41.4*Math.PI/180));
				XrDebut=Xr;YrDebut=Yr;
				ModPartition.EcrireAllerA(gP, Xr,Yr);
				Xr=ModPartition.LeftEcu+ModPartition.LargeurEcu/2;Yr=ModPartition.TopEcu+(ModPartition.LargeurEcu+DemiLargFrette)/(Math.tan(41.4*Math.PI/180));
				ModPartition.EcrireLigneTo(gP, Xr,Yr);
				Xr=ModPartition.LeftEcu+ModPartition.LargeurEcu/2-DemiLargFrette;Yr=ModPartition.TopEcu+(ModPartition.LargeurEcu+LargFrette)/(Math.tan(41.4*Math.PI/180));
				ModPartition.EcrireLigneTo(gP, Xr,Yr);
				Xr=ModPartition.LeftEcu+ModPartition.LargeurEcu/2-LargFrette;Yr=ModPartition.TopEcu+(ModPartition.LargeurEcu+DemiLargFrette)/(Math.tan(41.4*Math.PI/180));
				ModPartition.EcrireLigneTo(gP, Xr,Yr);
				Xr=XrDebut;Yr=YrDebut;
				ModPartition.EcrireLigneTo(gP, Xr,Yr);	
				ModPartition.FinChemin(gP);
			} 
		}
	}
}
