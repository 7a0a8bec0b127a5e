package mod;

import herald.Dessin;

import java.awt.Graphics2D;

/** Jumelles: PublicComboNb pairs of narrow twin bars of orientation TypeOrientation. */
public class ModJumelle {

	static Dessin f;
	static ModPartition mp;

	public ModJumelle(Dessin F, ModPartition M) {
		f = F;
		mp = M;
	}

	/** Pairs spread evenly over the shield, each bar a sixth of the space of its pair. */
	public static void TracerBlasonJum(int TypeOrientation, int TypeLigne, int TypeDivision, Graphics2D gP, String PartitionChoisie) {
		ModPartition.PublicTypeCombo = 1;
		if (Dessin.DessinerOmbre) {
			f.ombre = true;
			Tracer(TypeOrientation, TypeLigne, gP, PartitionChoisie);
			f.ombre = false;
		}
		Tracer(TypeOrientation, TypeLigne, gP, PartitionChoisie);
	}

	private static void Tracer(int Tor, int TL, Graphics2D gP, String Nom) {
		int n = Math.max(1, ModPartition.PublicComboNb);
		double w = 1. / (6 * (n + 1));
		for (int k = 1; k <= n; k++) {
			double c = (double) k / (n + 1);
			ModPartition.Bande(gP, Nom, Tor, TL, TL, c - 2 * w, c - w);
			ModPartition.Bande(gP, Nom, Tor, TL, TL, c + w, c + 2 * w);
		}
	}
}
