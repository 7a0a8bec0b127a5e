/*
 * Builds a floatable horizontal Swing toolbar from parallel arrays of icon files, tooltips and
 * action commands. Entries marked "-" become 10-pixel gaps. Each click is forwarded to the owning
 * Herald8 window, and then the clicked button is shown pressed by swapping its bevel border.
 * Buttons 0–3 and 4–10 form two groups, and a press resets only its own group, so each group can
 * keep one lowered button.
 */
package herald;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JToolBar;
import javax.swing.border.Border;

public class ClToolBarTexture  extends JToolBar implements ActionListener {
	// les boutons de la barre d'outils
	JButton[] tab = new JButton[20];

	Border raisedbevel;
	Border loweredbevel;

	private Herald8 xmbar;

	private final String[] imageFiles = new String[] {
		"blason.png", //$NON-NLS-1$
		"ornements.png", //$NON-NLS-1$
		"Capture1.png", //$NON-NLS-1$
		"Capture2_15.png", //$NON-NLS-1$
		"-", //$NON-NLS-1$
        "grad.png", //$NON-NLS-1$
        "textur.png", //$NON-NLS-1$
		"-", //$NON-NLS-1$
        "palette_1.png", //$NON-NLS-1$
		"palette_2.png", //$NON-NLS-1$
		"palette_3.png", //$NON-NLS-1$
		};

	// le tooltip a afficher
	private final String[] toolbarLabels = new String[] {
		"Exemples de blasons", //$NON-NLS-1$
		"Exemples de blasons avec ornements", //$NON-NLS-1$
		"Mes blasons", //$NON-NLS-1$
		"Mes blasons avec ornements", //$NON-NLS-1$
		"-", //$NON-NLS-1$
        "Degrade", //$NON-NLS-1$
        "Texture", //$NON-NLS-1$
		"-", //$NON-NLS-1$
        "Palette 1", //$NON-NLS-1$
		"Palette 2", //$NON-NLS-1$
		"Palette 3", //$NON-NLS-1$
		};

	// Les actions a declencher
	private final String[] toolbarAction = new String[] {
			"blasonsexappli_bl", //$NON-NLS-1$
			"blasonsex_orn", //$NON-NLS-1$
			"blasons10_bl", //$NON-NLS-1$
			"blasons10_orn", //$NON-NLS-1$
			"-", //$NON-NLS-1$
            "Degrade", //$NON-NLS-1$
            "Texture", //$NON-NLS-1$
			"-", //$NON-NLS-1$
            "Palette_svg", //$NON-NLS-1$
			"Palette_ai", //$NON-NLS-1$
			"Palette_utilis", //$NON-NLS-1$
			};

	// visibilité ou non des images
	private final boolean[] imageVisible = new boolean[] {
			true,
			true,
			true,
			true,
			true,
			true,
			true,
			true,
			true,
			true,
			true,
			true
			};
    
	public ClToolBarTexture(Herald8 xmb) {
		xmbar=xmb;
		raisedbevel = BorderFactory.createRaisedBevelBorder();
		loweredbevel = BorderFactory.createLoweredBevelBorder();
		for(int i=0;i<toolbarLabels.length;i++){
			if(imageVisible[i]) {
				tab[i]=new JButton();
				tab[i].setBorder(null);
				tab[i].setActionCommand( toolbarAction[i] );
				if ( toolbarLabels[i].equals("-")) { //$NON-NLS-1$
					add(Box.createHorizontalStrut(10));
				} else {
					tab[i].setToolTipText(toolbarLabels[i]);
					// Icons are looked up in a "vertical" folder beside this class. A missing file
					// is logged, and the button is still added with its tooltip but no icon.
					URL imageURL = ClToolBarTexture.class.getResource("vertical/" + imageFiles[i]); //$NON-NLS-1$
					if ( imageURL != null ) {
						tab[i].setIcon(new ImageIcon(imageURL, toolbarLabels[i]));
					} else {
						System.out.println("Erreur image "+imageFiles[i]+" "); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					}
					tab[i].addActionListener(this);
					tab[i].setVisible(imageVisible[i]);
					//Bordure
					tab[i].setBorder(raisedbevel);
					add(tab[i]);
				}
			}
		}
		// Glue after the last button keeps the buttons packed at the start of the bar.
		add(Box.createHorizontalGlue());
		setFloatable(true) ;
		super.setOrientation( javax.swing.SwingConstants.HORIZONTAL);
	}
	
	@Override
	public void actionPerformed(ActionEvent event) {
		// The main window handles the command before the border state changes.
		xmbar.actionPerformed(event);
		String StrA=event.getActionCommand();
		BtnActif(StrA);
	}
	/**
	 * Example: "Texture" is found at index 6, so buttons 4–10 are reset to raised and button 6 is
	 * lowered. An unknown command leaves iAppuye at 0, which resets buttons 0–3 and lowers none.
	 */
	public void BtnActif(String StrA) {
		int iAppuye=0;
		for(int i=0;i<toolbarLabels.length;i++){
			if (tab[i].getActionCommand().equals(StrA) ) {
				iAppuye=i;
			}
		}
		if (iAppuye<=3) {
			for(int i=0;i<=3;i++){
				tab[i].setBorder(raisedbevel);
			}
		} else {
			for(int i=4;i<=10;i++){
				tab[i].setBorder(raisedbevel);
			}
		}
		for(int i=0;i<toolbarLabels.length;i++){
			if (tab[i].getActionCommand().equals(StrA) ) {
				tab[i].setBorder(loweredbevel);
			}
		}
	}
}
