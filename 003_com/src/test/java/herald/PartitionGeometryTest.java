package herald;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.geom.PathIterator;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import mod.ModEcartele;
import mod.ModPartition;
import mod.ModRectangle;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The path-building rules of ModPartition that the partitions and drawn shapes rest on. */
class PartitionGeometryTest {

	Dessin d;

	@BeforeEach
	void dessin() {
		d = new Dessin(null);
		Herald8.PanneauDessin = d;
		Herald8.PetitePart = 2;
		ModPartition.BordRectangle();
	}

	static List<double[]> points(Chemin ch) {
		List<double[]> l = new ArrayList<double[]>();
		double[] c = new double[6];
		for (PathIterator it = ch.getLePath().getPathIterator(null); !it.isDone(); it.next())
			if (it.currentSegment(c) != PathIterator.SEG_CLOSE) l.add(new double[] {c[0], c[1]});
		return l;
	}

	@Test
	void aPolygonGrowsOnePathPointByPoint() {
		new ModRectangle(d, d.mp);
		ModRectangle.AjouterPolygone(null, 10, 10, 100, 10, "Polygone");
		ModPartition.NouveauChemin = false;
		ModPartition.CreerChemin();
		d.figures.add(d.NewFigure);
		for (double[] p : new double[][] {{100, 100}, {10, 100}}) {
			ModRectangle.CompleterPolygone(null, 0, 0, p[0], p[1]);
			ModPartition.NouveauChemin = true;
			ModPartition.CreerChemin();
		}
		Meuble mb = d.figures.lastElement();
		assertEquals(1, mb.TopPath.getChildCount());
		assertEquals(new Rectangle2D.Double(10, 10, 90, 90), mb.GetBounds());
		assertEquals(4, points((Chemin) mb.TopPath.getChildAt(0)).size());
	}

	@Test
	void eachPieceAfterNellePartitionIsAFigure() {
		ModPartition.NouveauMeuble = false;
		d.NewFigure = null;
		new ModEcartele(d, d.mp).Ecartele1et4(null, "écartelé");
		ModPartition.CreerChemin();
		if (ModPartition.NouveauMeuble) d.figures.add(d.NewFigure);
		assertEquals(2, d.figures.size());
		Rectangle2D q1 = d.figures.elementAt(0).GetBounds(), q4 = d.figures.elementAt(1).GetBounds();
		assertEquals(ModPartition.LeftEcu, q1.getX(), 1e-9);
		assertEquals(q1.getMaxX(), q4.getX(), 1e-9);
		assertEquals(q1.getMaxY(), q4.getY(), 1e-9);
	}

	@Test
	void aPartitionDrawnWithItsShadowKeepsTheShadowBlack() {
		Dessin.DessinerOmbre = true;
		ModPartition.NouveauMeuble = false;
		d.NewFigure = null;
		ModPartition.TracerBlason(0, 0, 0, null, "parti");
		ModPartition.CreerChemin();
		d.figures.add(d.NewFigure);
		assertEquals(2, d.figures.size());
		assertEquals(Herald8.NOIR, ((Chemin) d.figures.elementAt(0).TopPath.getChildAt(0)).getIndCoul(), "the shadow");
		assertEquals(Herald8.GUEULES, ((Chemin) d.figures.elementAt(1).TopPath.getChildAt(0)).getIndCoul(), "the piece");
	}

	@Test
	void joiningTwoBorderPointsGoesRoundTheCornerBetweenThem() {
		Rectangle2D r = ModPartition.BordRect;
		ModPartition.DebutChemin(null);
		ModPartition.EcrireAllerA(null, r.getMaxX(), r.getMinY() + 50);
		ModPartition.CalculCoin(null, r.getMaxX(), r.getMinY() + 50, r.getMinX() + 50, r.getMinY());
		assertEquals(r.getMaxX(), ModPartition.DernierPointX, 1e-9, "the upper right corner");
		assertEquals(r.getMinY(), ModPartition.DernierPointY, 1e-9);

		ModPartition.DebutChemin(null);
		ModPartition.EcrireAllerA(null, r.getMinX() + 10, r.getMinY());
		ModPartition.CalculCoin(null, r.getMinX() + 10, r.getMinY(), r.getMinX() + 90, r.getMinY());
		assertEquals(r.getMinX() + 10, ModPartition.DernierPointX, 1e-9, "same side: no corner");
	}

	@Test
	void aLineIsClippedToTheShieldAndTracedBackwardsForTheSecondSide() {
		Rectangle2D r = ModPartition.BordRect;
		ModPartition.PublicSensDroite = true;
		ModPartition.DebutChemin(null);
		ModPartition.TracerLigne(1, 1, 0, r.getCenterY(), null, true);
		assertEquals(r.getMinX(), ModPartition.PremierPointX, 1e-9);
		assertEquals(r.getMaxX(), ModPartition.DernierPointX, 1e-9);
		assertEquals(r.getCenterY(), ModPartition.DernierPointY, 1e-9, "a dentelé line ends on the line itself");

		ModPartition.DebutChemin(null);
		ModPartition.TracerLigne(0, 0, r.getCenterX(), 0, null, false);
		assertEquals(r.getMaxY(), ModPartition.PremierPointY, 1e-9);
		assertEquals(r.getMinY(), ModPartition.DernierPointY, 1e-9);

		ModPartition.DebutChemin(null);
		ModPartition.TracerLigne(0, 0, r.getMaxX() + 10, 0, null, true);
		assertTrue(Dessin.vecteurFn.isEmpty(), "a line outside the shield draws nothing");
	}
}
