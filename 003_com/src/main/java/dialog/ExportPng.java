/*
 * Renders the drawing panel's figures into an off-screen indexed-colour image, shows it in a
 * preview window from which it can be saved as a PNG, and also acts as a Printable that centres
 * the same image on one page. setImage must run before preview, print or the save step, since all
 * of them read the image field it fills. The constructor requires the parent frame to be a Herald8
 * and uses it for dialogs and for status messages in its title bar. pageSetup replaces the shared
 * page format that print and preview consult for orientation. Saving flood-fills the image from
 * its bottom-left corner, passes it through imageTranspGris, converts it to ARGB and writes it
 * with EnregPNG.
 */
package dialog;

import editbitmap.Fill;
import editbitmap.imageTranspGris;

import herald.Herald8;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageFilter;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.IOException;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.filechooser.FileFilter;

import util.EnregPNG;

public class ExportPng implements Printable {

    /**
     * Filled only by setImage; print, preview and the save step all read it, so it is null until
     * setImage has run.
     */
    BufferedImage image;
    /**
     * Page format shared by print and preview; pageSetup replaces it, and its orientation decides
     * both the print rotation and the preview window size.
     */
    PageFormat pageFormat = new PageFormat();
    PrinterJob printerJob = PrinterJob.getPrinterJob();
    JFrame view;
    Herald8 h;

    public ExportPng(Frame Parent) {
        // The cast makes any parent that is not a Herald8 fail with ClassCastException; the grid
        // display flag is switched off as soon as the exporter is built.
        h = (Herald8) Parent;
        h.AffGrille = false;

    }

    /**
     * Only page index 0 exists: it is drawn centred in the imageable area of the stored pageFormat
     * rather than the page argument, and any other index throws a PrinterException.
     */
    @Override
    public int print(Graphics graphics, PageFormat page, int param)
            throws PrinterException {
        if (param == 0) {

            Graphics2D g = (Graphics2D) graphics;
            // Margins centre the image; e.g. an imageable width of 468 points and an image 124
            // wide give xMargin = (468 - 124) / 2 = 172, while an image larger than the area gives
            // a negative margin.
            double xMargin = (pageFormat.getImageableWidth() - image.getWidth()) / 2;
            double yMargin = (pageFormat.getImageableHeight() - image.getHeight()) / 2;
            g.translate(pageFormat.getImageableX() + xMargin, pageFormat.getImageableY() + yMargin);
            if (pageFormat.getOrientation() == (PageFormat.LANDSCAPE)) {
                AffineTransform at = new AffineTransform();
                // Landscape pages draw the image turned by 3π/2 radians about the point whose two
                // coordinates are both half the image height.
                at.rotate(Math.PI * 3 / 2, image.getHeight() / 2d, image.getHeight() / 2d);
                g.drawImage(image, at, null);
            } else {
                g.drawImage(image, 0, 0, null);
            }
            return PAGE_EXISTS;
        } else {
            throw new PrinterException("Problem");
        }
    }

    public void pageSetup() {
        // pageDialog returns the format passed in when the user cancels, so assigning its result
        // keeps the old format in that case.
        PageFormat temp = printerJob.pageDialog(pageFormat);
        pageFormat = temp;
    }

    public void setImage() {
        // The flag is fixed to true, so only the reduced-size branches below are taken.
        boolean TailleReduite = true;
        if (Herald8.TypeBl == 0) {
            if (TailleReduite) {
                // Half the template size plus a 4-pixel border; e.g. a 240 by 300 template gives a
                // 124 by 154 image. The byte-indexed type limits the image to a fixed 256-colour
                // palette.
                image = new BufferedImage(Herald8.LargeurBlasGabarit / 2 + 4, Herald8.HauteurBlasGabarit / 2 + 4, BufferedImage.TYPE_BYTE_INDEXED);
            } else {
                image = new BufferedImage(Herald8.LargeurBlasGabarit + 2, Herald8.HauteurBlasGabarit + 2, BufferedImage.TYPE_BYTE_INDEXED);
            }
        } else {
            // Any TypeBl other than 0 uses a fixed 284 by 364 canvas.
            image = new BufferedImage(284, 364, BufferedImage.TYPE_BYTE_INDEXED);
        }

        Graphics2D graph = image.createGraphics();
        graph.setPaintMode();
        graph.setBackground(Color.white);

        graph.fillRect(0, 0, image.getWidth(), image.getHeight());

        // The scale matches the canvas: 0.5 for TypeBl 0 and 0.2 for TypeBl 1, while any other
        // TypeBl keeps the identity transform.
        if (TailleReduite) {
            AffineTransform at = new AffineTransform();
            if (Herald8.TypeBl == 0) {
                at.setToScale(0.5, 0.5);
            }
            if (Herald8.TypeBl == 1) {
                at.setToScale(0.2, 0.2);
            }

            graph.transform(at);
        }

        // Each figure fills and draws itself into the scaled graphics in list order, so later
        // figures paint over earlier ones; its index j is passed along.
        for (int j = 0; j < Herald8.PanneauDessin.figures.size(); j++) {
            Herald8.PanneauDessin.figures.elementAt(j).RemplirEtDessiner(graph, Herald8.AffHachures, false, Herald8.TypeRemplir, true, j);

        }

    }

    public void printTo() {
        // This local job shadows the field; it is the one whose print dialog is shown and which
        // receives this object as its Printable.
        PrinterJob printerJob = PrinterJob.getPrinterJob();

        if (pageFormat != printerJob.defaultPage()) {
            if (printerJob.printDialog()) {
                try {
                    printerJob.setPrintable(this);
                    printerJob.print();
                } catch (Exception printerException) {
                    h.setTitle("Probleme d'impression");
                    printerException.printStackTrace();
                }
            }
        }
    }

    public void EnregPng() {

    }

    /**
     * Needs setImage to have run first, since the icon wraps the image field. The window is sized
     * twice: the later call, 612 by 815 or 792 by 635 for a landscape page format, is the one that
     * holds.
     */
    public void preview() {
        view = new JFrame("Enregistrer en PNG");
        view.setTitle("Enregistrer en PNG");

        view.setBackground(Color.white);
        view.setForeground(Color.white);
        view.setName("frame");

        view.setSize(672, 892);
        // Closing the window only hides and disposes it.
        view.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent evt) {
                view.setVisible(false);
                view.dispose();
            }
        });

        JButton EnregPngbutton = new JButton("Enregistrer en PNG");
        EnregPngbutton.setPreferredSize(new Dimension(100, 40));
        EnregPngbutton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                // Saving disposes the preview window first, then runs the save dialog on the
                // current image.
                view.setVisible(false);
                view.dispose();
                EnregistreurPng(false);
            }
        });

        JButton printbutton = new JButton("Imprimer");
        printbutton.setPreferredSize(new Dimension(100, 40));
        printbutton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                view.setVisible(false);
                printTo();
            }
        });
        JButton closebutton = new JButton("Fermer");
        closebutton.setPreferredSize(new Dimension(100, 40));
        closebutton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                view.setVisible(false);
                view.dispose();
            }
        });

        Container contains = view.getContentPane();
        JPanel north = new JPanel();

        north.setLayout(new BorderLayout());
        north.setBackground(Color.lightGray);
        north.setLayout(new GridLayout(1, 2));
        // Panel sizes follow the parent frame's current width and height.
        north.setPreferredSize(new Dimension(h.getWidth(), 40));
        north.add(EnregPngbutton);
        north.add(closebutton);

        contains.add(north, BorderLayout.NORTH);

        JPanel center = new JPanel();

        center.setPreferredSize(new Dimension(h.getWidth(), h.getHeight() - 100));

        ImageIcon imageicon = new ImageIcon(image);

        // The rendered image is shown as the icon of a white button.
        JButton b = new JButton(imageicon);
        b.setPreferredSize(new Dimension(600, 660));

        view.setSize(612, 815);
        if (pageFormat.getOrientation() == (PageFormat.LANDSCAPE)) {
            b.setPreferredSize(new Dimension(792, 612));
            view.setSize(792, 635);
        }

        b.setBackground(Color.white);
        center.add(b);

        contains.add(center, BorderLayout.CENTER);
        view.setVisible(true);
    }

    private void EnregistreurPng(boolean TailleReduite) {
        // Passes h.c to setlwn on the drawing panel and resets the parent's cursor before the
        // modal chooser opens.
        Herald8.PanneauDessin.setlwn(h.c);
        h.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        JFileChooser chooser = new JFileChooser();
        chooser.setCurrentDirectory(new File(Herald8.baseDirMesDocuments.toString() + "/exportpng"));
        // The default name is the current document's name with a trailing .ai or .svg removed and
        // .png added unless already present; e.g. "Lion.ai" becomes "Lion.png". Case is kept here,
        // unlike the chosen path below.
        String fileName = Herald8.name.getName();
        String lowerName = Herald8.name.getName().toLowerCase();

        if (lowerName.toLowerCase().endsWith(".ai")) {
            fileName = fileName.substring(0, fileName.length() - 3);
        }
        if (lowerName.toLowerCase().endsWith(".svg")) {
            fileName = fileName.substring(0, fileName.length() - 4);
        }
        if (!lowerName.toLowerCase().endsWith(".png")) {
            fileName = fileName + ".png";
        }
        File defaultFile = new File(Herald8.baseDirMesDocuments.toString() + "/exportpng", fileName);

        chooser.setSelectedFile(defaultFile);

        FileFilter jpg = new filtre("Images PNG", ".png");
        chooser.addChoosableFileFilter(jpg);
        chooser.setDialogTitle("Enregistrer un blason en PNG");
        chooser.setMultiSelectionEnabled(false);

        // Nothing is written unless the user approves; on cancel or error only the gc call at the
        // end runs.
        int result = chooser.showSaveDialog(h);
        if (result == JFileChooser.APPROVE_OPTION) {
            File aFile = chooser.getSelectedFile();
            // The file name is lowercased, so "Lion.svg" is saved as "lion.png".
            String path = new File(aFile.getAbsoluteFile().getParentFile(), aFile.getName().toLowerCase()).getPath();
            // The same extension rules are applied to the full chosen path, so a typed .ai or .svg
            // name still ends in .png.
            if (path.toLowerCase().endsWith(".ai")) {
                path = path.substring(0, path.length() - 3);
            }
            if (path.toLowerCase().endsWith(".svg")) {
                path = path.substring(0, path.length() - 4);
            }
            if (!path.toLowerCase().endsWith(".png")) {
                path = path + ".png";
            }
            aFile = new File(path);

            File outputFile = aFile;

            int x = 0;
            // The flood fill starts at the bottom-left pixel, e.g. (0, 153) for a 154-pixel-high
            // image, and paints light grey into an ARGB copy of the indexed image.
            int y = image.getHeight() - 1;
            BufferedImage B1 = imageToBufferedImage(this.image);

            Fill fill = new Fill(B1, x, y, Color.lightGray.getRGB());

            // The filled image goes through imageTranspGris via a FilteredImageSource and is
            // turned back into an ARGB BufferedImage before saving.
            ImageFilter filter = new imageTranspGris();

            Image transimg = Toolkit.getDefaultToolkit().createImage(
                    new FilteredImageSource(fill.getBufferedImage().getSource(), filter));

            BufferedImage B2 = imageToBufferedImage(transimg);
            try {
                EnregPNG enregpng = new EnregPNG();
                enregpng.SavePNG(B2, outputFile);

                // Success and failure are reported only through the parent window's title; only
                // the non-IO branch also prints a stack trace.
                h.setTitle(outputFile.getName() + " enregistre");
            } catch (IOException io) {
                h.setTitle("Probleme E/S pour " + outputFile.toString());
            } catch (Exception e) {
                h.setTitle("Probleme E/S pour " + outputFile.toString());
                e.printStackTrace();
            }

        }
        System.gc();

    }

    /**
     * Copies any Image into a new TYPE_INT_ARGB image of the same size: clearRect with a fully
     * transparent background makes every pixel transparent, then the source is drawn on top, so
     * areas it does not cover stay transparent.
     */
    public static BufferedImage imageToBufferedImage(Image image) {

        BufferedImage bufferedImage = new BufferedImage(image.getWidth(null),
                image.getHeight(null),
                BufferedImage.TYPE_INT_ARGB);

        Graphics2D g2 = bufferedImage.createGraphics();
        g2.setBackground(new Color(0, 0, 0, 0));

        g2.clearRect(0, 0, image.getWidth(null), image.getHeight(null));

        g2.drawImage(image, 0, 0, null);
        g2.dispose();

        return bufferedImage;

    }

}
