/*
 * Loads a picture from a folder under the working directory's gif directory and passes it through
 * an imageTranspBlanc filter. LoadPictureMeubleGIF then copies it into a fixed-size transparent
 * buffer. OuvrirMeubleGIF instead scales and places it inside the bounds held by dessin.h, wraps
 * it in a Meuble and appends it to dessin.figures. That list and the bounds come from the Dessin
 * given to the constructor.
 */
package gif;

import editbitmap.imageTranspBlanc;

import herald.Dessin;
import herald.Herald8;
import herald.Meuble;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.FilteredImageSource;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

public class aModuleGIF {
	Dessin dessin;

	public aModuleGIF(Dessin doin) {
		this.dessin = doin;
	}

	public static void main(String[] arg) {

	}

	// -------------------------------------------------------------
	public BufferedImage LoadPictureMeubleGIF(String NomRep, String TxtMonFichier, int LargeurMax, int HauteurMax, String NomMeuble) {
		boolean Retour = false;

		// readFile turns a failed read into an IllegalStateException, so this method has no
		// failure return of its own.
		Image im = readFile(NomRep, TxtMonFichier);

		return imageToBufferedImage(im);

	}// Fin LoadPictureMeubleGIF

	// -------------------------------------------------------------
	// read file
	private Image readFile(String sRep, String FileName) {
		String curDir = System.getProperty("user.dir");
		// The path is relative to the process's working directory, e.g. folder devises and file
		// a.gif give <cwd>/gif/devises/a.gif.
		File Fichier = new File(curDir + "/gif/" + sRep + "/" + FileName);
		Image imLue = null;
		try {
			imLue = ImageIO.read(Fichier);

		} catch (IOException e) {
			// The path is kept in the message and the IOException is kept as the cause.
			throw new IllegalStateException("Lecture impossible : " + Fichier.getPath(), e);
		}
		// rendre le blanc transparent
		return Toolkit.getDefaultToolkit().createImage(new FilteredImageSource(imLue.getSource(), new imageTranspBlanc()));
	}// Fin readFile

	// CONVERSION DES IMAGES EN BUFFEREDIMAGE cela marche en GIF

	public static BufferedImage imageToBufferedImage(Image image) {
		// Create a buffered image with transparency

		float larg = 96;
		float haut = 131;

		// The canvas is always 96 by 131 whatever the source size, and the floats make the scale
		// ratios below float divisions.
		BufferedImage bufferedImage = new BufferedImage((int) larg, (int) haut, BufferedImage.TYPE_INT_ARGB);

		// Draw the image on to the buffered image
		Graphics2D g2 = bufferedImage.createGraphics();
		g2.setBackground(new Color(0, 0, 0, 0));// 0 0 0 0 transparent
		// Clearing with a fully transparent colour leaves every pixel outside the drawn picture at
		// alpha 0.
		g2.clearRect(0, 0, (int) larg, (int) haut); // de 0 0 a larg haut
		int LargImage = 10;
		int HautImage = 10;
		float EchFigX = 1f, EchFigY = 1f;
		// The picture is only ever shrunk, never enlarged, and the smaller ratio keeps the aspect.
		// For example, 192 by 131 gives 96/192 = 0.5 against 131/131 = 1, so the scale is 0.5 and
		// the result is 96 by 65.
		if (larg < image.getWidth(null) || haut < image.getHeight(null)) {
			if (larg / image.getWidth(null) < haut / image.getHeight(null)) {
				EchFigX = larg / image.getWidth(null);
				EchFigY = EchFigX;
			} else {
				EchFigY = haut / image.getHeight(null);
				EchFigX = EchFigY;
			}
		}
		LargImage = (int) (EchFigX * image.getWidth(null));
		HautImage = (int) (EchFigY * image.getHeight(null));
		// The picture is anchored at the top-left corner, not centred.
		g2.drawImage(image, 0, 0, LargImage, HautImage, 0, 0, image.getWidth(null), image.getHeight(null), null);
		g2.dispose();

		return bufferedImage;
	}

	// image to Buffered simple
	public static BufferedImage imageToBufferedImageSimple(Image image) {

		// Create a buffered image with transparency
		BufferedImage bufferedImage = new BufferedImage(image.getWidth(null), image.getHeight(null), BufferedImage.TYPE_INT_ARGB);

		// Draw the image on to the buffered image
		Graphics2D g2 = bufferedImage.createGraphics();
		g2.setBackground(new Color(0, 0, 0, 0));// 0 0 0 0 transparent
		g2.clearRect(0, 0, image.getWidth(null), image.getHeight(null)); // de 0 0 a larg haut

		g2.drawImage(image, 0, 0, null);
		g2.dispose();
		return bufferedImage;
	}

	// ----------------------------------------------------------------------------
	public void OuvrirMeubleGIF(String nomRepertBin, String nomFichierGIF, String strNomFichier) {
		String curDir = System.getProperty("user.dir");
		File Fichier = new File(curDir + "/gif/" + nomRepertBin + "/" + nomFichierGIF);
		Image imLue = null;
		try {
			System.out.println(curDir + "/gif/" + nomRepertBin + "/" + nomFichierGIF);

			imLue = ImageIO.read(Fichier);

		} catch (IOException e) {
			// On a read failure nothing is added to dessin.figures.
			e.printStackTrace();
			return;
		}
		// rendre le blanc transparent
		Image im = Toolkit.getDefaultToolkit().createImage(new FilteredImageSource(imLue.getSource(), new imageTranspBlanc()));

		Rectangle2D rect = null;

		// Y grows downward, so bottom minus top is a positive height.
		float LargeurEcu = dessin.h.InterieurBlasRight - dessin.h.InterieurBlasLeft; // ettention le 0 0 est l'angle haut
																					// gauche
		float HauteurEcu = dessin.h.InterieurBlasBottom - dessin.h.InterieurBlasTop; // ettention le 0 0 est l'angle haut
																						// gauche
		float LeftEcu = dessin.h.InterieurBlasLeft;
		float TopEcu = dessin.h.InterieurBlasTop;

		float EchFigX = 1f, EchFigY = 1f;
		// As in the static converter, the picture is only shrunk. It then gets an extra margin:
		// 0.8 when width limits it, 0.9 when height does. For example, an interior of 400 by 500
		// and a picture of 800 by 500 give 0.5 times 0.8 = 0.4, so the picture is 320 by 200.
		if (LargeurEcu < im.getWidth(null) || HauteurEcu < im.getHeight(null)) {
			if (LargeurEcu / im.getWidth(null) < HauteurEcu / im.getHeight(null)) {
				EchFigX = LargeurEcu / im.getWidth(null);
				EchFigY = EchFigX;
				EchFigX = (float) (EchFigX * 0.8);// on rends un peu plus petit
				EchFigY = (float) (EchFigY * 0.8);
			} else {
				EchFigY = HauteurEcu / im.getHeight(null);
				EchFigX = EchFigY;
				EchFigX = (float) (EchFigX * 0.9);
				EchFigY = (float) (EchFigY * 0.9);
			}
		}
		float LIm = im.getWidth(null) * EchFigX;
		float HIm = im.getHeight(null) * EchFigY;
		// This centres the picture in the interior; with the example above, X is the left edge
		// plus 40 and Y is the top edge plus 150.
		int XIm = (int) (LeftEcu + (LargeurEcu - LIm) / 2);
		int YIm = (int) (TopEcu + (HauteurEcu - HIm) / 2);

		// For this type the interior bounds are ignored. The picture is fitted into LARGORN by
		// HAUTORN with no extra margin and centred from the origin.
		if (dessin.h.TypeBl == 1) {// Ecu Rond , devises casques , ornement , placne decorative ....
			XIm = 0;
			YIm = 0;
			EchFigX = 1f;
			EchFigY = 1f;

			if (dessin.h.LARGORN < im.getWidth(null) || dessin.h.HAUTORN < im.getHeight(null)) {
				if ((float) dessin.h.LARGORN / im.getWidth(null) < (float) dessin.h.HAUTORN / im.getHeight(null)) {
					EchFigX = (float) dessin.h.LARGORN / im.getWidth(null);
					EchFigY = EchFigX;
				} else {
					EchFigY = (float) dessin.h.HAUTORN / im.getHeight(null);
					EchFigX = EchFigY;
				}
			}
			LIm = im.getWidth(null) * EchFigX;
			HIm = im.getHeight(null) * EchFigY;

			XIm = (int) ((dessin.h.LARGORN - LIm) / 2f);
			YIm = (int) ((dessin.h.HAUTORN - HIm) / 2f);

			// These folder names replace the centred Y with a fixed offset, while X stays centred.
			if (nomRepertBin.equals("devises"))
				YIm = 1200;
			if (nomRepertBin.equals("cri"))
				YIm = 400;
			if (nomRepertBin.equals("casques"))
				YIm = 50;
			if (nomRepertBin.equals("couronnes"))
				YIm = 200;

		} // Fin cas Bass Rond
		rect = new Rectangle2D.Double(XIm, YIm, LIm, HIm);

		// =========================
		// dessin de l'image
		// =========================
		Meuble mb = new Meuble(strNomFichier, "gif", "gif");
		mb.setImage(im, (int) rect.getX(), (int) rect.getY(), (int) rect.getWidth(), (int) rect.getHeight(), nomFichierGIF);
		dessin.figures.add(mb);

	}// ------------------------------FIN OUVRIR GIF
}
