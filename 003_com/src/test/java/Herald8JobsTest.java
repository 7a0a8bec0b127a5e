import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import herald.Chemin;
import herald.ClToolBar;
import herald.Dessin;
import herald.Herald8;
import herald.Meuble;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The editor's jobs, driven through its own windows as a user would: the program is started by
 * Main (under Xvfb in CI), the registration dialog is passed with "Continuer", then the commands
 * go through Herald8.actionPerformed, its buttons, tabs and the mouse on the drawing.
 * The dico and the armorial, .mdb files read through the Access driver, are given here as H2
 * databases holding the same tables.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class Herald8JobsTest {

	static Herald8 h;

	static void edt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	static <T> T edt(Callable<T> c) throws Exception {
		AtomicReference<T> ref = new AtomicReference<T>();
		SwingUtilities.invokeAndWait(() -> {
			try {
				ref.set(c.call());
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		return ref.get();
	}

	static void attendre(Callable<Boolean> c, String quoi) throws Exception {
		for (int i = 0; i < 200; i++) {
			if (Boolean.TRUE.equals(edt(c))) return;
			Thread.sleep(100);
		}
		throw new AssertionError("en attente de " + quoi);
	}

	static <T extends Component> T trouver(Container c, Class<T> k, String texte) {
		for (Component x : c.getComponents()) {
			if (k.isInstance(x) && (texte == null || (x instanceof AbstractButton && texte.equals(((AbstractButton) x).getText()))))
				return k.cast(x);
			if (x instanceof Container) {
				T r = trouver((Container) x, k, texte);
				if (r != null) return r;
			}
		}
		return null;
	}

	static <T extends Component> T dansFenetres(Class<T> k, String texte) {
		for (Window w : Window.getWindows())
			if (w.isShowing()) {
				T r = trouver(w, k, texte);
				if (r != null) return r;
			}
		return null;
	}

	/** A menu or toolbar command, as the program's buttons send it. */
	static void commande(String cmd) throws Exception {
		SwingUtilities.invokeLater(() -> h.actionPerformed(new ActionEvent(h, ActionEvent.ACTION_PERFORMED, cmd)));
		edt(() -> { });
	}

	static void souris(int id, double x, double y) throws Exception {
		edt(() -> {
			Dessin d = Herald8.PanneauDessin;
			int px = (int) Math.round(x * d.KZoom), py = (int) Math.round(y * d.KZoom);
			MouseEvent e = new MouseEvent(d, id, System.currentTimeMillis(), id == MouseEvent.MOUSE_RELEASED ? 0 : InputEvent.BUTTON1_DOWN_MASK,
					px, py, 1, false, MouseEvent.BUTTON1);
			d.dispatchEvent(e);
		});
	}

	/** A click on the drawing at the drawing point (x, y). */
	static void clic(double x, double y) throws Exception {
		souris(MouseEvent.MOUSE_PRESSED, x, y);
		souris(MouseEvent.MOUSE_RELEASED, x, y);
	}

	static Chemin premierChemin(Meuble mb) {
		return (Chemin) mb.TopPath.getChildAt(0);
	}

	@BeforeAll
	static void demarrer() throws Exception {
		org.junit.jupiter.api.Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb-run)");
		// a first start: no documents folder yet
		File genheral = new File(System.getProperty("user.home"), "genheral");
		if (genheral.exists())
			try (java.util.stream.Stream<java.nio.file.Path> s = Files.walk(genheral.toPath())) {
				s.sorted(java.util.Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
			}
		new File(System.getProperty("user.home")).mkdirs();
		Thread t = new Thread(() -> Main.main(new String[0]), "main");
		t.setDaemon(true);
		t.start();
		attendre(() -> {
			AbstractButton continuer = dansFenetres(AbstractButton.class, "Continuer");
			if (continuer != null) continuer.doClick();
			for (Window w : Window.getWindows())
				if (w instanceof Herald8 && w.isShowing()) {
					h = (Herald8) w;
					return true;
				}
			return false;
		}, "la fenêtre principale");
	}

	@Test
	@Order(1)
	void startShowsTheShieldAndKeepsSavingForRegisteredVersions() throws Exception {
		assertEquals(1, edt(() -> Herald8.PanneauDessin.figures.size()));
		Meuble ecu = Herald8.PanneauDessin.figures.elementAt(0);
		assertNotNull(premierChemin(ecu).getLePath(), "the template's shield outline");
		assertFalse(edt(() -> h.getJMenuBar().getMenu(0).getItem(6).isEnabled()), "Enregistrer without a code");
		File fichier = new File(Herald8.baseDirMesDocuments, "images/nouveau.svg");
		commande("Enregistrer");
		attendre(() -> dansFenetres(JOptionPane.class, null) != null, "the free version message");
		edt(() -> SwingUtilities.getWindowAncestor(dansFenetres(JOptionPane.class, null)).dispose());
		assertFalse(fichier.exists());
	}

	@Test
	@Order(2)
	void drawsARectangleChargeColoursItAndUndoes() throws Exception {
		commande("Rectangle");
		// points are stored 32 screen pixels below the pointer
		double dy = 32 / Herald8.PanneauDessin.KZoom;
		souris(MouseEvent.MOUSE_PRESSED, 200, 200 - dy);
		souris(MouseEvent.MOUSE_DRAGGED, 300, 300 - dy);
		souris(MouseEvent.MOUSE_RELEASED, 400, 350 - dy);
		assertEquals(2, edt(() -> Herald8.PanneauDessin.figures.size()));
		Meuble rect = Herald8.PanneauDessin.figures.elementAt(1);
		Rectangle2D b = rect.GetBounds();
		double pixel = 1 / Herald8.PanneauDessin.KZoom;
		assertEquals(200, b.getX(), pixel);
		assertEquals(400, b.getMaxX(), pixel);
		assertEquals(350, b.getMaxY(), pixel);

		clic(300, 300);
		assertTrue(edt(() -> Herald8.PanneauDessin.figureSelectionnee == rect));
		edt(() -> {
			for (Component c : Herald8.BarreBoutonCouleur.getComponents())
				if (c instanceof AbstractButton && "Azur".equals(((AbstractButton) c).getActionCommand())) ((AbstractButton) c).doClick();
		});
		assertEquals(Herald8.AZUR, premierChemin(rect).getIndCoul());

		commande("Annuler");
		assertEquals(1, edt(() -> Herald8.PanneauDessin.figures.size()));
		commande("Refaire");
		assertEquals(2, edt(() -> Herald8.PanneauDessin.figures.size()));
	}

	@Test
	@Order(3)
	void drawsAPartitionFromTheDico() throws Exception {
		Connection dico = DriverManager.getConnection("jdbc:h2:mem:dico;DB_CLOSE_DELAY=-1");
		try (Statement st = dico.createStatement()) {
			st.execute("create table Dico (Id int, CodeMotCle int, groupe varchar(40), sousgroupe varchar(40), motcle varchar(40),"
					+ " Type2ouPlus int, TypeOrientation int, TypeLigne int, TypeDivision int, ComboNb int, Definition varchar(200))");
			st.execute("insert into Dico values (1, 3, 'partition', 'parti', 'parti', 0, 0, 0, 0, 1, 'Divisé en deux par un trait vertical')");
		}
		Herald8.conBr = dico;
		int avant = edt(() -> Herald8.PanneauDessin.figures.size());
		edt(() -> Herald8.tabbedpane1.setSelectedIndex(Herald8.PARTITION));
		attendre(() -> "parti".equals(Herald8.ListPartitions.getSelectedValue()), "the partition list");
		edt(() -> Herald8.panneaupartition.ComboCoulPart.setSelectedIndex(0));
		edt(() -> Herald8.panneaupartition.OK.doClick());
		assertEquals(avant + 1, edt(() -> Herald8.PanneauDessin.figures.size()));
		Meuble parti = Herald8.PanneauDessin.figures.lastElement();
		Rectangle2D b = parti.GetBounds();
		double milieu = Herald8.InterieurBlasLeft + (Herald8.InterieurBlasRight - Herald8.InterieurBlasLeft) / 2.0;
		assertEquals(milieu, b.getX(), 0.5, "the right half");
		assertEquals(Herald8.InterieurBlasRight, b.getMaxX(), 0.5);
		assertEquals(Herald8.GUEULES, premierChemin(parti).getIndCoul());

		edt(() -> h.repaint());
		Thread.sleep(500);
		Rectangle r = edt(() -> new Rectangle(h.getLocationOnScreen(), h.getSize()));
		File png = new File("target/herald8-main-window.png");
		ImageIO.write(new Robot().createScreenCapture(r), "png", png);
		assertTrue(png.length() > 0);
	}

	@Test
	@Order(4)
	void opensTheSvgShieldGiven() throws Exception {
		File svg = new File(Herald8.baseDirMesDocuments, "images/lion.svg");
		Files.write(svg.toPath(), ("<?xml version=\"1.0\"?><svg xmlns=\"http://www.w3.org/2000/svg\" width=\"603\" height=\"730\">"
				+ "<g id=\"layer3\"><path id=\"ecu\" d=\"M 3,2 L 600,2 L 600,560 L 301,728 L 3,560 Z\" style=\"fill:#0080ff;stroke:black;stroke-width:2\"/></g>"
				+ "<g id=\"layer4\"><g id=\"lion\" label=\"animaux\" desc=\"lion\"><path id=\"corps\" d=\"M 100,100 h 200 v 300 h -200 z\" style=\"fill:#e21313\"/></g></g>"
				+ "</svg>").getBytes(StandardCharsets.UTF_8));
		commande("Ouvrir");
		attendre(() -> dansFenetres(JFileChooser.class, null) != null, "the file chooser");
		edt(() -> {
			JFileChooser fc = dansFenetres(JFileChooser.class, null);
			fc.setSelectedFile(svg);
			fc.approveSelection();
		});
		attendre(() -> Herald8.PanneauDessin.figures.size() == 2 && "lion".equals(Herald8.PanneauDessin.figures.elementAt(1).getNomMeuble()), "the shield read");
		Meuble lion = Herald8.PanneauDessin.figures.elementAt(1);
		assertEquals("animaux", lion.Groupe);
		assertEquals(Herald8.GUEULES, premierChemin(lion).getIndCoul());
		assertEquals(new Rectangle2D.Double(100, 100, 200, 300), lion.GetBounds());
		assertEquals(Herald8.AZUR, premierChemin(Herald8.PanneauDessin.figures.elementAt(0)).getIndCoul());
	}

	@Test
	@Order(5)
	void switchesLanguageFromTheToolbar() throws Exception {
		edt(() -> {
			for (Component c : trouver(h.BarreNord, ClToolBar.class, null).getComponents())
				if (c instanceof AbstractButton && "Anglais".equals(((AbstractButton) c).getActionCommand())) ((AbstractButton) c).doClick();
		});
		assertEquals("File", edt(() -> h.getJMenuBar().getMenu(0).getText()));
		assertEquals("Undo", edt(() -> h.getJMenuBar().getMenu(1).getItem(4).getText()));
		commande("France");
		assertEquals("Fichier", edt(() -> h.getJMenuBar().getMenu(0).getText()));
	}

	@Test
	@Order(6)
	void opensArmsFromTheArmorialList() throws Exception {
		File svg = new File(Herald8.baseDirMesDocuments, "images/dupont.svg");
		Files.copy(new File(Herald8.baseDirMesDocuments, "images/lion.svg").toPath(), svg.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		Connection armorial = DriverManager.getConnection("jdbc:h2:mem:armorial;DB_CLOSE_DELAY=-1");
		try (Statement st = armorial.createStatement()) {
			st.execute("create table Blasons (Nom varchar(80), Blasonnement varchar(400), NomFichier varchar(200), TypeBl int)");
			st.execute("insert into Blasons values ('Dupont', 'D''azur au lion de gueules', 'dupont.svg', 0)");
		}
		Herald8.conBrArmorial = armorial;
		edt(() -> {
			h.NomsCharges = false;
			h.ACharListNoms(true);
		});
		attendre(() -> "Dupont".equals(pan.PanneauListeBlasons.Nom.getText()), "the arms opened");
		assertEquals("D'azur au lion de gueules", edt(() -> h.panneautexte.getTexte()).trim());
		assertEquals("lion", edt(() -> Herald8.PanneauDessin.figures.lastElement().getNomMeuble()));
	}

	@Test
	@Order(7)
	void newShieldClearsTheDrawing() throws Exception {
		commande("Nouveau");
		assertEquals(1, edt(() -> Herald8.PanneauDessin.figures.size()));
		assertEquals("nouveau.svg", Herald8.name.getName());
	}

	@Test
	@Order(8)
	void aClickOutsideEveryFigureEndsTheSelectionAndItsHandles() throws Exception {
		commande("Rectangle");
		double dy = 32 / Herald8.PanneauDessin.KZoom;
		souris(MouseEvent.MOUSE_PRESSED, 200, 200 - dy);
		souris(MouseEvent.MOUSE_RELEASED, 400, 350 - dy);
		clic(300, 300);
		assertTrue(edt(() -> Herald8.PanneauDessin.selection));
		Rectangle2D ecu = edt(() -> Herald8.PanneauDessin.figures.elementAt(0).GetBounds());
		clic(ecu.getMaxX() + 20, ecu.getY() + 20);
		assertFalse(edt(() -> Herald8.PanneauDessin.selection));
		// where the lower right handle of the rectangle was
		clic(400, 350);
	}

	@Test
	@Order(9)
	void aFileThatIsNoShieldLeavesTheDrawingUnsaved() throws Exception {
		File texte = new File(Herald8.baseDirMesDocuments, "images/notes.svg");
		Files.write(texte.toPath(), "pas du xml".getBytes(StandardCharsets.UTF_8));
		edt(() -> Herald8.dirty = true);
		commande("Ouvrir");
		attendre(() -> dansFenetres(JFileChooser.class, null) != null, "the file chooser");
		edt(() -> {
			JFileChooser fc = dansFenetres(JFileChooser.class, null);
			fc.setSelectedFile(texte);
			fc.approveSelection();
		});
		attendre(() -> dansFenetres(JFileChooser.class, null) == null, "the file chooser closed");
		assertTrue(edt(() -> Herald8.dirty));
		assertEquals("Erreur dans l'ouverture", edt(() -> Herald8.StatusBar.getText()));
	}

	@Test
	@Order(10)
	void aClickOnThePreviewDrawsThePiecesCounted() throws Exception {
		try (Statement st = Herald8.conBr.createStatement()) {
			st.execute("insert into Dico values (2, 3, 'partition', 'burelé', 'burelé', 1, 1, 0, 9, 6, 'Six pièces')");
		}
		edt(() -> Herald8.panneaupartition.ListPartitions_Click("burelé"));
		assertEquals("6", edt(() -> Herald8.panneaupartition.ComboNb.getSelectedItem()), "the count stored in the dico");
		int avant = edt(() -> Herald8.PanneauDessin.figures.size());
		edt(() -> Herald8.panneaupartition.dispatchEvent(new MouseEvent(Herald8.panneaupartition, MouseEvent.MOUSE_CLICKED,
				System.currentTimeMillis(), 0, 80, 330, 1, false, MouseEvent.BUTTON1)));
		assertEquals(avant + 3, edt(() -> Herald8.PanneauDessin.figures.size()), "one band in two of six");
	}

	@Test
	@Order(11)
	void aBaseMissingFromTheProgramIsReportedAndLeavesNoEmptyFile() throws Exception {
		for (String base : new String[] {"blasorn2ex.mdb", "blasons10.mdb"}) {
			assertFalse(new File(Herald8.baseDirMesDocuments, "mdb/" + base).exists(), base);
			attendre(() -> {
				for (Window w : Window.getWindows())
					if (w instanceof io.ClNouveauMdb && w.isShowing() && trouver(w, javax.swing.JTextArea.class, null).getText().contains(base + "\n"))
						return !trouver(w, javax.swing.JTextArea.class, null).getText().contains("initialis\u00e9e");
				return false;
			}, "the error for " + base);
		}
	}

	@Test
	@Order(12)
	void opensAnAiShieldWithABlankLineFromTheArmorialList() throws Exception {
		File ai = new File(Herald8.baseDirMesDocuments, "images/aplat.ai");
		Files.write(ai.toPath(), "%%BoundingBox: 0 0 369 738\n%%EndSetup\n   \n0 0 m\n300 0 L\n300 300 L\nf\n".getBytes(StandardCharsets.UTF_8));
		try (Statement st = Herald8.conBrArmorial.createStatement()) {
			st.execute("insert into Blasons values ('Aplat', 'D''or plein', 'aplat.ai', 0)");
		}
		edt(() -> {
			h.NomsCharges = false;
			h.ACharListNoms(true);
		});
		assertEquals("Aplat", pan.PanneauListeBlasons.Nom.getText());
		assertEquals(ai, Herald8.name);
		assertEquals(1, edt(() -> Herald8.PanneauDessin.figures.size()), "the path after the blank line");
		assertNotNull(edt(() -> Herald8.PanneauDessin.figures.elementAt(0).GetBounds()));
	}

	@Test
	@Order(13)
	void aCriClickedPastTheLayoutsIsPlacedWithoutItsText() throws Exception {
		File dossier = Files.createTempDirectory("cris").toFile();
		try (Statement st = Herald8.conBr.createStatement()) {
			st.execute("alter table Dico add (NomFichier varchar(80), NomRepertoire varchar(200), NomRepertBin varchar(80),"
					+ " NomFichierSVG varchar(80), AIouSVG varchar(8), epaisseur varchar(8))");
		}
		try (java.sql.PreparedStatement st = Herald8.conBr.prepareStatement("insert into Dico (Id, CodeMotCle, groupe, sousgroupe, motcle,"
				+ " NomFichier, NomRepertoire, NomRepertBin, NomFichierSVG) values (?, 6, 'ornements', 'Cri', 'cri', ?, ?, '', ?)")) {
			for (int i = 1; i <= 3; i++) {
				Files.write(new File(dossier, "cri" + i + ".svg").toPath(), ("<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"600\" height=\"800\">"
						+ "<path d=\"M 10,10 h 200 v 50 h -200 z\" style=\"fill:#e21313\"/></svg>").getBytes(StandardCharsets.UTF_8));
				st.setInt(1, 10 + i);
				st.setString(2, "cri" + i);
				st.setString(3, dossier.toString());
				st.setString(4, "cri" + i + ".svg");
				st.execute();
			}
		}
		edt(() -> {
			Herald8.TypeBl = Herald8.BL;
			Herald8.TxtCri.setText("Montjoie");
			Herald8.panneaumeubles.ListMeubles_Click("Cri", "");
		});
		int avant = edt(() -> Herald8.PanneauDessin.figures.size());
		// the third thumbnail, on the first row
		edt(() -> Herald8.panneaumeubles.dispatchEvent(new MouseEvent(Herald8.panneaumeubles, MouseEvent.MOUSE_CLICKED,
				System.currentTimeMillis(), 0, 320, 80, 1, false, MouseEvent.BUTTON1)));
		assertEquals(avant + 1, edt(() -> Herald8.PanneauDessin.figures.size()));
		assertEquals("cri3", edt(() -> Herald8.PanneauDessin.figures.lastElement().getNomMeuble()));
	}
}
