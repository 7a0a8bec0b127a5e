package util;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.geom.Path2D;
import java.awt.geom.PathIterator;

import javax.swing.JFrame;
import javax.swing.JPanel;

public class BezierTextExample extends JPanel {
    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        Graphics2D g2d = (Graphics2D) g;
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        // Définir une courbe de Bézier
        Path2D bezierCurve = new Path2D.Double();
        bezierCurve.moveTo(50, 300); // Point de départ
        bezierCurve.curveTo(150, 100, 350, 500, 500, 300); // Courbe Bézier

        // Dessiner la courbe
        g2d.setColor(Color.BLACK);
        g2d.draw(bezierCurve);

        // Texte à afficher le long de la courbe
        String text = " Texte sur une courbe de B\ufffdzier";
        Font font = new Font("Serif", Font.PLAIN, 14);
        g2d.setFont(font);

        FontRenderContext frc = g2d.getFontRenderContext();
        GlyphVector gv = font.createGlyphVector(frc, text);
        gv.getOutline();

        // With a flatness of 0.01 the curve becomes many short segments. Each segment end point
        // receives one letter, so spacing follows the segment count, not the glyph widths, and the
        // letters are not rotated.
        PathIterator pathIterator = bezierCurve.getPathIterator(null, 0.01);

        // Parcourir les glyphes du texte et les dessiner sur la courbe
        double[] coords = new double[6];
        double t = 0;
        // Stops when the text or the flattened path runs out, whichever comes first.
        for (int i = 0; i < text.length() && !pathIterator.isDone(); i++) {
            // After flattening every segment is a move or a line, so only coords[0] and coords[1]
            // hold the end point.
            pathIterator.currentSegment(coords);

            // Calculer la position sur la courbe
            double x = coords[0];
            double y = coords[1];

            // Dessiner la lettre
            String letter = String.valueOf(text.charAt(i));
            g2d.drawString(letter, (float) x, (float) y);

            // Avancer à la prochaine position
            pathIterator.next();
        }
    }

    public static void main(String[] args) {
        JFrame frame = new JFrame("Texte sur une courbe de B\ufffdzier");
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.setSize(600, 400);
        frame.add(new BezierTextExample());
        frame.setVisible(true);
    }
}
