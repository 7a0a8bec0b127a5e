package pan;

import herald.Herald8;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * The "Liste" tab: the armorial open in Herald8.conBrArmorial. Its table Blasons holds one row a
 * coat of arms: Nom, Blasonnement (the text of the arms), NomFichier (the SVG file under the
 * images or ornements folder of the user's documents) and TypeBl (0 blason, 1 ornaments).
 * Saving stays with the registered versions, as the Enregistrer command.
 */
public class PanneauListeBlasons extends JPanel {
	private static final long serialVersionUID = 1L;

	static Herald8 h;
	public static JTextField Nom = new JTextField();
	public static JButton buttonNouveau = new JButton("Nouveau");
	public static JButton buttonEnreg = new JButton("Enregistrer");
	public static JButton buttonSuppr = new JButton("Supprimer");
	public static JButton buttonEffacer = new JButton("Effacer");
	public static JButton buttonBl = new JButton("Blason");
	private static final String[] BOUTONS = {"Nouveau", "Enregistrer", "Supprimer", "Effacer", "Blason"};
	private static boolean Ecoute = false;
	/** the panel of the window, which the shared buttons act on */
	private static PanneauListeBlasons courant;

	public JList List1 = new JList();
	public JTextArea info = new JTextArea();
	public JScrollPane EditeurScrollPanneauNotes = new JScrollPane(info);
	private final JLabel LabelNom = new JLabel("Nom");

	public PanneauListeBlasons(Herald8 H, int LargEcran, int HautEcran) {
		h = H;
		courant = this;
		if (!Ecoute) {
			buttonNouveau.addActionListener(e -> courant.buttonNouveau_Click());
			buttonEnreg.addActionListener(e -> courant.buttonEnreg_Click());
			buttonSuppr.addActionListener(e -> courant.buttonSuppr_Click());
			buttonEffacer.addActionListener(e -> buttonEffacer_Click());
			buttonBl.addActionListener(e -> h.actionPerformed(new ActionEvent(buttonBl, ActionEvent.ACTION_PERFORMED, "OuvrirBlOrn")));
			Ecoute = true;
		}
		buttonBl.setVisible(false);
		initialize();
		updBtn();
	}

	/** Places the name field, the buttons and the (debug) notes; the list is added by Herald8. */
	public void initialize() {
		setLayout(null);
		LabelNom.setBounds(8, 8, 60, 21);
		Nom.setBounds(70, 8, 300, 21);
		add(LabelNom);
		add(Nom);
		JButton[] b = {buttonNouveau, buttonEnreg, buttonSuppr, buttonEffacer, buttonBl};
		for (int i = 0; i < b.length; i++) {
			b[i].setBounds(8 + (i % 3) * 125, 40 + (i / 3) * 30, 120, 25);
			add(b[i]);
		}
		EditeurScrollPanneauNotes.setBounds(280, 160, 300, 300);
		EditeurScrollPanneauNotes.setVisible(h != null && h.debug);
		add(EditeurScrollPanneauNotes);
	}

	/** Button labels in the current language. */
	public static void updBtn() {
		JButton[] b = {buttonNouveau, buttonEnreg, buttonSuppr, buttonEffacer, buttonBl};
		if (h == null) return;
		for (int i = 0; i < b.length; i++) b[i].setText(h.gRS(BOUTONS[i]));
	}

	/** The names of the arms of the current kind (blason or ornaments), sorted. */
	public JList LectureNoms() {
		DefaultListModel model = new DefaultListModel();
		if (Herald8.conBrArmorial != null) {
			try (PreparedStatement st = Herald8.conBrArmorial.prepareStatement("Select Nom from Blasons where TypeBl = ? order by Nom")) {
				st.setInt(1, Herald8.TypeBl);
				try (ResultSet rs = st.executeQuery()) {
					while (rs.next()) model.addElement(rs.getString("Nom"));
				}
			} catch (SQLException e) {
				JOptionPane.showMessageDialog(null, "Erreur " + e.getMessage(), "connexion", JOptionPane.WARNING_MESSAGE);
			}
		}
		List1 = new JList(model);
		return List1;
	}

	private static File Dossier() {
		return new File(Herald8.baseDirMesDocuments, Herald8.TypeBl == Herald8.BL ? "images" : "ornements");
	}

	/** Opens the arms named LeNom: its text in the text panel, its drawing from its SVG file. */
	public void ListNoms_Click(String LeNom) {
		if (Herald8.conBrArmorial == null) return;
		try (PreparedStatement st = Herald8.conBrArmorial.prepareStatement("Select * from Blasons where Nom = ? and TypeBl = ?")) {
			st.setString(1, LeNom);
			st.setInt(2, Herald8.TypeBl);
			try (ResultSet rs = st.executeQuery()) {
				if (!rs.next()) return;
				Nom.setText(LeNom);
				String texte = rs.getString("Blasonnement");
				h.panneautexte.setTexte(texte == null ? "" : texte);
				File fichier = new File(Dossier(), rs.getString("NomFichier"));
				h.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				if (!fichier.isFile()) Herald8.StatusBar.setText(fichier + " ?");
				else if (Herald8.TypeBl == Herald8.BL) h.OuvrirBlason(fichier);
				else h.OuvrirOrn(Herald8.ORN, true, fichier);
				Herald8.name = fichier;
				h.setCursor(Cursor.getDefaultCursor());
			}
		} catch (SQLException e) {
			JOptionPane.showMessageDialog(null, "Erreur " + e.getMessage(), "connexion", JOptionPane.WARNING_MESSAGE);
		}
	}

	public void buttonNouveau_Click() {
		Nom.setText("");
		h.panneautexte.effacer();
		h.NouveauBlason1();
	}

	/** Saves the drawing under the name typed, as NomFichier.svg, and its row in the armorial. */
	public void buttonEnreg_Click() {
		if (!Herald8.VersComp && !Herald8.VersEnreg) {
			JOptionPane.showMessageDialog(h, "Ceci est une version gratuite.\nPour enregistrer le blason, acheter la version compléte ");
			return;
		}
		String leNom = Nom.getText().trim();
		if (leNom.equals("") || Herald8.conBrArmorial == null) return;
		String nomFichier = leNom.replaceAll("[^\\p{L}\\p{N}_ -]", "_");
		nomFichier = (nomFichier.equals(leNom) ? nomFichier : nomFichier + "_" + Integer.toHexString(leNom.hashCode())) + ".svg";
		File fichier = new File(Dossier(), nomFichier);
		Dossier().mkdirs();
		Herald8.PanneauDessin.saveImageSVG(fichier);
		try (PreparedStatement del = Herald8.conBrArmorial.prepareStatement("Delete from Blasons where Nom = ? and TypeBl = ?");
				PreparedStatement ins = Herald8.conBrArmorial.prepareStatement("Insert into Blasons (Nom, Blasonnement, NomFichier, TypeBl) values (?, ?, ?, ?)")) {
			del.setString(1, leNom);
			del.setInt(2, Herald8.TypeBl);
			del.executeUpdate();
			ins.setString(1, leNom);
			ins.setString(2, h.panneautexte.getTexte());
			ins.setString(3, nomFichier);
			ins.setInt(4, Herald8.TypeBl);
			ins.executeUpdate();
		} catch (SQLException e) {
			JOptionPane.showMessageDialog(null, "Erreur " + e.getMessage(), "connexion", JOptionPane.WARNING_MESSAGE);
			return;
		}
		Herald8.dirty = false;
		h.NomsCharges = false;
		h.ACharListNoms(false);
	}

	public void buttonSuppr_Click() {
		String leNom = Nom.getText().trim();
		if (leNom.equals("") || Herald8.conBrArmorial == null) return;
		if (JOptionPane.showConfirmDialog(h, h.gRS("Supprimer") + " " + leNom + " ?", "", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) return;
		try (PreparedStatement st = Herald8.conBrArmorial.prepareStatement("Delete from Blasons where Nom = ? and TypeBl = ?")) {
			st.setString(1, leNom);
			st.setInt(2, Herald8.TypeBl);
			st.executeUpdate();
		} catch (SQLException e) {
			JOptionPane.showMessageDialog(null, "Erreur " + e.getMessage(), "connexion", JOptionPane.WARNING_MESSAGE);
			return;
		}
		Nom.setText("");
		h.NomsCharges = false;
		h.ACharListNoms(false);
	}

	/** Clears the name and the text of the arms; the drawing stays. */
	public static void buttonEffacer_Click() {
		Nom.setText("");
		h.panneautexte.effacer();
	}

	/** Shows the arms described by Texte on the program's web site. */
	public static void button3d_Click(String Texte) {
		try {
			h.OuvrirSiteInternet("https://www.blasons.example/relief/?blasonnement=" + URLEncoder.encode(Texte, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
}
