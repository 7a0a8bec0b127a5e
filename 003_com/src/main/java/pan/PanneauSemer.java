/*
 * Offers eight seme patterns as thumbnails in a four-by-two grid and, on a click, applies the
 * chosen one to Herald8.PanneauDessin through ModSemer.Semer. The thumbnails come from the
 * classpath folder multiplier/ and are loaded once in the constructor. Missing ones stay null and
 * are reported on each paint. On a click, the shared ModPartition and this panel's ModSemer are
 * created on first use, and the partition colour and PetitePart are set. After Semer runs, the
 * drawing is repainted and Herald8.dirty is set.
 */
package pan;

import herald.Herald8;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.io.File;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

import mod.ModPartition;
import mod.ModSemer;

public class PanneauSemer extends JPanel {

    private Image[] photo = new Image[8];
    private String[] NomImage = {"seme_2_.gif", "seme_3_.gif", "seme_4_.gif", "seme_5_.gif", "seme_6_.gif", "seme_7_.gif", "seme_8_.gif", "seme_9_.gif"};
    int larg = 116;
    int haut = 136;
    ModSemer modsemer;

    //constructeur
    public PanneauSemer(int LargEcran, int HautEcran) {
        //création et chargement du tableau d'images

        String s = File.separator;
        String rep = "multiplier/";
        // The height follows the screen height passed in, minus 210 pixels, while the width is
        // fixed at 440.
        setPreferredSize(new Dimension(440, HautEcran - 210));
        addMouseListener(new AppuyeurSemer());
        for (int i = 0; i < 8; i++) {
            URL imageURL = getClass().getResource(rep + NomImage[i]);
            if (imageURL != null) {
                photo[i] = new ImageIcon(imageURL).getImage();
            }
        }
    }

    //affichage des images
    @Override
    public void paintComponent(Graphics g) {
        super.paintComponent(g);
        int x = 10, y = 10;
        for (int i = 0; i < 8; i++) {
            if (photo[i] != null) {
                // Example: image 5 is drawn at x = (5 % 4) * 116 = 116 and y = (5 / 4) * 136 =
                // 136.
                x = (i % 4) * larg;
                y = (i / 4) * haut;
                g.drawImage(photo[i], x, y, this);
            } else {
                System.out.println("Erreur image " + NomImage[i]);
            }
        }
    }

    //écoute souris
    class AppuyeurSemer extends MouseAdapter {

        @Override
        public void mouseClicked(MouseEvent me) {
            // Clicks beyond the 4x2 area are ignored.
            if ((me.getX() >= 0) && (me.getY() >= 0) && (me.getX() < larg * 4) && (me.getY() < haut * 2)) {
                // ModPartition is created only if absent, so the drawing panel's existing
                // ModPartition is reused. The ModSemer built from it is kept for later clicks.
                if (Herald8.PanneauDessin.mp == null) {
                    Herald8.PanneauDessin.mp = new ModPartition(Herald8.PanneauDessin);
                }
                if (modsemer == null) {
                    modsemer = new ModSemer(Herald8.PanneauDessin, Herald8.PanneauDessin.mp);
                }
                Herald8.PubCoulPartition = Color.RED;
                Herald8.PetitePart = 2;
                int k = 0;

                Point2D.Double PosSouris = new Point2D.Double((double) me.getX(), (double) me.getY());
                //subdivision de la planche
                int indX = me.getX() / larg;
                int indY = me.getY() / haut;
                // Example: a click at (130, 140) gives indX = 1, indY = 1 and ind = 5, which the
                // switch maps to k = 8.
                int ind = indY * 4 + indX;
                if (ind < 16) {
                    // Each case sets k to ind + 3, so the eight cells give codes 3 to 10 in the
                    // order of NomImage.
                    switch (ind) {
                        case 0:
                            k = 3; // Seme de 2
                            break;
                        case 1:
                            k = 4; // Seme de 3
                            break;

                        case 2:
                            k = 5; // Seme de 4
                            break;
                        case 3:
                            k = 6; // Seme de 5
                            break;
                        case 4:
                            k = 7; // Seme de 6                         
                            break;
                        case 5:
                            k = 8; // Seme de 7                         
                            break;
                        case 6:
                            k = 9; // Seme de 8
                            break;
                        case 7:
                            k = 10; //Seme de 9
                            break;

                    }
                      modsemer.Semer(k);  

                    Herald8.PanneauDessin.repaint();
                    Herald8.dirty = true;
                }
            }
        }
    }
}
