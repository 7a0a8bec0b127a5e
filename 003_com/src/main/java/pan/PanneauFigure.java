package pan;

import herald.Chemin;
import herald.Herald8;
import herald.Meuble;

import java.awt.Dimension;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.TreePath;

/**
 * The "Objet" tab: the list of the figures of the drawing (ListFigures, filled by LectureFigure)
 * and the tree of the paths of the selected one. Choosing a figure selects it on the drawing;
 * choosing a path in the tree makes it the detail the colour buttons paint.
 */
public class PanneauFigure extends JPanel {
	private static final long serialVersionUID = 1L;

	Herald8 h;
	public JList ListFigures = new JList();
	private JTree arbre = null;
	private final JScrollPane scrollArbre = new JScrollPane();

	public PanneauFigure(Herald8 H, int LargEcran, int HautEcran) {
		h = H;
		setLayout(null);
		setPreferredSize(new Dimension(400, 1000));
		scrollArbre.setLocation(0, 0);
		scrollArbre.setSize(400, 600);
		add(scrollArbre);
	}

	/** One line per figure: its rank and its name. */
	public JList LectureFigure() {
		DefaultListModel model = new DefaultListModel();
		for (int j = 0; j < Herald8.PanneauDessin.figures.size(); j++)
			model.addElement(j + " " + Herald8.PanneauDessin.figures.elementAt(j).getNomMeuble());
		ListFigures = new JList(model);
		return ListFigures;
	}

	public void ListFigures_Click(String Valeur) {
		int j;
		try {
			j = Integer.parseInt(Valeur.substring(0, Valeur.indexOf(' ')));
		} catch (RuntimeException e) {
			return;
		}
		if (j < 0 || j >= Herald8.PanneauDessin.figures.size()) return;
		Meuble mb = Herald8.PanneauDessin.figures.elementAt(j);
		if (mb != Herald8.PanneauDessin.figureSelectionnee && mb.GetBounds() != null) Herald8.PanneauDessin.Selectionner(mb);
		AffTree();
		Herald8.PanneauDessin.repaint();
	}

	/** Shows the paths of the selected figure. */
	public void AffTree() {
		Meuble mb = Herald8.PanneauDessin.figureSelectionnee;
		arbre = mb == null ? null : new JTree(mb.TopPath);
		if (arbre != null) {
			arbre.addTreeSelectionListener(e -> {
				TreePath p = e.getNewLeadSelectionPath();
				if (p == null) return;
				Chemin ch = (Chemin) p.getLastPathComponent();
				if (ch.GouP.equals("p")) {
					Herald8.PanneauDessin.Fonc = 2;
					Herald8.PanneauDessin.ChDetail = ch;
					Herald8.PanneauDessin.repaint();
				}
			});
		}
		scrollArbre.setViewportView(arbre);
		repaint();
	}
}
