/*
 * Loads seven language flag icons as class resources when constructed and keeps them in public
 * fields; a missing image prints a console message and leaves its field null.
 */
package icon;

import herald.Herald8;

import java.net.URL;

import javax.swing.ImageIcon;

public class ClIconesLang {
	Herald8 h;
	public ImageIcon iconDE;
	public ImageIcon iconES;
	public ImageIcon iconFR;
	public ImageIcon iconGB;
	public ImageIcon iconIT;
	public ImageIcon iconUS;
	public ImageIcon iconNL;


	public ClIconesLang(Herald8 H) {
		h = H;
		iconDE = createImageIcon("de.png");
		iconES = createImageIcon("es.png");
		iconFR = createImageIcon("fr.png");
		iconGB = createImageIcon("gb.png");
		iconIT = createImageIcon("it.png");
		iconUS = createImageIcon("us.png");
		iconNL = createImageIcon("nl.png");
	}
	/** Returns an ImageIcon, or null if the path was invalid. */
	protected  ImageIcon createImageIcon(String path) {
		// The relative path is resolved against Herald8's package, not this class's, so the images
		// must sit under herald/icolang.
		URL imgURL =  Herald8.class.getResource("icolang/" + path);
		if (imgURL != null) {
			return new ImageIcon(imgURL);
		} else {
			System.out.println("Couldn't find file: " + path);
			return null;
		}
	}
}
