package bitmap;

import editbitmap.imageTranspBlanc;

import herald.Dessin;
import herald.Herald8;
import herald.Meuble;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.FilteredImageSource;
import java.io.File;

import javax.imageio.ImageIO;

public class OuvrirBitmap {
	Dessin d;

	public OuvrirBitmap(Dessin DD) {
		this.d = DD;
	}

	/// ouvrir le fichier image f, puis le placer dans le meuble mb (gg nul)
	/// ou le dessiner dans gg
	public boolean OuvrirBm(File f, boolean BlancTransp, java.awt.geom.Rectangle2D Rect, boolean Cadrer,
			Graphics2D gg, Double Ech, float GaucheXXFig, float HautYYFig, Meuble mb) {
		// Returns false only when reading or placing throws. A name not ending in .png, .gif or
		// .bmp (case-sensitive) draws nothing and still returns true.
		boolean ret = true;
		if (f.getName().endsWith(".png") || f.getName().endsWith(".gif") || f.getName().endsWith(".bmp"))
			try {
				Image imLue = null;
				if (f.getName().endsWith(".png"))
					imLue = ImageIO.read(f);
				else if (f.getName().endsWith(".gif")) {
					imLue = ImageIO.read(f);
				} else if (f.getName().endsWith(".bmp"))
					imLue = ImageIO.read(f);
				Image im = null;
				/// si la transparence du blanc est demandée
				if (BlancTransp) {
					im = Toolkit.getDefaultToolkit()
							.createImage(new FilteredImageSource(imLue.getSource(), new imageTranspBlanc()));
				} else
					im = imLue;
				// on dessine même si l'image est trop grande
				Rectangle2D Rect2D;
				if (Cadrer) {
					/// evaluer la taille de l'intérieur de l'écu
					float LargeurEcu = Herald8.InterieurBlasRight - Herald8.InterieurBlasLeft;
					float HauteurEcu = Herald8.InterieurBlasBottom - Herald8.InterieurBlasTop;
					float LeftEcu = Herald8.InterieurBlasLeft;
					float TopEcu = Herald8.InterieurBlasTop;
					/// si l'image est trop grande, il faudra la remettre dans une taille plus petite
					float EchFigX = 1;
					float EchFigY = 1;
					// The image is only ever shrunk, never enlarged: an image that fits keeps
					// scale 1 and is just centred.
					if (LargeurEcu < im.getWidth(null) || HauteurEcu < im.getHeight(null)) {
						// The smaller ratio decides. A width-limited fit keeps 0.8 of it and a
						// height-limited fit keeps 0.9. For example, a 400x500 interior and an
						// 800x500 image give 0.5 against 1.0, so the scale is 0.4 and the image
						// draws at 320x200.
						if ((LargeurEcu / im.getWidth(null)) < (HauteurEcu / im.getHeight(null))) {
							EchFigX = LargeurEcu / im.getWidth(null);
							EchFigY = EchFigX;
							EchFigX = (float) (EchFigX * 0.8);// pour ne pas que ça touche les bords, il faut réduire un peu la plus
																											// grande dimension
							EchFigY = (float) (EchFigY * 0.8);
						} else {
							EchFigY = HauteurEcu / im.getHeight(null);
							EchFigX = EchFigY;
							EchFigX = (float) (EchFigX * 0.9);// pour ne pas que ça touche les bords, il faut réduire un peu la plus
																											// grande dimension
							EchFigY = (float) (EchFigY * 0.9);
						}
					}
					float LIm = im.getWidth(null) * EchFigX;
					float HIm = im.getHeight(null) * EchFigY;
					// Centres the image in the shield interior. With left 100, width 400 and LIm
					// 320, XIm = 100 + 40 = 140.
					int XIm = (int) (LeftEcu + (LargeurEcu - LIm) / (float) 2.);
					int YIm = (int) (TopEcu + (HauteurEcu - HIm) / (float) 2.);
					Rect2D = new Rectangle2D.Double(XIm, YIm, LIm, HIm);
				} else
					Rect2D = new Rectangle2D.Double(Rect.getX(), Rect.getY(), Rect.getWidth(), Rect.getHeight());
				// With gg null, the box stays in figure units and mb must be non-null. With gg
				// set, the box is scaled by Ech and shifted to GaucheXXFig/HautYYFig, and the
				// whole source image is stretched into it.
				if (gg == null) {
					// dessiner maintenant dans couche
					mb.setImage(im, (int) Rect2D.getX(), (int) Rect2D.getY(), (int) Rect2D.getWidth(),
							(int) Rect2D.getHeight(), f.getName());
				} else
					gg.drawImage(im, (int) (GaucheXXFig + Rect2D.getX() * Ech), (int) (HautYYFig + Rect2D.getY() * Ech),
							(int) (GaucheXXFig + Rect2D.getX() * Ech) + (int) (Rect2D.getWidth() * Ech),
							(int) (HautYYFig + Rect2D.getY() * Ech) + (int) (Rect2D.getHeight() * Ech), 0, 0,
							im.getWidth(null), im.getHeight(null), null);
			} catch (Exception e) {
				ret = false;
				System.out.println("fichier=" + f.getName());
				e.printStackTrace();
			}
		System.gc();
		return ret;
	}

	/// placer l'image im dans le meuble mb (gg nul) ou la dessiner dans gg
	public void OuvrirBmData(BufferedImage im, String nf, boolean BlancTransp, java.awt.geom.Rectangle2D Rect,
			boolean Cadrer, Graphics2D gg, Double Ech, float GaucheXXFig, float HautYYFig, Meuble mb) {

		// Same placement as OuvrirBm, but for an image already in memory. nf is only the name
		// handed to mb.setImage.
		System.out.println("GaucheXXFig=" + GaucheXXFig);
		System.out.println("HautYYFig=" + HautYYFig);
		/// on dessine même si l'image est trop grande
		Rectangle2D Rect2D = null;
		float LeftEcu = Herald8.InterieurBlasLeft;
		float TopEcu = Herald8.InterieurBlasTop;
		if (Cadrer) {
			/// evaluer la taille de l'intérieur de l'écu
			float LargeurEcu = Herald8.InterieurBlasRight - Herald8.InterieurBlasLeft;
			float HauteurEcu = Herald8.InterieurBlasBottom - Herald8.InterieurBlasTop;
			/// si l'image est trop grande, il faudra la remettre dans une taille plus petite
			float EchFigX = 1;
			float EchFigY = 1;
			// This is the same shrink-only fit as OuvrirBm, with 0.8 for a width-limited fit and
			// 0.9 for a height-limited one.
			if (LargeurEcu < im.getWidth(null) || HauteurEcu < im.getHeight(null)) {
				if ((LargeurEcu / im.getWidth(null)) < (HauteurEcu / im.getHeight(null))) {
					EchFigX = LargeurEcu / im.getWidth(null);
					EchFigY = EchFigX;
					EchFigX = (float) (EchFigX * 0.8);// pour ne pas que ça touche les bords, il faut réduire un peu la plus grande
																										// dimension
					EchFigY = (float) (EchFigY * 0.8);
				} else {
					EchFigY = HauteurEcu / im.getHeight(null);
					EchFigX = EchFigY;
					EchFigX = (float) (EchFigX * 0.9);// pour ne pas que ça touche les bords, il faut réduire un peu la plus grande
																										// dimension
					EchFigY = (float) (EchFigY * 0.9);
				}
			}
			float LIm = im.getWidth(null) * EchFigX;
			float HIm = im.getHeight(null) * EchFigY;
			int XIm = (int) (LeftEcu + (LargeurEcu - LIm) / (float) 2.);
			int YIm = (int) (TopEcu + (HauteurEcu - HIm) / (float) 2.);
			Rect2D = new Rectangle2D.Double(XIm, YIm, LIm, HIm);
		} else {
			// Without Cadrer, Rect is converted here to drawing units, for example x = 10 * 2 + 50
			// = 70 for Ech 2 and GaucheXXFig 50.
			Rect2D = new Rectangle2D.Double(

					Rect.getX() * Ech + GaucheXXFig,
					Rect.getY() * Ech + HautYYFig,
					Rect.getWidth() * Ech,
					Rect.getHeight() * Ech);
		}

		System.out.println("Ech=" + Ech +
				" " + Cadrer + " OuvrirBmData GaucheXXFig=" + GaucheXXFig);
		System.out.println(Cadrer + " OuvrirBmData HautYYFig=" + HautYYFig);
		if (gg == null) {
			// dessiner maintenant dans couche
			mb.setImage(im, (int) (Rect2D.getX()),
					(int) (Rect2D.getY()),
					(int) Rect2D.getWidth(),
					(int) Rect2D.getHeight(),
					nf);
		} else
			gg.drawImage(im,
					(int) (Rect2D.getX() * (Cadrer ? Ech : 1)),
					(int) (Rect2D.getY() * (Cadrer ? Ech : 1)),
					(int) (Rect2D.getX() * (Cadrer ? Ech : 1)) + (int) (Rect2D.getWidth() * (Cadrer ? Ech : 1)),
					(int) (Rect2D.getY() * (Cadrer ? Ech : 1)) + (int) (Rect2D.getHeight() * (Cadrer ? Ech : 1)), 0, 0,
					im.getWidth(null),
					im.getHeight(null), null);
	}
}
