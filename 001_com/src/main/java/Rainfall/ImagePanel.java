package Rainfall;

import java.awt.Graphics;
import java.awt.Image;

import javax.swing.JPanel;

/**
 * Panel that shows one image, scaled to the panel's size. MainFrame2 puts a logo in each of the
 * two outer panels of its top band.
 */
public class ImagePanel extends JPanel {
   private Image image;

   public ImagePanel(Image image) {
      this.image = image;
   }

   protected void paintComponent(Graphics g) {
      super.paintComponent(g);
      if (image != null) {
         g.drawImage(image, 0, 0, getWidth(), getHeight(), this);
      }
   }
}
