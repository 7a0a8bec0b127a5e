package mod;

import herald.Dessin;
import herald.Herald8;

import java.awt.Graphics2D;

/** The simple écartelé: the shield quartered, quarters 1 and 4 drawn. */
public class ModEcartele {

	static Dessin f;
	static ModPartition mp;

	public ModEcartele(Dessin F, ModPartition M) {
		f = F;
		mp = M;
	}

	/** Quarter 1 (upper left) and quarter 4 (lower right), each a figure of its own. */
	public void Ecartele1et4(Graphics2D gP, String PartitionChoisie) {
		double L = ModPartition.LeftEcu, T = ModPartition.TopEcu;
		double W = ModPartition.LargeurEcu / 2, H = ModPartition.HauteurEcu / 2;
		Quartier(gP, PartitionChoisie, L, T, W, H);
		Quartier(gP, PartitionChoisie, L + W, T + H, W, H);
	}

	private static void Quartier(Graphics2D gP, String Nom, double X, double Y, double W, double H) {
		if (Herald8.PetitePart == 2) ModPartition.NellePartition(Nom);
		ModPartition.DebutChemin(gP);
		ModPartition.EcrireAllerA(gP, X, Y);
		ModPartition.EcrireLigneTo(gP, X + W, Y);
		ModPartition.EcrireLigneTo(gP, X + W, Y + H);
		ModPartition.EcrireLigneTo(gP, X, Y + H);
		ModPartition.FinChemin(gP);
	}
}
