/*
 * Shows a registration dialog in which the user types an access code, continues without one, or
 * opens an order document. The constructor lays out the components, then EtatInitial reads any
 * stored code through prefs and checks it again against the built-in table. It also creates the
 * genheral/rtf folder and copies the order document there from the classpath if it is absent; a
 * valid stored code hides the code field and the OK button. OK checks the typed code, saves it
 * with prefs.EnregPW, refreshes the Herald8 window and closes the dialog. The static PW holds the
 * last code read or typed and is shared by every instance.
 */
package code;

import herald.Herald8;

import java.awt.Color;
import java.awt.Container;
import java.awt.Desktop;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.filechooser.FileSystemView;

public class FrmEnreg extends JDialog implements ActionListener {	
	Herald8 h = null;
	/**
	 * Read by initialize to decide whether the order button exists, so it must be set before
	 * initialize runs.
	 */
	boolean Commande ; 
	/**
	 * An empty string means no valid code is known; setEtatInitial and EnregPw overwrite it.
	 */
	static String PW = "";
	/**
	 * Both stay null until CreerDocument runs, and CopierBaseResources and open build their paths
	 * from outDirrtf.
	 */
	File outDirrtf, baseDir;
	private double NumClient=0;
	public JLabel Label2 = new JLabel();
	public JLabel Label3 = new JLabel();
	public JLabel Label5 = new JLabel();
	public JLabel Label6 = new JLabel();
	public JLabel Label7 = new JLabel();
	public JLabel LabelCodeAcces = new JLabel();
	public JLabel Label8 = new JLabel();
	public JLabel LabelNom = new JLabel();
	public JButton Licence ;	
	public JLabel LabelPrenom= new JLabel();
    public JButton OK ;
	/**
	 * The "0.0" text is replaced by an empty string in initialize.
	 */
	public JTextField CodeAcces = new JTextField("0.0");
	public JButton Annuler ;
	public JPanel Frame12 = new JPanel();
	public JLabel Label10 = new JLabel();
	public JLabel Label11 = new JLabel();
	/**
	 * One name serves both as the classpath resource under /rtf/ and as the copied file in
	 * outDirrtf.
	 */
	String toOpen = "commande.rtf" ;
	
	/**
	 * initialize must run before EtatInitial because EtatInitial hides OK, which initialize
	 * creates. setVisible comes last; when modal is true it blocks until the dialog is disposed.
	 */
	public  FrmEnreg (Frame f,Herald8 H,String Action,boolean modal,boolean COMMANDE) {
		super(f,Action,modal);
		h = H ;
		Commande = COMMANDE ;   // true : affiche le bouton "Commande du logiciel"
        setSize(600, 500);
        setLocationRelativeTo(null);
        setResizable(false); 
        // The window's close box does nothing, so the dialog ends only through Continuer or a
        // successful OK.
        setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        initialize();
        setTitle(Action);
		EtatInitial();
		setVisible(true);
	}
		
	 /**
	  * Returns true when a stored code is still in the table. CreerDocument must come first so
	  * that outDirrtf is set before the copy.
	  */
	 public boolean EtatInitial (){
		boolean ret = setEtatInitial();
		CreerDocument();
		CopierBaseResources("rtf");
		if (ret) {
		   Label11.setText("Le logiciel est enregistré!");	
		   LabelCodeAcces.setVisible(false);
		   CodeAcces.setVisible(false);
		   OK.setVisible(false);
		}
		return ret;
	 }
		
	 public void initialize(){
		Container f =getContentPane() ;
		// With no layout manager, every component needs an explicit location and size, as set
		// below.
		f.setLayout(null);
		
        f.setSize(509,430);

        f.add(LabelCodeAcces);
        LabelCodeAcces.setText("Votre code d'accès:");
        LabelCodeAcces.setVisible(true);
        LabelCodeAcces.setLocation(16,132);
        LabelCodeAcces.setSize(137,17);

        f.add(CodeAcces);
        CodeAcces.setVisible(true);
        CodeAcces.setText("");
        CodeAcces.setLocation(200,132);
        CodeAcces.setSize(201,19);

        if (Label11 == null) {
        	Label11 = new JLabel();
        }
        f.add(Label11);
        Label11.setText("Sans code d'accès, cliquer sur le bouton Continuer .");
        Label11.setForeground(Color.blue);
        Label11.setVisible(true);
        Label11.setLocation(16,150);
        Label11.setSize(300,49);
        Label11.setFont(new Font("SansSerif", Font.BOLD, 10));

        if (Frame12 == null) {
        	Frame12 = new JPanel();
        }
        Frame12.setLayout(null);
        f.add(Frame12);
        Frame12.setVisible(true);
        Frame12.setLocation(200, 264);
        Frame12.setSize(225,90);

        OK = new JButton("O.K.");
        Frame12.add(OK);
        OK.setText("O.K.");
        OK.setLocation(0, 0);
        OK.setSize(200, 25);
        OK.addActionListener(this);
    
        Annuler = new JButton("Continuer");
        Frame12.add(Annuler);
        Annuler.setVisible(true);
        Annuler.setLocation(0, 30);
        Annuler.setSize(200, 25);
        Annuler.addActionListener(this);

        // When Commande is false, Licence stays null, so the first test in actionPerformed never
        // matches an event source.
        if (Commande){
          Licence= new JButton("Commande");
          Frame12.add(Licence);
          Licence.setText("Commande du logiciel");
          Licence.setVisible(true);
          Licence.setLocation(0, 60);
          Licence.setSize(200, 25);
          Licence.addActionListener(this);
          Licence.setVisible(true);
        }
        Label8.setBackground(Color.white);
        Label8.setOpaque(false);
        Label8.setText("Internet : www.site-officiel.example");
        Label8.setForeground(Color.blue);
        Label8.setVisible(true);
        Label8.setLocation(16,392);
        Label8.setSize(300,21);
        Label8.setFont(new Font("Serif", Font.ITALIC, 13));


        Label2.setText("Bienvenue dans Genheral .");
        Label2.setVisible(true);
        Label2.setLocation(16,8);
        Label2.setSize(489,73);
        Label2.setFont(new Font("SansSerif", Font.BOLD, 10));
	}
	
	@Override
	public void actionPerformed (ActionEvent e){
		// Dispatches by comparing the event source with each button reference.
		if (e.getSource() == Licence) {
			Licence_Click();
		} else if (e.getSource() == OK) {
			OK_Click();
		} else if (e.getSource() == Annuler) {
			Quitter_Click();
		}
	}
	
	private void Quitter_Click() {		
		dispose();		
	}

	/**
	 * A stored code that is not in the table is discarded by resetting PW to "", which makes the
	 * method return false. The console line shows only asterisks, never the code.
	 */
	private boolean setEtatInitial(){
		  PW = prefs.prefsPW() ;
		  if (!PW.equals("") && !RecTable())
			PW = "" ;
		  System.out.println("FrmEnreg PW="+(PW.equals("") ? "" : "****"));
 		  if (!PW.equals("")) 
 			return true ;
 		  else 
 			return false ;
	}

	/**
	 * Empty input shows a prompt and returns false without calling RecTable. A valid code is
	 * written to disk; the boolean from prefs.EnregPW is not checked, so ret stays true even if
	 * the write fails.
	 */
	private boolean EnregPw(){
		  boolean ret = false ; 
 		  PW = CodeAcces.getText();
 		  if (PW.equals("")) {
 			JOptionPane.showMessageDialog(this, "Tapez le code ");
 		    return ret ;
 		  } 
		  ret = RecTable();
		  if (ret) {
			  prefs.EnregPW(PW);
			  ret = true ;
		  } else {
			JOptionPane.showMessageDialog(this, "Code invalide");
			return ret ;
 		  }		
		  return ret ;
		}

	// Le code saisi doit correspondre à l'un des blocs de 8 caractères de la table
	private boolean RecTable(){
		 boolean ret = false ;
		 String PWG = "uTa1pmaofUbiqnbpgVcjrocqhWdkspdriXeltqesjYfmurftkZgnvsgulYhowthvmZipxuiwnYjqyvjxoZkrzwkypYlsaxlzqZmtbymar";
		 PWG = PWG + "YnucznbsZovdaoctYpwebpduZqxfcqevYrygdrfwZszhesgxYtaifthyZubjguizYvckhvjaZwdliwkbYxemjxlcZyfnkymdYzgolzneBnbvszefCocwtafgDpdxubghEqeyvchiFrfzwdijGsgaxejkHthbyfklIuiczglmJvjdahmnKwkebinoLxlfcjopMymgdkpqNznhelqrOaoifmrsPbpjgnstQcqkhotuRdrlipuvSesmjqvwTftnkrwxUguolsxyVhvpmtyzWiwqnuzaXjxrovabYkyspwbcZlztqxcd";
		 // Each pass takes the 8-character block from i*8 to i*8+8; for example, i=2 gives
		 // substring(16,24). The 51 passes cover the first 408 characters. Every block is tested,
		 // and the result is true if any one equals PW exactly, case included.
		 for (int i=0;i<51;i++) {
			String PWT = PWG.substring(i*8,((i+1)*8));
		    if (PW.equals(PWT))
			   ret = true ; 
		 }
		 return ret ;
		}

	private void Licence_Click(){	
		open();	 	
	}

	/**
	 * A null toOpen throws at once; without Desktop support the method returns quietly. The
	 * folders are recreated before opening, the file opens only if it exists, and any exception is
	 * printed.
	 */
	private void open(){
	        if(toOpen==null) throw new NullPointerException();
	        if(!Desktop.isDesktopSupported()) {
	            return;
	        }
	        Desktop desktop = Desktop.getDesktop();
	        try {
	        	CreerDocument();
	        	File basefile = new File(outDirrtf,toOpen);
	            if(basefile.isFile()) {
	            	desktop.open(basefile);
	            }
	        } catch(Exception e) {
	            e.printStackTrace();
	        }
	    }


	/**
	 * After a valid code, the Herald8 window is refreshed before closing. Both loaded flags are
	 * reset to false before their load calls, so the furniture and score data are read again. The
	 * confirmation appears after dispose.
	 */
	private void OK_Click(){
	    boolean ret = EnregPw();
	    if (ret) {
		  if  (h != null) {
              h.setEtatInitial(); 
              h.MenusEnabled();
              h.OuvrirDico();
              h.MeublesCharges=false;
              h.ACharMb();
              h.PartitionsCharges=false;
              h.ACharPart("");
		  }
		  dispose();
		  JOptionPane.showMessageDialog(this, " Votre logiciel est maintenant complet.");     
		}	
	}

	// Copie le document de commande des ressources vers le dossier rtf s'il n'y est pas
	private void CopierBaseResources(String Rep){
        File basefile = new File(outDirrtf,toOpen);
        if (basefile.exists())
        	return;
        String s = "/";
        String rep = s + "rtf" + s;
        // The leading "/" makes the lookup start at the classpath root, so the resource path is
        // /rtf/commande.rtf.
        InputStream dis = getClass().getResourceAsStream(rep + toOpen);
        FileOutputStream outstream = null;
        try {
        	// Creating the stream creates the file, or truncates an existing one; CopierBuffer
        	// closes it.
        	outstream = new FileOutputStream (basefile);
        	CopierBuffer(dis,outstream);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void CreerDocument(){
		String s = System.getProperties() . getProperty("file.separator") ;
		s= "/";
		FileSystemView fsv = FileSystemView.getFileSystemView();
		// FileSystemView returns the user's default directory, such as Documents on Windows.
		// mkdirs creates missing parents and does nothing if the folder already exists.
		File f = fsv.getDefaultDirectory() ;
		baseDir = new File(f,"genheral");		 
		baseDir.mkdirs();			   
		outDirrtf = new File (baseDir,"rtf");
		outDirrtf.mkdirs();
	 }

	/**
	 * Copies in 8192-byte chunks until read returns -1, then closes os. The input stream is not
	 * closed here.
	 */
	public void CopierBuffer (InputStream is,FileOutputStream os){
	     int BLKSIZ = 8192 ;
	     try {			  
            byte[] buffer = new byte[8192];
            int length = 0;
            while ((length = is.read(buffer)) != -1){
               os.write(buffer, 0, length);
            } 
		    os.close() ;
	     } catch(IOException ex) {
	         ex.printStackTrace();
	     }
	 }
}
