package ombre;

import herald.Chemin;
import herald.Herald8;
import herald.Meuble;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.image.BufferedImage;
import java.awt.image.ConvolveOp;
import java.awt.image.Kernel;

/**
 * Draws the figures of the drawing, and the drop shadow of the shield. In blason mode (TypeBl 0)
 * the charges are clipped to the shield, the first path of figure 0; in ornament mode a figure
 * with a clippath is clipped to its own first path.
 */
public class DropShadow3 {
	private int shadowSize = 5;
	private boolean fastRendering = false;

	public void setShadowSize(int size) {
		shadowSize = size;
	}

	public void setFastRendering(boolean fast) {
		fastRendering = fast;
	}

	private static Shape Fond(Meuble mb) {
		if (mb.TopPath.getChildCount() == 0) return null;
		Chemin ch = (Chemin) mb.TopPath.getChildAt(0);
		return ch.getLePath();
	}

	/** The shadow of the shield, shifted by the shadow size and blurred unless rendering fast. */
	public void DessinOmbre(Graphics g, Herald8 h) {
		if (!Herald8.shadow || h.PanneauDessin.figures.isEmpty()) return;
		Shape fond = Fond(h.PanneauDessin.figures.elementAt(0));
		if (fond == null) return;
		Graphics2D g2 = (Graphics2D) g;
		Rectangle r = fond.getBounds();
		int marge = 3 * shadowSize + 2;
		BufferedImage ombre = new BufferedImage(r.width + 2 * marge, r.height + 2 * marge, BufferedImage.TYPE_INT_ARGB);
		Graphics2D go = ombre.createGraphics();
		go.setColor(new Color(0, 0, 0, 110));
		go.translate(marge - r.x, marge - r.y);
		go.fill(fond);
		go.dispose();
		if (!fastRendering) {
			int n = Math.max(1, shadowSize);
			float[] noyau = new float[n * n];
			java.util.Arrays.fill(noyau, 1f / (n * n));
			ombre = new ConvolveOp(new Kernel(n, n, noyau), ConvolveOp.EDGE_NO_OP, null).filter(ombre, null);
		}
		g2.drawImage(ombre, r.x - marge + shadowSize, r.y - marge + shadowSize, null);
	}

	/** Every figure in order, then the outline of the shield over the charges. */
	public void Dessiner(Graphics g, Herald8 h, boolean cache) {
		Graphics2D g2 = (Graphics2D) g;
		java.util.Vector<Meuble> figures = h.PanneauDessin.figures;
		boolean antialias = !fastRendering;
		if (antialias) g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		Shape clipOrigine = g2.getClip();
		Shape fond = figures.isEmpty() ? null : Fond(figures.elementAt(0));
		for (int j = 0; j < figures.size(); j++) {
			Meuble mb = figures.elementAt(j);
			Shape clip = null;
			if (Herald8.TypeBl == 0 && j > 0) clip = fond;
			else if (Herald8.TypeBl == 1 && !mb.TopPath.clippath.equals("")) clip = Fond(mb);
			if (clip != null) g2.clip(clip);
			mb.RemplirEtDessiner(g2, Herald8.AffHachures, cache, Herald8.TypeRemplir, antialias, j);
			g2.setClip(clipOrigine);
		}
		if (Herald8.TypeBl == 0 && fond != null && figures.size() > 1) {
			Chemin ch = (Chemin) figures.elementAt(0).TopPath.getChildAt(0);
			if (ch.getEpaisseur() != 0) {
				g2.setColor(Color.BLACK);
				g2.setStroke(new java.awt.BasicStroke((float) (ch.getEpaisseur() * Herald8.EpCrayon)));
				g2.draw(fond);
			}
		}
		if (h.AffGrille) {
			g2.setColor(Color.LIGHT_GRAY);
			g2.setStroke(new java.awt.BasicStroke(1f));
			int w = Herald8.TypeBl == 0 ? Herald8.LargeurBlasGabarit : Herald8.LARGORN;
			int hh = Herald8.TypeBl == 0 ? Herald8.HauteurBlasGabarit : Herald8.HAUTORN;
			for (int x = 0; x <= w; x += 50) g2.drawLine(x, 0, x, hh);
			for (int y = 0; y <= hh; y += 50) g2.drawLine(0, y, w, y);
		}
	}
}
