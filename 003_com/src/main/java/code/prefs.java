/*
 * Stores small user preferences as one-line text files in genheral/mdb under the user's default
 * directory. Every reader and writer first calls CreerRepGenheral, which creates the folders and
 * sets the static outDirmdb used in each path, so no call order is required. Readers return the
 * first line of their file and fall back on a default when the file is missing, empty or
 * unreadable. Writers overwrite the whole file and return false on any exception.
 */
package code;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

import javax.swing.filechooser.FileSystemView;

public class prefs {
	/**
	 * Set on every call to CreerRepGenheral; it is null before the first call.
	 */
	static File outDirmdb = null;
  	public static void main (String[] args){
		  String pw = prefsPW() ; 
		  System.out.println("pw="+pw);
	}
	
	private static void CreerRepGenheral (){
	  	FileSystemView fsv = FileSystemView.getFileSystemView();
    	File f = fsv.getDefaultDirectory() ;
    	File baseDirMesDocuments = new File(f,"genheral");		 
    			baseDirMesDocuments.mkdirs();			   
    			outDirmdb = new File (baseDirMesDocuments,"mdb");
    			outDirmdb.mkdirs();
	}
	
  	/**
  	 * An empty file makes readLine return null; the resulting exception is caught, so the method
  	 * returns "". Only the first line is used.
  	 */
  	public static String prefsPW() { 
  		CreerRepGenheral();
  		String pw = "";
  		try (FileReader fis = new FileReader(outDirmdb+"/prefherald.txt");
  		     BufferedReader br = new BufferedReader(fis)) {
  		    String pref = br.readLine();
  		    if (!pref.equals("")) {
  		      pw = pref ; 
  		    }
  		    br.close();
   		} catch(Exception e){}
	    return pw;
   }	    	
  	
    /**
     * FileWriter truncates the file and writes the code with no newline, which prefsPW then reads
     * back as the first line.
     */
    public static boolean EnregPW(String pw){
  		CreerRepGenheral();
    	try{
    	   FileWriter out = new FileWriter(outDirmdb+"/prefherald.txt");
    	   BufferedWriter b = new BufferedWriter(out);
    	   b.write(pw);
    	   b.close();
    	   return true;        
	    }catch(Exception e){
		   System.out.println("e="+e.getMessage());
           return false;
	     }
    }
  	 
  	/**
  	 * Falls back on gab when the file is missing, empty or unreadable.
  	 */
  	public static String prefsGabarit(String gab) { 
  		CreerRepGenheral();
  		String Gabarit=gab;
  		try (FileReader fis = new FileReader(outDirmdb+"/gabarit.txt");
  		     BufferedReader br = new BufferedReader(fis)) {
  		    String pref = br.readLine();
  		    if (!pref.equals("")) {
  		    	Gabarit = pref ; 
  		    } else {
  		    	Gabarit = gab;
  		    }
  		    br.close();
   		} catch(Exception e){}
	    return Gabarit;
   }	    	
  	/**
  	 * A line such as "12" returns 12; "abc" throws NumberFormatException, which is caught, so Pal
  	 * is returned.
  	 */
  	public static int prefsPalette(int Pal) { 
  		CreerRepGenheral();
  		int pal=Pal;
  		try (FileReader fis = new FileReader(outDirmdb+"/pal.txt");
  		     BufferedReader br = new BufferedReader(fis)) {
  		    String pref = br.readLine();
  		    if (!pref.equals("")) {
  		    	pal = Integer.parseInt(pref);
  		    } else {
  		    	pal =Pal;
  		    }
  		    br.close();
   		} catch(Exception e){}
	    return pal;
   }	    	

  	/**
  	 * Integer.valueOf is unboxed into typer; text that is not a number leaves the default
  	 * TypeRemplir.
  	 */
  	public static int prefsTypeRemplir(int TypeRemplir) { 
  		CreerRepGenheral();
  		int typer = TypeRemplir;
  		try (FileReader fis = new FileReader(outDirmdb+"/tr.txt");
  		     BufferedReader br = new BufferedReader(fis)) {
  		    String pref = br.readLine();
  		    if (!pref.equals("")) {
  		    	typer = Integer.valueOf(pref);
  		    } else {
  		    	typer = TypeRemplir;
  		    }
  		    br.close();
   		} catch(Exception e){}
	    return typer;
   }	    	

  	/**
  	 * Writes the value as decimal text, which prefsTypeRemplir parses back.
  	 */
  	public static boolean EnregTypeRemplir(int TypeRemplir){
  		CreerRepGenheral();
   		try{
    	   FileWriter out = new FileWriter(outDirmdb+"/tr.txt");
    	   BufferedWriter b = new BufferedWriter(out);
    	   b.write(String.valueOf(TypeRemplir));
    	   b.close();
    	   return true;        
	    }catch(Exception e){
	    	System.out.println("erreur ecriture tr.txt");
           return false;
	    }
   }
  	
   	/**
   	 * Writes the value as decimal text, which prefsPalette parses back.
   	 */
   	public static boolean EnregPalette(int Pal){
  		CreerRepGenheral();
    	try{
    	   FileWriter out = new FileWriter(outDirmdb+"/pal.txt");
    	   BufferedWriter b = new BufferedWriter(out);
    	   b.write(String.valueOf(Pal));
    	   b.close();
    	   return true;        
	    }catch(Exception e){
	    	System.out.println("erreur ecriture pal.txt");
           return false;
	     }
    }

   	public static boolean EnregGabarit(String gabarit){
  		CreerRepGenheral();
   		try{
    	   FileWriter out = new FileWriter(outDirmdb+"/gabarit.txt");
    	   BufferedWriter b = new BufferedWriter(out);
    	   b.write(gabarit);
    	   b.close();
    	   return true;        
	    }catch(Exception e){
	    	System.out.println("erreur ecriture gabarit.txt");
           return false;
	     }
    }

}
