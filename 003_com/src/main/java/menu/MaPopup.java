package menu;

import herald.Dessin;
import herald.Herald8;

import java.awt.MouseInfo;
import java.awt.Point;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

/** The right-click menu of the drawing: its items send the main window's own commands. */
public class MaPopup extends JPopupMenu {
	private static final long serialVersionUID = 1L;

	private static final String[] COMMANDES = {"Couper", "Copier", "Coller", "-", "Supprimer_un_objet", "-",
			"Premier_plan", "Arriere_plan", "Renverser", "Retourner", "-", "Annuler", "Refaire"};

	public MaPopup() {
	}

	/** Shows the menu at the pointer on the drawing d. */
	public void AffMenu(Dessin d, Herald8 h) {
		removeAll();
		for (String c : COMMANDES) {
			if (c.equals("-")) {
				addSeparator();
				continue;
			}
			JMenuItem item = new JMenuItem(h.gRS(c));
			item.setActionCommand(c);
			item.addActionListener(h);
			add(item);
		}
		Point p = MouseInfo.getPointerInfo().getLocation();
		SwingUtilities.convertPointFromScreen(p, d);
		show(d, p.x, p.y);
	}
}
