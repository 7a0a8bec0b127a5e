package mod;

import herald.Dessin;
import herald.Herald8;
import herald.Meuble;

import javax.swing.JOptionPane;

/**
 * Places N copies of the selected charge at the arrangements of the multiply panel (3 en pal,
 * 2-1, en croix...), each copy shrunk to fit its place; the original is removed.
 */
public class ModPosition {
	static Dessin f;
	static ModPartition mp;

	public ModPosition(Dessin f1, ModPartition mp1) {
		f = f1;
		mp = mp1;
	}

	/** Rows of charges, by count from top to bottom, for the codes laid out in rows. */
	private static int[] Rangees(int Code) {
		switch (Code) {
			case 37: return new int[] {2, 1};
			case 38: return new int[] {1, 2};
			case 42: return new int[] {1, 2, 1};
			case 41: return new int[] {2, 2};
			case 61: return new int[] {3, 2, 1};
			case 62: return new int[] {2, 2, 2};
			case 71: return new int[] {3, 3, 1};
			case 91: return new int[] {3, 3, 3};
			case 101: return new int[] {4, 3, 2, 1};
			case 121: return new int[] {4, 4, 4};
			default: return null;
		}
	}

	/** Places as fractions of the shield (x, y pairs) and the size of one place. */
	static double[] Places(int Code) {
		switch (Code) {
			case 312: return new double[] {0.25, 0.55, 0.5, 0.3, 0.75, 0.55};
			case 32: return new double[] {0.5, 0.2, 0.5, 0.5, 0.5, 0.8};
			case 311: return new double[] {0.2, 0.15, 0.5, 0.15, 0.8, 0.15};
			case 31: return new double[] {0.2, 0.45, 0.5, 0.45, 0.8, 0.45};
			case 53: return new double[] {0.5, 0.2, 0.2, 0.45, 0.5, 0.45, 0.8, 0.45, 0.5, 0.7};
			case 51: return new double[] {0.25, 0.2, 0.75, 0.2, 0.5, 0.45, 0.25, 0.7, 0.75, 0.7};
		}
		int[] r = Rangees(Code);
		if (r == null) return new double[] {0.5, 0.45};
		int max = 0, n = 0;
		for (int c : r) { max = Math.max(max, c); n += c; }
		double[] p = new double[2 * n];
		int k = 0;
		for (int j = 0; j < r.length; j++)
			for (int i = 0; i < r[j]; i++) {
				p[k++] = 0.5 + (i - (r[j] - 1) / 2.0) / max;
				p[k++] = 0.1 + 0.8 * (j + 0.5) / r.length;
			}
		return p;
	}

	public void PositionnerNObjets(int Code) {
		ModPartition.BordRectangle();
		if (f.figureSelectionnee == null || f.figureSelectionnee == f.figures.elementAt(0)) {
			f.Fonc = 0;
			JOptionPane.showMessageDialog(null, "Choisir un objet", "", JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		double[] p = Places(Code);
		int n = p.length / 2;
		double largeur = ModPartition.LargeurEcu, hauteur = Herald8.InterieurBlasBottom - Herald8.InterieurBlasTop;
		// the side of a place: the smallest distance between two places, or the shield for one
		double cote = Math.min(largeur, hauteur);
		for (int i = 0; i < n; i++)
			for (int j = i + 1; j < n; j++)
				cote = Math.min(cote, Math.max(Math.abs(p[2 * i] - p[2 * j]) * largeur, Math.abs(p[2 * i + 1] - p[2 * j + 1]) * hauteur));
		cote *= 0.9;
		f.CopierFig = f.Copier(f.figureSelectionnee);
		double l = f.RectRedim.getWidth(), h = f.RectRedim.getHeight();
		double cx = f.RectRedim.getCenterX(), cy = f.RectRedim.getCenterY();
		double coef = Math.min(1, Math.min(cote / l, cote / h));
		for (int i = 0; i < n; i++) {
			double x = Herald8.InterieurBlasLeft + p[2 * i] * largeur;
			double y = Herald8.InterieurBlasTop + p[2 * i + 1] * hauteur;
			Meuble mb = f.Copier(f.CopierFig);
			f.figures.add(mb);
			mb.translater(x - cx, y - cy);
			if (coef != 1) {
				mb.translater(-x, -y);
				mb.scale(coef, coef);
				mb.translater(x, y);
			}
		}
		f.figures.remove(f.figureSelectionnee);
		Herald8.DeSelectionner();
	}
}
