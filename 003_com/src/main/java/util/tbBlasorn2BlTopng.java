/*
 * Converts coat-of-arms SVG files listed in an Access database into PNG images.
 * ConvertirBlSVGenPNG opens the connection with Ouvrir and sets the input and output folders.
 * LectureBlasons then walks the NomFam rows by name. For each non-empty file name whose SVG
 * exists, it fills the shared static fields inNameSVG and outNamePNG and calls loadImage, which
 * renders the SVG through Herald8's drawing panel onto a white image and saves it. The connection
 * lives in the static conBr and is closed once the walk ends; the remaining helpers read
 * result-set columns and reshape paths.
 */
package util;

import herald.Herald8;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.swing.JOptionPane;

public class tbBlasorn2BlTopng {

	/**
	 * Set by Ouvrir and read by LectureBlasons; it stays open for one conversion only, since
	 * ConvertirBlSVGenPNG closes it in its finally block.
	 */
	public static Connection conBr=null ;
	static String baseDirBl;
	static String baseDirPNG;
	/**
	 * cptSVG counts rows with a non-empty file name; cptSVGWeb counts only those whose SVG file
	 * was found. Both are static and never reset, so a second conversion in the same run adds to
	 * the earlier totals.
	 */
	static int cptSVG=0;
	static int cptSVGWeb=0;
	/**
	 * LectureBlasons writes this pair just before each loadImage call, and loadImage reads it, so
	 * loadImage must only run after both are set.
	 */
	static File inNameSVG;
	static File outNamePNG;


	public static void main(String[] args) {

	}

	
	public static void ConvertirBlSVGenPNG(Herald8 h) {
 
		// Without a connection there is nothing to read, so the method stops before the folders
		// are even set.
		if (!Ouvrir())
			return;
		
		System.out.println("bon Ouvrir ()");

		baseDirBl = new String("C:/Users/utilisateur/Documents/genheral/images");;//répertoire des fichiers.svg
		baseDirPNG = new String("C:/Users/utilisateur/Documents/genheral/exportpng");;//répertoire des fichiers.png

		
		// The finally closes conBr even when LectureBlasons throws an unchecked exception; SQL
		// errors are already handled inside it.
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
			
			String Query ="Select * from NomFam  " ;
			Query=Query+" order by Nom " ;
			try {
				stmt=conBr.createStatement();
				Myrs=stmt.executeQuery(Query);
				// Each row is handled on its own: a missing SVG is skipped without stopping the
				// loop, and write errors are caught in loadImage.
				while (Myrs.next()){	

					// lire le nom de fichier tel quel
					String NomFichierSVG = RsStringNomFichier(Myrs,"NomFichier");
					if (!NomFichierSVG .equals("")) {
						cptSVG++;
						// Drops the last four characters and adds .png, so "Dupont.SVG" gives
						// "dupont.png". A name shorter than four characters keeps it all.
						String NomFichierPNG=(NomFichierSVG.length()>=4 ? NomFichierSVG.substring(0, NomFichierSVG.length()-4) : NomFichierSVG)+".png";
						// Only the PNG name is lowercased; the SVG name is used exactly as read
						// from the column.
						NomFichierPNG=NomFichierPNG.toLowerCase();
						inNameSVG=new File(baseDirBl+"/"+NomFichierSVG);
						outNamePNG=new File(baseDirPNG+"/"+NomFichierPNG);

						System.out.println("inNameSVG"+inNameSVG);
						System.out.println("outNamePNG"+outNamePNG);
						
						// isFile is false for directories and missing paths, so cptSVGWeb counts
						// only files actually handed to loadImage.
						if (inNameSVG.isFile()) {
							loadImage(h);
							cptSVGWeb++;
						}

					}
				}//while (Myrs.next()){
				Myrs.close();
			}
			catch (SQLException e) {
				// Any SQL error ends the whole walk; the dialog shows the message followed by the
				// query text, and the counts are still printed afterwards.
				JOptionPane.showMessageDialog(null,"Erreur "+e.getMessage()+" "+Query,"connexion",JOptionPane.WARNING_MESSAGE);
			}
			finally {
				try { if (stmt != null) stmt.close(); } catch (SQLException e) { System.out.println(e.getMessage()); }
			}
			System.out.println("cptSVG "+cptSVG);
			System.out.println("cptSVGWeb "+cptSVGWeb);

	}
			
		public static void loadImage(Herald8 h) {


				 System.out.println(" f="+inNameSVG.getName());

				// These Herald8 statics are overwritten for every image, so the export does not
				// depend on what the editor last left in them; they also stay changed after the
				// export.
				Herald8.shadow = false; 
				int largeur=0;
				int hauteur=0;
				BufferedImage MonImage = null;
				// ne garder que les .svg 
				if (inNameSVG.toString().toLowerCase().endsWith("svg")) {
					//exporter le blason situé dans le carré
					largeur=(Herald8.LargeurBlasGabarit/2)+10;
					hauteur=(Herald8.HauteurBlasGabarit/2)+2;
					MonImage = new BufferedImage(largeur, hauteur, BufferedImage.TYPE_INT_ARGB);
					
					// fond blanc
					Graphics2D gg = (Graphics2D) MonImage.getGraphics();
					gg.setColor(Color.WHITE);
					// The extra pixel on each side is clipped, so the fill covers the whole image.
					gg.fillRect(0, 0, MonImage.getWidth() + 1, MonImage.getHeight() + 1);

					if (inNameSVG.exists()) {
						Herald8.docouapp="doc";
						Herald8.TypeOuv=0;
						Herald8.TypeRemplir=Herald8.UNI;
						Herald8.Pal=2;
						// MonImage and its size are passed in, and MonImage is what gets saved
						// below, so whatever the loader draws into it ends up in the PNG.
						Herald8.PanneauDessin.amodulesvg.LoadPictureBlasonSVG(0,inNameSVG,inNameSVG.getName(),MonImage,largeur,hauteur,true);
						}
					
		
					// enregistrer l'image BL ou ornement au format png

					try{
						                          
				
						// ecriture dans le fichier
						EnregPNG enregpng = new EnregPNG();

						// Both catches only retitle the window h, so a failed write leaves the
						// loop running; the second also catches unchecked exceptions and prints
						// their stack trace.
						enregpng.SavePNG (MonImage, outNamePNG);

					} 
					catch  ( IOException io) {
						h.setTitle("Probleme E/S pour "+outNamePNG.toString());
					}
				
					catch (Exception e) {
						h.setTitle("Probleme E/S pour "+outNamePNG.toString());
						e.printStackTrace();						
					}
					
				
				}


		}
	
	/**
	 * Copies an AWT image onto a new ARGB image over a fully transparent background. Width and
	 * height must already be known: an image still loading reports -1, and the BufferedImage
	 * constructor then throws.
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
	 * Returns the column as trimmed text ready to sit inside a quoted SQL literal. Each single
	 * quote is doubled and each backquote becomes two single quotes, so "l'Ain" gives "l''Ain".
	 * SQL NULL and read errors both give "".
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
	 * Reads the column the same way as RsString but without doubling quotes, because the value is
	 * used as a file name; NULL or an error gives "".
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
	 * SQL NULL and read errors both give 0, so a stored 0 cannot be told apart from them.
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
	 * Turns a label into a lowercase file-name stem: accented vowels and ç lose their accents,
	 * spaces and punctuation become underscores, and double quotes and newlines are dropped. The
	 * dot is replaced too, so "Saint-Étienne (ville).svg" becomes "saint-etienne__ville__svg",
	 * with the hyphen kept.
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
	 * Returns true only when the database file exists and getConnection succeeds. A failed driver
	 * load is logged, but the connection is still tried; when the result is false, conBr keeps its
	 * previous value.
	 */
	public static boolean Ouvrir() {

		boolean test=false ;
		String NomBaseGen = new String("C:/Users/utilisateur/Documents/genheral/mdb/blasorn2ex.mdb");
		File ff=new File(NomBaseGen);
		if (ff.isFile()){
				
				String driver="com.valsalia.sql.access.AccessDriver" ;
			
				// The canonical path is rebuilt with '/' separators for the URL, so C:\base\x.mdb
				// gives jdbc:access:/C:/base/x.mdb.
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
	 * Splits the canonical path at each platform separator and joins the pieces with c. An
	 * IOException from getCanonicalPath is printed and "" is returned.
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
	 * Splits the path the same way but joins with two backslash characters, so C:\a\b.mdb becomes
	 * C:\\a\\b.mdb; an IOException again gives "".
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
