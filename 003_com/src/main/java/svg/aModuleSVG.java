package svg;

import Texte.AffDev;

import herald.Chemin;
import herald.Dessin;
import herald.Herald8;
import herald.Meuble;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.codec.binary.Base64;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads and writes the SVG files of the program. A blason file holds the shield outline in the
 * group "layer3" and the charges, one group each, in "layer4" (clipped to the shield); an
 * ornament file holds one group per figure, its first path the clip of the figure when the group
 * has a clip-path. Shield templates are read from the resources svg/gabarit/. The document read
 * stays in Dessin.docb, which EnrSVG rewrites on saving.
 */
public class aModuleSVG {

	static Dessin f;
	/** true while a file is read into a picture, false while it is read into the drawing */
	public static boolean PictureOUTableauSVG = false;
	/** origin of the figure drawn in the last picture */
	public static double GaucheXXFig = 0, HautYYFig = 0;
	/** bounds of the charge measured by the last LoadPictureMeubleSVG */
	public static Rectangle2D RRedim = null;
	public AffDev ad = new AffDev();

	private Map<String, Element> defs = new HashMap<String, Element>();
	/** folder of the SVG file last opened, null for a resource */
	private File Dossier = null;

	public aModuleSVG(Dessin d) {
		f = d;
	}

	// ------------------------------------------------------------------ reading

	static Document Lire(InputStream in) throws Exception {
		DocumentBuilderFactory fact = DocumentBuilderFactory.newInstance();
		fact.setNamespaceAware(false);
		fact.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		fact.setFeature("http://xml.org/sax/features/external-general-entities", false);
		fact.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		DocumentBuilder b = fact.newDocumentBuilder();
		try (InputStream is = in) {
			return b.parse(is);
		}
	}

	/** The file, or with no file the resource Rep/Fichier (svg/gabarit/ for Type 1), or the file Rep/Fichier. */
	private Document Ouvrir(File FileNom, String Rep, String Fichier) {
		try {
			Dossier = FileNom != null ? FileNom.getAbsoluteFile().getParentFile() : null;
			if (FileNom != null) return Lire(new java.io.FileInputStream(FileNom));
			File disque = new File(Rep, Fichier);
			if (disque.isFile()) Dossier = disque.getAbsoluteFile().getParentFile();
			if (disque.isFile()) return Lire(new java.io.FileInputStream(disque));
			InputStream in = aModuleSVG.class.getResourceAsStream(Rep + "/" + Fichier);
			if (in == null) in = aModuleSVG.class.getResourceAsStream("/" + Rep + "/" + Fichier);
			if (in != null) return Lire(in);
			System.err.println("SVG introuvable: " + Rep + "/" + Fichier);
		} catch (Exception e) {
			System.err.println("SVG illisible: " + (FileNom != null ? FileNom : Fichier) + " " + e.getMessage());
		}
		return null;
	}

	private void Definitions(Document doc) {
		defs.clear();
		NodeList l = doc.getElementsByTagName("*");
		for (int i = 0; i < l.getLength(); i++) {
			Element e = (Element) l.item(i);
			if (!e.getAttribute("id").equals("")) defs.put(e.getAttribute("id"), e);
		}
	}

	private static List<Element> Enfants(Element e) {
		List<Element> l = new ArrayList<Element>();
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element) l.add((Element) n);
		return l;
	}

	private static Element Groupe(Document doc, String id) {
		NodeList l = doc.getElementsByTagName("g");
		for (int i = 0; i < l.getLength(); i++)
			if (id.equals(((Element) l.item(i)).getAttribute("id"))) return (Element) l.item(i);
		return null;
	}

	/** 0 a blason (it has the group layer3), 1 an ornament (its view box is 1802 x 1402), -1 neither. */
	public int BlasonOuOrn(File fichier) {
		try {
			Document doc = Lire(new java.io.FileInputStream(fichier));
			if (Groupe(doc, "layer3") != null) return Herald8.BL;
			Element svg = doc.getDocumentElement();
			if (svg.getAttribute("viewBox").trim().startsWith("0 0 1802")) return Herald8.ORN;
		} catch (Exception e) {
			System.err.println("SVG illisible: " + fichier + " " + e.getMessage());
		}
		return -1;
	}

	/** A Meuble named Nom holding the content of the given elements. */
	private Meuble Figure(List<Element> elements, String Nom, String Groupe, String SousGroupe) {
		Meuble mb = new Meuble(Nom, Groupe, SousGroupe);
		for (Element e : elements) Ajouter(mb.TopPath, e);
		return mb;
	}

	private void Ajouter(Chemin parent, Element e) {
		String nom = e.getTagName();
		Chemin ch = null;
		if (nom.equals("path")) ch = Chemin(e);
		else if (nom.equals("image")) ch = ImageSVG(e);
		else if (nom.equals("text")) ch = Texte(e);
		else if (nom.equals("g")) {
			ch = new Chemin("g", e.getAttribute("id"));
			ch.clippath = e.getAttribute("clip-path");
			for (Element c : Enfants(e)) Ajouter(ch, c);
		}
		if (ch != null) parent.add(ch);
	}

	private static String Style(Element e, String prop) {
		Matcher m = Pattern.compile("(?:^|;)\\s*" + Pattern.quote(prop) + "\\s*:\\s*([^;]*)").matcher(e.getAttribute("style"));
		if (m.find()) return m.group(1).trim();
		return e.getAttribute(prop).trim();
	}

	private Chemin Chemin(Element e) {
		Vector<String> fn = new Vector<String>();
		Vector<Point2D> pts = new Vector<Point2D>();
		CheminD(e.getAttribute("d"), fn, pts);
		String fill = Style(e, "fill");
		Chemin ch = new Chemin("p", fn, pts, Herald8.ARGENT);
		ch.setId(e.getAttribute("id"));
		String sw = Style(e, "stroke-width");
		String stroke = Style(e, "stroke");
		float ep = 0;
		if (!stroke.equals("none") && (!sw.equals("") || !stroke.equals(""))) {
			try {
				ep = sw.equals("") ? 1f : Float.parseFloat(sw.replaceAll("[a-z]", ""));
			} catch (NumberFormatException x) {
				ep = 1f;
			}
		}
		ch.setEpaisseur(ep);
		if (fill.equals("none")) {
			ch.setTypeDessin("s");
			if (ep == 0) ch.setEpaisseur(1f);
		} else {
			ch.setTypeDessin(ep != 0 ? "b" : "f");
			Couleur(ch, fill.equals("") ? "#000000" : fill);
		}
		ch.setCompoundPath(Style(e, "fill-rule").equals("evenodd"));
		return ch;
	}

	/** Sets the colour index (and gradient) of a path from an SVG fill. */
	private void Couleur(Chemin ch, String fill) {
		if (fill.startsWith("url(#")) {
			String id = fill.substring(5, fill.indexOf(')'));
			String[] fourrures = {"ContreHermine", "Hermine", "ContreVair", "Vair"};
			int[] ind = {Herald8.CONTREHERMINE, Herald8.HERMINE, Herald8.CONTREVAIR, Herald8.VAIR};
			for (int i = 0; i < 4; i++)
				if (id.equals(fourrures[i])) { ch.IndexCoul = ind[i]; return; }
			if (id.startsWith("linearGradient") && Herald8.strColor != null)
				for (int i = 0; i <= 7; i++)
					if (Herald8.strColor[i] != null && id.equals("linearGradient" + Herald8.strColor[i].toLowerCase())) { ch.IndexCoul = i; return; }
			Element g = defs.get(id);
			if (g != null && g.getTagName().equals("radialGradient")) {
				Chemin.Degrade gr = new Chemin.Degrade();
				gr.id = id;
				gr.center = new Point2D.Double(Nombre(g.getAttribute("cx")), Nombre(g.getAttribute("cy")));
				gr.radius = (float) Nombre(g.getAttribute("r"));
				String href = g.getAttribute("xlink:href");
				Element lin = href.startsWith("#") ? defs.get(href.substring(1)) : g;
				gr.idRadialHref = href.startsWith("#") ? href.substring(1) : "";
				List<Element> stops = new ArrayList<Element>();
				if (lin != null) for (Element s : Enfants(lin)) if (s.getTagName().equals("stop")) stops.add(s);
				gr.FRACTIONS = new float[stops.size()];
				gr.DARK_COLORS = new Color[stops.size()];
				for (int i = 0; i < stops.size(); i++) {
					gr.FRACTIONS[i] = (float) Nombre(stops.get(i).getAttribute("offset"));
					gr.DARK_COLORS[i] = Hexa(Style(stops.get(i), "stop-color"));
				}
				if (stops.size() > 1) {
					ch.gr = gr;
					ch.IndexCoul = Indice(gr.DARK_COLORS[stops.size() - 1]);
				}
			}
			return;
		}
		ch.IndexCoul = Indice(Hexa(fill));
	}

	static double Nombre(String s) {
		try {
			s = s.trim();
			if (s.endsWith("%")) return Double.parseDouble(s.substring(0, s.length() - 1)) / 100;
			return Double.parseDouble(s.replaceAll("[a-z]+$", ""));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static Color Hexa(String s) {
		s = s.trim();
		try {
			if (s.startsWith("#") && s.length() == 4)
				s = "#" + s.charAt(1) + s.charAt(1) + s.charAt(2) + s.charAt(2) + s.charAt(3) + s.charAt(3);
			if (s.startsWith("#")) return new Color(Integer.parseInt(s.substring(1, 7), 16));
			Matcher m = Pattern.compile("rgb\\((\\d+),\\s*(\\d+),\\s*(\\d+)\\)").matcher(s);
			if (m.find()) return new Color(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)));
			if (s.equals("white")) return Color.WHITE;
		} catch (RuntimeException e) {
			// an unknown colour is read as black
		}
		return Color.BLACK;
	}

	/** The tincture (0 to 15) of a colour: one of any palette, else the nearest of the current one. */
	static int Indice(Color c) {
		Color[][] palettes = {Herald8.TabColor, Herald8.TabColorSVG, Herald8.TabColorAI, Herald8.TabColorU};
		for (Color[] p : palettes)
			if (p != null)
				for (int i = 0; i <= Herald8.BLANC; i++)
					if (c.equals(p[i])) return i;
		int best = Herald8.NOIR;
		double d = Double.MAX_VALUE;
		for (Color[] p : palettes)
			if (p != null)
				for (int i = 0; i <= Herald8.BLANC; i++) {
					if (p[i] == null) continue;
					double e = Math.pow(c.getRed() - p[i].getRed(), 2) + Math.pow(c.getGreen() - p[i].getGreen(), 2) + Math.pow(c.getBlue() - p[i].getBlue(), 2);
					if (e < d) { d = e; best = i; }
				}
		return best;
	}

	/** Reads the path data d into segments M, L, C, Z (quadratic curves raised, arcs as lines). */
	static void CheminD(String d, Vector<String> fn, Vector<Point2D> pts) {
		Matcher m = Pattern.compile("[MmLlHhVvCcSsQqTtAaZz]|-?(?:\\d+\\.?\\d*|\\.\\d+)(?:[eE][-+]?\\d+)?").matcher(d);
		List<String> t = new ArrayList<String>();
		while (m.find()) t.add(m.group());
		char cmd = 'M';
		double x = 0, y = 0, sx = 0, sy = 0, cx = 0, cy = 0;
		int i = 0;
		while (i < t.size()) {
			String s = t.get(i);
			if (Character.isLetter(s.charAt(0))) {
				cmd = s.charAt(0);
				i++;
				if (cmd == 'Z' || cmd == 'z') {
					fn.add("Z");
					x = sx;
					y = sy;
					continue;
				}
			}
			boolean rel = Character.isLowerCase(cmd);
			double ox = rel ? x : 0, oy = rel ? y : 0;
			try {
				switch (Character.toUpperCase(cmd)) {
					case 'M':
						x = ox + Double.parseDouble(t.get(i++));
						y = oy + Double.parseDouble(t.get(i++));
						fn.add("M");
						pts.add(new Point2D.Double(x, y));
						sx = x;
						sy = y;
						cmd = rel ? 'l' : 'L';
						cx = x; cy = y;
						break;
					case 'L': case 'T':
						x = ox + Double.parseDouble(t.get(i++));
						y = oy + Double.parseDouble(t.get(i++));
						fn.add("L");
						pts.add(new Point2D.Double(x, y));
						cx = x; cy = y;
						break;
					case 'H':
						x = ox + Double.parseDouble(t.get(i++));
						fn.add("L");
						pts.add(new Point2D.Double(x, y));
						cx = x; cy = y;
						break;
					case 'V':
						y = oy + Double.parseDouble(t.get(i++));
						fn.add("L");
						pts.add(new Point2D.Double(x, y));
						cx = x; cy = y;
						break;
					case 'C': case 'S': {
						double x1, y1;
						if (Character.toUpperCase(cmd) == 'C') {
							x1 = ox + Double.parseDouble(t.get(i++));
							y1 = oy + Double.parseDouble(t.get(i++));
						} else {
							x1 = 2 * x - cx;
							y1 = 2 * y - cy;
						}
						double x2 = ox + Double.parseDouble(t.get(i++)), y2 = oy + Double.parseDouble(t.get(i++));
						double x3 = ox + Double.parseDouble(t.get(i++)), y3 = oy + Double.parseDouble(t.get(i++));
						fn.add("C");
						pts.add(new Point2D.Double(x1, y1));
						pts.add(new Point2D.Double(x2, y2));
						pts.add(new Point2D.Double(x3, y3));
						cx = x2; cy = y2; x = x3; y = y3;
						break;
					}
					case 'Q': {
						double qx = ox + Double.parseDouble(t.get(i++)), qy = oy + Double.parseDouble(t.get(i++));
						double x3 = ox + Double.parseDouble(t.get(i++)), y3 = oy + Double.parseDouble(t.get(i++));
						fn.add("C");
						pts.add(new Point2D.Double(x + 2 * (qx - x) / 3, y + 2 * (qy - y) / 3));
						pts.add(new Point2D.Double(x3 + 2 * (qx - x3) / 3, y3 + 2 * (qy - y3) / 3));
						pts.add(new Point2D.Double(x3, y3));
						x = x3; y = y3; cx = x; cy = y;
						break;
					}
					case 'A':
						i += 5;
						x = ox + Double.parseDouble(t.get(i++));
						y = oy + Double.parseDouble(t.get(i++));
						fn.add("L");
						pts.add(new Point2D.Double(x, y));
						cx = x; cy = y;
						break;
					default:
						i++;
				}
			} catch (RuntimeException e) {
				return;
			}
		}
	}

	private Chemin ImageSVG(Element e) {
		String href = e.getAttribute("xlink:href");
		if (href.equals("")) href = e.getAttribute("href");
		Image im = null;
		try {
			if (href.startsWith("data:")) im = ImageIO.read(new ByteArrayInputStream(Base64.decodeBase64(href.substring(href.indexOf(',') + 1))));
			else if (!new File(href).isAbsolute() && Dossier != null && new File(Dossier, href).isFile()) im = ImageIO.read(new File(Dossier, href));
			else if (new File(href).isFile()) im = ImageIO.read(new File(href));
		} catch (Exception x) {
			System.err.println("image illisible " + e.getAttribute("id"));
		}
		if (im == null) return null;
		String id = e.getAttribute("id");
		return new Chemin("i", im, Nombre(e.getAttribute("x")), Nombre(e.getAttribute("y")), Nombre(e.getAttribute("width")), Nombre(e.getAttribute("height")), id);
	}

	private Chemin Texte(Element e) {
		String tr = e.getAttribute("transform");
		double x = Nombre(e.getAttribute("x")), y = Nombre(e.getAttribute("y")), theta = 0;
		Matcher m = Pattern.compile("translate\\(\\s*([-\\d.eE]+)[ ,]+([-\\d.eE]+)\\s*\\)").matcher(tr);
		if (m.find()) { x += Double.parseDouble(m.group(1)); y += Double.parseDouble(m.group(2)); }
		m = Pattern.compile("rotate\\(\\s*([-\\d.eE]+)").matcher(tr);
		if (m.find()) theta = Math.toRadians(Double.parseDouble(m.group(1)));
		int taille = (int) Nombre(Style(e, "font-size"));
		return new Chemin("t", e.getTextContent(), theta, new Point2D.Double(x, y), "Arial", taille > 0 ? taille : 40);
	}

	/** The figures of a blason document: the shield (layer3) first, then one per charge of layer4. */
	private Vector<Meuble> FiguresBlason(Document doc) {
		Definitions(doc);
		Vector<Meuble> figures = new Vector<Meuble>();
		Element l3 = Groupe(doc, "layer3"), l4 = Groupe(doc, "layer4");
		if (l3 != null) {
			List<Element> fond = Enfants(l3);
			String nom = fond.isEmpty() || fond.get(0).getAttribute("id").equals("") ? "fond" : fond.get(0).getAttribute("id");
			figures.add(Figure(fond, nom, "", ""));
		}
		if (l4 != null)
			for (Element e : Enfants(l4)) {
				if (e.getTagName().equals("g")) figures.add(Figure(Enfants(e), e.getAttribute("id"), e.getAttribute("label"), e.getAttribute("desc")));
				else figures.add(Figure(java.util.Collections.singletonList(e), e.getAttribute("id"), "", ""));
			}
		return figures;
	}

	/** The figures of an ornament document: one per top group. */
	private Vector<Meuble> FiguresOrn(Document doc) {
		Definitions(doc);
		Vector<Meuble> figures = new Vector<Meuble>();
		for (Element e : Enfants(doc.getDocumentElement())) {
			if (!e.getTagName().equals("g")) continue;
			Meuble mb = Figure(Enfants(e), e.getAttribute("id"), e.getAttribute("label"), e.getAttribute("desc"));
			mb.TopPath.clippath = e.getAttribute("clip-path");
			figures.add(mb);
		}
		return figures;
	}

	/**
	 * Reads a blason into the drawing: the file FileNom, or with Type 1 the template Fichier
	 * (svg/gabarit/). A saved blason names its template (inkscape:export-filename), which becomes
	 * the current one. A file that can't be read throws IllegalArgumentException.
	 */
	public void LoadTableauBlasonSVG(int Type, File FileNom, String Fichier) {
		PictureOUTableauSVG = false;
		Document doc = Ouvrir(Type == 1 ? null : FileNom, "gabarit", Fichier);
		if (doc == null && Type != 1 && FileNom != null) throw new IllegalArgumentException("SVG illisible: " + FileNom);
		if (doc == null) return;
		Dessin.docb = doc;
		String gab = doc.getDocumentElement().getAttribute("inkscape:export-filename");
		if (Type != 1 && !gab.equals("")) Herald8.gabarit = gab;
		f.figures.clear();
		f.figures.addAll(FiguresBlason(doc));
		f.figures1.clear();
	}

	/**
	 * Reads an ornament file into the drawing (NelleListe true replaces the figures). With
	 * BlouOrn Herald8.BL the file is a blason, put in the middle of the ornament as one figure
	 * clipped to its shield. A file that can't be read throws IllegalArgumentException.
	 */
	public void LoadTableauOrnSVG(int Type, File FileNom, String Fichier, int BlouOrn, boolean NelleListe) {
		PictureOUTableauSVG = false;
		Document doc = Ouvrir(FileNom, "ornements", Fichier);
		if (doc == null) throw new IllegalArgumentException("SVG illisible: " + (FileNom != null ? FileNom : Fichier));
		if (NelleListe) f.figures.clear();
		if (BlouOrn == Herald8.BL) {
			Vector<Meuble> bl = FiguresBlason(doc);
			if (bl.isEmpty()) return;
			Meuble mb = new Meuble(Fichier, "blason", "blason");
			mb.TopPath.clippath = "url(#clip)";
			for (Meuble m : bl)
				while (m.TopPath.getChildCount() > 0) mb.TopPath.add((Chemin) m.TopPath.getChildAt(0));
			mb.translater((Herald8.LARGORN - Herald8.LargeurBlasGabarit) / 2.0, (Herald8.HAUTORN - Herald8.HauteurBlasGabarit) / 2.0);
			f.figures.add(mb);
			if (Dessin.docb == null) Dessin.docb = doc;
		} else {
			Dessin.docb = doc;
			f.figures.addAll(FiguresOrn(doc));
		}
		f.figures1.clear();
	}

	/** Saves the drawing (see EnrSVG); an ornament drawn from nothing gets a new document. */
	public void writeXmlFile(File fichier) {
		try {
			if (Dessin.docb == null || (Herald8.TypeBl == 0 && Groupe(Dessin.docb, "layer4") == null)) {
				Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
				Element svg = doc.createElement("svg");
				svg.setAttribute("xmlns", "http://www.w3.org/2000/svg");
				doc.appendChild(svg);
				for (String id : new String[] {"layer3", "layer4"}) {
					Element g = doc.createElement("g");
					g.setAttribute("id", id);
					svg.appendChild(g);
				}
				Dessin.docb = doc;
			}
		} catch (Exception e) {
			System.err.println("writeXmlFile " + e.getMessage());
			return;
		}
		new EnrSVG(f);
		EnrSVG.writeXmlFile(fichier);
	}

	/**
	 * Adds a charge read from an SVG file (EstUnFichier, Fichier) or from Rep/NomFichier: all the
	 * drawing of the file as one figure NomMeuble, fitted into RectRedim when Redim is set, its
	 * gueules and azur turned into the colours chosen in the charges panel (Herald8.Coul1,
	 * Herald8.Coul2) when ChangerCouleurs is set, then selected when Selectionner is set.
	 */
	public void OuvrirMeubleSVG(boolean EstUnFichier, File Fichier, String Rep, String NomFichier, boolean Ajouter, Graphics2D gP,
			String NomMeuble, Rectangle2D RectRedim, boolean Redim, boolean ChangerCouleurs, boolean Selectionner, String Groupe, String SousGroupe) {
		PictureOUTableauSVG = false;
		Meuble mb = Meuble(EstUnFichier ? Fichier : null, Rep, NomFichier, NomMeuble, Groupe, SousGroupe);
		if (mb == null) return;
		if (Redim && RectRedim != null) Ajuster(mb, RectRedim);
		if (ChangerCouleurs) Recolorer(mb.TopPath);
		if (Ajouter) {
			f.figures.add(mb);
			Herald8.dirty = true;
		}
		if (Selectionner && mb.GetBounds() != null) f.Selectionner(mb);
	}

	private Meuble Meuble(File Fichier, String Rep, String NomFichier, String NomMeuble, String Groupe, String SousGroupe) {
		Document doc = Ouvrir(Fichier, Rep, NomFichier);
		if (doc == null) return null;
		Definitions(doc);
		List<Element> contenu = new ArrayList<Element>();
		for (Element e : Enfants(doc.getDocumentElement()))
			if (!e.getTagName().equals("defs") && !e.getTagName().equals("clipPath") && !e.getTagName().equals("pattern")) contenu.add(e);
		return Figure(contenu, NomMeuble, Groupe, SousGroupe);
	}

	/** Scales the figure, keeping its proportions, and centres it in the rectangle r. */
	static void Ajuster(Meuble mb, Rectangle2D r) {
		Rectangle2D b = mb.GetBounds();
		if (b == null || b.getWidth() == 0 || b.getHeight() == 0) return;
		double k = Math.min(r.getWidth() / b.getWidth(), r.getHeight() / b.getHeight());
		mb.translater(-b.getCenterX(), -b.getCenterY());
		mb.scale(k, k);
		mb.translater(r.getCenterX(), r.getCenterY());
	}

	private static void Recolorer(Chemin ch) {
		for (int i = 0; i < ch.getChildCount(); i++) {
			Chemin c = (Chemin) ch.getChildAt(i);
			if (c.GouP.equals("p") && c.gr == null) {
				if (c.IndexCoul == Herald8.GUEULES) c.IndexCoul = Herald8.Coul1;
				else if (c.IndexCoul == Herald8.AZUR) c.IndexCoul = Herald8.Coul2;
			}
			Recolorer(c);
		}
	}

	// ------------------------------------------------------------------ pictures

	/** Draws figures into an image of largeur x hauteur, the box (0, 0, L, H) fitted in it. */
	private static void Peindre(Vector<Meuble> figures, BufferedImage image, int largeur, int hauteur, double L, double H, boolean clipFond) {
		Graphics2D g = image.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, image.getWidth(), image.getHeight());
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		double k = Math.min(largeur / L, hauteur / H);
		g.scale(k, k);
		Shape clip = g.getClip();
		Shape fond = null;
		if (clipFond && !figures.isEmpty() && figures.elementAt(0).TopPath.getChildCount() > 0)
			fond = ((Chemin) figures.elementAt(0).TopPath.getChildAt(0)).getLePath();
		for (int j = 0; j < figures.size(); j++) {
			Meuble mb = figures.elementAt(j);
			if (fond != null && j > 0) g.clip(fond);
			mb.RemplirEtDessiner(g, Herald8.AffHachures, false, Herald8.TypeRemplir, true, j);
			g.setClip(clip);
		}
		g.dispose();
	}

	/** A picture of a blason file (file chooser preview). */
	public void LoadPictureBlasonSVG(int Type, File FileNom, String Fichier, BufferedImage MonImage, int largeur, int hauteur, boolean EstUnFichier) {
		PictureOUTableauSVG = true;
		Document doc = Ouvrir(EstUnFichier ? FileNom : null, "gabarit", Fichier);
		if (doc == null) return;
		GaucheXXFig = 0;
		HautYYFig = 0;
		Peindre(FiguresBlason(doc), MonImage, largeur, hauteur, Herald8.LargeurBlasGabarit, Herald8.HauteurBlasGabarit, true);
	}

	/** A picture of an ornament file. */
	public void LoadPictureOrnSVG(int Type, File FileNom, String Fichier, BufferedImage MonImage, int largeur, int hauteur, boolean EstUnFichier) {
		PictureOUTableauSVG = true;
		Document doc = Ouvrir(EstUnFichier ? FileNom : null, "ornements", Fichier);
		if (doc == null) return;
		GaucheXXFig = 0;
		HautYYFig = 0;
		Peindre(FiguresOrn(doc), MonImage, largeur, hauteur, Herald8.LARGORN, Herald8.HAUTORN, false);
	}

	/**
	 * A charge of Rep/NomFichierSVG: with Dessiner false its bounds are measured into RRedim;
	 * with Dessiner true it is drawn fitted into the picture, above a band left for its name.
	 */
	public void LoadPictureMeubleSVG(String Rep, String NomFichierSVG, BufferedImage MonImage, int larg, int haut, boolean EstUneRessource,
			String NomFichier, Rectangle2D RectRedim, boolean Dessiner, boolean ChangerCouleurs) {
		PictureOUTableauSVG = true;
		Meuble mb = Meuble(null, Rep, NomFichierSVG, NomFichier, "", "");
		RRedim = null;
		if (mb == null) return;
		if (!Dessiner) {
			RRedim = mb.GetBounds();
			return;
		}
		if (ChangerCouleurs) Recolorer(mb.TopPath);
		Rectangle2D place = new Rectangle2D.Double(5, 5, larg - 10, haut - 40);
		Ajuster(mb, place);
		GaucheXXFig = place.getX();
		HautYYFig = place.getY();
		Vector<Meuble> v = new Vector<Meuble>();
		v.add(mb);
		Peindre(v, MonImage, larg, haut, larg, haut, false);
	}
}
