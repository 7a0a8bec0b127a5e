package mod;

import herald.Dessin;
import herald.Herald8;
import herald.Meuble;

import javax.swing.JOptionPane;

// Attention, les positions doivent être mises dans l'ordre par rapport aux indices carrées, trigles, losanges
public class ModSemer {
	static Dessin  f;         // fenêtre d'origine
	static ModPartition mp;

	private static double PositionGaucheObjet = 0,        // position gauche de l'objet en pixels
	PositionHautObjet = 0,         // position haute de l'objet en pixels
	LargeurMaxObjet = 0,           // largeur maximale de l'objet dans l'écu en pixels
	HauteurMaxObjet = 0,           // hauteur maximale de l'objet dans l'écu en pixels
	LargeurObjet = 0,              // largeur de l'objet en pixels
	HauteurObjet = 0;              // hauteur de l'objet en pixels
	/**
	 * Slots are used from index 1 to (NbLargeurSemer + 1)^2, so NbLargeurSemer must stay at 13 or
	 * less to fit the 201 slots.
	 */
	private static double [] PositionX = new double [201];   // position de l'objet en x en pixels dans la partition
	private static double [] PositionY = new double [201];   // position de l'objet en y en pixels dans la partition
	private static double [] PositionTheta = new double [201]; // angle de rotation de l'objet
	private static boolean [] PosRenverse = new boolean [201];  // indicateur de renversement de l'objet (semblant de symétrie)
	private static boolean [] PosContourne = new boolean [201];  // indicateur de contournement de l'objet (semblant de symétrie)
	private static int PosNbFig = 0,                // nombre de positions de l'objet primaire
	PosNelleFig = 0,             // nombre de nouvelles positions de l'objet dupliqué
	IndPosition = 0;             // indice de position

	private static double DeplXPosition = 0,       // déplacement de dupli en x en pixel
	DeplYPosition = 0,       // déplacement de dupli en y en pixel
	CoefXPosition = 0,       // Coefficient de réduction de l'objet en x
	CoefYPosition = 0;       // Coefficient de réduction de l'objet en y

	public ModSemer(Dessin f1, ModPartition mp1) {
		f = f1;
		mp=mp1;
	}
 
	/**
	 * Replaces the selected figure with a grid of (NbLargeurSemer + 1)^2 copies over the shield.
	 * Each copy is shrunk to fit its cell when needed.
	 */
	public void Semer(int NbLargeurSemer) {
		int IndObjet = 0, 
			IndObjet2 = 0;
		double doubleNbSemer = NbLargeurSemer; // Conversion pour éviter la division entière
		ModPartition.BordRectangle();
		if (f.figureSelectionnee == null) {
			JOptionPane.showMessageDialog(null, "Choisir un objet", "", JOptionPane.INFORMATION_MESSAGE);
			return;
		}
        boolean MeubleReserve = false;
		// Element 0 of figures is the reserved piece and cannot be strewn.
		if (f.figureSelectionnee == f.figures.elementAt(0)) MeubleReserve = true;          // Composant le meuble réservé
		if (MeubleReserve)	{                                  // Composant le meuble réservé
			f.Fonc = 0;                            // Arrêt de l'opération en cours
			JOptionPane.showMessageDialog(null, "Choisir un objet", "", JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		// Position and size are read from RectRedim before the original is removed, because every
		// copy is placed relative to it.
		PositionGaucheObjet = f.RectRedim.getX();
		PositionHautObjet   = f.RectRedim.getY();
		// CopierFig is the template for all copies, since figureSelectionnee is removed below.
		f.CopierFig = f.Copier(f.figureSelectionnee);
		LargeurObjet = f.RectRedim.getWidth();
		HauteurObjet = f.RectRedim.getHeight();
		double CentreObjetX = f.RectRedim.getX() + (f.RectRedim.getWidth() / 2);
		double CentreObjetY = f.RectRedim.getY() + (f.RectRedim.getHeight() / 2);
		// Worked example for NbLargeurSemer = 2: a 3x3 grid with 9 positions at indices 1 to 9.
		// Rows lie at the top, the middle and the bottom of the shield. In rows 1 and 3, X is
		// shifted by half a cell.
		PosNbFig = (NbLargeurSemer + 1) * (NbLargeurSemer + 1);
		for (IndObjet = 1; IndObjet <= NbLargeurSemer + 1; IndObjet++) {
			for (IndObjet2 = 1; IndObjet2 <= NbLargeurSemer + 1; IndObjet2++) {
				if (IndObjet % 2 == 1) {
					PositionX[(IndObjet - 1) * (NbLargeurSemer + 1) + IndObjet2] = Herald8.InterieurBlasLeft + (IndObjet2 - 0.5) * ModPartition.LargeurEcu / doubleNbSemer;  // Les rangées impaires sont en quinconce
				}
				else {
					PositionX[(IndObjet - 1) * (NbLargeurSemer + 1) + IndObjet2] = Herald8.InterieurBlasLeft + (IndObjet2 - 1 ) * ModPartition.LargeurEcu / doubleNbSemer;
				}
				PositionY[(IndObjet - 1) * (NbLargeurSemer + 1) + IndObjet2] = Herald8.InterieurBlasTop + (((IndObjet - 1) )) * ModPartition.HauteurEcu / doubleNbSemer;   // PosContourne, PositionTheta et PosRenverse valent 0
				PositionTheta  [(IndObjet - 1) * (NbLargeurSemer + 1) + IndObjet2] = 0;
				PosRenverse    [(IndObjet - 1) * (NbLargeurSemer + 1) + IndObjet2] = false;
				PosContourne   [(IndObjet - 1) * (NbLargeurSemer + 1) + IndObjet2] = false;
			}
		}
		LargeurMaxObjet = ModPartition.LargeurEcu / (NbLargeurSemer + 1);
		HauteurMaxObjet = ModPartition.HauteurEcu / (NbLargeurSemer + 1);   // +1 pour viter le réduction del'objet qui touche tout le bord de l'écu
		CalculCoefPosition();
		PosObjets();
		f.figures.remove(f.figureSelectionnee);
		Herald8.DeSelectionner();
	}
     
	private void PosObjets() {
		Meuble mb = null;
		// IndPosition is static and is read by Translate, so it must point at the current slot
		// during each pass.
		IndPosition = 1;              // Lancer le traitement à partir de 1
		while (IndPosition <= PosNbFig) {
			mb = PositionColler();
			Translate(mb);
			if ( (CoefXPosition != 1) || (CoefYPosition != 1) ) {
				// Reduire uses the DeplX/YPosition values set by Translate, so it must run after
				// Translate.
				Reduire(mb);
			}
		
			if (PositionTheta[IndPosition] != 0) {
				Tourner(mb,PositionTheta[IndPosition]);  	// C'est en fait un repère par rapport au haut
			}
			boolean contourne=PosContourne[IndPosition];
			boolean renverse=PosRenverse[IndPosition];
			IndPosition += 1;
		}
		f.figures.remove(f.figureSelectionnee);
	}
	
	private static Meuble PositionColler() {
		Meuble mb = f.Copier(f.CopierFig);
		f.figures.add(mb);
		return mb;
	}

	private static void  Tourner(Meuble mb,double theta) {
		mb.tourner(theta);
	}

	private static void  Translate(Meuble mb) {
		double PosAvantX = PositionGaucheObjet + (LargeurObjet / 2);  // Ce sont les vrais centres puisque rectredim tient compte de la rotation par la fonction rotateLarge
		double PosAvantY = PositionHautObjet + (HauteurObjet / 2);
		// These are kept in fields so that Reduire can scale around the same point.
		DeplXPosition = PositionX[IndPosition];
		DeplYPosition = PositionY[IndPosition];
		double deltaX = DeplXPosition - PosAvantX;
		double deltaY = DeplYPosition - PosAvantY;
		mb.translater(deltaX, deltaY);
	}

	/**
	 * Scales around the copy's target centre by moving it to the origin, scaling, and moving it
	 * back, so the copy stays centred on its grid point.
	 */
	private static void Reduire(Meuble mb) {
		mb.translater(-DeplXPosition, -DeplYPosition);
		mb.scale(CoefXPosition, CoefYPosition);
		mb.translater(DeplXPosition, DeplYPosition);
	}

	/**
	 * Scaling is uniform and only ever shrinks. For an object of 100x50 in a cell of 40x40, 0.5 is
	 * not greater than 1, so both coefficients are 40/100 = 0.4, giving 40x20.
	 */
	private static void CalculCoefPosition() {
		CoefXPosition = 1;
		CoefYPosition = 1;
		if ( (LargeurObjet > LargeurMaxObjet) || (HauteurObjet > HauteurMaxObjet) ) {
			if (HauteurObjet / LargeurObjet > HauteurMaxObjet / LargeurMaxObjet) {
				CoefYPosition = HauteurMaxObjet / HauteurObjet;       // de plus grande amplitude, l'une est différente de 1, l'autre vaut 1
				CoefXPosition = CoefYPosition;
			}
		else  {
			CoefXPosition = LargeurMaxObjet / LargeurObjet;
			CoefYPosition = CoefXPosition;
		}
		}
	}
}
