package pan;

import herald.Herald8;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;

import mod.ModPartition;
import mod.ModRectangle;

/**
 * The "Ecarteler" tab: the shield cut in four quarters, the horizontal cut at
 * Herald8.RapportYEcartele of the template height. A click on a quarter of the picture adds that
 * quarter to the drawing as a figure, in the partition colour, to be coloured or charged.
 */
public class PanneauEcarteler extends JPanel {
	private static final long serialVersionUID = 1L;

	Herald8 h;
	static final int X0 = 20, Y0 = 40, LARG = 240, HAUT = 290;

	public PanneauEcarteler(Herald8 H, int LargEcran, int HautEcran) {
		h = H;
		setLayout(null);
		setPreferredSize(new Dimension(400, 400));
		JLabel l = new JLabel(h.gRS("Ecarteler"));
		l.setBounds(X0, 5, 300, 25);
		add(l);
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent me) {
				int q = Quartier(me.getX(), me.getY());
				if (q > 0) AjouterQuartier(q);
			}
		});
	}

	private static double Coupe() {
		return HAUT * Herald8.RapportYEcartele;
	}

	/** 1 upper left, 2 upper right, 3 lower left, 4 lower right, 0 outside the picture. */
	static int Quartier(int x, int y) {
		if (x < X0 || x > X0 + LARG || y < Y0 || y > Y0 + HAUT) return 0;
		return (x < X0 + LARG / 2 ? 1 : 2) + (y < Y0 + Coupe() ? 0 : 2);
	}

	/** Adds the quarter q of the shield as a figure named "Quartier q". */
	public void AjouterQuartier(int q) {
		if (Herald8.PanneauDessin.mp == null) Herald8.PanneauDessin.mp = new ModPartition(Herald8.PanneauDessin);
		if (Herald8.PanneauDessin.modrectangle == null) Herald8.PanneauDessin.modrectangle = new ModRectangle(Herald8.PanneauDessin, Herald8.PanneauDessin.mp);
		ModPartition.BordRectangle();
		double xm = ModPartition.LeftEcu + ModPartition.LargeurEcu / 2;
		double ym = Herald8.InterieurBlasTop + Herald8.HauteurBlasGabarit * Herald8.RapportYEcartele;
		double x1 = q % 2 == 1 ? ModPartition.LeftEcu : xm, x2 = q % 2 == 1 ? xm : ModPartition.LeftEcu + ModPartition.LargeurEcu;
		double y1 = q <= 2 ? ModPartition.TopEcu : ym, y2 = q <= 2 ? ym : ModPartition.TopEcu + ModPartition.HauteurEcu;
		ModRectangle.AjouterRectangle(null, x1, y1, x2, y2, "Quartier " + q);
		ModPartition.CreerChemin();
		if (ModPartition.NouveauMeuble) Herald8.PanneauDessin.figures.add(Herald8.PanneauDessin.NewFigure);
		Herald8.dirty = true;
		Herald8.PanneauDessin.repaint();
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		g.setColor(Color.WHITE);
		g.fillRect(X0, Y0, LARG, HAUT);
		g.setColor(Color.BLACK);
		g.drawRect(X0, Y0, LARG, HAUT);
		g.drawLine(X0 + LARG / 2, Y0, X0 + LARG / 2, Y0 + HAUT);
		g.drawLine(X0, Y0 + (int) Coupe(), X0 + LARG, Y0 + (int) Coupe());
		for (int q = 1; q <= 4; q++)
			g.drawString(String.valueOf(q), X0 + (q % 2 == 1 ? LARG / 4 : 3 * LARG / 4), Y0 + (int) (q <= 2 ? Coupe() / 2 : (Coupe() + HAUT) / 2));
	}
}
