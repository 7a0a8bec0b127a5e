/*
 * Adds the SVG texture fill for one tincture index to a DOM document. AjoutPat appends two pattern
 * elements to Elt. The first links by xlink:href to the second, whose image holds the texture as a
 * Base64 JPEG data URI. If Textur has not loaded the texture yet, it is loaded through
 * Herald8.Cltextur first. toByteArray and toBufferedImage convert between images and encoded
 * bytes.
 */
package bitmap;

import herald.Herald8;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

import org.apache.commons.codec.binary.Base64;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import texture.Textur;

public class pattern {
	/**
	 * Tile height for each index, used with the fixed width 600; i must be 0 to 4 or the lookup
	 * throws.
	 */
	static String Height[] = { "810", "802", "847", "800", "798" };

	public static void AjoutPat(Document docb, Herald8 h, int i, Node Elt) {
		/// pattern qui renvoie au pattern contenant l'image de la texture
		Element OPat = null;
		OPat = docb.createElement("pattern");
		OPat.setAttribute("inkscape:collect", "always");
		// Ids come from the lowercased strColor name: a name "Red" gives "pattern_red", which
		// refers to "pattern_red_1".
		OPat.setAttribute("xlink:href", "#pattern_" + Herald8.strColor[i].toLowerCase() + "_1");
		OPat.setAttribute("id", "pattern_" + Herald8.strColor[i].toLowerCase());
		Elt.appendChild(OPat);

		/// pattern contenant l'image jpeg de la texture codée en base64
		Element OPat2 = null;
		OPat2 = docb.createElement("pattern");
		// userSpaceOnUse gives the 600 by Height[i] tile in the user units of the shape that uses
		// it.
		OPat2.setAttribute("patternUnits", "userSpaceOnUse");
		OPat2.setAttribute("width", "600");
		OPat2.setAttribute("height", Height[i]);
		OPat2.setAttribute("id", "pattern_" + Herald8.strColor[i].toLowerCase() + "_1");

		Element OIm = null;
		OIm = docb.createElement("image");
		OIm.setAttribute("width", "600");
		OIm.setAttribute("height", Height[i]);
		OIm.setAttribute("preserveAspectRatio", "none");
		BufferedImage bi = null;
		// Loading is tried only once; if the texture is still missing, the image is appended
		// without an href.
		if (!Textur.ImageChargee[i]) {
			Herald8.Cltextur.Ouvrir(i);
		}
		if (Textur.ImageChargee[i]) {
			bi = Textur.TextureImage[i];
			try {
				// JPEG keeps no alpha, and on IOException the trace is printed and the image keeps
				// no href.
				byte[] bytes = toByteArray(bi, "jpeg");
				byte[] imageString = Base64.encodeBase64(bytes);
				OIm.setAttribute("xlink:href", "data:image/jpeg;base64," + new String(imageString));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// écrire l'image
		OIm.setAttribute("id", "image_" + Herald8.strColor[i].toLowerCase());
		OIm.setAttribute("x", "0");
		OIm.setAttribute("y", "0");
		OPat2.appendChild(OIm);

		Elt.appendChild(OPat2);
	}

	public static byte[] toByteArray(BufferedImage bi, String format) throws IOException {
		final ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// If no writer matches the format, ImageIO.write returns false and the array comes back
		// empty.
		ImageIO.write(bi, format, baos);
		return baos.toByteArray();
	}

	public static BufferedImage toBufferedImage(byte[] bytes) throws IOException {
		final InputStream is = new ByteArrayInputStream(bytes);
		// ImageIO.read returns null when no reader recognises the bytes.
		return ImageIO.read(is);
	}
}
