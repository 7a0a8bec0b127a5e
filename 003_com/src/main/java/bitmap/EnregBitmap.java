/*
 * Saves images as PNG files and turns names into plain file names. EnleverCarSpeciaux replaces
 * punctuation and spaces, maps accented letters to plain ones and lowercases the result.
 * EcrireBitmap creates the target folder, copies the image into an ARGB buffer with
 * imageToBufferedImage and writes it. getFileExtension returns the part after the last dot.
 */
package bitmap;

import herald.Dessin;
import herald.Herald8;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

public class EnregBitmap {
	Dessin d;

	public EnregBitmap(Dessin DD) {
		this.d = DD;
	}

	public static String EnleverCarSpeciaux(String LeFic) {
		String NouveauFic = LeFic;
		String CarSpeciaux = "ÁáCcÉéÍíÓóÚúÝýÀàÈèÌìÒòÙùÂâÊêÎîÔôÛûÄäËëÏïÖöÜüŸÿÃãÕõÇç";
		String CarSansSpeciaux = "aacceeiioouuyyaaeeiioouuaaeeiioouuaaeeiioouuyyaaoocc";
		String CarAEnlever = "<>&'.;,() ";
		char Car = '"';
		String LeCar = " ";
		String LeCar2 = " ";
		// Each listed character becomes "_" everywhere, including the extension dot: "Lion
		// d'or.png" ends up as "lion_d_or_png".
		for (int i = 0; i < CarAEnlever.length(); i++) {
			LeCar = CarAEnlever.substring(i, i + 1);
			for (int j = 0; j < NouveauFic.length(); j++) {
				if (NouveauFic.substring(j, j + 1).equals(LeCar))
					NouveauFic = NouveauFic.replace(LeCar, "_");
			}
		}

		for (int i = 0; i < CarSpeciaux.length(); i++) {
			LeCar = CarSpeciaux.substring(i, i + 1);
			// Character i of CarSpeciaux maps to character i of CarSansSpeciaux, so "É" (index 4)
			// becomes "e".
			LeCar2 = CarSansSpeciaux.substring(i, i + 1);
			for (int j = 0; j < NouveauFic.length(); j++) {
				if (NouveauFic.substring(j, j + 1).equals(LeCar))
					NouveauFic = NouveauFic.replace(LeCar, LeCar2);
			}
		}

		NouveauFic = NouveauFic.toLowerCase();
		return NouveauFic;
	}

	public static void EcrireBitmap(Image im, File LeDir, String Repbitmap, String NomRepBl, String NomFichier,
			String Extension) {

		// mkdirs creates every missing parent of the Repbitmap/NomRepBl folder.
		File outDir = new File(LeDir, "/" + Repbitmap + "/" + NomRepBl);
		outDir.mkdirs();

		String ext = Extension.toLowerCase();
		BufferedImage bimg = imageToBufferedImage(im);

		// The file always gets a .png name and PNG content; Extension only decides whether
		// anything is written.
		File f = new File(LeDir, "" + Repbitmap + "/" + NomRepBl + "/" + NomFichier + "." + "png");

		// The check ignores case, and any other extension writes nothing.
		if (ext.equals("png") //
				|| ext.equals("jpeg") //
				|| ext.equals("jpg") //
				|| ext.equals("bmp") //
				|| ext.equals("gif")) {
			try {
				if (!ImageIO.write(bimg, "png", f))
					;
				System.out.println(" f=" + f);
			} catch (IOException e) {
				// A failed write is only reported in the status bar.
				Herald8.StatusBar.setText(NomFichier + " non enregistré");
			}
		}

	}

	private static BufferedImage imageToBufferedImage(final Image image) {
		final BufferedImage bufferedImage = new BufferedImage( //
				image.getWidth(null), //
				image.getHeight(null), //
				BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2 = bufferedImage.createGraphics();
		// The transparent clear keeps areas the source does not cover transparent in the ARGB
		// copy.
		g2.setBackground(new Color(0, 0, 0, 0));// mettre transparent
		g2.clearRect(0, 0, image.getWidth(null), image.getHeight(null));
		g2.drawImage(image, 0, 0, null);
		g2.dispose();
		return bufferedImage;
	}

	public static String getFileExtension(String NomFichier) {
		String res = "";
		File tmpFichier = new File(NomFichier);
		String strFichier = tmpFichier.getName();

		int posPoint = tmpFichier.getName().lastIndexOf('.');
		// The dot cannot be the first character and must be followed by at least one character:
		// "a.png" gives "png", while ".png" and "a." give "".
		if (0 < posPoint && posPoint <= tmpFichier.getName().length() - 2) {
			res = tmpFichier.getName().substring(posPoint + 1);
		}
		return res;
	}
}
