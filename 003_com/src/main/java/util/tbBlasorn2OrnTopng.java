/*
 * Converts the ornament SVG files named in an Access database into PNG images that include a
 * shadow. ConvertirOrnSVGenPNG connects through Ouvrir and sets the folders. LectureBlasons reads
 * only the NomFam rows where at least one of Ornement, Devise or cri is not null. For each
 * existing SVG, loadImage loads the file into Herald8's drawing panel, paints the shadow and then
 * the drawing at half scale onto a white image, and saves it. Shared static fields carry the
 * connection, the current file pair and the counters between the methods.
 */
package util;

import herald.Herald8;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.swing.JOptionPane;

import svg.aModuleSVG;

public class tbBlasorn2OrnTopng {

	/**
	 * Opened by Ouvrir, used by LectureBlasons and closed in the finally of ConvertirOrnSVGenPNG,
	 * so any later use needs a fresh Ouvrir.
	 */
	public static Connection conBr=null ;
	static String baseDirBl;
	static String baseDirPNG;
	static int cptSVG=0;
	/**
	 * cptSVG counts rows with a file name, and cptSVGWeb counts those whose SVG exists. Nothing
	 * resets these static totals, so repeated conversions keep adding up.
	 */
	static int cptSVGWeb=0;
	static File inNameSVG;
	/**
	 * The current input and output pair, set per row by LectureBlasons right before loadImage
	 * reads it.
	 */
	static File outNamePNG;


	public static void main(String[] args) {

	}
	public static void ConvertirOrnSVGenPNG(Herald8 h) {
		 
		// If the database cannot be opened, the conversion stops here and nothing is written.
		if (!Ouvrir())
			return;
		
		System.out.println("bon Ouvrir ()");

		baseDirBl = new String("C:/Users/utilisateur/Documents/genheral/ornements");;//répertoire des fichiers.svg
		baseDirPNG = new String("C:/Users/utilisateur/Documents/genheral/exportpng");;//répertoire des fichiers.png

		
		// Closing in finally releases the connection even when an unchecked exception escapes the
		// walk.
		try {
			LectureBlasons(h);
		} finally {
			try { conBr.close(); } catch (SQLException e) { System.out.println(e.getMessage()); }
		}
		
		System.out.println("Terminé");		
		return ;
	}
	

	
		public static void LectureBlasons(Herald8 h)
		{

			ResultSet Myrs = null;
			Statement stmt = null;
			
			int cpt=0;
			String Query ="Select * from NomFam  " ;
			// Rows where Ornement, Devise and cri are all null are never read. Sorting by Nom
			// fixes the order in which files are converted and logged.
			Query=Query+" where (Ornement IS NOT NULL OR Devise IS NOT NULL OR cri IS NOT NULL )  " ;
			Query=Query+" order by Nom " ;
			System.out.println("Query"+Query);

			try {
				stmt=conBr.createStatement();
				Myrs=stmt.executeQuery(Query);
				while (Myrs.next()){	
					// cpt counts every selected row, but it is local and never printed.
					cpt++;
					// nom de fichier lu tel quel
					String NomFichierSVG = RsStringNomFichier(Myrs,"NomFichier");
					
					if (!NomFichierSVG .equals("")) {
						cptSVG++;
						// Drops the last four characters and adds .png, so "Ecu.SVG" gives
						// "ecu.png". Names shorter than four characters are kept whole.
						String NomFichierPNG=(NomFichierSVG.length()>=4 ? NomFichierSVG.substring(0, NomFichierSVG.length()-4) : NomFichierSVG)+".png";
						// The stem keeps the SVG name up to its last four characters and is then
						// lowercased; the input name itself is left unchanged.
						NomFichierPNG=NomFichierPNG.toLowerCase();
						inNameSVG=new File(baseDirBl+"/"+NomFichierSVG);
						outNamePNG=new File(baseDirPNG+"/"+NomFichierPNG);

						System.out.println("inNameSVG"+inNameSVG);
						System.out.println("outNamePNG"+outNamePNG);
						
						// cptSVGWeb rises for every existing file passed on, including files
						// loadImage abandons after a load error.
						if (inNameSVG.isFile()) {
							loadImage(h);
							cptSVGWeb++;
						}
					
					}
				}//while (Myrs.next()){
				Myrs.close();
			}
			catch (SQLException e) {
				// An SQL error ends the walk and shows the message with the query; the finally
				// below still closes both objects.
				JOptionPane.showMessageDialog(null,"Erreur "+e.getMessage()+" "+Query,"connexion",JOptionPane.WARNING_MESSAGE);
			}
			finally {
				// Closing again is harmless when the loop already closed the result set, since
				// JDBC makes close on a closed ResultSet a no-op; close errors here are ignored.
				try {
					if (Myrs!=null) Myrs.close();
				} catch (SQLException e) {
				}
				try {
					if (stmt!=null) stmt.close();
				} catch (SQLException e) {
				}
			}
			System.out.println("cptSVG "+cptSVG);
			System.out.println("cptSVGWeb "+cptSVGWeb);

	}
			
		public static void loadImage(Herald8 h) {


				 System.out.println(" f="+inNameSVG.getName());


					// Shadow is turned on here, whereas the coat-of-arms export turns it off. Like
					// the other Herald8 statics set below, it stays changed after the export.
					Herald8.shadow = true;
					int largeur=0;
					int hauteur=0;
					BufferedImage MonImage = null;
					// ne garder que les .svg 
					if (inNameSVG.toString().toLowerCase().endsWith("svg")) {
						// The image is the full template size plus 2 pixels, so a 400 by 480
						// template gives 402 by 482.
						largeur=Herald8.LargeurBlasGabarit+2;
						hauteur=Herald8.HauteurBlasGabarit+2;
						MonImage = new BufferedImage(largeur, hauteur, BufferedImage.TYPE_INT_ARGB);
						
						// fond blanc
						Graphics2D gg = (Graphics2D) MonImage.getGraphics();
						gg.setColor(Color.WHITE);
						gg.fillRect(0, 0, MonImage.getWidth() + 1, MonImage.getHeight() + 1);

						if (inNameSVG.exists()) {
							Herald8.docouapp="doc";
							Herald8.TypeOuv=1;
							try {
								// The SVG is loaded into the shared drawing panel, not into
								// MonImage; the image is painted further down from the panel's
								// state.
								Herald8.PanneauDessin.loadOrnSVG(4, inNameSVG, inNameSVG.getName().toString(), 1,true);
							} catch (IllegalArgumentException e) {
								h.setTitle("Probleme E/S pour "+inNameSVG.toString());
								return;
							}
							aModuleSVG.PictureOUTableauSVG = false;

						// enregistre l'ornement modifier avec l'ombrage en PNG
						Graphics2D graph = MonImage.createGraphics();
						// A second Graphics paints the white background again, so the drawing
						// starts from a fully white image.
						graph.setPaintMode();
						graph.setBackground(Color.white);
						graph.fillRect(0, 0, MonImage.getWidth(), MonImage.getHeight());	
						// dessiner à l'échelle 1/2
							AffineTransform at=new AffineTransform(); 
							// Scaling by 0.5 draws panel coordinates at half size, so a point at
							// (300, 200) lands at pixel (150, 100).
							at.setToScale(0.5,0.5);
							graph.transform(at);
							// dessiner l'ombrage					
							Herald8.PanneauDessin.ds.DessinOmbre(graph,h);
							Herald8.PanneauDessin.ds.Dessiner(graph,h,false);
						
			
							// enregistrer l'image BL ou ornement au format png

							try{
								                          
						
								// ecriture dans le fichier
								EnregPNG enregpng = new EnregPNG();

								// Write failures only retitle h, and unchecked ones also print a
								// stack trace; in both cases the walk goes on to the next row.
								enregpng.SavePNG (MonImage, outNamePNG);

							} 
							catch  ( IOException io) {
								h.setTitle("Probleme E/S pour "+outNamePNG.toString());
							}
						
							catch (Exception e) {
								h.setTitle("Probleme E/S pour "+outNamePNG.toString());
								e.printStackTrace();						
							}
						
						}//exist
					}// svg

			return;
		}
	
	/**
	 * Copies the image onto a transparent ARGB canvas of the same size. The size must already be
	 * known, since -1 from a still-loading image makes the constructor throw.
	 */
	public static BufferedImage imageToBufferedImage(Image image) {

	    BufferedImage bufferedImage = new BufferedImage(image.getWidth(null),
	            image.getHeight(null), BufferedImage.TYPE_INT_ARGB);
	    Graphics2D g2 = bufferedImage.createGraphics();
	    g2.setBackground(new Color(0, 0, 0, 0));
	    g2.clearRect(0, 0, image.getWidth(null), image.getHeight(null));
	    g2.drawImage(image, 0, 0, null);
	    g2.dispose();

	    return bufferedImage;
	}
	
	/**
	 * Trims the column and escapes it for a quoted SQL literal: ' becomes '', and ` also becomes
	 * '', so "d`Arc" gives "d''Arc". NULL or a read error yields "".
	 */
	public static String RsString (ResultSet MonRs,String MonChamp) {
		String MonResultat="" ;
		try {
			MonResultat = MonRs.getString(MonChamp) ;
	        if (MonRs.wasNull()) MonResultat="" ;
	        MonResultat=MonResultat.trim();// car après il faut replaceAll
	        // Enlever les ' pour écrire dans la base de donnees access
	        MonResultat=MonResultat.replaceAll("'","''") ;
	        MonResultat=MonResultat.replaceAll("`","''") ;


	        
	        
		} 
		catch (SQLException e) {System.out.println("erreur ="+e.toString()+" pour "+MonChamp);
		}
		return MonResultat;
	}
	
	/**
	 * Returns the trimmed text as stored, with no escaping, for building file paths; NULL or a
	 * read error yields "".
	 */
	public static String RsStringNomFichier (ResultSet MonRs,String MonChamp) {
		String MonResultat="" ;
		try {
			MonResultat = MonRs.getString(MonChamp) ;
	        if (MonRs.wasNull()) MonResultat="" ;
	        MonResultat=MonResultat.trim();
		} 
		catch (SQLException e) {System.out.println("erreur ="+e.toString()+" pour "+MonChamp);
		}
		return MonResultat;
	}	
	
	/**
	 * Returns 0 both for SQL NULL and after a read error.
	 */
	public static int RsInt (ResultSet MonRs,String MonChamp) {
		int MonResultat=0 ;
		try {MonResultat = MonRs.getInt(MonChamp) ;
        if (MonRs.wasNull()) MonResultat=0 ;
		} 
		catch (SQLException e) {System.out.println("erreur ="+e.toString()+" pour "+MonChamp);
		}
		return MonResultat;
	}
	
	/**
	 * Builds a lowercase file-name stem. Accents are removed from é è ê à â î ï ù and ç, spaces
	 * and punctuation including the dot become underscores, and double quotes and newlines are
	 * removed. "Tour d'Auvergne, 1" becomes "tour_d_auvergne__1".
	 */
	private static String RemplacerCarSpeciaux(String LeChamp) {
		String LeNomFichier = new String (LeChamp.toLowerCase());
		LeNomFichier = LeNomFichier.replace("`", "_");
		LeNomFichier = LeNomFichier.replace("'", "_");
		LeNomFichier = LeNomFichier.replace("é", "e");
		LeNomFichier = LeNomFichier.replace("è", "e");
		LeNomFichier = LeNomFichier.replace("à", "a");
		LeNomFichier = LeNomFichier.replace(" ", "_");
		LeNomFichier = LeNomFichier.replace("ê", "e");
		LeNomFichier = LeNomFichier.replace("â", "a");
		LeNomFichier = LeNomFichier.replace("(", "_");
		LeNomFichier = LeNomFichier.replace(")", "_");
		LeNomFichier = LeNomFichier.replace("î", "i");
		LeNomFichier = LeNomFichier.replace("ù", "u");
		LeNomFichier = LeNomFichier.replace("ï", "i");
		LeNomFichier = LeNomFichier.replace("i", "i");

		LeNomFichier = LeNomFichier.replace("ç", "c");
		LeNomFichier = LeNomFichier.replace(",", "_");
		LeNomFichier = LeNomFichier.replace("*", "_");
		LeNomFichier = LeNomFichier.replace("<", "_");
		LeNomFichier = LeNomFichier.replace(">", "_");
		LeNomFichier = LeNomFichier.replace(",", "_");
		LeNomFichier = LeNomFichier.replace(";", "_");
		LeNomFichier = LeNomFichier.replace("\"", "");
		LeNomFichier = LeNomFichier.replace("\n", "");
		LeNomFichier = LeNomFichier.replace(".", "_");
		return LeNomFichier;
	}

	/**
	 * Returns true only if the file exists and getConnection succeeds; a driver load failure is
	 * just logged. When the result is false, conBr is left as it was.
	 */
	public static boolean Ouvrir() {

		boolean test=false ;
		String NomBaseGen = new String("C:/Users/utilisateur/Documents/genheral/mdb/blasorn2ex.mdb");
		File ff=new File(NomBaseGen);
		if (ff.isFile()){
				
				String driver="com.valsalia.sql.access.AccessDriver" ;
			
				// The URL path uses '/' between its parts, whatever the platform separator is.
				String LeRep = NouveauDBQ(ff,'/');
				String url="jdbc:access:/"+LeRep ;		
				try {Class.forName(driver);
				}catch (ClassNotFoundException e) {
					System.out.println("Impossible to load the driver  "+driver+" " +ff);
					test=false;
				}		
				try {
					conBr=DriverManager.getConnection(url,"","<mot_de_passe>");
					test=true;
				}
				catch (SQLException e) {
					System.out.println("Impossible connexion data base : "+ff.getName()+" "+e.getMessage());
					test=false;
				}
		}
		
		return test;
			
	}


	/**
	 * Walks the canonical path one separator at a time, appending each segment followed by c, then
	 * the last segment. On a system whose separator is '/', "/data/x.mdb" with c='/' comes back
	 * unchanged, because the empty first segment still adds c. An IOException leaves "".
	 */
	public static String NouveauDBQ(File basefile,char c){
		  String p="";
		  String p2="";
		  String s= File.separator;
		  try {
				p = basefile.getCanonicalPath();				
				int pos = 0;
				for (pos=p.indexOf(s);(pos !=-1);pos=p.indexOf(s)){
				  p2=p2+p.substring(0,pos)+c;
				  p=p.substring(pos+1);
				}
				p2=p2+p;							
		  }
		  catch (IOException e) {
			System.out.println(e.getMessage());
		  }
		  return p2;
		 }	
	
	/**
	 * Walks the path the same way but joins the parts with two backslashes, so C:\base\x.mdb gives
	 * C:\\base\\x.mdb; an IOException gives "".
	 */
	public static String NouveauDBQ(File basefile){
		  String p="";
		  String p2="";
		  String s= File.separator;
		  try {
				p = basefile.getCanonicalPath();				
				int pos = 0;
				for (pos=p.indexOf(s);(pos !=-1);pos=p.indexOf(s)){
				  p2=p2+p.substring(0,pos)+"\\\\";
				  p=p.substring(pos+1);
				}
				p2=p2+p;										
		  }
		  catch (IOException e) {
			System.out.println(e.getMessage());
		  }
		  return p2;
		 }	
	
}
