package mod;

import herald.Dessin;

import java.awt.Graphics2D;

/**
 * Partitions of more than two pieces and the ordinaries: bands of orientation TypeOrientation
 * (0 pal, 1 fasce, 2 bande, 3 barre).
 */
public class ModBlasPlus2Div {

	static Dessin f;
	static ModPartition mp;

	public ModBlasPlus2Div(Dessin F, ModPartition M) {
		f = F;
		mp = M;
	}

	/**
	 * TypeDivision 6: a band across the middle third, both edges of line TypeLigne; 7: the first
	 * third (chef, pal à dextre...); 8: the last third; 9: PublicComboNb pieces (4 to 10), one in
	 * two drawn; 10: the same, 10 or 12 narrow pieces; any other: TypeDivision + 3 pieces. With
	 * Dessin.DessinerOmbre a shadow pass comes first.
	 */
	public static void TracerBlasonPlus2Div(int TypeOrientation, int TypeLigne, int TypeDivision, Graphics2D gP, String PartitionChoisie) {
		ModPartition.PublicTypeCombo = TypeDivision == 9 ? 3 : TypeDivision == 10 ? 5 : 0;
		if (Dessin.DessinerOmbre) {
			f.ombre = true;
			Tracer(TypeOrientation, TypeLigne, TypeDivision, gP, PartitionChoisie);
			f.ombre = false;
		}
		Tracer(TypeOrientation, TypeLigne, TypeDivision, gP, PartitionChoisie);
	}

	private static void Tracer(int Tor, int TL, int TypeDivision, Graphics2D gP, String Nom) {
		if (TypeDivision == 6) ModPartition.Bande(gP, Nom, Tor, TL, TL, 1. / 3, 2. / 3);
		else if (TypeDivision == 7) ModPartition.Bande(gP, Nom, Tor, 0, TL, 0, 1. / 3);
		else if (TypeDivision == 8) ModPartition.Bande(gP, Nom, Tor, TL, 0, 2. / 3, 1);
		else {
			int n = TypeDivision == 9 || TypeDivision == 10 ? Math.max(2, ModPartition.PublicComboNb) : TypeDivision + 3;
			for (int k = 1; k < n; k += 2) ModPartition.Bande(gP, Nom, Tor, TL, TL, (double) k / n, (double) (k + 1) / n);
		}
	}
}
