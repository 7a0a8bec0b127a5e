/*
 * Draws a fixed string along a quadratic Bézier curve, with each character rotated to follow it.
 * drawTextOnCurve samples the curve into an arc-length table and centers the text on the curve's
 * length. For each character, findTForLength turns a length into a curve parameter, and
 * pointOnQuadCurve and tangentOnQuadCurve give the position and direction used to place it.
 */
package util;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.QuadCurve2D;

import javax.swing.JFrame;
import javax.swing.JPanel;

public class TextAlongBezier extends JPanel {
  private final String text = "Text Along a Bézier Curve";
  private final QuadCurve2D.Double curve = new QuadCurve2D.Double(50, 200, 200, 50, 400, 200);

  public TextAlongBezier() {
    setPreferredSize(new Dimension(500, 300));
  }

  @Override
  protected void paintComponent(Graphics g) {
    super.paintComponent(g);
    // Drawing on a copy keeps hint and transform changes out of later painting, and the copy is
    // disposed at the end.
    Graphics2D g2 = (Graphics2D) g.create();
    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
	
    // Draw the Bézier curve
     g2.setColor(Color.LIGHT_GRAY);
    g2.draw(curve);
	
    // Draw the text along the curve
    g2.setColor(Color.BLACK);
    drawTextOnCurve(g2, text, curve);

    g2.dispose();
  }

  private void drawTextOnCurve(Graphics2D g2, String text, QuadCurve2D curve) {
    Font font = new Font("Serif", Font.PLAIN, 18);
    g2.setFont(font);

    FontRenderContext frc = g2.getFontRenderContext();

    // Measure the total text width
    var textLength = 0d;
    for (var c : text.toCharArray()) {
      var s = String.valueOf(c);
      textLength += font.getStringBounds(s, frc).getWidth();
    }

    // Calculate the curve length (approximation)
    int samples = 500;
    double[] lengths = new double[samples];
    Point2D[] points = new Point2D[samples];
    double totalCurveLength = 0;
    // lengths[i] is the polyline length up to sample i, starting at 0 and never decreasing, which
    // the binary search in findTForLength needs.
    for (int i = 0; i < samples; i++) {
      double t = i / (samples - 1.0);
      points[i] = pointOnQuadCurve(curve, t);
      if (i > 0) {
        totalCurveLength += points[i].distance(points[i - 1]);
      }
      lengths[i] = totalCurveLength;
    }

    // Calculate the starting point for text placement
    double startOffset = (totalCurveLength - textLength) / 2;
    double currentOffset = 0;
    int charIndex = 0;

    for (var c : text.toCharArray()) {
      var s = String.valueOf(c);
      double charWidth = font.getStringBounds(s, frc).getWidth();

      // find the position along the curve
      double charCenterOffset = startOffset + currentOffset + (charWidth / 2);
      double t = findTForLength(lengths, charCenterOffset);

      Point2D p = pointOnQuadCurve(curve, t);
      Point2D tangent = tangentOnQuadCurve(curve, t);

      // Rotate and draw the character
      double angle = Math.atan2(tangent.getY(), tangent.getX());
      AffineTransform old = g2.getTransform();
      g2.translate(p.getX(), p.getY());
      g2.rotate(angle);
      // Shifting left by half the width puts the character's center on the curve point, with its
      // baseline along the tangent.
      g2.drawString(s, (float) -charWidth / 2, 0);
      // Restoring the saved transform keeps each character's translate and rotate from stacking
      // onto the next one.
      g2.setTransform(old);

      currentOffset += charWidth;
      charIndex++;
    }
  }

  private Point2D pointOnQuadCurve(QuadCurve2D c, double t) {
    // With this curve, t = 0.5 gives (212.5, 125).
    double x = (1 - t) * (1 - t) * c.getX1() + 2 * (1 - t) * t * c.getCtrlX() + t * t * c.getX2();
    double y = (1 - t) * (1 - t) * c.getY1() + 2 * (1 - t) * t * c.getCtrlY() + t * t * c.getY2();
    return new Point2D.Double(x, y);
  }

  private Point2D tangentOnQuadCurve(QuadCurve2D c, double t) {
    // At t = 0 the tangent is (300, -300), so the first characters lean 45 degrees upward.
    double x = 2 * (1 - t) * (c.getCtrlX() - c.getX1()) + 2 * t * (c.getX2() - c.getCtrlX());
    double y = 2 * (1 - t) * (c.getCtrlY() - c.getY1()) + 2 * t * (c.getY2() - c.getCtrlY());
    return new Point2D.Double(x, y);
  }

  /**
   * Finds the first sample whose length reaches targetLength and maps its index back to t. For
   * example, target 2.5 over lengths 0, 1, 2, 3 picks index 3, so t = 3/499. Targets beyond the
   * last length give t = 1.
   */
  private double findTForLength(double[] lengths, double targetLength) {
    int low = 0, high = lengths.length - 1;
    while (low < high) {
      int mid = (low + high) / 2;
      if (lengths[mid] < targetLength) {
        low = mid + 1;
      } else {
        high = mid;
      }
    }
    return low / (lengths.length - 1.0);
  }

  public static void main(String[] args) {
    JFrame frame = new JFrame("Text Along Bézier Curve");
    frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    frame.add(new TextAlongBezier());
    frame.pack();
    frame.setLocationRelativeTo(null);
    frame.setVisible(true);
  }
}
