package svg;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Vector;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Reading SVG path data and telling blason files from ornament files. */
class SvgPathTest {

	@Test
	void relativeAndShortCommandsBecomeAbsoluteSegments() {
		Vector<String> fn = new Vector<String>();
		Vector<Point2D> pts = new Vector<Point2D>();
		aModuleSVG.CheminD("m 10,20 h 30 v 40 l -30 0 z M 0 0 Q 10 0 10 10", fn, pts);
		assertEquals("[M, L, L, L, Z, M, C]", fn.toString());
		assertEquals(new Point2D.Double(40, 20), pts.get(1));
		assertEquals(new Point2D.Double(40, 60), pts.get(2));
		assertEquals(new Point2D.Double(10, 60), pts.get(3));
		assertEquals(new Point2D.Double(10, 10), pts.get(pts.size() - 1));
		assertEquals(20.0 / 3, pts.get(5).getX(), 1e-9, "the quadratic control point raised to cubic");
	}

	@Test
	void blasonOrnamentOrNeither(@TempDir Path dir) throws Exception {
		aModuleSVG m = new aModuleSVG(null);
		assertEquals(0, m.BlasonOuOrn(ecrire(dir, "b.svg", "<svg><g id=\"layer3\"/><g id=\"layer4\"/></svg>")));
		assertEquals(1, m.BlasonOuOrn(ecrire(dir, "o.svg", "<svg viewBox=\"0 0 1802 1402\"><g id=\"Rectangle\"/></svg>")));
		assertEquals(-1, m.BlasonOuOrn(ecrire(dir, "x.svg", "<svg><path d=\"M 0 0\"/></svg>")));
		assertEquals(-1, m.BlasonOuOrn(ecrire(dir, "y.svg", "pas du xml")));
	}

	@Test
	void anImageBesideTheSvgIsReadWhereverTheProgramRuns(@TempDir Path dir) throws Exception {
		ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", dir.resolve("lion.png").toFile());
		ecrire(dir, "lion.svg", "<svg><image xlink:href=\"lion.png\" x=\"2\" y=\"3\" width=\"4\" height=\"5\"/></svg>");
		new aModuleSVG(null).LoadPictureMeubleSVG(dir.toString(), "lion.svg", null, 150, 174, false, "lion", null, false, false);
		assertEquals(new Rectangle2D.Double(2, 3, 4, 5), aModuleSVG.RRedim, "the bounds of the image read");
	}

	@Test
	void aTransparentImageIsEmbeddedAsJpeg() throws Exception {
		assertTrue(EnrSVG.toByteArray(new BufferedImage(4, 4, BufferedImage.TYPE_INT_ARGB), "jpg").length > 0);
	}

	static File ecrire(Path dir, String nom, String texte) throws Exception {
		return Files.write(dir.resolve(nom), texte.getBytes(StandardCharsets.UTF_8)).toFile();
	}
}
