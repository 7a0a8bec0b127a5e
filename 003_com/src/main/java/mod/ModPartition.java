package mod;

import herald.Chemin;
import herald.Dessin;
import herald.Herald8;
import herald.Meuble;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

/**
 * Geometry base of the partitions, the drawn shapes and the placed charges.
 *
 * A piece is written as a path: DebutChemin, EcrireAllerA, EcrireLigneTo..., FinChemin. With
 * Herald8.PetitePart 0 the path is drawn at once into the preview graphics gP, scaled by
 * Herald8.RapportPartition. With PetitePart 2 its points go to the drawing: NellePartition opens a
 * new figure (Dessin.NewFigure) and CreerChemin turns the written points into a Chemin of that
 * figure. NouveauChemin is true once the current path stands in the figure, so a later
 * CreerChemin updates it (a polygon grows point by point) instead of adding another.
 *
 * Coordinates are those of the shield template (Herald8.LargeurBlasGabarit wide); LeftEcu, TopEcu,
 * LargeurEcu and HauteurEcu frame the shield and BordRect is that frame.
 */
public class ModPartition {

	static Dessin f;

	public static double LeftEcu = 0, TopEcu = 0, LargeurEcu = 0, HauteurEcu = 0;
	/** base of the percentages (Rapport/100 is one hundredth of the shield height) */
	public static double Rapport = 0;
	public static Rectangle2D BordRect = new Rectangle2D.Double();

	public static boolean NouveauChemin = false;
	public static boolean NouveauMeuble = false;
	/** false: the next line starts the path; true: it joins the path, round the corners of BordRect */
	public static boolean PublicCalculCoin = false;
	/** true: a line traced first runs left to right (top to bottom) */
	public static boolean PublicSensDroite = true;
	/** true: the teeth, waves and scallops of a line stand on its left side */
	public static boolean Engrele = true;
	/** which list of piece counts the panel offers (0: none, 1: 1-3, 2: 1-4, 3: 4-10 by 2, 4: 1-6, 5: 10 or 12, 6: 3 or 5, 7: 3, 5 or 7) */
	public static int PublicTypeCombo = 0;
	public static int PublicComboNb = 1;
	/** end of a line of type 7 */
	public static double PublicXXLimit = 0, PublicYYLimit = 0;
	public static double PremierPointX = 0, PremierPointY = 0;
	public static double DernierPointX = 0, DernierPointY = 0;
	public static double PremierPointChemX = 0, PremierPointChemY = 0;

	/** shift of the shadow pass, in drawing units */
	static final double DECALOMBRE = 10;

	private static GeneralPath Apercu = null;
	private static boolean CheminVide = true;

	/*
	 * Line patterns, one period each: pairs (u, v), u along the line from 0 to 1, v across it in
	 * amplitudes. Index is the line type: 0 plain, 1 dentelé, 2 ondé, 3 engrêlé, 4 denché,
	 * 5 vivré, 6 ondé enté, 8 écoté, 9 potencé, 10 bastillé, 11 crénelé, 12 bretessé,
	 * 13 contre-bretessé.
	 */
	private static final double[][] MOTIF = new double[14][];
	private static final double[] PERIODE = {0, 24, 80, 50, 60, 60, 80, 0, 50, 60, 60, 60, 60, 60};
	private static final double[] AMPLITUDE = {0, 12, 16, 16, 30, 20, 20, 0, 20, 20, 20, 20, 20, 20};
	static {
		MOTIF[1] = new double[] {0, 0, 0.5, 1, 1, 0};
		MOTIF[2] = sinus(1, 0);
		MOTIF[3] = arcs();
		MOTIF[4] = new double[] {0, 0, 0.5, 1, 1, 0};
		MOTIF[5] = new double[] {0, 0, 0.25, 1, 0.5, 0, 0.75, -1, 1, 0};
		MOTIF[6] = sinus(1, 0.5);
		MOTIF[8] = new double[] {0, 0, 0.6, 0, 0.6, 1, 1, 0};
		MOTIF[9] = new double[] {0, 0, 0.3, 0, 0.3, 0.5, 0.1, 0.5, 0.1, 1, 0.9, 1, 0.9, 0.5, 0.7, 0.5, 0.7, 0, 1, 0};
		MOTIF[10] = new double[] {0, 0, 0.25, 0, 0.25, -1, 0.75, -1, 0.75, 0, 1, 0};
		MOTIF[11] = new double[] {0, 0, 0.25, 0, 0.25, 1, 0.75, 1, 0.75, 0, 1, 0};
		MOTIF[12] = new double[] {0, -1, 0.5, -1, 0.5, 1, 1, 1, 1, -1};
		MOTIF[13] = new double[] {0, 1, 0.5, 1, 0.5, -1, 1, -1, 1, 1};
	}

	private static double[] sinus(double a1, double a2) {
		int n = 16;
		double[] m = new double[2 * (n + 1)];
		for (int i = 0; i <= n; i++) {
			double u = (double) i / n;
			m[2 * i] = u;
			m[2 * i + 1] = a1 * Math.sin(2 * Math.PI * u) + a2 * Math.sin(6 * Math.PI * u);
		}
		return m;
	}

	private static double[] arcs() {
		int n = 12;
		double[] m = new double[2 * (n + 1)];
		for (int i = 0; i <= n; i++) {
			double u = (double) i / n;
			m[2 * i] = u;
			m[2 * i + 1] = -Math.sin(Math.PI * u);
		}
		return m;
	}

	public ModPartition(Dessin F) {
		f = F;
		BordRectangle();
	}

	/** Frames the shield of the current template. */
	public static void BordRectangle() {
		LeftEcu = Herald8.InterieurBlasLeft;
		TopEcu = Herald8.InterieurBlasTop;
		LargeurEcu = Herald8.InterieurBlasRight - Herald8.InterieurBlasLeft;
		HauteurEcu = Herald8.HauteurBlasGabarit - Herald8.InterieurBlasTop;
		Rapport = HauteurEcu;
		BordRect = new Rectangle2D.Double(LeftEcu, TopEcu, LargeurEcu, HauteurEcu);
	}

	/**
	 * Opens a new figure named NomPartition on the drawing. A figure opened before is added to
	 * the drawing first, so every piece drawn after its own NellePartition is a figure.
	 */
	public static void NellePartition(String NomPartition) {
		if (!NouveauChemin) CreerChemin();
		if (NouveauMeuble && f.NewFigure != null) f.figures.add(f.NewFigure);
		f.NewFigure = new Meuble(NomPartition, "partition", NomPartition);
		f.NewPath = null;
		NouveauMeuble = true;
		NouveauChemin = false;
	}

	public static void DebutChemin(Graphics2D gP) {
		Dessin.vecteurFn.removeAllElements();
		Dessin.vecteurPoint.removeAllElements();
		NouveauChemin = false;
		CheminVide = true;
		Apercu = new GeneralPath();
	}

	private static double Decal() {
		return f != null && f.ombre ? DECALOMBRE : 0;
	}

	private static void Point(Graphics2D gP, double X, double Y, String Fn) {
		if (CheminVide) {
			Fn = "M";
			PremierPointX = X;
			PremierPointY = Y;
			CheminVide = false;
		}
		DernierPointX = X;
		DernierPointY = Y;
		double x = X + Decal(), y = Y + Decal();
		Dessin.vecteurFn.add(Fn);
		Dessin.vecteurPoint.add(new Point2D.Double(x, y));
		if (Apercu == null) Apercu = new GeneralPath();
		double k = Herald8.RapportPartition;
		if (Fn.equals("M")) Apercu.moveTo(x * k, y * k);
		else Apercu.lineTo(x * k, y * k);
	}

	/** Starts the path at (X, Y). */
	public static void EcrireAllerA(Graphics2D gP, double X, double Y) {
		CheminVide = true;
		Point(gP, X, Y, "M");
	}

	/** A straight line to (X, Y); the first point of a path is a start. */
	public static void EcrireLigneTo(Graphics2D gP, double X, double Y) {
		Point(gP, X, Y, "L");
	}

	/**
	 * Closes the path. In the preview it is filled with Herald8.PubCoulPartition (grey for the
	 * shadow pass) and outlined; on the drawing it becomes a Chemin of the current figure.
	 */
	public static void FinChemin(Graphics2D gP) {
		if (CheminVide) return;
		Dessin.vecteurFn.add("Z");
		Apercu.closePath();
		if (gP != null && Herald8.PetitePart != 2) {
			gP.setColor(f != null && f.ombre ? Color.GRAY : Herald8.PubCoulPartition);
			gP.fill(Apercu);
			gP.setColor(Color.BLACK);
			gP.setStroke(new BasicStroke(1f));
			gP.draw(Apercu);
		}
		CreerChemin();
	}

	/** Index in Herald8.TabColor of the partition colour (black for the shadow). */
	private static int IndexCouleur() {
		if (f != null && f.ombre) return Herald8.NOIR;
		if (Herald8.TabColor != null)
			for (int i = 0; i <= Herald8.BLANC; i++)
				if (Herald8.PubCoulPartition.equals(Herald8.TabColor[i])) return i;
		return Herald8.GUEULES;
	}

	/** Puts the written path in the current figure, or updates it when it stands there already. */
	public static void CreerChemin() {
		if (Herald8.PetitePart != 2 || f == null || f.NewFigure == null || Dessin.vecteurFn.isEmpty()) return;
		Chemin ch = new Chemin("p", Dessin.vecteurFn, Dessin.vecteurPoint, IndexCouleur());
		ch.setTypeDessin("b");
		ch.setEpaisseur(1f);
		ch.setId(f.NewFigure.getNomMeuble());
		if (NouveauChemin && f.NewPath != null && f.NewPath.getParent() == f.NewFigure.TopPath) {
			int ind = f.NewFigure.TopPath.getIndex(f.NewPath);
			f.NewFigure.TopPath.remove(ind);
			f.NewFigure.TopPath.insert(ch, ind);
		} else {
			f.NewFigure.TopPath.add(ch);
		}
		f.NewPath = ch;
		NouveauChemin = true;
	}

	/**
	 * Joins the last point (X1, Y1) to (X2, Y2) along the border of BordRect, adding the corners
	 * met on the shorter way round when both points lie on its border.
	 */
	public static void CalculCoin(Graphics2D gP, double X1, double Y1, double X2, double Y2) {
		double per = 2 * (BordRect.getWidth() + BordRect.getHeight());
		double d1 = Abscisse(X1, Y1), d2 = Abscisse(X2, Y2);
		if (d1 < 0 || d2 < 0 || per == 0) return;
		double avant = (d2 - d1 + per) % per;
		boolean sens = avant <= per / 2;
		double[] coins = {0, BordRect.getWidth(), BordRect.getWidth() + BordRect.getHeight(), 2 * BordRect.getWidth() + BordRect.getHeight()};
		double chemin = sens ? avant : per - avant;
		List<double[]> liste = new ArrayList<double[]>();
		for (int i = 0; i < 4; i++) {
			double c = sens ? (coins[i] - d1 + per) % per : (d1 - coins[i] + per) % per;
			if (c > 1e-9 && c < chemin - 1e-9) liste.add(new double[] {c, i});
		}
		liste.sort((a, b) -> Double.compare(a[0], b[0]));
		for (double[] c : liste) {
			int i = (int) c[1];
			double x = (i == 1 || i == 2) ? BordRect.getMaxX() : BordRect.getMinX();
			double y = (i >= 2) ? BordRect.getMaxY() : BordRect.getMinY();
			EcrireLigneTo(gP, x, y);
		}
	}

	/** Position of a border point along BordRect, clockwise from its top left corner; -1 off the border. */
	private static double Abscisse(double X, double Y) {
		double e = 0.5, l = BordRect.getWidth(), h = BordRect.getHeight();
		double x = X - BordRect.getMinX(), y = Y - BordRect.getMinY();
		if (Math.abs(y) < e && x > -e && x < l + e) return Math.max(0, x);
		if (Math.abs(x - l) < e && y > -e && y < h + e) return l + Math.max(0, y);
		if (Math.abs(y - h) < e && x > -e && x < l + e) return l + h + (l - Math.min(l, x));
		if (Math.abs(x) < e && y > -e && y < h + e) return 2 * l + h + (h - Math.min(h, y));
		return -1;
	}

	/**
	 * Traces a line of type TL (0 plain ... 13, see MOTIF) through (Xr, Yr). Orientation Tor:
	 * 0 vertical, 1 horizontal, 2 down to the right, 3 down to the left, each across the whole
	 * shield. Type 7 is a plain segment from (Xr, Yr) to (PublicXXLimit, PublicYYLimit). The line
	 * is clipped to BordRect. Premier true traces it in its own direction, false backwards, so a
	 * piece between two lines closes. The first line of a path starts it and sets
	 * PremierPointX/Y; later ones join it (round the corners when PublicCalculCoin is set).
	 */
	public static void TracerLigne(int Tor, int TL, double Xr, double Yr, Graphics2D gP, boolean Premier) {
		double x1 = Xr, y1 = Yr, x2, y2;
		double l = LargeurEcu, h = HauteurEcu;
		if (TL == 7) {
			x2 = PublicXXLimit;
			y2 = PublicYYLimit;
		} else if (Tor == 0) {
			y1 = TopEcu;
			x2 = Xr;
			y2 = TopEcu + h;
		} else if (Tor == 1) {
			x1 = LeftEcu;
			y1 = Yr;
			x2 = LeftEcu + l;
			y2 = Yr;
		} else if (Tor == 2) {
			x1 = Xr - 2 * l;
			y1 = Yr - 2 * l * h / l;
			x2 = Xr + 2 * l;
			y2 = Yr + 2 * l * h / l;
		} else {
			x1 = Xr + 2 * l;
			y1 = Yr - 2 * l * h / l;
			x2 = Xr - 2 * l;
			y2 = Yr + 2 * l * h / l;
		}
		double[] c = Couper(x1, y1, x2, y2);
		if (c == null) return;
		List<double[]> pts = Motif(TL == 7 ? 0 : TL, c[0], c[1], c[2], c[3]);
		if (Premier != PublicSensDroite) java.util.Collections.reverse(pts);
		boolean debut = CheminVide;
		double[] p0 = pts.get(0);
		if (!debut && PublicCalculCoin) CalculCoin(gP, DernierPointX, DernierPointY, p0[0], p0[1]);
		for (double[] p : pts) EcrireLigneTo(gP, p[0], p[1]);
	}

	/** The segment clipped to BordRect (Liang-Barsky), or null when it lies outside. */
	private static double[] Couper(double x1, double y1, double x2, double y2) {
		double t0 = 0, t1 = 1, dx = x2 - x1, dy = y2 - y1;
		double[] p = {-dx, dx, -dy, dy};
		double[] q = {x1 - BordRect.getMinX(), BordRect.getMaxX() - x1, y1 - BordRect.getMinY(), BordRect.getMaxY() - y1};
		for (int i = 0; i < 4; i++) {
			if (p[i] == 0) {
				if (q[i] < 0) return null;
			} else {
				double t = q[i] / p[i];
				if (p[i] < 0) t0 = Math.max(t0, t);
				else t1 = Math.min(t1, t);
			}
		}
		if (t0 > t1) return null;
		return new double[] {x1 + t0 * dx, y1 + t0 * dy, x1 + t1 * dx, y1 + t1 * dy};
	}

	/** The points of a line of type TL from (x1, y1) to (x2, y2). */
	static List<double[]> Motif(int TL, double x1, double y1, double x2, double y2) {
		List<double[]> pts = new ArrayList<double[]>();
		double dx = x2 - x1, dy = y2 - y1, len = Math.hypot(dx, dy);
		pts.add(new double[] {x1, y1});
		if (TL > 0 && TL < MOTIF.length && MOTIF[TL] != null && len > PERIODE[TL]) {
			double ux = dx / len, uy = dy / len;
			double sens = Engrele ? 1 : -1;
			double nx = uy * sens, ny = -ux * sens;
			int n = (int) Math.round(len / PERIODE[TL]);
			double per = len / n, a = AMPLITUDE[TL];
			double[] m = MOTIF[TL];
			for (int k = 0; k < n; k++)
				for (int i = 0; i < m.length; i += 2) {
					if (k == 0 && i == 0 && m[1] == 0) continue;
					double s = (k + m[i]) * per;
					pts.add(new double[] {x1 + ux * s + nx * m[i + 1] * a, y1 + uy * s + ny * m[i + 1] * a});
				}
			double[] last = pts.get(pts.size() - 1);
			if (Math.hypot(last[0] - x2, last[1] - y2) > 1e-6) pts.add(new double[] {x2, y2});
		} else {
			pts.add(new double[] {x2, y2});
		}
		return pts;
	}

	/** Hatched ground of a preview, with the shield, which then clips what is drawn on it. */
	public static void TracerFond(Graphics2D gP) {
		java.awt.Rectangle r = gP.getClipBounds();
		int w = r != null ? r.width : 200, hh = r != null ? r.height : 200;
		gP.setColor(new Color(220, 220, 220));
		gP.setStroke(new BasicStroke(1f));
		for (int i = -hh; i < w; i += 6) gP.drawLine(i, 0, i + hh, hh);
		if (f != null && !f.figures.isEmpty() && f.figures.elementAt(0).TopPath.getChildCount() > 0) {
			Chemin fond = (Chemin) f.figures.elementAt(0).TopPath.getChildAt(0);
			if (fond.getLePath() != null) {
				java.awt.Shape s = java.awt.geom.AffineTransform.getScaleInstance(Herald8.RapportPartition, Herald8.RapportPartition).createTransformedShape(fond.getLePath());
				gP.setColor(Color.WHITE);
				gP.fill(s);
				gP.setColor(Color.BLACK);
				gP.draw(s);
				gP.clip(s);
			}
		}
	}

	/**
	 * A partition in two: orientation 0 parti, 1 coupé, 2 tranché, 3 taillé, the dividing line of
	 * type TypeLigne. The second piece (right, lower) is drawn, the first keeps the field.
	 * TypeDivision 1 draws the first piece instead. With Dessin.DessinerOmbre a shadow pass comes
	 * first.
	 */
	public static void TracerBlason(int TypeOrientation, int TypeLigne, int TypeDivision, Graphics2D gP, String NomPartition) {
		PublicTypeCombo = 0;
		if (Dessin.DessinerOmbre) {
			f.ombre = true;
			TracerBlason2(TypeOrientation, TypeLigne, TypeDivision, gP, NomPartition);
			f.ombre = false;
		}
		TracerBlason2(TypeOrientation, TypeLigne, TypeDivision, gP, NomPartition);
	}

	private static void TracerBlason2(int TypeOrientation, int TypeLigne, int TypeDivision, Graphics2D gP, String NomPartition) {
		BordRectangle();
		if (Herald8.PetitePart == 2) NellePartition(NomPartition);
		double L = LeftEcu, T = TopEcu, R = LeftEcu + LargeurEcu, B = TopEcu + HauteurEcu;
		boolean premier = TypeDivision == 1;
		PublicCalculCoin = true;
		DebutChemin(gP);
		if (TypeOrientation == 0) {
			TracerLigne(0, TypeLigne, L + LargeurEcu / 2, T, gP, true);
			if (premier) { EcrireLigneTo(gP, L, B); EcrireLigneTo(gP, L, T); }
			else { EcrireLigneTo(gP, R, B); EcrireLigneTo(gP, R, T); }
		} else if (TypeOrientation == 1) {
			TracerLigne(1, TypeLigne, L, T + HauteurEcu / 2, gP, true);
			if (premier) { EcrireLigneTo(gP, R, T); EcrireLigneTo(gP, L, T); }
			else { EcrireLigneTo(gP, R, B); EcrireLigneTo(gP, L, B); }
		} else if (TypeOrientation == 2) {
			TracerLigne(2, TypeLigne, L + LargeurEcu / 2, T + HauteurEcu / 2, gP, true);
			if (premier) EcrireLigneTo(gP, R, T); else EcrireLigneTo(gP, L, B);
		} else {
			TracerLigne(3, TypeLigne, L + LargeurEcu / 2, T + HauteurEcu / 2, gP, true);
			if (premier) EcrireLigneTo(gP, L, T); else EcrireLigneTo(gP, R, B);
		}
		CalculCoin(gP, DernierPointX, DernierPointY, PremierPointX, PremierPointY);
		FinChemin(gP);
	}

	/** Point on the line of orientation Tor at the fraction a of the shield (see Bande). */
	private static double[] Position(int Tor, double a) {
		if (Tor == 0) return new double[] {LeftEcu + a * LargeurEcu, TopEcu};
		if (Tor == 1) return new double[] {LeftEcu, TopEcu + a * HauteurEcu};
		if (Tor == 2) return new double[] {LeftEcu + (2 * a - 1) * LargeurEcu, TopEcu};
		return new double[] {LeftEcu + LargeurEcu - (2 * a - 1) * LargeurEcu, TopEcu};
	}

	/**
	 * A band of orientation Tor between the fractions a and b of the shield (0 the left, top or
	 * lower corner side, 1 the other side), its first edge of line type TL1 and its second of
	 * TL2. With PetitePart 2 it is a figure of its own named Nom.
	 */
	static void Bande(Graphics2D gP, String Nom, int Tor, int TL1, int TL2, double a, double b) {
		BordRectangle();
		if (Herald8.PetitePart == 2) NellePartition(Nom);
		PublicCalculCoin = true;
		DebutChemin(gP);
		double[] p = Position(Tor, a);
		TracerLigne(Tor, TL1, p[0], p[1], gP, true);
		p = Position(Tor, b);
		TracerLigne(Tor, TL2, p[0], p[1], gP, false);
		CalculCoin(gP, DernierPointX, DernierPointY, PremierPointX, PremierPointY);
		FinChemin(gP);
	}
}
