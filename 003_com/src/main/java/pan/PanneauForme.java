/*
 * Loads the 'forme' rows of the Dico table, renders each row's SVG into a 150x174 thumbnail, and
 * paints the thumbnails in a three-column grid with their names below. ListFormes_Click fills the
 * parallel arrays and sets NbMeubles. Both paintComponent and the click handler treat NbMeubles as
 * the count of valid entries. A click picks a cell, stores that cell's SVG file name in
 * Herald8.gabarit and calls h.NouveauBlason1().
 */
package pan;

import herald.Herald8;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

import svg.aModuleSVG;

public class PanneauForme extends JPanel {

    Herald8 h;
    
    /**
     * These are parallel arrays indexed by grid position, with room for 100 entries. Only indexes
     * below NbMeubles hold current data.
     */
    String[] NomFichier = new String[100];
    String[] LeNumeroAuto = new String[100];
    BufferedImage[] MonImage = new BufferedImage[100];
    Rectangle2D[] RectRedim = new Rectangle2D[100];
    int NbMeubles = 0;
    Font displayFont;
    public int larg = 150;
    public int haut = 174;
    int DeltaMeublesX = 150;
    int DeltaMeublesY = 174;
    int NBImLarg = 3;
    int NbLettres = 23;
    String[] NomFichierSVG = new String[100];

    //constructeur
    public PanneauForme(Herald8 h, int LargEcran, int HautEcran) {
        this.h = h;
        setPreferredSize(new Dimension(440, 4000));
        addMouseListener(new Appuyeur());
        // Create a Font object with a Serif font, italic style and size 12
        displayFont = new Font("Serif", Font.ITALIC, 12);
    }

    //affichage des images
    @Override
    public void paintComponent(Graphics g) {
        super.paintComponent(g);
        int x = 0, y = 0;
        //affiche cadre principal
        g.drawRect(0, 0, this.getWidth(), this.getHeight());
        g.setFont(displayFont);

//affiche les images         
        for (int i = 0; i < NbMeubles; i++) {
            if (MonImage[i] != null) {
                // Placement is row-major: with NBImLarg = 3, entry 4 lands at x = (4 % 3) * 150 =
                // 150 and y = (4 / 3) * 174 = 174, the second column of the second row.
                x = (i % NBImLarg) * DeltaMeublesX;
                y = (i / NBImLarg) * DeltaMeublesY;
                g.drawImage(MonImage[i], x + 1, y + 1, this);
                //affiche le nom de l'image sur 2 lignes
                if (NomFichier[i].length() < NbLettres) {
                    // A name of NbLettres characters or more breaks after its 17th character. Both
                    // text lines sit over the lower part of the thumbnail, 20 and 5 pixels above
                    // the cell's bottom.
                    g.drawString(NomFichier[i], x + 2, y + haut - 20);
                } else {
                    g.drawString(NomFichier[i].substring(0, 17), x + 2, y + haut - 20);//première ligne
                    g.drawString(NomFichier[i].substring(17), x + 2, y + haut - 5);//seconde ligne
                }
            }
        }
    }

    /**
     * Replaces any earlier entries. On an SQLException a warning dialog shows the message and the
     * query, and NbMeubles keeps its previous value.
     */
    public void ListFormes_Click() {
        ResultSet Myrs = null;
        String strAIouSVG = "";
        String Query = "Select * from Dico ";
        Query = Query + " where CodeMotCle=5 ";
        Query = Query + "and sousgroupe = 'forme'  ";
        Query = Query + " order by NomFichier ";
        int i = 0;
        try (Statement stmt = Herald8.conBr.createStatement()) {
            Myrs = stmt.executeQuery(Query); // execute la query
            i = 0;
            // i only advances for rows that have an SVG file name, so a row without one is
            // overwritten by the next row at the same index. Reading stops once 100 entries are
            // kept.
            while (Myrs.next() && i < 100) {
                NomFichier[i] = Myrs.getString("NomFichier");
                LeNumeroAuto[i] = Myrs.getString("NumeroAuto");
                MonImage[i] = new BufferedImage(larg, haut, BufferedImage.TYPE_INT_RGB);
                String NomRepertBin = Myrs.getString("NomRepertBin");
                NomFichierSVG[i] = RsString(Myrs, "NomFichierSVG");
                System.out.println(" NomFichierSVG= " + NomFichierSVG[i]);
                System.out.println(" i= " + i + " NomRepertBin= " + NomRepertBin + " NomFichierSVG= " + NomFichierSVG[i]);
                if (i < 100 && !(NomFichierSVG[i].equals(""))) {
                    Herald8.TypeOuv = 0;
                    // The first load starts from a 600x800 rectangle. If it leaves
                    // aModuleSVG.RRedim set, those bounds replace RectRedim[i] before the second
                    // load, which differs only in its ninth argument.
                    RectRedim[i] = new Rectangle2D.Double(0, 0, 600, 800);
                    Herald8.PanneauDessin.amodulesvg.LoadPictureMeubleSVG(NomRepertBin, NomFichierSVG[i], MonImage[i], larg, haut, true, NomFichier[i], RectRedim[i], false, true);
                    if (!(aModuleSVG.RRedim == null)) {
                        RectRedim[i].setRect(aModuleSVG.RRedim);
                    }
                    Herald8.PanneauDessin.amodulesvg.LoadPictureMeubleSVG(NomRepertBin, NomFichierSVG[i], MonImage[i], larg, haut, true, NomFichier[i], RectRedim[i], true, true);
                    i++;
                }
            }
            NbMeubles = i;
            Myrs.close();
        } catch (SQLException e) {
            JOptionPane.showMessageDialog(null, "Erreur " + e.getMessage() + " " + Query, "connexion", JOptionPane.WARNING_MESSAGE);
        }
        this.repaint();
    }

    //écoute souris
    class Appuyeur extends MouseAdapter {

        @Override
        public void mouseClicked(MouseEvent me) {
            Point2D.Double PosSouris = new Point2D.Double((double) me.getX(), (double) me.getY());
            //subdivision de la planche
            int inXD = me.getX() / DeltaMeublesX;
            // Example: a click at (320, 200) gives column 320 / 150 = 2 and row 200 / 174 = 1, so
            // ind = 1 * 3 + 2 = 5. Cells at or beyond NbMeubles are ignored.
            int inYD = me.getY() / DeltaMeublesY;
            int ind = inYD * 3 + inXD;
            if (ind < NbMeubles) {
                Herald8.gabarit = NomFichierSVG[ind];
                h.NouveauBlason1();
            }
        }
    }

    /**
     * Returns "" instead of null when the column is SQL NULL, and also when getString throws.
     * Callers can therefore call equals on the result without a null check.
     */
    public static String RsString(ResultSet MonRs, String MonChamp) {
        String MonResultat = "";
        try {
            MonResultat = MonRs.getString(MonChamp);
            if (MonRs.wasNull()) {
                MonResultat = "";
            }
        } catch (SQLException e) {
        }
        return MonResultat;
    }
}
