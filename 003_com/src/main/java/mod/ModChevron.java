package mod;

import herald.Dessin;
import herald.Herald8;

import java.awt.Graphics2D;

/** PublicComboNb chevrons, one under the other; TypeOrientation 1 turns them upside down. */
public class ModChevron {

	static Dessin f;
	static ModPartition mp;

	public ModChevron(Dessin F, ModPartition M) {
		f = F;
		mp = M;
	}

	public static void TracerBlasonChevron(int TypeOrientation, int TypeLigne, int TypeDivision, Graphics2D gP, String PartitionChoisie) {
		ModPartition.PublicTypeCombo = 1;
		if (Dessin.DessinerOmbre) {
			f.ombre = true;
			Tracer(TypeOrientation, gP, PartitionChoisie);
			f.ombre = false;
		}
		Tracer(TypeOrientation, gP, PartitionChoisie);
	}

	/** Legs at 45 degrees from an apex on the middle line, each chevron e thick. */
	private static void Tracer(int Tor, Graphics2D gP, String Nom) {
		ModPartition.BordRectangle();
		double L = ModPartition.LeftEcu, W = ModPartition.LargeurEcu, T = ModPartition.TopEcu, H = ModPartition.HauteurEcu;
		int n = Math.max(1, ModPartition.PublicComboNb);
		double s = H * 0.5 / n, e = s * 0.5, cx = L + W / 2, milieu = T + H / 2;
		for (int k = 0; k < n; k++) {
			double ya = T + H * 0.2 + k * s;
			double[][] pts = {{L, ya + W / 2}, {cx, ya}, {L + W, ya + W / 2}, {L + W, ya + W / 2 + e}, {cx, ya + e}, {L, ya + W / 2 + e}};
			if (Herald8.PetitePart == 2) ModPartition.NellePartition(Nom);
			ModPartition.DebutChemin(gP);
			for (int i = 0; i < pts.length; i++) {
				double y = Tor == 1 ? 2 * milieu - pts[i][1] : pts[i][1];
				if (i == 0) ModPartition.EcrireAllerA(gP, pts[i][0], y);
				else ModPartition.EcrireLigneTo(gP, pts[i][0], y);
			}
			ModPartition.FinChemin(gP);
		}
	}
}
