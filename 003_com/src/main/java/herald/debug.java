/*
 * Prints a text dump of a Meuble's path tree to standard output. affiche prints its label, then
 * builds a report in the frfr field: the clip path and child count of TopPath, then one block per
 * child of TopPath chosen by getGouP. A "g" child lists its sub-paths with their gradient stops,
 * an "i" child lists image position and size, and a "p" child lists drawing fields and a colour
 * name. frfr is printed and emptied after each child, so the header appears only in the first
 * child's block.
 */
package herald;

public class debug {
	/**
	 * Procedure de mise au point d'un Heraldiste en cours d'affichage
	 * 
	 */
	String frfr = "";

	public debug() {
	}

	public void affiche(String eltvect, Meuble mb) {
		System.out.println(">>>>" + eltvect);
		// If TopPath has no children, the loop never runs and this header stays in frfr for the
		// next call.
		frfr += " (clippath=" + mb.TopPath.clippath + ") ";
		frfr += mb.NomMeuble + " (nombre de chemins=" + mb.TopPath.getChildCount() + ")\n\n";
		Chemin ch;
		Chemin sch;
		for (int i = 0; i < mb.TopPath.getChildCount(); i++) {
			ch = (Chemin) mb.TopPath.getChildAt(i);
			if (ch.getGouP().equals("g")) {
				frfr += "-- g " + ch.getId() + "\n";
				for (int k = 0; k < ch.getChildCount(); k++) {
					sch = (Chemin) ch.getChildAt(k);
					frfr += "--- p " + k + " " + sch.getGouP() + "\n";
					frfr += " sch.TypeDessin= " + sch.TypeDessin;
					frfr += " sch.remplir= " + sch.remplir;
					frfr += " sch.IndexCoul= " + sch.IndexCoul + "\n";

					if (sch.gr != null) {
						frfr += "   sch.gr.id:" + sch.gr.id + "\n";
						frfr += "   sch.gr.idRadialHref:" + sch.gr.idRadialHref + "\n";
						frfr += "   sch.gr.FRACTIONS.length:" + sch.gr.FRACTIONS.length + "\n";
						for (int k2 = 0; k2 < sch.gr.FRACTIONS.length; k2++) {
							frfr += "   sch.gr.FRACTIONS[" + k2 + "] :" + sch.gr.FRACTIONS[k2] + "\n";
							// FRACTIONS and DARK_COLORS are read at the same index, so DARK_COLORS
							// needs at least as many entries as FRACTIONS.
							frfr += "   sch.gr.DARK_COLORS[" + k2 + "] :" + sch.gr.DARK_COLORS[k2].getRed() + " "
							+ sch.gr.DARK_COLORS[k2].getGreen() + " " + sch.gr.DARK_COLORS[k2].getBlue() + " "
							+ sch.gr.DARK_COLORS[k2].getAlpha() + "\n";
						}
					}
				}
			}
			if (ch.getGouP().equals("i")) {
				frfr += "-- i ";
				frfr += " ch.XIm= " + ch.XIm;
				frfr += " ch.YIm= " + ch.YIm;
				frfr += " ch.LargeurIm= " + ch.LargeurIm;
				frfr += " ch.HauteurIm= " + ch.HauteurIm + "\n";
			}
			if (ch.getGouP().equals("p")) {
				frfr += "-- p " + ch.getId() + " ";
				frfr += " ch.TypeDessin= " + ch.TypeDessin;
				frfr += " ch.remplir= " + ch.remplir;
				frfr += " ch.epaisseur=  " + ch.getEpaisseur();
				// IndexCoul must be a valid index into Herald8.strColor.
				frfr += " ch.IndexCoul= " + ch.IndexCoul + " " + Herald8.strColor[ch.IndexCoul] + "\n";
				if (ch.gr != null) {
					frfr += "   ch.gr.id:" + ch.gr.id + "\n";
					frfr += "   ch.gr.idRadialHref:" + ch.gr.idRadialHref + "\n";
					frfr += "   sc.gr.FRACTIONS.length:" + ch.gr.FRACTIONS.length + "\n";
					for (int k2 = 0; k2 < ch.gr.FRACTIONS.length; k2++) {
						frfr += "   sc.gr.FRACTIONS[" + k2 + "] :" + ch.gr.FRACTIONS[k2] + "\n";
						frfr += "   sc.gr.DARK_COLORS[" + k2 + "] :" + ch.gr.DARK_COLORS[k2].getRed() + " "
						+ ch.gr.DARK_COLORS[k2].getGreen() + " " + ch.gr.DARK_COLORS[k2].getBlue() + " "
						+ ch.gr.DARK_COLORS[k2].getAlpha() + "\n";
					}
				}
			}
			System.out.println(frfr);
			frfr = "";
		}
	}
}
