/*
 * Offers sixteen layout thumbnails in a four-column grid; clicking one arranges objects on
 * Herald8.PanneauDessin according to a layout code. The images are loaded once from the classpath
 * folder multiplier/ in the constructor. A missing image is left null and reported on each paint.
 * On a click the handler creates the shared ModPartition and this panel's ModPosition if they are
 * absent, and sets the partition colour and PetitePart. It then passes the layout code to
 * PositionnerNObjets, repaints the drawing and sets Herald8.dirty.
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
import mod.ModPosition;

public class PanneauMultiplier extends JPanel {

    private Image[] photo = new Image[17];
    /**
     * The order here must match the switch in AppuyeurMultiplier: image i is painted in cell i,
     * and clicking cell i selects case i.
     */
    private String[] NomImage = {"3_meubles.gif", "3_en_chevron.gif", "3_en_pal.gif", "3_en_chef.gif", "1_et_2.gif", "3_en_fasce.gif", "4_meubles_1-2-1.gif", "4_meubles_banniere.gif", "5_en_croix.gif", "5_en_sautoir.gif", "6_3-2-1.gif", "6_meubles_2-2-2.gif", "7_meubles 3-3-1.gif", "9_3-3-3.gif", "10_meubles_4-3-2-1.gif", "12_meubles_4-4-4.gif"};
    /**
     * This is the cell size of the grid, used both for painting and for turning click coordinates
     * into a cell index.
     */
    int larg = 116;
    int haut = 136;
    ModPosition modposition;

    //constructeur
    public PanneauMultiplier(int LargEcran, int HautEcran) {
        //création et chargement du tableau d'images

        String s = File.separator;
        String rep = "multiplier/";
        addMouseListener(new AppuyeurMultiplier());
        setPreferredSize(new Dimension(600, 1000));
        // Resources are looked up relative to this class's package. A missing file gives a null
        // URL and leaves photo[i] null instead of throwing.
        for (int i = 0; i < 16; i++) {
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
        for (int i = 0; i < 16; i++) {
            if (photo[i] != null) {
                // With four columns, image 6 goes to x = (6 % 4) * 116 = 232 and y = (6 / 4) * 136
                // = 136.
                x = (i % 4) * larg;
                y = (i / 4) * haut;
                g.drawImage(photo[i], x, y, this);
            } else {
                System.out.println("Erreur image " + NomImage[i]);
            }
        }
    }

    //écoute souris
    class AppuyeurMultiplier extends MouseAdapter {

        @Override
        public void mouseClicked(MouseEvent me) {
            // Only clicks inside the 464x544 area covered by the 4x4 grid are handled.
            if ((me.getX() >= 0) && (me.getY() >= 0) && (me.getX() < larg * 4) && (me.getY() < haut * 4)) {
                // ModPartition is shared through the drawing panel and created only if absent. The
                // ModPosition built from it is kept for later clicks.
                if (Herald8.PanneauDessin.mp == null) {
                    Herald8.PanneauDessin.mp = new ModPartition(Herald8.PanneauDessin);
                }

                if (modposition == null) {
                    modposition = new ModPosition(Herald8.PanneauDessin, Herald8.PanneauDessin.mp);
                }
                Herald8.PubCoulPartition = Color.RED;
                Herald8.PetitePart = 2;
                int k = 0;

                Point2D.Double PosSouris = new Point2D.Double((double) me.getX(), (double) me.getY());
                //subdivision de la planche
                int indX = me.getX() / larg;
                int indY = me.getY() / haut;
                // Example: a click at (250, 150) gives indX = 2, indY = 1 and ind = 6, which
                // selects k = 42.
                int ind = indY * 4 + indX;
                if (ind < 16) {
                    switch (ind) {
                        case 0:
                            k = 37; // 3 meubles
                            break;
                        case 1:
                            k = 312; // 3 en chevron
                            break;
                        case 2:
                            k = 32; // 3 en pal
                            break;
                        case 3:
                            k = 311; // 3 en chef
                            break;
                        case 4:
                            k = 38; // 1et2
                            break;
                        case 5:
                            k = 31; // 3 en fasce
                            break;
                        case 6:
                            k = 42; // 4 meubles (1-2-1)
                            break;
                        case 7:
                            k = 41; // 4 en banniere
                            break;
                        case 8:
                            k = 53; // 5 en croix 
                            break;
                        case 9:
                            k = 51; // 5 en sautoir
                            break;
                        case 10:
                            k = 61; // 6 3-2-1
                            break;
                        case 11:
                            k = 62; // 6 meubles-2-2-2
                            break;
                        case 12:
                            k = 71; // 7 meubles 3-3-1
                            break;
                        case 13:
                            k = 91; // 9 meubles
                            break;
                        case 14:
                            k = 101; // Dix 4-3-2-1
                            break;
                        case 15:
                            k = 121; // Douze 4-4-4
                            break;

                    }
                    // After positioning, the drawing panel is repainted and Herald8.dirty records
                    // the change.
                    modposition.PositionnerNObjets(k);
                    Herald8.PanneauDessin.repaint();
                    Herald8.dirty = true;
                }
            }
        }
    }
}
