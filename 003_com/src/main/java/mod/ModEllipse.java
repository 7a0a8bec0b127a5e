package mod;

import herald.Dessin;
import herald.Herald8;

import java.awt.Graphics2D;

/** The ellipse drawn with the mouse, inscribed in the dragged rectangle. */
public class ModEllipse {

	static Dessin f;
	static ModPartition mp;

	public ModEllipse(Dessin f1, ModPartition mp1) {
		f = f1;
		mp = mp1;
	}

	/** Same steps as ModRectangle.AjouterRectangle, the outline made of 72 segments. */
	public static void AjouterEllipse(Graphics2D gP, double DebutX, double DebutY, double FinX, double FinY, String NomPartition) {
		Herald8.PetitePart = 2;
		ModPartition.NouveauChemin = false;
		ModPartition.NouveauMeuble = false;
		f.NewFigure = null;
		f.NewPath = null;
		ModPartition.NellePartition(NomPartition);
		ModPartition.PublicCalculCoin = false;
		ModPartition.BordRectangle();

		ModPartition.DebutChemin(gP);
		double cx = (DebutX + FinX) / 2, cy = (DebutY + FinY) / 2;
		double rx = Math.abs(FinX - DebutX) / 2, ry = Math.abs(FinY - DebutY) / 2;
		ModPartition.EcrireAllerA(gP, cx + rx, cy);
		for (int i = 1; i <= 72; i++) {
			double a = 2 * Math.PI * i / 72;
			ModPartition.EcrireLigneTo(gP, cx + rx * Math.cos(a), cy + ry * Math.sin(a));
		}
	}
}
