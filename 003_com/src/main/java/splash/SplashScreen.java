package splash;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JWindow;
import javax.swing.SwingConstants;

/** The start window, shown for a given time before the program goes on. */
public class SplashScreen extends JWindow {
	private static final long serialVersionUID = 1L;
	private final int duree;

	/** duree in milliseconds */
	public SplashScreen(int duree) {
		this.duree = duree;
	}

	/** Shows the splash image (splash/splash.png), waits, then closes the window. */
	public void showSplashAndExit() {
		URL url = SplashScreen.class.getResource("splash.png");
		JLabel label = url != null ? new JLabel(new ImageIcon(url)) : new JLabel("Blasorn", SwingConstants.CENTER);
		label.setFont(new Font("Serif", Font.BOLD, 36));
		label.setOpaque(true);
		label.setBackground(Color.WHITE);
		getContentPane().add(label, BorderLayout.CENTER);
		setSize(400, 250);
		setLocationRelativeTo(null);
		setVisible(true);
		try {
			Thread.sleep(duree);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		setVisible(false);
		dispose();
	}
}
