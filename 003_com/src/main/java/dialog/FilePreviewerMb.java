package dialog;

import herald.Herald8;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.border.BevelBorder;

/**
 * File chooser accessory that shows the charge (SVG or PNG) being chosen. RectRedim is where an
 * imported charge is placed: the middle of the shield, half its size.
 */
public class FilePreviewerMb extends JComponent implements PropertyChangeListener {
	private static final long serialVersionUID = 1L;
	ImageIcon thumbnail = null;
	public Rectangle2D RectRedim;

	public FilePreviewerMb(JFileChooser fc) {
		setPreferredSize(new Dimension(200, 230));
		fc.addPropertyChangeListener(this);
		setBorder(new BevelBorder(BevelBorder.LOWERED));
		double l = Herald8.InterieurBlasRight - Herald8.InterieurBlasLeft;
		double h = Herald8.InterieurBlasBottom - Herald8.InterieurBlasTop;
		RectRedim = new Rectangle2D.Double(Herald8.InterieurBlasLeft + l / 4, Herald8.InterieurBlasTop + h / 4, l / 2, h / 2);
	}

	public void loadImage(File f) {
		thumbnail = null;
		if (f == null || !f.isFile()) return;
		String nom = f.getName().toLowerCase();
		try {
			if (nom.endsWith("svg")) {
				BufferedImage im = new BufferedImage(150, 174, BufferedImage.TYPE_INT_RGB);
				Herald8.PanneauDessin.amodulesvg.LoadPictureMeubleSVG(f.getParent(), f.getName(), im, 150, 174, false, f.getName(), RectRedim, true, false);
				thumbnail = new ImageIcon(im);
			} else if (nom.endsWith("png")) {
				BufferedImage im = ImageIO.read(f);
				if (im != null) {
					double k = Math.min(1, Math.min(180.0 / im.getWidth(), 200.0 / im.getHeight()));
					thumbnail = new ImageIcon(im.getScaledInstance((int) Math.max(1, im.getWidth() * k), (int) Math.max(1, im.getHeight() * k), Image.SCALE_SMOOTH));
				}
			}
		} catch (Exception e) {
			thumbnail = null;
		}
	}

	@Override
	public void propertyChange(PropertyChangeEvent e) {
		if (JFileChooser.SELECTED_FILE_CHANGED_PROPERTY.equals(e.getPropertyName()) && isShowing()) {
			loadImage((File) e.getNewValue());
			repaint();
		}
	}

	@Override
	public void paint(Graphics g) {
		super.paint(g);
		if (thumbnail != null)
			thumbnail.paintIcon(this, g, Math.max(5, getWidth() / 2 - thumbnail.getIconWidth() / 2), Math.max(0, getHeight() / 2 - thumbnail.getIconHeight() / 2));
	}
}
