package herald;

import Texte.ClText;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MultipleGradientPaint;
import java.awt.RadialGradientPaint;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.TexturePaint;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

import mod.ModHachuresVect;
import mod.ModHermineVect;

/**
 * One node of a charge (Meuble). GouP tells its kind: "g" a group, "p" a path, "i" an image,
 * "t" a text. A path is held as a GeneralPath in drawing units; IndexCoul is an index in
 * Herald8.TabColor, or one of the furs from Herald8.HERMINE on.
 */
public class Chemin extends DefaultMutableTreeNode {
	private static final long serialVersionUID = 1L;

	public String GouP = "g";
	String id = "";
	public int IndexCoul = 0;
	/** "b" fill and stroke, "f" fill, "s" stroke only */
	public String TypeDessin = "b";
	float epaisseur = 1f;
	boolean CompoundPath = false;
	GeneralPath LePath = null;
	/** false leaves a path unfilled (made transparent with the detail tool) */
	public boolean remplir = true;
	public String clippath = "";
	/** a gradient of its own, read from an SVG file */
	public Degrade gr = null;

	public Image monImage = null;
	public double XIm = 0, YIm = 0, LargeurIm = 0, HauteurIm = 0;

	public ClText letext = null;

	/** A radial gradient: stops (FRACTIONS, DARK_COLORS), centre and radius. */
	public static class Degrade {
		public String id = "";
		public String idRadialHref = "";
		public String idnew = "";
		public String idRadialHrefnew = "";
		public float[] FRACTIONS = new float[0];
		public Color[] DARK_COLORS = new Color[0];
		public Point2D center = new Point2D.Double();
		public float radius = 0;
	}

	/** A group ("g") with its id. */
	public Chemin(String gouP, String Id) {
		GouP = gouP;
		id = Id;
	}

	/**
	 * A path built from the segment letters M, L, C, Z and their points, in the form
	 * Dessin.describeCurrentSegment writes them. The vectors are copied.
	 */
	public Chemin(String gouP, Vector<String> vecteurFn, Vector<Point2D> vecteurPoint, int IndexCouleur) {
		GouP = gouP;
		IndexCoul = IndexCouleur;
		LePath = new GeneralPath();
		int j = 0;
		for (int i = 0; i < vecteurFn.size(); i++) {
			String Fn = vecteurFn.elementAt(i);
			if (Fn.equals("M")) {
				Point2D p = vecteurPoint.elementAt(j++);
				LePath.moveTo(p.getX(), p.getY());
			} else if (Fn.equals("L")) {
				Point2D p = vecteurPoint.elementAt(j++);
				if (LePath.getCurrentPoint() == null) LePath.moveTo(p.getX(), p.getY());
				else LePath.lineTo(p.getX(), p.getY());
			} else if (Fn.equals("C")) {
				Point2D p1 = vecteurPoint.elementAt(j++);
				Point2D p2 = vecteurPoint.elementAt(j++);
				Point2D p3 = vecteurPoint.elementAt(j++);
				LePath.curveTo(p1.getX(), p1.getY(), p2.getX(), p2.getY(), p3.getX(), p3.getY());
			} else if (Fn.equals("Z")) {
				if (LePath.getCurrentPoint() != null) LePath.closePath();
			}
		}
	}

	/** An image ("i") drawn in the rectangle x, y, LIm, HIm. */
	public Chemin(String gouP, Image im, double x, double y, double LIm, double HIm, String NomFichier) {
		GouP = gouP;
		monImage = im;
		XIm = x;
		YIm = y;
		LargeurIm = LIm;
		HauteurIm = HIm;
		id = NomFichier;
	}

	/** A text ("t"), a motto letter for example. */
	public Chemin(String gouP, String Str, Double theta, Point2D.Double offset, String FontFamily, int FontSize) {
		GouP = gouP;
		letext = new ClText(Str, theta, offset, FontFamily, FontSize);
		id = Str;
	}

	/** The kind and the id, as the tree of the "Objet" tab shows the node. */
	@Override
	public String toString() { return GouP + " " + id; }

	public String getGouP() { return GouP; }
	public String getId() { return id; }
	public void setId(String Id) { id = Id; }
	public int getIndCoul() { return IndexCoul; }
	public void setIndCoul(int Ind) { IndexCoul = Ind; }
	public String getTypeDessin() { return TypeDessin; }
	public void setTypeDessin(String Type) { TypeDessin = Type; }
	public float getEpaisseur() { return epaisseur; }
	public void setEpaisseur(float Ep) { epaisseur = Ep; }
	public boolean getCompoundPath() { return CompoundPath; }
	public GeneralPath getLePath() { return LePath; }
	public Image getImage() { return monImage; }
	public void setImage(Image im) { monImage = im; }

	/** A compound path is filled with the even-odd rule, so inner sub-paths make holes. */
	public void setCompoundPath(boolean Compound) {
		CompoundPath = Compound;
		if (LePath != null) LePath.setWindingRule(Compound ? GeneralPath.WIND_EVEN_ODD : GeneralPath.WIND_NON_ZERO);
	}

	public boolean contains(Point2D point) {
		if (GouP.equals("p") && LePath != null) {
			if (TypeDessin.equalsIgnoreCase("s"))
				return new BasicStroke(Math.max(epaisseur, 6f)).createStrokedShape(LePath).contains(point);
			return LePath.contains(point);
		}
		if (GouP.equals("i")) return GetBounds2D().contains(point);
		return false;
	}

	public Rectangle2D GetBounds2D() {
		if (GouP.equals("i")) return new Rectangle2D.Double(XIm, YIm, LargeurIm, HauteurIm);
		if (LePath != null) return LePath.getBounds2D();
		return new Rectangle2D.Double();
	}

	private void transformer(AffineTransform at) {
		if (LePath != null) LePath.transform(at);
	}

	public void translater(double dx, double dy) {
		transformer(AffineTransform.getTranslateInstance(dx, dy));
		XIm += dx;
		YIm += dy;
		if (letext != null) letext.translate(dx, dy);
	}

	public void scale(Double scalex, Double scaley) {
		transformer(AffineTransform.getScaleInstance(scalex, scaley));
		XIm *= scalex;
		YIm *= scaley;
		LargeurIm *= scalex;
		HauteurIm *= scaley;
		if (letext != null) letext.scale(scalex);
	}

	/** Turns the path about the origin; callers move the centre there first. */
	public void tourner(Double theta) {
		transformer(AffineTransform.getRotateInstance(theta));
	}

	/** The outline only, as the selection shows it. */
	public void dessiner(Graphics2D g) {
		if (GouP.equals("p") && LePath != null) {
			g.setStroke(new BasicStroke(1f));
			g.draw(LePath);
		} else if (GouP.equals("i")) {
			g.draw(GetBounds2D());
		} else if (GouP.equals("t")) {
			dessinerTexte(g);
		}
	}

	private void dessinerTexte(Graphics2D g) {
		if (letext == null) return;
		AffineTransform old = g.getTransform();
		g.translate(letext.offset.getX(), letext.offset.getY());
		if (letext.theta != 0) g.rotate(letext.theta);
		g.setFont(new Font(letext.fontFamily, Font.PLAIN, letext.fontSize));
		g.setColor(Color.BLACK);
		g.drawString(letext.str, 0, 0);
		g.setTransform(old);
	}

	/**
	 * Fills and strokes the node as the drawing shows it: furs and hatchings are clipped
	 * patterns, colours follow TypeRemplir (gradient, plain or texture).
	 */
	public void RemplirEtDessiner(Graphics2D g, boolean AffHachures, boolean cache, int TypeRemplir, boolean antialias, int NumMb, int NumPath) {
		if (antialias) g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		if (GouP.equals("i")) {
			if (monImage != null)
				g.drawImage(monImage, (int) Math.round(XIm), (int) Math.round(YIm), (int) Math.round(LargeurIm), (int) Math.round(HauteurIm), null);
			return;
		}
		if (GouP.equals("t")) {
			dessinerTexte(g);
			return;
		}
		if (!GouP.equals("p") || LePath == null) return;
		String type = TypeDessin.toLowerCase();
		if (remplir && (type.equals("b") || type.equals("f"))) {
			if (IndexCoul >= Herald8.HERMINE) {
				Shape oldClip = g.getClip();
				g.clip(LePath);
				g.setColor(Color.WHITE);
				g.fill(LePath);
				ModHermineVect.RemplirFourrures(IndexCoul, g, false, null, 1.0, AffHachures);
				g.setClip(oldClip);
			} else if (AffHachures && IndexCoul != Herald8.NOIR && IndexCoul != Herald8.GRIS) {
				Shape oldClip = g.getClip();
				g.clip(LePath);
				g.setColor(Color.WHITE);
				g.fill(LePath);
				ModHachuresVect.DessinerMotif(IndexCoul, g);
				g.setClip(oldClip);
			} else {
				g.setPaint(Remplissage(TypeRemplir));
				g.fill(LePath);
			}
		}
		if (!type.equals("f") && (epaisseur != 0 || type.equals("s"))) {
			g.setColor(Color.BLACK);
			g.setStroke(new BasicStroke((float) (Math.max(epaisseur, 0.5f) * Herald8.EpCrayon)));
			g.draw(LePath);
		}
	}

	private java.awt.Paint Remplissage(int TypeRemplir) {
		Color plain = IndexCoul < Herald8.TabColor.length && Herald8.TabColor[IndexCoul] != null
				? Herald8.TabColor[IndexCoul] : Color.WHITE;
		if (TypeRemplir == Herald8.DEGRADE) {
			if (gr != null && gr.DARK_COLORS.length > 1 && gr.radius > 0)
				return new RadialGradientPaint(gr.center, gr.radius, gr.FRACTIONS, gr.DARK_COLORS,
						MultipleGradientPaint.CycleMethod.NO_CYCLE);
			if (IndexCoul < Herald8.gp1.length && Herald8.gp1[IndexCoul] != null) return Herald8.gp1[IndexCoul];
		}
		if (TypeRemplir == Herald8.TEXTURE && IndexCoul <= 5 && Herald8.Cltextur != null) {
			Herald8.Cltextur.Ouvrir(IndexCoul);
			BufferedImage tex = texture.Textur.TextureImage[IndexCoul];
			if (tex != null) return new TexturePaint(tex, new Rectangle2D.Double(0, 0, tex.getWidth(), tex.getHeight()));
		}
		return plain;
	}

	/** The outline drawn thicker, to show the shields of a list. */
	public void RemplirEtDessinerPlusEpais(Graphics2D g, boolean AffHachures) {
		if (GouP.equals("p") && LePath != null) {
			g.setColor(Color.BLACK);
			g.setStroke(new BasicStroke(Math.max(epaisseur, 1f) * 3));
			g.draw(LePath);
		}
	}
}
