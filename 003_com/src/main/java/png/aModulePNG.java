/*
 * Loads furniture images from classpath resources under a gif folder and turns them into drawable
 * pictures. LoadPictureMeublePNG copies an image into a fixed 96 by 131 transparent ARGB picture,
 * shrunk to fit if needed. OuvrirMeublePNG filters an image through imageTranspBlanc, sizes and
 * centers it in an area read from f.h, and appends it as a Meuble to f.figures. Both paths read
 * through readFile.
 */
package png;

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

import javax.swing.ImageIcon;

public class aModulePNG {

	/**
	 * OuvrirMeublePNG reads its bounds from this drawing and adds its result here, so it must be
	 * set before that call.
	 */
	Dessin f;

		public aModulePNG(Dessin F) {f = F;}


		public static void main(String[] args) {}

		public BufferedImage LoadPictureMeublePNG(String NomRep , String TxtMonFichier, int LargeurMax,int HauteurMax, String NomMeuble) {
			boolean Retour = false;
			Image im = readFile(NomRep,TxtMonFichier);
			return imageToBufferedImage(im);
			}

		// lecture du fichier d'une image
		private Image readFile(String sRep,String FileName) {
			String separator=File.separator;
			// Classpath resource names use '/' on every platform.
			separator = "/";
			String rep = sRep + separator;
			// Resolves "/gif/<sRep>/<FileName>" from the classpath root, and ImageIcon waits for
			// loading, so the width and height are known on return.
			ImageIcon icon=new ImageIcon(getClass().getResource(separator+"gif"+separator+rep+FileName));
			return icon.getImage();
			}

		/**
		 * Fits the image into a fixed 96 by 131 transparent canvas at the top-left. It shrinks by
		 * the smaller side ratio, so the aspect is kept, and images that already fit keep their
		 * size. For example, a 192 by 131 image gives ratios 0.5 and 1.0, so it is drawn at 96 by
		 * 65.
		 */
		public static BufferedImage imageToBufferedImage(Image image) {
			float larg = 96f; float haut = 131f;
	       BufferedImage bufferedImage = new BufferedImage((int)larg,(int)haut,BufferedImage.TYPE_INT_ARGB);
	       Graphics2D g2 = bufferedImage.createGraphics();
	       g2.setBackground(new Color(0,0,0,0));
	       g2.clearRect(0,0,(int)larg,(int)haut);
	       // redimensionne
	       int LargImage = 10; int HautImage = 10;
			float EchFigX = 1, EchFigY = 1;
			if ((larg < image.getWidth(null))||(haut < image.getHeight(null))) {
				if ((larg / image.getWidth(null)) < (haut / image.getHeight(null))) {
					EchFigX = larg / image.getWidth(null);
					EchFigY = EchFigX;
					} else {
						EchFigY = haut / image.getHeight(null);
						EchFigX = EchFigY;
						}
				} // fin de si
			LargImage = (int) (EchFigX * image.getWidth(null));
	       	HautImage = (int) (EchFigY * image.getHeight(null));


	        g2.drawImage(image, 0, 0, LargImage,HautImage,0,0,image.getWidth(null),image.getHeight(null),null);
	       g2.dispose();
	       return bufferedImage;
		}
		public static BufferedImage imageToBufferedImageSimple(Image image) {
	       BufferedImage bufferedImage = new BufferedImage(image.getWidth(null),image.getHeight(null),BufferedImage.TYPE_INT_ARGB);
	       Graphics2D g2 = bufferedImage.createGraphics();
	       g2.setBackground(new Color(0,0,0,0));
	       g2.clearRect(0,0,image.getWidth(null),image.getHeight(null));
	        g2.drawImage(image, 0, 0,null);
	       g2.dispose();
	       return bufferedImage;
		}


		// Ouvre le menble PNG (format Image)
		public void OuvrirMeublePNG(String nomRepertBin,String nomFichierPNG, String strNomFichier) {
	      //lecture des données images en format Image.
			Image im2 = readFile(nomRepertBin,nomFichierPNG);
			Image im = null;
	    // The ImageIcon wrapper waits for the filtered image to load, so the widths and heights
	    // read below are real.
	    im = new ImageIcon(Toolkit.getDefaultToolkit().createImage(new FilteredImageSource(im2.getSource(),new imageTranspBlanc()))).getImage();
			Rectangle2D rect = null;
			float LargeurEcu = f.h.InterieurBlasRight-f.h.InterieurBlasLeft;
			float HauteurEcu = f.h.InterieurBlasBottom-f.h.InterieurBlasTop;
			float LeftEcu = f.h.InterieurBlasLeft;
			float TopEcu = f.h.InterieurBlasTop;
			// Redimenssionnement
			float EchFigX = 1, EchFigY = 1;
			// Only an image that overflows is scaled, by the smaller ratio times 0.8 when width
			// limits or times 0.9 when height limits. For example, a 400 by 300 image in a 200 by
			// 300 area gives 0.5 against 1.0, so the scale is 0.4 and the image becomes 160 by
			// 120.
			if ((LargeurEcu < im.getWidth(null))||(HauteurEcu < im.getHeight(null))) {
				if ((LargeurEcu / im.getWidth(null)) < (HauteurEcu / im.getHeight(null))) {
					EchFigX = LargeurEcu / im.getWidth(null);
					EchFigY = EchFigX;
					EchFigX = (float) (EchFigX* 0.8);
					EchFigY = (float) (EchFigY* 0.8);
					} else {
						EchFigY = HauteurEcu / im.getHeight(null);
						EchFigX = EchFigY;
						EchFigX = (float) (EchFigX* 0.9);
						EchFigY = (float) (EchFigY* 0.9);
						}
				} // fin de si

			float LIm = im.getWidth(null)*EchFigX;
			float HIm = im.getHeight(null)*EchFigY;
			// This centers the image, so the example lands 20 right of LeftEcu and 90 below
			// TopEcu.
			int XIm = (int) (LeftEcu + (LargeurEcu-LIm) / 2);
			int YIm = (int) (TopEcu + (HauteurEcu-HIm) / 2);
			// When TypeBl is 1 the shield bounds are dropped, and the image is fitted with 0.9 on
			// either axis and centered in a LARGORN by HAUTORN area at the origin.
			if (f.h.TypeBl==1) {
				XIm = 0;YIm = 0;
				EchFigX = 1;EchFigY = 1;
				if ((f.h.LARGORN < im.getWidth(null))||(f.h.HAUTORN < im.getHeight(null))) {
					if (((float) f.h.LARGORN / im.getWidth(null)) < ((float) f.h.HAUTORN / im.getHeight(null))) {
						EchFigX = (float) f.h.LARGORN / im.getWidth(null);
						EchFigY = EchFigX;
						EchFigX = (float) (EchFigX* 0.9);
						EchFigY = (float) (EchFigY* 0.9);
					} else {
							EchFigY = (float) f.h.HAUTORN / im.getHeight(null);
							EchFigX = EchFigY;
							EchFigX = (float) (EchFigX* 0.9);
							EchFigY = (float) (EchFigY* 0.9);
						}
				}
				LIm = im.getWidth(null)*EchFigX;
				HIm = im.getHeight(null)*EchFigY;
				XIm = (int) ((f.h.LARGORN-LIm) / 2);
				YIm = (int) ((f.h.HAUTORN-HIm) / 2);
			}
			rect = new Rectangle2D.Double(XIm,YIm, LIm, HIm);
			Meuble mb = new Meuble(strNomFichier,"png","png");
	  mb.setImage(im,(int)rect.getX(),(int)rect.getY(),(int)rect.getWidth(),(int)rect.getHeight(),nomFichierPNG);
			f.figures.add(mb);
	}

}
