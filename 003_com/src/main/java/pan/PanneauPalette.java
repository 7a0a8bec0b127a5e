/*
 * Shows three palette images stacked vertically; a click sets Herald8.Pal, the index of the image
 * outlined in blue. Each image occupies a 450x301 slot followed by a 4-pixel gap, so a new row
 * starts every 305 pixels. After a click the panel redraws itself at once through DessinTraitBleu.
 * Herald8.InitCouleur() then runs, the drawing panel is repainted and Herald8.dirty is set.
 */
package pan;

import herald.Herald8;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.io.File;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

public class PanneauPalette extends JPanel {

    private Image[] photo = new Image[17];
    private String[] NomImage = {"palette1.png", "palette2.png", "palette_college_armes.png"};
    int larg = 450;
    int haut = 301;

    //constructeur
    public PanneauPalette(int LargEcran, int HautEcran) {
        //création et chargement du tableau d'images

        String s = File.separator;
        String rep = "palette/";
        addMouseListener(new AppuyeurMultiplier());
        setPreferredSize(new Dimension(600, 1000));
        //charge les images dans le tableau photo
        for (int i = 0; i < 3; i++) {
            URL imageURL = getClass().getResource(rep + NomImage[i]);
            if (imageURL != null) {
                photo[i] = new ImageIcon(imageURL).getImage();
            }
        }
    }

    /**
     * Draws straight onto the component's current Graphics instead of waiting for a repaint. The
     * whole panel is filled white first, which erases the previous blue frame. Each image is then
     * drawn, and only the one at index Herald8.Pal is framed. The Graphics obtained here is
     * disposed at the end.
     */
    private void DessinTraitBleu() {
        Graphics2D gg = (Graphics2D) this.getGraphics();
        gg.setColor(Color.WHITE);
        gg.fillRect(0, 0, this.getWidth(), this.getHeight());
         int x = 10, y = 10;
        for (int i = 0; i < 3; i++) {
            if (photo[i] != null) {
                x = 0;
                y = 0;
                gg.drawImage(photo[i], x, y + i * (haut + 4), this);
                gg.setColor(Color.BLUE);
                gg.setStroke(new BasicStroke(3));
                if (i == Herald8.Pal) {
                    gg.drawRect(x, y + i * (haut + 4), larg+2, haut+2);
                }
            } else {
                System.out.println("Erreur image " + NomImage[i]);
            }
        }
        gg.dispose();

    }

    //affichage des images
    @Override
    public void paintComponent(Graphics g) {
        super.paintComponent(g);
                 Graphics2D gg = (Graphics2D)g;
        int x = 10, y = 10;
        for (int i = 0; i < 3; i++) {
            if (photo[i] != null) {
                x = 0;
                y = 0;
                // A white 3-pixel frame is drawn around every slot, and a blue frame is added only
                // around index Herald8.Pal. The stroke stays at 3 pixels for both frames.
                gg.setStroke(new BasicStroke(3));
                gg.setColor(Color.WHITE);
                gg.drawRect(x, y + i * (haut + 4), larg+2, haut+2);
                gg.drawImage(photo[i], x, y + i * (haut + 4), this);
                
                gg.setColor(Color.BLUE);
                if (i == Herald8.Pal) {
                    gg.drawRect(x, y + i * (haut + 4), larg+2, haut+2);
                }
                
            }
        }
    }

    //écoute souris
    class AppuyeurMultiplier extends MouseAdapter {

        @Override
        public void mouseClicked(MouseEvent me) {
            int k = 0;

            Point2D.Double PosSouris = new Point2D.Double((double) me.getX(), (double) me.getY());
            //subdivision de la planche
            int indY = me.getY() / (haut + 4);
            // Rows are 305 pixels apart: a click at y = 400 gives 400 / 305 = 1, which selects
            // palette 1. Clicks below the third row are ignored.
            int ind = indY;
            if (ind < 3) {
                switch (ind) {
                    case 0:
                        Herald8.Pal = 0;
                        break;
                    case 1:
                        Herald8.Pal = 1;
                        break;
                    case 2:
                        Herald8.Pal = 2;
                        break;

                }
                // DessinTraitBleu runs before Herald8.InitCouleur(), and by then Herald8.Pal
                // already holds the new index.
                DessinTraitBleu();
                Herald8.InitCouleur();
                Herald8.PanneauDessin.repaint();
                Herald8.dirty = true;
            }
        }
    }
}
