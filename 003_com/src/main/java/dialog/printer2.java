/*
 * Renders the current drawing from the static Herald8 state into an off-screen ARGB image, shows
 * it in a preview window, and prints it on one page. preview() builds its icon from the image
 * field, so setImage() fills that field beforehand for the preview to show the drawing. The
 * toolbar buttons change the static fill mode or the host's shadow flag, then Refresh() re-renders
 * through setImage() and swaps the icon. printTo() hands this object to the PrinterJob, whose
 * callback print() draws the same image at half scale. KZoom, image, pageFormat and ActiverClick
 * are shared between these paths.
 */
package dialog;

import herald.ClToolBarTexture;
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
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.IOException;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.filechooser.FileFilter;

import svg.aModuleSVG;

import util.EnregPNG;

/**
 * The ItemListener implementation here has an empty handler; the zoom combo in preview() reacts
 * through its own anonymous listener instead.
 */
public class printer2 implements Printable, ItemListener {

	/**
	 * While false, setImage() uses a fixed zoom chosen by Herald8.TypeBl instead of reading the
	 * combo; preview() sets it to true once the combo exists, and it stays true afterwards, so
	 * later renders follow the combo.
	 */
	boolean ActiverClick = false;
	JButton previewButton;
	JPanel center;

	/**
	 * Scale applied to the drawing in setImage(); combo index 0..4 maps to 0.3, 0.4, 0.5, 0.75 and
	 * 1.
	 */
	float KZoom = 1f;

	ImageIcon imageicon;
	Container contains;
	JComboBox boxZoom;

	Border raisedbevel;
	Border loweredbevel;
	JScrollPane scrolllist;

	boolean Enreg=false;
	
	JCheckBox Enreg100Check = new JCheckBox("Enreg 100%");
	
	BufferedImage image;

	// Used to describe the page orientation & margins. The default is portrait.

	PageFormat pageFormat = new PageFormat();

	// A Java print job describes what possibly many documents are to be printed
	// together and
	// their print settings.

	PrinterJob printerJob = PrinterJob.getPrinterJob();

	// A frame used to view the drawn image.

	JFrame view;

	/**
	 * Host window, also the source of the shadow flag read and toggled by the renderer and the
	 * buttons.
	 */
	Herald8 h;

	// Obligatoire Constructeur
	public printer2(Frame Parent) {
		// Throws ClassCastException if the frame passed in is not a Herald8.
		h = (Herald8) Parent;
		// Shadow starts on for the preview; the Fermer and Imprimer buttons switch it back off and
		// repaint the main panel.
		h.shadow=true;
		raisedbevel = BorderFactory.createRaisedBevelBorder();
		loweredbevel = BorderFactory.createLoweredBevelBorder();
		Enreg100Check.setSelected(false);
	} // end constructor

	/* Implements the Printable interface. */

	public int print(Graphics graphics, PageFormat page, int pageIndex) throws PrinterException {
		// Only the first page is drawn. Any other index reports NO_SUCH_PAGE.
		if (pageIndex == 0) { // We have only one page, and 'pageIndex' is zero-based

			// The 2D cast gives access to drawImage with an AffineTransform.
			Graphics2D g = (Graphics2D) graphics;
			// Calcul la taille visible du dessin (non base sur la largeur blason
			// mais sur la taille avec les contours
			double Wim = image.getWidth() + 40;
			double Him = image.getHeight() + 40;

			double xMargin = 0;
			double yMargin = (pageFormat.getImageableHeight() - Him / 2) / 2;
			{
				// User (0,0) is typically outside the imageable area, so we
				// must
				// translate by the X and Y values in the PageFormat to avoid
				// clipping.
				g.translate(pageFormat.getImageableX(), pageFormat.getImageableY());

				// ON GERE L orientation
				pageFormat.setOrientation(PageFormat.LANDSCAPE);
				if (pageFormat.getOrientation() == PageFormat.LANDSCAPE) {
					AffineTransform at = new AffineTransform();

					if (Herald8.TypeBl==0) at.translate( 0, -50 );

					// Points are first scaled by 0.5, then turned by 3π/2 radians (three quarters
					// of a turn) about (height/2, height/2) in page units, and finally moved 50
					// units up when TypeBl is 0, because AffineTransform applies the last
					// concatenated step first.
					at.rotate(4.71238898038469, image.getHeight() / 2.0, image.getHeight() / 2.0);
					at.scale(0.50, 0.50); // first scale
					g.drawImage(image, at, null); // at the end DRAW
													// document
				} else {
					AffineTransform at = new AffineTransform();
					if (Herald8.TypeBl==0) at.translate( 0, -50 );

					// Same half scale, without rotation.
					at.scale(0.50, 0.50); // first scale
					g.drawImage(image, at, null); // at the end DRAW
													// document
				}

			}
			// Tells the job that page 0 has content; with only index 0 accepted, the job prints a
			// single page.
			return PAGE_EXISTS; // because we have an initialized page
		} else {
			return NO_SUCH_PAGE;
		}
	}

	/**
	 * pageDialog returns the same format object on cancel and a new one on OK, so pageFormat
	 * always holds a usable format after this.
	 */
	public void pageSetup() {

		PageFormat temp = printerJob.pageDialog(pageFormat);

		pageFormat = temp;

	}

	/**
	 * Rebuilds the image field from scratch on every call, so the preview icon and the printed
	 * page reflect the current zoom, fill mode and shadow flag.
	 */
	public void setImage() {
		
		if (!ActiverClick) {
				if (Herald8.TypeBl==0){
					KZoom=1;
				}
				else{
					KZoom=0.50f;
				}
		} else {
		CalculKZoom();
		}

		aModuleSVG amodulesvg = Herald8.PanneauDessin.amodulesvg;
		aModuleSVG.PictureOUTableauSVG = false;

		if (Herald8.TypeBl==0){
			// A margin of 50 pixels is added to the scaled template size; for example a width of
			// 500 at KZoom 0.5 gives (int)250 + 50 = 300 pixels, with the cast truncating
			// fractions.
			image = new BufferedImage((int)(Herald8.LargeurBlasGabarit * KZoom) + 50, (int)(Herald8.HauteurBlasGabarit * KZoom) + 50, BufferedImage.TYPE_INT_ARGB);
		}
		else{
			// The other drawing type uses LARGORN and HAUTORN with a smaller margin of 20 pixels.
			image = new BufferedImage((int)(Herald8.LARGORN*KZoom)+20, (int)(Herald8.HAUTORN*KZoom)+20, BufferedImage.TYPE_INT_ARGB);
		}
					

		Graphics2D graph = image.createGraphics();

		graph.setPaintMode();

		graph.setBackground(Color.white);
		graph.fillRect(0, 0, image.getWidth(), image.getHeight());
		
		if (Herald8.TypeBl==0){
			AffineTransform at = new AffineTransform();
			// Scale is applied before the translation, so the 12-unit offset below is also scaled:
			// at KZoom 0.5 the drawing starts 6 pixels from the corner, inside the 50-pixel
			// margin.
			at.setToScale(KZoom, KZoom);
			graph.transform(at);
			AffineTransform translat = new AffineTransform();
			translat.setToTranslation(12, 12);
			graph.transform(translat);
		}
		
		
			// DANS BUFFER ON DESSINE SEULEMENT LES BLASONS

			if (Herald8.TypeBl==0){
				
				// The shadow is skipped for the "ecu_ai.svg" template and, where drawn, comes
				// before Dessiner so it lies beneath the drawing.
				if (!Herald8.gabarit.equals("ecu_ai.svg")){
					if (h.shadow==true) Herald8.PanneauDessin.ds.DessinOmbre(graph, h);
				}
					Herald8.PanneauDessin.ds.Dessiner(graph, h, false);
			
			}
			
			if (Herald8.TypeBl==1){
				// For this type the shadow is drawn before the zoom is applied, and only the main
				// drawing is scaled by KZoom.
				if (h.shadow==true) Herald8.PanneauDessin.ds.DessinOmbre(graph, h);
				AffineTransform at = new AffineTransform();
				at.setToScale(KZoom, KZoom);
				graph.transform(at);
					Herald8.PanneauDessin.ds.Dessiner(graph, h, false);
				}
		 
		

	}

	public void printTo() {
		
		// The job is the printerJob field, used with pageFormat. printDialog returns false on
		// cancel, and nothing is printed then. Any exception from print is reported in the main
		// window title.
		PrinterJob printerJob = this.printerJob;
		
			if (printerJob.printDialog()) {
				try {
					// Landscape is set before setPrintable so the job receives this format with
					// the printable.
					pageFormat.setOrientation(PageFormat.LANDSCAPE);
					printerJob.setPrintable(this, pageFormat);
					printerJob.print();
				} catch (Exception PrintException) {
					h.setTitle("Probleme impression : " + PrintException.getMessage());
					PrintException.printStackTrace();
				}
			}
	}

	public void preview() {
		

			// Each call creates a new frame and overwrites the view field used by the button
			// handlers.
			view = new JFrame("Imprimer");
			view.setTitle("Imprimer");
			view.setBackground(Color.white);
			view.setForeground(Color.white);
			view.setName("frame");

			view.setSize(950, 800);

			// Closing from the title bar hides and disposes the frame but, unlike the Fermer
			// button, leaves h.shadow unchanged.
			view.addWindowListener(new WindowAdapter() {
				public void windowClosing(WindowEvent evt) {
					view.setVisible(false);
					view.dispose();
				}
			});

			final JButton Degradebutton = new JButton("");
			URL imageURL;
			// Icons are resolved relative to the ClToolBarTexture class; when one is missing the
			// button stays without an icon and the lookup result is printed.
			imageURL = ClToolBarTexture.class.getResource("vertical/grad.png");

			if (imageURL != null) { // image found
				Degradebutton.setIcon(new ImageIcon(imageURL, "D\u00e9grad\u00e9"));
			} else { // no image found
				System.out.println("Erreur image " + imageURL + " ");
			}
			Degradebutton.setSize(new Dimension(20, 20));

			final JButton UniBtn = new JButton("");
			imageURL = ClToolBarTexture.class.getResource("vertical/uni.png");
			if (imageURL != null) { // image found
				UniBtn.setIcon(new ImageIcon(imageURL, "D\u00e9grad\u00e9"));
			} else { // no image found
				System.out.println("Erreur image " + imageURL + " ");
			}
			UniBtn.setSize(new Dimension(20, 20));

			final JButton TextBtn = new JButton("");
			imageURL = ClToolBarTexture.class.getResource("vertical/textur.png");
			if (imageURL != null) { // image found
				TextBtn.setIcon(new ImageIcon(imageURL, "D\u00e9grad\u00e9"));
			} else { // no image found
				System.out.println("Erreur image " + imageURL + " ");
			}

			TextBtn.setSize(new Dimension(20, 20));
			
			final JButton TextOmbre = new JButton("");
			imageURL = ClToolBarTexture.class.getResource("vertical/ombre.png");
			if (imageURL != null) { // image found
				TextOmbre.setIcon(new ImageIcon(imageURL, "Ombre"));
			} else { // no image found
				System.out.println("Erreur image " + imageURL + " ");
			}

			TextOmbre.setSize(new Dimension(20, 20));


			// GESTION FONDS GRADIENTES
			Degradebutton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					Herald8.TypeRemplir = Herald8.DEGRADE;
					Degradebutton.setBorder(loweredbevel);
					UniBtn.setBorder(raisedbevel);
					TextBtn.setBorder(raisedbevel);
					Refresh();

				}
			});
			
			// GESTION FONDS UNIES
			UniBtn.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					Herald8.TypeRemplir = Herald8.UNI;

					Degradebutton.setBorder(raisedbevel);
					UniBtn.setBorder(loweredbevel);
					TextBtn.setBorder(raisedbevel);
					Refresh();

				}
			});
			
			// GESTION FONDS TEXTURES
			TextBtn.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {

					Herald8.TypeRemplir = Herald8.TEXTURE;
					Degradebutton.setBorder(raisedbevel);
					UniBtn.setBorder(raisedbevel);
					TextBtn.setBorder(loweredbevel);
					Refresh();

				}
			});

			// GESTION OMBRE
			TextOmbre.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					// Toggles the shared shadow flag and shows its state through the bevel, then
					// re-renders so the preview matches.
					h.shadow = !h.shadow;
					if (h.shadow==true) TextOmbre.setBorder(loweredbevel);
					else TextOmbre.setBorder(raisedbevel);
					Refresh();

				}
			});




			Enreg100Check.setPreferredSize(new Dimension(70, 20));
			Enreg100Check.addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent e) {


				}
			});

			final JButton EnregPngbutton = new JButton("O.K.");
			EnregPngbutton.setPreferredSize(new Dimension(100, 40));
			EnregPngbutton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {

					view.setVisible(false);
					printTo();
					
			
				}
			});

			final JButton printbutton = new JButton("Imprimer");
			printbutton.setPreferredSize(new Dimension(100, 40));
			printbutton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {

					// printTo() opens the modal print dialog after the frame is gone; the shadow
					// is reset and the main panel repainted only once printing returns.
					view.setVisible(false);
					view.dispose();
					printTo();
					h.shadow=false;
					Herald8.PanneauDessin.repaint();
				}
			});

			final JButton closebutton = new JButton("Fermer");
			closebutton.setPreferredSize(new Dimension(100, 40));
			closebutton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {

					view.setVisible(false);
					view.dispose();
					h.shadow=false;
					Herald8.PanneauDessin.repaint();
					
				}
			});

			contains = view.getContentPane();

			final JPanel north = new JPanel();
			north.setLayout(new BorderLayout());
			north.setBackground(Color.lightGray);

			// This GridLayout replaces the BorderLayout set above; with one row fixed, the column
			// count follows the number of added components, so all the buttons and the combo share
			// one row of equal cells.
			north.setLayout(new GridLayout(1, 2));

			north.setPreferredSize(new Dimension(h.getWidth(), 40));

			// LA COMBO
			boxZoom = new JComboBox();
			boxZoom.addItem("30%");
			boxZoom.addItem("40%");
			boxZoom.addItem("50%");
			boxZoom.addItem("75%");
			boxZoom.addItem("100%");
			boxZoom.setSize(50, 20);
			// ActiverClick is false while the initial selection is made, and the listener is
			// attached only afterwards; the defaults, 100% for TypeBl 0 and 50% otherwise, match
			// the fixed zooms used by setImage().
			ActiverClick = false;
			if (Herald8.TypeBl==0)boxZoom.setSelectedIndex(4);
			else boxZoom.setSelectedIndex(2);
			ActiverClick = true;
			boxZoom.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					// A selection change fires DESELECTED for the old item and SELECTED for the
					// new one; filtering on SELECTED gives one refresh per change.
					if (e.getStateChange() == ItemEvent.SELECTED) {
						int IndexBox = boxZoom.getSelectedIndex();
						switch (IndexBox) {
						case 0:
							KZoom = 0.3f;
							break;
						case 1:
							KZoom = 0.4f;
							break;
						case 2:
							KZoom = 0.5f;
							break;
						case 3:
							KZoom = 0.75f;
							break;
						case 4:
							KZoom = 1f;
							break;
						case 5:
							KZoom = 2f;
							break;
						case 6:
							KZoom = 3f;
							break;
						}

						if (ActiverClick) {
					
							Refresh();

						}

					}
				} // fin itemstatchanged

			});
	
			// The zoom combo is shown only for TypeBl 0; for the other type the zoom stays at its
			// default.
			if (Herald8.TypeBl==0)	north.add(boxZoom);
			
			north.add(Degradebutton);
			north.add(UniBtn);
			north.add(TextBtn);
			north.add(TextOmbre);
			north.add(printbutton);

			north.add(closebutton);

			contains.add(north, BorderLayout.NORTH);

			center = new JPanel();

			// Builds the icon from the image already rendered by setImage().
			imageicon = new ImageIcon(image);
			previewButton = new JButton(imageicon);
			if (Herald8.TypeBl==0){
				// The button size follows the template at full size plus 30, whatever the zoom;
				// for the other type it is half of LARGORN and HAUTORN plus 4.
				previewButton.setPreferredSize(new Dimension(Herald8.LargeurBlasGabarit+30, Herald8.HauteurBlasGabarit+30));
			}
			else{
				previewButton.setPreferredSize(new Dimension(Herald8.LARGORN/2+4, Herald8.HAUTORN/2+4));
			}
			
			previewButton.setBackground(Color.white);
			center.add(previewButton);

			scrolllist = new JScrollPane(center);

			contains.add(scrolllist, BorderLayout.CENTER);

			view.setVisible(true);

			// Centering runs after setVisible because the viewport and scrollbar ranges are known
			// only once the frame has been laid out.
			Rectangle bounds = scrolllist.getViewport().getViewRect();

			JScrollBar horizontal = scrolllist.getHorizontalScrollBar();
			// Scrolls to the middle: with a maximum of 1000 and a visible width of 900, the value
			// becomes (1000 - 900) / 2 = 50.
			horizontal.setValue((horizontal.getMaximum() - bounds.width) / 2);
			
			JScrollBar vertical = scrolllist.getVerticalScrollBar();
			vertical.setValue((vertical.getMaximum() - bounds.height) / 2);
			
			// For TypeBl 0 the vertical position is reset to the top so the upper part of the
			// drawing is visible.
			if(Herald8.TypeBl==0)vertical.setValue(0);
	}

	/**
	 * Re-renders with the zoom read from the combo, since ActiverClick is true by now, reuses the
	 * same ImageIcon instance with the new image, and re-centers; the button is hidden during the
	 * update and shown again at the end.
	 */
	private void Refresh(){
		previewButton.setVisible(false);
		setImage();
		imageicon.setImage(image);
		previewButton.setIcon(imageicon);
		
		Rectangle bounds = scrolllist.getViewport().getViewRect();
		JScrollBar horizontal = scrolllist.getHorizontalScrollBar();
		horizontal.setValue((horizontal.getMaximum() - bounds.width) / 2);
		JScrollBar vertical = scrolllist.getVerticalScrollBar();
		vertical.setValue((vertical.getMaximum() - bounds.height) / 2);
		if(Herald8.TypeBl==0)vertical.setValue(0);
		previewButton.setVisible(true);

	}
	
	/**
	 * Same index-to-zoom mapping as the combo listener; with no selection the index is -1 and
	 * KZoom keeps its value.
	 */
	private void CalculKZoom() {
		int IndexBox = boxZoom.getSelectedIndex();
		switch (IndexBox) {
		case 0:
			KZoom = 0.3f;
 
			break;
		case 1:
			KZoom = 0.4f;
			break;
		case 2:
			KZoom = 0.5f;
			break;
		case 3:
			KZoom = 0.75f;
			break;
		case 4:
			KZoom = 1f;
			break;
		case 5:
			KZoom = 2f;
			break;
		case 6:
			KZoom = 3f;
			break;
		}
	}
	
	/**
	 * Re-renders the image, then asks for a PNG file name in the exportpng folder under the user's
	 * documents directory and writes the image there.
	 */
	private void EnregistreurPng(final boolean TailleReduite) {
		Enreg=true;
		
		setImage(); // genere le buffereq image avec KZoom et
							// LargeurBlasGabarit.. gerant les ombres
							// textures...
		
		Herald8.PanneauDessin.setlwn(h.c);

		 h.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

		final JFileChooser chooser = new JFileChooser();

		// Nom du fichier par defaut : exportpng/<nom du blason>.png

		chooser.setCurrentDirectory(new File(Herald8.baseDirMesDocuments.toString() + "/exportpng"));
		String s2 = Herald8.name.getName();
		String s3 = Herald8.name.getName().toLowerCase();

		// Extension checks use the lower-cased copy, but the cut is made on the original name, so
		// "Lion.SVG" becomes "Lion.png" and "lion.ai" (7 chars, minus 3) becomes "lion.png".
		if (s3.toLowerCase().endsWith(".ai"))
			s2 = s2.substring(0, s2.length() - 3);
		if (s3.toLowerCase().endsWith(".svg"))
			s2 = s2.substring(0, s2.length() - 4);
		if (!(s3.toLowerCase().endsWith(".png")))
			s2 = s2 + ".png";

		File f2 = new File(Herald8.baseDirMesDocuments.toString() + "/exportpng", s2);

		chooser.setSelectedFile(f2);
		// Creation du filtre Sauvegarde fichiers *.png
		final FileFilter jpg = new filtre("Images PNG", ".png");
		chooser.addChoosableFileFilter(jpg);

		// TITRE DU CHOOSER
		chooser.setDialogTitle("Enregistrer un blason en PNG");

		chooser.setMultiSelectionEnabled(false);

		int r = chooser.showSaveDialog(h);

		if (r == JFileChooser.APPROVE_OPTION) {

			chooser.getSelectedFile();
			// The whole chosen path is lower-cased before the extension is fixed, so
			// "C:/Docs/Lion.SVG" is saved as "c:/docs/lion.png".
			String s = chooser.getSelectedFile().getAbsolutePath().toLowerCase();
			// s correspond au chemin absolu
			if (s.toLowerCase().endsWith(".ai"))
				s = s.substring(0, s.length() - 3);
			if (s.toLowerCase().endsWith(".svg"))
				s = s.substring(0, s.length() - 4);
			if (!(s.toLowerCase().endsWith(".png")))
				s = s + ".png";
			File outputFile = new File(s);
	
			int x = 0;
			int y = image.getHeight() - 1;

							/* 
							 * Sauvegarde  
							 */
					BufferedImage B1 = imageToBufferedImage(image);
							
							// I/O errors and any other exception both show the target file in the
							// window title; only the second case also prints a stack trace.
							try {
								EnregPNG enregpng = new EnregPNG();
								enregpng.SavePNG(B1,outputFile);
								h.setTitle(outputFile.getName() + " enregistr\u00e9");

							} catch (IOException io) {
								h.setTitle("Probleme E/S pour " + outputFile.toString());
							} catch (Exception e) {
								h.setTitle("Probleme E/S pour " + outputFile.toString());
								e.printStackTrace();
							}

		} // FIN ENREG
		
		System.gc();

	}

	/**
	 * Converts a given Image into a BufferedImage
	 *
	 * @param image
	 *            The Image to be converted
	 * @return The converted BufferedImage
	 */
	public static BufferedImage imageToBufferedImage(Image image) {

		// Copies the image into a new ARGB image that is first cleared to fully transparent.
		// getWidth(null) returns -1 for an image that is not loaded yet, and BufferedImage rejects
		// that size; a BufferedImage argument always has its size known.
		BufferedImage bufferedImage = new BufferedImage(image.getWidth(null), image.getHeight(null),
				BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2 = bufferedImage.createGraphics();
		g2.setBackground(new Color(0, 0, 0, 0));
		g2.clearRect(0, 0, image.getWidth(null), image.getHeight(null));

		g2.drawImage(image, 0, 0, null);
		g2.dispose();
		return bufferedImage;
	}

	/**
	 * Required by the ItemListener interface; nothing registers this object as a listener in this
	 * class.
	 */
	@Override
	public void itemStateChanged(ItemEvent e) {
	}

} // end class printer2
