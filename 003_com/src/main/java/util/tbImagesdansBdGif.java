/*
 * Walks a fixed three-level directory tree and, for every file ending in ".svg" at the third
 * level, adds one row to the Dico table through the JDBC connection that OuvrirDico opens first.
 * Demarrer visits the first-level folders, their subfolders and the files in those subfolders, and
 * puts the current folder names, file name and keyword into static fields. InsertDessin then reads
 * those fields to fill the row, so each file's values must be set before it is called. RepDuMotCle
 * runs a lookup on the same connection.
 */
package util;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

//cette application importe dans la table Dico des images blasons ayant le suffixe svg
//à partir d'un répertoire

public class tbImagesdansBdGif {
	/**
	 * Set only by OuvrirDico; RepDuMotCle and InsertDessin use it without a null check, so the
	 * connection must be opened before either runs.
	 */
	public static Connection conBr = null;

	public static void main(String[] args) {
		Demarrer();
		System.out.println("fini");
	}//fin main	
	private static void Demarrer(){
		boolean ok=OuvrirDico();//ouvrir la base dico
		if (!ok) return;
		
		String NomRepert="C:/javaeclipse/Blasorn/bin_sauv avec bmp png gif/svg/";
		File repert = new File(NomRepert);
		String[] Liste;
		
		Liste=null;
		Liste=repert.list();
		
		for(int i=0; i<Liste.length;i++){
			System.out.println("NomRepert "+NomRepert);
			System.out.println("Liste "+Liste[i]);
			// CM is reset to 6 for each first-level folder and becomes 7 only for a folder named
			// exactly "Ornement"; InsertDessin puts it into the CodeMotcle column.
			CM=6;
			if (Liste[i].equals("Ornement")) CM=7;  //CodeMotcle
			
			
			// Rep1 is the first-level folder name; InsertDessin stores it in both NomRepertoire
			// and groupe.
			Rep1=Liste[i];
			String NomRepert2=NomRepert+Liste[i]+"/"; //Abeille
			//scanner 2eme niveau
			File repert2 = new File(NomRepert2);
			String[] Liste2;
			
			Liste2=null;
			Liste2=repert2.list();
			// File.list() returns null when the path is not a readable directory, so plain files
			// at this level are skipped.
			if (Liste2==null) continue;
			
			// boucle 2
			for(int j=0; j<Liste2.length;j++){
				System.out.println("NomRepert2 "+NomRepert2);
				System.out.println("Liste2 "+Liste2[j]);
				
				// Rep2 is the second-level folder name; InsertDessin stores it in both
				// NomRepertBin and sousgroupe.
				Rep2=Liste2[j];
				
				String NomRepert3=NomRepert2+Liste2[j]+"/"; //Pals Coticces ou Export ..
				//scanner 3eme niveau
				File repert3 = new File(NomRepert3);
				String[] Liste3;
				
				Liste3=null;
				Liste3=repert3.list();
				if (Liste3==null) continue;
				
				//boucle 3 les svg
				for(int k=0; k<Liste3.length;k++){
					
					//Extraction du nom de FichBlas  sans l'extension  et sans ce qui suit un espace
					//MC initialisé par ce nom
					NF=Liste3[k];
					// Names ending in "db" are rejected before the ".svg" test, and both tests
					// ignore case.
					if (!NF.toLowerCase().endsWith("db")){
						if (NF.toLowerCase().endsWith(".svg")){
							System.out.println("NomRepert3 "+NomRepert3);
							System.out.println("Liste3 "+Liste3[k]);
							
							
							// Example: "Lion rampant.svg" gives NF "Lion rampant" after the
							// extension is cut, and MC "Lion" after the text from the first space
							// on is removed.
							int pos=NF.lastIndexOf(".");
							if (pos != -1) NF=NF.substring(0,pos);
							
							MC=NF;
							
							pos=NF.indexOf(" "); //et ce qui suit l'espace est supprimé du MC
							if (pos != -1) MC=NF.substring(0,pos);
							System.out.println(" MC="+MC+" NF="+NF);
							// InsertDessin takes no arguments and reads MC, NF, Rep1, Rep2 and CM,
							// so it must come after these assignments.
							InsertDessin();
						}
					}	
				}
			}
		}
	}//fin 
	//=================================================================
	//retourner le NomRepertoire correspondant au mot clé 
	private static String RepDuMotCle(String LeMotcle){
		// Returns NomRepertoire from the first row whose MotCle matches, or "" when there is no
		// match, the value is NULL or the query fails.
		String LeRep="";
		ResultSet Myrs=null;
		
		String query = "Select NomRepertoire from Dico" +
		" Where MotCle = ? ";
		
		try {
			PreparedStatement stmt = conBr.prepareStatement(query);
			stmt.setString(1, LeMotcle);
			Myrs = stmt.executeQuery();
			if (Myrs.next()){
				LeRep=Myrs.getString("NomRepertoire");
				
			}
			stmt.close();
					
		} catch (SQLException e) {
		      // handle the error
			System.out.println(e.getMessage()+" "+query);
			
		}
		// getString yields null for an SQL NULL, so it is turned into "" here and callers always
		// get a non-null string.
		if (LeRep==null) LeRep="";
		return LeRep;
	}
	static String MC="";
	static int CM=6;
	static String NF="";
	static String AIouSVG="SVG";
	static String Rep1="";
	static String Rep2="";
	//=================================================================
	
	// ouvrir la base de données des blasons ===================================
	
	public static boolean OuvrirDico(){
		// test becomes true only when getConnection succeeds; a failed driver load is printed, but
		// the connection is still attempted.
		boolean test = false;
		
		String driver = "com.valsalia.sql.access.AccessDriver";
		
		// construction du fichier "adresse de la base des blasons"
		String NomBaseGen="C:/javaeclipse/Blasorn/dico/dico.mdb";
		System.out.println("NomBaseGen="+NomBaseGen);
		String DBQ=NouveauDBQ(new File(NomBaseGen));
		String url = "jdbc:access:/" +DBQ;
		
		
		try {
			Class.forName(driver);		
		} catch (ClassNotFoundException e) {
			System.out.println("Impossible to load the driver  "+ driver );
			test = false; }
		
		try {
			conBr = DriverManager.getConnection (url,"","PASSWORD_PLACEHOLDER");
			test = true;
		} catch (SQLException e) {
			System.out.println("Impossible connexion data base : " + e.getMessage());
			test = false;
		}
		return test;
	}//Fin ouvrir
	//==========================================================
	
	
	public static String NouveauDBQ(File basefile) {
	    // Rewrites the canonical path with every File.separator replaced by two backslash
	    // characters; for example C:\x\dico.mdb becomes C:\\x\\dico.mdb. If getCanonicalPath
	    // throws, it returns "".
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
//==========================================================
static int cpt=0;
/**
 * Builds the INSERT with CM written directly into the SQL text and relief fixed at 0. It then
 * binds seven values: MC, NF, Rep1, Rep2, NF plus ".svg", Rep1 and Rep2.
 */
public static void InsertDessin() {

	String query="";

	query = "INSERT INTO Dico ";
	query = query + " (MotCle,CodeMotcle,NomFichier,NomRepertoire,NomRepertBin,NomFichierSVG, relief, groupe,sousgroupe ";


	query=query+") VALUES ";
	query = query + "(?,"+CM+",";

	query=query+"?, ?, ?, ?, 0"+", ?, ?";

	query=query+" )";



	int r=0;
	try {
		  PreparedStatement stmt = conBr.prepareStatement(query);
		  stmt.setString(1, MC);
		  stmt.setString(2, NF);
		  stmt.setString(3, Rep1);
		  stmt.setString(4, Rep2);
		  stmt.setString(5, NF+".svg");
		  stmt.setString(6, Rep1);
		  stmt.setString(7, Rep2);
		  r=stmt.executeUpdate();
		  // cpt counts only rows that were inserted; after a failure the message is printed with
		  // the current count, and the scan goes on with the next file.
		  cpt++;
		  System.out.println(cpt+" "+query);
		  stmt.close();
	} catch (SQLException e) {
	 	      // handle the error
		  r=0;
		  System.out.println(cpt+" "+e.getMessage()+" "+query);


	}
	
}
}
