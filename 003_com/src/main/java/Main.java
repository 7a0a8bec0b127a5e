/*
 * Shows a splash screen, sets VersComp and VersMaj from TypeProg, and opens the FrmEnreg dialog
 * when VersComp is false and no password is stored. It then builds the Herald8 window, sized to
 * the screen, with the empty frame f as its owner.
 */
import code.FrmEnreg;
import code.prefs;

import herald.Herald8;

import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Toolkit;

import javax.swing.JFrame;

import splash.SplashScreen;

public class Main extends JFrame {
	private static int TypeProg = 1;
	private static boolean VersComp = true;
	private static boolean VersMaj = false;

	public static void main(String[] args) {

		SplashScreen splash1 = new SplashScreen(1800);
		splash1.showSplashAndExit();
		JFrame f = new Main();
		// TypeProg 0 sets VersComp true and VersMaj false, 1 (the initial value) sets both false,
		// and 2 sets both true; any other value keeps the initial values.
		if (TypeProg == 0) {
			VersComp = true;
			VersMaj = false;
		} else if (TypeProg == 1) {
			VersComp = false;
			VersMaj = false;
		} else if (TypeProg == 2) {
			VersComp = true;
			VersMaj = true;
		}
		if (VersComp == false) {
			String PW = prefs.prefsPW();
			if (PW.equals("")) {
				@SuppressWarnings("unused")
				FrmEnreg frmEnreg = new FrmEnreg(null, null, "Code du logiciel", true, false);
			}
		}
		Herald8 frame = new Herald8(f, VersComp, VersMaj);

		GraphicsEnvironment env = GraphicsEnvironment.getLocalGraphicsEnvironment();
		Rectangle bounds = env.getMaximumWindowBounds();
		f.setBounds(bounds);
		Toolkit tk = Toolkit.getDefaultToolkit();
		Dimension DimEcran = tk.getScreenSize();
		int LargEcran = DimEcran.width;
		int HautEcran = DimEcran.height;
		// The height leaves 30 pixels of the screen unused, so a 1920 by 1080 screen gives a frame
		// of 1920 by 1050.
		frame.setSize(new Dimension(LargEcran, HautEcran - 30));
		frame.setVisible(true);
	}
}
