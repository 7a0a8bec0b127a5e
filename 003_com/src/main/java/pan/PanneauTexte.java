package pan;

import herald.Herald8;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.StringTokenizer;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextPane;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.text.StyledDocument;

/**
 * Holds the styled text panel. Keywords found in Dico are shown bold, underlined and blue, and
 * clicking one draws it in the Herald8 views.
 */
public class PanneauTexte extends JPanel implements ActionListener, KeyListener {
	/**
	 * Static because the static AffMotCle uses it, so it refers to the Herald8 of the last panel
	 * built.
	 */
	static Herald8 h;

	JTextPane textPane;
	JScrollPane scrollPane;
	StyledDocument document;

	public JButton Analyse; // bouton qui lance l'analyse du texte
	public JLabel Info; // l'information qui demande de cliquer sur les mots
						// soulignes
	JButton Cliquer;
	public boolean ClickMot = false; // le clic sur un mot du texte est actif

	StyleContext context;
	SimpleAttributeSet attrNonBold;
	SimpleAttributeSet attrBold;

	static String SousGroupe = "";
	static String Mot2 = "";

	/* Initialiser le panneau */
	public PanneauTexte(Herald8 H) {
		h = H;
		CreerTexte();

		this.setSize(560, 150);
	}

	/*
	 * Creer la zone d'edition et les boutons
	 */
	public void CreerTexte() {
		// With no layout manager, every child component needs the explicit size and location set
		// below.
		setLayout(null);

		// The default style

		context = new StyleContext();
		document = new DefaultStyledDocument(context);

		Style style = context.getStyle(StyleContext.DEFAULT_STYLE);

		StyleConstants.setAlignment(style, StyleConstants.ALIGN_LEFT);
		StyleConstants.setFontSize(style, 14);
		StyleConstants.setSpaceAbove(style, 4);
		StyleConstants.setSpaceBelow(style, 4);

		attrBold = new SimpleAttributeSet();
		StyleConstants.setBold(attrBold, true);
		StyleConstants.setItalic(attrBold, false);
		StyleConstants.setUnderline(attrBold, true);
		StyleConstants.setForeground(attrBold, Color.BLUE);

		// A regular style

		attrNonBold = new SimpleAttributeSet();
		StyleConstants.setBold(attrNonBold, false);
		StyleConstants.setItalic(attrNonBold, false);
		StyleConstants.setUnderline(attrNonBold, false);
		StyleConstants.setForeground(attrNonBold, Color.BLACK);

		Style LabelStyle = context.getStyle(StyleContext.DEFAULT_STYLE);
		// Create and add the icon
		Icon ic = new ImageIcon("Computer.gif");
		JLabel label = new JLabel(ic);
		StyleConstants.setComponent(LabelStyle, label);
		// A text area
		new JTextArea();
		textPane = new JTextPane(document);
		textPane.setEditable(true);

		textPane.addKeyListener(this);

		// Fires on every caret move, including the moves caused by insertString. That is why
		// ClickMot must be false while the document is being rebuilt.
		textPane.addCaretListener(new CaretListener() {
			@Override
			public void caretUpdate(CaretEvent e) {
				int Dot = e.getDot();
				e.getMark();
				if (ClickMot)
					AnalyserMot(Dot);

			}
		});

		scrollPane = new JScrollPane(textPane);
		scrollPane.setSize(new Dimension(400, 78));
		add(scrollPane);

		// Ajouter le bouton
		Analyse = new JButton("Analyser le blasonnement");
		Analyse.setActionCommand("Analyse");
		Analyse.addActionListener(this);
		Analyse.setSize(new Dimension(200, 24));
		Analyse.setLocation(401, 0);
		add(Analyse);

		// info
		Info = new JLabel("Cliquer sur les mots soulignes");
		Info.setSize(new Dimension(200, 24));
		Info.setLocation(403, 30);
		Info.setVisible(false);
		add(Info);
	}

	/*
	 * Ecouteur d'evenements, ecoute le bouton d'analyse
	 * 
	 * @param evt
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == Analyse) {
			Analyse_Click();
		}

	}

	/*
	 * Decrire en termes heraldiques ce que l'utilisateur a tape
	 * 
	 * Les mots cles sont soulignes et bleus. Si on clique sur le mot le systeme
	 * le traduit en graphique
	 */

	public void Analyse_Click() {
		// Analysis runs only when TypeBl is 0, the same mode in which RecMotCle searches codes 6
		// and 3.
		if (Herald8.TypeBl != 0)
			return;
		Info.setVisible(true);
		// Turned off so the inserts below do not start word lookups through the caret listener. It
		// is turned back on at the end, even after a BadLocationException.
		ClickMot = false;
		String Mot = "";
		int CodeMotCle = 0;
		String Txt = "";
		try { // initialiser le panneau texte
			// The text is read, then cleared, then rebuilt token by token with a style for each
			// token. The added spaces make sure the last word is followed by a separator.
			document.insertString(document.getLength(), " ", attrNonBold);
			Txt = (document.getText(0, document.getLength()));
			document.remove(0, document.getLength());

			// Transcoder les caracteres speciaux et normaliser le corps du texte
			Txt = Txt + " ";
			Txt = Txt.replace("lis", "lys");
			Txt = Txt.replace("chaine", "cha\u00eene");
			Txt = Txt.toLowerCase();
			Txt = Txt + " ";

			// Decouper le corps du texte en mots et separateurs
			StringTokenizer tok = new StringTokenizer(Txt, " ,.;:'", true);
			int NbPoints = tok.countTokens();

			for (int i = 0; i < NbPoints; i++) {
				Mot = tok.nextToken();
				if (Mot.equals(" ") || Mot.equals(",") || Mot.equals(".") || Mot.equals(";") || Mot.equals(":")
						|| Mot.equals("'")) {
					document.insertString(document.getLength(), Mot, attrNonBold);
				} else if (Mot.equals("le") || Mot.equals("les") || Mot.equals("la") || Mot.equals("l'") ||
						Mot.equals("du") || Mot.equals("de") || Mot.equals("des") ||
						Mot.equals("et") || Mot.equals("d'")) {
					document.insertString(document.getLength(), Mot, attrNonBold);
				} else if (Mot.equals("azur") || Mot.equals("argent") || Mot.equals("or")
						|| Mot.equals("gueules") || Mot.equals("sable") || Mot.equals("sinople")) {
					document.insertString(document.getLength(), Mot, attrNonBold);
				} else {
					String MotSansAccent = Mot;
					// si le mot est un mot cle, on Le trouve dans dico

					CodeMotCle = RecMotCle(MotSansAccent);
					// Only codes 3 (piece) and 6 (meuble) are highlighted as clickable.
					if (CodeMotCle == 3 || CodeMotCle == 6) {
						document.insertString(document.getLength(), Mot, attrBold);
					} else {
						document.insertString(document.getLength(), Mot, attrNonBold);
					}
				}
			}
		} catch (BadLocationException e) {
			e.printStackTrace();
		}
		ClickMot = true;
	}

	/*
	 * Identifier un mot cle precis
	 * 
	 * @param LeMot le mot recherche
	 * 
	 * @return le code du mot cle Stocker le sousGroupe
	 */
	static private int RecMotCle(String LeMot) {
		int CodeMotCle = 0;
		Mot2 = LeMot;
		ResultSet Myrs = null;
		String Query = "";
		// enlever le s final sauf pour les mots masculins en s
		if (Mot2.endsWith("s") && !Mot2.equals("lys") && !Mot2.equals("gueules") && !Mot2.equals("bras")
				&& !Mot2.equals("compas")
				&& !Mot2.equals("ours") && !Mot2.equals("brebis"))
			Mot2 = Mot2.substring(0, Mot2.length() - 1);
		// enlever le x final sauf pour les mots masculins en x
		if (Mot2.endsWith("x") && !Mot2.toLowerCase().equals("croix") && !Mot2.toLowerCase().equals("perdrix")
				&& !Mot2.toLowerCase().equals("houx") && !Mot2.toLowerCase().equals("ph\u00e9nix")
				&& !Mot2.toLowerCase().equals("faux") && !Mot2.toLowerCase().equals("tourteaux"))
			Mot2 = Mot2.substring(0, Mot2.length() - 1);
		// si le mot est un email, on ne va pas dans la bd
		if (Mot2.equals("azur") || Mot2.equals("argent") || Mot2.equals("or") || Mot2.equals("gueules")
				|| Mot2.equals("sable") || Mot2.equals("sinople")) {
		} else {
			try {
				// Interrogation de la base de donnees
				Query = "Select * from Dico where ";

				if (Herald8.TypeBl == 0) {
					Query = Query + "  (CodeMotCle=6 " + " or CodeMotCle=3) ";
				} else {
					Query = Query + "  (CodeMotCle=7) ";
				}

				Query = Query + " and motcle  =?";
				CodeMotCle = 0;
				// The word is bound as a parameter, not concatenated into the query.
				PreparedStatement stmt = Herald8.conBr.prepareStatement(Query);
				try {
				stmt.setString(1, Mot2);
				Myrs = stmt.executeQuery();

				if (Myrs.next()) {
					// Type de mot cle
					CodeMotCle = Myrs.getInt("CodemotCle");
					// meuble associe
					SousGroupe = Myrs.getString("sousgroupe");
				}
				Myrs.close();
				} finally {
					stmt.close();
				}
			} catch (SQLException e) {
				JOptionPane.showMessageDialog(null, "Erreur " + e.getMessage() + " " + Query, "connexion",
						JOptionPane.WARNING_MESSAGE);
			}
		}

		return CodeMotCle;
	}

	/*
	 * Effectuer la traduction du mot cle selectionne en graphisme
	 */
	private void AnalyserMot(int Dot) {
		String Mot = "";
		if (!ClickMot)
			return;
		try {
			String LeTexte = " " + (document.getText(0, document.getLength())) + " ";
			String LeTexteAvant = LeTexte.substring(0, Dot +1);
			String LeTexteApres = LeTexte.substring(Dot +1);

			int PosDebutMot = StrAvant(LeTexteAvant);

			int PosFin = StrApres(LeTexteApres);
			if (PosFin + Dot > PosDebutMot) {
				Mot = LeTexte.substring(PosDebutMot + 1, PosFin + Dot +1);
				AffMotCle(Mot);
			}
		} catch (BadLocationException e) {
			e.printStackTrace();
		}
		ClickMot = true;

	}

	/**
	 * Returns the index of the last separator. Because of the leading pad, it is at least 0.
	 */
	private int StrAvant(String LeTexteAvant) {
		int PosDebutMot = LeTexteAvant.lastIndexOf(" ");
		int PosDebutMot2 = LeTexteAvant.lastIndexOf(",");
		if (PosDebutMot < PosDebutMot2)
			PosDebutMot = PosDebutMot2;
		PosDebutMot2 = LeTexteAvant.lastIndexOf(".");
		if (PosDebutMot < PosDebutMot2)
			PosDebutMot = PosDebutMot2;
		PosDebutMot2 = LeTexteAvant.lastIndexOf(";");
		if (PosDebutMot < PosDebutMot2)
			PosDebutMot = PosDebutMot2;
		PosDebutMot2 = LeTexteAvant.lastIndexOf(":");
		if (PosDebutMot < PosDebutMot2)
			PosDebutMot = PosDebutMot2;
		PosDebutMot2 = LeTexteAvant.lastIndexOf("'");
		if (PosDebutMot < PosDebutMot2)
			PosDebutMot = PosDebutMot2;
		return PosDebutMot;
	}

	/**
	 * The space is searched first because the trailing pad ensures it exists, so the later -1
	 * checks are needed only for the other separators.
	 */
	private int StrApres(String LeTexteApres) {
		int PosDebutMot = LeTexteApres.indexOf(" ");
		int PosDebutMot2 = LeTexteApres.indexOf(",");
		if (PosDebutMot2 != -1)
			if (PosDebutMot > PosDebutMot2)
				PosDebutMot = PosDebutMot2;
		PosDebutMot2 = LeTexteApres.indexOf(".");
		if (PosDebutMot2 != -1)
			if (PosDebutMot > PosDebutMot2)
				PosDebutMot = PosDebutMot2;
		PosDebutMot2 = LeTexteApres.indexOf(";");
		if (PosDebutMot2 != -1)
			if (PosDebutMot > PosDebutMot2)
				PosDebutMot = PosDebutMot2;
		PosDebutMot2 = LeTexteApres.indexOf(":");
		if (PosDebutMot2 != -1)
			if (PosDebutMot > PosDebutMot2)
				PosDebutMot = PosDebutMot2;
		PosDebutMot2 = LeTexteApres.indexOf("'");
		if (PosDebutMot2 != -1)
			if (PosDebutMot > PosDebutMot2)
				PosDebutMot = PosDebutMot2;
		return PosDebutMot;
	}

	/**
	 * Code 6 opens tab 2 and selects the meuble named Mot2. Code 3 opens tab 5 and draws the piece
	 * stored in SousGroupe.
	 */
	public static void AffMotCle(String LeMot) {
		if (Herald8.TypeBl != 0)
			return;
		int CodeMotCle = 0;
		// Afficher explication de la description
		CodeMotCle = 0;
		// Cleared so that a word with no match does not reuse the sousgroupe of an earlier word.
		SousGroupe = "";
		// Identifier le mot cle
		CodeMotCle = RecMotCle(LeMot);
		// Dessin si mot cle une meuble
		if (CodeMotCle == 6) {
			// declencher la visualisation
			Herald8.ActiverClickJList = false;
			Herald8.tabbedpane1.setSelectedIndex(2);
			// afficher le meuble correspondant
			SousGroupe = Mot2;
			h.ACharListMb2("_Tous");
			Herald8.panneaumeubles.ListMeubles_Click("", Mot2);
			h.repaint();
		}
		// Dessin si mot cle une piece
		if (CodeMotCle == 3) {
			// declencher la visualisation
			Herald8.ActiverClickJList = false;
			Herald8.tabbedpane1.setSelectedIndex(5);
			Herald8.ActiverClickJList = true;
			// afficher la piece correspondante
			h.ACharPart(SousGroupe);
		}
		// Restored on every path after the TypeBl check, whatever the code.
		Herald8.ActiverClickJList = true;
	}

	/*
	 * Interface
	 */
	public void setTexte(String LeTexte) {
		try {
			document.insertString(document.getLength(), LeTexte, attrNonBold);
		} catch (BadLocationException badLocationException) {
			System.err.println("Oops");
		}
	}

	public String getTexte() {
		String LeTexte = "";
		try {
			LeTexte = document.getText(0, document.getLength());
		} catch (BadLocationException badLocationException) {
			System.err.println("Oops");
			LeTexte = "";

		}
		return LeTexte;
	}

	public void effacer() {
		try {
			document.remove(0, document.getLength());
		} catch (BadLocationException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void keyTyped(KeyEvent e) {
		// Any key press disables clicking on words until Analyse runs again.
		ClickMot = false;
	}

	@Override
	public void keyPressed(KeyEvent e) {
		ClickMot = false;
	}

	@Override
	public void keyReleased(KeyEvent e) {
		ClickMot = false;
	}

}
