package editbitmap;

import herald.Herald8;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import util.ChangerCouleur;

/**
 * The bitmap editor of an image charge: a click fills the area under the pointer with the current
 * colour of the main window (Herald8.LabelCouleur); OK keeps the result, Annuler the image given.
 * The image keeps its size, so both stretches are 1.
 */
public class TerpPaint extends JDialog {
	private static final long serialVersionUID = 1L;
	private BufferedImage image;
	private final Image origine;
	private boolean garder = false;

	public TerpPaint(Image im, String NomImage, Herald8 h, String Titre, boolean modal, boolean fichier) {
		super(h, Titre, modal);
		origine = im;
		image = ChangerCouleur.imageToBufferedImage(im);
		final JPanel zone = new JPanel() {
			private static final long serialVersionUID = 1L;
			@Override
			protected void paintComponent(Graphics g) {
				super.paintComponent(g);
				g.drawImage(image, 0, 0, null);
			}
		};
		zone.setPreferredSize(new java.awt.Dimension(image.getWidth(), image.getHeight()));
		zone.setBackground(Color.WHITE);
		zone.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				Color c = Herald8.LabelCouleur != null ? Herald8.LabelCouleur.getBackground() : Color.RED;
				image = new Fill(image, e.getX(), e.getY(), c.getRGB()).getBufferedImage();
				zone.repaint();
			}
		});
		JButton ok = new JButton("OK");
		ok.addActionListener(e -> { garder = true; dispose(); });
		JButton annuler = new JButton("Annuler");
		annuler.addActionListener(e -> dispose());
		JPanel boutons = new JPanel();
		boutons.add(ok);
		boutons.add(annuler);
		getContentPane().add(new JScrollPane(zone), BorderLayout.CENTER);
		getContentPane().add(boutons, BorderLayout.SOUTH);
		setSize(Math.min(900, image.getWidth() + 60), Math.min(700, image.getHeight() + 110));
		setLocationRelativeTo(h);
		setVisible(true);
	}

	public Image getImage() {
		return garder ? image : origine;
	}

	public double getStrechX() {
		return 1.0;
	}

	public double getStrechY() {
		return 1.0;
	}
}
