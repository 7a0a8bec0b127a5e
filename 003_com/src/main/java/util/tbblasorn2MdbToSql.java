/*
 * Turns the NomFam table of a local database into a SQL script file. main opens the JDBC
 * connection and the shared writer out, in that order, and then calls LectureBlasons.
 * LectureBlasons writes a DROP and CREATE for blasons10, followed by one INSERT header whose value
 * tuples come from the NomFam rows sorted by Nom, and closes the writer at the end. RsString
 * escapes each text value before it goes between quotes, and the PNG name is derived from
 * NomFichier.
 */
package util;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.swing.JOptionPane;

public class tbblasorn2MdbToSql {
	/**
	 * Set by Ouvrir; LectureBlasons uses it without checking, so main stops early when Ouvrir
	 * returns false.
	 */
	public static Connection conBr = null;
	
	public static void main(String[] args) {
		System.out.println("démarre");
		boolean ok=Ouvrir();
		if (ok==false) return;
		System.out.println("bon Ouvrir ()");
		
		//crée le fichier de sortie
		File outputFile = new File("C:/Users/utilisateur/Documents/genheral/mdb/blasorn2ex.sql");
		try {
			out = new BufferedWriter(new FileWriter(outputFile));
		} catch (IOException e) { e.printStackTrace();
			return;
		}
		
		
		
		LectureBlasons();
		
		System.out.println("Terminé");
		
	}
	//======================================
	static BufferedWriter out;
	//======================================
    private static void Ecrire(String Ligne){
		// Adds no line break of its own and flushes on each call, so every written line appears in
		// the file at once; I/O errors are printed and then ignored.
		try {
			out.write(Ligne);
			out.flush();
		} catch (IOException e) {
			System.out.println(e.getMessage());
		}
	}
    //======================================
	private static void Fermer(){
		try {
			out.flush();
			out.close();
		} catch (IOException e) {
			System.out.println(e.getMessage());
		}
	}
	//======================================
		public static void LectureBlasons(){
			ResultSet Myrs=null;
			Statement stmt=null;
			String Ligne="";

			// The DROP comes before the CREATE so that running the script again replaces an
			// existing blasons10 table.
			Ligne+="DROP TABLE IF EXISTS `blasons10`;\nCREATE TABLE IF NOT EXISTS `blasons10` (\n"
					+"`id` INTEGER UNSIGNED NOT NULL AUTO_INCREMENT PRIMARY KEY,\n"
					+"`nom` varchar(100) NOT NULL,\n"
					+"`nomfichier` varchar(100) NOT NULL,\n"
					+"`blason` text NOT NULL,\n"
					+"`devise` text NOT NULL,\n"
					+"`cri` text NOT NULL,\n"
					+"`ornement` text NOT NULL,\n"
					+"`nomfichierpng` varchar(100) NOT NULL,\n"
					+"   `relief` tinyint(4) NOT NULL DEFAULT 0,\n"

					+"  `webnfsvg` text NOT NULL,\n"
					+" `webobj` text NOT NULL,\n"
					+" `webstl` text NOT NULL,\n"
					+" `webpng` text NOT NULL,\n"
					+" `webjpg` text NOT NULL,\n"
					+" `jsrelief` int(4) NOT NULL,\n"
					+" `jshach` int(4) NOT NULL,\n"

					+" `updated_at` datetime NOT NULL DEFAULT current_timestamp(),\n"
					+" `sousrep` varchar(100) NOT NULL,\n"
					+" `nickname` varchar(100) NOT NULL,\n"
					+" `riestap` tinyint(4) NOT NULL DEFAULT 0,\n"
					+" `publier` tinyint(4) NOT NULL\n"
					+") ENGINE=MyISAM DEFAULT CHARSET=latin1;\n\n";


			Ecrire(Ligne+"\n");

			// Only the column list is written here; each row read below adds one tuple to this
			// single VALUES clause.
			Ligne="INSERT INTO `blasons10` (";

			Ligne+="`nom`,`nomfichier`,`blason`,`devise`,`cri`,`ornement`,`nomfichierpng`, `relief` ,\n"

                   +"  `webnfsvg`,\n"
				   +" `webobj` ,\n"
				   +" `webstl` ,\n"
				   +" `webpng` ,\n"
				   +" `webjpg` ,\n"
				   +" `jsrelief` ,\n"
				   +" `jshach` ,\n"

				   +" `updated_at` ,\n"
				   +" `sousrep` ,\n"
				   +" `nickname` ,\n"
				   +" `riestap` ,\n"
				   +" `publier` \n";

			Ligne+=") VALUES ";

			Ecrire(Ligne+"\n");

			String Query = "Select * from NomFam  ";

			//tri par Nom
			Query=Query+" order by Nom ";	
			String F2 = "";

			int cptSVG=0;

			try {
				  stmt = conBr.createStatement();
				  Myrs=stmt.executeQuery(Query);

				  while (Myrs.next()){
					  Ligne="";
					  // A comma goes before every tuple except the first, so row one writes
					  // "(...)" and every later row writes ",(...)".
					  if (cptSVG>=1) Ligne += ",";
					  Ligne += "(" ;

					  Ligne +="'"+RsString(Myrs,"Nom")+"'," ;

					  Ligne +="'"+RsString(Myrs,"NomFichier").toLowerCase()+"'," ;

					  Ligne +="'"+RsString(Myrs,"Blason")+"'," ;

					  Ligne +="'"+RsString(Myrs,"devise")+"'," ;

					  Ligne +="'"+RsString(Myrs,"cri")+"'," ;

					  Ligne +="'"+RsString(Myrs,"ornement")+"'," ;

					  //minuscule + png
					  String NomFichierPNG=RsString(Myrs,"NomFichier");
					  //enleve le .svg remplacé par .png
					  NomFichierPNG=(NomFichierPNG.length()>=4 ? NomFichierPNG.substring(0, NomFichierPNG.length()-4) : NomFichierPNG)+".png";

					  NomFichierPNG=NomFichierPNG.toLowerCase();

					  Ligne+="'"+NomFichierPNG+"'" ;

					  // relief is written as 1, and webnfsvg gets the same PNG name as
					  // nomfichierpng.
					  Ligne+=",1,'";

					  Ligne+=NomFichierPNG;

					  // The other columns get constants: empty strings for webobj, webstl, webpng
					  // and webjpg, jsrelief 1, jshach 0, a fixed updated_at, empty sousrep and
					  // nickname, riestap 0 and publier 0.
					  Ligne+="', '', '', '', '', 1, 0, '2025-11-12', '', '', 0, 0)";

					  Ecrire(Ligne+"\n");
					  cptSVG++;
				  }
				  Myrs.close();
			} catch (SQLException e) {
				// A failed query is shown in a dialog; execution still reaches Fermer, so the
				// partial file is closed.
				JOptionPane.showMessageDialog(null,"Erreur "+e.getMessage()+" "+Query,"connexion",JOptionPane.WARNING_MESSAGE);
			}//fin lecture
			finally {
				try {
					if (Myrs!=null) Myrs.close();
				} catch (SQLException e) {
				}
				try {
					if (stmt!=null) stmt.close();
				} catch (SQLException e) {
				}
			}
			System.out.println("nombre de ligne= "+cptSVG);
			Fermer();
		}//fin LectureBlasons
		//===========================================================================================
		// renvoi la valeur d'un champ de type text
		public static String RsString(ResultSet MonRs,String MonChamp){
			// Returns the column trimmed and escaped for a quoted SQL literal: backslashes are
			// doubled, each single quote becomes two, and each backtick becomes two single quotes,
			// so O'Neil becomes O''Neil. NULL, or a failed getString, gives "".
			String MonResultat="";
			try {
				MonResultat=MonRs.getString(MonChamp);
				if (MonRs.wasNull()==true) MonResultat="";
				MonResultat=MonResultat.trim();
				MonResultat=MonResultat.replace("\\", "\\\\");
				MonResultat=MonResultat.replaceAll("'", "''");
				MonResultat=MonResultat.replaceAll("`", "''");
			} catch (SQLException e) {
				System.out.println("erreur ="+e.toString()+" pour "+MonChamp);
			}

			return MonResultat;
		}
		public static String RsStringNomFichier(ResultSet MonRs,String MonChamp){
			// Same as RsString, but only trims, with no escaping.
			String MonResultat="";
			try {
				MonResultat=MonRs.getString(MonChamp);
				if (MonRs.wasNull()==true) MonResultat="";
				MonResultat=MonResultat.trim();
			} catch (SQLException e) {
				System.out.println("erreur ="+e.toString()+" pour "+MonChamp);
			}
				return MonResultat;
		}
		
		public static int RsInt(ResultSet MonRs,String MonChamp){
			// Returns 0 for an SQL NULL or when getInt throws.
			int MonResultat=0;
			try {
				MonResultat=MonRs.getInt(MonChamp);
				if (MonRs.wasNull()==true) MonResultat=0 ;
			} catch (SQLException e) {
				System.out.println("erreur ="+e.toString()+" pour "+MonChamp);
			}
				return MonResultat;
		}
		private static String RemplacerCarSpeciaux(String LeChamp){
			
			
			// Lowercases the value, turns quotes, spaces, parentheses, commas, semicolons, angle
			// brackets, asterisks and dots into underscores, maps common accented letters to plain
			// ones, and removes double quotes and newlines; for example "Tour d'Auvergne.svg"
			// becomes "tour_d_auvergne_svg".
			String LeNomFichier=LeChamp.toLowerCase();		
			LeNomFichier=LeNomFichier.replace("`", "_");
			LeNomFichier=LeNomFichier.replace("'", "_");
			LeNomFichier=LeNomFichier.replace("é", "e");
			LeNomFichier=LeNomFichier.replace("è", "e");
			LeNomFichier=LeNomFichier.replace("à", "a");
			LeNomFichier=LeNomFichier.replace(" ", "_");
			LeNomFichier=LeNomFichier.replace("ê", "e");
			LeNomFichier=LeNomFichier.replace("â", "a");
			LeNomFichier=LeNomFichier.replace("(", "_");
			LeNomFichier=LeNomFichier.replace(")", "_");
			LeNomFichier=LeNomFichier.replace("î", "i");
			LeNomFichier=LeNomFichier.replace("ù", "u");
			LeNomFichier=LeNomFichier.replace("ï", "i");
			LeNomFichier=LeNomFichier.replace("i", "i");
			LeNomFichier=LeNomFichier.replace("ç", "c");
			LeNomFichier=LeNomFichier.replace(",", "_");
			
			LeNomFichier=LeNomFichier.replace("*", "_");
			LeNomFichier=LeNomFichier.replace("<", "_");
			LeNomFichier=LeNomFichier.replace(">", "_");
			LeNomFichier=LeNomFichier.replace(",", "_");  
			LeNomFichier=LeNomFichier.replace(";", "_");
			LeNomFichier=LeNomFichier.replace("\"", "");
			
			LeNomFichier=LeNomFichier.replace("\n", "");
			
			LeNomFichier=LeNomFichier.replace(".", "_");
			
			return LeNomFichier;
		}
		//=================================================================
		//=================================================================
		
		// ouvrir la base de données des blasons ===================================
		
		public static boolean Ouvrir(){
			boolean test = false;
			String NomBaseGen="C:/Users/utilisateur/Documents/genheral/mdb/blasorn2ex.mdb";
			
			File ff=new File(NomBaseGen);
			// Returns false without loading the driver when the database path is not an existing
			// file.
			if (!ff.isFile()) return test;
			
			String driver = "com.valsalia.sql.access.AccessDriver";
			
			
			// Joins the path parts with '/', so C:\x\base.mdb gives the URL
			// jdbc:access:/C:/x/base.mdb.
			String LeRep=NouveauDBQ(ff,'/');
			String url = "jdbc:access:/" +LeRep;
			
			
			try {
				Class.forName(driver);		
			} catch (ClassNotFoundException e) {
				System.out.println("Impossible to load the driver  "+ driver +" "+ff);
				test = false; }
			
			try {
				conBr = DriverManager.getConnection (url,"","PASSWORD_PLACEHOLDER");
				test = true;
			} catch (SQLException e) {
				System.out.println("Impossible connexion data base : " +ff.getName()+" "+ e.getMessage());
				test = false;
			}
			return test;
		}//Fin ouvrir
		//==========================================================
		
		public static String NouveauDBQ(File basefile, char joinChar) {
		    // Rebuilds the canonical path with each File.separator replaced by joinChar; returns
		    // "" if getCanonicalPath throws.
		    String path;
		    String result = "";
		    String separator=File.separator;
		    
		    try {
		      path = basefile.getCanonicalPath();
		      int pos = path.indexOf(separator);
		      while(pos != -1) {
		        result = result + path.substring(0, pos) + joinChar;
		        path = path.substring(pos + 1);
		        pos = path.indexOf(separator);
		      }
		      result = result + path;
		    }
		    catch (IOException e) {
		      System.out.println(e.getMessage());
		    }
		    return result;
		}
		//====================================
		public static String NouveauDBQ(File basefile) {
		    // Same walk, but each separator becomes two backslash characters, for example
		    // C:\x\y.mdb becomes C:\\x\\y.mdb.
		    String path;
		    String result = "";
		    String separator=File.separator;
		    
		    try {
		      path = basefile.getCanonicalPath();
		      int pos = path.indexOf(separator);
		      while(pos != -1) {
		        result = result + path.substring(0, pos) + "\\\\";
		        path = path.substring(pos + 1);
		        pos = path.indexOf(separator);
		      }
		      result = result + path;
		    }
		    catch (IOException e) {
		      System.out.println(e.getMessage());
		    }
		    return result;
		}
}
