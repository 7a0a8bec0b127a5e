package dialog;

import herald.Herald8;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * The JPEG export: the drawing rendered at its size on white (setImage), shown in a preview frame
 * whose button saves it under the exportjpeg folder of the user's documents.
 */
public class ExportJpg {

	BufferedImage image;
	JFrame view;
	Herald8 h;

	public ExportJpg(Frame Parent) {
		h = (Herald8) Parent;
		h.AffGrille = false;
	}

	public void setImage() {
		int l = Herald8.TypeBl == 0 ? Herald8.LargeurBlasGabarit + 2 : Herald8.LARGORN + 2;
		int ht = Herald8.TypeBl == 0 ? Herald8.HauteurBlasGabarit + 2 : Herald8.HAUTORN + 2;
		image = new BufferedImage(l, ht, BufferedImage.TYPE_INT_RGB);
		Graphics2D graph = image.createGraphics();
		graph.setColor(Color.white);
		graph.fillRect(0, 0, l, ht);
		Herald8.PanneauDessin.ds.Dessiner(graph, h, false);
		graph.dispose();
	}

	public void preview() {
		view = new JFrame("Enregistrer en JPEG");
		JButton enreg = new JButton("Enregistrer en JPEG");
		enreg.addActionListener(e -> {
			view.dispose();
			Enregistrer();
		});
		JButton fermer = new JButton("Fermer");
		fermer.addActionListener(e -> view.dispose());
		JPanel north = new JPanel(new GridLayout(1, 2));
		north.add(enreg);
		north.add(fermer);
		view.getContentPane().add(north, BorderLayout.NORTH);
		view.getContentPane().add(new JScrollPane(new JLabel(new ImageIcon(image))), BorderLayout.CENTER);
		view.setSize(700, 850);
		view.setVisible(true);
	}

	/** The file name is that of the drawing with .jpg. */
	void Enregistrer() {
		File dossier = new File(Herald8.baseDirMesDocuments, "exportjpeg");
		String nom = Herald8.name.getName().replaceAll("(?i)\\.(svg|ai)$", "");
		JFileChooser chooser = new JFileChooser();
		chooser.setCurrentDirectory(dossier);
		chooser.setSelectedFile(new File(dossier, nom + ".jpg"));
		chooser.addChoosableFileFilter(new filtre("Images JPEG", ".jpg"));
		chooser.setDialogTitle("Enregistrer un blason en JPEG");
		if (chooser.showSaveDialog(h) != JFileChooser.APPROVE_OPTION) return;
		File sortie = chooser.getSelectedFile();
		if (!sortie.getName().toLowerCase().endsWith(".jpg")) sortie = new File(sortie.getPath() + ".jpg");
		try {
			ImageIO.write(image, "jpg", sortie);
			h.setTitle(sortie.getName() + " enregistre");
		} catch (IOException io) {
			h.setTitle("Probleme E/S pour " + sortie);
		}
	}
}
