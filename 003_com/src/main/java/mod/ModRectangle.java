package mod;

import herald.Dessin;
import herald.Herald8;

import java.awt.Graphics2D;

public class ModRectangle {

	static Dessin f;
	static ModPartition mp;

	public ModRectangle(Dessin f1, ModPartition mp1) {
		f = f1;
		// f and mp are static but only set here, so the static methods below use a null f until an
		// instance of this class has been built.
		mp = mp1;
	}

	// Procédure de création du rectangle de la bordure
	public static void AjouterRectangle(Graphics2D gP, double DebutX, double DebutY, double FinX, double FinY, String NomPartition) {
		double Xr = 0, Yr = 0;
		Herald8.PetitePart = 2;
		ModPartition.NouveauChemin = false;
		ModPartition.NouveauMeuble = false;
		f.NewFigure = null;
		f.NewPath = null;
		// PetitePart is set to 2 just above, so NellePartition always runs here.
		if (Herald8.PetitePart == 2) ModPartition.NellePartition(NomPartition);

		ModPartition.PublicCalculCoin = false;           // fait avant de lancer EcrireAllerA
		ModPartition.BordRectangle();

		ModPartition.DebutChemin(gP);
		Xr = DebutX; Yr = DebutY;
		// Corners are visited clockwise on screen: top left, top right, bottom right, bottom left.
		// The last segment goes back to the start point to close the outline.
		ModPartition.EcrireAllerA(gP, Xr, Yr);
		Xr = FinX;   Yr = DebutY;
		ModPartition.EcrireLigneTo(gP, Xr, Yr);
		Xr = FinX;   Yr = FinY;
		ModPartition.EcrireLigneTo(gP, Xr, Yr);
		Xr = DebutX; Yr = FinY;
		ModPartition.EcrireLigneTo(gP, Xr, Yr);
		Xr = DebutX; Yr = DebutY;
		ModPartition.EcrireLigneTo(gP, Xr, Yr);
	}

	 // Procédure d'ajout d'un point (polygone) de la bordure
	public static void AjouterPolygone(Graphics2D gP, double DebutX, double  DebutY, double FinX, double FinY, String NomPartition) {
		double Xr = 0, Yr = 0;
		Herald8.PetitePart = 2;
		ModPartition.NouveauChemin = false;
		ModPartition.NouveauMeuble = false;
		f.NewFigure = null;
		f.NewPath = null;
		if (Herald8.PetitePart == 2) ModPartition.NellePartition(NomPartition);

		ModPartition.PublicCalculCoin = false;           // fait avant de lancer EcrireAllerA
		ModPartition.BordRectangle();

		ModPartition.DebutChemin(gP);
		Xr = DebutX; Yr = DebutY;
		ModPartition.EcrireAllerA(gP, Xr, Yr);
		Xr = FinX;   Yr = FinY;
		ModPartition.EcrireLigneTo(gP, Xr, Yr);
	}

	// Procédure d'ajout d'un point (polygone) complémentaire de la bordure
	public static void CompleterPolygone(Graphics2D gP, double DebutX, double DebutY, double FinX, double FinY) {
		double Xr = 0,                // variables des composantes x, y
		Yr = 0;

		Xr = FinX; Yr = FinY;
		ModPartition.EcrireLigneTo(gP, Xr, Yr);
	}

	/**
	 * Draws a star centred on the blazon template. Unlike the other methods it leaves
	 * Herald8.PetitePart as it is, so NellePartition runs only if the caller left it at 2.
	 */
	public static void AjouterEtoile(Graphics2D gP, double NbBranches, double LongueurBrancheLongue, double RayonInt, String NomPartition) {
		double Xr = 0,                // variables des composantes x, y
		Yr = 0;
		float IndBranche = 0;         // indice branche de l'étoile
		ModPartition.NouveauChemin = false;
		ModPartition.NouveauMeuble = false;
		f.NewFigure = null;
		f.NewPath = null;
		if (Herald8.PetitePart == 2) ModPartition.NellePartition(NomPartition);

		ModPartition.PublicCalculCoin = false;           // fait avant de lancer EcrireAllerA
		ModPartition.BordRectangle();

		ModPartition.DebutChemin(gP);
		// The first point is the top tip, at angle pi/2. Y is subtracted because screen Y grows
		// downward.
		Xr = Herald8.InterieurBlasLeft + Herald8.LargeurBlasGabarit / 2 + LongueurBrancheLongue * Math.cos(0.5 * Math.PI /* + sur le haut*/);
		Yr = Herald8.InterieurBlasTop + Herald8.HauteurBlasGabarit / 2 - LongueurBrancheLongue * Math.sin(0.5 * Math.PI /* + sur le haut*/);
		ModPartition.EcrireAllerA(gP, Xr, Yr);
		// Each branch adds an inner point at half a step, then the next outer tip. With NbBranches
		// = 5 the step is 72 degrees, so the points fall at 126 and 162 degrees, and so on. The
		// last tip lands at 450 degrees, which is the starting tip again. If NbBranches is 0 or
		// less, only the first point is written.
		for (IndBranche = 1; IndBranche <= NbBranches; IndBranche++) {
			Xr = Herald8.InterieurBlasLeft + Herald8.LargeurBlasGabarit / 2 + RayonInt * Math.cos(0.5 * Math.PI /* + sur le haut*/ + (0.5 + IndBranche - 1) * 2 * Math.PI / NbBranches);
			Yr = Herald8.InterieurBlasTop + Herald8.HauteurBlasGabarit / 2 - RayonInt * Math.sin(0.5 * Math.PI /* + sur le haut*/ + (0.5 + IndBranche - 1) * 2 * Math.PI / NbBranches);
			ModPartition.EcrireLigneTo(gP, Xr, Yr);

			Xr = Herald8.InterieurBlasLeft + Herald8.LargeurBlasGabarit / 2 + LongueurBrancheLongue * Math.cos(0.5 * Math.PI /* + sur le haut*/ + (1 + IndBranche - 1) * 2 * Math.PI / NbBranches);
			Yr = Herald8.InterieurBlasTop + Herald8.HauteurBlasGabarit / 2 - LongueurBrancheLongue * Math.sin(0.5 * Math.PI /* + sur le haut*/ + (1 + IndBranche - 1) * 2 * Math.PI / NbBranches);
			ModPartition.EcrireLigneTo(gP, Xr, Yr);
		}
	    ModPartition.FinChemin(gP);
	}

	   // Procédure d'ajout d'une droite de la bordure
	public static void AjouterLigne(Graphics2D gP, double DebutX, double DebutY, double FinX, double FinY, String NomPartition) {
		double  Xr = 0,                // variables des composantes x, y
				Yr = 0;
		Herald8.PetitePart = 2;
		ModPartition.NouveauChemin = false;
		ModPartition.NouveauMeuble = false;
		f.NewFigure = null;
		f.NewPath = null;
		if (Herald8.PetitePart == 2) ModPartition.NellePartition(NomPartition);

		ModPartition.PublicCalculCoin = false;           // fait avant de lancer EcrireAllerA
		ModPartition.BordRectangle();

		ModPartition.DebutChemin(gP);

		Xr = DebutX; Yr = DebutY;
		ModPartition.EcrireAllerA(gP, Xr, Yr);
		Xr = FinX;   Yr = FinY;
		ModPartition.EcrireLigneTo(gP, Xr, Yr);
	}
}
